/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, no model is drawn.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Keeps target and viewport; clear fills the viewport, render draws nothing. */
public class Graphics3D {

    private static Graphics3D instance;

    private Object target;
    private int vpX, vpY, vpW = 1, vpH = 1;

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** The viewport is reset to the Graphics clip rectangle. */
    public void bindTarget(Object target) {
        if (target instanceof Graphics) {
            Graphics g = (Graphics) target;
            if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
                setViewport(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            }
        }
        this.target = target;
    }

    /** Silently does nothing when no target is bound. */
    public void releaseTarget() {
        target = null;
    }

    /** Fills the viewport with the background colour (black: it is never set), as the colour clear does. */
    public void clear(Background background) {
        if (target instanceof Graphics && (background == null || background.isColorClearEnabled())) {
            Graphics g = (Graphics) target;
            g.setColor(0);
            g.fillRect(vpX, vpY, vpW, vpH);
        }
    }

    public void setViewport(int x, int y, int width, int height) {
        vpX = x;
        vpY = y;
        vpW = width;
        vpH = height;
    }

    /** The camera is not kept: nothing is drawn. */
    public void setCamera(Camera camera, Transform transform) {
    }

    /** Draws nothing. */
    public void render(Node node, Transform transform) {
    }
}
