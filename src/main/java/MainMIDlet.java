import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the GameScreen, makes it current, hands it on as the stage switcher and
 * drives its updateState() from a thread at a steady frame rate while the MIDlet is active.
 */
public class MainMIDlet extends MIDlet implements Runnable {
    /** Milliseconds per tick (25 frames a second). */
    static final int FRAME_MS = 40;
    private static MainMIDlet instance;
    private GameScreen canvas;
    private volatile Thread thread;
    private volatile boolean quit;

    protected void startApp() {
        instance = this;
        if (canvas == null) {
            canvas = new GameScreen(this);
            Display.navigator = canvas;
        }
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Stops the ticks; the canvas shows its pause screen after the gap when started again. */
    protected void pauseApp() {
        thread = null;
    }

    protected void destroyApp(boolean unconditional) {
        thread = null;
        if (canvas != null) {
            canvas.releaseResources();
            canvas = null;
        }
    }

    public void run() {
        Thread self = Thread.currentThread();
        while (thread == self && !quit) {
            long start = System.currentTimeMillis();
            canvas.updateState();
            long rest = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (quit) {
            destroyApp(true);
            notifyDestroyed();
        }
    }

    /** Ends the program (the confirmed quit question) once the current tick is done. */
    public void updateState() {
        quit = true;
    }

    /** A short vibration. */
    public static void vibrate() {
        if (instance != null) {
            javax.microedition.lcdui.Display.getDisplay(instance).vibrate(200);
        }
    }
}
