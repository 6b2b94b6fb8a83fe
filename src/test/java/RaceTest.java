/*
 * Runs races started from the garage as a player starts them, with a fresh boot before each test
 * and the emulator stopped after it. Frames go through GameDriver with a chosen frame time, and
 * taps through the canvas's pointer handlers. The tests cover the quick race from intro to
 * results, the pause menu and its saved toggles, leaving a race and the garage it returns to,
 * places, lap counting, and stunts with the crash and respawn that follow a bad landing.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The race: reached through the garage as a player reaches it, driven frame by frame the way
 * GameScreen's state 0 drives a scene, but with the frame time chosen here, and touched through
 * GameScreen's own pointer handlers.
 */
public class RaceTest extends GameDriver {

    @Before
    public void bootToTheMainMenu() {
        boot();
    }

    @After
    public void stop() {
        Emulator.stop();
    }

    /**
     * The garage's race of bike slot (1..4): the arrows to the bike, confirm, confirm on its
     * details page. It is run over the number of laps given.
     */
    static RaceScreen race(int slot, int laps) {
        // The garage is main menu entry 0; RIGHT moves slot - 1 bikes on, the first OK chooses the
        // bike and the second OK on its details page starts the race, which three ticks build.
        item(0);
        for (int i = 1; i < slot; i++) {
            press(RIGHT);
        }
        press(OK);
        press(OK);
        tick(3);
        // The lap count is set once the race screen exists and before start runs its intro.
        Display.lapCount = laps;
        return Display.screen;
    }

    /** The pause button: the race stops, its menu slides in. */
    static void pause(RaceScreen r) {
        // In a race, the button at the right strip's foot pauses; 40 frames let the pause menu
        // slide in, and Projectiles.running false shows it has stopped.
        confirm();
        assertEquals("paused", 1, r.state);
        frames(40, 40);
        assertFalse(Projectiles.running);
    }

    /**
     * The garage's frame of each bike, cycled with the arrows, below the header (it bobs). Each is
     * drawn over a buffer painted magenta, of which the background's clear must leave nothing.
     */
    static int[][] garageFrames() {
        // Each array holds the buffer below the 24-row header, rows 24 to 239. Painting the buffer
        // magenta before the tick proves that tick redraws every pixel. Four RIGHT presses bring
        // the garage back to the bike it started on.
        int[][] frames = new int[4][320 * 216];
        for (int bike = 0; bike < 4; bike++) {
            GameBase.bufferGraphics.setColor(0xFF00FF);
            GameBase.bufferGraphics.fillRect(0, 0, 320, 240);
            tick(1);
            GameBase.bufferImage.getRGB(frames[bike], 0, 320, 0, 24, 320, 216);
            for (int i = 0; i < frames[bike].length; i++) {
                assertTrue("the garage clears the frame", (frames[bike][i] & 0xFFFFFF) != 0xFF00FF);
            }
            press(RIGHT);
        }
        return frames;
    }

    static float groundBelow(Rider p) {
        // The track's ground height under the player, taken at the player's segment and position
        // along it.
        return p.trackData.heightAt(p.trackPos, p.along);
    }

    /** Rides until the player is in the air, then n frames of 40 ms more. */
    static void rideToAJump(int n) {
        Rider p = RaceScreen.player;
        // Capped at 500 frames, 20 s of race at 40 ms, so a track with no jump fails the assertion
        // instead of looping.
        for (int i = 0; i < 500 && !p.airborne; i++) {
            frame(40);
        }
        assertTrue("a jump", p.airborne);
        frames(n, 40);
    }

    /** The stunt button of key 1024 (left strip, 60 above the middle). */
    static void tapStunt() {
        tap(Display.sideBar.getWidth() >> 1, (Display.height >> 1) - 60);
    }

    @Test
    public void aQuickRaceFromTheGarageRunsFromTheIntroToItsResultsAndBackToTheMainMenu() {
        // Copies taken before the race, to show at the end that the quick race changed no stars or
        // scores.
        int[] stars = Display.levelStars.clone(), scores = Records.scores.clone();
        RaceScreen r = race(1, 1);
        assertEquals(LevelScene.class, r.getClass());
        assertEquals(3, r.riderCount);
        start(r);
        Rider p = RaceScreen.player;
        frames(50, 40);
        // the aim drag to the right steers right, also one near the screen's lower edge
        float lateral = p.lateral;
        // The canvas is the buffer turned a quarter: canvas y 160 to 220 is a drag to the right in
        // buffer x, and canvas x 10 is a buffer row near the bottom edge.
        canvas.pointerPressed(10, 160);
        canvas.pointerDragged(10, 220);
        frames(10, 40);
        assertTrue("steered right", p.lateral > lateral + 5);
        canvas.pointerReleased(10, 220);
        ride(r);
        // Lap count 1, so the finish time is one lap's time.
        assertTrue("a lap takes half a minute: " + p.finishTime, p.finishTime > 20000 && p.finishTime < 45000);
        assertEquals(1, p.place);
        assertTrue("ahead of the three riders", r.playerWon);
        // Matrix elements 3 and 11 are the camera's x and z translation; within 40 units of the
        // player means it still chases after the finish.
        float dx = GameBase.viewCamera.matrix[3] - p.posX, dz = GameBase.viewCamera.matrix[11] - p.posZ;
        assertTrue("the chase camera follows the player", Math.sqrt(dx * dx + dz * dz) < 40);
        // The 3000 ms frame passes the results' banner, so confirm leaves the race; a quick race
        // goes back to the main menu.
        frame(3000);
        confirm();
        tick(3);
        assertEquals("the main menu", 0, BikeSelectScreen.currentState);
        assertEquals(1, Display.selectedBike);
        assertArrayEquals("a quick race gives no stars", stars, Display.levelStars);
        assertArrayEquals("and keeps no score", scores, Records.scores);
    }

