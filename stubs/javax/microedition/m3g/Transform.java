/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

/** A 4x4 matrix, row-major, acting on column vectors. */
public class Transform {

    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public Transform(Transform transform) {
        set(transform);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void set(float[] matrix) {
        if (matrix.length < 16) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        if (matrix.length < 16) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** this = this * transform */
    public void postMultiply(Transform transform) {
        mul(transform.m);
    }

    public void postTranslate(float tx, float ty, float tz) {
        for (int r = 0; r < 16; r += 4) {
            m[r + 3] += m[r] * tx + m[r + 1] * ty + m[r + 2] * tz;
        }
    }

    public void postScale(float sx, float sy, float sz) {
        for (int r = 0; r < 16; r += 4) {
            m[r] *= sx;
            m[r + 1] *= sy;
            m[r + 2] *= sz;
        }
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0f) {
            return;
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0f) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        float x = ax / len, y = ay / len, z = az / len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1f - c;
        mul(new float[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0f,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0f,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0f,
            0f, 0f, 0f, 1f });
    }

    /** General 4x4 inverse (Gauss-Jordan with partial pivoting). */
    public void invert() {
        double[][] a = new double[4][8];
        double max = 0;
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                a[r][c] = m[r * 4 + c];
                max = Math.max(max, Math.abs(a[r][c]));
            }
            a[r][4 + r] = 1;
        }
        for (int col = 0; col < 4; col++) {
            int p = col;
            for (int r = col + 1; r < 4; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[p][col])) {
                    p = r;
                }
            }
            if (max == 0 || Math.abs(a[p][col]) <= max * 1e-12) {
                throw new ArithmeticException("singular matrix");
            }
            double[] tmp = a[p];
            a[p] = a[col];
            a[col] = tmp;
            double pv = a[col][col];
            for (int c = 0; c < 8; c++) {
                a[col][c] /= pv;
            }
            for (int r = 0; r < 4; r++) {
                if (r != col && a[r][col] != 0) {
                    double f = a[r][col];
                    for (int c = 0; c < 8; c++) {
                        a[r][c] -= f * a[col][c];
                    }
                }
            }
        }
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                m[r * 4 + c] = (float) a[r][4 + c];
            }
        }
    }

    public void transpose() {
        for (int r = 0; r < 4; r++) {
            for (int c = r + 1; c < 4; c++) {
                float t = m[r * 4 + c];
                m[r * 4 + c] = m[c * 4 + r];
                m[c * 4 + r] = t;
            }
        }
    }

    /** Multiplies each 4-component vector (x, y, z, w) in the array by this matrix, in place. */
    public void transform(float[] vectors) {
        if (vectors.length % 4 != 0) {
            throw new IllegalArgumentException("length not a multiple of 4");
        }
        for (int i = 0; i < vectors.length; i += 4) {
            float x = vectors[i], y = vectors[i + 1], z = vectors[i + 2], w = vectors[i + 3];
            for (int r = 0; r < 4; r++) {
                vectors[i + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
            }
        }
    }

    /** this = this * b (b row-major). */
    private void mul(float[] b) {
        float[] res = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                res[r * 4 + c] = m[r * 4] * b[c] + m[r * 4 + 1] * b[4 + c]
                        + m[r * 4 + 2] * b[8 + c] + m[r * 4 + 3] * b[12 + c];
            }
        }
        System.arraycopy(res, 0, m, 0, 16);
    }
}
