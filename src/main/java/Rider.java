import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

/**
 * A rider on the track: a bike and rider model moved along the track spline by segment index
 * (trackPos), fraction of that segment and a lateral offset across it. Speed eases towards a
 * target; the height follows the track until the track drops away faster than gravity, then the
 * rider flies (airborne) until it lands again. segmentsRidden counts the segments ridden, from -10 on
 * the grid ten segments before the line, so the lap is (segmentsRidden - 1) / N + 1. Units: dt is
 * RaceScreen's step time (0.055 per 33-ms step), speeds are track units per unit of dt.
 * matrix is the row-major world transform, local +Z forward, +Y up, heading 0 along +Z.
 */
public class Rider {
    /** Top speed is speedSetting times this. */
    static final float SPEED_FACTOR = 4.5f;
    static final float ACCELERATION = 30;
    static final float BRAKING = 90;
    static final float GRAVITY = 25;
    /** How far the centre of a rider may go from the centre line. */
    static final float HALF_WIDTH = 30;
    /** Lateral speed at full steering. */
    static final float LATERAL_SPEED = 40;
    /** Speedometer reading per unit of speed: top speed puts the needle straight up. */
    static final float READING = 1.8f / SPEED_FACTOR;
    /** Length of one stunt in dt units. */
    static final float STUNT_TIME = 0.6f;

    public static int contacts;
    public Group model;
    public TrackSpline trackData;
    public boolean airborne, crashed, bumped, grounded, onScreen, pastPeak;
    public int finishTime, lapProgress, segmentsRidden, lapStart, place, trackPos, tilt, speedTrail, speedSetting;
    public float jumpStartY, posX, posY, posZ, speed, speedReading;
    public float velX, velY, velZ, spinX, spinY, spinZ, impulseX, impulseY, impulseZ, torqueX, torqueY, torqueZ;
    public float[] matrix = new float[16];

    /** Fraction 0..1 of segment trackPos, and the offset across the track (+ to the right). */
    float along, lateral;
    /** Lateral speed wanted by the steering, and lateral speed from contacts. */
    float steerSpeed, pushSpeed;
    float targetSpeed;
    float heading, wobble;
    /** Running stunt: time left, its kind (0..5) and the stunts finished in this jump. */
    float stuntTimer;
    int stuntKind, stunts;
    /** 33-ms steps since the start. */
    int ticks;
    /** The last lap was completed on an earlier frame. */
    private boolean lineCrossed;
    private final Transform transform = new Transform();

    /** bike 0..3: /bike(bike+1).m3g as child 0, /7s_rider.m3g as child 1. */
    public Rider(int bike) {
        model = new Group();
        model.addChild(ModelLoader.loadModel("/bike" + (bike + 1) + ".m3g"));
        model.addChild(ModelLoader.loadModel("/7s_rider.m3g"));
        matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1;
    }

    /** One 33-ms step: the race clock of this rider; a bump is shown for one step only. */
    public void tick() {
        bumped = false;
        ticks++;
    }

