import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once, headless, in this JVM, stops its timer and drives its loop by hand:
 * each tick runs GameTimerTask and then the paint it asks for.
 */
public class Game {
    static MainCanvas canvas = null;
    static Exodus midlet = null;
    static GameTimerTask loop;

    static MainCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "Exodus"});
            midlet = (Exodus) MIDletBridge.getCurrentMIDlet();
            for (int i = 0; i < 100 && canvas == null; i++) {
                Thread.sleep(50);
                canvas = (MainCanvas) current();
            }
            canvas.stopTimers();
            loop = new GameTimerTask(canvas);
        }
        return canvas;
    }

    /**
     * The screen shown, once the emulator's event queue has shown the last one set.
     */
    static Displayable current() throws InterruptedException {
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait(2000);
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Back to a fresh title screen with the default weapon, music on and no records.
     */
    static MainCanvas reset() throws Exception {
        start();
        midlet.showCanvas(canvas);
        canvas.screenMode = 0;
        canvas.starHeld = false;
        canvas.hashHeld = false;
        canvas.keyStarCount = 0;
        canvas.musicOn = 1;
        canvas.player.configure(3, 0);
        canvas.resetGame();
        SaveStore store = new SaveStore();
        store.deleteRecord("ExodusGameData");
        store.deleteRecord("Exodus_Name");
        store.deleteRecord("Exodus_Score");
        tick(1);
        return canvas;
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            loop.run();
            canvas.serviceRepaints();
        }
    }

    static void press(int code) {
        canvas.keyPressed(code);
        tick(1);
        canvas.keyReleased(code);
    }

    /**
     * From the title through the menu's Start and the intro into play.
     */
    static void play() {
        press(MainCanvas.CODE_FIRE);
        press(MainCanvas.CODE_FIRE);
        press(MainCanvas.CODE_FIRE);
    }

    /**
     * Blows up the ship on its last life and ticks on to the game over screen.
     */
    static void loseLastLife() {
        canvas.player.setLives(1);
        canvas.player.setDead(true);
        tick(5);
    }

    /**
     * Brings the stage's boss in, kills it and ticks until the board reports finished.
     */
    static EnemySprite clearStage() {
        canvas.board.spawnBoss();
        EnemySprite boss = canvas.board.enemies[canvas.board.getStage() == 2 ? 6 : 7];
        boss.setGone(true);
        for (int i = 0; i < 100 && !canvas.board.isFinished(); i++) {
            canvas.player.setLives(3);
            tick(1);
        }
        return boss;
    }

    static int pixel(int x, int y) {
        Image image = Image.createImage(128, 160);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
