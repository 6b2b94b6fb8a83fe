/*
 * Runs a rotated, full-screen MIDP game canvas. Each updateState call advances one step: it loads
 * the shared fonts, cameras and audio into GameBase and Display statics, builds one scene per
 * stage, and then calls that scene's beginFrame, update, handleInput and render in that order. The
 * platform callbacks turn input into bit flags. A press gathers bits in pendingKeys and
 * touchFlags, and a release (or, for keys, the press itself) copies the gathered bits to the
 * public static heldKeys. Touch areas are measured from the sizes of Display's side, button and
 * stunt images. Drags in the middle band of the play screen become an aim angle in degrees, and
 * releaseResources tears the shared statics down again.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;

/**
 * Canvas that runs the game as a state machine driven by updateState(): 5 -> 4 loads shared
 * resources, 2 builds the scene for the current stage, 6 resets input and game, 0 runs frames, 1
 * disposes the scene before rebuilding it, and 3 shows the pause screen. The buffer is drawn
 * rotated, so "Y" fields hold raw horizontal touch positions and "X" fields hold screenHeight minus
 * the raw horizontal position.
 */
public final class GameScreen extends GameCanvas {

    /**
     * Public and static so other classes can reach the MIDlet; the constructor sets it and
     * releaseResources clears it.
     */
    public static MainMIDlet midlet;
    /**
     * The scene that state 0 drives each frame; state 2 replaces it, and state 1 and
     * releaseResources dispose it.
     */
    private GameBase currentScene;
    /**
     * Created once in state 4. State 6 hides it, and state 1 closes it only when it is not
     * visible.
     */
    private MenuOverlay pauseMenu;

    /**
     * Bits of the keys now held: keyPressed ORs a bit in and keyReleased flips the same bit back
     * with XOR.
     */
    private static int keyBits = 0;
    /**
     * Bits gathered since the last publish. keyPressed and pointerReleased copy it to heldKeys and
     * clear it, and states 2 and 6 also clear it.
     */
    private int pendingKeys = 0;

    /**
     * Current step of the state machine; changeStage, pointerReleased and updateState itself write
     * it.
     */
    private int state;
    /**
     * Chooses the scene that state 2 builds. pointerPressed also tests stage 1 to enable the menu
     * button areas.
     */
    private int stage = 0;

    /**
     * Raw y of the latest press, or -1 after a resume tap; the release tests reuse this press
     * position, not the release position.
     */
    public static int pointerY = -1;
    /**
     * screenHeight minus the raw x of the latest press, or -1 after a resume tap. For example,
     * with screenHeight 240, a raw x of 0 is stored as 240.
     */
    public static int pointerX = -1;