    public void advance(float dt) {
        if (dt <= 0) {
            return;
        }
        TrackSpline.Segment s = trackData.segments[trackPos];
        // contacts: the push across the track moves the rider off its line, a little of the push
        // along it changes the speed
        speed += (velX * s.side.x + velZ * s.side.z) * 0.3f;
        pushSpeed += velX * s.forward.x + velZ * s.forward.z;
        wobble += spinY;
        velX = velZ = 0;
        spinX = spinY = spinZ = 0;
        if (!airborne) {
            float change = targetSpeed - speed;
            if (change > ACCELERATION * dt) {
                change = ACCELERATION * dt;
            } else if (change < -BRAKING * dt) {
                change = -BRAKING * dt;
            }
            speed += change;
        }
        if (speed < 0) {
            speed = 0;
        }
        speedReading = speed * READING;

        float distance = speed * dt;
        while (distance > 0) {
            float rest = (1 - along) * trackData.segments[trackPos].length;
            if (distance < rest) {
                along += distance / trackData.segments[trackPos].length;
                distance = 0;
            } else {
                distance -= rest;
                along = 0;
                trackPos = trackData.wrap(trackPos + 1);
                segmentsRidden++;
            }
        }
        float lateralSpeed = steerSpeed + pushSpeed;
        lateral += lateralSpeed * dt;
        pushSpeed *= 0.7f;
        wobble *= 0.7f;
        if (lateral > HALF_WIDTH) {
            lateral = HALF_WIDTH;
        } else if (lateral < -HALF_WIDTH) {
            lateral = -HALF_WIDTH;
        }

        TrackSpline.Segment a = trackData.segments[trackPos];
        TrackSpline.Segment b = trackData.segments[trackData.wrap(trackPos + 1)];
        float sx = a.side.x + (b.side.x - a.side.x) * along;
        float sz = a.side.z + (b.side.z - a.side.z) * along;
        posX = a.position.x + (b.position.x - a.position.x) * along - sz * lateral;
        posZ = a.position.z + (b.position.z - a.position.z) * along + sx * lateral;

        float ground = trackData.heightAt(trackPos, along);
        float fall = GRAVITY * dt;
        float predicted = posY + velY * dt - 0.5f * fall * dt;
        if (airborne) {
            velY -= fall;
            if (velY < 0 && velY + fall >= 0) {
                // past the top of the jump
                pastPeak = true;
            }
            if (predicted <= ground) {
                land(ground);
            } else {
                posY = predicted;
            }
        } else if (ground < predicted - 0.5f) {
            // the track drops away faster than gravity pulls: take off
            airborne = true;
            grounded = false;
            pastPeak = false;
            jumpStartY = posY;
            stunts = 0;
            posY = predicted;
            velY -= fall;
        } else {
            velY = (ground - posY) / dt;
            posY = ground;
        }

        if (stuntTimer > 0) {
            stuntTimer -= dt;
            if (stuntTimer <= 0 && airborne) {
                stuntTimer = 0;
                stunts++;
                stuntDone();
            }
        }

        heading = Angles.headingOf(sx, sz) + (float) Math.toDegrees(Math.atan2(lateralSpeed, speed + 1)) + wobble;
        float pitch = (float) Math.toDegrees(Math.atan2(velY, speed + 1));
        if (pitch > 30) {
            pitch = 30;
        } else if (pitch < -30) {
            pitch = -30;
        }
        setMatrix(heading, pitch, crashed ? 80 : tilt);
    }

    private void land(float ground) {
        posY = ground;
        velY = 0;
        airborne = false;
        grounded = true;
        if (stuntTimer > 0) {
            // landing in the middle of a stunt
            crashed = true;
            stuntTimer = 0;
            targetSpeed = 0;
            steerSpeed = 0;
        }
    }

    /** A stunt was finished in the air. */
    void stuntDone() {
    }

    /** Player input; the computer riders steer in AiRider. */
    public void applyForces() {
    }

    /** Ranking key: the segments ridden, 64 steps to a segment. */
    public void updateLap() {
        lapProgress = segmentsRidden * 64 + (int) (along * 64);
    }

    /** Sets finishTime (the race time) on the frame after the one the last lap was completed on. */
    public void finishRace() {
        if (segmentsRidden > Display.lapCount * trackData.segments.length) {
            if (lineCrossed) {
                finishTime = Math.max(1, ticks * 33);
            }
            lineCrossed = true;
        }
    }

    /** After the finish: roll on at half speed towards the centre line. */
    public void continueRace() {
        targetSpeed = speedSetting * SPEED_FACTOR / 2;
        steerSpeed = -lateral;
        stuntTimer = 0;
    }

    /** Crashed (once past the line, so segmentsRidden is a segment to respawn on). */
    public boolean isDone() {
        return crashed && segmentsRidden >= 0;
    }

