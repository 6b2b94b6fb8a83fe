/** Heading angles: degrees in -180..180, 0 along +Z and 90 along +X. */
public final class Angles {
    private Angles() {
    }

    public static float headingOf(float x, float z) {
        double angle;
        if (z == 0) {
            // With z zero the heading is straight along ±X, and a zero vector gives 0.
            angle = x > 0 ? Math.PI / 2 : x < 0 ? -Math.PI / 2 : 0;
        } else {
            angle = MeshRenderer.atan(x / z);
            if (z < 0) {
                // Negative z points backwards, so half a turn is added toward the side x lies on,
                // keeping the result within -180..180.
                angle += x >= 0 ? Math.PI : -Math.PI;
            }
        }
        return (float) Math.toDegrees(angle);
    }
}
