import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * A view camera (GameBase.camera for the menus, viewCamera for the race): a perspective taken
 * from the 3D viewport between the side strips, placed by lookAt. matrix is its row-major 4x4
 * world transform (element 3, 7 and 11 the position, columns 0..2 the local X, Y and Z axes);
 * view holds the same transform for billboards.
 */
public class Camera {
    public static Transform view = new Transform();
    public float[] matrix = new float[16];
    private final javax.microedition.m3g.Camera camera = new javax.microedition.m3g.Camera();
    private float focal = 1;

    public Camera() {
        matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1;
    }

    /** Perspective with the aspect ratio of the viewport between the side strips. */
    public void setPerspective(float fovDegrees, float near, float far) {
        focal = 1 / (float) Math.tan(Math.toRadians(fovDegrees / 2));
        camera.setPerspective(fovDegrees, viewportWidth() / (float) Display.screenHeight, near, far);
        apply();
    }

    public void lookAt(float eyeX, float eyeY, float eyeZ, float atX, float atY, float atZ,
            float upX, float upY, float upZ) {
        float[] z = normalize(eyeX - atX, eyeY - atY, eyeZ - atZ);
        float[] x = normalize(upY * z[2] - upZ * z[1], upZ * z[0] - upX * z[2], upX * z[1] - upY * z[0]);
        float[] y = {z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0]};
        float[] eye = {eyeX, eyeY, eyeZ};
        for (int row = 0; row < 3; row++) {
            matrix[row * 4] = x[row];
            matrix[row * 4 + 1] = y[row];
            matrix[row * 4 + 2] = z[row];
            matrix[row * 4 + 3] = eye[row];
        }
        apply();
    }

    public float element(int i) {
        return matrix[i];
    }

    /** A world position as buffer pixels, or {-1000, -1000} behind the camera. */
    int[] project(float x, float y, float z) {
        float dx = x - matrix[3], dy = y - matrix[7], dz = z - matrix[11];
        float cx = dx * matrix[0] + dy * matrix[4] + dz * matrix[8];
        float cy = dx * matrix[1] + dy * matrix[5] + dz * matrix[9];
        float cz = dx * matrix[2] + dy * matrix[6] + dz * matrix[10];
        if (cz >= 0) {
            return new int[]{-1000, -1000};
        }
        float half = viewportWidth() / 2f;
        float aspect = viewportWidth() / (float) Display.screenHeight;
        int px = (int) (Display.screenWidth / 2f + half * focal / aspect * cx / -cz);
        int py = (int) (Display.screenHeight / 2f - Display.screenHeight / 2f * focal * cy / -cz);
        return new int[]{px, py};
    }

    private static int viewportWidth() {
        int side = Display.sideImage == null ? 0 : Display.sideImage.getWidth();
        return Math.max(1, Display.screenWidth - 2 * side);
    }

    private static float[] normalize(float x, float y, float z) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length == 0) {
            return new float[]{0, 0, 1};
        }
        return new float[]{x / length, y / length, z / length};
    }

    private void apply() {
        view.set(matrix);
        Graphics3D.getInstance().setCamera(camera, view);
    }
}