    /** Respawn on the centre line at the point given, facing heading. */
    public void setPose(float x, float y, float z, float heading) {
        int segment = trackData.nearest(x, z, trackPos, 20);
        int step = segment - trackPos;
        int n = trackData.segments.length;
        if (step > n / 2) {
            step -= n;
        } else if (step < -n / 2) {
            step += n;
        }
        segmentsRidden += step;
        trackPos = segment;
        along = 0;
        lateral = 0;
        posX = x;
        posY = y;
        posZ = z;
        velY = 0;
        crashed = false;
        airborne = false;
        grounded = true;
        stuntTimer = 0;
        steerSpeed = pushSpeed = 0;
        tilt = 0;
        updateLap();
        setMatrix(heading, 0, 0);
    }

    /** Puts the rider on the grid at (x, y, z) facing heading, and clears the race. */
    public void setStart(float x, float y, float z, float heading) {
        int n = trackData.segments.length;
        trackPos = trackData.nearest(x, z, 0, n / 2);
        TrackSpline.Segment s = trackData.segments[trackPos];
        along = ((x - s.position.x) * s.side.x + (z - s.position.z) * s.side.z) / s.length;
        if (along < 0 || along >= 1) {
            along = 0;
        }
        lateral = (x - s.position.x) * s.forward.x + (z - s.position.z) * s.forward.z;
        segmentsRidden = trackPos > n / 2 ? trackPos - n : trackPos;
        posX = x;
        posY = y;
        posZ = z;
        speed = speedReading = targetSpeed = 0;
        velX = velY = velZ = spinX = spinY = spinZ = 0;
        steerSpeed = pushSpeed = wobble = 0;
        finishTime = 0;
        ticks = 0;
        lineCrossed = false;
        crashed = airborne = bumped = pastPeak = false;
        grounded = true;
        stuntTimer = 0;
        stunts = 0;
        place = 1;
        tilt = 0;
        this.heading = heading;
        updateLap();
        lapStart = lapProgress;
        setMatrix(heading, 0, 0);
    }

    /** Contact with other: pushed away from it and turned a little; counted in contacts. */
    public void bump(Rider other) {
        float dx = posX - other.posX, dz = posZ - other.posZ;
        float d = (float) Math.sqrt(dx * dx + dz * dz);
        if (d < 0.01f) {
            dx = -trackData.segments[trackPos].forward.x;
            dz = -trackData.segments[trackPos].forward.z;
            d = 1;
        }
        impulseX += dx / d * 10;
        impulseZ += dz / d * 10;
        torqueY += lateral > other.lateral ? 4 : -4;
        contacts++;
    }

    /** Draws the model (the target is bound); notes whether the rider is in view. */
    public void draw() {
        transform.set(matrix);
        if (stuntTimer > 0) {
            float angle = 360 * (1 - stuntTimer / STUNT_TIME) * ((stuntKind & 1) == 0 ? 1 : -1);
            int axis = stuntKind >> 1;
            transform.postRotate(angle, axis == 2 ? 1 : 0, axis == 1 ? 1 : 0, axis == 0 ? 1 : 0);
        }
        GameBase.renderer3D.render(model, transform);
        int[] p = Display.project(posX, posY + 10, posZ);
        int side = Display.sideBar.getWidth();
        float dx = posX - GameBase.viewCamera.matrix[3], dz = posZ - GameBase.viewCamera.matrix[11];
        onScreen = p[0] >= side && p[0] <= Display.width - side && p[1] >= 0 && p[1] <= Display.height
                && dx * dx + dz * dz < 300 * 300;
    }

    /** matrix = T(pos) * Ry(heading) * Rx(-pitch) * Rz(roll). */
    void setMatrix(float heading, float pitch, float roll) {
        transform.setIdentity();
        transform.postTranslate(posX, posY, posZ);
        transform.postRotate(heading, 0, 1, 0);
        transform.postRotate(-pitch, 1, 0, 0);
        transform.postRotate(roll, 0, 0, 1);
        transform.get(matrix);
    }
}
