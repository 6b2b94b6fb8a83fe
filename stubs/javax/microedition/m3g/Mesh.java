/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

/** Geometry is not modelled: a Mesh here is just a Node with one Appearance slot per submesh. */
public class Mesh extends Node {

    private final Appearance[] appearances;

    /** Used by the Loader (JSR-184's public constructors take VertexBuffer/IndexBuffer, not modelled). */
    Mesh(int submeshCount) {
        appearances = new Appearance[submeshCount];
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }
}
