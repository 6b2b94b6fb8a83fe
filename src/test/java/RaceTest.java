import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The race: started as the garage starts it (GameScreen.changeStage(2 + event)), driven frame by
 * frame the way GameScreen's state 0 drives a scene, but with the frame time chosen here, and
 * touched through GameScreen's own pointer handlers.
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
     * What the garage sets for its slot (bike 1..4), then its confirm: the race is built; it is
     * run over the number of laps given.
     */
    static RaceScreen race(int slot, int laps) {
        int[][] pick = {{2, 5, 0}, {1, 3, 1}, {0, 2, 2}, {2, 6, 3}};
        Display.inTrackSelect = true;
        Display.chosenItem = slot;
        Display.bikeType = pick[slot - 1][0];
        Display.trackIndex = pick[slot - 1][1];
        Display.selectedBike = pick[slot - 1][2];
        canvas.changeStage(2 + Display.selectedBike);
        tick(3);
        Display.lapCount = laps;
        return Display.screen;
    }

    static float groundBelow(Rider p) {
        return p.trackData.heightAt(p.trackPos, p.along);
    }

    /** Rides until the player is in the air, then n frames of 40 ms more. */
    static void rideToAJump(int n) {
        Rider p = RaceScreen.player;
        for (int i = 0; i < 500 && !p.charging; i++) {
            frame(40);
        }
        assertTrue("a jump", p.charging);
        frames(n, 40);
    }

    /** The stunt button of key 1024 (left strip, 60 above the middle). */
    static void tapStunt() {
        tap(Display.sideBar.getWidth() >> 1, (Display.height >> 1) - 60);
    }

    @Test
    public void racesFromTheGarageRunFromTheIntroToTheFinishWithAndWithoutRiders() {
        for (int slot = 1; slot <= 2; slot++) {
            RaceScreen r = race(slot, 1);
            assertEquals(slot == 1 ? 3 : 0, r.riderCount);
            start(r);
            Rider p = RaceScreen.player;
            frames(50, 40);
            // the aim drag to the right steers right
            float lateral = p.lateral;
            canvas.pointerPressed(Emulator.WIDTH - 120, 160);
            canvas.pointerDragged(Emulator.WIDTH - 120, 220);
            frames(10, 40);
            assertTrue("steered right", p.lateral > lateral + 5);
            canvas.pointerReleased(Emulator.WIDTH - 120, 220);
            int time = 0;
            while (p.finishTime <= 0 && r.state == 0 && time < 200000) {
                frame(100);
                time += 100;
            }
            assertTrue("finished", p.finishTime > 0);
            assertTrue("a lap takes half a minute: " + p.finishTime, p.finishTime > 20000 && p.finishTime < 45000);
            assertEquals(1, p.place);
            assertSame("the chase camera is behind the player", p, RaceScreen.player);
            float dx = GameBase.viewCamera.matrix[3] - p.posX, dz = GameBase.viewCamera.matrix[11] - p.posZ;
            assertTrue(Math.sqrt(dx * dx + dz * dz) < 40);
        }
    }

    @Test
    public void thePauseMenuResumesTogglesAndRestarts() {
        RaceScreen r = race(3, 3);
        start(r);
        frames(100, 40);
        tap(Display.width - (Display.sideBar.getWidth() >> 1), Display.height - 7 - (Display.rightButton.getHeight() >> 1));
        frame(40);
        assertEquals("paused", 1, r.state);
        frames(40, 40);
        assertFalse(Projectiles.running);
        assertArrayEquals(new int[]{44, 45, Audio.enabled ? 6 : 9, Display.soundOn ? 7 : 10, 46}, Projectiles.slots);
        int laps = RaceScreen.player.lapsLeft;
        frames(20, 40);
        assertEquals("nothing moves while paused", laps, RaceScreen.player.lapsLeft);

        boolean sound = Audio.enabled, vibration = Display.soundOn;
        tapItem(2);
        frame(40);
        assertEquals(!sound, Audio.enabled);
        assertEquals(sound ? 9 : 6, Projectiles.slots[2]);
        tapItem(3);
        frame(40);
        assertEquals(!vibration, Display.soundOn);
        assertEquals(vibration ? 10 : 7, Projectiles.slots[3]);

        tapItem(0);
        frame(40);
        assertEquals("resumed", 0, r.state);
        frames(10, 40);
        assertTrue(RaceScreen.player.lapsLeft > laps);

        tap(Display.width - (Display.sideBar.getWidth() >> 1), Display.height - 7 - (Display.rightButton.getHeight() >> 1));
        frames(40, 40);
        tapItem(1);
        frame(40);
        assertEquals("restarted: the intro again", 2, r.state);
        assertEquals(0, r.cameraPhase);
        assertEquals("back on the grid", -10, RaceScreen.player.lapsLeft);
        start(r);
        frames(10, 40);
        assertTrue(RaceScreen.player.speed > 0);
    }

    @Test
    public void leavingAsksFirstThenOpensTheMainMenu() {
        RaceScreen r = race(3, 3);
        start(r);
        tap(Display.width - (Display.sideBar.getWidth() >> 1), Display.height - 7 - (Display.rightButton.getHeight() >> 1));
        frames(40, 40);
        tapItem(4);
        frame(40);
        assertEquals("the question", 6, r.state);
        tap(Display.sideBar.getWidth() >> 1, Display.height - 7 - (Display.leftButton.getHeight() >> 1));
        frame(40);
        assertEquals("back to the pause menu", 1, r.state);
        tapItem(4);
        frame(40);
        assertEquals(6, r.state);
        tap(Display.width - (Display.sideBar.getWidth() >> 1), Display.height - 7 - (Display.rightButton.getHeight() >> 1));
        frame(40);
        tick(3);
        assertNull("the race is released", RaceScreen.player);
        assertEquals("the garage's race goes back to the main menu", 0, BikeSelectScreen.currentState);
        assertEquals(1, Display.chosenItem);
    }

    @Test
    public void placesFollowTheDistanceRidden() {
        RaceScreen r = race(1, 3);
        start(r);
        Rider[] riders = RaceScreen.riders;
        frames(250, 40);
        assertEquals("the player rides faster than the others", 1, RaceScreen.player.place);
        for (int i = 0; i < riders.length; i++) {
            for (int j = 0; j < riders.length; j++) {
                if (riders[i].lapProgress > riders[j].lapProgress) {
                    assertTrue(riders[i].place < riders[j].place);
                }
            }
        }
        RaceScreen.player.speedSetting = 0;
        frames(250, 40);
        assertEquals("stopped, the player falls to last", 4, RaceScreen.player.place);
    }

    @Test
    public void theRaceEndsAfterTheLastLapNotAtTheFirstPassOfTheLine() {
        RaceScreen r = race(3, 2);
        start(r);
        Rider p = RaceScreen.player;
        int n = r.trackData.segments.length;
        while (p.lapsLeft <= n + 20) {
            frame(100);
            assertTrue("no finish after one lap", p.finishTime <= 0);
        }
        while (p.lapsLeft <= 2 * n) {
            frame(100);
        }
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
        rideToAJump(1);
        tapStunt();
        for (int i = 0; i < 12; i++) {
            frame(40);
        }
        assertTrue("still in the air", p.charging);
        assertEquals(Display.names[0], r.pointsA);
        assertEquals(Display.names[0], r.messageValue);
        assertEquals(4, r.achievementIndex);
        tapStunt();
        for (int i = 0; i < 100 && p.charging; i++) {
            frame(40);
        }
        assertFalse(p.crashed);
        assertEquals("the second stunt of a jump is worth more", Display.names[0] + Display.names[1], r.pointsA);
        assertTrue("the jump's height counts too", r.bonus > 0);
        int tapped = 0;
        for (int i = 0; i < 500 && !p.crashed; i++) {
            frame(40);
            if (p.charging && p.velY < 0 && p.posY - groundBelow(p) < 8 && tapped++ == 0) {
                tapStunt();
            }
        }
        assertTrue("landed in the middle of a stunt", p.crashed);
        assertEquals(Display.names[0] + Display.names[1], r.pointsA);
        frames(40, 40);
        assertTrue("lying there", p.crashed);
        assertEquals(0, p.speed, 0.01);
        int laps = p.lapsLeft;
        int waited = 40;
        while (p.crashed && waited < 200) {
            frame(40);
            waited++;
        }
        assertEquals("back on the bike after the respawn delay", 68, waited, 2);
        assertEquals("on the centre line", 0, p.lateral, 0.01);
        assertEquals("where it fell", laps, p.lapsLeft);
        TrackSpline.Segment s = p.trackData.segments[p.trackPos];
        assertEquals(s.position.x, p.posX, 0.01);
        assertEquals(s.position.z, p.posZ, 0.01);
        frames(20, 40);
        assertTrue("and off again", p.speed > 10);
    }
}
