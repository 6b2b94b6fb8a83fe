/** The track's centre line as segments (skeleton; the race logic fills it). */
public class TrackSpline {
    public Segment[] segments;

    public TrackSpline(Object data) {
        float[] p = (float[]) data;
        segments = new Segment[p.length / 3];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new Segment();
            segments[i].position = new Vec3(p[i * 3], p[i * 3 + 1], p[i * 3 + 2]);
            segments[i].forward = new Vec3(1, 0, 0);
            segments[i].side = new Vec3(0, 0, 1);
        }
    }

    public void release() {
        segments = null;
    }

    /** One point of the centre line with its directions. */
    public static class Segment {
        public Vec3 position, forward, side;
    }
}
