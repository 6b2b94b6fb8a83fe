/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

public class Texture2D extends Transformable {

    public static final int FILTER_BASE_LEVEL = 208;
    public static final int FILTER_LINEAR = 209;
    public static final int FUNC_REPLACE = 228;

    private Image2D image;

    /** Used by the Loader, which reads the image reference after the Transformable fields. */
    Texture2D() {
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    public Image2D getImage() {
        return image;
    }

    /** Blending is not kept: nothing is drawn. */
    public void setBlending(int func) {
    }

    /** Filtering is not kept: nothing is drawn. */
    public void setFiltering(int levelFilter, int imageFilter) {
    }
}
