import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The end of the six events: each built as GameScreen builds stage 2 + event, started through its
 * intro and countdown, then driven frame by frame with the frame time chosen here. Event 0 is
 * ridden to the riders' own finish; in the others the player is held still (speedSetting 0) and
 * the targets no test can ride to are set on the fields the riders fill (finishTime, place,
 * segmentsRidden, stunts) and the points; taps go through GameScreen's handlers.
 */
public class EventTest extends GameDriver {

    @BeforeClass
    public static void bootToTheMainMenu() {
        boot();
    }

    @AfterClass
    public static void stop() {
        Emulator.stop();
    }

    /** A career with nothing won. */
    @Before
    public void newCareer() {
        Display.careerMode = true;
        Display.allUnlocked = Display.quickRace = false;
        Display.unlockedLevel = 0;
        Arrays.fill(Display.levelStars, 0);
        Arrays.fill(Records.scores, 0);
        Display.selectedBike = 1;
        Display.lapCount = 3;
    }

    /**
     * Event of world as the event list starts it (the track by the world and event), through its
     * start; then the player stands still on the grid.
     */
    static RaceScreen event(int world, int event) {
        Display.world = world;
        Display.event = event;
        Display.trackIndex = 2 * world + (event <= 1 ? 1 : 2);
        canvas.changeStage(2 + event);
        tick(3);
        RaceScreen r = Display.screen;
        start(r);
        hold();
        return r;
    }

    static void hold() {
        RaceScreen.player.speedSetting = 0;
        frames(5, 40);
    }

    /** The race clock. */
    static int now(RaceScreen r) {
        return r.gameTime - Display.startTicks;
    }

    /** The player crosses the line now in place; the riders roll on, then the results. */
    static void finish(RaceScreen r, int place) {
        RaceScreen.player.finishTime = now(r);
        RaceScreen.player.place = place;
        frames(LevelScene.ROLL_ON / 40 - 1, 40);
        assertEquals("rolling on after the line", 0, r.state);
        frames(2, 40);
        assertEquals("the results", 4, r.state);
    }

    /** Past the results' banner, confirm: the info pages after a loss. */
    static void toInfoPages(RaceScreen r) {
        frame(3000);
        confirm();
        assertEquals("the info pages", 5, r.state);
    }

    /** From the info pages, confirm: the race again, from its intro. */
    static void retry(RaceScreen r) {
        confirm();
        assertEquals(2, r.state);
        assertEquals("back on the grid", -10, RaceScreen.player.segmentsRidden);
        start(r);
        hold();
    }

    /** Forgets the progress in memory and loads the record store as the start does. */
    static void reload() {
        Display.unlockedLevel = -1;
        Display.allUnlocked = false;
        Arrays.fill(Display.levelStars, -1);
        Arrays.fill(Records.scores, -1);
        new Settings();
    }

    @Test
    public void aRaceIsWonInFirstPlaceAndTheWinOpensTheNextEventForGood() {
        Display.lapCount = 1;
        RaceScreen r = event(0, 0);
        assertTrue(r instanceof LevelScene);
        RaceScreen.player.speedSetting = 40;
        ride(r);
        assertTrue("slower than the riders", RaceScreen.player.place > 1);
        assertFalse(r.playerWon);
        toInfoPages(r);
        assertEquals("nothing won", 0, Display.levelStars[0]);
        retry(r);
        assertEquals("the jump points start again", 0, r.pointsB);

        r.pointsA = 40;
        RaceScreen.player.speedSetting = 50;
        ride(r);
        assertTrue(r.playerWon);
        assertTrue("jumps ridden", r.bonus > 0);
        int score = 40 + r.bonus + Display.bonusTable[0];
        assertEquals("stunt points, jump points and the event's bonus", score, Records.scores[1]);
        frame(3000);
        confirm();
        assertEquals("the message", 7, r.state);
        assertEquals("event 1 opens", 1, Display.levelStars[0]);
        confirm();
        tick(3);
        assertNull("the race is released", RaceScreen.player);
        assertEquals("the event list", 9, BikeSelectScreen.currentState);
        settle();
        item(1);
        assertEquals("event 1 can be chosen", 12, BikeSelectScreen.currentState);
        assertEquals(1, Display.event);

        reload();
        assertEquals("saved", 1, Display.levelStars[0]);
        assertEquals(score, Records.scores[1]);
    }

    @Test
    public void theTimeEventNeedsTheFinishInTimeWithTheTargetPoints() {
        RaceScreen r = event(1, 1);
        assertTrue(r instanceof ResultScene);
        frame(119000);
        assertEquals(0, r.state);
        frame(2000);
        assertEquals("the clock passed the target time", 4, r.state);
        assertFalse(r.playerWon);
        toInfoPages(r);
        retry(r);

        frame(100000);
        r.pointsA = 240;
        r.bonus = 9;
        finish(r, 1);
        assertFalse("249 of 250 points", r.playerWon);
        toInfoPages(r);
        retry(r);

        frame(100000);
        r.pointsA = 240;
        r.bonus = 10;
        finish(r, 1);
        assertTrue(r.playerWon);
        assertEquals(250 + Display.bonusTable[1], Records.scores[8]);
    }