    @Test
    public void thePauseMenuHoldsTheRaceResumesAndRestarts() {
        RaceScreen r = race(2, 3);
        assertEquals("the time event is ridden alone", 0, r.riderCount);
        start(r);
        frames(100, 40);
        pause(r);
        // The pause menu's five entries: resume, restart, the sound label (row 6 on, 9 off), the
        // vibration label (row 7 on, 10 off) and leave.
        assertArrayEquals(new int[]{44, 45, Audio.enabled ? 6 : 9, Display.vibrationOn ? 7 : 10, 46}, Projectiles.slots);
        int laps = RaceScreen.player.segmentsRidden;
        frames(20, 40);
        assertEquals("nothing moves while paused", laps, RaceScreen.player.segmentsRidden);
        // Pause entry 0 resumes; ten frames later the player has ridden on.
        tapItem(0);
        frame(40);
        assertEquals("resumed", 0, r.state);
        frames(10, 40);
        assertTrue(RaceScreen.player.segmentsRidden > laps);

        pause(r);
        // Pause entry 1 restarts from the intro, with the camera pan reset and the player back on
        // the grid at -10 segments.
        tapItem(1);
        frame(40);
        assertEquals("restarted: the intro again", 2, r.state);
        assertEquals(0, r.cameraPhase);
        assertEquals("back on the grid", -10, RaceScreen.player.segmentsRidden);
        start(r);
        frames(10, 40);
        assertTrue(RaceScreen.player.speed > 0);
    }

    @Test
    public void soundAndVibrationSetInThePauseMenuAreKeptForTheNextStart() {
        RaceScreen r = race(3, 3);
        start(r);
        pause(r);
        // Memory is set back to these values before the reboot, so the toggled values can come
        // back only from the record store.
        boolean sound = Audio.enabled, vibration = Display.vibrationOn;
        tapItem(2);
        frame(40);
        assertEquals(!sound, Audio.enabled);
        assertEquals(sound ? 9 : 6, Projectiles.slots[2]);
        tapItem(3);
        frame(40);
        assertEquals(!vibration, Display.vibrationOn);
        assertEquals(vibration ? 10 : 7, Projectiles.slots[3]);
        // Leave, then confirm on its question, ends the race; three ticks return to the menu.
        tapItem(4);
        frame(40);
        confirm();
        tick(3);
        // quit and start again, with the values from before the race menu left in memory
        Audio.enabled = sound;
        Display.vibrationOn = vibration;
        boot();
        assertEquals("sound as set in the race", !sound, Audio.enabled);
        assertEquals("vibration as set in the race", !vibration, Display.vibrationOn);
    }

    @Test
    public void leavingAsksFirstThenTheGarageLooksAsBeforeTheRace() {
        item(0);
        // The garage camera and the frame of each bike before any race, to compare after leaving
        // one.
        float[] eye = GameBase.camera.matrix.clone();
        int[][] before = garageFrames();
        press(BACK);
        RaceScreen r = race(3, 3);
        start(r);
        pause(r);
        tapItem(4);
        frame(40);
        // Leave first asks: the button at the left strip's foot answers no and returns to the
        // pause menu (state 1), while confirm answers yes.
        assertEquals("the question", 6, r.state);
        tap(Display.sideBar.getWidth() >> 1, Display.height - 7 - (Display.leftButton.getHeight() >> 1));
        frame(40);
        assertEquals("back to the pause menu", 1, r.state);
        tapItem(4);
        frame(40);
        assertEquals(6, r.state);
        confirm();
        tick(3);
        assertNull("the race is released", RaceScreen.player);
        assertEquals("the garage's race goes back to the main menu", 0, BikeSelectScreen.currentState);
        // After the garage's race of slot 3, the chosen bike is bike 1 again.
        assertEquals(1, Display.selectedBike);
        settle();
        item(0);
        // Same camera and pixel-identical frames for all four bikes: the race leaves nothing
        // behind in the garage view.
        assertArrayEquals("the garage is seen from where it was", eye, GameBase.camera.matrix, 0.001f);
        int[][] after = garageFrames();
        for (int bike = 0; bike < 4; bike++) {
            assertArrayEquals("the frame of bike " + bike, before[bike], after[bike]);
        }
    }

