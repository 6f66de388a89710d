/*
 * Tests stage-1 play on the one headless canvas that Game shares across the JVM. setUp resets to
 * the title and presses fire three times, so each test starts in play with the ship still sliding
 * in. Tests then either tick the timer task by hand or place sprites and call updateCollisions
 * once, to see a single collision alone. Ship and enemy state (returnTimer, health, power, lives)
 * is set directly to force a case. The enemies and bullets pools of the board are reached by slot
 * index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Play on stage 1: the ship, its shots, the enemies, the items and the boss.
 */
public class PlayTest {
    MainCanvas c;
    Ship ship;

    @Before
    public void setUp() throws Exception {
        // reset deletes the stored records and sets the default weapon, type 3 at level 0, which
        // the firing test relies on.
        c = Game.reset();
        Game.play();
        ship = c.player;
    }

    // Ends the ship's entry slide and blinking, so it can be hit.
    private void arrive() {
        // Twelve ticks carry the ship through its slide. Zeroing returnTimer then ends the rest of
        // the returning phase, during which hits do nothing (see returningShipIsNotHurt).
        Game.tick(12);
        ship.returnTimer = 0;
    }

    /**
     * Counts only taken slots (shotFree false) of the given type, so a free slot that last held
     * that type is not counted.
     */
    private int shotsInFlight(Sprite s, int type) {
        int n = 0;
        for (int k = 0; k < s.shots.length; k++) {
            if (!s.shotFree[k] && s.getShotType(k) == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void shipSlidesInThenMovesByKeysAndStaysOnScreen() {
        assertTrue(ship.getLeft() < 0);
        assertTrue(ship.isReturning());
        // Keys do nothing until the slide is over.
        c.keyPressed(MainCanvas.KEY_6);
        Game.tick(11);
        c.keyReleased(MainCanvas.KEY_6);
        // Eleven ticks with 6 held end at left 9, the same place the slide alone ends, so the held
        // key moved nothing.
        assertEquals(9, ship.getLeft());
        // Moves stop where the ship's centre would leave the screen.
        ship.returnTimer = 28;
        c.keyPressed(MainCanvas.KEY_6);
        Game.tick(27);
        c.keyReleased(MainCanvas.KEY_6);
        // Twenty-seven ticks of 6 push the ship into its right limit, where it stops at left 113
        // rather than going further.
        assertEquals(113, ship.getLeft());
        ship.returnTimer = 28;
        c.keyPressed(MainCanvas.CODE_DOWN);
        Game.tick(20);
        c.keyReleased(MainCanvas.CODE_DOWN);
        // Twenty ticks of down stop at the matching bottom limit, top 129.
        assertEquals(129, ship.getTop());
        c.keyPressed(MainCanvas.KEY_7);
        Game.tick(3);
        c.keyReleased(MainCanvas.KEY_7);
        // Three ticks of 7 take left from 113 to 101, a drop of 12, while top stays clamped at
        // 129.
        assertEquals(101, ship.getLeft());
        assertEquals(129, ship.getTop());
    }

    @Test
    public void shipFiresItsWeaponAndTheSecondaryShotByItself() {
        Game.tick(19);
        // With the default type-3 weapon, 19 ticks in there are two type-3 shots and one type-2
        // secondary shot in flight.
        assertEquals(2, shotsInFlight(ship, 3));
        assertEquals(1, shotsInFlight(ship, 2));
        // Type 6 at level 3 fires six shots a volley.
        ship.configure(6, 3);
        Game.tick(7);
        assertTrue(shotsInFlight(ship, 6) >= 6);
        // A new game starts the weapon again at level 0: four shots a volley.
        c.resetGame();
        Game.play();
        assertEquals(0, ship.getLevel());
        assertEquals(4, shotsInFlight(ship, 6));
    }

    @Test
    public void enemyWavesComeInMoveAndFire() {
        // After 30 ticks the first wave has filled slot 0 with a kind-13 enemy.
        Game.tick(30);
        EnemySprite enemy = c.board.enemies[0];
        assertFalse(enemy.isGone());
        assertEquals(13, enemy.kind);
        int x = enemy.getX();
        Game.tick(3);
        assertTrue(enemy.getX() < x);
        assertTrue(shotsInFlight(enemy, 10) > 0);
        // Past the left edge it is recycled, and its slot waits for its shots.
        enemy.moveTo(-20, 60);
        // One tick after the move to x -20 is enough for the enemy to be flagged gone.
        Game.tick(1);
        assertTrue(enemy.isGone());
    }

    @Test
    public void shotsKillEnemiesForTheirPoints() {
        arrive();
        EnemySprite enemy = c.board.enemies[0];
        // The kind-14 enemy sits at x 60, five pixels below the ship's top and in the path of its
        // automatic fire. The kill scores 5.
        enemy.configure(14, 60, ship.getTop() + 5);
        for (int i = 0; i < 20 && !enemy.isDead(); i++) {
            Game.tick(1);
        }
        assertTrue(enemy.isDead());
        assertEquals(5, ship.getScore());
        // The explosion takes no more shots, then the enemy leaves play.
        assertTrue(enemy.isInactive());
        assertFalse(enemy.isGone());
        Game.tick(3);
        assertTrue(enemy.isGone());
        assertFalse(enemy.isDead());
    }

    @Test
    public void passThroughShotsSurviveExceptAgainstStrongEnemies() {
        arrive();
        ship.configure(6, 0);
        EnemySprite enemy = c.board.enemies[0];
        enemy.configure(14, 60, 20);
        enemy.setHealth(5);
        // One type-6 shot is placed right on the enemy; findHit returns the slot of the shot
        // touching the hitbox, kept as k.
        ship.shoot(6, 1, 0, 0, 60, 20, 8, 8);
        int k = ship.findHit(enemy.getHitbox());
        c.updateCollisions();
        // At health 5 the hit costs one point and slot k still holds the shot. At health 12 the
        // same hit leaves 3 and the shot is used up, so findHit gives -1.
        assertEquals(4, enemy.getHealth());
        assertEquals(k, ship.findHit(enemy.getHitbox()));
        enemy.setHealth(12);
        c.updateCollisions();
        assertEquals(3, enemy.getHealth());
        assertEquals(-1, ship.findHit(enemy.getHitbox()));
    }

    @Test
    public void enemyShotsHitPowerFirstThenHealth() {
        arrive();
        EnemySprite enemy = c.board.enemies[0];
        enemy.configure(25, 60, 20);
        ship.setPower(3);
        // A shot on a ship with power 3 leaves power 1 and health 3. So with power left, power
        // absorbs the hit.
        enemy.fireStraight(12, 1, 0, 0, ship.getLeft(), ship.getTop(), 10, 9);
        c.updateCollisions();
        assertEquals(1, ship.getPower());
        assertEquals(3, ship.getHealth());
        assertEquals(-1, enemy.findHit(ship.getHitbox()));
        ship.setPower(0);
        enemy.fireStraight(12, 1, 0, 0, ship.getLeft(), ship.getTop(), 10, 9);
        c.updateCollisions();
        // With power 0 the next hit takes health from 3 to 1, and the third kills.
        assertEquals(1, ship.getHealth());
        assertFalse(ship.isDead());
        enemy.fireStraight(12, 1, 0, 0, ship.getLeft(), ship.getTop(), 10, 9);
        c.updateCollisions();
        assertTrue(ship.isDead());
    }

    @Test
    public void returningShipIsNotHurt() {
        // There is no arrive here, so the ship is still returning. Neither an enemy shot nor a
        // board bullet placed on it lowers health 3.
        EnemySprite enemy = c.board.enemies[0];
        enemy.configure(25, 60, 20);
        enemy.fireStraight(12, 1, 0, 0, ship.getLeft(), ship.getTop(), 10, 9);
        c.board.shoot(0, ship.getLeft(), ship.getTop(), 0, 0);
        c.updateCollisions();
        assertEquals(3, ship.getHealth());
        assertFalse(ship.isDead());
    }

    @Test
    public void deathExplodesThenRespawnsWithALifeLess() {
        arrive();
        // A kind-0 board bullet on the ship kills it within one tick.
        c.board.shoot(0, ship.getLeft(), ship.getTop(), 0, 0);
        Game.tick(1);
        assertTrue(ship.isDead());
        assertTrue(ship.isDead());
        Game.tick(1);
        // Lives stay 3 for one tick of explosion. On the next tick they fall to 2, and the ship
        // comes back returning with health 3.
        assertEquals(3, ship.getLives());
        Game.tick(1);
        assertEquals(2, ship.getLives());
        assertFalse(ship.isDead());
        assertTrue(ship.isReturning());
        assertEquals(3, ship.getHealth());
    }

    @Test
    public void contactWithPowerRamsElseKills() {
        arrive();
        EnemySprite enemy = c.board.enemies[0];
        // A kind-21 enemy placed on the ship is rammed with power 4. That leaves the enemy at
        // health 2 and the ship at power 0. The second contact, with no power, kills the ship.
        enemy.configure(21, ship.getLeft(), ship.getTop());
        ship.setPower(4);
        c.updateCollisions();
        assertEquals(2, enemy.getHealth());
        assertEquals(0, ship.getPower());
        assertFalse(ship.isDead());
        c.updateCollisions();
        assertTrue(ship.isDead());
    }

    @Test
    public void aRammedEnemyExplodesWithoutHurtingTheShip() {
        arrive();
        EnemySprite enemy = c.board.enemies[0];
        // A kind-14 enemy dies from the ram and scores 5, as a shot kill does. The second update
        // neither hurts the ship nor scores again, since the exploding enemy is out of play.
        enemy.configure(14, ship.getLeft(), ship.getTop());
        ship.setPower(4);
        c.updateCollisions();
        assertTrue(enemy.isDead());
        assertEquals(5, ship.getScore());
        c.updateCollisions();
        assertFalse(ship.isDead());
        assertEquals(5, ship.getScore());
    }

    @Test
    public void itemsGiveWhatTheirKindSays() {
        arrive();
        // Kinds 7, 8 and 9 set power 3, speed 6 and one more life. Kinds 4 and 5 set the weapon:
        // the same type again raises the level, and a new type starts at level 0.
        pick(7);
        assertEquals(3, ship.getPower());
        pick(8);
        assertEquals(6, ship.getSpeed());
        pick(9);
        assertEquals(4, ship.getLives());
        pick(4);
        assertEquals(4, ship.getType());
        assertEquals(0, ship.getLevel());
        pick(4);
        assertEquals(1, ship.getLevel());
        pick(5);
        assertEquals(5, ship.getType());
        assertEquals(0, ship.getLevel());
        // A picked item stays in the pool until it leaves the screen, out of play.
        assertTrue(c.board.bullets[0].isInactive());
        assertFalse(c.board.bullets[0].isFree());
    }

    /**
     * resetAll frees every board bullet first, so each item goes into slot 0, the slot the checks
     * at the end of itemsGiveWhatTheirKindSays read.
     */
    private void pick(int kind) {
        for (int i = 0; i < c.board.bullets.length; i++) {
            c.board.bullets[i].resetAll();
        }
        c.board.shoot(kind, ship.getLeft(), ship.getTop(), 0, 0);
        c.updateCollisions();
    }

    @Test
    public void hazardsAbsorbPlayerShots() {
        c.board.shoot(0, 80, 20, 0, 0);
        // The type-3 shot at 85,25 overlaps the kind-0 hazard at 80,20. After the update no shot
        // touches the hazard, so the hazard took the shot.
        ship.shoot(3, 1, 0, 0, 85, 25, 8, 8);
        c.updateCollisions();
        assertEquals(-1, ship.findHit(c.board.bullets[0].getHitbox()));
    }

    @Test
    public void bossComesAtFrame2100AndItsDeathFinishesTheStage() {
        // Play has run frame 1 already.
        for (int i = 0; i < 2098; i++) {
            // Keeping lives at 3 stops stray hits from ending the game over the 2098 ticks. Those
            // ticks bring play to frame 2099, so the next tick is frame 2100.
            ship.setLives(3);
            Game.tick(1);
        }
        EnemySprite boss = c.board.enemies[7];
        assertFalse(boss.kind == 23);
        Game.tick(1);
        assertEquals(23, boss.kind);
        assertFalse(boss.isGone());
        EnemySprite other = c.board.enemies[0];
        // The kind-14 enemy at 100,100 shows the effect of the boss's death on the others: once
        // the boss dies, it is inactive and does not move over 5 ticks.
        other.configure(14, 100, 100);
        boss.setHealth(1);
        // With health 1, placed 40 right of the ship and 20 above it, the boss dies to the ship's
        // fire within 40 ticks and scores at least 500.
        boss.moveTo(ship.getLeft() + 40, ship.getTop() - 20);
        int score = ship.getScore();
        for (int i = 0; i < 40 && !boss.isDead(); i++) {
            ship.setLives(3);
            Game.tick(1);
        }
        assertTrue(boss.isDead());
        assertTrue(ship.getScore() >= score + 500);
        Game.tick(1);
        assertTrue(other.isInactive());
        int x = other.getX();
        Game.tick(5);
        assertEquals(x, other.getX());
        assertFalse(c.board.isFinished());
        for (int i = 0; i < 60 && !c.board.isFinished(); i++) {
            ship.setLives(3);
            Game.tick(1);
        }
        assertTrue(boss.isGone());
        assertTrue(c.board.isFinished());
    }

    @Test
    public void hudShowsHealthPowerAndTheShip() {
        arrive();
        ship.setPower(2);
        // The health bar: 4 px a point from x 27; the power bar 2 px a point below it.
        assertEquals(0xFF0000, Game.pixel(27 + 11, 146));
        assertEquals(0x808080, Game.pixel(27 + 13, 146));
        assertEquals(0x0000FF, Game.pixel(27 + 3, 153));
        // A pixel one in from the ship's top-left corner shows the ship's colour.
        assertEquals(0x40E0FF, Game.pixel(ship.getLeft() + 1, ship.getTop() + 1));
    }
}
