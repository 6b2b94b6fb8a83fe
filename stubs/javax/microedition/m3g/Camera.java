/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int type = GENERIC;
    private final Transform projection = new Transform();

    public Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0f || fovy >= 180f || aspectRatio <= 0f || near <= 0f || far <= 0f || near == far) {
            throw new IllegalArgumentException();
        }
        float h = (float) Math.tan(Math.toRadians(fovy) / 2.0);
        float d = far - near;
        projection.set(new float[] {
            1f / (aspectRatio * h), 0f, 0f, 0f,
            0f, 1f / h, 0f, 0f,
            0f, 0f, -(near + far) / d, -2f * near * far / d,
            0f, 0f, -1f, 0f });
        type = PERSPECTIVE;
    }

    /** Copies the projection matrix into transform (if not null) and returns the projection type. */
    public int getProjection(Transform transform) {
        if (transform != null) {
            transform.set(projection);
        }
        return type;
    }
}
