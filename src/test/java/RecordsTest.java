/*
 * Tests the saved game, the high-score table and the SMS prompts on the shared canvas. Game.reset
 * deletes the three record stores, so each test starts with no save and the default table. The
 * private rankNames and Command fields are read by reflection. The name form is driven by passing
 * these commands and the form from Game.current to commandAction. The last test builds a separate
 * canvas whose sendSms succeeds and runs its own timer task one step at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The saved game, the high-score table with its name entry, and the SMS prompts.
 */
public class RecordsTest {
    MainCanvas c;

    @Before
    public void setUp() throws Exception {
        c = Game.reset();
    }

    /**
     * Reads the private Command field by reflection, so commandAction gets the very object the
     * canvas holds rather than a new Command.
     */
    private Command command(String name) throws Exception {
        Field f = MainCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Command) f.get(c);
    }

    // Game over with this score, up to the name form when the score makes the table.
    private void gameOver(int score) {
        Game.play();
        c.player.setScore(score);
        Game.loseLastLife();
        // Pound closes the continue prompt without sending. GAME_OVER_WAIT ticks then let the
        // game-over screen run on to the ranking state.
        Game.press(MainCanvas.KEY_POUND);
        Game.tick(GameTimerTask.GAME_OVER_WAIT);
    }

    private String[] names() throws Exception {
        Field f = MainCanvas.class.getDeclaredField("rankNames");
        f.setAccessible(true);
        return (String[]) f.get(c);
    }

    @Test
    public void savedGameComesBack() {
        c.board.setStage(2);
        c.player.setLives(4);
        c.player.setHealth(2);
        c.player.setPower(3);
        c.player.setSpeed(6);
        c.player.configure(4, 2);
        c.player.setScore(777);
        c.saveGame();
        // resetGame clears the values in memory, so every assert reads what loadGame restored from
        // the store.
        c.resetGame();
        assertTrue(c.loadGame());
        assertEquals(2, c.board.getStage());
        assertEquals(4, c.player.getLives());
        assertEquals(2, c.player.getHealth());
        assertEquals(3, c.player.getPower());
        assertEquals(6, c.player.getSpeed());
        assertEquals(4, c.player.getType());
        assertEquals(2, c.player.getLevel());
        assertEquals(777, c.player.getScore());
    }

    @Test
    public void withNoRecordsLoadGameFailsAndTheTableHasItsDefaults() throws Exception {
        c.player.setLives(2);
        // With no saved record, loadGame returns false and leaves the lives at 2.
        assertFalse(c.loadGame());
        assertEquals(2, c.player.getLives());
        c.loadScores();
        assertEquals("GSI0", names()[0]);
        // The defaults run from GSI0 at 1700 down to GSI7 at 1000, 100 per slot.
        assertEquals(1700, c.rankScores[0]);
        assertEquals("GSI7", names()[7]);
        assertEquals(1000, c.rankScores[7]);
    }

    @Test
    public void addScoreKeepsTheTableInTheStore() throws Exception {
        c.addScore("AAA", 1650);
        // Zeroing the scores in memory makes the following asserts read what loadScores got from
        // the store.
        c.rankScores = new int[MainCanvas.MAX_SLOTS];
        c.loadScores();
        // The table falls from slot 0: 1650 goes below 1700 and the last entry drops out.
        assertEquals("GSI0", names()[0]);
        assertEquals("AAA", names()[1]);
        assertEquals(1650, c.rankScores[1]);
        assertEquals("GSI1", names()[2]);
        // Slot 7 now holds the old slot 6, 1100.
        assertEquals(1100, c.rankScores[7]);
        // A score below every entry makes no slot.
        c.addScore("BBB", 10);
        c.loadScores();
        // 10 is below 1100, the lowest entry now held, so slot 7 keeps GSI6.
        assertEquals("GSI6", names()[7]);
    }

    @Test
    public void highScoreAsksForANameAndOkPutsItAtItsRank() throws Exception {
        // 5000 beats 1700 at the top, so the name form is shown and confirmFlag stays set while it
        // is up.
        gameOver(5000);
        assertEquals(MainCanvas.STATE_RANKING, c.gameState);
        assertTrue(c.confirmFlag);
        Form form = (Form) Game.current();
        ((TextField) form.get(0)).setString("ACE");
        c.commandAction(command("okCommand"), form);
        assertSame(c, Game.current());
        assertFalse(c.confirmFlag);
        assertEquals("ACE", names()[0]);
        assertEquals(5000, c.rankScores[0]);
        // The table comes with the offer to upload the score.
        assertEquals(4, c.screenMode);
        Game.press(MainCanvas.KEY_STAR);
        assertEquals(0, c.screenMode);
        Game.press(MainCanvas.CODE_SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_TITLE, c.gameState);
    }

    @Test
    public void cancelAndANegativeScoreEnterNothing() throws Exception {
        gameOver(5000);
        Form form = (Form) Game.current();
        // Cancel returns to the canvas, and the table keeps its defaults.
        c.commandAction(command("cancelCommand"), form);
        assertSame(c, Game.current());
        c.loadScores();
        assertEquals("GSI0", names()[0]);
        c.showNameForm();
        // With score -1, OK enters nothing and the form stays shown.
        c.player.setScore(-1);
        c.commandAction(command("okCommand"), Game.current());
        assertTrue(Game.current() instanceof Form);
        c.loadScores();
        assertEquals(1700, c.rankScores[0]);
    }

    @Test
    public void scoreBelowTheTableGoesStraightToIt() throws Exception {
        // 100 is below the lowest entry, 1000, so no form appears. The canvas shows the table at
        // once with no upload offer (screen mode 0).
        gameOver(100);
        assertEquals(MainCanvas.STATE_RANKING, c.gameState);
        assertSame(c, Game.current());
        assertEquals(0, c.screenMode);
    }

    @Test
    public void unsentSmsGrantsNothing() {
        Game.play();
        c.player.configure(4, 0);
        // Key 0 with type 4 opens the upgrade prompt, screen mode 3.
        Game.press(MainCanvas.KEY_0);
        assertEquals(3, c.screenMode);
        // Play waits while the prompt shows.
        int left = c.player.getLeft();
        Game.tick(5);
        assertEquals(left, c.player.getLeft());
        Game.press(MainCanvas.KEY_STAR);
        assertEquals(0, c.screenMode);
        // Star closes the prompt, but with no successful send the level stays 0.
        assertEquals(0, c.player.getLevel());

        Game.loseLastLife();
        // The last life lost opens the continue prompt, screen mode 1. Closing it unsent leaves 0
        // lives and the game-end state.
        assertEquals(1, c.screenMode);
        Game.press(MainCanvas.KEY_STAR);
        assertEquals(0, c.screenMode);
        assertEquals(0, c.player.getLives());
        assertEquals(MainCanvas.STATE_GAME_END, c.gameState);
    }

    @Test
    public void poundClosesThePromptWithoutSending() {
        Game.play();
        c.player.configure(5, 0);
        Game.press(MainCanvas.KEY_0);
        assertEquals(3, c.screenMode);
        Game.press(MainCanvas.KEY_POUND);
        assertEquals(0, c.screenMode);
        assertEquals(0, c.player.getLevel());
        // Type 6 is not offered the upgrade.
        c.player.configure(6, 0);
        Game.press(MainCanvas.KEY_0);
        assertEquals(0, c.screenMode);
    }

    @Test
    public void sentSmsGrantsTheUpgradeAndTheLife() {
        // sendSms always reports success here. The canvas gets its images and a restart but is
        // never shown, and its loop runs by hand.
        MainCanvas paid = new MainCanvas() {
            public boolean sendSms(String addr, String text) {
                return true;
            }
        };
        paid.loadImages(Game.midlet);
        paid.restart();
        GameTimerTask loop = new GameTimerTask(paid);
        paid.player.configure(4, 0);
        // Screen mode 3 with starHeld set acts as star held on the upgrade prompt. One run raises
        // the level to 1.
        paid.screenMode = 3;
        paid.starHeld = true;
        loop.run();
        assertEquals(1, paid.player.getLevel());
        paid.player.setLives(0);
        paid.gameState = MainCanvas.STATE_GAME_END;
        // The continue prompt at game end with 0 lives: one run grants a life and puts the state
        // back to STATE_GAME.
        paid.screenMode = 1;
        paid.starHeld = true;
        loop.run();
        assertEquals(1, paid.player.getLives());
        assertEquals(MainCanvas.STATE_GAME, paid.gameState);
    }
}
