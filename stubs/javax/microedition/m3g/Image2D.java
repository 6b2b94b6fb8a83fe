/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/** Keeps the width only; pixels are not stored. */
public class Image2D extends Object3D {

    public static final int RGB = 99;

    private final int width;

    public Image2D(int format, Object image) {
        this.width = ((Image) image).getWidth();
    }

    /** Used by the Loader. */
    Image2D(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
