/**
 * A computer rider: rides its own line across the track at speedSetting, moves out of the way of a
 * rider close ahead (avoid) and leans into the turns (updateTilt). AiRider k rides the k-th bike
 * the player did not pick, the bike RaceScreen textures it with.
 */
public class AiRider extends Rider {
    /** The line it keeps when nobody is in the way. */
    private float line;
    private float wantedLateral;

    public AiRider(int variant) {
        super(otherBike(variant));
    }

    private static int otherBike(int variant) {
        int bike = variant < Display.selectedBike - 1 ? variant : variant + 1;
        return bike % 4;
    }

    public void setStart(float x, float y, float z, float heading) {
        super.setStart(x, y, z, heading);
        // spread over the track, further apart than the contact distance
        line = wantedLateral = Math.max(-HALF_WIDTH + 2, Math.min(HALF_WIDTH - 2, lateral * 1.5f));
    }

    /** Picks the line: its own, or beside a rider less than four segments ahead on it. */
    public void avoid(Rider[] riders) {
        wantedLateral = line;
        for (int i = 0; i < riders.length; i++) {
            Rider r = riders[i];
            int gap = r.lapProgress - lapProgress;
            if (r != this && gap > 0 && gap < 4 * 64 && Math.abs(r.lateral - wantedLateral) < 10) {
                wantedLateral = r.lateral + (lateral >= r.lateral ? 12 : -12);
                if (wantedLateral > HALF_WIDTH || wantedLateral < -HALF_WIDTH) {
                    wantedLateral = r.lateral + (lateral >= r.lateral ? -12 : 12);
                }
            }
        }
    }

    public void advance(float dt) {
        targetSpeed = crashed ? 0 : speedSetting * SPEED_FACTOR;
        float steer = (wantedLateral - lateral) * 2;
        if (steer > LATERAL_SPEED) {
            steer = LATERAL_SPEED;
        } else if (steer < -LATERAL_SPEED) {
            steer = -LATERAL_SPEED;
        }
        steerSpeed = steer;
        super.advance(dt);
        updateLap();
    }

    /** Leans with the turn of the track ten segments ahead and with its own steering. */
    public void updateTilt() {
        TrackSpline.Segment here = trackData.segments[trackPos];
        TrackSpline.Segment ahead = trackData.segments[trackData.wrap(trackPos + 10)];
        float turn = here.forward.x * ahead.side.x + here.forward.z * ahead.side.z;
        int lean = (int) (turn * speed * 0.5f + steerSpeed / LATERAL_SPEED * 15);
        tilt = Math.max(-30, Math.min(30, lean));
    }
}
