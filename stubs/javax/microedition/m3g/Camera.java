/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

public class Camera extends Node {

    public Camera() {
    }

    /** The projection is not kept: nothing is drawn. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }
}
