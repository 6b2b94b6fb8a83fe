/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

/** The node transform is not kept: nothing reads it back and nothing is drawn. */
public abstract class Transformable extends Object3D {

    Transformable() {
    }

    public void setTranslation(float tx, float ty, float tz) {
    }

    public void postRotate(float angle, float ax, float ay, float az) {
    }
}
