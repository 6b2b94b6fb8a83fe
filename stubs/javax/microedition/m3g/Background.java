/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

public class Background extends Object3D {

    private boolean colorClearEnabled = true;

    public Background() {
    }

    /** The image is not kept: nothing is drawn. */
    public void setImage(Image2D image) {
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }

    public boolean isColorClearEnabled() {
        return colorClearEnabled;
    }
}
