import static org.junit.Assert.assertEquals;

import org.microemu.MIDletBridge;

/**
 * Base of the tests that drive the game themselves: MainMIDlet runs in the emulator with its tick
 * thread paused, the test calls GameScreen.updateState() (tick) or a race's frame hooks with a
 * frame time it chooses (frame), and taps go through GameScreen's own pointer handlers.
 */
public abstract class GameDriver {
    static GameScreen canvas;

    /** Starts the game, stops its tick thread and taps the title away: the main menu opens. */
    static void boot() {
        Emulator.start("MainMIDlet");
        canvas = Emulator.current(GameScreen.class, 10000);
        MIDletBridge.getMIDletAccess(Emulator.midlet()).pauseApp();
        Emulator.waitUntil("tick thread ended", 5000, () -> !ticking());
        for (int i = 0; i < 50 && Level.mode != 4; i++) {
            canvas.updateState();
        }
        tick(2);
        tap(160, 120);
        tick(4);
    }

    static boolean ticking() {
        for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : st) {
                if (e.getClassName().equals("MainMIDlet") && e.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            canvas.updateState();
        }
    }

    /** A still tap at the buffer point (bx, by): the canvas is the buffer turned a quarter. */
    static void tap(int bx, int by) {
        canvas.pointerPressed(Emulator.WIDTH - by, bx);
        canvas.pointerReleased(Emulator.WIDTH - by, bx);
    }

    /** A tap on the listed entry i (menu item or pause-menu entry). */
    static void tapItem(int i) {
        tap(Projectiles.xs[i] + 2, Projectiles.ys[i] + 5);
    }

    /** A tap on menu item i, then the menu settles. */
    static void item(int i) {
        tapItem(i);
        settle();
    }

    /** Ticks the menu until no list slides and no change of page waits. */
    static void settle() {
        tick(1);
        for (int i = 0; i < 60 && (Projectiles.running || BikeSelectScreen.nextState != -1); i++) {
            tick(1);
        }
        tick(2);
    }

    /** One frame of ms of the running race, as GameScreen's state 0 runs it. */
    static void frame(int ms) {
        RaceScreen r = Display.screen;
        r.frameDelta = ms;
        r.update();
        r.handleInput();
        r.render();
    }

    static void frames(int n, int ms) {
        for (int i = 0; i < n; i++) {
            frame(ms);
        }
    }

    /** The intro pan, the tap that starts the countdown, the countdown: returns in the race. */
    static void start(RaceScreen r) {
        assertEquals(2, r.state);
        for (int i = 0; i < 100 && r.cameraPhase == 0; i++) {
            frame(40);
        }
        assertEquals("the pan hands over to the chase camera", 1, r.cameraPhase);
        frames(25, 40);
        assertEquals("no countdown before the tap", 2, r.state);
        tap(160, 120);
        frame(40);
        assertEquals(3, r.state);
        for (int i = 0; i < 200 && r.state == 3; i++) {
            frame(40);
        }
        assertEquals("GO", 0, r.state);
    }
}
