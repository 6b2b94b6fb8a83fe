import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: boots MicroEmulator in-process and headless (what org.microemu.app.Headless does:
 * MIDlet loaded by the system class loader, resizable device of 240x320; the record stores are
 * files under a temporary user.home of this JVM, so they outlive a restart of the MIDlet)
 * and gives tests the MIDlet, its current Displayable, input injection and the painted screen.
 *
 * Each start() builds a fresh emulator and destroys the MIDlet a previous start() left running,
 * so several tests in one JVM can each start their own MIDlet. Static state of the game itself
 * (static fields) is NOT reset between starts.
 */
public final class Emulator {
    public static final int WIDTH = 240, HEIGHT = 320;

    private static MIDlet midlet;
    private static NoUiDisplayComponent screen;

    private Emulator() {}

    static {
        try {
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Boots a fresh headless emulator and starts the MIDlet class (name as on the command line). */
    public static synchronized MIDlet start(String midletClassName) {
        stop();
        final NoUiDisplayComponent display = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        List<String> args = new ArrayList<String>();
        String[] a = { "--rms", "file", "--appclassloader", "system",
                "--resizableDevice", String.valueOf(WIDTH), String.valueOf(HEIGHT), midletClassName };
        for (String s : a) args.add(s);
        DeviceEntry defaultDevice = new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false);
        common.initParams(args, defaultDevice, J2SEDevice.class);
        common.initMIDlet(true); // runs startApp() synchronously on this thread
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m == null || !m.getClass().getName().equals(midletClassName)) {
            throw new AssertionError("MIDlet " + midletClassName + " did not start (current: " + m + ");"
                    + " see the emulator's log above");
        }
        screen = display;
        midlet = m;
        return m;
    }

    /** The MIDlet of the last start(). */
    public static MIDlet midlet() { return midlet; }

    /** True once the MIDlet called notifyDestroyed() (or the emulator destroyed it). */
    public static boolean isDestroyed() {
        return midlet == null || MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** Display.getDisplay(midlet).getCurrent(), or null when none or destroyed. */
    public static Displayable current() {
        if (isDestroyed()) return null;
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The current Displayable cast to type, waiting up to timeoutMs for one of that type. */
    public static <T> T current(final Class<T> type, long timeoutMs) {
        waitUntil("current displayable is a " + type.getName(), timeoutMs, () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Polls every 10 ms until cond holds; AssertionError after timeoutMs. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms waiting for: " + what);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    public static void waitUntilDestroyed(long timeoutMs) {
        waitUntil("MIDlet destroyed", timeoutMs, Emulator::isDestroyed);
    }

    private static DisplayAccess displayAccess() {
        if (isDestroyed()) throw new IllegalStateException("MIDlet destroyed");
        Display.getDisplay(midlet); // makes sure the DisplayAccess exists
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    // Input the way the emulator window delivers it: queued on the emulator's event thread
    // (asynchronous: wait for the effect). Coordinates are canvas coordinates.
    public static void pointerPressed(int x, int y) { displayAccess().pointerPressed(x, y); }
    public static void pointerDragged(int x, int y) { displayAccess().pointerDragged(x, y); }
    public static void pointerReleased(int x, int y) { displayAccess().pointerReleased(x, y); }
    public static void tap(int x, int y) { pointerPressed(x, y); pointerReleased(x, y); }
    public static void keyPressed(int keyCode) { displayAccess().keyPressed(keyCode); }
    public static void keyReleased(int keyCode) { displayAccess().keyReleased(keyCode); }

    /** Copy of what was last painted to the device screen (240x320), or null if nothing was painted yet. */
    public static BufferedImage screenshot() {
        J2SEMutableImage img = screen == null ? null : (J2SEMutableImage) screen.getDisplayImage();
        if (img == null) return null;
        BufferedImage copy = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(img.getImage(), 0, 0, null);
        return copy;
    }

    /** Destroys the running MIDlet (if any), as the emulator does when another MIDlet starts. */
    public static synchronized void stop() {
        if (!isDestroyed()) {
            try {
                MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
                if (access != null) access.destroyApp(true);
            } catch (Exception e) {
                throw new AssertionError("destroyApp failed", e);
            }
        }
        midlet = null;
        screen = null;
    }
}
