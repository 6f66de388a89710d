/*
 * Drives the MIDlet's screens from outside: each test takes a fresh MainCanvas from Game.reset,
 * feeds it key codes and timer ticks through Game, and checks gameState, canvas fields, the saved
 * record store and painted pixels. Ticks run GameTimerTask's loop, so the waits that loop counts,
 * such as the stage-clear delay, the continue delay and GAME_OVER_WAIT, show up here as tick
 * counts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;

/**
 * The MIDlet's screens and the loop that moves between them, driven by its own keys.
 */
public class ExodusTest {
    /**
     * The canvas under test, replaced before every test by setUp.
     */
    MainCanvas c;

    @Before
    public void setUp() throws Exception {
        // Later tests rely on this starting state; secondSaveOptionGoesOnWithoutSaving, for one,
        // expects an ExodusGameData store holding no bytes.
        c = Game.reset();
    }

    @Test
    public void startsOnTheTitleAndFireOpensTheMenu() {
        assertEquals(MainCanvas.STATE_TITLE, c.gameState);
        assertEquals(0xA6CAF0, Game.pixel(0, 0));
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_MENU, c.gameState);
        assertNotNull(c.bgmPlayer);
    }

    @Test
    public void destroyingTheMidletStopsItsTimer() throws Exception {
        // The timer field is private, so it is read by reflection; a cancelled java.util.Timer
        // throws IllegalStateException on schedule, which is how the test sees it stopped.
        c.startTimer();
        Game.midlet.destroyApp(true);
        Field f = MainCanvas.class.getDeclaredField("timer");
        f.setAccessible(true);
        try {
            ((Timer) f.get(c)).schedule(new TimerTask() {
                public void run() {
                }
            }, 1000);
            fail("the timer still runs");
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void menuMarksTheSelectedRow() {
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(27, c.menuOffsets[0]);
        Game.press(MainCanvas.CODE_DOWN);
        assertEquals(0, c.menuOffsets[0]);
        assertEquals(27, c.menuOffsets[1]);
        // Row 1's strip is drawn from x 0 to 87, row 0's from x -27 to 60.
        assertEquals(0xC0A060, Game.pixel(70, 43 + 18 + 5));
        assertEquals(0x102060, Game.pixel(70, 43 + 5));
        Game.press(MainCanvas.CODE_UP);
        Game.press(MainCanvas.CODE_UP);
        // Two presses of up go from row 1 to row 0 and then wrap round to the last row, index 5.
        assertEquals(5, c.menuIndex);
    }

    @Test
    public void menuRowsShowHelpAndAboutAndToggleMusic() {
        Game.press(MainCanvas.CODE_FIRE);
        Game.press(MainCanvas.CODE_DOWN);
        Game.press(MainCanvas.CODE_DOWN);
        // Row 2 opens help, row 3 opens about and row 4 toggles musicOn between 1 and 0.
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_HELP, c.gameState);
        Game.press(MainCanvas.KEY_9);
        assertEquals(MainCanvas.STATE_MENU, c.gameState);
        Game.press(MainCanvas.CODE_DOWN);
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_ABOUT, c.gameState);
        Game.press(MainCanvas.CODE_FIRE);
        Game.press(MainCanvas.CODE_DOWN);
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(0, c.musicOn);
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(1, c.musicOn);
    }

    @Test
    public void startShowsTheIntroWithTheStageLoadedAndFirePlays() {
        Game.press(MainCanvas.CODE_FIRE);
        // KEY_3 on the menu sets the starting stage, checked below as stage 3.
        Game.press(MainCanvas.KEY_3);
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_GAME_START, c.gameState);
        assertNotNull(c.introImage);
        assertNotNull(c.stageMusic);
        assertEquals(3, c.board.getStage());
        // loadStage took every enemy out of play.
        assertTrue(c.board.enemies[0].isGone());
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_GAME, c.gameState);
        assertNull(c.introImage);
    }

    @Test
    public void pauseMenuResumesTogglesMusicAndQuits() {
        Game.play();
        Game.tick(20);
        int left = c.player.getLeft();
        Game.press(MainCanvas.CODE_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_PAUSE, c.gameState);
        // While paused the ticks leave the ship where it was.
        Game.tick(5);
        assertEquals(MainCanvas.STATE_PAUSE, c.gameState);
        assertEquals(left, c.player.getLeft());
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_GAME, c.gameState);

        Game.press(MainCanvas.CODE_SOFT_RIGHT);
        // On the pause menu row 1 toggles the music and row 2 quits to the title, ending the stage
        // music.
        Game.press(MainCanvas.CODE_DOWN);
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(0, c.musicOn);
        Game.press(MainCanvas.CODE_DOWN);
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_TITLE, c.gameState);
        assertNull(c.stageMusic);

        // Soft right restarts on row 1, and on the intro: the stage music ends with the game.
        Game.play();
        Game.press(MainCanvas.CODE_SOFT_RIGHT);
        Game.press(MainCanvas.CODE_DOWN);
        Game.press(MainCanvas.CODE_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_TITLE, c.gameState);
        assertNull(c.stageMusic);
        Game.press(MainCanvas.CODE_FIRE);
        Game.press(MainCanvas.CODE_FIRE);
        Game.press(MainCanvas.CODE_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_TITLE, c.gameState);
        assertNull(c.stageMusic);
    }

    @Test
    public void stageClearSavesOnTheFirstOptionAndLoadsTheNextStage() {
        Game.play();
        Game.clearStage();
        // Ten ticks get past the loop's wait of more than five ticks once the board is finished,
        // yet the stage stays 1 because the save prompt has no answer.
        Game.tick(10);
        // The prompt shows, with the default weapon too, and waits for fire.
        assertEquals(0x606060, Game.pixel(64, 70));
        assertEquals(MainCanvas.STATE_GAME, c.gameState);
        assertEquals(1, c.board.getStage());
        // Fire answers with the first option, which advances the stage and saves.
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_GAME_START, c.gameState);
        assertEquals(2, c.board.getStage());
        assertTrue(new SaveStore().getRecordSize("ExodusGameData") > 0);
        // This tick runs GAME_START's entry work, whose loadStage leaves the board unfinished
        // again.
        Game.tick(1);
        assertFalse(c.board.isFinished());
    }

    @Test
    public void secondSaveOptionGoesOnWithoutSaving() {
        Game.play();
        Game.clearStage();
        Game.tick(10);
        // Right selects the second option, so the stage advances without saveGame.
        Game.press(MainCanvas.CODE_RIGHT);
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_GAME_START, c.gameState);
        assertEquals(0, new SaveStore().getRecordSize("ExodusGameData"));
    }

    @Test
    public void afterStageThreeTheEndScreenShowsUntilAKey() {
        Game.press(MainCanvas.CODE_FIRE);
        Game.press(MainCanvas.KEY_3);
        Game.press(MainCanvas.CODE_FIRE);
        Game.press(MainCanvas.CODE_FIRE);
        Game.clearStage();
        // Stage 3 + 1 is past 3, so the loop goes to GAME_END with no save prompt; the lives are
        // above 0, so no life offer opens and the game over countdown never runs.
        Game.tick(10);
        assertEquals(MainCanvas.STATE_GAME_END, c.gameState);
        assertEquals(0, c.screenMode);
        Game.tick(60);
        assertEquals(MainCanvas.STATE_GAME_END, c.gameState);
        assertEquals(0x600000, Game.pixel(1, 1));
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_TITLE, c.gameState);
    }

    @Test
    public void lostLivesEndTheGameAndLeadToTheTable() {
        Game.play();
        Game.loseLastLife();
        assertEquals(MainCanvas.STATE_GAME_END, c.gameState);
        // The life offer shows first and holds the game until it is answered.
        assertEquals(1, c.screenMode);
        // While screenMode is not 0 the loop only answers the prompt, so the game over counter
        // does not move.
        Game.tick(60);
        assertEquals(MainCanvas.STATE_GAME_END, c.gameState);
        // Pound closes the offer without sending an SMS.
        Game.press(MainCanvas.KEY_POUND);
        assertEquals(0, c.screenMode);
        // From here the counter counts up to GAME_OVER_WAIT, then loads the scores and shows the
        // table.
        Game.tick(GameTimerTask.GAME_OVER_WAIT);
        assertEquals(MainCanvas.STATE_RANKING, c.gameState);
        assertNull(c.stageMusic);
        assertEquals(1000, c.rankScores[7]);
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_TITLE, c.gameState);
    }

    @Test
    public void aKeyOnTheGameOverScreenReturnsToTheTitle() {
        Game.play();
        Game.loseLastLife();
        Game.press(MainCanvas.KEY_POUND);
        // Soft right leaves the game over screen before the wait ends.
        Game.press(MainCanvas.CODE_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_TITLE, c.gameState);
    }

    @Test
    public void continueStartsTheSavedGame() {
        c.board.setStage(2);
        c.player.setLives(2);
        c.player.setScore(4321);
        c.player.configure(5, 1);
        // These values come back only through loadGame when Continue is chosen.
        c.saveGame();
        c.resetGame();
        Game.press(MainCanvas.CODE_FIRE);
        Game.press(MainCanvas.CODE_DOWN);
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_CONTINUE, c.gameState);
        assertTrue(c.loadingFlag);
        // The eleventh tick is the first with the counter above 10; with loadingFlag set, the menu
        // music stops and the saved stage starts.
        Game.tick(11);
        assertEquals(MainCanvas.STATE_GAME_START, c.gameState);
        assertNull(c.bgmPlayer);
        assertEquals(2, c.board.getStage());
        assertEquals(2, c.player.getLives());
        assertEquals(4321, c.player.getScore());
        assertEquals(5, c.player.getType());
        assertEquals(1, c.player.getLevel());
    }

    @Test
    public void continueWithoutASaveReturnsToTheMenu() {
        Game.press(MainCanvas.CODE_FIRE);
        Game.press(MainCanvas.CODE_DOWN);
        Game.press(MainCanvas.CODE_FIRE);
        assertEquals(MainCanvas.STATE_CONTINUE, c.gameState);
        // loadGame found no save, so after the wait the loop returns to the menu.
        assertFalse(c.loadingFlag);
        Game.tick(11);
        assertEquals(MainCanvas.STATE_MENU, c.gameState);
    }
}
