import javax.microedition.m3g.Group;

/** A rider on the track (skeleton). */
public class Rider {
    public static int contacts;
    public Group model;
    public TrackSpline trackData;
    public boolean charging, crashed, finished, grounded, onScreen, overtook;
    public int finishTime, lapProgress, lapsLeft, lapStart, place, trackPos, tilt, speedTrail, speedSetting;
    public float jumpStartY, posX, posY, posZ, speed, speedReading;
    public float velX, velY, velZ, spinX, spinY, spinZ, impulseX, impulseY, impulseZ, torqueX, torqueY, torqueZ;
    public float[] matrix = new float[16];

    public Rider(int bike) {
    }

    public void tick() {
    }

    public void advance(float dt) {
    }

    public void applyForces() {
    }

    public void updateLap() {
    }

    public void finishRace() {
    }

    public void continueRace() {
    }

    public boolean isDone() {
        return false;
    }

    public void setPose(float x, float y, float z, float heading) {
    }

    public void setStart(float x, float y, float z, float heading) {
    }

    public void bump(Rider other) {
    }

    public void draw() {
    }
}
