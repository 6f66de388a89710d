/*
 * Runs one level of a horizontally scrolling shooter on a 128 by 140 screen. Each update call
 * advances a frame counter, scrolls the backgrounds, fires timed bullets and spawns enemies from a
 * frame-keyed script for stage 1, 2 or 3, then moves and culls live bullets. Enemies and bullets
 * come from pools the caller passes in, and shoot and tapEnemy take the first free slot; both do
 * nothing once the active flag drops. The constructor calls loadStage, which resets both pools and
 * loads the per-stage background and boss images into static fields that every instance shares. At
 * frame 2100 spawnBoss places the boss in a fixed slot; update then watches that slot, freezing
 * the other enemies when it dies or setting the finished flag when it is gone. paint draws from
 * bgX and scrollX, which only update changes, while drawStars moves its own star arrays on every
 * paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Stage management and enemy wave spawning
public class Stage {
	// Background images, loaded by this class
	static Image bgStage = null;
	/**
	 * stageBg is replaced by each loadStage call and drawn across the full screen by paint. Both
	 * images are static, so every Stage instance draws whatever was loaded last.
	 */
	static Image stageBg = null;

	/**
	 * Selects the script branch in update, the boss layout in spawnBoss, the strip layout in paint
	 * and the images in loadStage. Any value other than 2 or 3 takes the default branch in all of
	 * them.
	 */
	private int stage;
	/**
	 * Counts update calls since the last loadStage or reset. update increments it before any test,
	 * so the first call sees 1 and the scripted case 30 fires on the thirtieth call.
	 */
	private int frame = 0;
	/**
	 * Horizontal offset of the strip drawn from bgStage. Stage 1 grows it by one every 30 frames
	 * up to 62 and holds it there. Stages 2 and 3 add 3 each frame and wrap to 0 on reaching 81,
	 * so it cycles through 0, 3, ... 78.
	 */
	private int scrollX = 0;
	/**
	 * Left offset of the full-screen stageBg, moved 10 px left per update. It wraps to 0 once it
	 * falls below -128, so paint only ever sees 0, -10, ... -120.
	 */
	private int bgX = 0;
	/**
	 * Stays -1 until spawnBoss runs. After that it names the enemy slot that update watches for
	 * death or removal: 7 in stages 1 and 3, and 6 in stage 2.
	 */
	private int bossIndex = -1;
	/**
	 * Only spawnBoss sets this, to 6, and only in stage 3. The stage 3 branch of update reads
	 * enemies[turretIndex] whenever a boss exists.
	 */
	private int turretIndex = -1;
	/**
	 * Countdown used only by the stage 3 turret respawn. The constructor, loadStage and reset all
	 * put it back to 200.
	 */
	private int turretTimer = 200;
	/**
	 * Cleared in update when the boss dies. While it is false, shoot, tapEnemy and spawnBoss
	 * return false at once, so nothing new appears, but bullets already fired keep moving.
	 */
	private boolean active = true;
	/**
	 * Set when the boss slot reports gone without being dead, and read through isFinished. update
	 * returns early only when this is true and active is false.
	 */
	private boolean finished = false;

	// Enemy and bullet pools, passed in by the constructor
	public EnemySprite[] enemies = null;
	/**
	 * Both pool arrays are kept by reference, so the caller and this class work on the same slots.
	 * loadStage, shoot, tapEnemy and update call into each element without a null check, so every
	 * slot must hold an object.
	 */
	public Bullet[] bullets = null;

	/**
	 * Picks the next pattern bullet as type 4 + waveIndex. It cycles 0 to 5, so types 4 through 9
	 * repeat in order.
	 */
	private int waveIndex = 0;

	protected int counter = 0;
	protected int bonus = 0;

	/**
	 * Stores the pools, sets the scroll state and then loads the shared strip image. loadStage,
	 * which resets the pools and loads the per-stage images, runs only if that load succeeds. On
	 * any exception the constructor returns early, and stageBg and the boss image keep whatever
	 * values they already held.
	 */
	public Stage(int s, String s2, EnemySprite[] e, Bullet[] b) {
		stage = s;
		enemies = e;
		bullets = b;
		// These assignments repeat what loadStage does, so the fields are set even when the early
		// return below skips loadStage.
		bossIndex = -1;
		turretIndex = -1;
		turretTimer = 200;
		active = true;
		frame = 0;
		scrollX = 0;
		try {
			// The leading slash makes the name resolve from the root of the application's
			// resources.
			bgStage = Image.createImage("/bgStage.png");
		} catch (Exception e2) {
			return;
		}

		loadStage(s);
	}

	/**
	 * Puts a stage back at frame 0. It clears the counters and flags, calls resetAll on every
	 * enemy and reset on every bullet, then loads the boss and background images for st. It does
	 * not touch counter, bonus, the star positions or bgStage.
	 */
	public void loadStage(int st) {
		stage = st;
		frame = 0;
		waveIndex = 0;
		bossIndex = -1;
		turretIndex = -1;
		turretTimer = 200;
		active = true;
		finished = false;

		// Both pools must be non-null here. A null array throws before any image is loaded,
		// leaving the counters reset but the images unchanged.
		for (int i = 0; i < enemies.length; i++) {
			enemies[i].resetAll();
		}

		for (int i = 0; i < bullets.length; i++) {
			bullets[i].reset();
		}

		// Each pair of createImage calls shares one try. If the boss image fails, neither field
		// changes. If only the background fails, the new boss image stays with the old background.
		// In both cases the exception is dropped.
		switch (st) {
			// default is listed first but still matches only values other than 2 and 3, so stage
			// 1, 0 or any other number loads the S1 images.
			default:
				scrollX = 0;
				bgX = 0;
				try {
					EnemySprite.bossImage = Image.createImage("/boss-S1.png");
					stageBg = Image.createImage("/stageBG1.png");
				} catch (Exception ex) {
				}
				break;
			case 2:
				scrollX = 0;
				bgX = 0;
				try {
					EnemySprite.bossImage = Image.createImage("/boss-S2.png");
					stageBg = Image.createImage("/stageBG2.png");
				} catch (Exception ex) {
				}
				break;
			case 3:
				scrollX = 0;
				bgX = 0;
				try {
					EnemySprite.bossImage = Image.createImage("/boss-S3.png");
					stageBg = Image.createImage("/stageBG3.png");
				} catch (Exception ex) {
				}
				break;
		}
	}

	/**
	 * Launches the lowest-index free bullet with a size and damage chosen by bulletType and marks
	 * it taken. It returns false without launching when the stage is inactive or every bullet is
	 * in use. Callers in update ignore the result, so such a shot is simply lost. Note the order:
	 * update passes the spawn column 125 as x, a random value as y and -4 as dirX.
	 */
	public boolean shoot(int bulletType, int x, int y, int dirX, int dirY) {
		if (!active) {
			return false;
		}

		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i].isFree()) {
				// Types 4 to 6 get 12 and 14 as the last two launch arguments, and types 7 to 9
				// get 17 and 14, all with damage 1. Any other type, including the 0 used by stages
				// 2 and 3, launches type 0 with 80 as the second argument, 22 and 26 as the last
				// two, and damage 80.
				switch (bulletType) {
					case 4:
						bullets[i].launch(4, 1, dirX, dirY, x, y, 12, 14);
						bullets[i].damage = 1;
						break;
					case 5:
						bullets[i].launch(5, 1, dirX, dirY, x, y, 12, 14);
						bullets[i].damage = 1;
						break;
					case 6:
						bullets[i].launch(6, 1, dirX, dirY, x, y, 12, 14);
						bullets[i].damage = 1;
						break;
					case 7:
						bullets[i].launch(7, 1, dirX, dirY, x, y, 17, 14);
						bullets[i].damage = 1;
						break;
					case 8:
						bullets[i].launch(8, 1, dirX, dirY, x, y, 17, 14);
						bullets[i].damage = 1;
						break;
					case 9:
						bullets[i].launch(9, 1, dirX, dirY, x, y, 17, 14);
						bullets[i].damage = 1;
						break;
					default:
						bullets[i].launch(0, 80, dirX, dirY, x, y, 22, 26);
						bullets[i].damage = 80;
						break;
				}
				// Marking the slot taken right after launch keeps the next search from reusing it.
				// The return that follows means one call fills at most one slot.
				bullets[i].setFree(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Configures the first enemy slot that is both gone and allDone with the given type and
	 * position, then returns true. It returns false when the stage is inactive or no slot
	 * qualifies. update never checks the result, so a crowded pool silently drops scripted
	 * enemies, and which slot an enemy lands in depends on the pool's state, not on the script.
	 */
	public boolean tapEnemy(int type, int x, int y) {
		if (!active) {
			return false;
		}

		for (int i = 0; i < enemies.length; i++) {
			boolean isGone = enemies[i].isGone();
			if (isGone && enemies[i].allDone()) {
				enemies[i].configure(type, x, y);
				return true;
			}
		}
		return false;
	}

	/**
	 * Places the boss and its helpers in fixed pool slots 5, 6 and 7, whatever those slots hold,
	 * so the enemy pool needs at least 8 entries. Stage 1 and any stage other than 2 or 3 use the
	 * default layout. Only stage 3 sets turretIndex, and it starts turretTimer at 250 for the first
	 * turret respawn.
	 */
	public boolean spawnBoss() {
		// Once the stage is inactive this returns false, so a boss that has already died is not
		// placed again.
		if (!active) {
			return false;
		}

		switch (stage) {
			default:
				bossIndex = 7;
				enemies[bossIndex].configure(23, 146, 15);
				enemies[6].configure(24, 137, 89);
				break;
			case 2:
				// Stage 2 is the only layout that puts the boss in slot 6 and configures three
				// slots. update's boss checks follow bossIndex, so in stage 2 they read slot 6.
				bossIndex = 6;
				enemies[bossIndex].configure(25, 144, 128);
				enemies[7].configure(26, 146, 78);
				enemies[5].configure(27, 146, 146);
				break;
			case 3:
				bossIndex = 7;
				// turretIndex must name the same slot that is configured as type 29 below, because
				// update's respawn reconfigures that slot as type 29.
				turretIndex = 6;
				turretTimer = 250;
				enemies[bossIndex].configure(28, 146, 56);
				enemies[turretIndex].configure(29, 137, 89);
				break;
		}
		return true;
	}

	/**
	 * Returns the bookkeeping to stage 1, frame 0 and no boss. Unlike loadStage, it does not touch
	 * the pools or reload images, so stageBg and the boss image stay those of the last loaded
	 * stage.
	 */
	public void reset() {
		stage = 1;
		frame = 0;
		waveIndex = 0;
		scrollX = 0;
		bgX = 0;
		bossIndex = -1;
		turretIndex = -1;
		turretTimer = 200;
		active = true;
		finished = false;
	}

	/**
	 * Only update sets this to true, once the boss slot is gone while not dead. loadStage and
	 * reset clear it.
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Runs one frame for the current stage: scroll, timed bullets, the frame's scripted enemies,
	 * the boss watch, then movement of all live bullets and freeing of those off screen. Every
	 * timed event is keyed to frame, so the rate at which this is called sets the pacing of the
	 * whole level.
	 */
	public void update(int p1X, int p1Y) {
		// Both flags must hold for the frame to be skipped. After the boss dies, active is false
		// but finished may still be false, so frames keep counting, backgrounds keep scrolling and
		// live bullets keep moving.
		if (!active && finished) {
			return;
		}

		frame++;
		// The common spawn column is 128 - 3 = 125. Calls that pass 128 / 2 start at x 64 instead.
		int spawnY = 128 - 3;

		// bgX steps 10 px per frame. From -120 the next step gives -130, which is below -128, so
		// it snaps to 0 and the cycle is 13 frames long.
		bgX -= 10;
		if (bgX < -128) {
			bgX = 0;
		}

		switch (stage) {
			default:
				// frame % 30 < 1 holds only when frame is a multiple of 30, since frame is
				// positive here. The 62nd step lands on frame 1860, and scrollX stays at 62 after
				// that.
				if (scrollX < 62 && frame % 30 < 1) {
					scrollX++;
				}

				// One pattern bullet fires every 160 frames: frame 160 uses type 4, 320 uses type
				// 5, and so on up to 960 with type 9; 1120 starts again at type 4. The y argument
				// is 20 plus MainCanvas.randomInt(100). waveIndex advances even when shoot returns
				// false, so a lost shot skips its type.
				if (frame % 160 == 0) {
					shoot(4 + waveIndex, spawnY, MainCanvas.randomInt(140 - 40) + 20, -4, 0);
					waveIndex++;
					if (waveIndex > 5) {
						waveIndex = 0;
					}
				}

				// Scripted enemy waves, keyed by frame number
				switch (frame) {
					// Each case fires once, because frame only grows. The gaps between cases set
					// the pacing. A case with several calls spawns them all on one frame in the
					// listed order, each in the next free slot.
					case 30:
						tapEnemy(13, spawnY, 22);
						break;
					case 40:
						tapEnemy(13, spawnY, 36);
						break;
					case 50:
						tapEnemy(13, spawnY, 51);
						break;
					case 60:
						tapEnemy(13, spawnY, 66);
						break;
					case 70:
						tapEnemy(13, spawnY, 80);
						break;
					case 105:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 44);
						tapEnemy(13, spawnY, 73);
						tapEnemy(14, spawnY, 102);
						break;
					case 150:
						tapEnemy(14, spawnY, 36);
						tapEnemy(14, spawnY, 58);
						tapEnemy(15, spawnY, 80);
						tapEnemy(14, spawnY, 102);
						break;
					case 200:
						tapEnemy(15, spawnY, 15);
						tapEnemy(14, spawnY, 44);
						tapEnemy(13, spawnY, 73);
						tapEnemy(15, spawnY, 102);
						break;
					case 250:
						tapEnemy(13, spawnY, 22);
						tapEnemy(13, spawnY, 36);
						tapEnemy(14, spawnY, 51);
						tapEnemy(14, spawnY, 66);
						tapEnemy(15, spawnY, 80);
						tapEnemy(15, spawnY, 95);
						break;
					case 300:
						tapEnemy(13, spawnY, 22);
						tapEnemy(14, spawnY, 87);
						break;
					case 305:
						tapEnemy(14, spawnY, 36);
						tapEnemy(15, spawnY, 95);
						break;
					case 310:
						tapEnemy(15, spawnY, 58);
						break;
					case 315:
						tapEnemy(13, spawnY, 73);
						break;
					case 320:
						tapEnemy(14, spawnY, 36);
						tapEnemy(15, spawnY, 87);
						break;
					case 325:
						tapEnemy(15, spawnY, 29);
						tapEnemy(13, spawnY, 73);
						break;
					case 380:
						tapEnemy(13, spawnY, 36);
						tapEnemy(15, spawnY, 58);
						tapEnemy(15, spawnY, 80);
						tapEnemy(14, spawnY, 102);
						tapEnemy(13, spawnY, 124);
						break;
					case 400:
						tapEnemy(15, spawnY, 22);
						break;
					case 410:
						tapEnemy(14, spawnY, 36);
						break;
					case 420:
						tapEnemy(13, spawnY, 58);
						break;
					case 430:
						tapEnemy(15, spawnY, 73);
						break;
					case 440:
						tapEnemy(14, spawnY, 36);
						break;
					case 450:
						tapEnemy(13, spawnY, 51);
						break;
					case 460:
						tapEnemy(15, spawnY, 87);
						break;
					case 470:
						tapEnemy(14, spawnY, 58);
						break;
					case 500:
						tapEnemy(15, spawnY, 29);
						tapEnemy(15, spawnY, 44);
						tapEnemy(15, spawnY, 58);
						tapEnemy(14, spawnY, 73);
						tapEnemy(13, spawnY, 95);
						break;
					case 520:
						tapEnemy(13, spawnY, 29);
						tapEnemy(14, spawnY, 66);
						tapEnemy(15, spawnY, 109);
						break;
					case 550:
						tapEnemy(14, spawnY, 29);
						tapEnemy(14, spawnY, 58);
						tapEnemy(15, spawnY, 102);
						break;
					case 580:
						tapEnemy(15, spawnY, 22);
						tapEnemy(14, spawnY, 58);
						tapEnemy(13, spawnY, 73);
						break;
					case 600:
						tapEnemy(15, spawnY, 36);
						tapEnemy(14, spawnY, 87);
						tapEnemy(13, spawnY, 109);
						break;
					case 620:
						tapEnemy(15, spawnY, 22);
						tapEnemy(15, spawnY, 58);
						tapEnemy(15, spawnY, 73);
						break;
					case 640:
						tapEnemy(14, spawnY, 66);
						tapEnemy(13, spawnY, 87);
						tapEnemy(15, spawnY, 109);
						break;
					case 700:
						tapEnemy(14, spawnY, 15);
						tapEnemy(14, spawnY, 29);
						tapEnemy(14, spawnY, 44);
						break;
					case 720:
						tapEnemy(13, spawnY, 36);
						tapEnemy(13, spawnY, 58);
						tapEnemy(13, spawnY, 80);
						break;
					case 750:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 66);
						tapEnemy(15, spawnY, 124);
						break;
					case 800:
						tapEnemy(13, spawnY, 66);
						tapEnemy(14, spawnY, 87);
						tapEnemy(13, spawnY, 109);
						tapEnemy(14, spawnY, 124);
						tapEnemy(15, spawnY, 36);
						break;
					case 850:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 36);
						tapEnemy(15, spawnY, 58);
						tapEnemy(15, spawnY, 80);
						tapEnemy(14, spawnY, 102);
						tapEnemy(13, spawnY, 124);
						break;
					case 900:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 29);
						tapEnemy(15, spawnY, 66);
						tapEnemy(14, spawnY, 80);
						tapEnemy(13, spawnY, 95);
						break;
					case 950:
						tapEnemy(15, spawnY, 22);
						tapEnemy(14, spawnY, 66);
						tapEnemy(13, spawnY, 102);
						break;
					case 970:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 29);
						tapEnemy(15, spawnY, 44);
						break;
					case 1000:
						tapEnemy(13, spawnY, 15);
						tapEnemy(13, spawnY, 29);
						break;
					case 1020:
						tapEnemy(14, spawnY, 44);
						tapEnemy(14, spawnY, 58);
						break;
					case 1040:
						tapEnemy(15, spawnY, 58);
						tapEnemy(15, spawnY, 73);
						break;
					case 1060:
						// Stage 1 first uses type 16 on this frame and type 17 from frame 1500.
						// All earlier waves use only types 13 to 15.
						tapEnemy(16, spawnY, 80);
						tapEnemy(16, spawnY, 95);
						break;
					case 1100:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 44);
						tapEnemy(15, spawnY, 73);
						tapEnemy(16, spawnY, 102);
						tapEnemy(16, spawnY, 58);
						break;
					case 1150:
						tapEnemy(16, spawnY, 36);
						tapEnemy(16, spawnY, 51);
						tapEnemy(14, spawnY, 73);
						break;
					case 1180:
						tapEnemy(13, spawnY, 73);
						tapEnemy(14, spawnY, 95);
						tapEnemy(16, spawnY, 116);
						tapEnemy(15, spawnY, 29);
						break;
					case 1200:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 29);
						tapEnemy(15, spawnY, 58);
						tapEnemy(16, spawnY, 95);
						break;
					case 1220:
						tapEnemy(16, spawnY, 15);
						tapEnemy(15, spawnY, 58);
						tapEnemy(14, spawnY, 102);
						break;
					case 1240:
						tapEnemy(14, spawnY, 44);
						tapEnemy(14, spawnY, 66);
						break;
					case 1260:
						tapEnemy(15, spawnY, 58);
						tapEnemy(15, spawnY, 87);
						tapEnemy(15, spawnY, 102);
						break;
					case 1280:
						tapEnemy(16, spawnY, 58);
						tapEnemy(13, spawnY, 29);
						break;
					case 1290:
						tapEnemy(16, spawnY, 44);
						tapEnemy(16, spawnY, 73);
						break;
					case 1300:
						tapEnemy(16, spawnY, 29);
						tapEnemy(16, spawnY, 80);
						tapEnemy(13, spawnY, 58);
						break;
					case 1310:
						tapEnemy(14, spawnY, 80);
						tapEnemy(14, spawnY, 29);
						break;
					case 1320:
						tapEnemy(15, spawnY, 95);
						tapEnemy(15, spawnY, 22);
						break;
					case 1350:
						tapEnemy(16, spawnY, 44);
						tapEnemy(13, spawnY, 58);
						tapEnemy(14, spawnY, 73);
						tapEnemy(15, spawnY, 95);
						tapEnemy(13, spawnY, 15);
						break;
					case 1400:
						tapEnemy(14, spawnY, 15);
						tapEnemy(14, spawnY, 29);
						tapEnemy(15, spawnY, 44);
						tapEnemy(15, spawnY, 58);
						tapEnemy(13, spawnY, 102);
						break;
					case 1450:
						tapEnemy(13, spawnY, 22);
						tapEnemy(13, spawnY, 44);
						tapEnemy(16, spawnY, 66);
						tapEnemy(16, spawnY, 87);
						break;
					case 1500:
						tapEnemy(13, spawnY, 22);
						tapEnemy(14, spawnY, 44);
						tapEnemy(15, spawnY, 66);
						tapEnemy(16, spawnY, 87);
						tapEnemy(17, spawnY, 109);
						break;
					case 1550:
						tapEnemy(17, spawnY, 51);
						break;
					case 1560:
						tapEnemy(17, spawnY, 29);
						tapEnemy(17, spawnY, 73);
						break;
					case 1570:
						tapEnemy(17, spawnY, 22);
						tapEnemy(17, spawnY, 80);
						break;
					case 1580:
						tapEnemy(17, spawnY, 15);
						tapEnemy(17, spawnY, 87);
						break;
					case 1640:
						tapEnemy(14, spawnY, 87);
						tapEnemy(15, spawnY, 102);
						tapEnemy(16, spawnY, 73);
						tapEnemy(17, spawnY, 29);
						tapEnemy(13, spawnY, 44);
						break;
					case 1700:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 36);
						tapEnemy(15, spawnY, 58);
						tapEnemy(16, spawnY, 80);
						break;
					case 1750:
						tapEnemy(13, spawnY, 29);
						tapEnemy(14, spawnY, 44);
						tapEnemy(15, spawnY, 58);
						tapEnemy(16, spawnY, 73);
						tapEnemy(17, spawnY, 87);
						break;
					case 1800:
						tapEnemy(17, spawnY, 15);
						tapEnemy(16, spawnY, 36);
						tapEnemy(17, spawnY, 73);
						break;
					case 1820:
						tapEnemy(16, spawnY, 44);
						tapEnemy(16, spawnY, 58);
						tapEnemy(17, spawnY, 95);
						break;
					case 1840:
						tapEnemy(15, spawnY, 73);
						tapEnemy(15, spawnY, 87);
						tapEnemy(17, spawnY, 22);
						break;
					case 1860:
						tapEnemy(14, spawnY, 102);
						tapEnemy(14, spawnY, 116);
						tapEnemy(17, spawnY, 29);
						break;
					case 1880:
						tapEnemy(13, spawnY, 29);
						tapEnemy(13, spawnY, 44);
						tapEnemy(14, spawnY, 87);
						tapEnemy(17, spawnY, 73);
						break;
					case 1930:
						tapEnemy(16, spawnY, 29);
						tapEnemy(16, spawnY, 102);
						break;
					case 1950:
						tapEnemy(17, spawnY, 36);
						tapEnemy(17, spawnY, 95);
						break;
					case 1970:
						tapEnemy(15, spawnY, 44);
						tapEnemy(13, spawnY, 87);
						break;
					case 1990:
						tapEnemy(13, spawnY, 29);
						tapEnemy(14, spawnY, 44);
						tapEnemy(15, spawnY, 58);
						tapEnemy(16, spawnY, 73);
						tapEnemy(17, spawnY, 87);
						break;
					case 1995:
						tapEnemy(17, spawnY, 58);
						tapEnemy(17, spawnY, 66);
						tapEnemy(17, spawnY, 73);
						break;
					case 2100:
						// The boss comes 105 frames after the last scripted wave at 1995, and the
						// boss watch below already runs on this same update.
						spawnBoss();
						break;
				}

				// bossIndex stays -1 until frame 2100, so this block does nothing before then.
				// When the boss slot reports dead, every other slot is frozen and active is
				// cleared, which stops all later spawning and shooting. The boss slot itself is
				// not frozen. The gone test runs only when the boss is not dead.
				if (bossIndex != -1) {
					if (enemies[bossIndex].isDead()) {
						for (int i = 0; i < enemies.length; i++) {
							if (i != bossIndex) {
								enemies[i].setFrozen(true);
							}
						}
						active = false;
					} else if (enemies[bossIndex].isGone()) {
						finished = true;
					}
				}
				break;
			case 2:
				// Adds 3 per frame and wraps at 81: 78 + 3 gives 81, which resets to 0, so scrollX
				// takes the 27 values 0 to 78.
				scrollX += 3;
				if (scrollX >= 81) {
					scrollX = 0;
				}

				// Stage 2 adds a type 0 shot every 100 frames, which shoot turns into the default
				// bullet with damage 80. Its last argument is MainCanvas.randomInt(6) - 3. Frames
				// 800 and 1600 are multiples of both 100 and 160, so on them this shot and the
				// pattern shot fire together and take two slots.
				if (frame % 100 == 0) {
					shoot(0, spawnY, MainCanvas.randomInt(140 - 40) + 20, -4, MainCanvas.randomInt(6) - 3);
				}

				if (frame % 160 == 0) {
					shoot(4 + waveIndex, spawnY, MainCanvas.randomInt(140 - 40) + 20, -4, 0);
					waveIndex++;
					if (waveIndex > 5) {
						waveIndex = 0;
					}
				}

				// Stage 2 reuses most of stage 1's case frames and adds 670 and 780. Type 18
				// appears from frame 200, type 19 from 520 and type 20 from 1180.
				switch (frame) {
					case 30:
						tapEnemy(15, spawnY, 22);
						break;
					case 40:
						tapEnemy(16, spawnY, 36);
						break;
					case 50:
						tapEnemy(17, spawnY, 51);
						break;
					case 60:
						tapEnemy(14, spawnY, 66);
						break;
					case 70:
						tapEnemy(17, spawnY, 51);
						tapEnemy(17, spawnY, 66);
						tapEnemy(17, spawnY, 80);
						break;
					case 100:
						tapEnemy(14, spawnY, 15);
						tapEnemy(14, spawnY, 29);
						tapEnemy(15, spawnY, 44);
						tapEnemy(15, spawnY, 58);
						tapEnemy(15, spawnY, 73);
						break;
					case 150:
						tapEnemy(16, spawnY, 36);
						tapEnemy(17, spawnY, 58);
						tapEnemy(16, spawnY, 80);
						tapEnemy(17, spawnY, 95);
						break;
					case 200:
						tapEnemy(18, spawnY, 15);
						tapEnemy(18, spawnY, 44);
						tapEnemy(18, spawnY, 73);
						tapEnemy(18, spawnY, 102);
						break;
					case 250:
						tapEnemy(18, spawnY, 22);
						tapEnemy(17, spawnY, 36);
						tapEnemy(16, spawnY, 51);
						tapEnemy(16, spawnY, 66);
						tapEnemy(17, spawnY, 80);
						tapEnemy(18, spawnY, 95);
						break;
					case 300:
						tapEnemy(13, spawnY, 22);
						break;
					case 305:
						tapEnemy(14, spawnY, 36);
						break;
					case 310:
						tapEnemy(15, spawnY, 58);
						break;
					case 315:
						tapEnemy(13, spawnY, 73);
						break;
					case 320:
						tapEnemy(14, spawnY, 44);
						break;
					case 325:
						tapEnemy(15, spawnY, 29);
						break;
					case 380:
						tapEnemy(16, spawnY, 36);
						tapEnemy(17, spawnY, 58);
						tapEnemy(18, spawnY, 80);
						tapEnemy(17, spawnY, 102);
						tapEnemy(16, spawnY, 15);
						break;
					case 400:
						tapEnemy(15, spawnY, 58);
						tapEnemy(15, spawnY, 15);
						break;
					case 410:
						tapEnemy(14, spawnY, 66);
						tapEnemy(14, spawnY, 51);
						break;
					case 420:
						tapEnemy(17, spawnY, 73);
						tapEnemy(17, spawnY, 44);
						break;
					case 430:
						tapEnemy(18, spawnY, 58);
						break;
					case 440:
						tapEnemy(16, spawnY, 36);
						break;
					case 450:
						tapEnemy(13, spawnY, 51);
						break;
					case 460:
						tapEnemy(15, spawnY, 87);
						break;
					case 470:
						tapEnemy(14, spawnY, 22);
						break;
					case 500:
						tapEnemy(13, spawnY, 29);
						tapEnemy(14, spawnY, 44);
						tapEnemy(15, spawnY, 58);
						tapEnemy(15, spawnY, 73);
						tapEnemy(14, spawnY, 87);
						tapEnemy(13, spawnY, 102);
						break;
					case 520:
						tapEnemy(19, spawnY, 29);
						tapEnemy(18, spawnY, 66);
						tapEnemy(17, spawnY, 95);
						break;
					case 550:
						tapEnemy(16, spawnY, 29);
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 102);
						break;
					case 580:
						tapEnemy(19, spawnY, 22);
						tapEnemy(19, spawnY, 58);
						tapEnemy(19, spawnY, 80);
						break;
					case 600:
						tapEnemy(15, spawnY, 36);
						tapEnemy(14, spawnY, 87);
						tapEnemy(13, spawnY, 109);
						break;
					case 620:
						tapEnemy(16, spawnY, 22);
						tapEnemy(17, spawnY, 58);
						tapEnemy(14, spawnY, 73);
						tapEnemy(18, spawnY, 87);
						break;
					case 640:
						tapEnemy(16, spawnY, 66);
						tapEnemy(17, spawnY, 87);
						tapEnemy(18, spawnY, 109);
						tapEnemy(14, spawnY, 36);
						break;
					case 670:
						tapEnemy(19, spawnY, 29);
						tapEnemy(18, spawnY, 44);
						tapEnemy(17, spawnY, 58);
						tapEnemy(16, spawnY, 80);
						break;
					case 700:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 29);
						tapEnemy(18, spawnY, 44);
						break;
					case 720:
						tapEnemy(19, spawnY, 36);
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 80);
						break;
					case 750:
						tapEnemy(15, spawnY, 15);
						tapEnemy(17, spawnY, 66);
						tapEnemy(16, spawnY, 95);
						break;
					case 780:
						tapEnemy(16, spawnY, 15);
						tapEnemy(17, spawnY, 73);
						tapEnemy(18, spawnY, 102);
						tapEnemy(19, spawnY, 36);
						break;
					case 800:
						tapEnemy(13, spawnY, 22);
						tapEnemy(15, spawnY, 87);
						tapEnemy(16, spawnY, 102);
						tapEnemy(17, spawnY, 58);
						tapEnemy(18, spawnY, 36);
						break;
					case 850:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 36);
						tapEnemy(15, spawnY, 58);
						tapEnemy(16, spawnY, 80);
						tapEnemy(17, spawnY, 102);
						tapEnemy(18, spawnY, 116);
						break;
					case 900:
						tapEnemy(16, spawnY, 15);
						tapEnemy(17, spawnY, 29);
						tapEnemy(16, spawnY, 44);
						tapEnemy(17, spawnY, 58);
						tapEnemy(18, spawnY, 95);
						break;
					case 950:
						tapEnemy(17, spawnY, 22);
						tapEnemy(18, spawnY, 44);
						tapEnemy(17, spawnY, 66);
						tapEnemy(18, spawnY, 87);
						break;
					case 970:
						tapEnemy(18, spawnY, 15);
						tapEnemy(19, spawnY, 36);
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 80);
						break;
					case 1000:
						tapEnemy(13, spawnY, 15);
						tapEnemy(13, spawnY, 29);
						tapEnemy(17, spawnY, 73);
						tapEnemy(17, spawnY, 87);
						break;
					case 1020:
						tapEnemy(14, spawnY, 44);
						tapEnemy(16, spawnY, 58);
						tapEnemy(15, spawnY, 80);
						break;
					case 1040:
						tapEnemy(15, spawnY, 58);
						tapEnemy(18, spawnY, 73);
						break;
					case 1060:
						tapEnemy(19, spawnY, 80);
						tapEnemy(17, spawnY, 95);
						tapEnemy(15, spawnY, 51);
						break;
					case 1100:
						tapEnemy(13, spawnY, 22);
						tapEnemy(14, spawnY, 44);
						tapEnemy(16, spawnY, 66);
						tapEnemy(18, spawnY, 87);
						break;
					case 1150:
						tapEnemy(19, spawnY, 36);
						tapEnemy(17, spawnY, 51);
						tapEnemy(17, spawnY, 66);
						break;
					case 1180:
						// Type 20 is placed at y 1 twice on this frame, once from each of the two
						// columns, so the pair starts at different x values at the same moment.
						tapEnemy(20, spawnY, 1);
						tapEnemy(19, spawnY, 36);
						tapEnemy(20, 128 / 2, 1);
						tapEnemy(15, spawnY, 66);
						break;
					case 1200:
						tapEnemy(18, spawnY, 15);
						tapEnemy(19, spawnY, 29);
						tapEnemy(20, spawnY, 58);
						break;
					case 1220:
						tapEnemy(17, spawnY, 15);
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 120);
						break;
					case 1240:
						tapEnemy(13, spawnY, 51);
						tapEnemy(14, spawnY, 66);
						tapEnemy(17, spawnY, 80);
						break;
					case 1260:
						tapEnemy(17, spawnY, 29);
						tapEnemy(19, spawnY, 51);
						tapEnemy(20, 128 / 2, 1);
						break;
					case 1280:
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 36);
						break;
					case 1290:
						tapEnemy(19, spawnY, 22);
						tapEnemy(20, spawnY, 1);
						break;
					case 1300:
						tapEnemy(17, spawnY, 29);
						tapEnemy(18, spawnY, 87);
						tapEnemy(17, spawnY, 58);
						break;
					case 1310:
						tapEnemy(16, spawnY, 80);
						break;
					case 1320:
						tapEnemy(15, spawnY, 44);
						tapEnemy(17, spawnY, 66);
						break;
					case 1350:
						tapEnemy(16, spawnY, 58);
						tapEnemy(13, spawnY, 66);
						tapEnemy(14, spawnY, 73);
						tapEnemy(15, spawnY, 80);
						tapEnemy(15, spawnY, 22);
						break;
					case 1400:
						tapEnemy(15, spawnY, 15);
						tapEnemy(16, spawnY, 29);
						tapEnemy(17, spawnY, 44);
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 95);
						break;
					case 1450:
						tapEnemy(20, spawnY, 7);
						tapEnemy(13, spawnY, 44);
						tapEnemy(19, spawnY, 66);
						tapEnemy(16, spawnY, 87);
						break;
					case 1500:
						tapEnemy(13, spawnY, 22);
						tapEnemy(14, spawnY, 44);
						tapEnemy(15, spawnY, 66);
						tapEnemy(16, spawnY, 87);
						tapEnemy(17, spawnY, 109);
						break;
					case 1550:
						tapEnemy(19, spawnY, 51);
						tapEnemy(17, spawnY, 15);
						tapEnemy(15, spawnY, 73);
						break;
					case 1560:
						tapEnemy(18, spawnY, 58);
						tapEnemy(20, spawnY, 1);
						break;
					case 1570:
						tapEnemy(14, spawnY, 66);
						tapEnemy(13, spawnY, 36);
						tapEnemy(17, spawnY, 51);
						break;
					case 1580:
						tapEnemy(15, spawnY, 73);
						tapEnemy(17, spawnY, 29);
						break;
					case 1640:
						tapEnemy(14, spawnY, 87);
						tapEnemy(15, spawnY, 102);
						tapEnemy(16, spawnY, 109);
						tapEnemy(17, spawnY, 73);
						tapEnemy(18, spawnY, 58);
						break;
					case 1670:
						tapEnemy(20, spawnY, 1);
						tapEnemy(19, spawnY, 102);
						tapEnemy(20, 128 / 2, 7);
						tapEnemy(19, spawnY, 73);
						tapEnemy(18, spawnY, 58);
						break;
					case 1700:
						tapEnemy(17, spawnY, 15);
						tapEnemy(18, spawnY, 29);
						tapEnemy(17, spawnY, 44);
						tapEnemy(18, spawnY, 58);
						tapEnemy(13, spawnY, 87);
						break;
					case 1750:
						tapEnemy(20, spawnY, 1);
						tapEnemy(19, spawnY, 44);
						tapEnemy(15, spawnY, 58);
						tapEnemy(16, spawnY, 73);
						tapEnemy(17, spawnY, 87);
						tapEnemy(17, spawnY, 102);
						break;
					case 1800:
						tapEnemy(17, spawnY, 15);
						tapEnemy(17, spawnY, 29);
						tapEnemy(18, spawnY, 87);
						break;
					case 1820:
						tapEnemy(16, spawnY, 44);
						tapEnemy(16, spawnY, 58);
						tapEnemy(19, spawnY, 73);
						break;
					case 1840:
						tapEnemy(15, spawnY, 73);
						tapEnemy(15, spawnY, 87);
						tapEnemy(20, 128 / 2, 1);
						break;
					case 1860:
						tapEnemy(14, spawnY, 102);
						tapEnemy(14, spawnY, 116);
						tapEnemy(17, spawnY, 87);
						break;
					case 1880:
						tapEnemy(13, spawnY, 36);
						tapEnemy(13, spawnY, 44);
						tapEnemy(18, spawnY, 73);
						tapEnemy(15, spawnY, 87);
						tapEnemy(15, spawnY, 102);
						break;
					case 1930:
						tapEnemy(16, spawnY, 29);
						tapEnemy(16, spawnY, 102);
						tapEnemy(20, spawnY, 1);
						break;
					case 1950:
						tapEnemy(16, spawnY, 36);
						tapEnemy(18, spawnY, 95);
						tapEnemy(20, 128 / 2, 1);
						break;
					case 1970:
						tapEnemy(19, spawnY, 44);
						tapEnemy(19, spawnY, 87);
						tapEnemy(15, spawnY, 66);
						break;
					case 1990:
						tapEnemy(13, spawnY, 29);
						tapEnemy(14, spawnY, 44);
						tapEnemy(15, spawnY, 58);
						tapEnemy(16, spawnY, 73);
						tapEnemy(17, spawnY, 87);
						break;
					case 1995:
						tapEnemy(18, spawnY, 44);
						tapEnemy(19, spawnY, 58);
						tapEnemy(20, 128 / 2, 1);
						tapEnemy(20, spawnY, 1);
						break;
					case 2100:
						spawnBoss();
						break;
				}

				// Same boss watch as stage 1, reading slot 6 in this stage.
				if (bossIndex != -1) {
					if (enemies[bossIndex].isDead()) {
						for (int i = 0; i < enemies.length; i++) {
							if (i != bossIndex) {
								enemies[i].setFrozen(true);
							}
						}
						active = false;
					} else if (enemies[bossIndex].isGone()) {
						finished = true;
					}
				}
				break;
			case 3:
				scrollX += 3;
				if (scrollX >= 81) {
					scrollX = 0;
				}

				// frame % 80 == 20 fires on frames 20, 100, 180 and so on. Frame 100 also meets
				// the 100-frame enemy test below, so both run on it.
				if (frame % 80 == 20) {
					shoot(0, spawnY, MainCanvas.randomInt(140 - 40) + 20, -4, MainCanvas.randomInt(6) - 3);
				}

				// Every 100 frames a type 22 enemy enters at the spawn column, with y from the
				// same random expression the shots use. Unlike the script, this keeps going after
				// frame 2100 for as long as the stage is active.
				if (frame % 100 == 0) {
					tapEnemy(22, spawnY, MainCanvas.randomInt(140 - 40) + 20);
				}

				if (frame % 160 == 0) {
					shoot(4 + waveIndex, spawnY, MainCanvas.randomInt(140 - 40) + 20, -4, 0);
					waveIndex++;
					if (waveIndex > 5) {
						waveIndex = 0;
					}
				}

				// Stage 3 opens with types 13 to 19, adds type 20 from frame 150, type 21 from
				// 1020, and scripted type 22 from 1500, on top of the timed type 22 spawns above.
				switch (frame) {
					case 30:
						tapEnemy(19, spawnY, 22);
						tapEnemy(19, spawnY, 73);
						break;
					case 40:
						tapEnemy(18, spawnY, 36);
						tapEnemy(18, spawnY, 87);
						break;
					case 50:
						tapEnemy(17, spawnY, 58);
						tapEnemy(17, spawnY, 109);
						break;
					case 60:
						tapEnemy(16, spawnY, 15);
						tapEnemy(16, spawnY, 73);
						break;
					case 70:
						tapEnemy(15, spawnY, 51);
						tapEnemy(14, spawnY, 66);
						tapEnemy(13, spawnY, 80);
						break;
					case 105:
						tapEnemy(15, spawnY, 15);
						tapEnemy(16, spawnY, 36);
						tapEnemy(17, spawnY, 58);
						tapEnemy(18, spawnY, 80);
						tapEnemy(19, spawnY, 102);
						break;
					case 150:
						tapEnemy(20, 128 / 2, 1);
						tapEnemy(19, spawnY, 58);
						tapEnemy(18, spawnY, 7);
						tapEnemy(19, spawnY, 95);
						break;
					case 200:
						tapEnemy(17, spawnY, 15);
						tapEnemy(18, spawnY, 44);
						tapEnemy(17, spawnY, 73);
						tapEnemy(18, spawnY, 102);
						break;
					case 250:
						tapEnemy(18, spawnY, 22);
						tapEnemy(17, spawnY, 36);
						tapEnemy(20, 128 / 2, 1);
						tapEnemy(16, spawnY, 66);
						tapEnemy(17, spawnY, 80);
						tapEnemy(18, spawnY, 95);
						break;
					case 300:
						tapEnemy(19, spawnY, 22);
						break;
					case 305:
						tapEnemy(18, spawnY, 36);
						break;
					case 310:
						tapEnemy(15, spawnY, 51);
						break;
					case 315:
						tapEnemy(13, spawnY, 66);
						break;
					case 320:
						tapEnemy(14, spawnY, 80);
						break;
					case 325:
						tapEnemy(17, spawnY, 95);
						break;
					case 380:
						tapEnemy(16, spawnY, 36);
						tapEnemy(17, spawnY, 58);
						tapEnemy(18, spawnY, 80);
						tapEnemy(19, spawnY, 102);
						tapEnemy(20, spawnY, 1);
						break;
					case 400:
						tapEnemy(15, spawnY, 58);
						tapEnemy(18, spawnY, 80);
						break;
					case 410:
						tapEnemy(18, spawnY, 66);
						tapEnemy(19, spawnY, 51);
						break;
					case 420:
						tapEnemy(17, spawnY, 73);
						tapEnemy(17, spawnY, 44);
						break;
					case 430:
						tapEnemy(18, spawnY, 58);
						break;
					case 440:
						tapEnemy(16, spawnY, 36);
						break;
					case 450:
						tapEnemy(13, spawnY, 51);
						break;
					case 460:
						tapEnemy(15, spawnY, 87);
						break;
					case 470:
						tapEnemy(14, spawnY, 22);
						break;
					case 500:
						tapEnemy(20, 128 / 2, 1);
						tapEnemy(19, spawnY, 44);
						tapEnemy(18, spawnY, 66);
						tapEnemy(18, spawnY, 87);
						tapEnemy(19, spawnY, 109);
						tapEnemy(20, spawnY, 1);
						break;
					case 520:
						tapEnemy(19, spawnY, 29);
						tapEnemy(18, spawnY, 66);
						tapEnemy(17, spawnY, 109);
						break;
					case 550:
						tapEnemy(16, spawnY, 29);
						tapEnemy(20, spawnY, 1);
						tapEnemy(19, spawnY, 102);
						break;
					case 580:
						tapEnemy(19, spawnY, 22);
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 80);
						break;
					case 600:
						tapEnemy(15, spawnY, 36);
						tapEnemy(18, spawnY, 87);
						tapEnemy(13, spawnY, 109);
						break;
					case 620:
						tapEnemy(16, spawnY, 22);
						tapEnemy(17, spawnY, 58);
						tapEnemy(14, spawnY, 73);
						tapEnemy(18, spawnY, 87);
						break;
					case 640:
						tapEnemy(16, spawnY, 66);
						tapEnemy(17, spawnY, 87);
						tapEnemy(18, spawnY, 109);
						tapEnemy(20, 128 / 2, 1);
						break;
					case 670:
						tapEnemy(19, spawnY, 29);
						tapEnemy(18, spawnY, 44);
						tapEnemy(17, spawnY, 58);
						tapEnemy(16, spawnY, 80);
						break;
					case 700:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 29);
						tapEnemy(18, spawnY, 44);
						break;
					case 720:
						tapEnemy(20, spawnY, 1);
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 80);
						break;
					case 750:
						tapEnemy(15, spawnY, 15);
						tapEnemy(17, spawnY, 66);
						tapEnemy(16, spawnY, 95);
						break;
					case 780:
						tapEnemy(16, spawnY, 66);
						tapEnemy(17, spawnY, 87);
						tapEnemy(18, spawnY, 109);
						tapEnemy(19, spawnY, 29);
						break;
					case 800:
						tapEnemy(20, 128 / 2, 1);
						tapEnemy(15, spawnY, 87);
						tapEnemy(16, spawnY, 109);
						tapEnemy(17, spawnY, 116);
						tapEnemy(18, spawnY, 36);
						break;
					case 850:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 36);
						tapEnemy(15, spawnY, 58);
						tapEnemy(19, spawnY, 80);
						tapEnemy(17, spawnY, 102);
						tapEnemy(18, spawnY, 116);
						break;
					case 900:
						tapEnemy(20, spawnY, 1);
						tapEnemy(17, spawnY, 29);
						tapEnemy(16, spawnY, 44);
						break;
					case 950:
						tapEnemy(17, spawnY, 22);
						tapEnemy(18, spawnY, 44);
						tapEnemy(16, spawnY, 66);
						tapEnemy(15, spawnY, 87);
						break;
					case 970:
						tapEnemy(20, 128 / 2, 1);
						tapEnemy(19, spawnY, 36);
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 80);
						break;
					case 1000:
						tapEnemy(15, spawnY, 15);
						tapEnemy(13, spawnY, 29);
						tapEnemy(14, spawnY, 73);
						tapEnemy(17, spawnY, 87);
						break;
					case 1020:
						tapEnemy(21, spawnY, 36);
						tapEnemy(21, spawnY, 66);
						break;
					case 1040:
						tapEnemy(15, spawnY, 66);
						tapEnemy(18, spawnY, 73);
						tapEnemy(15, spawnY, 95);
						break;
					case 1060:
						tapEnemy(19, spawnY, 80);
						tapEnemy(17, spawnY, 95);
						tapEnemy(20, spawnY, 1);
						break;
					case 1100:
						tapEnemy(13, spawnY, 15);
						tapEnemy(14, spawnY, 44);
						tapEnemy(16, spawnY, 73);
						tapEnemy(18, spawnY, 95);
						break;
					case 1150:
						tapEnemy(19, spawnY, 36);
						tapEnemy(17, spawnY, 51);
						tapEnemy(21, spawnY, 66);
						break;
					case 1180:
						tapEnemy(20, spawnY, 1);
						tapEnemy(21, spawnY, 95);
						tapEnemy(17, spawnY, 109);
						break;
					case 1200:
						tapEnemy(18, spawnY, 15);
						tapEnemy(19, spawnY, 44);
						tapEnemy(20, 128 / 2, 1);
						break;
					case 1220:
						tapEnemy(17, spawnY, 15);
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 120);
						break;
					case 1240:
						tapEnemy(19, spawnY, 44);
						tapEnemy(14, spawnY, 66);
						tapEnemy(17, spawnY, 87);
						break;
					case 1260:
						tapEnemy(17, spawnY, 29);
						tapEnemy(18, spawnY, 51);
						tapEnemy(20, spawnY, 1);
						break;
					case 1280:
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 36);
						break;
					case 1290:
						tapEnemy(19, spawnY, 22);
						tapEnemy(20, spawnY, 1);
						break;
					case 1300:
						tapEnemy(14, spawnY, 29);
						tapEnemy(18, spawnY, 87);
						tapEnemy(17, spawnY, 58);
						break;
					case 1310:
						tapEnemy(16, spawnY, 80);
						tapEnemy(15, spawnY, 22);
						break;
					case 1320:
						tapEnemy(21, spawnY, 44);
						tapEnemy(17, spawnY, 66);
						break;
					case 1350:
						tapEnemy(16, spawnY, 36);
						tapEnemy(13, spawnY, 58);
						tapEnemy(14, spawnY, 102);
						tapEnemy(15, spawnY, 87);
						tapEnemy(20, 128 / 2, 7);
						tapEnemy(19, spawnY, 22);
						break;
					case 1400:
						tapEnemy(21, spawnY, 15);
						tapEnemy(20, spawnY, 7);
						tapEnemy(17, spawnY, 44);
						tapEnemy(18, spawnY, 58);
						tapEnemy(19, spawnY, 95);
						break;
					case 1450:
						tapEnemy(20, spawnY, 1);
						tapEnemy(13, spawnY, 44);
						tapEnemy(21, spawnY, 66);
						tapEnemy(16, spawnY, 87);
						break;
					case 1500:
						tapEnemy(22, spawnY, 22);
						tapEnemy(14, spawnY, 44);
						tapEnemy(15, spawnY, 66);
						tapEnemy(16, spawnY, 87);
						tapEnemy(17, spawnY, 109);
						break;
					case 1550:
						tapEnemy(22, spawnY, 51);
						tapEnemy(17, spawnY, 22);
						tapEnemy(22, spawnY, 87);
						break;
					case 1560:
						tapEnemy(18, spawnY, 58);
						tapEnemy(20, 128 / 2, 7);
						tapEnemy(15, spawnY, 15);
						break;
					case 1570:
						tapEnemy(16, spawnY, 80);
						tapEnemy(18, spawnY, 36);
						tapEnemy(21, spawnY, 51);
						break;
					case 1580:
						tapEnemy(20, spawnY, 1);
						tapEnemy(21, spawnY, 29);
						tapEnemy(22, spawnY, 58);
						break;
					case 1640:
						tapEnemy(14, spawnY, 15);
						tapEnemy(15, spawnY, 95);
						tapEnemy(16, spawnY, 109);
						tapEnemy(17, spawnY, 66);
						tapEnemy(18, spawnY, 44);
						break;
					case 1670:
						tapEnemy(20, 128 / 2, 1);
						tapEnemy(19, spawnY, 102);
						tapEnemy(22, spawnY, 116);
						tapEnemy(19, spawnY, 51);
						tapEnemy(20, spawnY, 15);
						break;
					case 1700:
						tapEnemy(21, spawnY, 15);
						tapEnemy(18, spawnY, 29);
						tapEnemy(22, spawnY, 44);
						tapEnemy(18, spawnY, 58);
						tapEnemy(13, spawnY, 87);
						break;
					case 1750:
						tapEnemy(20, spawnY, 7);
						tapEnemy(19, spawnY, 44);
						tapEnemy(18, spawnY, 58);
						tapEnemy(17, spawnY, 73);
						tapEnemy(16, spawnY, 87);
						tapEnemy(21, spawnY, 102);
						break;
					case 1800:
						tapEnemy(22, spawnY, 15);
						tapEnemy(21, spawnY, 29);
						tapEnemy(20, spawnY, 1);
						break;
					case 1820:
						tapEnemy(19, spawnY, 44);
						tapEnemy(18, spawnY, 58);
						tapEnemy(17, spawnY, 73);
						break;
					case 1840:
						tapEnemy(20, spawnY, 1);
						tapEnemy(15, spawnY, 87);
						tapEnemy(20, spawnY, 15);
						break;
					case 1860:
						tapEnemy(22, spawnY, 102);
						tapEnemy(14, spawnY, 116);
						tapEnemy(17, spawnY, 87);
						break;
					case 1880:
						tapEnemy(22, spawnY, 36);
						tapEnemy(20, 128 / 2, 7);
						tapEnemy(18, spawnY, 51);
						tapEnemy(21, spawnY, 66);
						tapEnemy(19, spawnY, 87);
						break;
					case 1930:
						tapEnemy(16, spawnY, 29);
						tapEnemy(13, spawnY, 102);
						tapEnemy(20, spawnY, 1);
						tapEnemy(22, spawnY, 80);
						break;
					case 1950:
						tapEnemy(22, spawnY, 29);
						tapEnemy(18, spawnY, 95);
						tapEnemy(20, 128 / 2, 1);
						break;
					case 1970:
						tapEnemy(21, spawnY, 44);
						tapEnemy(20, spawnY, 1);
						tapEnemy(22, spawnY, 66);
						break;
					case 1990:
						tapEnemy(21, spawnY, 29);
						tapEnemy(20, 128 / 2, 1);
						tapEnemy(19, spawnY, 58);
						tapEnemy(18, spawnY, 73);
						tapEnemy(17, spawnY, 87);
						break;
					case 1995:
						tapEnemy(22, spawnY, 44);
						tapEnemy(21, spawnY, 66);
						tapEnemy(20, 128 / 2, 1);
						tapEnemy(16, spawnY, 87);
						break;
					case 2100:
						spawnBoss();
						break;
				}

				// Only stage 3 continues to the turret branch. That branch runs while the boss is
				// neither dead nor gone, and it relies on spawnBoss having set turretIndex to 6
				// for this stage.
				if (bossIndex != -1) {
					if (enemies[bossIndex].isDead()) {
						for (int i = 0; i < enemies.length; i++) {
							if (i != bossIndex) {
								enemies[i].setFrozen(true);
							}
						}
						active = false;
					} else if (enemies[bossIndex].isGone()) {
						finished = true;
					} else if (enemies[turretIndex].isGone() && active) {
						// Respawn the boss's turret once its timer runs out
						turretTimer--;
						// turretTimer starts at 250 from spawnBoss, then 200 for each later respawn.
						// It only counts down on frames when the turret slot is gone and the boss
						// is neither dead nor gone. The turret returns at x 119 (spawnY - 6)
						// and y 70 (140 / 2).
						if (turretTimer <= 0) {
							turretTimer = 200;
							enemies[turretIndex].configure(29, spawnY - 6, 140 / 2);
						}
					}
				}
				break;
		}

		// This runs for every stage and even after the boss dies, so bullets already fired finish
		// their flight. A bullet is freed once it lies wholly left of x 0 (x + width < 0), starts
		// past x 128, lies wholly above the top, or starts below y 98 (140 - 42). Example: x -20
		// with width 12 gives -8, so that bullet is freed.
		for (int i = 0; i < bullets.length; i++) {
			if (!bullets[i].isFree()) {
				bullets[i].update();

				if (bullets[i].getX() + bullets[i].getWidth() < 0 || bullets[i].getX() > 128) {
					bullets[i].setFree(true);
				} else if (bullets[i].getY() + bullets[i].getHeight() < 0 || bullets[i].getY() > 140 - 42) {
					bullets[i].setFree(true);
				}
			}
		}
	}

	public int getStage() {
		return stage;
	}

	/**
	 * Changes only the number. Images, pools and counters stay as they were until loadStage runs,
	 * while update, paint and spawnBoss use the new value on their next call.
	 */
	public void setStage(int s) {
		stage = s;
	}

	/**
	 * Draws the scrolling background twice, 128 px apart, so offsets from 0 to -120 still cover
	 * the 128-px width. Then the stage's strip is drawn from bgStage. Each setClip replaces the
	 * last, and the clip is left at the final strip's bounds on return.
	 */
	public void paint(Graphics g) {
		int srcX = 0;
		int srcY = 0;

		g.setClip(srcX, srcY, 128, 140);
		// The second copy sits 128 px right of the first. With bgX at -50 the copies start at -50
		// and 78.
		g.drawImage(stageBg, srcX + bgX, srcY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(stageBg, srcX + 128 + bgX, srcY, Graphics.TOP | Graphics.LEFT);

		switch (stage) {
			default:
				// Stage 1's strip is a 48 by 30 window whose left edge is 140 - scrollX. At
				// scrollX 0 the window starts right of the 128-px screen, and at the final 62 it
				// spans x 78 to 125. The image is drawn 28 px above the window, so image rows 28
				// to 57 show, and the image's left edge moves with the window.
				srcX = 128 + 12;
				srcY = 140 - 30;
				g.setClip(srcX - scrollX, srcY, 48, 30);
				g.drawImage(bgStage, srcX - scrollX, srcY - 28, Graphics.TOP | Graphics.LEFT);
				// Stars come last here, and drawStars widens the clip to the whole screen, so they
				// draw over the strip.
				drawStars(g);
				break;
			case 2:
				// Stage 2 draws the stars first, so the strip covers any star in its band.
				drawStars(g);
				srcX = 60;
				srcY = 140 - 24;
				// The clip height 128 - 140 + 24 + 5 works out to 17, covering rows 116 to 132.
				// The width 132 spans the screen, and srcX - srcX is 0.
				g.setClip(srcX - srcX, srcY, 128 + 4, 128 - 140 + 24 + 5);
				// Three copies sit 60 px apart, at -scrollX, 60 - scrollX and 120 - scrollX. With
				// scrollX 30 they are at -30, 30 and 90.
				g.drawImage(bgStage, srcX - srcX - scrollX, srcY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(bgStage, srcX - srcX + srcX - scrollX, srcY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(bgStage, srcX - srcX + srcX + srcX - scrollX, srcY, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				srcX = 60;
				// Stage 3 draws the strip twice, once along a bottom band from y 128 and once
				// along a top band, and draws no stars.
				srcY = 140 - 12;
				g.setClip(srcX - srcX, srcY, 128 + 4, 17);
				g.drawImage(bgStage, srcX - srcX - scrollX, srcY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(bgStage, srcX - srcX + srcX - scrollX, srcY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(bgStage, srcX - srcX + srcX + srcX - scrollX, srcY, Graphics.TOP | Graphics.LEFT);

				srcX = 60;
				srcY = 0;
				// Drawing at y -15 under a 15-px clip at the top shows image rows 15 to 29 in
				// screen rows 0 to 14. The bottom band shows the same image from its row 0.
				srcY -= 15;
				g.setClip(srcX - srcX, 0, 128 + 4, 15);
				g.drawImage(bgStage, srcX - srcX - scrollX, srcY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(bgStage, srcX - srcX + srcX - scrollX, srcY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(bgStage, srcX - srcX + srcX + srcX - scrollX, srcY, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}

	/**
	 * Draws each star as a two-pixel line, then moves it left: stars 0 to 3 by 1 px, 4 to 7 by 3
	 * px and 8 to 11 by 5 px, which gives three layers of speed. Movement happens here rather than
	 * in update, so star speed follows the paint rate, and the stars stand still while nothing is
	 * painted.
	 */
	public void drawStars(Graphics g) {
		// Resetting the clip to the full screen also undoes any strip clip the caller left in
		// place.
		g.setClip(0, 0, 128, 140);
		// 16777215 is 0xFFFFFF, white in setColor's 0xRRGGBB form. The color stays set on g after
		// return.
		g.setColor(16777215);

		for (int i = 0; i < starX.length; i++) {
			g.drawLine(starX[i], starY[i], starX[i] + 1, starY[i]);
			if (i < 4) {
				starX[i]--;
			} else if (i < 8) {
				starX[i] -= 3;
			} else {
				starX[i] -= 5;
			}

			// A star is moved before this test, so it is drawn at x 0 once. At -1 it wraps to 128,
			// just outside the 128-px clip, and the next call draws it there. Example: star 0
			// starts at 4 and wraps on its fifth call.
			if (starX[i] < 0) {
				starX[i] = 128;
			}
		}
	}

	/**
	 * starX and starY are parallel arrays. drawStars loops over starX.length and indexes starY
	 * with the same i, so both must keep the same length. Every index from 8 up falls in the 5-px
	 * speed band.
	 */
	private int[] starX = { 4, 43, 23, 113, 58, 123, 39, 27, 60, 73, 95, 7 };
	private int[] starY = { 77, 87, 29, 5, 16, 91, 113, 48, 60, 119, 2, 68 };
}
