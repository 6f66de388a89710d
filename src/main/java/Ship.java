/*
 * Player ship sprite: it loads its image, sets weapon stats from a weapon type and an upgrade
 * level, fires a primary volley plus a secondary shot, and tracks lives, score and power. After
 * each respawn, returnTimer counts down from RESPAWN_TIME. During that time the ship slides in
 * from x = -27, ignores the player's moves for a while and blinks. Each update calls fire before
 * the base update. Render advances the death flash and calls respawn after its last frame, which
 * costs a life. The constructor runs resetAll, and resetAll runs respawn, so construction costs no
 * life: resetAll restores START_LIVES afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player ship class 
 */
public class Ship
    extends Sprite
{
	/**
	 * Restored by resetAll after its own call to respawn has taken one life.
	 */
	static final int START_LIVES = 3;
	static final int FIRE_INTERVAL = 6;
	
    protected final int INIT_SPEED = 5;
    protected final int RESPAWN_TIME = 40;    
    
    /**
     * Set to RESPAWN_TIME on reset and respawn, then lowered by one each update. While it is above
     * 30 the ship drifts right on its own, and while it is above 28 the move methods do nothing.
     */
    protected int returnTimer = 0;
    protected int secondaryTimer = 0;
    protected int lives = START_LIVES;
    protected int power = 0;
    protected int score;
    protected int level = 0;

    protected Image sprite = null;
    
    
    public Ship(int kind, int speed, int baseSpeed, int step, int left, int top, int width, int height)
    {
    	super(kind, speed, baseSpeed, step, left, top, width, height);
    	try {
    	   // If loading throws, the exception is ignored and sprite stays null.
    	   sprite = Image.createImage("/ship.png");
    	} catch (Exception e) { }
        resetAll();
        bounds.setBounds(left, top, width, height);
    }
    
    public void reset() 
    {
        bounds.setPosition(-27, 65);
        health = 3;
        returnTimer = RESPAWN_TIME;
        secondaryTimer = 0;
        moveTo(-27, 65);
        // Frees every shot slot, so no shot from before the reset stays in flight.
        for (int i = 0; i < shots.length; i++) {
        	shotFree[i] = true;
        }
    }
    
    public void respawn() 
    {
        // This is Sprite's resetAll, not Ship's; Ship.resetAll itself calls respawn.
        super.resetAll();
        lives -= 1;
        returnTimer = RESPAWN_TIME;
        secondaryTimer = 0;
        moveTo(-27, 65);
        health = 3;
        power = 0;
        setSpeed(baseSpeed);
        // Reapplies the current weapon and re-clamps the level, so stats match the type and level
        // kept through death.
        configure(this.type, this.level);
    }
    
    public void resetAll()
    {
        // The level is cleared first, so respawn configures the weapon's level 0 stats.
        level = 0;
        respawn();
        // respawn has just cut a life, so lives is restored after it.
        score = 0;
        lives = START_LIVES;
        
        // Sizes the shots with the stats that configure set inside respawn, so it must come after
        // respawn.
        setShots(this.type, 9, volleySize, weaponSpeed, weaponSpeed, bounds.getLeft() + bounds.getWidth() - weaponSpeed + 1,
                  bounds.getTop() + 11, weaponWidth, weaponHeight);
    }
      
    public void update() 
    {
        fire();
        super.update();    
        
        if (secondaryTimer > 0) {
            secondaryTimer -= 1;
        }
        if (returnTimer > 0) {
            returnTimer -= 1;
            // With the timer set to 40, the decremented values 39 down to 31 pass this test, so
            // the ship drifts for 9 updates. It calls super.shiftX, which skips the screen check
            // in Ship.shiftX, so the ship can enter from x = -27.
            if (returnTimer > RESPAWN_TIME - 10) {
                super.shiftX(baseSpeed);
            }
        }
    }
    
    public int getLives()
    {
        return lives;
    }
    
    public void setLives(int lives)
    {
        this.lives = lives;
    }
    
    public int getLevel()
    {
        return level;
    }
    
    public int getType()
    {
    	return type;
    }
    
    public void configure(int type, int level)
    {
        // Upgrades
        if (level > 3) {
            this.level = 3;
        } else {
            if (level <= 0) {
                this.level = 0;
            } else {
                this.level = level;
            }
        }
        // Types 2 and 3 ignore the level. Any type other than 2, 4, 5 or 6 becomes type 3. For
        // example, type 5 at level 3 gives a volley of 3, speed 24 and interval 1.
        switch (type) {
        	case 2:
	            this.type = 2;
	            volleySize = 1;
	            weaponSpeed = 7;
	            weaponWidth = 7;
	            weaponHeight = 11;
	            fireInterval = 5;
	            break;
        	case 4:
	            this.type = 4;
	            volleySize = 1;
	            weaponSpeed = 12;
	            weaponWidth = 12;
	            weaponHeight = 17;
	            fireInterval = 3;
	            switch (this.level) {
	                case 1:
	                    volleySize = 2;
	                    break;
	                
	                case 2:
	                    weaponSpeed = 13;
	                    fireInterval = 2;
	                    volleySize = 2;
	                    break;
	                
	                case 3:
	                    weaponSpeed = 14;
	                    fireInterval = 2;
	                    volleySize = 3;
	                    break;
	            }
                break;
        	case 5:
	            this.type = 5;
	            volleySize = 2;
	            weaponSpeed = 20;
	            weaponWidth = 20;
	            weaponHeight = 3;
	            fireInterval = 3;
	            switch (this.level) {
	                case 1:
	                    fireInterval = 2;
	                    break;
	                
	                case 2:
	                    weaponSpeed = 22;
	                    fireInterval = 2;
	                    break;
	                
	                case 3:
	                    volleySize = 3;
	                    weaponSpeed = 24;
	                    fireInterval = 1;
	                    break;
	            }
	            break;
        	case 6:
        		this.type = 6;
        		volleySize = 4;
        		weaponSpeed = 7;
	            weaponWidth = 21;
	            weaponHeight = 7;
	            fireInterval = 10;
	            switch (this.level) {
	                case 1:
	                    fireInterval = 8;
	                    break;
	                
	                case 2:
	                    volleySize = 5;
	                    weaponSpeed = 8;
	                    fireInterval = 7;
	                    break;
	                
	                case 3:
	                    volleySize = 6;
	                    weaponSpeed = 9;
	                    fireInterval = 6;
	                    break;
	            }
	            break;
        	default:
	            this.type = 3;
	            volleySize = 1;
	            weaponSpeed = 12;
	            weaponWidth = 12;
	            weaponHeight = 7;
	            fireInterval = 4;
        }
    }
    
    public boolean isReturning()
    {
        return (returnTimer > 0);
    }
    
    public void setSpeed(int speed)
    {
       // horizontalStep drives moveLeft and moveRight, and moveStep drives moveUp and moveDown.
       this.horizontalStep = speed;
       moveStep = speed;
    }
    
    public boolean isPowered()
    {
        return (power > 0);
    }
    
    public int getPower()
    {
        return power;
    }
    
    public void setPower(int power)
    {
        this.power = power;
        // Only the upper limit of 4 is enforced; zero or negative values leave the ship unpowered.
        if (this.power > 4) {
            this.power = 4;
        }
    }

    public void addScore(int score)
    {
        this.score += score;
    }
    
    public int getScore()
    {
        return score;
    }
    
    public void setScore(int score)
    {
        this.score = score;
    }
    
    public void moveUp()
    {
        // Moves are blocked while returnTimer is above 28, which covers the first 12 updates after
        // a respawn.
        if (!isGone() && returnTimer <= RESPAWN_TIME - 12) {
        	shiftY(-moveStep);
        }
    }
    
    public void moveDown()
    {
        if (!isGone() && returnTimer <= RESPAWN_TIME - 12) {
        	shiftY(moveStep);
        }
    }
    
    public void moveLeft()
    {
        if (!isGone() && returnTimer <= RESPAWN_TIME - 12) {
        	shiftX(-horizontalStep);
        }
    }
    
    public void moveRight()
    {
        if (!isGone() && returnTimer <= RESPAWN_TIME - 12) {
        	shiftX(horizontalStep);
        }
    }
    
    public void fire()
    {
        if (isGone()) {
            return;
        }
        // The primary shot leaves from the right edge minus weaponSpeed plus 1, centred on top +
        // 13. With a weapon height of 7, integer division gives top + 10.
        if (fireTimer <= 0) {
            fireTimer = fireInterval;
            shoot(this.type, volleySize, weaponSpeed, 0, bounds.getLeft() + bounds.getWidth() - weaponSpeed + 1,
                  bounds.getTop() + 13 - weaponHeight / 2, weaponWidth, weaponHeight);
        }
        
        // Secondary shot every 7 frames
        if (secondaryTimer <= 0) {
            // secondaryTimer is also counted down in update, so this shot repeats every 7 updates.
            // reset and respawn zero it so it fires on the first update.
            secondaryTimer = 7;
            // Always type 2, dropped from the bottom centre of the ship, whatever weapon is
            // fitted.
            shoot(2, 1, 7, 7, bounds.getLeft() + bounds.getWidth() / 2,
                    bounds.getTop() + bounds.getHeight(), 7, 11);
        }
    }
    
    public void shiftX(int distance)
    {
        // Tests where the centre would land after the move. If it falls outside 0..SCREEN_WIDTH
        // (exclusive), the move is dropped, not clamped.
        int pos = bounds.getLeft() + spriteWidth() / 2 + distance;
        if ((pos < MainCanvas.SCREEN_WIDTH) && (pos > 0)) {
            super.shiftX(distance);
        }
    }
    
    public void shiftY(int distance)
    {
        int pos = bounds.getTop() + spriteHeight() / 2 + distance;
        // Same check vertically, against a fixed limit of 140.
        if ((pos < 140) && (pos > 0)) {
            super.shiftY(distance);
        }
    }
    
    public void render(Graphics graphics)
    {
        int left = bounds.getLeft();
        int top = bounds.getTop();
        int width = bounds.getWidth();
        int height = bounds.getHeight();
        
        // Blink while powered or after respawning
        if ((isPowered() || (returnTimer % 2) > 0)) {
        		graphics.setClip(left - 2, top - 2, width + 4, height + 4);
                // The image is offset by -width - 2 and clipped from left - 2, so the visible part
                // starts at x = width in the sprite image, beside the frame drawn below.
                graphics.drawImage(sprite, left - width - 2, top - 2, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(left, top, width, height);
        graphics.drawImage(sprite, left, top, Graphics.TOP | Graphics.LEFT);
        
        // Render weapon-ready indicator
        if (fireTimer <= 0) {
            graphics.setClip(left + width - 4, top + 9, 8, 7);
            // The clip stays at top + 9; the vertical offset picks which part of fireIcon shows,
            // and type 5 uses a different part.
            if (this.type == 5) {
               graphics.drawImage(Sprite.fireIcon, left + width - 4, top - 15,
                                  Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.drawImage(Sprite.fireIcon, left + width - 4, top - 23,
                                  Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // Render flash animation
        if (isDead()) {
            int FLASH_W = 38;
            int FLASH_H = 32;
            
            // Centres the 38x32 flash on the ship. With a width of 26, flashLeft is left - 6.
            int flashLeft = left + ((width - FLASH_W) / 2);
            int flashTop = top + ((height - FLASH_H) / 2);
            graphics.setClip(flashLeft, flashTop, FLASH_W, FLASH_H);
            // animFrame chooses the horizontal frame of effectImage, 38 pixels apart.
            graphics.drawImage(Sprite.effectImage, flashLeft - animFrame * FLASH_W, flashTop, Graphics.TOP | Graphics.LEFT);
            // respawn after the last frame
            animFrame += 1;
            if (animFrame >= 3) {
                respawn();
            }
        }
        
        paint(graphics);
    }

}
