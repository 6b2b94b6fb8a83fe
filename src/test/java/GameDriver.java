import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;

/**
 * Base of the tests that drive the game themselves: MainMIDlet runs in the emulator with its tick
 * thread paused, the test calls GameScreen.updateState() (tick) or a race's frame hooks with a
 * frame time it chooses (frame), and taps go through GameScreen's own pointer handlers.
 */
public abstract class GameDriver {
    static final int BACK = 0, OK = 1, LEFT = 2, RIGHT = 3, DOWN = 4, UP = 5, SOUND = 6, VIBRATION = 7;
    /** Buffer points of the buttons: back/confirm at the strips' feet, the arrows, the two toggles. */
    static final int[][] AT = {{15, 221}, {305, 221}, {15, 120}, {305, 120}, {305, 160}, {305, 80}, {55, 128}, {55, 163}};
    static GameScreen canvas;

    /**
     * Starts the game (quitting one that runs: the record store outlives it, Emulator keeps it on
     * disk), stops its tick thread and taps the title away: the main menu opens and settles. The
     * statics outlive a MIDlet in one JVM too: the menu's page is set back as a first start has
     * it, and a test that checks a load first sets the values it checks to what the load must change.
     */
    static void boot() {
        BikeSelectScreen.currentState = 0;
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
        settle();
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

    /** A tap on a menu button of AT, then the menu settles. */
    static void press(int button) {
        tap(AT[button][0], AT[button][1]);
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

    /** The button at the foot of the right strip (confirm; pause in the race), then one frame. */
    static void confirm() {
        tap(Display.width - (Display.sideBar.getWidth() >> 1), Display.height - 7 - (Display.rightButton.getHeight() >> 1));
        frame(40);
    }

    /** Rides on to the player's finish; the riders roll on, then the results. */
    static void ride(RaceScreen r) {
        for (int i = 0; i < 2000 && r.state == 0; i++) {
            frame(100);
        }
        assertTrue("the finish", RaceScreen.player.finishTime > 0);
        assertEquals("the results", 4, r.state);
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