    @Test
    public void placesFollowTheDistanceRidden() {
        RaceScreen r = race(1, 3);
        start(r);
        Rider[] riders = RaceScreen.riders;
        // 250 frames are 10 s; a rider further on in lapProgress must hold a smaller place number
        // for every pair of riders.
        frames(250, 40);
        assertEquals("the player rides faster than the others", 1, RaceScreen.player.place);
        for (int i = 0; i < riders.length; i++) {
            for (int j = 0; j < riders.length; j++) {
                if (riders[i].lapProgress > riders[j].lapProgress) {
                    assertTrue(riders[i].place < riders[j].place);
                }
            }
        }
        // Stopping the player for another 10 s drops it behind all three other riders, to place 4.
        RaceScreen.player.speedSetting = 0;
        frames(250, 40);
        assertEquals("stopped, the player falls to last", 4, RaceScreen.player.place);
    }

    @Test
    public void theRaceEndsAfterTheLastLapNotAtTheFirstPassOfTheLine() {
        RaceScreen r = race(3, 2);
        start(r);
        Rider p = RaceScreen.player;
        // The player counts segments ridden. A finish during the first 20 segments past one lap
        // would mean the first lap ended the race.
        int n = r.trackData.segments.length;
        while (p.segmentsRidden <= n + 20) {
            frame(100);
            assertTrue("no finish after one lap", p.finishTime <= 0);
        }
        while (p.segmentsRidden <= 2 * n) {
            frame(100);
        }
        // Reaching 2n segments on a frame does not finish yet; the finish comes on the next 100 ms
        // frame, and its time equals the race clock within 33 ms.
        assertTrue("not on the frame the line is passed", p.finishTime <= 0);
        frame(100);
        assertTrue(p.finishTime > 0);
        assertEquals("the race time", r.gameTime - Display.startTicks, p.finishTime, 33);
    }

    @Test
    public void aStuntFinishedInTheAirScoresAndOneCutShortByTheLandingCrashes() {
        RaceScreen r = race(3, 3);
        start(r);
        Rider p = RaceScreen.player;
        // The stunt is tapped one frame after take-off, and 12 frames of 40 ms let it finish in
        // the air; the first stunt of a jump scores awardPoints[0] and shows it as the message
        // value.
        rideToAJump(1);
        tapStunt();
        for (int i = 0; i < 12; i++) {
            frame(40);
        }
        assertTrue("still in the air", p.airborne);
        assertEquals(Display.awardPoints[0], r.pointsA);
        assertEquals(Display.awardPoints[0], r.messageValue);
        assertEquals(4, r.achievementIndex);
        // The second stunt in the same jump adds awardPoints[1], and the jump's height adds to
        // bonus.
        tapStunt();
        for (int i = 0; i < 100 && p.airborne; i++) {
            frame(40);
        }
        assertFalse(p.crashed);
        assertEquals("the second stunt of a jump is worth more", Display.awardPoints[0] + Display.awardPoints[1], r.pointsA);
        assertTrue("the jump's height counts too", r.bonus > 0);
        // A stunt is tapped once, while falling within 8 units of the ground, so the landing cuts
        // it short; the crash adds no points.
        int tapped = 0;
        for (int i = 0; i < 500 && !p.crashed; i++) {
            frame(40);
            if (p.airborne && p.velY < 0 && p.posY - groundBelow(p) < 8 && tapped++ == 0) {
                tapStunt();
            }
        }
        assertTrue("landed in the middle of a stunt", p.crashed);
        assertEquals(Display.awardPoints[0] + Display.awardPoints[1], r.pointsA);
        frames(40, 40);
        assertTrue("lying there", p.crashed);
        assertEquals(0, p.speed, 0.01);
        int laps = p.segmentsRidden;
        // waited starts at 40 for the frames already spent lying down. The crash ends about 68
        // frames after the landing, about 2.7 s at 40 ms, give or take 2 frames.
        int waited = 40;
        while (p.crashed && waited < 200) {
            frame(40);
            waited++;
        }
        assertEquals("back on the bike after the respawn delay", 68, waited, 2);
        assertEquals("on the centre line", 0, p.lateral, 0.01);
        // The player respawns on the centre line at the spline point of its current segment, with
        // the same segment count, and then speeds up again.
        assertEquals("where it fell", laps, p.segmentsRidden);
        TrackSpline.Segment s = p.trackData.segments[p.trackPos];
        assertEquals(s.position.x, p.posX, 0.01);
        assertEquals(s.position.z, p.posZ, 0.01);
        frames(20, 40);
        assertTrue("and off again", p.speed > 10);
    }
}
