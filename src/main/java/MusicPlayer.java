import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loops a MIDI resource. Without a sound device every call does nothing.
 */
public class MusicPlayer {
    private Player player = null;

    public MusicPlayer(String resource) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            player.setLoopCount(-1);
            player.realize();
        } catch (Exception e) {}
    }

    /**
     * Starts the music, or resumes it where pause left it.
     */
    public void play() {
        try {
            player.start();
        } catch (Exception e) {}
    }

    public void pause() {
        try {
            player.stop();
        } catch (Exception e) {}
    }

    /**
     * Stops the music for good and releases the player.
     */
    public void stop() {
        try {
            player.close();
        } catch (Exception e) {}
    }
}