    /**
     * Touch bits of the areas now pressed: a press ORs the area's bit in, and the matching release
     * XORs it back out.
     */
    private static int touchFlags = 0;
    /**
     * Published input bits: pendingKeys as of the last key press or pointer release. State 6
     * clears it.
     */
    public static int heldKeys = 0;
    /**
     * Start and current points of an aim drag, in the same swapped form as pointerY and pointerX;
     * a release in screen state 0 sets all four back to -1.
     */
    public int dragStartY = -1;
    public int dragStartX = -1;
    public int dragY = -1;
    public int dragX = -1;
    /**
     * Bit of the area hit by the latest press. A release sets it to 10, and a press on a
     * Projectiles entry sets it to 0.
     */
    public static int lastTouch = -1;
    /**
     * Point of the latest drag event, in swapped form; a release resets both to -1.
     */
    public static int dragCurY = -1;
    public static int dragCurX = -1;
    /**
     * Set by each drag event. A key press clears it, and so does a release at the same spot the
     * press recorded.
     */
    public static boolean isDragging = false;
    /**
     * True only until the first frame of state 0 ends, because the time spent loading before that
     * frame would otherwise exceed the pause threshold.
     */
    private boolean firstFrame = true;
    /**
     * Time of the previous frame or of the last resume; the gap from it decides whether state 0
     * pauses.
     */
    private long lastFrameTime;
    private int elapsedMillis;
    /**
     * Aim direction in degrees, set by pointerDragged and reset to 0 on a release in screen state
     * 0.
     */
    static float aimAngle = 0.0f;

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased. The canvas starts in
     * state 5 with stage 0, so the first scene built is a Level.
     */
    public GameScreen(MainMIDlet midlet) {
        super(false);
        this.setFullScreenMode(true);
        // If the image cannot be created, the exception is ignored and construction goes on.
        try {
            // the buffer is drawn rotated by 90 degrees, so width and height are swapped
            GameBase.bufferImage = Image.createImage(this.getHeight(), this.getWidth());
        } catch (Exception e) {
        }

        GameScreen.midlet = midlet;
        // Starting in 5 rather than 4 gives one flushGraphics call before the loading step runs.
        this.state = 5;
        this.stage = 0;
        this.lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Only records the request. The next updateState disposes the current scene in state 1, and
     * the call after that builds the new stage's scene in state 2.
     */
    public final void changeStage(int stageId) {
        this.stage = stageId;
        this.state = 1;
    }

    /**
     * Keeps the swapped sizes in step with the rotated layout: the platform height becomes the
     * buffer width. The buffer image is kept; only the graphics handles are fetched again.
     */
    public final void sizeChanged(int width, int height) {
        Display.screenWidth = Display.width = height;
        Display.screenHeight = Display.height = width;
        GameBase.bufferGraphics = GameBase.graphics = GameBase.buffer = GameBase.bufferImage.getGraphics();
        GameBase.screenGraphics = this.getGraphics();
    }

    public final void hideNotify() {
    }

    /**
     * Advances one step per call. Every branch except state 2 ends with flushGraphics, so whatever
     * was drawn into the buffer reaches the screen.
     */
    public final void updateState() {
        switch (this.state) {
            case 0:
                try {
                    // Milliseconds since the previous frame. For example, a previous frame at
                    // 10000 and a current time of 13000 give 3000, which is above 2500 and moves
                    // the machine to state 3.
                    this.elapsedMillis = (int) (System.currentTimeMillis() - this.lastFrameTime);

                    if (this.elapsedMillis > 2500 && !this.firstFrame && this.state != 6) {
                        GameBase.lastStatus = "Paused-- true";
                        if (this.state == 0) {
                            this.state = 3;
                            if (Display.audio != null) {
                                // Audio is paused only if it was created in state 4.
                                Display.audio.pause();
                            }
                        }
                    }
                    // The frame still runs once after a pause is detected; the pause screen shows
                    // from the next call.
                    this.lastFrameTime = System.currentTimeMillis();
                    // If any of these scene calls throws, the error is printed, the rest of the
                    // frame is skipped, and the buffer is still flushed.
                    this.currentScene.beginFrame();
                    this.currentScene.update();
                    this.currentScene.handleInput();
                    this.currentScene.render();
                    this.firstFrame = false;

                } catch (Exception e) {
                    System.out.println("GameState ");
                    e.printStackTrace();
                }
                break;

            case 1:
                // On the first build there is nothing to dispose. System.gc asks the VM to reclaim
                // the old scene before the new one is created.
                if (this.currentScene != null) {
                    if (this.pauseMenu != null && !this.pauseMenu.visible) {
                        this.pauseMenu.close();
                    }
                    this.currentScene.dispose();
                    System.gc();
                }
                this.state = 2;

                break;
            case 2:
                try {
                    try {
                        // Stages 2, 4 and 6 all build LevelScene(3); the other stages from 0 to 7
                        // each build their own scene type.
                        switch (this.stage) {
                            case 0:
                                this.currentScene = new Level();
                                break;
                            case 1:
                                this.currentScene = new BikeSelectScreen();
                                break;
                            case 2:
                                this.currentScene = new LevelScene(3);
                                break;
                            case 3:
                                this.currentScene = new ResultScene(0);
                                break;
                            case 4:
                                this.currentScene = new LevelScene(3);
                                break;
                            case 5:
                                this.currentScene = new GameplayScene(0);
                                break;
                            case 6:
                                this.currentScene = new LevelScene(3);
                                break;
                            case 7:
                                this.currentScene = new ExtraScene(0);
                                break;
                        }
                    } catch (Exception e) {
                        System.out.println("creating objects error  " + this.currentScene);
                        e.printStackTrace();
                    }
                    // init runs after construction, and state 6 then prepares the input before the
                    // first frame is played.
                    this.currentScene.init();
                    this.state = 6;
                    this.pendingKeys = 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // a freshly created scene is not flushed in this frame
                return;

            case 5:
                this.state = 4;
                break;
            case 4:
                // The swapped Display sizes are set before anything that lays itself out against
                // them is created.
                Display.screenWidth = Display.width = this.getHeight();
                Display.screenHeight = Display.height = this.getWidth();

                // The ModelLoader is built only for the work its constructor does; the instance is
                // not kept.
                new ModelLoader();
                Display.settings = new Settings();
                Display.audio = new Audio();
                // The drawing targets must exist before the fonts and HudRenderer below, which all
                // receive bufferGraphics.
                GameBase.bufferGraphics = GameBase.graphics = GameBase.buffer = GameBase.bufferImage.getGraphics();
                GameBase.screenGraphics = this.getGraphics();
                GameBase.renderer3D = Graphics3D.getInstance();

                GameBase.camera = new Camera();
                GameBase.viewCamera = new Camera();
                GameBase.camera.setPerspective(90.0F, 0.1F, 800.0F);
                // font and text name one BitmapFont, as do header and scoreFont, so a change made
                // through one name shows through the other.
                GameBase.font = GameBase.text = new BitmapFont(GameBase.bufferGraphics, "7s_Font", 1);
                GameBase.highlightFont = new BitmapFont(GameBase.bufferGraphics, "7s_Font_ColorChange", 1);
                GameBase.header = GameBase.scoreFont = new BitmapFont(GameBase.bufferGraphics, "7s_BigFont", 2);
                GameBase.hud = new HudRenderer(GameBase.bufferGraphics);
                // State 6 uses pauseMenu, so this state must run before the first state 6.
                this.pauseMenu = new MenuOverlay(this);
                // Goes straight to state 2 and builds the scene for stage, which is 0 after
                // construction.
                this.state = 2;
                break;
            case 3:
                // While paused, each call clears the buffer to black and draws font row 39 on it.
                GameBase.bufferGraphics.setColor(0);
                GameBase.bufferGraphics.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
                // If row 39 is wider than the rotated screen width, it is drawn with drawCaption
                // at a fixed position. Otherwise it is centred horizontally. For example, with
                // screenWidth 320 and a row 200 wide, x is 160 - 100 = 60.
                if (GameBase.font.measureRow(39) > Display.screenWidth) {
                    GameBase.font.drawCaption(39, 5, (Display.screenHeight >> 1) - 8);
                } else {
                    GameBase.font.drawRow(39, (Display.screenWidth >> 1) - (GameBase.font.measureRow(39) >> 1), (Display.screenHeight >> 1) - (Display.screenHeight >> 3));
                }
                // TRANS_ROT90 turns the height-by-width buffer back into the shape of the screen.
                GameBase.screenGraphics.drawRegion(GameBase.bufferImage, 0, 0, GameBase.bufferImage.getWidth(), GameBase.bufferImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
                break;

            case 6:
                // Prepares play: the menu is hidden, published and pending input are cleared,
                // GameBase.resetGame runs, and the next call plays frames.
                MenuOverlay menu = this.pauseMenu;
                menu.visible = false;
                System.gc();
                GameScreen.heldKeys = 0;
                this.pendingKeys = 0;
                this.state = 0;
                GameBase.resetGame();
                break;
        }
        this.flushGraphics();
    }

    /**
     * Records the press and may start an aim drag. It then tests the areas in a fixed order and
     * ORs the bit of the first area that matches into touchFlags and pendingKeys; those bits are
     * published only on release.
     */
    public final void pointerPressed(int x, int y) {
        try {
            // the screen is rotated, so stored pointer coordinates are swapped
            GameScreen.pointerY = y;
            // Example: with screenHeight 240, a raw touch at x = 40 is stored as pointerX = 200.
            GameScreen.pointerX = Display.screenHeight - x;
            // A drag start is recorded only in screen state 0; otherwise dragStartY keeps its
            // earlier value, which is -1 after a release in state 0.
            if (Display.screen != null && Display.screen.state == 0) {
                // This test uses the raw y (the buffer's horizontal axis) against the side image
                // bounds, so only touches in the area between the side images can start an aim drag.
                if (y > Display.sideImage.getWidth() && y < Display.screenWidth - Display.sideImage.getWidth()) {
                    this.dragStartY = y;
                    this.dragStartX = Display.screenHeight - x;
                }
            }
            // While paused, a press only records its position; pointerReleased then resumes play.
            if (this.state == 3) {
                return;
            }
            // Play area: pointerY between the two side strips, and pointerX from 0 up to
            // screenHeight minus the buttonImage height minus one.
            if ((Level.mode == 4 || Display.screen != null && Display.screen.state == 2 && Display.screen.cameraPhase == 1) && pointerY >= Display.sideImage.getWidth() && pointerY <= Display.screenWidth - Display.sideImage.getWidth() && pointerX >= 0 && pointerX <= Display.screenHeight - Display.buttonImage.getHeight() - 1) {
                GameScreen.touchFlags |= 32768;
                this.pendingKeys |= 32768;
                GameScreen.lastTouch = 32768;
            } else if ((Display.screen == null || (this.stage == 1 || Display.screen.state == 5)) && pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.buttonImage.getWidth() >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1)) && pointerX >= (Display.screenHeight >> 1) - (Display.buttonImage.getHeight() >> 1) + (Display.buttonImage.getHeight() + 20) && pointerX <= (Display.screenHeight >> 1) + (Display.buttonImage.getHeight() >> 1) + (Display.buttonImage.getHeight() + 20)) {
                GameScreen.touchFlags |= 1;
                this.pendingKeys |= 1;
                GameScreen.lastTouch = 1;
            } else if ((Display.screen == null || (this.stage == 1 || Display.screen.state == 5)) && pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.buttonImage.getWidth() >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1)) && pointerX >= (Display.screenHeight >> 1) - (Display.buttonImage.getHeight() >> 1) - (Display.buttonImage.getHeight() + 20) && pointerX <= (Display.screenHeight >> 1) + (Display.buttonImage.getHeight() >> 1) - (Display.buttonImage.getHeight() + 20)) {
                GameScreen.touchFlags |= 2;
                this.pendingKeys |= 2;
                GameScreen.lastTouch = 2;
            } else if ((Display.screen == null || (this.stage == 1 || Display.screen.state == 5)) && pointerY >= (Display.sideImage.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1) && pointerY <= (Display.sideImage.getWidth() >> 1) + (Display.buttonImage.getWidth() >> 1) && pointerX >= (Display.screenHeight >> 1) - (Display.buttonImage.getHeight() >> 1) && pointerX <= (Display.screenHeight >> 1) + (Display.buttonImage.getHeight() >> 1)) {
                GameScreen.touchFlags |= 4;
                this.pendingKeys |= 4;
                GameScreen.lastTouch = 4;
            } else if ((Display.screen == null || (this.stage == 1 || Display.screen.state == 5)) && pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.buttonImage.getWidth() >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1)) && pointerX >= (Display.screenHeight >> 1) - (Display.buttonImage.getHeight() >> 1) && pointerX <= (Display.screenHeight >> 1) + (Display.buttonImage.getHeight() >> 1)) {
                GameScreen.touchFlags |= 8;
                this.pendingKeys |= 8;
                GameScreen.lastTouch = 8;
            } else if (pointerY >= (Display.sideImage.getWidth() >> 1) - (Display.leftButton.getWidth() >> 1) && pointerY <= (Display.sideImage.getWidth() >> 1) + (Display.leftButton.getWidth() >> 1) && pointerX >= (Display.screenHeight - (Display.leftButton.getHeight() + 7)) && pointerX <= (Display.screenHeight - 7)) {
                GameScreen.touchFlags |= 32;
                this.pendingKeys |= 32;
                GameScreen.lastTouch = 32;
            } else if (pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.rightButton.getWidth() >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.rightButton.getWidth() >> 1)) && pointerX >= (Display.screenHeight - (Display.rightButton.getHeight() + 7)) && pointerX <= (Display.screenHeight - 7)) {
                GameScreen.touchFlags |= 64;
                this.pendingKeys |= 64;
                GameScreen.lastTouch = 64;
            } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= (Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerY <= (Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) + 30 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) + 30) {
                GameScreen.touchFlags |= 128;
                this.pendingKeys |= 128;
                GameScreen.lastTouch = 128;
            } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) + 30 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) + 30) {
                GameScreen.touchFlags |= 256;
                this.pendingKeys |= 256;
                GameScreen.lastTouch = 256;
            } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= (Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerY <= (Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) - 60 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) - 60) {
                GameScreen.touchFlags |= 1024;
                this.pendingKeys |= 1024;
                GameScreen.lastTouch = 1024;
            } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) - 60 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) - 60) {
                GameScreen.touchFlags |= 2048;
                this.pendingKeys |= 2048;
                GameScreen.lastTouch = 2048;
            } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= (Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerY <= (Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) - 15 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) - 15) {
                GameScreen.touchFlags |= 4096;
                this.pendingKeys |= 4096;
                GameScreen.lastTouch = 4096;
            } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) - 15 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) - 15) {
                GameScreen.touchFlags |= 8192;
                this.pendingKeys |= 8192;
                GameScreen.lastTouch = 8192;
            } else if (BikeSelectScreen.currentState == 4 || (Display.screen != null && Display.screen.state == 1)) {
                if (pointerY >= Display.sideImage.getWidth() + 20 && pointerY <= Display.sideImage.getWidth() + 20 + GameBase.font.measureRow(9) && pointerX >= Display.screenHeight - 15 - 105 - 10 && pointerX <= Display.screenHeight - 15 - 105 + 17 + 10) {
                    GameScreen.touchFlags |= 65536;
                    this.pendingKeys |= 65536;
                    GameScreen.lastTouch = 65536;
                }
                if (pointerY >= Display.sideImage.getWidth() + 20 && pointerY <= Display.sideImage.getWidth() + 20 + GameBase.font.measureRow(10) && pointerX >= Display.screenHeight - 15 - 70 - 10 && pointerX <= Display.screenHeight - 15 - 70 + 17 + 10) {
                    GameScreen.touchFlags |= 131072;
                    this.pendingKeys |= 131072;
                    GameScreen.lastTouch = 131072;
                }
            }

            // Runs after the area tests: a press within the width of row 10 and a band around any
            // Projectiles entry sets lastTouch to 0, replacing the bit recorded above.
            for (int index = 0; index < Projectiles.count; ++index) {
                if (pointerY >= Projectiles.xs[index] && pointerY <= Projectiles.xs[index] + GameBase.font.measureRow(10) && pointerX >= Projectiles.ys[index] - 10 && pointerX <= Projectiles.ys[index] + 17 + 10) {
                    GameScreen.lastTouch = 0;
                }

            }

        } catch (Exception e) {
            System.out.println("11 " + this.stage);
            e.printStackTrace();
        }
    }

    /**
     * Presses while paused are ignored. Each case maps a soft key or keypad code to the same bit a
     * touch area uses; for example, '7' gives 4096, the same as a stunt area. Bits 16 and 512 come
     * only from keys.
     */
    public final void keyPressed(int keyCode) {
        if (this.state == 3) {
            return;
        }
        switch (keyCode) {
            case -5:
            case '5':
                GameScreen.keyBits |= 0x10;
                this.pendingKeys |= 16;
                break;
            case -3:
            case '4':
                GameScreen.keyBits |= 4;
                this.pendingKeys |= 4;
                break;
            case -4:
            case '6':
                GameScreen.keyBits |= 8;
                this.pendingKeys |= 8;
                break;
            case -21:
            case -6:
                GameScreen.keyBits |= 32;
                this.pendingKeys |= 32;
                break;
            case '2':
            case -1:
                GameScreen.keyBits |= 1;
                this.pendingKeys |= 1;
                break;
            case '8':
            case -2:
                GameScreen.keyBits |= 2;
                this.pendingKeys |= 2;
                break;
            case -22:
            case -7:
                GameScreen.keyBits |= 64;
                this.pendingKeys |= 64;
                break;
            case '7':
                GameScreen.keyBits |= 4096;
                this.pendingKeys |= 4096;
                break;
            case '9':
                GameScreen.keyBits |= 8192;
                this.pendingKeys |= 8192;
                break;
            case '0':
                GameScreen.keyBits |= 512;
                this.pendingKeys |= 512;
                break;
            case '#':
                GameScreen.keyBits |= 128;
                this.pendingKeys |= 128;
                break;
            case '1':
                GameScreen.keyBits |= 1024;
                this.pendingKeys |= 1024;
                break;
            case '3':
                GameScreen.keyBits |= 2048;
                this.pendingKeys |= 2048;
                break;
            case '*':
                GameScreen.keyBits |= 256;
                this.pendingKeys |= 256;
                break;
        }
        // A key acts at once, as a tap on its button does on release.
        GameScreen.heldKeys = this.pendingKeys;
        this.pendingKeys = 0;
        // A key press also clears the drag flag.
        GameScreen.isDragging = false;
    }

    /**
     * Publishes the pending bits before anything else, so a resume tap also hands on whatever was
     * gathered.
     */
    public final void pointerReleased(int x, final int y) {
        GameScreen.heldKeys = this.pendingKeys;
        this.pendingKeys = 0;
        // A release while paused with x other than 0 resumes play. Audio resumes only when
        // Audio.enabled is set, and the machine goes back to state 0.
        if (this.state == 3 && x != 0) {
            if (Audio.enabled) {
                Display.audio.resume();
            }
            this.state = 0;
            // This resume time is set for GameBase, as a reference point for the time that passed
            // while paused; the frame gap is measured from it too. The tap selects nothing.
            GameBase.resumeTime = System.currentTimeMillis();
            this.lastFrameTime = GameBase.resumeTime;
            GameScreen.pointerY = -1;
            GameScreen.pointerX = -1;
        } else {

            GameScreen.lastTouch = 10;
            // Compares in the same swapped form that pointerPressed stores, so a release at the
            // press spot clears the drag flag.
            if (GameScreen.pointerY == y && GameScreen.pointerX == Display.screenHeight - x) {
                GameScreen.isDragging = false;
            }
            GameScreen.dragCurY = -1;
            GameScreen.dragCurX = -1;

            try {
                // The release tests use the press position in pointerY and pointerX and XOR the
                // bit out of touchFlags, so a press and release over the same area leave that bit
                // clear. The play-area test here also accepts screen state 3.
                if ((Level.mode == 4 || (Display.screen != null && ((Display.screen.state == 2 && Display.screen.cameraPhase == 1) || Display.screen.state == 3))) && pointerY >= Display.sideImage.getWidth() && pointerY <= Display.screenWidth - Display.sideImage.getWidth() && pointerX >= 0 && pointerX <= Display.screenHeight - Display.buttonImage.getHeight() - 1) {
                    GameScreen.touchFlags ^= 32768;
                } else if ((Display.screen == null || (this.stage == 1 || Display.screen.state == 5)) && pointerY >= (Display.screenWidth - Display.buttonImage.getWidth()) - ((Display.sideImage.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1)) && pointerY <= (Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1))) && pointerX >= (Display.screenHeight >> 1) - (Display.buttonImage.getHeight() >> 1) + (Display.buttonImage.getHeight() + 20) && pointerX <= (Display.screenHeight >> 1) + (Display.buttonImage.getHeight() >> 1) + (Display.buttonImage.getHeight() + 20)) {
                    GameScreen.touchFlags ^= 1;
                } else if ((Display.screen == null || (this.stage == 1 || Display.screen.state == 5)) && pointerY >= (Display.screenWidth - Display.buttonImage.getWidth()) - ((Display.sideImage.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1)) && pointerY <= (Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1))) && pointerX >= (Display.screenHeight >> 1) - (Display.buttonImage.getHeight() >> 1) - (Display.buttonImage.getHeight() + 20) && pointerX <= (Display.screenHeight >> 1) + (Display.buttonImage.getHeight() >> 1) - (Display.buttonImage.getHeight() + 20)) {
                    GameScreen.touchFlags ^= 2;
                } else if ((Display.screen == null || (this.stage == 1 || Display.screen.state == 5)) && pointerY >= (Display.sideImage.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1) && pointerY <= (Display.sideImage.getWidth() >> 1) + (Display.buttonImage.getWidth() >> 1) && pointerX >= (Display.screenHeight >> 1) - (Display.buttonImage.getHeight() >> 1) && pointerX <= (Display.screenHeight >> 1) + (Display.buttonImage.getHeight() >> 1)) {
                    GameScreen.touchFlags ^= 4;
                } else if ((Display.screen == null || (this.stage == 1 || Display.screen.state == 5)) && pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.buttonImage.getWidth() >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1)) && pointerX >= (Display.screenHeight >> 1) - (Display.buttonImage.getHeight() >> 1) && pointerX <= (Display.screenHeight >> 1) + (Display.buttonImage.getHeight() >> 1)) {
                    GameScreen.touchFlags ^= 8;
                } else if (pointerY >= (((Display.sideImage.getWidth() >> 1) - (Display.leftButton.getWidth() >> 1))) && pointerY <= (((Display.sideImage.getWidth() >> 1) + (Display.leftButton.getWidth() >> 1))) && pointerX >= (Display.screenHeight - (Display.leftButton.getHeight() + 7)) && pointerX <= (Display.screenHeight - 7)) {
                    GameScreen.touchFlags ^= 32;
                } else if (pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.rightButton.getWidth() >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.rightButton.getWidth() >> 1)) && pointerX >= (Display.screenHeight - (Display.rightButton.getHeight() + 7)) && pointerX <= (Display.screenHeight - 7)) {
                    GameScreen.touchFlags ^= 64;
                }
                // This chain is a separate if from the one above, so one release can flip one bit
                // in each.
                if (Display.screen != null && Display.screen.state == 0 && pointerY >= (Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerY <= (Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) + 30 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) + 30) {
                    GameScreen.touchFlags ^= 128;
                } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) + 30 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) + 30) {
                    GameScreen.touchFlags ^= 256;
                } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= (Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerY <= (Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) - 60 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) - 60) {
                    GameScreen.touchFlags ^= 1024;
                } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) - 60 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) - 60) {
                    GameScreen.touchFlags ^= 2048;
                } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= (Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerY <= (Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) - 15 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) - 15) {
                    GameScreen.touchFlags ^= 4096;
                } else if (Display.screen != null && Display.screen.state == 0 && pointerY >= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerY <= Display.screenWidth - ((Display.sideImage.getWidth() >> 1) - (Display.screen.stuntsImage.getWidth() / 6 >> 1)) && pointerX >= (Display.screenHeight >> 1) - (Display.screen.stuntsImage.getHeight() >> 1) - 15 && pointerX <= (Display.screenHeight >> 1) + (Display.screen.stuntsImage.getHeight() >> 1) - 15) {
                    GameScreen.touchFlags ^= 8192;
                } else if (BikeSelectScreen.currentState == 4 || (Display.screen != null && Display.screen.state == 1)) {
                    if (pointerY >= Display.sideImage.getWidth() + 20 && pointerY <= Display.sideImage.getWidth() + 20 + GameBase.font.measureRow(9) && pointerX >= Display.screenHeight - 15 - 105 - 10 && pointerX <= Display.screenHeight - 15 - 105 + 17 + 10) {
                        GameScreen.touchFlags ^= 65536;
                    }
                    if (pointerY >= Display.sideImage.getWidth() + 20 && pointerY <= Display.sideImage.getWidth() + 20 + GameBase.font.measureRow(10) && pointerX >= Display.screenHeight - 15 - 70 - 10 && pointerX <= Display.screenHeight - 15 - 70 + 17 + 10) {
                        GameScreen.touchFlags ^= 131072;
                    }
                }
                // Lifting the finger on the play screen ends the aim drag and returns aimAngle to
                // 0.
                if (Display.screen != null && Display.screen.state == 0) {
                    this.dragStartY = -1;
                    this.dragStartX = -1;
                    this.dragY = -1;
                    this.dragX = -1;
                    GameScreen.aimAngle = 0.0f;
                }

            } catch (Exception e) {
                System.out.println("22 " + this.stage);
                e.printStackTrace();
            }
        }
    }

    /**
     * The platform passes x first, so the parameter named y holds the raw x and the one named x
     * holds the raw y. They are stored in the same swapped form that pointerPressed uses.
     */
    public final void pointerDragged(int y, int x) {
        GameScreen.isDragging = true;
        GameScreen.dragCurY = x;
        GameScreen.dragCurX = Display.screenHeight - y;
        if (Display.screen != null && Display.screen.state == 0) {
            // The aim changes only when the drag began between the side strips, a test
            // pointerPressed also makes before it sets dragStartY.
            if (this.dragStartY > Display.sideImage.getWidth()
                    && this.dragStartY < Display.screenWidth - Display.sideImage.getWidth()) {
                this.dragY = x;
                this.dragX = Display.screenHeight - y;
                double deltaY = this.dragStartY - this.dragY;
                double deltaX = this.dragStartX - this.dragX;

                double angleRad;
                // Handles the vertical case without dividing by zero: a deltaX of 0 gives +90 or
                // -90 degrees, chosen by the sign of deltaY.
                if (deltaX == 0.0)
                    angleRad = deltaY >= 0.0 ? Math.PI / 2 : -Math.PI / 2;
                else {
                    double atanVal = MeshRenderer.atan(deltaY / deltaX);
                    // A negative deltaX moves the result into the opposite half-plane. For
                    // example, deltaY 10 and deltaX -10 give an atan of -π/4, which is at most 0,
                    // so π is added: 3π/4, stored as 135 degrees.
                    if (deltaX < 0.0D)
                        angleRad = atanVal <= 0.0D ? atanVal + Math.PI : atanVal - Math.PI;
                    else
                        angleRad = atanVal;
                }

                aimAngle = (float) angleRad;
                aimAngle = (float) (aimAngle * 180.0f / Math.PI);
            }
            // After the angle is set, dragY is held strictly between the side strips. With
            // sideImage width 60 and screenWidth 320 it stays in 61..259, so a dragY of -1 becomes
            // 61.
            if (this.dragY <= Display.sideImage.getWidth()) {
                this.dragY = Display.sideImage.getWidth() + 1;
            }
            if (this.dragY >= Display.screenWidth - Display.sideImage.getWidth()) {
                this.dragY = Display.screenWidth - Display.sideImage.getWidth() - 1;
            }
        }
    }

    /**
     * Each case flips the bit that the matching keyPressed case set, using the same code-to-bit
     * map. Unlike keyPressed, it also runs while paused.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -5:
            case '5':
                GameScreen.keyBits ^= 16;
                break;
            case -3:
            case '4':
                GameScreen.keyBits ^= 4;
                break;
            case -4:
            case '6':
                GameScreen.keyBits ^= 8;
                break;
            case -21:
            case -6:
                GameScreen.keyBits ^= 32;
                break;
            case '2':
            case -1:
                GameScreen.keyBits ^= 1;
                break;
            case '8':
            case -2:
                GameScreen.keyBits ^= 2;
                break;
            case -22:
            case -7:
                GameScreen.keyBits ^= 64;
                break;
            case '7':
                GameScreen.keyBits ^= 4096;
                break;
            case '9':
                GameScreen.keyBits ^= 8192;
                break;
            case '0':
                GameScreen.keyBits ^= 512;
                break;
            case '#':
                GameScreen.keyBits ^= 128;
                break;
            case '1':
                GameScreen.keyBits ^= 1024;
                break;
            case '3':
                GameScreen.keyBits ^= 2048;
                break;
            case '*':
                GameScreen.keyBits ^= 256;
                break;
        }
    }

    /**
     * Disposes the scene and menu, releases the audio, and sets the shared static references to
     * null so they no longer hold these objects.
     */
    public final void releaseResources() {
        midlet = null;
        if (this.currentScene != null) {
            this.currentScene.dispose();
        }
        this.currentScene = null;
        if (this.pauseMenu != null) {
            this.pauseMenu.dispose();
        }
        this.pauseMenu = null;
        Display.pending = null;
        Display.screen = null;
        if (Display.audio != null) {
            Display.audio.release();
        }
        Display.audio = null;
        Display.settings = null;
        Display.leftButton = null;
        Display.rightButton = null;
        Display.extraImage = null;
        Display.iconImage = null;
    }

}
