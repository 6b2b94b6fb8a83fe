/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

public abstract class Object3D {

    Object3D() {
    }

    public int animate(int time) {
        return 0;
    }
}
