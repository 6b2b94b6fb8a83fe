/**
 * The track's centre line as segments, in driving order around a closed loop. Segment i runs from
 * its position to the next one's. side is the horizontal unit direction of travel there (the
 * respawn faces along it) and forward the horizontal unit vector across the track, pointing to the
 * rider's right (the grid is lined up along it, and forward here against side further on tells
 * which way the track turns).
 */
public class TrackSpline {
    public Segment[] segments;

    /** data: the x, y, z of each point, as ModelLoader.loadSpline reads them. */
    public TrackSpline(Object data) {
        float[] p = (float[]) data;
        int n = p.length / 3;
        segments = new Segment[n];
        for (int i = 0; i < n; i++) {
            segments[i] = new Segment();
            segments[i].position = new Vec3(p[i * 3], p[i * 3 + 1], p[i * 3 + 2]);
        }
        for (int i = 0; i < n; i++) {
            Vec3 a = segments[i].position;
            Vec3 b = segments[(i + 1) % n].position;
            float dx = b.x - a.x, dz = b.z - a.z;
            float length = (float) Math.sqrt(dx * dx + dz * dz);
            if (length == 0) {
                length = 1;
            }
            segments[i].length = length;
            segments[i].side = new Vec3(dx / length, 0, dz / length);
            segments[i].forward = new Vec3(-dz / length, 0, dx / length);
        }
    }

    public void release() {
        segments = null;
    }

    /** The segment index i wrapped into 0..N-1. */
    int wrap(int i) {
        int n = segments.length;
        return ((i % n) + n) % n;
    }

    /** Height of the centre line at fraction u (0..1) of segment i. */
    float heightAt(int i, float u) {
        float a = segments[wrap(i)].position.y;
        return a + (segments[wrap(i + 1)].position.y - a) * u;
    }

    /** The segment whose position lies nearest to (x, z), searched in i - range .. i + range. */
    int nearest(float x, float z, int i, int range) {
        int best = wrap(i);
        float bestDistance = Float.MAX_VALUE;
        for (int k = i - range; k <= i + range; k++) {
            Vec3 p = segments[wrap(k)].position;
            float d = (p.x - x) * (p.x - x) + (p.z - z) * (p.z - z);
            if (d < bestDistance) {
                bestDistance = d;
                best = wrap(k);
            }
        }
        return best;
    }

    /** One point of the centre line with its directions. */
    public static class Segment {
        public Vec3 position, forward, side;
        /** Horizontal distance to the next segment. */
        float length;
    }
}
