import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

/**
 * Base of every scene GameScreen drives, and holder of the drawing state the scenes share. The
 * hooks GameScreen calls (init, beginFrame, update, handleInput, render, dispose) bridge to the
 * scenes' own methods: BikeSelectScreen's loadResources, render3D, paint and unload, and
 * RaceScreen's loadRace, render3D, paint and release.
 */
public abstract class GameBase {
    /** The landscape buffer and its Graphics (BikeSelectScreen: buffer, RaceScreen: graphics). */
    public static Image bufferImage;
    public static Graphics bufferGraphics, buffer, graphics;
    /** The canvas Graphics the buffer is copied to. */
    public static Graphics screenGraphics;
    public static Graphics3D renderer3D;
    /** The menus' view (camera) and the race's (viewCamera). */
    public static Camera camera, viewCamera;
    /** Clear the 3D target: background in the menus, backgroundLayer in the race. */
    public static Background background;
    public static Background backgroundLayer;
    public static BitmapFont font, text;
    public static BitmapFont highlightFont;
    public static BitmapFont header, scoreFont;
    public static HudRenderer hud;
    public static String lastStatus = "", debugText = "";
    /** When the pause screen was left; the frame time does not count the pause. */
    public static long resumeTime;
    public static double spinSpeed = 0.3;
    private static long lastFrame;

    /** Milliseconds since the previous frame (BikeSelectScreen frameTime, RaceScreen frameDelta). */
    public int frameTime, frameDelta;
    /** The race clock, advanced by RaceScreen alone. */
    public int gameTime;

    static {
        background = new Background();
        backgroundLayer = new Background();
    }

    /** Resets the frame clock before a scene's first frame. */
    public static void resetGame() {
        lastFrame = 0;
    }

    public void init() {
        loadResources();
        loadRace();
    }

    public void beginFrame() {
        long now = System.currentTimeMillis();
        long from = Math.max(lastFrame, resumeTime);
        frameTime = frameDelta = lastFrame == 0 ? 0 : (int) (now - from);
        lastFrame = now;
    }

    public void update() {
    }

    public void handleInput() {
    }

    public void render() {
        render3D();
        renderer3D.releaseTarget();
        paint();
    }

    public void dispose() {
        unload();
        release();
    }

    public void loadResources() {
    }

    public void loadRace() {
    }

    public void render3D() {
    }

    public void paint() {
    }

    public void unload() {
    }

    public void release() {
    }
}
