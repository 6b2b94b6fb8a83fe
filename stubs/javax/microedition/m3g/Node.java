/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    Node parent;

    Node() {
    }

    public Node getParent() {
        return parent;
    }

    /** The flag is not kept: nothing is drawn. */
    public void setRenderingEnable(boolean enable) {
    }
}
