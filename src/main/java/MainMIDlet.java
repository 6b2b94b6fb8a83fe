import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the GameScreen, makes it current, hands it on as the stage switcher and
 * drives its updateState() from a thread at a steady frame rate.
 */
public class MainMIDlet extends MIDlet implements Runnable {
    /** Milliseconds per tick (25 frames a second). */
    static final int FRAME_MS = 40;
    private static MainMIDlet instance;
    private GameScreen canvas;
    private Thread thread;
    private volatile boolean running;

    protected void startApp() {
        instance = this;
        if (canvas == null) {
            canvas = new GameScreen(this);
            Display.controller = Display.navigator = canvas;
        }
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        if (canvas != null) {
            canvas.releaseResources();
            canvas = null;
        }
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            canvas.updateState();
            long rest = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
        destroyApp(true);
        notifyDestroyed();
    }

    /** Ends the program (the confirmed quit question); the tick thread releases the canvas. */
    public void updateState() {
        running = false;
    }

    /** A short vibration, when the vibration toggle is on. */
    public static void vibrate() {
        if (instance != null) {
            javax.microedition.lcdui.Display.getDisplay(instance).vibrate(200);
        }
    }
}
