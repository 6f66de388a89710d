/**
 * An item or hazard that Stage launches across the play area, and one shot of a sprite's pool.
 * Kinds: 0 a hazard, 4 to 6 weapons, 7 power, 8 speed, 9 a life; shots take their weapon's type.
 */
public class Bullet extends Sprite {
    public int damage;
    private boolean free = true;
    private boolean used = false;

    public Bullet(int kind, int damage, int dirX, int dirY, int x, int y, int width, int height) {
        super(kind, dirX, 0, dirY, x, y, width, height);
        this.damage = damage;
    }

    /**
     * Sets kind, damage, direction and box; the caller claims the slot with setFree(false).
     */
    public void launch(int kind, int damage, int dirX, int dirY, int x, int y, int width,
                       int height) {
        setFrameData(kind, dirX, 0, dirY, x, y, width, height);
        this.damage = damage;
        used = false;
    }

    /**
     * Moves one tick along its direction.
     */
    public void update() {
        move(getSpeed(), getStep());
    }

    public int getKind() {
        return kind;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * A picked-up item stays out of play until it leaves the screen and is freed.
     */
    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isInactive() {
        return free || used;
    }

    public void reset() {
        free = true;
    }

    public void resetAll() {
        reset();
    }
}
