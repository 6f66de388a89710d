import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: makes the one MainCanvas, starts its loop and shows it.
 */
public class Exodus extends MIDlet {
    private MainCanvas canvas = null;

    protected void startApp() {
        // Only the first start builds the game; a resume keeps the running canvas and its timer.
        if (canvas == null) {
            canvas = new MainCanvas();
            canvas.loadImages(this);
            canvas.restart();
            canvas.startTimer();
            showCanvas(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stopTimers();
        }
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void showCanvas(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }
}
