/**
 * The player's rider. It rides forward on its own towards speedSetting; the aim drag steers
 * (GameScreen.aimAngle: 0 for a drag straight up the screen, -90 to the right, 90 to the left; the
 * sideways part of that direction is the steering), and a tap on one of the six stunt buttons
 * starts a stunt while in the air. Each stunt finished before landing gives the points of the
 * next award (Display.awardPoints, awards 4..7); landing in the middle of one is a crash. The chase
 * camera (RaceScreen.camera) follows it.
 */
public class PlayerRider extends Rider {
    /** The stunt buttons; the index of a bit here is the stunt's kind. */
    static final int[] STUNT_KEYS = {1024, 2048, 4096, 8192, 128, 256};

    public PlayerRider(int bike) {
        super(bike);
    }

    public void applyForces() {
        if (finishTime > 0) {
            return;
        }
        targetSpeed = crashed ? 0 : speedSetting * SPEED_FACTOR;
        float steer = 0;
        GameScreen canvas = Display.navigator;
        if (!crashed && canvas != null && canvas.dragStartY != -1 && canvas.dragY != -1) {
            steer = -(float) Math.sin(Math.toRadians(GameScreen.aimAngle));
        }
        steerSpeed = steer * LATERAL_SPEED;
        tilt = (int) (steer * 25);
        for (int i = 0; i < STUNT_KEYS.length; i++) {
            if ((GameScreen.heldKeys & STUNT_KEYS[i]) != 0) {
                // a tap counts once; on the ground it does nothing
                GameScreen.heldKeys &= ~STUNT_KEYS[i];
                if (airborne && stuntTimer <= 0 && !crashed) {
                    stuntKind = i;
                    stuntTimer = STUNT_TIME;
                }
            }
        }
    }

    public void advance(float dt) {
        super.advance(dt);
        RaceScreen.camera.setTarget(posX, posY + 10, posZ);
        RaceScreen.camera.setUp(-matrix[2], -matrix[6] + 0.5f, -matrix[10]);
        RaceScreen.camera.advance(dt * 0.6f);
    }

    void stuntDone() {
        RaceScreen race = Display.screen;
        int award = 4 + Math.min(stunts, 4) - 1;
        int points = Display.awardPoints[award - 4];
        race.pointsA += points;
        race.messageValue = points;
        race.achievementIndex = award;
        race.achievementPending = 1;
    }
}
