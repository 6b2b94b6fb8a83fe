/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/** Keeps format and size only; pixels are not stored. */
public class Image2D extends Object3D {

    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format;
    private final int width;
    private final int height;

    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException();
        }
        if (!(image instanceof Image)) {
            throw new IllegalArgumentException("not a javax.microedition.lcdui.Image");
        }
        checkFormat(format);
        this.format = format;
        this.width = ((Image) image).getWidth();
        this.height = ((Image) image).getHeight();
    }

    public Image2D(int format, int width, int height) {
        checkFormat(format);
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("bad size");
        }
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private static void checkFormat(int format) {
        if (format < ALPHA || format > RGBA) {
            throw new IllegalArgumentException("bad format " + format);
        }
    }
}
