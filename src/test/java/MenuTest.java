/*
 * Checks the menu pages by tapping the canvas at buffer points and ticking the game from the test,
 * then reading pixels back from GameBase.bufferImage to decide which text rows, locks and arrows
 * were drawn. The class boots once, so every test runs in the same game and its statics; mainMenu
 * resets progress and re-enters stage 1 before each test. A saved value is checked by forget then
 * new Settings: memory first holds values the load has to overwrite, so a passing assertion can
 * only come from the record store. Reflection reaches private fields of the current scene and of
 * the audio player.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu pages (BikeSelectScreen states 0..13) as GameScreen drives them: taps go into the
 * canvas at the buffer points where the menu draws its items and buttons, the test ticks
 * GameScreen.updateState() itself (the MIDlet's tick thread is paused), and what a page shows is
 * read back from the buffer, where every glyph of the flat placeholder atlases is a solid block.
 */
public class MenuTest extends GameDriver {
    /**
     * W and H are the buffer's size in the turned orientation that tap converts from. S fits the
     * side strips: the arrow buttons in AT sit at x 305, which is W - S / 2, and page headers are
     * drawn from S + 3.
     */
    static final int W = 320, H = 240, S = 30;

    /**
     * Runs once for the class with no stop, so later tests see the settings, language and record
     * store that earlier ones leave; the tests that toggle something set it back at their end.
     */
    @BeforeClass
    public static void bootToTheMainMenu() {
        boot();
    }

    /** A new user: nothing won, and the main menu just opened. */
    @Before
    public void mainMenu() {
        Display.careerMode = Display.allUnlocked = false;
        Display.unlockedLevel = 0;
        Arrays.fill(Display.levelStars, 0);
        Arrays.fill(Records.scores, 0);
        // Drops any race screen a previous test left, so stage 1 is entered with no race behind
        // it.
        Display.screen = null;
        // Set before changeStage, as boot does it, so the menu opens on the main page and not on
        // the page the last test left.
        BikeSelectScreen.currentState = 0;
        canvas.changeStage(1);
        // Three ticks let the stage change run; settle then waits until no list slides and no page
        // change is pending.
        tick(3);
        settle();
    }

    static int state() {
        return BikeSelectScreen.currentState;
    }

