import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the ship, the enemies and the items: a box on the 128x140 play area with health, a
 * life cycle (in play, exploding, gone) and a pool of shots of its own.
 */
public class Sprite {
    // Shared sheets: three 38x32 explosion cells, and the weapon icons.
    static Image effectImage = null;
    static Image fireIcon = null;

    protected Rect bounds = new Rect(0, 0, 0, 0);
    protected int kind;
    protected int baseSpeed;
    // The x and y steps of a move: getSpeed and getStep.
    protected int horizontalStep;
    protected int moveStep;
    protected int health;
    protected boolean wasHit = false;
    protected int animFrame = 0;

    // The ship's weapon: type, shots per volley, shot speed, width and height, reload and countdown.
    protected int type;
    protected int volleySize;
    protected int weaponSpeed;
    protected int weaponWidth;
    protected int weaponHeight;
    protected int fireInterval;
    protected int fireTimer = 0;

    // An enemy's shots: type, reload and countdown, the two speeds and the shot's width and height.
    protected int shotType;
    protected int fireDelay;
    protected int fireCooldown = 0;
    protected int shotSpeed;
    protected int velocityX;
    protected int shotWidth;
    protected int shotHeight;

    /**
     * The shot pool and which of its shots are free.
     */
    protected Bullet[] shots = null;
    protected boolean[] shotFree = null;
    private int shotDamage = 1;

    private boolean gone = false;
    private boolean dead = false;
    private boolean frozen = false;

    public Sprite(int kind, int speed, int baseSpeed, int step, int x, int y, int width, int height) {
        if (effectImage == null) {
            try {
                effectImage = Image.createImage("/explosion.png");
                fireIcon = Image.createImage("/fire.png");
            } catch (Exception e) {}
        }
        setFrameData(kind, speed, baseSpeed, step, x, y, width, height);
    }

    /**
     * Brings the sprite into play with these values.
     */
    public void setFrameData(int kind, int speed, int baseSpeed, int step, int x, int y, int width,
                             int height) {
        this.kind = kind;
        this.horizontalStep = speed;
        this.baseSpeed = baseSpeed;
        this.moveStep = step;
        bounds.setBounds(x, y, width, height);
        gone = false;
    }

    /**
     * Takes the sprite out of play: gone, no longer exploding or frozen. The shots in flight
     * fly on.
     */
    public void resetAll() {
        gone = true;
        dead = false;
        frozen = false;
        animFrame = 0;
        wasHit = false;
        fireTimer = 0;
        fireCooldown = 0;
    }

    /**
     * The per-tick step: counts the reload down and moves the shots, ending those that leave the
     * play area.
     */
    public void update() {
        if (fireTimer > 0) {
            fireTimer--;
        }
        if (shots == null) {
            return;
        }
        for (int k = 0; k < shots.length; k++) {
            if (!shotFree[k]) {
                shots[k].update();
                Rect r = shots[k].getHitbox();
                if (r.getLeft() + r.getWidth() < 0 || r.getLeft() > 128
                    || r.getTop() + r.getHeight() < 0 || r.getTop() > 140) {
                    shotFree[k] = true;
                }
            }
        }
    }

    public int getSpeed() {
        return horizontalStep;
    }

    public int getStep() {
        return moveStep;
    }

    public int getX() {
        return bounds.getLeft();
    }

    public int getY() {
        return bounds.getTop();
    }

    public int getLeft() {
        return bounds.getLeft();
    }

    public int getTop() {
        return bounds.getTop();
    }

    public int getWidth() {
        return bounds.getWidth();
    }

    public int getHeight() {
        return bounds.getHeight();
    }

    public int getSize() {
        return bounds.getWidth();
    }

    public int getSpan() {
        return bounds.getHeight();
    }

    public int spriteWidth() {
        return bounds.getWidth();
    }

    public int spriteHeight() {
        return bounds.getHeight();
    }

    public Rect getHitbox() {
        return bounds;
    }

    /**
     * Places the sprite and brings it into play.
     */
    public void moveTo(int x, int y) {
        bounds.setPosition(x, y);
        gone = false;
    }

    /**
     * Moves the sprite by dx, dy.
     */
    public void move(int dx, int dy) {
        bounds.setPosition(bounds.getLeft() + dx, bounds.getTop() + dy);
    }

    public void shiftX(int distance) {
        move(distance, 0);
    }