    @Test
    public void theLapEventNeedsEachLapWithinItsTime() {
        RaceScreen r = event(0, 3);
        assertTrue(r instanceof GameplayScene);
        Rider p = RaceScreen.player;
        int n = r.trackData.segments.length;
        frame(32000);
        p.segmentsRidden = n + 1;
        frame(40);
        frame(64000);
        assertEquals("lap 2 is given 65 s from its own start", 0, r.state);
        frame(2000);
        assertEquals(4, r.state);
        assertFalse(r.playerWon);
        toInfoPages(r);
        retry(r);

        frame(32000);
        p.segmentsRidden = n + 1;
        frame(40);
        frame(64000);
        p.segmentsRidden = 2 * n + 1;
        frame(40);
        frame(37000);
        finish(r, 1);
        assertTrue(r.playerWon);
    }

    @Test
    public void theStuntShowCountsTheStuntsOfEveryJump() {
        RaceScreen r = event(2, 5);
        assertTrue(r instanceof ExtraScene);
        jumps(9, 2);
        jumps(1, 1);
        finish(r, 1);
        assertFalse("19 stunts", r.playerWon);
        toInfoPages(r);
        retry(r);
        jumps(5, 4);
        finish(r, 1);
        assertTrue("20 stunts", r.playerWon);
    }

    @Test
    public void theSixthWinSumsTheWorldAndItsTotalOpensTheNextWorld() {
        Display.levelStars[0] = 5;
        for (int e = 1; e <= 5; e++) {
            Records.scores[e] = 300;
        }
        RaceScreen r = event(0, 5);
        jumps(20, 1);
        r.pointsA = 150;
        frame(40);
        finish(r, 1);
        assertTrue(r.playerWon);
        int sixth = 150 + Display.bonusTable[5];
        assertEquals(sixth, Records.scores[6]);
        frame(3000);
        confirm();
        assertEquals(6, Display.levelStars[0]);
        assertEquals("the world total", 1500 + sixth, Records.scores[19]);
        assertEquals("world 1 opens", 1, Display.unlockedLevel);
        assertEquals(7, r.state);
        confirm();
        tick(3);
        assertEquals("the world map", 8, BikeSelectScreen.currentState);
        settle();
        item(1);
        assertEquals("world 1 can be chosen", 9, BikeSelectScreen.currentState);
        assertEquals(1, Display.world);
        reload();
        assertEquals(6, Display.levelStars[0]);
        assertEquals(1, Display.unlockedLevel);
        assertEquals(1500 + sixth, Records.scores[19]);
    }

    @Test
    public void aWonReplayOfAFinishedWorldOpensNothingOnceTheLastWorldIsOpen() {
        Display.levelStars[0] = Display.levelStars[1] = 6;
        Display.unlockedLevel = 2;
        RaceScreen r = event(0, 0);
        finish(r, 1);
        assertTrue(r.playerWon);
        frame(3000);
        confirm();
        assertFalse("the last bike stays locked", Display.allUnlocked);
        tick(3);
        assertEquals("the world map", 8, BikeSelectScreen.currentState);
    }

    @Test
    public void theResultsShowTheBestLapWithoutTheRollOn() throws Exception {
        RaceScreen r = event(0, 0);
        RaceScreen.player.speedSetting = 50;
        for (int i = 0; i < 2000 && RaceScreen.player.finishTime == 0; i++) {
            frame(100);
        }
        java.lang.reflect.Field lapTimer = RaceScreen.class.getDeclaredField("lapTimer");
        lapTimer.setAccessible(true);
        int best = lapTimer.getInt(r);
        ride(r);
        assertEquals("the lap clock stops at the line", best, lapTimer.getInt(r));
    }

    /** n jumps with the given stunts finished in each, one stunt a frame. */
    static void jumps(int n, int each) {
        for (int jump = 0; jump < n; jump++) {
            for (int s = 0; s <= each; s++) {
                RaceScreen.player.stunts = s;
                frame(40);
            }
        }
    }

    @Test
    public void aLowerScoreLaterKeepsTheBestAndTheStars() {
        Display.levelStars[0] = 3;
        Records.scores[1] = 1000;
        RaceScreen r = event(0, 0);
        r.pointsA = 50;
        frame(40);
        finish(r, 1);
        assertTrue(r.playerWon);
        frame(3000);
        confirm();
        assertEquals(1000, Records.scores[1]);
        assertEquals("an earlier event opens nothing", 3, Display.levelStars[0]);
    }
}
