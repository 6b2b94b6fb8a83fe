/*
 * Stand-in for JSR-184 (javax.microedition.m3g) for running under MicroEmulator,
 * which has no M3G: the scene graph and the transform maths are real, no model is drawn.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Keeps target, viewport and camera state and checks arguments; clear fills the viewport, render draws nothing. */
public class Graphics3D {

    public static final int ANTIALIAS = 2;
    public static final int DITHER = 4;
    public static final int TRUE_COLOR = 8;
    public static final int OVERWRITE = 16;

    private static Graphics3D instance;

    private Object target;
    private int vpX, vpY, vpW = 1, vpH = 1;
    private Camera camera;
    private final Transform cameraTransform = new Transform();

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        bindTarget(target, true, 0);
    }

    /** The viewport is reset to the Graphics clip rectangle, or to the whole Image2D. */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (target == null) {
            throw new NullPointerException();
        }
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        if ((hints & ~(ANTIALIAS | DITHER | TRUE_COLOR | OVERWRITE)) != 0) {
            throw new IllegalArgumentException("bad hints");
        }
        if (target instanceof Graphics) {
            Graphics g = (Graphics) target;
            if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
                setViewport(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            }
        } else if (target instanceof Image2D) {
            Image2D img = (Image2D) target;
            setViewport(0, 0, img.getWidth(), img.getHeight());
        } else {
            throw new IllegalArgumentException("target must be a Graphics or an Image2D");
        }
        this.target = target;
    }

    /** Silently does nothing when no target is bound. */
    public void releaseTarget() {
        target = null;
    }

    public Object getTarget() {
        return target;
    }

    /** Fills the viewport with the background colour (black without one), as the colour clear does. */
    public void clear(Background background) {
        checkBound();
        if (target instanceof Graphics && (background == null || background.isColorClearEnabled())) {
            Graphics g = (Graphics) target;
            g.setColor(background == null ? 0 : background.getColor());
            g.fillRect(vpX, vpY, vpW, vpH);
        }
    }

    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("bad viewport size");
        }
        vpX = x;
        vpY = y;
        vpW = width;
        vpH = height;
    }

    public int getViewportX() {
        return vpX;
    }

    public int getViewportY() {
        return vpY;
    }

    public int getViewportWidth() {
        return vpW;
    }

    public int getViewportHeight() {
        return vpH;
    }

    /** A null transform means identity; a singular one throws ArithmeticException. */
    public void setCamera(Camera camera, Transform transform) {
        if (transform != null) {
            new Transform(transform).invert();
            cameraTransform.set(transform);
        } else {
            cameraTransform.setIdentity();
        }
        this.camera = camera;
    }

    public Camera getCamera(Transform transform) {
        if (transform != null && camera != null) {
            transform.set(cameraTransform);
        }
        return camera;
    }

    /** Checks the arguments and draws nothing. */
    public void render(Node node, Transform transform) {
        checkBound();
        if (node == null) {
            throw new NullPointerException();
        }
        if (!(node instanceof Mesh) && !(node instanceof Group)) {
            throw new IllegalArgumentException("node must be a Mesh or a Group");
        }
    }

    private void checkBound() {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }
}
