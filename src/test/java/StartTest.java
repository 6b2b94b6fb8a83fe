import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The start, the pause screen and quitting, through MainMIDlet as the emulator runs it. */
public class StartTest {
    /** Taps the buffer point (bx, by) of the 320x240 landscape buffer. */
    static void tapBuffer(int bx, int by) {
        Emulator.tap(Emulator.WIDTH - by, bx);
    }

    /** Starts the game and taps the title away; returns once the main menu stands. */
    static MainMIDlet startToMainMenu() {
        MainMIDlet midlet = (MainMIDlet) Emulator.start("MainMIDlet");
        Emulator.waitUntil("the title", 20000, () -> Level.mode == 4 && canvasState() == 0);
        tapBuffer(160, 120);
        Emulator.waitUntil("the main menu", 20000, () -> field("currentScene") instanceof BikeSelectScreen
                && canvasState() == 0 && BikeSelectScreen.currentState == 0 && Projectiles.count == 6 && !Projectiles.running
                && BikeSelectScreen.nextState == -1);
        return midlet;
    }

    /** A private field of the running GameScreen. */
    static Object field(String name) {
        try {
            Field field = GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(Display.navigator);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** GameScreen's state: 0 frames, 3 the pause screen. */
    static int canvasState() {
        return (Integer) field("state");
    }

    /** Statics outlive a MIDlet in one JVM: the menu would reopen where the last test left it. */
    @Before
    public void firstStart() {
        BikeSelectScreen.currentState = 0;
    }

    @After
    public void stop() {
        Emulator.stop();
    }

    @Test
    public void startShowsTheTitleThenTheMainMenuWithSixEntries() {
        startToMainMenu();
        assertEquals(6, Projectiles.count);
        assertTrue("the menu is on the screen", Emulator.screenshot() != null);
    }

    @Test
    public void aFrameGapShowsThePauseScreenAndATapResumes() throws InterruptedException {
        MainMIDlet midlet = startToMainMenu();
        midlet.pauseApp();
        Thread.sleep(2700);
        midlet.startApp();
        Emulator.waitUntil("the pause screen", 15000, () -> canvasState() == 3);
        // a while later, a tap on the pause screen where a menu entry lies under it
        Thread.sleep(2700);
        tapBuffer(Projectiles.xs[2] + 2, Projectiles.ys[2] + 5);
        Emulator.waitUntil("the game again", 15000, () -> canvasState() == 0);
        Thread.sleep(500);
        assertEquals("one tap resumes", 0, canvasState());
        assertEquals("and selects nothing", 0, BikeSelectScreen.currentState);
    }

    @Test
    public void backThenConfirmOnTheQuitQuestionEndsTheMidlet() {
        startToMainMenu();
        tapBuffer(15, 220);
        Emulator.waitUntil("the quit question", 15000, () -> BikeSelectScreen.currentState == 11
                && !Projectiles.running);
        tapBuffer(305, 220);
        Emulator.waitUntilDestroyed(15000);
    }
}
