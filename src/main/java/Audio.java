import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: menu music (mode 1) and race music (mode 2), looped while sound is on.
 */
public class Audio {
    /** Sound on or off (labels 6/9). */
    public static boolean enabled = true;
    private Player player;
    private int mode;
    private int loadedMode;
    private boolean paused;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Plays the music of the current mode from the start, if sound is on. */
    public void start() {
        if (!enabled || mode == 0) {
            return;
        }
        try {
            if (player == null || loadedMode != mode) {
                release();
                InputStream in = getClass().getResourceAsStream(mode == 1 ? "/menu.mid" : "/race.mid");
                player = Manager.createPlayer(in, "audio/midi");
                player.setLoopCount(-1);
                player.realize();
                loadedMode = mode;
            }
            player.start();
            paused = false;
        } catch (Throwable e) {
            System.out.println("audio " + e);
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    public void pause() {
        if (player != null && player.getState() == Player.STARTED) {
            stop();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            start();
        }
    }

    public void release() {
        if (player != null) {
            player.close();
            player = null;
        }
        paused = false;
    }

}