    /**
     * getRGB returns ARGB, so the alpha byte is masked off to compare with the plain 0xRRGGBB
     * constants the tests use.
     */
    static int pixel(int x, int y) {
        int[] p = new int[1];
        GameBase.bufferImage.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    /** Glyph colour: the plain font is white, the highlight font yellow. */
    static boolean ink(int x, int y) {
        int p = pixel(x, y);
        return p == 0xFFFFFF || p == 0xFFE600;
    }

    /** Row id of font f drawn at (x, y): ink from x to its last glyph, none just outside. */
    static boolean shows(BitmapFont f, int id, int x, int y) {
        int end = x + f.measureRow(id) - 2;
        y += 8;
        return !ink(x - 1, y) && ink(x, y) && ink(end, y) && !ink(end + 1, y);
    }

    /**
     * Only plain white counts, not the yellow highlight. The box is half-open: x1 and y1 are not
     * scanned. It returns on the first white pixel found.
     */
    static boolean inkIn(int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (pixel(x, y) == 0xFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The lock icon (flat grey) drawn with its top-left at (x, y). */
    static boolean lockAt(int x, int y) {
        // Reads one pixel in from the icon's corner, so the icon's edge does not decide the
        // result.
        return pixel(x + 1, y + 1) == 0xA0A0A0;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so an inherited field throws
     * NoSuchFieldException here.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Width of the first texture of the mesh's first appearance; the cast fails if the node is not
     * a Mesh.
     */
    static int textureWidth(Node mesh) {
        return ((Mesh) mesh).getAppearance(0).getTexture(0).getImage().getWidth();
    }

    /**
     * Reads the private "player" field of Display.audio and returns its Player state, compared
     * against Player.STARTED.
     */
    static int music() throws Exception {
        return ((Player) field(Display.audio, "player")).getState();
    }

    /** Forgets the saved values, then loads the store again as the start does it. */
    static void reload() {
        forget();
        new Settings();
    }

    /** Leaves in memory what the load must change: the saved values are those in memory now. */
    static void forget() {
        // Each saved value is set to something the load must change: language to 0, the booleans
        // flipped, the level and every array entry to -1. Any value the load skips then fails the
        // assertion that follows.
        Settings.language = 0;
        Audio.enabled = !Audio.enabled;
        Display.vibrationOn = !Display.vibrationOn;
        Display.careerMode = !Display.careerMode;
        Display.allUnlocked = !Display.allUnlocked;
        Display.unlockedLevel = -1;
        Arrays.fill(Display.levelStars, -1);
        Arrays.fill(Records.scores, -1);
    }

    @Test
    public void garageShowsEachBikeAndStartsItsEvent() throws Exception {
        // The garage is state 1. Five RIGHT presses over four bikes: bike = (m - 1) % 4 wraps, so
        // m = 5 checks bike 0 again after the wrap and the loop ends on bike 1.
        item(0);
        assertEquals(1, state());
        Object menu = field(canvas, "currentScene");
        Group[] bikes = (Group[]) field(menu, "bikeModels");
        for (int m = 1; m <= 5; m++) {
            int bike = (m - 1) % 4;
            assertTrue("name of bike " + bike, shows(GameBase.text, 70 + bike, W / 2 - (GameBase.text.measureRow(70 + bike) >> 1), 30));
            assertTrue(shows(GameBase.text, 76 + bike, W / 2 + 15, H - 22));
            assertTrue(shows(GameBase.text, 80 + bike, W / 2 + 15, H - 42));
            assertTrue(shows(GameBase.text, 87 + bike, W / 2 + 15, H - 62));
            // the model: bike texture on the bike mesh, the rider's on the rider ModelLoader added
            assertEquals(64, textureWidth(((Group) bikes[bike].getChild(0)).getChild(0)));
            assertEquals(64, textureWidth(((Group) bikes[bike].getChild(3)).getChild(0)));
            press(RIGHT);
        }
        // Element 11 is the z of the camera's translation; cycling bikes must not move it.
        float eyeZ = GameBase.camera.element(11);
        // From bike 1, two LEFT presses wrap to bike 3, whose name row 70 + 3 is then checked.
        press(LEFT);
        press(LEFT);
        assertTrue(shows(GameBase.text, 73, W / 2 - (GameBase.text.measureRow(73) >> 1), 30));
        assertEquals("the garage view stays put", eyeZ, GameBase.camera.element(11), 0.001f);
        press(OK);
        assertEquals(12, state());
        assertTrue(shows(GameBase.header, 12, S + 3, 2));
        press(BACK);
        assertEquals(1, state());
        // From bike 1 again, two LEFT presses wrap to bike 3, then two OKs pass the details page
        // (state 12) and start that bike's race; it is recorded as slot 2, world 1 and track 3, as
        // 2 * world + 1.
        press(LEFT);
        press(LEFT);
        press(OK);
        press(OK);
        tick(2);
        assertEquals(ResultScene.class, Display.screen.getClass());
        assertEquals(2, Display.selectedBike);
        assertEquals(1, Display.world);
        assertEquals(3, Display.trackIndex);
    }

    @Test
    public void garageBackReturnsToTheMainMenu() {
        item(0);
        press(BACK);
        assertEquals(0, state());
        // The main menu's six entries are listed again after leaving the garage.
        assertEquals(6, Projectiles.count);
    }

    @Test
    public void newGameStartsACareerThatContinueReopens() {
        // Without a career, Continue stays on the main menu and draws its lock right after its
        // label, 5 pixels past the row's width.
        item(1);
        assertEquals("continue is locked without a career", 0, state());
        assertTrue(lockAt(Projectiles.xs[1] + GameBase.text.measureRow(1) + 5, Projectiles.ys[1] + 3));
        // New game leads to state 13, then to the world map (state 8).
        item(2);
        assertEquals(13, state());
        item(0);
        assertEquals(8, state());
        assertTrue(shows(GameBase.header, 7, S + 3, 2));
        reload();
        assertTrue("the career is saved", Display.careerMode);
        // Two BACK presses reach the main menu, where Continue now opens state 2 instead of
        // staying locked.
        press(BACK);
        press(BACK);
        item(1);
        assertEquals(2, state());
        item(1);
        assertEquals(10, state());
    }

    @Test
    public void worldMapLocksWorldsByUnlockedLevelAndShowsTotals() {
        // unlockedLevel 1 leaves worlds 0 and 1 open and world 2 locked. Records.scores[19] is
        // world 0's total, drawn to the right of its entry.
        Display.careerMode = true;
        Display.unlockedLevel = 1;
        Records.scores[19] = 3500;
        item(1);
        item(0);
        assertEquals(8, state());
        assertTrue(lockAt(Projectiles.xs[2] + GameBase.text.measureRow(23) + 5, Projectiles.ys[2]));
        assertFalse(lockAt(Projectiles.xs[1] + GameBase.text.measureRow(22) + 5, Projectiles.ys[1]));
        assertTrue("world 1 total", inkIn(W / 2 + 20, Projectiles.ys[0], W / 2 + 110, Projectiles.ys[0] + 17));
        // Tapping the locked world keeps the map and draws the lock box with its text over it.
        item(2);
        assertEquals("a locked world stays on the map", 8, state());
        assertEquals("its lock box", 0xF9F100, pixel(S + 12, H / 4 + 2));
        assertTrue("and text", ink(W / 8 + W / 32, H / 4 + 15 + 8));
        item(1);
        assertEquals(9, state());
        assertEquals(1, Display.world);
    }

    @Test
    public void eventListLocksEventsByLevelStarsAndSetsTheTrack() {
        // levelStars[w] is the highest event open in world w: with 3, events 0 to 3 open and 4 and
        // 5 show locks (i > 3).
        Display.careerMode = true;
        Display.unlockedLevel = 2;
        Display.levelStars[2] = 3;
        item(1);
        item(0);
        item(2);
        assertEquals(9, state());
        for (int i = 0; i < 6; i++) {
            assertEquals("lock on event " + i, i > 3, lockAt(Projectiles.xs[i] + GameBase.text.measureRow(24 + i) + 5, Projectiles.ys[i]));
        }
        item(4);
        assertEquals(9, state());
        item(3);
        assertEquals(12, state());
        // The track follows 2 * world + (event <= 1 ? 1 : 2): event 3 of world 2 gives 6, event 1
        // gives 5.
        assertEquals(3, Display.event);
        assertEquals("track 2 * world + 2", 6, Display.trackIndex);
        press(BACK);
        item(1);
        assertEquals(5, Display.trackIndex);
    }

    @Test
    public void detailsPagesShowTheTargetsAndConfirmStartsTheEvent() {
        Display.careerMode = true;
        // Five stars open every event of world 0. Event 1's details have three pages: the header
        // page, the time and points targets, and the stunts page, and RIGHT wraps back to the
        // first.
        Display.levelStars[0] = 5;
        item(1);
        item(0);
        item(0);
        item(1);
        assertTrue(shows(GameBase.header, 10, S + 3, 2));
        press(RIGHT);
        assertTrue("time and points targets", shows(GameBase.text, 47, 54, H / 2 - 17) && shows(GameBase.text, 48, 54, H / 2 + 8));
        press(RIGHT);
        assertTrue("stunts page", shows(GameBase.text, 30, 50, H / 4));
        press(RIGHT);
        assertTrue("three pages wrap", shows(GameBase.header, 10, S + 3, 2) && !shows(GameBase.text, 30, 50, H / 4));
        press(BACK);
        // Event 3 lists one lap target per row, 25 pixels apart. From page 1, LEFT goes to page 0
        // and then wraps to the last page, the stunts page.
        item(3);
        press(RIGHT);
        for (int i = 0; i < 3; i++) {
            assertTrue("lap target " + i, shows(GameBase.text, 49, 54, 70 + 25 * i));
        }
        press(LEFT);
        press(LEFT);
        assertTrue(shows(GameBase.text, 30, 50, H / 4));
        press(BACK);
        // Event 0's details have only two pages, so two RIGHT presses return to the first; OK
        // starts its LevelScene on track 1.
        item(0);
        press(RIGHT);
        press(RIGHT);
        assertFalse("two pages", shows(GameBase.text, 30, 50, H / 4));
        press(OK);
        tick(2);
        assertEquals(LevelScene.class, Display.screen.getClass());
        assertEquals(1, Display.trackIndex);
    }

    @Test
    public void bikeChoiceLocksBikesByUnlockedLevel() {
        // With unlockedLevel 0 only the first bike is free; OK on the next one is refused and the
        // page stays at 10, while OK on the first chooses it (selectedBike 1).
        Display.careerMode = true;
        item(1);
        item(1);
        assertEquals(10, state());
        assertFalse(lockAt(W / 2, H / 2));
        press(RIGHT);
        assertTrue(lockAt(W / 2, H / 2));
        press(OK);
        assertEquals("a locked bike can't be chosen", 10, state());
        press(LEFT);
        press(OK);
        assertEquals(13, state());
        assertEquals(1, Display.selectedBike);
    }

    @Test
    public void finishedLastWorldShowsItsTotalAndOpensTheLastBike() {
        // World 2 with 5 stars is not done, so its total in Records.scores[21] (19 + world) is not
        // drawn, and bike 4, reached by LEFT wrapping from bike 1, stays locked.
        Display.careerMode = true;
        Display.unlockedLevel = 2;
        Display.levelStars[2] = 5;
        Records.scores[21] = 4000;
        item(1);
        item(0);
        assertFalse("no total before world 3 is done", inkIn(W / 2 + 20, Projectiles.ys[2], W / 2 + 110, Projectiles.ys[2] + 17));
        press(BACK);
        item(1);
        press(LEFT);
        assertTrue("bike 4 still locked", lockAt(W / 2, H / 2));
        // Six stars finish the world; with allUnlocked set, the world total shows and bike 4 can
        // be chosen.
        Display.levelStars[2] = 6;
        Display.allUnlocked = true;
        press(BACK);
        item(0);
        assertTrue("world 3 total", inkIn(W / 2 + 20, Projectiles.ys[2], W / 2 + 110, Projectiles.ys[2] + 17));
        press(BACK);
        item(1);
        press(LEFT);
        assertFalse(lockAt(W / 2, H / 2));
        press(OK);
        assertEquals(4, Display.selectedBike);
    }

    @Test
    public void soundToggleSwitchesLabelAndMusicAndIsSaved() throws Exception {
        // The options page is state 4. Each SOUND press switches the label between rows 9 and 6
        // and stops or restarts the music player. The second press leaves sound on for the tests
        // that follow in this game.
        item(3);
        assertEquals(4, state());
        assertEquals(Player.STARTED, music());
        press(SOUND);
        assertTrue(shows(GameBase.text, 9, Projectiles.xs[0], Projectiles.ys[0]));
        assertNotEquals(Player.STARTED, music());
        reload();
        assertFalse(Audio.enabled);
        press(SOUND);
        assertTrue(shows(GameBase.text, 6, Projectiles.xs[0], Projectiles.ys[0]));
        assertEquals(Player.STARTED, music());
        reload();
        assertTrue(Audio.enabled);
    }

    @Test
    public void vibrationToggleSwitchesLabelAndIsSaved() {
        // Each VIBRATION press switches the label between rows 10 and 7; the second press leaves
        // vibration on again.
        item(3);
        press(VIBRATION);
        assertTrue(shows(GameBase.text, 10, Projectiles.xs[1], Projectiles.ys[1]));
        reload();
        assertFalse(Display.vibrationOn);
        press(VIBRATION);
        assertTrue(shows(GameBase.text, 7, Projectiles.xs[1], Projectiles.ys[1]));
        reload();
        assertTrue(Display.vibrationOn);
    }

    @Test
    public void languageChoiceReloadsBothFontsAndIsSaved() {
        // Widths taken in the starting language; after a change both fonts must measure
        // differently, which shows both were reloaded.
        int menuEn = GameBase.text.measureRow(3), titleEn = GameBase.header.measureRow(0);
        item(3);
        item(2);
        assertEquals(7, state());
        assertTrue(shows(GameBase.header, 3, S + 3, 2));
        // On the language page, entry i picks language i + 1: entry 1 gives language 2, entry 0
        // sets language 1 and the starting widths back.
        item(1);
        assertEquals(4, state());
        assertEquals(2, Settings.language);
        assertNotEquals(menuEn, GameBase.text.measureRow(3));
        assertNotEquals(titleEn, GameBase.header.measureRow(0));
        assertTrue(shows(GameBase.header, 0, S + 3, 2));
        assertTrue(shows(GameBase.text, 8, Projectiles.xs[2], Projectiles.ys[2]));
        reload();
        assertEquals(2, Settings.language);
        item(2);
        item(0);
        assertEquals(menuEn, GameBase.text.measureRow(3));
        assertEquals(titleEn, GameBase.header.measureRow(0));
        assertEquals(1, Settings.language);
    }

    @Test
    public void helpScrollsPageOneToItsEndOnly() {
        item(4);
        assertEquals(5, state());
        assertTrue(shows(GameBase.header, 1, S + 3, 2));
        press(UP);
        assertTrue("first line at the top", ink(50, H / 8 + 28));
        int steps = 0;
        while (pixel(W - S / 2, 161) != pixel(W - S / 2, 100) && steps++ < 40) {
            press(DOWN);
        }
        assertTrue("the down arrow goes at the end", steps > 0 && steps < 40);
        press(DOWN);
        assertEquals("the end stop held", pixel(W - S / 2, 100), pixel(W - S / 2, 161));
        press(UP);
        assertNotEquals(pixel(W - S / 2, 100), pixel(W - S / 2, 161));
        press(RIGHT);
        assertTrue(shows(GameBase.text, 30, 50, H / 4));
        int before = pixel(50, H / 8 + 8);
        press(DOWN);
        press(DOWN);
        assertEquals("page 2 does not scroll", before, pixel(50, H / 8 + 8));
        press(RIGHT);
        assertFalse(shows(GameBase.text, 30, 50, H / 4));
        press(BACK);
        assertEquals(0, state());
    }

    @Test
    public void aboutShowsItsWholeTextAndGoesBack() {
        item(5);
        assertEquals(6, state());
        assertTrue(shows(GameBase.header, 2, S + 3, 2));
        assertTrue(inkIn(50, 30, 60, H - 30));
        // Neither scroll-arrow spot carries the arrow colour, so the whole text fits.
        assertTrue("no scroll arrow: all of it shows", pixel(W / 2, H - 15) != 0xF0C800 && pixel(W / 2, H - 110) != 0xF0C800);
        press(BACK);
        assertEquals(0, state());
    }

    @Test
    public void resetWipesTheProgressAndSavesIt() {
        // With a career saved, main menu entry 2 leads to the reset warning (state 3) and not to a
        // new game.
        Display.careerMode = true;
        Display.unlockedLevel = 2;
        Display.levelStars[0] = 6;
        Records.scores[3] = 700;
        item(2);
        assertEquals(3, state());
        assertTrue("the warning", inkIn(50, 20, 100, H - 30));
        // Key code -6 is given as the left soft key, which leaves the warning like BACK.
        canvas.keyPressed(-6);
        settle();
        assertEquals("the left soft key goes back", 0, state());
        item(2);
        press(BACK);
        assertEquals("back keeps it", 2, Display.unlockedLevel);
        item(2);
        // OK wipes the progress and goes on to state 13; the reload shows the wipe was saved,
        // career mode included.
        press(OK);
        assertEquals(13, state());
        assertEquals(0, Display.unlockedLevel);
        reload();
        assertFalse(Display.careerMode);
        assertEquals(0, Display.unlockedLevel);
        assertEquals(0, Display.levelStars[0]);
        assertEquals(0, Records.scores[3]);
    }

    @Test
    public void restartKeepsSettingsAndProgress() {
        Display.unlockedLevel = 1;
        Display.levelStars[1] = 2;
        Records.scores[8] = 1500;
        // Sound and vibration are toggled, language 3 is chosen, and a career is started through
        // the new game page, so every kind of saved value is changed before the restart.
        item(3);
        press(SOUND);
        press(VIBRATION);
        item(2);
        item(2);
        int menuFr = GameBase.text.measureRow(3);
        press(BACK);
        item(2);
        item(0);
        // quit and start again
        forget();
        // boot quits the running game and starts it again, so only the record store can bring back
        // the values forget overwrote.
        boot();
        assertEquals(3, Settings.language);
        assertEquals(menuFr, GameBase.text.measureRow(3));
        assertTrue(Display.careerMode);
        assertEquals(1, Display.unlockedLevel);
        assertEquals(2, Display.levelStars[1]);
        assertEquals(1500, Records.scores[8]);
        item(3);
        assertTrue(shows(GameBase.text, 9, Projectiles.xs[0], Projectiles.ys[0]));
        assertTrue(shows(GameBase.text, 10, Projectiles.xs[1], Projectiles.ys[1]));
        // Language 1, sound and vibration are set back for the tests that follow in this game.
        item(2);
        item(0);
        press(SOUND);
        press(VIBRATION);
    }
}