    public void shiftY(int distance) {
        move(0, distance);
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    /**
     * Returns the health left. The next paint shows the hit frame.
     */
    public int takeDamage(int damage) {
        health -= damage;
        wasHit = true;
        return health;
    }

    /**
     * A frozen sprite counts as gone: it neither moves nor fires.
     */
    public boolean isGone() {
        return gone || frozen;
    }

    /**
     * setGone(true) kills the sprite: it leaves play and its explosion runs until resetAll.
     */
    public void setGone(boolean gone) {
        this.gone = gone;
        dead = gone;
    }

    public void setDead(boolean dead) {
        setGone(dead);
    }

    public boolean isDead() {
        return dead;
    }

    public void setAnimating(boolean animating) {
        dead = animating;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * True while the sprite takes no shots: out of play, exploding or frozen.
     */
    public boolean isInactive() {
        return gone || frozen;
    }

    /**
     * Sets up a pool of count free shots of this type, each doing damage; speedX, speedY, width
     * and height are kept for the enemy's fire calls.
     */
    public void setShots(int type, int count, int damage, int speedX, int speedY, int x, int y,
                             int width, int height) {
        shots = new Bullet[count];
        shotFree = new boolean[count];
        for (int k = 0; k < count; k++) {
            shots[k] = new Bullet(type, damage, speedX, speedY, x, y, width, height);
            shotFree[k] = true;
        }
        shotDamage = damage;
        shotSpeed = speedX;
        velocityX = speedY;
        shotWidth = width;
        shotHeight = height;
    }

    /**
     * Launches a volley of count shots moving dx, dy, fanned out 2 px a tick apart vertically.
     */
    public void shoot(int type, int count, int dx, int dy, int x, int y, int width, int height) {
        for (int i = 0; i < count; i++) {
            launchShot(type, dx, dy + 2 * i - (count - 1), x, y, width, height);
        }
    }

    /**
     * Launches count shots moving dx, fanned out vertically by spread / 2 px a tick.
     */
    public void fireStraight(int type, int count, int spread, int dx, int x, int y, int width,
                             int height) {
        for (int i = 0; i < count; i++) {
            launchShot(type, dx, (i - count / 2) * spread / 2, x, y, width, height);
        }
    }

    /**
     * Launches one shot toward targetX, targetY: the longer axis moves speedX or speedY a tick.
     */
    public void fireAimed(int type, int targetX, int targetY, int speedX, int speedY, int x, int y,
                          int width, int height) {
        int dx = targetX - x;
        int dy = targetY - y;
        int d = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)));
        launchShot(type, dx * speedX / d, dy * speedY / d, x, y, width, height);
    }

    // Takes the first free shot of the pool; with none free the shot is dropped.
    private void launchShot(int type, int dx, int dy, int x, int y, int width, int height) {
        if (shots == null) {
            return;
        }
        for (int k = 0; k < shots.length; k++) {
            if (shotFree[k]) {
                shots[k].launch(type, shotDamage, dx, dy, x, y, width, height);
                shotFree[k] = false;
                return;
            }
        }
    }

    /**
     * Returns the index of a shot in flight that touches box, or -1.
     */
    public int findHit(Rect box) {
        if (shots == null) {
            return -1;
        }
        for (int k = 0; k < shots.length; k++) {
            if (!shotFree[k] && shots[k].getHitbox().collidesWith(box)) {
                return k;
            }
        }
        return -1;
    }

    public void removeHit(int k) {
        shotFree[k] = true;
    }

    public void onHit(int k) {
        removeHit(k);
    }

    public int getDamage(int k) {
        return shots[k].damage;
    }

    public int getShotType(int k) {
        return shots[k].getKind();
    }

    /**
     * Draws the shots in flight: the ship's weapons (types below 10) yellow, enemy shots red.
     */
    public void drawShots(Graphics g) {
        if (shots == null) {
            return;
        }
        g.setClip(0, 0, 128, 140);
        for (int k = 0; k < shots.length; k++) {
            if (!shotFree[k]) {
                Rect r = shots[k].getHitbox();
                g.setColor(shots[k].getKind() < 10 ? 0xFFFF00 : 0xFF4040);
                g.fillRect(r.getLeft(), r.getTop(), r.getWidth(), r.getHeight());
            }
        }
    }

    public void paint(Graphics g) {
        drawShots(g);
    }
}
