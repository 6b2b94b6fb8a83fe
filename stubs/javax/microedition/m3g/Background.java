/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, nothing is drawn.
 */
package javax.microedition.m3g;

public class Background extends Object3D {

    private Image2D image;
    private int color;
    private boolean colorClearEnabled = true;

    public Background() {
    }

    public void setImage(Image2D image) {
        if (image != null && image.getFormat() != Image2D.RGB && image.getFormat() != Image2D.RGBA) {
            throw new IllegalArgumentException("background image must be RGB or RGBA");
        }
        this.image = image;
    }

    public Image2D getImage() {
        return image;
    }

    /** Colour as 0xAARRGGBB. */
    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }

    public boolean isColorClearEnabled() {
        return colorClearEnabled;
    }
}
