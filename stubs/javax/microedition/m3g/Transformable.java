/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    private float tx, ty, tz;
    private float sx = 1f, sy = 1f, sz = 1f;
    /** Orientation as a unit quaternion (x, y, z, w). */
    private float qx, qy, qz, qw = 1f;
    /** General matrix component M (row-major), or null for identity; only the Loader sets it. */
    float[] general;

    Transformable() {
    }

    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    public void translate(float tx, float ty, float tz) {
        this.tx += tx;
        this.ty += ty;
        this.tz += tz;
    }

    public void getTranslation(float[] xyz) {
        if (xyz.length < 3) {
            throw new IllegalArgumentException();
        }
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    public void setScale(float sx, float sy, float sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        float[] q = quat(angle, ax, ay, az);
        qx = q[0];
        qy = q[1];
        qz = q[2];
        qw = q[3];
    }

    /** Multiplies the orientation from the right by the given rotation: R' = R * R(angle, axis). */
    public void postRotate(float angle, float ax, float ay, float az) {
        float[] r = quat(angle, ax, ay, az);
        float x = qw * r[0] + qx * r[3] + qy * r[2] - qz * r[1];
        float y = qw * r[1] - qx * r[2] + qy * r[3] + qz * r[0];
        float z = qw * r[2] + qx * r[1] - qy * r[0] + qz * r[3];
        float w = qw * r[3] - qx * r[0] - qy * r[1] - qz * r[2];
        float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        qx = x / len;
        qy = y / len;
        qz = z / len;
        qw = w / len;
    }

    /** Composite transform C = T * R * S * M. */
    public void getCompositeTransform(Transform transform) {
        if (transform == null) {
            throw new NullPointerException();
        }
        float xx = qx * qx, yy = qy * qy, zz = qz * qz;
        float xy = qx * qy, xz = qx * qz, yz = qy * qz;
        float wx = qw * qx, wy = qw * qy, wz = qw * qz;
        Transform r = new Transform();
        r.set(new float[] {
            1 - 2 * (yy + zz), 2 * (xy - wz), 2 * (xz + wy), 0,
            2 * (xy + wz), 1 - 2 * (xx + zz), 2 * (yz - wx), 0,
            2 * (xz - wy), 2 * (yz + wx), 1 - 2 * (xx + yy), 0,
            0, 0, 0, 1 });
        transform.setIdentity();
        transform.postTranslate(tx, ty, tz);
        transform.postMultiply(r);
        transform.postScale(sx, sy, sz);
        if (general != null) {
            r.set(general);
            transform.postMultiply(r);
        }
    }

    /** Unit quaternion (x, y, z, w) for a rotation of angle degrees about the axis. */
    private static float[] quat(float angle, float ax, float ay, float az) {
        if (angle == 0f) {
            return new float[] {0f, 0f, 0f, 1f};
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0f) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        double half = Math.toRadians(angle) / 2.0;
        float s = (float) Math.sin(half) / len;
        return new float[] {ax * s, ay * s, az * s, (float) Math.cos(half)};
    }
}
