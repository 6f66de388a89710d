/**
 * An axis-aligned rectangle: a sprite's bounds and hitbox.
 */
public class Rect {
    /**
     * left and top give the corner nearest the origin, and the right and bottom edges lie at left
     * + width and top + height; those two edges are excluded from the box.
     */
    private int left;
    private int top;
    private int width;
    private int height;

    public Rect(int left, int top, int width, int height) {
        setBounds(left, top, width, height);
    }

    public void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * True when the two rectangles overlap; touching edges do not count.
     */
    public boolean collidesWith(Rect r) {
        // Overlap must be strict on both axes: boxes at left 0 and left 10, both 10 wide, fail
        // because 10 < 0 + 10 is false, while left 9 passes.
        return left < r.left + r.width && r.left < left + width
            && top < r.top + r.height && r.top < top + height;
    }
}
