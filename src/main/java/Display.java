import javax.microedition.lcdui.Image;

/**
 * Static state shared by the canvas, the menus and the races: the buffer size, the shared UI
 * images, the menu and race globals and the objects built at start. Several files name the same
 * value differently; where a name could not be pointed at one spelling, each place that makes the
 * value sets every name of it.
 */
public final class Display {
    /** Size of the landscape buffer (RaceScreen's width and height). */
    public static int screenWidth, screenHeight, width, height;

    /** The side strip; RaceScreen calls it sideBar. */
    public static Image sideImage, sideBar;
    /** The arrow button; GameScreen and RaceScreen call it buttonImage. */
    public static Image panelImage, buttonImage;
    /** The marker over a pressed button; RaceScreen calls it badgeImage. */
    public static Image pointerImage, badgeImage;
    /** The confirm button (key 64). */
    public static Image rightButton;
    /** The back button (key 32). */
    public static Image leftButton;
    public static Image menuImage;
    /** Corner art. */
    public static Image cornerImage;
    /** Menu backdrop. */
    public static Image backgroundImage;
    public static Image extraImage, iconImage;

    public static Settings settings;
    /** The music player. */
    public static Audio audio;
    /** The canvas as the stage switcher (changeStage) and holder of the aim drag. */
    public static GameScreen navigator;
    /** The running race, or null. */
    public static RaceScreen screen;
    public static Object pending;

    /** Event of the world, 0..5. */
    public static int event;
    /** The player's bike, 1..4. */
    public static int selectedBike = 1;
    /** World, 0..2. */
    public static int world;
    /** Track file number 1..6 (/N.sp, /trackN.m3g ...). */
    public static int trackIndex = 1;
    /** A race started from the garage: no stars, back to the main menu. */
    public static boolean quickRace;
    /** A saved career exists. */
    public static boolean careerMode;
    /** Highest open world, 0..2. */
    public static int unlockedLevel;
    public static boolean allUnlocked;
    /** Events won per world. */
    public static int[] levelStars = new int[3];
    /** Vibration on or off (labels 7/10). */
    public static boolean vibrationOn = true;
    public static boolean unlockPending;
    public static int startTicks;

    /** Laps of every event (the lap-times event has three targets). */
    public static int lapCount = 3;
    public static String[] bikeNames = {"/bike1", "/bike2", "/bike3", "/bike4"};
    /** Bonus points of a won event, by event. */
    public static int[] bonusTable = {100, 150, 200, 250, 300, 350};
    /** World score totals (Records.scores[19 + world]) that open world 1 and world 2. */
    public static int[] stageTargets = {2000, 2500};
    /**
     * Points of the award banner, by award index - 4: the 1st, 2nd, 3rd and further stunts of a
     * jump. Sized to the targets of the info pages: 200-300 points in event 1, 20-25 stunts in 5.
     */
    public static int[] awardPoints = {10, 20, 30, 50};

    private Display() {
    }

    /** Loads the shared UI images, at start before the first frame. */
    static void loadImages() throws java.io.IOException {
        sideImage = sideBar = Image.createImage("/7s_side.png");
        panelImage = buttonImage = Image.createImage("/7s_arrow.png");
        pointerImage = badgeImage = Image.createImage("/7s_pointer.png");
        rightButton = Image.createImage("/7s_ok.png");
        leftButton = Image.createImage("/7s_back.png");
        menuImage = Image.createImage("/7s_menu.png");
        cornerImage = Image.createImage("/7s_corner.png");
        backgroundImage = Image.createImage("/7s_bg.png");
    }

    /** World position to buffer pixels through the race camera and the 3D viewport. */
    public static int[] project(float x, float y, float z) {
        return GameBase.viewCamera.project(x, y, z);
    }
}
