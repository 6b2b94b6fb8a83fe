/*
 * Runs one race from loading to the results screens as a state machine over the state field.
 * loadRace builds the track, riders and HUD images and then calls resetRace to put everyone on the
 * grid. Each frame, update advances the current state, render draws the 3D scene, and paint draws
 * the 2D overlay for that same state. The phases run intro pan (2), countdown (3), race (0), pause
 * menu (1), finish (4), info pages (5), leave confirmation (6) and a post-win message (7). The
 * static riders array is shared with the rider classes and always holds the player at index 0.
 * Pause-menu entries are kept in Projectiles' slot and position arrays, which update fills and
 * paint reads.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public class RaceScreen extends GameBase {

  private Image trackImage = null;
  /**
   * Static, so every RaceScreen shares one instance. resetRace aims it at the player, state 2
   * phase 0 sets its offset, distance and up vector, and phase 1 moves it with camera.advance.
   */
  static Camera2 camera = new Camera2();//Camera for the intro pan
  /**
   * Phase selector read by both update and paint. The constructor and resetRace set it to 2. From
   * there it goes to 3 (countdown) and then 0 (racing); 1 is the pause menu, 4 the finish screens,
   * 5 the info pages, 6 the leave confirmation and 7 the post-win message.
   */
  protected int state = 0;
  /**
   * nextMode is a pending menu layout. State 1 builds the menu entries for it once, copies it into
   * mode and sets it to -1, so the entries are not rebuilt every frame.
   */
  private int mode, nextMode;
  private Node trackGroup = null;
  private Node envGroup = null;
  TrackSpline trackData = null;
  private Image speedoImage = null;
  private Image lapImage = null;
  private Image posImage = null;
  private Image speedoFont = null;
  private Image lapPosFontBig = null;
  private Image lapPosFontSmall = null;
  public Image timeFont = null;
  public Image watchImage = null;
  private Image playerImage = null;
  private Image enemyImage = null;
  private Image finishImage = null;
  private Image failedImage = null;
  private int finishTimer = 0;
  /**
   * Float pi, used to turn degrees into radians in drawNeedle and in the aim-line edges in paint.
   */
  private float pi = 3.1415927F;
  public static Rider player;
  /**
   * Holds riderCount + 1 entries: riders[0] is the player and riders[i + 1] is aiRiders[i].
   * rankRiders and AiRider.avoid walk this combined array.
   */
  public static Rider[] riders;
  public int riderCount = 0;
  public static AiRider[] aiRiders = null;
  /**
   * Time since startTicks, recomputed each race frame from gameTime. The physics loop runs until
   * accumulatedTicks catches up with it.
   */
  private int elapsedTicks;
  /**
   * Race time already used up by fixed 33-tick physics steps. It is reset to 0 when the countdown
   * starts, so the first race frame replays the whole gap in steps.
   */
  private int accumulatedTicks;
  private int startTicks;
  /**
   * Set by rankRiders when a rider touches the player. paint draws two spark bursts once and then
   * clears it.
   */
  private boolean contactFlag;
  /**
   * Per-spark screen position (x, y) as shorts and velocity as bytes. Both arrays are rebuilt on
   * every drawSparks call.
   */
  private short[][] sparkX;
  private byte[][] sparkVel;
  private Random random = new Random();
  /**
   * Track segment the intro camera sits on during pan phase 0. resetRace sets it to 20 before the
   * field's own initial value is ever used.
   */
  private int segmentIndex = 100;
  /**
   * 0 while update walks the camera backwards along the segments with lookAt; 1 once control has
   * passed to the shared camera and the start key is accepted.
   */
  public int cameraPhase = 0;
  private int menuSelection;
  private FlareEffect flare = null;
  /**
   * Degrees the current countdown child has spun so far, from 0 to just past 180. rotationStep is
   * this frame's increase and gateIndex the child being spun (0 to 3).
   */
  private float rotationAngle = 0.0F;
  private float rotationStep = 0.0F;
  private int gateIndex = 0;
  /**
   * Model with four children, one per countdown stage. showGateModel enables exactly one child at
   * a time.
   */
  private GarageModel countdownModel;
  /**
   * Read together with player.place == 1 to choose between the win and loss paths in update state
   * 4 and paint states 4 and 7.
   */
  public boolean playerWon;
  /**
   * Milliseconds the banner for lap 3 has been shown. Drawing stops once it passes 2000,
   * and resetRace sets it back to 0.
   */
  private int lap3BannerTimer;
  private int menuTimer;
  private int wrongWayTimer;
  private Image wrongWayImage = null;
  private Image leftImage = null;
  private Image rightImage = null;
  private GarageModel startGateModel = null;
  private Node treesGroup = null;
  private GarageModel pointerModel = null;
  /**
   * Score shown on the HUD. It is eased towards pointsA + pointsB by at most 30 per race frame.
   */
  private int score;
  /**
   * Same as lap3BannerTimer, for the label shown while currentLap is 2.
   */
  private int lap2BannerTimer;
  /**
   * Time the messageValue popup has been on screen. paint hides the popup after 1000 and clears
   * both fields once the player is grounded.
   */
  private int messageTimer;
  public int messageValue = 0;
  /**
   * Particles with an index below this count become visible when they next wrap from the bottom.
   * drawParticles raises it by particleSpeed per call, so the effect fills in gradually.
   */
  private int revealCount;
  /**
   * Set to Display.width - 60 in resetRace: one particle per pixel column of the 60-pixel-narrower
   * field that drawParticles uses.
   */
  private int particleCount;
  private int particleSpeed;
  private int[] particleX;
  private int[] particleY;
  private int[] particleVelX;
  private int[] particleColor;
  private boolean[] particleVisible;
  private Image backgroundImage = null;
  float cameraHeading;
  private Image number1Image;
  private Image number2Image;
  private Image number3Image;
  /**
   * Ascending trackPos boundaries chosen per track in resetRace. Chunk i runs from checkpoints[i]
   * to checkpoints[i + 1], and render uses i as the child index in trackGroup, envGroup and
   * treesGroup.
   */
  private int[] checkpoints;
  int pointsA = 0;
  int pointsB = 0;
  public int achievementIndex = -1; //Stores index of current award
  /**
   * 1 while the award banner for achievementIndex is pending. paint clears it after 1000 of
   * achievementTimer, or at once when the player crashes.
   */
  int achievementPending = 0;
  /**
   * Running time for the current lap in the multi-lap case, or a copy of player.finishTime when
   * lapCount is 1. paint state 4 shows it on the results.
   */
  private int lapTimer;
  private int bestLapTime;
  /**
   * Current lap number as update computes it from player.segmentsRidden. The HUD draws it beside
   * lapImage, and the timed labels in paint test it against 2 and 3.
   */
  private int currentLap;
  /**
   * Highest lap number seen so far. When currentLap rises above it, update closes the previous
   * lap's timing.
   */
  private int highestLap;
  private int achievementTimer = 0;
  public boolean lapBannerHidden = false;
  private int endTimer = 0;
  Image scoreImage = null;
  /**
   * sliderAtEnd is returned by font.drawScrolled in paint state 5 and stops further scrolling
   * down. sliderValue is the scroll position, changed by the up and down bits in update state 5.
   */
  private boolean sliderAtEnd;
  private int sliderValue = 0;
  private int turnTimer = 0;
  boolean cameraLocked = false;
  private int menuRow = 1;//current row in menu
  private Image oopsImage = null;
  private Image winFlagImage = null;
  private Image failFlagImage = null;
  private Image modelImage = null;
  private Image pauseImage = null;
  private Image pointsFontImage = null;
  private int menuX;//x coord of menu
  Image stuntsImage = null;
  /**
   * Number of info pages in state 5: 3 when Display.event is 1 or 3, otherwise 2. menuRow wraps
   * within 1..menuCount.
   */
  private int menuCount = 1;
  private int bitmapWidth = 50;
  private int bitmapHeight = 50;
  /**
   * 50×50 buffer filled with one ARGB value in loadRace. paint states 1 and 6 draw it with drawRGB
   * behind the pause menu and the leave confirmation.
   */
  private int[] pixels = null;
  /**
   * Dot product of the track direction at the player with the side vector 20 segments ahead. Its
   * sign picks the left or right arrow in paint, and values within ±0.1 show neither.
   */
  private static float turnRate;
  /**
   * Turns drawParticles on. resetRace sets it per track, and paint switches it off over fixed
   * trackPos ranges on tracks 5 and 6.
   */
  private boolean particlesEnabled = false;
  private float wobbleAngle;
  /**
   * Glyph boundaries in lapPosFontBig: glyph k spans x from fontOffsetsBig[k] to fontOffsetsBig[k
   * + 1], so five entries describe digits 1 to 4. fontOffsetsSmall does the same for
   * lapPosFontSmall.
   */
  private int[] fontOffsetsBig;
  private int[] fontOffsetsSmall;
  /**
   * Length of " " + value from the last number drawn, i.e. the digit count plus one. paint uses it
   * to place the glyph that sits left of the popup number.
   */
  private int digitCount;
  private int[] screenPos;
  /**
   * World rectangle {minX, minZ, maxX, maxZ} that setMarker scales onto the 65×65 minimap.
   */
  private int[] mapBounds;
  /**
   * Minimap pixel positions written by setMarker and read back at once in paint to place the
   * player and rider icons.
   */
  private int[][] markerPos;
  /**
   * bonus collects one tenth of each jump's peak height. bonusBase holds the peak of the current
   * jump, and jumpHeight is this frame's height above player.jumpStartY.
   */
  int bonus;
  private int bonusBase;
  private int jumpHeight;
  private float blinkTimer;
  /**
   * Height of the jump bar this frame, clamped to 0..99 pixels. It is reset to 0 after drawing, so
   * the bar only shows while the player is airborne.
   */
  private int barHeight;
  /**
   * How far the finish or failed banner has slid in from the right edge, in steps of 25 pixels per
   * paint call.
   */
  private int finishOffset;
  /**
   * Y positions of the scroll signs on info page 1, one sign height plus 20 pixels above and below
   * the centred sign.
   */
  private int menuYTop;
  private int menuYBottom;
  private float headingDeg;
  /**
   * 4 or 8. It sets the base fall speed of particles and the stride of the second drawing pass;
   * the first pass uses 2 or 9 instead.
   */
  private int particleStep;
  /**
   * Track chunk the player was found in on the last race frame. render also tests it to decide
   * whether to draw the start gate.
   */
  int currentSegment;
  private Transform viewTransform;
  /**
   * restarting and restartTimer drive the delayed respawn after player.isDone(). wrongWayActive is
   * true while that respawn waits; it freezes turnRate and makes paint blink the wrong-way
   * message.
   */
  private boolean restarting;
  private float restartTimer;
  private boolean wrongWayActive;

  /**
   * Only sets defaults and registers this screen with Display. loadRace must run before the first
   * update or render, because trackData, the riders and every image are still null here.
   */
  RaceScreen(int riderCount) {
    this.fontOffsetsBig = new int[]{0, 10, 24, 38, 52};
    this.fontOffsetsSmall = new int[]{0, 9, 21, 33, 46};
    this.digitCount = 0;
    this.screenPos = new int[2];
    // Values for mapBounds: minX, minZ, maxX, maxZ in world units.
    this.mapBounds = new int[]{-2283, -1898, 2269, 1692};
    this.markerPos = new int[4][2];
    this.bonus = 0;
    this.bonusBase = 0;
    this.blinkTimer = 0.0F;
    this.barHeight = 0;
    this.finishOffset = 0;
    this.particleStep = 4;
    this.currentSegment = 0;
    this.viewTransform = new Transform();
    this.restarting = false;
    this.restartTimer = 0.0F;
    this.wrongWayActive = false;
    // Puts the shared audio into mode 2 and makes this the active screen. state 2 means the
    // first frames after loading run the intro pan.
    Display.audio.release();
    Display.audio.setMode(2);
    this.riderCount = riderCount;
    this.state = 2;
    Display.screen = this;
  }

  /**
   * Loads every resource for Display.trackIndex and Display.selectedBike, builds the player and AI
   * riders, and calls resetRace at the end. resetRace depends on trackData, the models and the
   * rider arrays created above it, so this order must be kept.
   */
  public void loadRace() {
    //Load Images and set camera projection.
    try {
      backgroundLayer.setImage(null);
      Display.audio.stop();
      viewCamera.setPerspective(90.0F, 1.0F, 800.0F);
      this.scoreImage = Image.createImage("/7s_score.png");
      this.wrongWayImage = Image.createImage("/worngWay.png");
      this.speedoImage = Image.createImage("/7s_SpeedoMeter.png");
      this.posImage = Image.createImage("/7s_Pos.png");
      this.lapImage = Image.createImage("/7s_Lap.png");
      this.speedoFont = Image.createImage("/7s_SpeedoMeterFont.png");
      this.lapPosFontBig = Image.createImage("/7s_LapPosFontBig.png");
      this.lapPosFontSmall = Image.createImage("/7s_LapPosFontSmall.png");
      this.timeFont = Image.createImage("/7s_TimeFont.png");
      this.watchImage = Image.createImage("/7s_Watch.png");
      this.leftImage = Image.createImage("/left.png");
      this.rightImage = Image.createImage("/right.png");
      // Track-specific assets are named by appending Display.trackIndex, as are the trees,
      // background, track, spline and env files below.
      this.trackImage = Image.createImage("/7s_Track" + Display.trackIndex + ".png");
      this.playerImage = Image.createImage("/7s_PlayerImage.png");
      this.enemyImage = Image.createImage("/7s_EnemyImage.png");
      this.finishImage = Image.createImage("/7s_Finish.png");
      this.failedImage = Image.createImage("/7s_Failed.png");
      Projectiles.running = false;
      this.contactFlag = false;
      //Load the start gate, trees and pointer models
      this.startGateModel = new GarageModel(ModelLoader.loadModel("/7s_StartGate.m3g"));
      this.treesGroup = ModelLoader.loadModel("/trees" + Display.trackIndex + ".m3g");
      this.pointerModel = new GarageModel(ModelLoader.loadModel("/pointer.m3g"));
      this.backgroundImage = Image.createImage("/bg" + Display.trackIndex + ".png");
      this.number1Image = Image.createImage("/1.png");
      this.number2Image = Image.createImage("/2.png");
      this.number3Image = Image.createImage("/3.png");
      this.oopsImage = Image.createImage("/7s_oops.png");
      this.winFlagImage = Image.createImage("/7s_winFlag.png");
      this.failFlagImage = Image.createImage("/7s_failFlag.png");
      this.modelImage = Image.createImage("/7s_model.png");
      this.pauseImage = Image.createImage("/7s_Pause.png");
      this.stuntsImage = Image.createImage("/7s_Stunts.png");
      this.pointsFontImage = Image.createImage("/7s_PointsFont.png");
      backgroundLayer.setColorClearEnable(false);
    } catch (Exception e) {
      System.out.println("game " + e);
    }

    this.messageValue = 0;
    // These loads sit outside the try, so a failure here propagates to the caller instead of being
    // printed.
    this.trackGroup = ModelLoader.loadModel("/track" + Display.trackIndex + ".m3g");
    this.trackData = new TrackSpline(ModelLoader.loadSpline("/" + Display.trackIndex + ".sp"));
    System.gc();
    //Start loading rider model
    player = new PlayerRider(Display.selectedBike - 1);
    // Child 0 of a rider model gets the bike texture and child 1 the rider texture, both for the
    // player and for the AI riders below.
    ModelLoader.loadTexture((Group) player.model.getChild(0), Display.bikeNames[Display.selectedBike - 1] + ".png", 1);
    ModelLoader.loadTexture((Group) player.model.getChild(1), "/rider/" + Display.selectedBike + ".png", 2);
    player.trackData = this.trackData;
    this.envGroup = ModelLoader.loadModel("/env" + Display.trackIndex + ".m3g");
    // The start gate stands at segment 0. resetRace later resets it and sets its per-track
    // rotation.
    this.startGateModel.translate(this.trackData.segments[0].position.x, this.trackData.segments[0].position.y, this.trackData.segments[0].position.z);
    this.startGateModel.rotate(0.0F, 0.0F, 1.0F, 0.0F);
    aiRiders = new AiRider[this.riderCount];
    // One extra slot so the player fits at index 0 ahead of the AI riders.
    riders = new Rider[this.riderCount + 1];
    System.gc();

    for (int i = 0; i < this.riderCount; ++i) {
      // The AI variant cycles through 0..3, so rider 4 reuses the variant of rider 0.
      aiRiders[i] = new AiRider(i % 4);
      aiRiders[i].trackData = this.trackData;
      riders[i + 1] = aiRiders[i];
    }

    riders[0] = player;
    int riderIndex = 0;
    //Texture the ai riders with the bikes the player did not pick
    if (this.riderCount > 0) {
      // Hands each bike the player did not pick to the next AI rider in order. For example, with
      // selectedBike 2, bikes 1, 3 and 4 texture aiRiders 0, 1 and 2.
      for (int bike = 0; bike < 4; ++bike) {
        if (bike != Display.selectedBike - 1) {
          ModelLoader.loadTexture((Group) aiRiders[riderIndex].model.getChild(0), "/bike" + (bike + 1) + ".png", 1);
          ModelLoader.loadTexture((Group) aiRiders[riderIndex].model.getChild(1), "/rider/" + (bike + 1) + ".png", 2);
          ++riderIndex;
        }
      }
    }

    this.countdownModel = new GarageModel(ModelLoader.loadModel("/7s_321go.m3g"));
    this.countdownModel.scale(1.5F, 1.5F, 1.5F);
    // Tracks below index 5 use the mud flare and the rest use the snow flare; the same split
    // matches resetRace enabling particles only on tracks 5 and 6.
    if (Display.trackIndex < 5) {
      this.flare = new FlareEffect("/flare_mud.png");
    } else {
      this.flare = new FlareEffect("/flare_snow.png");
    }

    // Puts riders on the grid and returns state to 2. It must come after the rider arrays and
    // countdownModel exist.
    this.resetRace();
    this.achievementTimer = 0;
    this.endTimer = 0;
    this.bitmapWidth = this.bitmapHeight = 50;
    this.pixels = new int[this.bitmapWidth * this.bitmapHeight];

    // Every pixel gets the same ARGB value. paint passes this array straight to drawRGB.
    for (int i = 0; i < this.pixels.length; ++i) {
      this.pixels[i] = 1140850824;
    }

    Image.createRGBImage(this.pixels, this.bitmapWidth, this.bitmapHeight, true);
  }

  /**
   * Advances whichever phase state selects and handles its input, reading key bits from
   * GameScreen.heldKeys and touch data from GameScreen.pointerX/Y and lastTouch. Several branches
   * return early so that code later in the same case is skipped.
   */
  public void update() {
    switch (this.state) {
      case 0: //Race
        gameTime += frameDelta;
        //Update game ticks to enable logic refresh at constant rate
        elapsedTicks = gameTime - this.startTicks;
        float stepTime = 0.0F;

        if (player.bumped && Display.vibrationOn) {
          MainMIDlet.vibrate();
        }

        // Runs fixed 33-tick steps until accumulatedTicks reaches elapsedTicks, so it can run
        // ahead by up to 32 ticks. For example, elapsed 100 and accumulated 33 gives three steps,
        // accumulated 132 and stepTime 0.165; the next frame then runs no step until elapsed
        // passes 132.
        while (elapsedTicks - accumulatedTicks > 0) {
          player.tick();

          for (int i = 0; i < riderCount; ++i) {
            aiRiders[i].tick();
          }

          // Places and rider contacts are only resolved until the player finishes.
          if (player.finishTime <= 0) {
            rankRiders();
          }

          accumulatedTicks += 33;
          stepTime += 0.055F;
          flare.update();
        }

        // The dust flare runs only while the player is on the ground, not crashed and above 20 on
        // the speed reading; otherwise it is stopped.
        if (player.grounded && !player.crashed && player.speedReading > 20.0F) {
          if (!flare.active) {
            flare.start();
          }
        } else {
          flare.stop();
        }

        // stepTime is nonzero only if at least one fixed step ran this frame. Movement integration
        // is skipped on frames with no pending step.
        if (stepTime > 0.0F) {
          for (int i = 0; i < riderCount; ++i) {
            // Each AI rider first steers around the others using the combined riders array, then
            // advances by the summed step time and updates its tilt.
            aiRiders[i].avoid(riders);
            aiRiders[i].advance(stepTime);
            aiRiders[i].updateTilt();
          }

          player.applyForces();
          player.advance(stepTime);
          player.updateLap();
          // Before the finish time is set, finishRace runs each step; afterwards continueRace runs
          // instead.
          if (player.finishTime <= 0) {
            player.finishRace();
          } else {
            player.continueRace();
          }

          if (!wrongWayActive) {  //How far the track turns 20 segments ahead
            float x1 = player.trackData.segments[player.trackPos].forward.x;
            float z1 = player.trackData.segments[player.trackPos].forward.z;
            float x2 = player.trackData.segments[(player.trackPos + 20) % player.trackData.segments.length].side.x;
            float z2 = player.trackData.segments[(player.trackPos + 20) % player.trackData.segments.length].side.z;
            // The segment 20 ahead wraps with the modulo. Below -0.1 paint shows leftImage and
            // above 0.1 rightImage; the value is left unchanged while a respawn is pending.
            turnRate = x1 * x2 + z1 * z2;
          }
        }

        if (pointsA + pointsB > score) {  //Ease the shown score towards the earned points
          // Closes gaps under 30 in one frame and larger gaps 30 at a time. For example, target
          // 100 from 50 goes to 80, then to 100.
          if (pointsA + pointsB - score < 30) {
            score += pointsA + pointsB - score;
          } else {
            score += 30;
          }
        }

        if ((GameScreen.heldKeys & 64) != 0) {  //Detect softkey press and pause the game
          this.state = 1;
          // nextMode 0 makes state 1 build the five pause entries on its next frame. Clearing
          // Projectiles.count drops any old entries, and the pointer reset keeps a stale touch
          // from selecting one.
          this.nextMode = 0;
          this.menuSelection = 0;
          Projectiles.running = false;
          Projectiles.count = 0;
          GameScreen.pointerX = -1; //Reset pointer selection once menu is active
          GameScreen.pointerY = -1;
        }

        // With a single lap, the lap time is simply the player's finish time.
        if (Display.lapCount == 1) {
          lapTimer = player.finishTime;
        } else {
          if (player.finishTime <= 0) {  //Lap clock, and current lap from track progress
            lapTimer += frameDelta;
            // segmentsRidden is treated as a running segment count. For example, with 1000 segments,
            // segmentsRidden 1500 gives 1499 / 1000 + 1 = lap 2.
            currentLap = (player.segmentsRidden - 1) / trackData.segments.length + 1;
          } else if (currentLap > Display.lapCount) {
            currentLap = Display.lapCount;
          }

          // During lap 1 bestLapTime follows lapTimer every frame, so the first completed lap
          // becomes the first best time.
          if (currentLap == 1) {
            bestLapTime = lapTimer;
          }

          // On the first frame of a new lap number, the smaller of lapTimer and bestLapTime is
          // kept. lapTimer restarts at 0 as long as the lap number is still within
          // Display.lapCount.
          if (currentLap > highestLap) {
            highestLap = currentLap;
            if (lapTimer > bestLapTime) {
              lapTimer = bestLapTime;
            } else {
              bestLapTime = lapTimer;
            }

            if (currentLap - 1 < Display.lapCount) {
              lapTimer = 0;
            }
          }
        }

        //Put the player back on the track after a delay
        if (player.finishTime <= 0 && player.isDone()) {
          wrongWayActive = true;
          restarting = true;
          if (restarting) {
            // Grows by 30 per frame whatever frameDelta is, so the respawn happens on the 67th
            // frame (67 × 30 = 2010 > 2000).
            restartTimer += 30.0F;
            if (restartTimer > 2000.0F) {
              // Respawns on the segment given by segmentsRidden modulo the segment count, facing along
              // that segment's side vector, at zero speed.
              Vec3 side = player.trackData.segments[player.segmentsRidden % player.trackData.segments.length].side;
              float angle = Angles.headingOf(side.x, side.z);
              Vec3 trackSegment = player.trackData.segments[player.segmentsRidden % player.trackData.segments.length].position;
              player.setPose(trackSegment.x, trackSegment.y, trackSegment.z, angle);
              restarting = false;
              wrongWayActive = false;
              // Clears input that was held during the crash so it does not act at once after the
              // respawn.
              GameScreen.heldKeys = 0;
              player.speed = 0.0F;
              restartTimer = 0.0F;
            }
          }
          // Returning here skips the wrongWayActive reset below, so the flag stays set while the
          // respawn is pending.
          return;
        }

        wrongWayActive = false;
        return;
      case 1: //Menu when player paused the game
        menuTimer += frameDelta;
        // The 3D scene is cleared every frame the pause menu is open; paint draws only the overlay
        // and the entries.
        Display.audio.stop();
        if (Projectiles.running) { //Update Projectiles once menu is active
          Projectiles.move();
          // While the entries are still moving, no selection input is read.
          break;
        }

        if (this.nextMode != -1) {
          switch (this.nextMode) {
            case 0:
              // Builds five entries: 0 resume, 1 restart, 2 and 3 toggles whose slot value follows
              // Audio.enabled and Display.vibrationOn, and 4 leave. The slot numbers are passed to
              // font.draw and font.width, so they must be valid ids for those fonts.
              Projectiles.count = 5;
              Projectiles.slots[0] = 44;
              Projectiles.slots[1] = 45;
              Projectiles.slots[4] = 46;
              if (Audio.enabled) {
                Projectiles.slots[2] = 6;
              } else {
                Projectiles.slots[2] = 9;
              }

              if (Display.vibrationOn) {
                Projectiles.slots[3] = 7;
              } else {
                Projectiles.slots[3] = 10;
              }

              Projectiles.spawn(-1);
          }

          this.mode = this.nextMode;
          this.nextMode = -1;
        }

        switch (this.mode) {
          case 0:
            int selected = 0;
            if (Projectiles.count > 1) {
              for (int i = 0; i < Projectiles.count; ++i) {
                // Hit box per entry: horizontally the entry's drawn text width, vertically from 10
                // above its y to 27 below. For example, an entry at y 100 accepts pointer y 90 to
                // 127.
                if (GameScreen.pointerY >= Projectiles.xs[i] && GameScreen.pointerY <= Projectiles.xs[i] + font.width(Projectiles.slots[i]) && GameScreen.pointerX >= Projectiles.ys[i] - 10 && GameScreen.pointerX <= Projectiles.ys[i] + 17 + 10) {
                  this.menuSelection = i;
                  // Touching an entry only moves the highlight; lastTouch 10 is needed to confirm
                  // it and clear the pointer.
                  if (GameScreen.lastTouch == 10) {
                    GameScreen.pointerX = -1;
                    GameScreen.pointerY = -1;
                    selected = 1;
                    break;
                  }
                }
              }
            }

            if (selected != 0) {
              switch (this.menuSelection) {
                case 0:
                  // Resuming returns straight to state 0; the race clock picks up from gameTime,
                  // which advances only in state 0.
                  if (Audio.enabled) {
                    Display.audio.start();
                  } else {
                    Display.audio.stop();
                  }

                  this.state = 0;
                  return;
                case 1:
                  // Restart goes back to the intro pan with a fresh grid and a reset flare.
                  this.state = 2;
                  this.resetRace();
                  this.flare.reset();
                  return;
                case 2:
                  // The toggles need their own held-key bit as well as the confirm touch. On
                  // success only the matching slot value changes, so the menu is not rebuilt.
                  if ((GameScreen.heldKeys & 65536) != 0) {
                    Audio.enabled = !Audio.enabled;
                    Display.settings.save();
                    if (Audio.enabled) {
                      Projectiles.slots[2] = 6;
                      return;
                    }

                    Projectiles.slots[2] = 9;
                    return;
                  }
                  break;
                case 3:
                  if ((GameScreen.heldKeys & 131072) != 0) {
                    Display.vibrationOn = !Display.vibrationOn;
                    Display.settings.save();
                    if (Display.vibrationOn) {
                      Projectiles.slots[3] = 7;
                      MainMIDlet.vibrate();
                    } else {
                      Projectiles.slots[3] = 10;
                    }

                    return;
                  }
                  break;
                case 4:
                  // Leaving asks for confirmation in state 6 first. From there, bit 32 returns to
                  // state 1 with the entries still in place, because nextMode is already -1.
                  this.state = 6;
              }
            }
        }
        break;
      case 2: //Intro camera pan around the track start
        if (this.cameraPhase == 1 && (GameScreen.heldKeys & 32768) != 0) {
          // The start key is accepted only when the dot product of entries 0 and 8 of the player
          // and camera matrices is below -0.95. paint shows its prompt from -0.9, so the prompt
          // can appear slightly before a press counts.
          float facing = player.matrix[0] * viewCamera.matrix[0] + player.matrix[8] * viewCamera.matrix[8];
          if (facing < -0.95F) {
            // The race clock starts here at the countdown; accumulatedTicks is zeroed so the
            // physics loop begins from this moment.
            this.startTicks = gameTime;
            Display.startTicks = this.startTicks;
            accumulatedTicks = 0;
            this.state = 3;
            this.rotationAngle = 0.0F;
            this.rotationStep = 0.0F;
            Display.audio.start();
            // Shows countdown child gateIndex, which resetRace set to 0. Clearing heldKeys keeps
            // the start press from reaching the race.
            this.showGateModel(this.gateIndex);
            GameScreen.heldKeys = 0;
          }
        }

        // currentX/Y/Z is target minus eye, with the eye 20 above the segment and the target 10
        // above the player. Its length is therefore the eye-to-target distance used for
        // camera.distance.
        Vec3 segmentPos = this.trackData.segments[this.segmentIndex].position;
        float currentX = player.posX - segmentPos.x;
        float currentY = player.posY - segmentPos.y - 10.0F;
        float currentZ = player.posZ - segmentPos.z;
        switch (this.cameraPhase) {
          case 0:
            // Walks backwards and wraps from -1 to the last segment. Starting at 20, it wraps
            // after about 21 frames.
            --this.segmentIndex;
            if (this.segmentIndex == -1) {
              this.segmentIndex = this.trackData.segments.length - 1;
            }

            viewCamera.lookAt(segmentPos.x, segmentPos.y + 20.0F, segmentPos.z, player.posX, player.posY + 10.0F, player.posZ, 0.0F, 1.0F, 0.0F);
            // Switches to phase 1 once the index is above 300 and at least 10 below the end. For
            // example, with 1000 segments the wrap lands on 999 and the switch happens at 989,
            // roughly 31 frames after the pan began.
            if (this.segmentIndex > 300 && this.segmentIndex < this.trackData.segments.length - 10) {
              this.cameraPhase = 1;
              camera.setOffset(segmentPos.x - player.posX, segmentPos.y + 20.0F - player.posY, segmentPos.z - player.posZ);
              camera.distance = (float) Math.sqrt(currentX * currentX + currentY * currentY + currentZ * currentZ);
              camera.setTarget(player.posX, player.posY + 10.0F, player.posZ);
              camera.setUp(-player.matrix[2], -player.matrix[6] + 0.5F, -player.matrix[10]);
            }
          // Phase 0 falls through to here and stops, so the camera.advance below only runs in
          // phase 1.
          default:
            break;
          case 1:
            camera.advance(frameDelta * 0.001F);
        }
        break;
      case 3: //Countdown
        // Each child turns 180 degrees about Y at 0.25 degrees per unit of frameDelta.
        // rotationStep is new angle minus old, applied with postRotate on a child whose
        // translation is zeroed every frame. For example, frameDelta 40 gives 10 degrees per frame
        // and 19 frames per child.
        if (this.rotationAngle <= 180.0F && this.gateIndex < 4) {
          this.rotationStep = this.rotationAngle;
          this.rotationAngle += frameDelta * 0.25F;
          this.rotationStep -= this.rotationAngle;
          this.rotationStep = -this.rotationStep;
          ((Transformable) ((Group) this.countdownModel.group).getChild(this.gateIndex)).setTranslation(0.0F, 0.0F, 0.0F);
          ((Transformable) ((Group) this.countdownModel.group).getChild(this.gateIndex)).postRotate(this.rotationStep, 0.0F, 1.0F, 0.0F);
          if (this.rotationAngle > 180.0F) {
            this.rotationAngle = 0.0F;
            this.rotationStep = 0.0F;
            // After child 3 finishes spinning, the race begins in state 0; gateIndex stays at 3.
            if (this.gateIndex < 3) {
              ++this.gateIndex;
            } else {
              this.state = 0;
            }

            this.showGateModel(this.gateIndex);
          }
        }
        break;
      case 4: //Race finished - show results
        // Input is ignored until paint has counted finishTimer to 3000, the length of the banner
        // animation.
        if (this.finishTimer >= 3000) {
          Display.audio.stop();
          if ((GameScreen.heldKeys & 64) != 0) {
            Display.navigator.dragStartY = -1;
            Display.navigator.dragStartX = -1;
            Display.navigator.dragY = -1;
            Display.navigator.dragX = -1;
            GameScreen.aimAngle = 0.0F;
            // On a win outside career mode, stars for the current world rise by one (up to 6) only
            // when Display.event equals the current star count, and each such rise sets
            // unlockPending.
            if (player.place == 1 && this.playerWon) {
              if (Display.quickRace) {
                BikeSelectScreen.currentState = 0;
                Display.selectedBike = 1;
                Display.navigator.changeStage(1);
              } else {
                if (Display.event == Display.levelStars[Display.world]) {
                  if (Display.levelStars[Display.world] < 6) {
                    Display.levelStars[Display.world]++;
                  }

                  Display.unlockPending = true;
                }

                // When the world's star count is a nonzero multiple of 6, the six track scores of
                // that world are summed into Records.scores[19 + worldIndex]. For example, world 1
                // sums scores 7 to 12 into slot 20.
                if (Display.levelStars[Display.world] != 0 && Display.levelStars[Display.world] % 6 == 0) {
                  if (Display.world == 0) {
                    Records.scores[19] = Records.scores[1] + Records.scores[2] + Records.scores[3] + Records.scores[4] + Records.scores[5] + Records.scores[6];
                  } else if (Display.world == 1) {
                    Records.scores[20] = Records.scores[7] + Records.scores[8] + Records.scores[9] + Records.scores[10] + Records.scores[11] + Records.scores[12];
                  } else if (Display.world == 2) {
                    Records.scores[21] = Records.scores[13] + Records.scores[14] + Records.scores[15] + Records.scores[16] + Records.scores[17] + Records.scores[18];
                  }

                  if (Display.unlockedLevel < 2) {
                    // The summed score for the current stage is compared with its target; reaching
                    // it moves to the next stage and shows the state 7 message.
                    if (Records.scores[19 + Display.unlockedLevel] >= Display.stageTargets[Display.unlockedLevel]) {
                      this.state = 7;
                      ++Display.unlockedLevel;
                    } else if (Display.world < Display.unlockedLevel) {
                      BikeSelectScreen.currentState = 8;
                      Display.navigator.changeStage(1);
                    } else {
                      this.state = 7;
                    }
                  } else if (Display.allUnlocked) {
                    BikeSelectScreen.currentState = 0;
                    Display.navigator.changeStage(1);
                  } else if (Display.world < Display.unlockedLevel) {
                    BikeSelectScreen.currentState = 8;
                    Display.navigator.changeStage(1);
                  } else {
                    this.state = 7;
                    Display.allUnlocked = true;
                  }
                } else {
                  this.state = 7;
                }
              }
            } else {
              // A loss or a non-first place goes to the info pages, from which bit 64 restarts the
              // race.
              this.state = 5;
            }

            GameScreen.heldKeys = 0;
            return;
          }

          // Bit 32 leaves to the menus only after a loss or a non-first place. After a win it just
          // clears the pointer.
          if ((GameScreen.heldKeys & 32) != 0) {
            if (player.place != 1 || !this.playerWon) {
              Display.navigator.dragStartY = -1;
              Display.navigator.dragStartX = -1;
              Display.navigator.dragY = -1;
              Display.navigator.dragX = -1;
              GameScreen.aimAngle = 0.0F;
              if (Display.quickRace) {
                BikeSelectScreen.currentState = 0;
                Display.selectedBike = 1;
              } else {
                BikeSelectScreen.currentState = 9;
              }

              Display.navigator.changeStage(1);
            }

            GameScreen.pointerX = -1;
            GameScreen.pointerY = -1;
            return;
          }
        }
        break;
      case 5: //Race info pages
        if (Display.event == 1 || Display.event == 3) {
          this.menuCount = 3;
        } else {
          this.menuCount = 2;
        }

        // GameScreen.isDragging works as a latch, so each press moves at most one step until it is
        // cleared elsewhere. Scrolling up first clears sliderAtEnd, and scrolling down stops once
        // drawScrolled reports the end.
        if ((GameScreen.heldKeys & 2) != 0 && !GameScreen.isDragging) {
          if (this.menuRow == 1) {
            if (this.sliderAtEnd && this.sliderValue > 0) {
              this.sliderAtEnd = false;
            }

            if (!this.sliderAtEnd && this.sliderValue > 0) {
              --this.sliderValue;
            }
          }

          GameScreen.isDragging = true;
        } else if ((GameScreen.heldKeys & 1) != 0 && !GameScreen.isDragging) {
          if (this.menuRow == 1 && !this.sliderAtEnd) {
            ++this.sliderValue;
          }

          GameScreen.isDragging = true;
        }

        // Up and down move between pages with wrap-around and reset the scroll, so each page opens
        // at its top.
        if ((GameScreen.heldKeys & 4) != 0 && !GameScreen.isDragging) {
          --this.menuRow;
          if (this.menuRow < 1) {
            this.menuRow = this.menuCount;
          }

          this.sliderAtEnd = false;
          this.sliderValue = 0;
          GameScreen.isDragging = true;
        } else if ((GameScreen.heldKeys & 8) != 0 && !GameScreen.isDragging) {
          ++this.menuRow;
          if (this.menuRow > this.menuCount) {
            this.menuRow = 1;
          }

          this.sliderAtEnd = false;
          this.sliderValue = 0;
          GameScreen.isDragging = true;
        }

        if ((GameScreen.heldKeys & 64) != 0) {
          Display.navigator.dragStartY = -1;
          Display.navigator.dragStartX = -1;
          Display.navigator.dragY = -1;
          Display.navigator.dragX = -1;
          GameScreen.aimAngle = 0.0F;
          this.state = 2;
          this.resetRace();
          return;
        }
        break;
      case 6: //Leave race confirmation
        if ((GameScreen.heldKeys & 64) != 0) {
          // Confirming the leave calls Projectiles.spawn(1) and then opens menu page 0 (career,
          // with the bike reset to 1) or page 9.
          Projectiles.spawn(1);
          if (Display.quickRace) {
            BikeSelectScreen.currentState = 0;
            Display.selectedBike = 1;
          } else {
            BikeSelectScreen.currentState = 9;
          }

          Display.navigator.changeStage(1);
          return;
        }

        if ((GameScreen.heldKeys & 32) != 0) {
          this.state = 1;
        }
        break;
      case 7:
        if ((GameScreen.heldKeys & 64) != 0 && !Display.quickRace) {
          // A star count that is a multiple of 6, including 0, leads to page 8, except 6 stars on
          // stage 2, which leads to page 0. Any other count leads to page 9.
          if (Display.levelStars[Display.unlockedLevel] % 6 == 0) {
            if (Display.levelStars[Display.unlockedLevel] == 0 && Display.unlockedLevel <= 2) {
              BikeSelectScreen.currentState = 8;
            } else if (Display.levelStars[Display.unlockedLevel] == 6 && Display.unlockedLevel == 2) {
              BikeSelectScreen.currentState = 0;
            } else {
              BikeSelectScreen.currentState = 8;
            }
          } else {
            BikeSelectScreen.currentState = 9;
          }

          Display.navigator.changeStage(1);
          return;
        }
    }

  }

  /**
   * Gives every rider a place from lap progress and, in the same pass, resolves contacts between
   * riders that are close. Each unordered pair is visited once, and the rider further behind gains
   * one place. For example, progress 50, 80 and 20 for riders 0, 1 and 2 gives places 2, 1 and 3.
   */
  public void rankRiders() {
    int i = riderCount + 1;

    while (i-- > 0) {
      riders[i].place = 1;
    }

    i = riderCount + 1;

    while (i-- > 0) {
      Rider r1 = riders[i];
      int j = i;

      while (j-- > 0) {
        Rider r2 = riders[j];
        // On equal progress r2, the lower index, is counted as behind.
        if (r1.lapProgress - r1.lapStart < r2.lapProgress - r2.lapStart) {
          ++r1.place;
        } else {
          ++r2.place;
        }

        final float threshold = 10.0f;
        //Riders closer than the threshold on every axis collide
        if ((r1.posX <= r2.posX || r1.posX - r2.posX <= threshold) && (r1.posX >= r2.posX || r2.posX - r1.posX <= threshold) &&
            (r1.posY <= r2.posY || r1.posY - r2.posY <= threshold) && (r1.posY >= r2.posY || r2.posY - r1.posY <= threshold) &&
            (r1.posZ <= r2.posZ || r1.posZ - r2.posZ <= threshold) && (r1.posZ >= r2.posZ || r2.posZ - r1.posZ <= threshold)) {
          // Rider.contacts is a shared counter that bump raises. Both riders' impulse and torque
          // sums are zeroed first, so only this pair's contact is averaged into their velocity and
          // spin.
          Rider.contacts = 0;
          r2.torqueZ = 0;
          r2.torqueY = 0;
          r2.torqueX = 0;
          r2.impulseZ = 0;
          r2.impulseY = 0;
          r2.impulseX = 0;
          r1.torqueZ = 0;
          r1.torqueY = 0;
          r1.torqueX = 0;
          r1.impulseZ = 0;
          r1.impulseY = 0;
          r1.impulseX = 0;
          r1.bump(r2);
          r2.bump(r1);
          if (Rider.contacts > 0) {
            r1.velX += r1.impulseX / Rider.contacts;
            r1.velY += r1.impulseY / Rider.contacts;
            r1.velZ += r1.impulseZ / Rider.contacts;
            r1.spinX += r1.torqueX / Rider.contacts;
            r1.spinY += r1.torqueY / Rider.contacts;
            r1.spinZ += r1.torqueZ / Rider.contacts;
            r2.velX += r2.impulseX / Rider.contacts;
            r2.velY += r2.impulseY / Rider.contacts;
            r2.velZ += r2.impulseZ / Rider.contacts;
            r2.spinX += r2.torqueX / Rider.contacts;
            r2.spinY += r2.torqueY / Rider.contacts;
            r2.spinZ += r2.torqueZ / Rider.contacts;
            // j == 0 means r2 is riders[0], the player. The contact is flagged for the spark
            // effect in paint and sets player.bumped, which update tests before vibrating.
            if (j == 0) {
              contactFlag = true;
              player.bumped = true;
            }
          }
        }
      }
    }

  }

  /**
   * Draws the scrolling backdrop and then the 3D scene through renderer3D. During the race only
   * the track chunk around the player and its two neighbours are drawn; other states draw whole
   * groups.
   */
  public void render3D() {
    int i;
    headingDeg = Angles.headingOf(viewCamera.matrix[2], viewCamera.matrix[10]);
    // 90 degrees of camera heading scrolls one screen width. For example, width 240, heading 0 and
    // a 400-pixel image give 480 % 400 = 80, so copies are drawn at -320 and 80.
    i = (int) ((headingDeg + 180) * Display.width / 90f) % backgroundImage.getWidth();
    GameBase.graphics.drawImage(backgroundImage, i - backgroundImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
    while (i < Display.width) {
      GameBase.graphics.drawImage(backgroundImage, i, 0, Graphics.TOP | Graphics.LEFT);
      i += backgroundImage.getWidth();
    }
    GameBase.renderer3D.bindTarget(GameBase.graphics);
    GameBase.renderer3D.clear(GameBase.backgroundLayer);
    // The 3D viewport excludes both side bars.
    GameBase.renderer3D.setViewport(Display.sideBar.getWidth(), 0, Display.width - 2 * Display.sideBar.getWidth(), Display.height);

    // The start gate is drawn only before the finish, near the start: in the first two chunks or
    // the last three. currentSegment here still holds the previous frame's value.
    if (player.finishTime <= 0 && (currentSegment < 2 || currentSegment >= checkpoints.length - 3) && cameraLocked == false) {
      startGateModel.draw();
    }
    if (state == 0) {
      // Finds the first chunk whose bounds contain trackPos. Shared boundaries go to the earlier
      // chunk, and if none matches the previous chunk is kept.
      for (i = 0; i < checkpoints.length - 1; i++) {
        if (player.trackPos >= checkpoints[i] && player.trackPos <= checkpoints[i + 1]) {
          currentSegment = i;
          break;
        }
      }

      // Current, next and previous chunks, wrapped by wrapSegment so the first and last chunks are
      // neighbours around the lap.
      int segA = wrapSegment(currentSegment);
      int segB = wrapSegment(currentSegment + 1);
      int segC = wrapSegment(currentSegment - 1);
      GameBase.renderer3D.render(((Group) trackGroup).getChild(segA), viewTransform);
      GameBase.renderer3D.render(((Group) trackGroup).getChild(segB), viewTransform);
      GameBase.renderer3D.render(((Group) trackGroup).getChild(segC), viewTransform);
      GameBase.renderer3D.render(((Group) envGroup).getChild(segA), viewTransform);
      GameBase.renderer3D.render(((Group) envGroup).getChild(segB), viewTransform);
      GameBase.renderer3D.render(((Group) envGroup).getChild(segC), viewTransform);
      GameBase.renderer3D.render(((Group) treesGroup).getChild(segA), viewTransform);
      GameBase.renderer3D.render(((Group) treesGroup).getChild(segC), viewTransform);
      GameBase.renderer3D.render(((Group) treesGroup).getChild(segB), viewTransform);
    } else {
      GameBase.renderer3D.render(trackGroup, new Transform());
      GameBase.renderer3D.render(envGroup, new Transform());
      GameBase.renderer3D.render(treesGroup, new Transform());
    }
    if (state == 3) {
      countdownModel.draw();
    }
    player.draw();
    int i2 = 0;
    while (i2 < riderCount) {
      aiRiders[i2].draw();
      i2++;
    }

    // The pointer hovers 14 above the player and is only shown when racing against AI riders. It
    // bobs by sin(wobbleAngle / 200) / 4, so ±0.25 units with a period of about 1257 units of
    // wobbleAngle.
    pointerModel.translate(player.posX, player.posY + 14, player.posZ);
    if (state == 0 && riderCount != 0) {
      wobbleAngle += frameDelta;
      float sineValue = (float) Math.sin(wobbleAngle / 200.0f);
      pointerModel.rotate(33.0f, 0, -1, 0);
      pointerModel.translateOffset(0, sineValue / 4, 0);
      pointerModel.draw();
    }
    if (state == 0) {
      flare.draw();
    }
  }

  /**
   * Draws a 12-pixel red line from the dial centre at angle plus player.speedReading, in degrees.
   * For example, base 180 and speed 90 give 270 degrees, which points straight up because screen y
   * grows downward.
   */
  private void drawNeedle(float angle, int cx, int cy) {
    int length = 12;
    float adjustedAngle = angle + player.speedReading;
    float endX = cx + length * (float) Math.cos(adjustedAngle / 180.0f * pi);
    float endY = cy + length * (float) Math.sin(adjustedAngle / 180.0f * pi);
    GameBase.graphics.setColor(255, 0, 0);
    GameBase.graphics.drawLine(cx, cy, (int) endX, (int) endY);
  }

  /**
   * Draws time in milliseconds as MM:SS ending at x, right to left, using 11×14 digit cells at x =
   * digit × 11 and the 5-pixel separator cell at 110. For example, 83000 gives 83 s, drawn as
   * 01:23; minutes above 99 keep only their last two digits.
   */
  public static void drawTimeText(Image numImgs, int time, int x, int y) {
    int mint = (time / 1000) / 60;
    int sec1 = ((time / 1000) % 60) % 10;
    int sec2 = ((time / 1000) % 60) / 10;
    int minTens = (mint / 10) % 10;
    int minOnes = mint % 10;
    int secTens = sec2 % 10;
    int secOnes = sec1;

    x -= 11;
    GameBase.graphics.drawRegion(numImgs, secOnes * 11, 0, 11, 14, 0, x, y, 0);
    x -= 11;
    GameBase.graphics.drawRegion(numImgs, secTens * 11, 0, 11, 14, 0, x, y, 0);
    x -= 10;
    GameBase.graphics.drawRegion(numImgs, 110, 0, 5, 14, 0, x + 2, y, 0);
    x -= 11;
    GameBase.graphics.drawRegion(numImgs, minOnes * 11, 0, 11, 14, 0, x, y, 0);
    x -= 11;
    GameBase.graphics.drawRegion(numImgs, minTens * 11, 0, 11, 14, 0, x, y, 0);
  }

  /**
   * Draws value right-aligned to x in 13×16 cells of pointsFontImage, each digit jittered by -1, 0
   * or +1 pixels in y. The loop stops before index 0, which skips the leading space; each
   * character maps to cell (char - '0'), so the value must be non-negative.
   */
  private void drawSmallNumber(int value, int x, int y) {
    int cursorX = x;
    String text = " " + value;
    this.digitCount = text.length();

    for (int j = text.length() - 1; j > 0; --j) {
      cursorX -= 13;
      GameBase.graphics.drawRegion(this.pointsFontImage, (text.charAt(j) - 48) * 13, 0, 13, 16, 0, cursorX, y + this.random.nextInt(2) - this.random.nextInt(2), 0);
    }

  }

  /**
   * Draws value right-aligned to x in one of four digit fonts, walking the characters from last to
   * first and stopping before the leading space. Styles 1 and 2 look up glyph widths in the offset
   * tables, while styles 3 and 4 use fixed 11- and 12-pixel cells indexed by digit.
   */
  public final void drawFontNumber(int value, int x, int y, int fontStyle) {
    int cursorX = x;
    String text = " " + value;
    int j;
    this.digitCount = text.length();
    //Choose font...
    if (fontStyle == 1) {
      for (j = text.length() - 1; j > 0; --j) {
        // The tables start at digit 1 (char - 49), so only digits 1 to 4 have glyphs. For example,
        // digit 3 in style 1 takes x 24, width 14, and moves the cursor 15 left because of the
        // extra 1-pixel gap.
        int index = text.charAt(j) - 49;
        cursorX -= this.fontOffsetsBig[index + 1] - this.fontOffsetsBig[index] + 1;
        GameBase.graphics.drawRegion(this.lapPosFontBig, this.fontOffsetsBig[index], 0, this.fontOffsetsBig[index + 1] - this.fontOffsetsBig[index], 20, 0, cursorX, y, 0);
      }
    }

    if (fontStyle == 2) {
      for (j = text.length() - 1; j > 0; --j) {
        int index = text.charAt(j) - 49;
        cursorX -= this.fontOffsetsSmall[index + 1] - this.fontOffsetsSmall[index];
        GameBase.graphics.drawRegion(this.lapPosFontSmall, this.fontOffsetsSmall[index], 0, this.fontOffsetsSmall[index + 1] - this.fontOffsetsSmall[index], 16, 0, cursorX, y, 0);
      }
    }

    if (fontStyle == 3) {
      for (j = text.length() - 1; j > 0; --j) {
        cursorX -= 11;
        GameBase.graphics.drawRegion(this.timeFont, (text.charAt(j) - 48) * 11, 0, 11, 14, 0, cursorX, y, 0);
      }
    }

    if (fontStyle == 4) {
      for (j = text.length() - 1; j > 0; --j) {
        cursorX -= 12;
        GameBase.graphics.drawRegion(this.speedoFont, (text.charAt(j) - 48) * 12, 0, 12, 16, 0, cursorX, y, 0);
      }
    }

  }

  /**
   * Scales a world X/Z position linearly into the 65×65 minimap at the bottom-left. For example,
   * world (0, 0) gives x = 2283 × 65 / 4552 ≈ 32 and y = 1898 × 65 / 3590 ≈ 34, so the marker sits
   * at height - 65 + 34.
   */
  private void setMarker(int index, float posX, float posZ) {
    float minX = this.mapBounds[0];
    float minY = this.mapBounds[1];
    float maxX = this.mapBounds[2];
    float maxY = this.mapBounds[3];
    int mapWidth = 65;
    int mapHeight = 65;
    int markerX = (int) ((posX - minX) * mapWidth / (maxX - minX));
    int markerY = (int) ((posZ - minY) * mapHeight / (maxY - minY));
    this.markerPos[index][0] = markerX;
    this.markerPos[index][1] = Display.height - 65 + markerY;

  }

  /**
   * Draws the 2D layer for the current state over the 3D scene: side bars first, then the HUD,
   * menu or result screens, and the overlay image last.
   */
  public void paint() {
    GameBase.graphics.drawImage(Display.sideBar, 0, 0, 0);
    GameBase.graphics.drawImage(Display.sideBar, Display.width - Display.sideBar.getWidth(), 0, 0);
    int i;
    int textHeight;
    switch (this.state) {
      case 0:
        // The aim line is drawn only when both end x values lie between the side bars. A 2-pixel
        // outline is added on each side, shifted in y for angles of 50 to 130 degrees of either
        // sign and in x otherwise; with cos(0) and sin(0) the edges branch also shifts in x.
        if (Display.navigator.dragY >= Display.sideBar.getWidth() && Display.navigator.dragY <= Display.width - Display.sideBar.getWidth() && Display.navigator.dragStartY >= Display.sideBar.getWidth() && Display.navigator.dragStartY <= Display.width - Display.sideBar.getWidth()) {
          GameBase.graphics.setColor(16771443);
          GameBase.graphics.drawLine(Display.navigator.dragStartY, Display.navigator.dragStartX, Display.navigator.dragY, Display.navigator.dragX);
          GameBase.graphics.setColor(0);
          GameBase.graphics.setStrokeStyle(0);
          if (GameScreen.aimAngle >= 50.0F && GameScreen.aimAngle <= 130.0F || GameScreen.aimAngle >= -130.0F && GameScreen.aimAngle <= -50.0F) {
            GameBase.graphics.drawLine(Display.navigator.dragStartY, Display.navigator.dragStartX - 2, Display.navigator.dragY, Display.navigator.dragX - 2);
            GameBase.graphics.drawLine(Display.navigator.dragStartY, Display.navigator.dragStartX + 2, Display.navigator.dragY, Display.navigator.dragX + 2);
          } else if (GameScreen.aimAngle != 0.0F && GameScreen.aimAngle != 180.0F) {
            int[] edges = new int[8];
            edges[0] = (int) (Display.navigator.dragStartY + 2.0F * (float) Math.cos(0.0F * this.pi));
            edges[1] = (int) (Display.navigator.dragStartX + 2.0F * (float) Math.sin(0.0F * this.pi));
            edges[2] = (int) (Display.navigator.dragY + 2.0F * (float) Math.cos(0.0F * this.pi));
            edges[3] = (int) (Display.navigator.dragX + 2.0F * (float) Math.sin(0.0F * this.pi));
            edges[4] = (int) (Display.navigator.dragStartY + -2.0F * (float) Math.cos(0.0F * this.pi));
            edges[5] = (int) (Display.navigator.dragStartX + -2.0F * (float) Math.sin(0.0F * this.pi));
            edges[6] = (int) (Display.navigator.dragY + -2.0F * (float) Math.cos(0.0F * this.pi));
            edges[7] = (int) (Display.navigator.dragX + -2.0F * (float) Math.sin(0.0F * this.pi));
            GameBase.graphics.drawLine(edges[0], edges[1], edges[2], edges[3]);
            GameBase.graphics.drawLine(edges[4], edges[5], edges[6], edges[7]);
          } else {
            GameBase.graphics.drawLine(Display.navigator.dragStartY - 2, Display.navigator.dragStartX, Display.navigator.dragY - 2, Display.navigator.dragX);
            GameBase.graphics.drawLine(Display.navigator.dragStartY + 2, Display.navigator.dragStartX, Display.navigator.dragY + 2, Display.navigator.dragX);
          }

          GameBase.graphics.setColor(16771443);
          GameBase.graphics.fillArc(Display.navigator.dragStartY - 5, Display.navigator.dragStartX - 5, 10, 10, 0, 360);
          GameBase.graphics.fillArc(Display.navigator.dragY - 5, Display.navigator.dragX - 5, 10, 10, 0, 360);
          GameBase.graphics.setColor(0);
          GameBase.graphics.drawArc(Display.navigator.dragStartY - 5, Display.navigator.dragStartX - 5, 10, 10, 0, 360);
          GameBase.graphics.drawArc(Display.navigator.dragY - 5, Display.navigator.dragX - 5, 10, 10, 0, 360);
        }

        GameBase.graphics.drawImage(this.pauseImage, Display.width - ((Display.sideBar.getWidth() >> 1) + (this.pauseImage.getWidth() >> 1)), Display.height - (this.pauseImage.getHeight() + 7), 0);
        if (GameScreen.lastTouch == 64) {
          GameBase.graphics.drawImage(Display.badgeImage, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.badgeImage.getWidth() >> 1)), Display.height - Display.badgeImage.getHeight(), 0);
        }

        i = 0;

        while (i < 2) {
          // stuntsImage is a strip of six equal frames. Frames 0-1, 2-3 and 4-5 form three rows
          // (60 above, 15 above and 30 below the centre), with the left frame in the left side bar
          // and the right frame in the right one. Each frame gets the badge when lastTouch matches
          // its code.
          GameBase.graphics.drawRegion(this.stuntsImage, this.stuntsImage.getWidth() / 6 * i, 0, this.stuntsImage.getWidth() / 6, this.stuntsImage.getHeight(), 0, i * (Display.width - Display.sideBar.getWidth()) + (Display.sideBar.getWidth() >> 1) - (this.stuntsImage.getWidth() / 6 >> 1), (Display.height >> 1) - (this.stuntsImage.getHeight() >> 1) - 60, 0);
          if (i == 0) {
            if (GameScreen.lastTouch == 1024) {
              GameBase.graphics.drawImage(Display.badgeImage, i * (Display.width - Display.sideBar.getWidth()) + (Display.sideBar.getWidth() >> 1) - (Display.badgeImage.getWidth() >> 1), (Display.height >> 1) - (Display.badgeImage.getHeight() >> 1) - 60, 0);
            }
          } else if (GameScreen.lastTouch == 2048) {
            GameBase.graphics.drawImage(Display.badgeImage, i * (Display.width - Display.sideBar.getWidth()) + (Display.sideBar.getWidth() >> 1) - (Display.badgeImage.getWidth() >> 1), (Display.height >> 1) - (Display.badgeImage.getHeight() >> 1) - 60, 0);
          }

          ++i;
        }

        i = 0;

        while (i < 2) {
          GameBase.graphics.drawRegion(this.stuntsImage, this.stuntsImage.getWidth() / 6 * (i + 2), 0, this.stuntsImage.getWidth() / 6, this.stuntsImage.getHeight(), 0, i * (Display.width - Display.sideBar.getWidth()) + (Display.sideBar.getWidth() >> 1) - (this.stuntsImage.getWidth() / 6 >> 1), (Display.height >> 1) - (this.stuntsImage.getHeight() >> 1) - 15, 0);
          if (i == 0) {
            if (GameScreen.lastTouch == 4096) {
              GameBase.graphics.drawImage(Display.badgeImage, i * (Display.width - Display.sideBar.getWidth()) + (Display.sideBar.getWidth() >> 1) - (Display.badgeImage.getWidth() >> 1), (Display.height >> 1) - (Display.badgeImage.getHeight() >> 1) - 15, 0);
            }
          } else if (GameScreen.lastTouch == 8192) {
            GameBase.graphics.drawImage(Display.badgeImage, i * (Display.width - Display.sideBar.getWidth()) + (Display.sideBar.getWidth() >> 1) - (Display.badgeImage.getWidth() >> 1), (Display.height >> 1) - (Display.badgeImage.getHeight() >> 1) - 15, 0);
          }

          ++i;
        }

        i = 0;

        while (i < 2) {
          GameBase.graphics.drawRegion(this.stuntsImage, this.stuntsImage.getWidth() / 6 * (i + 4), 0, this.stuntsImage.getWidth() / 6, this.stuntsImage.getHeight(), 0, i * (Display.width - Display.sideBar.getWidth()) + (Display.sideBar.getWidth() >> 1) - (this.stuntsImage.getWidth() / 6 >> 1), (Display.height >> 1) - (this.stuntsImage.getHeight() >> 1) + 30, 0);
          if (i == 0) {
            if (GameScreen.lastTouch == 128) {
              GameBase.graphics.drawImage(Display.badgeImage, i * (Display.width - Display.sideBar.getWidth()) + (Display.sideBar.getWidth() >> 1) - (Display.badgeImage.getWidth() >> 1), (Display.height >> 1) - (Display.badgeImage.getHeight() >> 1) + 30, 0);
            }
          } else if (GameScreen.lastTouch == 256) {
            GameBase.graphics.drawImage(Display.badgeImage, i * (Display.width - Display.sideBar.getWidth()) + (Display.sideBar.getWidth() >> 1) - (Display.badgeImage.getWidth() >> 1), (Display.height >> 1) - (Display.badgeImage.getHeight() >> 1) + 30, 0);
          }

          ++i;
        }

        this.blinkTimer += frameDelta;
        if (this.blinkTimer > 100.0F) {
          this.blinkTimer -= 100.0F;
        }

        try {
          if (player.airborne) {
            // The bar height is 1.5 pixels per unit above the jump start, clamped to 0..99; for
            // example, height 40 gives 60 pixels. It is drawn from the bottom of number2Image
            // upward.
            this.jumpHeight = (int) (player.posY - player.jumpStartY);
            this.barHeight = (int) (this.jumpHeight * 1.5F);
            if (this.barHeight < 0) {
              this.barHeight = 0;
            } else if (this.barHeight > 99) {
              this.barHeight = 99;
            }

            GameBase.graphics.drawRegion(this.number2Image, 0, 100 - this.barHeight, 7, this.barHeight, 0, Display.width - 11 - Display.sideBar.getWidth(), (Display.height >> 1) + 50 - this.barHeight, 0);
            // bonusBase tracks the jump's peak. Once the height drops below the peak while
            // player.pastPeak is set, a tenth of the peak is added to bonus; for example, a peak
            // of 55 adds 5.
            if (this.jumpHeight > this.bonusBase) {
              this.bonusBase = this.jumpHeight;
            } else if (this.bonusBase > 0 && player.pastPeak) {
              this.bonus += this.bonusBase / 10;
              this.bonusBase = 0;
              player.pastPeak = false;
            }
          }

          GameBase.graphics.drawImage(this.number1Image, Display.width - 12 - Display.sideBar.getWidth(), (Display.height >> 1) - 50, 0);
          GameBase.graphics.drawImage(this.number3Image, Display.width - 17 - Display.sideBar.getWidth(), (Display.height >> 1) + 45 - this.barHeight, 0);
          this.barHeight = 0;
          switch (Display.trackIndex) {
            case 5:
              // On tracks 5 and 6, particles are switched off over the listed trackPos ranges and
              // back on elsewhere, recomputed each frame.
              if (player.trackPos >= 19 && player.trackPos <= 94 || player.trackPos >= 151 && player.trackPos <= 178) {
                this.particlesEnabled = false;
              } else {
                this.particlesEnabled = true;
              }
              break;
            case 6:
              if (player.trackPos >= 584 && player.trackPos <= 612 || player.trackPos >= 736 && player.trackPos <= 776) {
                this.particlesEnabled = false;
              } else {
                this.particlesEnabled = true;
              }
            default:
              break;
          }

          if (this.particlesEnabled) {
            // The denser stride of 4 is used between 1/8 and 1/6 of the lap and between 1/3 and
            // 1/2; elsewhere it is 8.
            if (player.trackPos > this.trackData.segments.length / 8 && player.trackPos < this.trackData.segments.length / 6 || player.trackPos > this.trackData.segments.length / 3 && player.trackPos < this.trackData.segments.length / 2) {
              this.particleStep = 4;
            } else {
              this.particleStep = 8;
            }

            this.drawParticles();
          }

          if (this.contactFlag) {
            // Two spark bursts at the player's projected screen position, then the flag is cleared
            // so they show for one frame per contact.
            int[] sparkOrigin = Display.project(player.posX, player.posY, player.posZ);
            this.drawSparks(sparkOrigin[0], sparkOrigin[1], 17, 2, 50);
            this.drawSparks(sparkOrigin[0] - 30, sparkOrigin[1] + 5, 15, 2, 50);
            this.contactFlag = false;
          }

          GameBase.graphics.drawImage(this.speedoImage, Display.width - this.speedoImage.getWidth() - Display.sideBar.getWidth(), Display.height - this.speedoImage.getHeight(), 0);
          this.drawNeedle(180.0F, Display.width - 35 - Display.sideBar.getWidth(), Display.height - (this.speedoImage.getHeight() >> 1) - 5);
          this.drawFontNumber((int) player.speedReading, Display.width - 40 - Display.sideBar.getWidth(), Display.height - 23, 4);
          if (this.riderCount > 0) {
            // The position box shows the player's place in the big font, the separator cell at x
            // 52 of that font, and the field size riderCount + 1 in the small font.
            GameBase.graphics.drawImage(this.posImage, 2 + Display.sideBar.getWidth(), 6, 0);
            this.drawFontNumber(player.place, 64 + Display.sideBar.getWidth(), 3, 1);
            GameBase.graphics.drawRegion(this.lapPosFontBig, 52, 0, 18, 20, 0, this.posImage.getWidth() + 5 + 19 + Display.sideBar.getWidth(), 2, 0);
            this.drawFontNumber(this.riderCount + 1, 2 * this.posImage.getWidth() + Display.sideBar.getWidth() + 14, 6, 2);
          }

          if (this.riderCount > 0) {
            GameBase.graphics.drawImage(this.lapImage, 2 + Display.sideBar.getWidth(), 34, 0);
            // The lap box reuses the same layout with the current lap and Display.lapCount.
            this.drawFontNumber(this.currentLap, 64 + Display.sideBar.getWidth(), 30, 1);
            GameBase.graphics.drawRegion(this.lapPosFontBig, 52, 0, 18, 20, 0, this.posImage.getWidth() + 5 + Display.sideBar.getWidth() + 19, 28, 0);
            this.drawFontNumber(Display.lapCount, 2 * this.posImage.getWidth() + 14 + Display.sideBar.getWidth(), 33, 2);
          }

          GameBase.graphics.drawImage(this.scoreImage, Display.width - 75 - Display.sideBar.getWidth(), 2, 0);
          this.drawFontNumber(this.score, Display.width - Display.sideBar.getWidth(), 2, 3);
          if (this.messageValue > 0 && this.messageTimer <= 1000) {
            this.messageTimer += frameDelta;
            this.drawSmallNumber(this.messageValue, (Display.width >> 1) + 20, Display.height >> 2);
            // The cell at x 137 is placed left of the digits using digitCount, roughly 14 pixels
            // per character.
            GameBase.graphics.drawRegion(this.pointsFontImage, 137, 0, 13, 16, 0, (Display.width >> 1) + 20 - this.digitCount * 14, Display.height >> 2, 0);
          }

          // The popup is cleared only once the player is grounded, either after it has timed out
          // or while paused.
          if (player.grounded && (this.messageTimer > 1000 || this.state == 1)) {
            this.messageValue = 0;
            this.messageTimer = 0;
          }

          GameBase.graphics.drawImage(this.trackImage, 0 + Display.sideBar.getWidth(), Display.height - 65, 0);
          this.setMarker(0, player.posX, player.posZ);
          GameBase.graphics.drawImage(this.playerImage, this.markerPos[0][0] + Display.sideBar.getWidth(), this.markerPos[0][1], 0);

          // The AI markers reuse markerPos entries 0..riderCount-1, and each is drawn right after
          // setMarker writes it.
          for (i = 0; i < this.riderCount; ++i) {
            this.setMarker(i, aiRiders[i].posX, aiRiders[i].posZ);
            GameBase.graphics.drawImage(this.enemyImage, this.markerPos[i][0] + Display.sideBar.getWidth(), this.markerPos[i][1], 0);
          }

          // Blinks 500 on and 500 off while a respawn is pending and the speed reading is
          // positive.
          if (this.wrongWayActive && player.speedReading > 0.0F) {
            this.wrongWayTimer += frameDelta;
            if (this.wrongWayTimer <= 500) {
              GameBase.highlightFont.draw(66, (Display.width >> 1) - (GameBase.highlightFont.width(66) >> 1), Display.height >> 2);
              GameBase.graphics.drawImage(this.wrongWayImage, (Display.width >> 1) - (GameBase.highlightFont.width(66) >> 1) - (Display.width >> 4) - 26, (Display.height >> 2) - 10, 0);
            } else if (this.wrongWayTimer >= 1000) {
              this.wrongWayTimer = 0;
            }
          }

          if (this.currentLap == 2 && !this.lapBannerHidden && player.finishTime <= 0) {
            if (this.lap2BannerTimer <= 2000) {
              this.lap2BannerTimer += frameDelta;
              GameBase.hud.drawLabel(4, (Display.width >> 1) - (GameBase.hud.width(4) >> 1), (Display.height >> 3) + 20);
            }
          } else if (this.currentLap == 3 && !this.lapBannerHidden && player.finishTime <= 0 && this.lap3BannerTimer <= 2000) {
            this.lap3BannerTimer += frameDelta;
            GameBase.hud.drawLabel(3, (Display.width >> 1) - (GameBase.hud.width(3) >> 1), (Display.height >> 3) + 20);
          }

          // Same 500/500 blink for the turn arrows; turnTimer is shared, so switching direction
          // continues the current cycle.
          if (turnRate < -0.1F) {
            this.turnTimer += frameDelta;
            if (this.turnTimer < 500) {
              GameBase.graphics.drawImage(this.leftImage, (Display.width >> 1) - (this.leftImage.getWidth() >> 1), (Display.height >> 3) - 10, 0);
            } else if (this.turnTimer > 1000) {
              this.turnTimer = 0;
            }
          } else if (turnRate > 0.1F) {
            this.turnTimer += frameDelta;
            if (this.turnTimer < 500) {
              GameBase.graphics.drawImage(this.rightImage, (Display.width >> 1) - (this.rightImage.getWidth() >> 1), (Display.height >> 3) - 10, 0);
            } else if (this.turnTimer > 1000) {
              this.turnTimer = 0;
            }
          }

          if (this.riderCount > 0) {
            for (i = 0; i < this.riderCount; ++i) {
              // Each visible AI rider gets a tag above it: its place, the separator cell from
              // timeFont, and font entry i + 12.
              if (riders[i + 1].onScreen) {
                this.screenPos = Display.project(riders[i + 1].posX - 15.0F, riders[i + 1].posY + 20.0F, riders[i + 1].posZ);
                GameBase.hud.drawNumber(riders[i + 1].place, this.screenPos[0] - 45, this.screenPos[1] - 6);
                GameBase.graphics.drawRegion(this.timeFont, 110, 0, 5, 14, 0, this.screenPos[0] - 45, this.screenPos[1] - 3, 0);
                GameBase.hud.draw(i + 12, this.screenPos[0] - 40, this.screenPos[1] - 6);
              }
            }
          }

          // The award banner stays for 1000 of achievementTimer, then clears the pending flag and
          // index. When there is no banner, a crash shows the oops panel instead and cancels any
          // pending award.
          if (this.achievementPending == 1 && this.achievementIndex > 0) {
            this.achievementTimer += frameDelta;
            if (this.achievementTimer <= 1000) {
              GameBase.graphics.drawImage(this.modelImage, 30 + Display.sideBar.getWidth(), 70, 0);
              GameBase.hud.draw(this.achievementIndex + 1, 10 + Display.sideBar.getWidth(), 110);
              GameBase.hud.draw(11, 10 + Display.sideBar.getWidth(), 130);
              GameBase.hud.drawNumber(Display.awardPoints[this.achievementIndex - 4], 70 + Display.sideBar.getWidth(), 130);
            } else {
              this.achievementPending = 0;
              this.achievementTimer = 0;
              this.achievementIndex = -1;
            }
          } else if (player.crashed) {
            GameBase.graphics.drawImage(this.modelImage, 30 + Display.sideBar.getWidth(), 70, 0);
            GameBase.graphics.drawImage(this.oopsImage, 25 + Display.sideBar.getWidth(), 110, 0);
            this.achievementPending = 0;
          }
        } catch (Exception e) {
          System.out.println("exception eeeeee:" + e);
          e.printStackTrace();
        }
        break;
      case 1:
        GameBase.graphics.drawImage(Display.sideBar, 0, 0, 0);
        GameBase.graphics.drawImage(Display.sideBar, Display.width - Display.sideBar.getWidth(), 0, 0);
        GameBase.graphics.drawRGB(this.pixels, 0, 5, 0, 0, Display.width, Display.height, true);
        i = 0;

        while (true) {
          // Draws every menu entry at its current position, using the highlight font for
          // menuSelection.
          if (i < Projectiles.count) {
            if (this.menuSelection == i) {
              GameBase.highlightFont.draw(Projectiles.slots[i], Projectiles.xs[i], Projectiles.ys[i]);
            } else {
              font.draw(Projectiles.slots[i], Projectiles.xs[i], Projectiles.ys[i]);
            }

            ++i;
            continue;
          }
          break;
        }

        break;
      case 2:
        this.wrongWayTimer += frameDelta;
        // Same facing test as the start key in update but with the looser -0.9 limit. Text 39
        // blinks 500 on, 500 off and is wrapped at width/16 margins when it is wider than the
        // screen.
        if (this.cameraPhase == 1 && player.matrix[0] * viewCamera.matrix[0] + player.matrix[8] * viewCamera.matrix[8] < -0.9F) {
          if (this.wrongWayTimer <= 500) {
            if (font.width(39) < Display.width) {
              GameBase.font.draw(39, (Display.width >> 1) - (font.width(39) >> 1), (Display.height >> 1) - (Display.height >> 3));
            } else {
              textHeight = font.fitHeight(39, Display.width >> 4);
              GameBase.font.drawRowAt(39, Display.width >> 4, (Display.height >> 1) - (textHeight >> 1), Display.width >> 4);
            }
          } else if (this.wrongWayTimer >= 1000) {
            this.wrongWayTimer = 0;
          }
        }

        if (this.particlesEnabled) {
          this.drawParticles();
        }
        break;
      case 3:
        if (this.particlesEnabled) {
          this.drawParticles();
        }
        break;
      case 4:
        // paint alone advances finishTimer; update state 4 reads it to unlock input at 3000.
        this.finishTimer += frameDelta;
        GameBase.graphics.drawImage(Display.cornerImage, 5 + Display.sideBar.getWidth(), Display.height - Display.cornerImage.getHeight(), 0);
        if (this.playerWon) {
          GameBase.graphics.drawImage(this.winFlagImage, Display.cornerImage.getWidth() + Display.sideBar.getWidth() - 5, Display.height - this.winFlagImage.getWidth() + 2, 0);
          // The banner slides 25 pixels per frame until the offset passes half the screen plus
          // half the image. For example, width 240 and a 100-pixel image stop at offset 175,
          // putting the image at x 65.
          if (this.finishOffset <= (Display.width >> 1) + (this.finishImage.getWidth() >> 1)) {
            this.finishOffset += 25;
          }

          GameBase.graphics.drawImage(this.finishImage, Display.width - this.finishOffset, Display.height >> 2, 0);
        } else {
          GameBase.graphics.drawImage(this.failFlagImage, Display.cornerImage.getWidth() + Display.sideBar.getWidth() - 5, Display.height - this.winFlagImage.getWidth() + 2, 0);
          if (this.finishOffset <= (Display.width >> 1) + (this.failedImage.getWidth() >> 1)) {
            this.finishOffset += 25;
          }

          GameBase.graphics.drawImage(this.failedImage, Display.width - this.finishOffset, (Display.height >> 2) - 4, 0);
        }

        if (this.finishTimer >= 3000) {
          GameBase.graphics.drawImage(Display.backgroundImage, 0, 0, 0);
          GameBase.graphics.drawImage(Display.sideBar, 0, 0, 0);
          GameBase.graphics.drawImage(Display.sideBar, Display.width - Display.sideBar.getWidth(), 0, 0);
          GameBase.graphics.drawImage(Display.rightButton, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.rightButton.getWidth() >> 1)), Display.height - (Display.rightButton.getHeight() + 7), 0);
          if (GameScreen.lastTouch == 64) {
            GameBase.graphics.drawImage(Display.badgeImage, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.badgeImage.getWidth() >> 1)), Display.height - Display.badgeImage.getHeight(), 0);
          }

          if (player.place == 1 && this.playerWon) {
            GameBase.font.draw(63, (Display.width >> 1) - (font.width(63) >> 1), 20);
            GameBase.scoreFont.drawHeader(5, 5 + Display.sideBar.getWidth(), 2);

            for (i = 0; i < 5; ++i) {
              GameBase.font.draw(i + 99, this.menuX, (Display.height >> 2) - 20 + i * 20);
            }

            // The win table lists pointsA, pointsB, the bonus for Display.event, their total,
            // and lapTimer as a time, right-aligned at width - menuX.
            int total = this.pointsA + this.pointsB + Display.bonusTable[Display.event];
            GameBase.scoreFont.drawNumber(this.pointsA, Display.width - this.menuX, (Display.height >> 2) - 20);
            GameBase.scoreFont.drawNumber(this.pointsB, Display.width - this.menuX, (Display.height >> 2) - 20 + 20);
            GameBase.scoreFont.drawNumber(Display.bonusTable[Display.event], Display.width - this.menuX, (Display.height >> 2) - 20 + 40);
            GameBase.scoreFont.drawNumber(total, Display.width - this.menuX, (Display.height >> 2) - 20 + 60);
            GameBase.scoreFont.drawTime(this.lapTimer, Display.width - this.menuX, (Display.height >> 2) - 20 + 80);
            if (Display.quickRace) {
              this.endTimer += frameDelta;
              if (this.endTimer < 500) {
                GameBase.font.draw(40, (Display.width >> 1) - (font.width(40) >> 1), (Display.height >> 1) + (Display.height >> 2) - 5);
              } else if (this.endTimer > 1000) {
                this.endTimer = 0;
              }
            }
          } else {
            // After a loss, the left side bar shows leftButton as the target for bit 32, and text
            // 53 blinks on the 500/500 cycle of endTimer.
            GameBase.graphics.drawImage(Display.leftButton, (Display.sideBar.getWidth() >> 1) - (Display.leftButton.getWidth() >> 1), Display.height - (Display.leftButton.getHeight() + 7), 0);
            if (GameScreen.lastTouch == 32) {
              GameBase.graphics.drawImage(Display.badgeImage, (Display.sideBar.getWidth() >> 1) - (Display.badgeImage.getWidth() >> 1), Display.height - Display.badgeImage.getHeight(), 0);
            }

            GameBase.scoreFont.drawHeader(4, 5 + Display.sideBar.getWidth(), 2);
            this.endTimer += frameDelta;
            if (font.width(16) < Display.width) {
              GameBase.font.draw(16, (Display.width >> 1) - (font.width(16) >> 1), (Display.height >> 1) - 18);
            } else {
              textHeight = font.fitHeight(16, this.menuX);
              GameBase.font.drawRowAt(16, this.menuX, (Display.height >> 1) - 18 - (textHeight >> 1), this.menuX);
            }

            if (this.endTimer < 500) {
              if (font.width(53) < Display.width) {
                GameBase.font.draw(53, (Display.width >> 1) - (font.width(53) >> 1), (Display.height >> 1) + 20);
              } else {
                textHeight = font.fitHeight(53, this.menuX);
                GameBase.font.drawRowAt(53, this.menuX, (Display.height >> 1) + 20 - (textHeight >> 1), this.menuX);
              }
            } else if (this.endTimer > 1000) {
              this.endTimer = 0;
            }
          }
        }
        break;
      case 5:
        GameBase.graphics.drawImage(Display.backgroundImage, 0, 0, 0);
        GameBase.graphics.drawImage(Display.sideBar, 0, 0, 0);
        GameBase.graphics.drawImage(Display.sideBar, Display.width - Display.sideBar.getWidth(), 0, 0);
        GameBase.scoreFont.drawHeader(15, 3 + Display.sideBar.getWidth(), 2);
        if (this.menuRow == 1) {
          // drawScrolled returns whether the end of the text is visible, which stops further
          // scrolling in update. The text id is 31 + Display.event.
          this.sliderAtEnd = font.drawScrolled(31 + Display.event, this.menuX, (Display.height >> 2) - 10, Display.height - 60, this.sliderValue);
          textHeight = font.fitHeight(31 + Display.event, this.menuX);
          if (Display.event == 5) {
            GameBase.font.draw(37, Display.width >> 2, (Display.height >> 2) - 10 + (textHeight + 50));
            switch (Display.world) {
              case 0:
                GameBase.font.drawNumber(20, (Display.width >> 1) + font.width(37), (Display.height >> 2) - 10 + (textHeight + 50));
                break;
              case 1:
                GameBase.font.drawNumber(25, (Display.width >> 1) + font.width(37), (Display.height >> 2) - 10 + (textHeight + 50));
                break;
              case 2:
                GameBase.font.drawNumber(20, (Display.width >> 1) + font.width(37), (Display.height >> 2) - 10 + (textHeight + 50));
            }
          }

          if (this.sliderValue != 0) {
            // The same arrow image serves as both scroll controls: drawn with TRANS_ROT180
            // (rotated 180°) above the text once scrolled, and untransformed below until the end
            // is reached.
            GameBase.graphics.drawRegion(Display.buttonImage, 0, 0, Display.buttonImage.getWidth(), Display.buttonImage.getHeight(), Sprite.TRANS_ROT180, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.buttonImage.getWidth() >> 1)), this.menuYTop, 0);
            if (GameScreen.lastTouch == 2) {
              GameBase.graphics.drawRegion(Display.badgeImage, 0, 0, Display.badgeImage.getWidth(), Display.badgeImage.getHeight(), Sprite.TRANS_ROT180, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.badgeImage.getWidth() >> 1)), this.menuYTop - 7, 0);
            }
          }

          if (!this.sliderAtEnd) {
            GameBase.graphics.drawImage(Display.buttonImage, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.buttonImage.getWidth() >> 1)), this.menuYBottom, 0);
            if (GameScreen.lastTouch == 1) {
              GameBase.graphics.drawImage(Display.badgeImage, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.badgeImage.getWidth() >> 1)), this.menuYBottom - 7, 0);
            }
          }
        }

        // With two pages, page 2 lists the six stunt frames in two columns with their labels. With
        // three pages, page 2 shows fixed times and numbers for progress 1 or 3 and page 3 shows
        // the stunt list.
        if (this.menuCount == 2) {
          if (this.menuRow == 2) {
            GameBase.font.draw(30, this.menuX, Display.height >> 2);

            for (i = 0; i < 3; ++i) {
              GameBase.graphics.drawRegion(this.stuntsImage, (i << 1) * (this.stuntsImage.getWidth() / 6), 0, this.stuntsImage.getWidth() / 6, this.stuntsImage.getHeight(), 0, this.menuX - 20, (Display.height >> 2) + 20 + i * (this.stuntsImage.getHeight() + 10), 0);
            }

            for (i = 0; i < 3; ++i) {
              GameBase.graphics.drawRegion(this.stuntsImage, this.stuntsImage.getWidth() / 6 + (i << 1) * (this.stuntsImage.getWidth() / 6), 0, this.stuntsImage.getWidth() / 6, this.stuntsImage.getHeight(), 0, 4 * this.menuX - this.stuntsImage.getWidth() / 6 - 20, (Display.height >> 2) + 20 + i * (this.stuntsImage.getHeight() + 10), 0);
            }

            GameBase.font.draw(91, this.menuX - 20 + this.stuntsImage.getWidth() / 6 + 5, (Display.height >> 2) + 20 + 7);
            GameBase.font.draw(94, this.menuX - 20 + this.stuntsImage.getWidth() / 6 + 5, (Display.height >> 2) + 20 + 47);
            GameBase.font.draw(92, this.menuX - 20 + this.stuntsImage.getWidth() / 6 + 5, (Display.height >> 2) + 20 + 87);
            GameBase.font.draw(93, 4 * this.menuX - 20, (Display.height >> 2) + 20 + 7);
            GameBase.font.draw(96, 4 * this.menuX - 20, (Display.height >> 2) + 20 + 47);
            GameBase.font.draw(95, 4 * this.menuX - 20, (Display.height >> 2) + 20 + 87);
            GameBase.font.drawScrolled(51, this.menuX, Display.height >> 3, Display.height - 60, this.sliderValue);
          }
        } else if (this.menuCount == 3) {
          if (this.menuRow == 2) {
            if (Display.event == 1) {
              GameBase.font.draw(47, this.menuX + 4, (Display.height >> 1) - 17);
              GameBase.font.draw(48, this.menuX + 4, (Display.height >> 1) + 8);
              switch (Display.world) {
                case 0:
                  GameBase.font.drawTime(100000, Display.width - this.menuX, (Display.height >> 1) - 17);
                  GameBase.font.drawNumber(200, Display.width - this.menuX, (Display.height >> 1) + 8);
                  break;
                case 1:
                  GameBase.font.drawTime(120000, Display.width - this.menuX, (Display.height >> 1) - 17);
                  GameBase.font.drawNumber(250, Display.width - this.menuX, (Display.height >> 1) + 8);
                  break;
                case 2:
                  GameBase.font.drawTime(130000, Display.width - this.menuX, (Display.height >> 1) - 17);
                  GameBase.font.drawNumber(300, Display.width - this.menuX, (Display.height >> 1) + 8);
              }
            } else if (Display.event == 3) {
              for (i = 0; i < 3; ++i) {
                GameBase.font.draw(49, this.menuX + 4, i * 25 + 70);
                GameBase.font.drawNumber(i + 1, this.menuX + 4 + font.width(49) + 15, i * 25 + 70);
              }

              switch (Display.world) {
                case 0:
                  GameBase.font.drawTime(33000, Display.width - this.menuX, 75);
                  GameBase.font.drawTime(65000, Display.width - this.menuX, 100);
                  GameBase.font.drawTime(38000, Display.width - this.menuX, 125);
                  break;
                case 1:
                  GameBase.font.drawTime(27000, Display.width - this.menuX, 75);
                  GameBase.font.drawTime(41000, Display.width - this.menuX, 100);
                  GameBase.font.drawTime(30000, Display.width - this.menuX, 125);
                  break;
                case 2:
                  GameBase.font.drawTime(59000, Display.width - this.menuX, 75);
                  GameBase.font.drawTime(43000, Display.width - this.menuX, 100);
                  GameBase.font.drawTime(30000, Display.width - this.menuX, 125);
              }
            }
          } else if (this.menuRow == 3) {
            GameBase.font.draw(30, this.menuX, Display.height >> 2);

            for (i = 0; i < 3; ++i) {
              GameBase.graphics.drawRegion(this.stuntsImage, (i << 1) * (this.stuntsImage.getWidth() / 6), 0, this.stuntsImage.getWidth() / 6, this.stuntsImage.getHeight(), 0, this.menuX - 20, (Display.height >> 2) + 20 + i * (this.stuntsImage.getHeight() + 10), 0);
            }

            for (i = 0; i < 3; ++i) {
              GameBase.graphics.drawRegion(this.stuntsImage, this.stuntsImage.getWidth() / 6 + (i << 1) * (this.stuntsImage.getWidth() / 6), 0, this.stuntsImage.getWidth() / 6, this.stuntsImage.getHeight(), 0, 4 * this.menuX - this.stuntsImage.getWidth() / 6 - 20, (Display.height >> 2) + 20 + i * (this.stuntsImage.getHeight() + 10), 0);
            }

            GameBase.font.draw(91, this.menuX - 20 + this.stuntsImage.getWidth() / 6 + 5, (Display.height >> 2) + 20 + 7);
            GameBase.font.draw(94, this.menuX - 20 + this.stuntsImage.getWidth() / 6 + 5, (Display.height >> 2) + 20 + 47);
            GameBase.font.draw(92, this.menuX - 20 + this.stuntsImage.getWidth() / 6 + 5, (Display.height >> 2) + 20 + 87);
            GameBase.font.draw(93, 4 * this.menuX - 20, (Display.height >> 2) + 20 + 7);
            GameBase.font.draw(96, 4 * this.menuX - 20, (Display.height >> 2) + 20 + 47);
            GameBase.font.draw(95, 4 * this.menuX - 20, (Display.height >> 2) + 20 + 87);
            GameBase.font.drawScrolled(51, this.menuX, Display.height >> 3, Display.height - 60, this.sliderValue);
          }
        }

        // Left and right page controls in the side bars use the arrow image with TRANS_ROT90 and
        // TRANS_MIRROR_ROT270; their badges appear for lastTouch 4 and 8.
        GameBase.graphics.drawRegion(Display.buttonImage, 0, 0, Display.buttonImage.getWidth(), Display.buttonImage.getHeight(), Sprite.TRANS_ROT90, (Display.sideBar.getWidth() >> 1) - (Display.buttonImage.getWidth() >> 1), (Display.height >> 1) - (Display.buttonImage.getHeight() >> 1), 0);
        if (GameScreen.lastTouch == 4) {
          GameBase.graphics.drawRegion(Display.badgeImage, 0, 0, Display.badgeImage.getWidth(), Display.badgeImage.getHeight(), Sprite.TRANS_MIRROR_ROT270, (Display.sideBar.getWidth() >> 1) - (Display.badgeImage.getWidth() >> 1), (Display.height >> 1) - (Display.badgeImage.getHeight() >> 1), 0);
        }

        GameBase.graphics.drawRegion(Display.buttonImage, 0, 0, Display.buttonImage.getWidth(), Display.buttonImage.getHeight(), Sprite.TRANS_MIRROR_ROT270, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.buttonImage.getWidth() >> 1)), (Display.height >> 1) - (Display.buttonImage.getHeight() >> 1), 0);
        if (GameScreen.lastTouch == 8) {
          GameBase.graphics.drawRegion(Display.badgeImage, 0, 0, Display.badgeImage.getWidth(), Display.badgeImage.getHeight(), Sprite.TRANS_ROT90, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.badgeImage.getWidth() >> 1)), (Display.height >> 1) - (Display.badgeImage.getHeight() >> 1), 0);
        }

        GameBase.graphics.drawImage(Display.rightButton, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.rightButton.getWidth() >> 1)), Display.height - (Display.rightButton.getHeight() + 7), 0);
        if (GameScreen.lastTouch == 64) {
          GameBase.graphics.drawImage(Display.badgeImage, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.badgeImage.getWidth() >> 1)), Display.height - Display.badgeImage.getHeight(), 0);
        }
        break;
      case 6:
        GameBase.graphics.drawRGB(this.pixels, 0, 5, 0, 0, Display.width, Display.height, true);
        GameBase.font.draw(38, (Display.width >> 1) - (font.width(38) >> 1), Display.height >> 2);
        GameBase.graphics.drawImage(Display.rightButton, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.rightButton.getWidth() >> 1)), Display.height - (Display.rightButton.getHeight() + 7), 0);
        if (GameScreen.lastTouch == 64) {
          GameBase.graphics.drawImage(Display.badgeImage, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.badgeImage.getWidth() >> 1)), Display.height - Display.badgeImage.getHeight(), 0);
        }

        GameBase.graphics.drawImage(Display.leftButton, (Display.sideBar.getWidth() >> 1) - (Display.leftButton.getWidth() >> 1), Display.height - (Display.leftButton.getHeight() + 7), 0);
        if (GameScreen.lastTouch == 32) {
          GameBase.graphics.drawImage(Display.badgeImage, (Display.sideBar.getWidth() >> 1) - (Display.badgeImage.getWidth() >> 1), Display.height - Display.badgeImage.getHeight(), 0);
        }
        break;
      case 7:
        GameBase.graphics.drawImage(Display.backgroundImage, 0, 0, 0);
        GameBase.graphics.drawImage(Display.sideBar, 0, 0, 0);
        GameBase.graphics.drawImage(Display.sideBar, Display.width - Display.sideBar.getWidth(), 0, 0);
        GameBase.graphics.drawImage(Display.rightButton, Display.width - ((Display.sideBar.getWidth() >> 1) + (Display.rightButton.getWidth() >> 1)), Display.height - (Display.rightButton.getHeight() + 7), 0);
        // After a win outside career mode, a two-line or one-line message chosen by the same star
        // rules as update state 7 blinks on a 500/500 cycle.
        if (player.place == 1 && this.playerWon && !Display.quickRace) {
          this.endTimer += frameDelta;
          if (this.endTimer < 500) {
            if (Display.levelStars[Display.unlockedLevel] % 6 == 0) {
              if (Display.levelStars[Display.unlockedLevel] == 0 && Display.unlockedLevel <= 2) {
                if (font.width(105) < Display.width) {
                  GameBase.font.draw(105, (Display.width >> 1) - (font.width(105) >> 1), Display.height >> 1);
                } else {
                  textHeight = font.fitHeight(105, Display.width >> 4);
                  GameBase.font.drawRowAt(105, Display.width >> 4, (Display.height >> 1) - (textHeight >> 1), Display.width >> 4);
                }

                if (font.width(106) < Display.width) {
                  GameBase.font.draw(106, (Display.width >> 1) - (font.width(106) >> 1), (Display.height >> 1) + 22);
                } else {
                  textHeight = font.fitHeight(106, Display.width >> 4);
                  GameBase.font.drawRowAt(106, Display.width >> 4, (Display.height >> 1) + 22 - (textHeight >> 1), Display.width >> 4);
                }
              } else if (Display.levelStars[Display.unlockedLevel] == 6 && Display.unlockedLevel == 2) {
                if (font.width(106) < Display.width) {
                  GameBase.font.draw(106, (Display.width >> 1) - (font.width(106) >> 1), Display.height >> 1);
                } else {
                  textHeight = font.fitHeight(106, Display.width >> 4);
                  GameBase.font.drawRowAt(106, Display.width >> 4, (Display.height >> 1) - (textHeight >> 1), Display.width >> 4);
                }

                if (font.width(98) < Display.width) {
                  GameBase.font.draw(98, (Display.width >> 1) - (font.width(98) >> 1), (Display.height >> 1) + 22);
                } else {
                  textHeight = font.fitHeight(98, Display.width >> 4);
                  GameBase.font.drawRowAt(98, Display.width >> 4, (Display.height >> 1) + 22 - (textHeight >> 1), Display.width >> 4);
                }
              } else if (font.width(107) < Display.width) {
                GameBase.font.draw(107, (Display.width >> 1) - (font.width(107) >> 1), Display.height >> 1);
              } else {
                textHeight = font.fitHeight(107, Display.width >> 4);
                GameBase.font.drawRowAt(107, Display.width >> 4, (Display.height >> 1) - (textHeight >> 1), Display.width >> 4);
              }
            } else if (font.width(52) < Display.width) {
              GameBase.font.draw(52, (Display.width >> 1) - (font.width(52) >> 1), Display.height >> 1);
            } else {
              textHeight = font.fitHeight(52, Display.width >> 4);
              GameBase.font.drawRowAt(52, Display.width >> 4, (Display.height >> 1) - (textHeight >> 1), Display.width >> 4);
            }
          } else if (this.endTimer > 1000) {
            this.endTimer = 0;
          }
        }
    }

    // The buffer is copied to the screen rotated by TRANS_ROT90 after the state's content.
    GameBase.screenGraphics.drawRegion(GameBase.bufferImage, 0, 0, GameBase.bufferImage.getWidth(), GameBase.bufferImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
    GameBase.graphics.setColor(255, 0, 0);
    GameBase.graphics.drawString(debugText, 50, 50, 0);
  }

  /**
   * nextInt() % max lies in -(max - 1)..max - 1, so this returns 0..max - 1 and randomSigned
   * returns the signed range. For example, randomSigned(9) gives -8..8.
   */
  private int randomAbs(int max) {
    return Math.abs(this.random.nextInt() % max);
  }

  private int randomSigned(int max) {
    return this.random.nextInt() % max;
  }

  /**
   * Rebuilds all sparks on every call and moves each one a single damped step before drawing, so
   * the effect lasts one frame. Starting x velocity is -8..8 and y velocity -5..0, and start y
   * lies 52 above to 1 below the origin.
   */
  private void drawSparks(int originX, int originY, int sparkCount, int maxSpeed, int maxOffset) {
    this.sparkX = new short[sparkCount][2];
    this.sparkVel = new byte[sparkCount][2];

    for (int i = 0; i < sparkCount; ++i) {
      this.sparkVel[i][0] = (byte) this.randomSigned(9);
      this.sparkVel[i][1] = (byte) (-this.randomAbs(6));
      this.sparkX[i][0] = (short) (originX + this.sparkVel[i][0]);
      this.sparkX[i][1] = (short) (originY + this.sparkVel[i][1] + (this.randomSigned(3) - 1 - this.randomAbs(50)));
    }

    for (int i = 0; i < this.sparkX.length; ++i) {
      // Velocities move one unit towards zero. Sparks whose velocity was within ±1 on both axes
      // end up still and are neither moved nor drawn.
      if (this.sparkVel[i][0] > 0) {
        --this.sparkVel[i][0];
      } else if (this.sparkVel[i][0] < 0) {
        ++this.sparkVel[i][0];
      }

      if (this.sparkVel[i][1] > 0) {
        --this.sparkVel[i][1];
      } else if (this.sparkVel[i][1] < 0) {
        ++this.sparkVel[i][1];
      }

      if (this.sparkVel[i][0] != 0 || this.sparkVel[i][1] != 0) {
        this.sparkX[i][0] += this.sparkVel[i][0];
        this.sparkX[i][1] += this.sparkVel[i][1];
      }
    }

    for (int i = 0; i < this.sparkX.length; ++i) {
      if (this.sparkVel[i][0] != 0 || this.sparkVel[i][1] != 0) {
        GameBase.graphics.setColor(16777215);
        // Each spark is a white streak from its position back along its velocity, plus a second
        // line in another colour starting one pixel lower.
        GameBase.graphics.drawLine(this.sparkX[i][0], this.sparkX[i][1], this.sparkX[i][0] - this.sparkVel[i][0], this.sparkX[i][1] - this.sparkVel[i][1]);
        GameBase.graphics.setColor(16764006);
        GameBase.graphics.drawLine(this.sparkX[i][0], this.sparkX[i][1] + 1, this.sparkX[i][0] - this.sparkVel[i][0], this.sparkX[i][1] - this.sparkVel[i][1]);
      }
    }
  }

  /**
   * Shows only child visibleIndex of the four countdown children. It resets the translation of
   * child gateIndex, so callers pass gateIndex itself.
   */
  private void showGateModel(int visibleIndex) {
    Group gateModel = (Group) this.countdownModel.group;

    for (int i = 0; i < 4; ++i) {
      Node gateChild = gateModel.getChild(i);
      if (i == visibleIndex) {
        gateChild.setRenderingEnable(true);
      } else {
        gateChild.setRenderingEnable(false);
      }
    }

    ((Transformable) ((Group) this.countdownModel.group).getChild(this.gateIndex)).setTranslation(0.0F, 0.0F, 0.0F);
  }

  /**
   * Moves and draws the falling particle field within the playfield. A first pass draws 1-pixel
   * points and a second draws 3×3 rounded dots; particles only become visible after wrapping from
   * the bottom while their index is below revealCount.
   */
  private void drawParticles() {
    int particleStride = 0;
    this.revealCount += this.particleSpeed;
    if (this.revealCount > this.particleCount) {
      this.revealCount = this.particleCount;
    }

    // The first pass starts at index 0 with stride 2 (step 4) or 9 (step 8); the second starts at
    // 1 with stride particleStep. An index on both paths, such as 9 with strides 9 and 8, moves
    // twice in that frame.
    if (this.particleStep == 4) {
      particleStride = this.particleStep - 2;
    } else if (this.particleStep == 8) {
      particleStride = this.particleStep + 1;
    }
    //Particles drift sideways at random while falling; the first pass draws points, the second small dots
    int particleIndex = 0;

    int drift;
    while (particleIndex < this.particleCount) {
      // Random horizontal drift of -3..3 per frame, clamped to ±particleSpeed.
      drift = this.random.nextInt() % 4;
      this.particleVelX[particleIndex] += drift;
      if (this.particleVelX[particleIndex] > this.particleSpeed) {
        this.particleVelX[particleIndex] = this.particleSpeed;
      } else if (this.particleVelX[particleIndex] < -this.particleSpeed) {
        this.particleVelX[particleIndex] = -this.particleSpeed;
      }

      if (this.particleX != null) {
        this.particleX[particleIndex] += this.particleVelX[particleIndex];
      }

      // Adding width - 60 before the modulo keeps x in 0..width - 61 when drift makes it slightly
      // negative.
      this.particleX[particleIndex] = (this.particleX[particleIndex] + Display.width - 60) % (Display.width - 60);
      this.particleY[particleIndex] += this.particleStep + Math.abs(this.random.nextInt() % this.particleSpeed);
      // A particle leaving the bottom restarts at the top with its drift reversed, and only at
      // this moment does its visibility change.
      if (this.particleY[particleIndex] >= Display.height) {
        if (particleIndex < this.revealCount) {
          this.particleVisible[particleIndex] = true;
        } else {
          this.particleVisible[particleIndex] = false;
        }

        this.particleY[particleIndex] = 0;
        this.particleVelX[particleIndex] = -this.particleVelX[particleIndex];
      }

      if (this.particleVisible[particleIndex]) {
        GameBase.graphics.setColor(this.particleColor[particleIndex]);
        GameBase.graphics.drawLine(this.particleX[particleIndex] + Display.sideBar.getWidth(), this.particleY[particleIndex], this.particleX[particleIndex] + Display.sideBar.getWidth(), this.particleY[particleIndex]);
      }

      particleIndex += particleStride;
    }

    particleIndex = 1;

    while (particleIndex < this.particleCount) {
      drift = this.random.nextInt() % 4;
      this.particleVelX[particleIndex] += drift;
      if (this.particleVelX[particleIndex] > this.particleSpeed) {
        this.particleVelX[particleIndex] = this.particleSpeed;
      } else if (this.particleVelX[particleIndex] < -this.particleSpeed) {
        this.particleVelX[particleIndex] = -this.particleSpeed;
      }

      if (this.particleX != null) {
        this.particleX[particleIndex] += this.particleVelX[particleIndex];
      }

      this.particleX[particleIndex] = (this.particleX[particleIndex] + Display.width - 60) % (Display.width - 60);
      this.particleY[particleIndex] += this.particleStep + Math.abs(this.random.nextInt() % this.particleSpeed);
      if (this.particleY[particleIndex] >= Display.height) {
        if (particleIndex < this.revealCount) {
          this.particleVisible[particleIndex] = true;
        } else {
          this.particleVisible[particleIndex] = false;
        }

        this.particleY[particleIndex] = 0;
        this.particleVelX[particleIndex] = -this.particleVelX[particleIndex];
      }

      if (this.particleVisible[particleIndex]) {
        GameBase.graphics.setColor(this.particleColor[particleIndex]);
        GameBase.graphics.fillRoundRect(this.particleX[particleIndex] + Display.sideBar.getWidth(), this.particleY[particleIndex], 3, 3, 5, 5);
      }

      particleIndex += this.particleStep;
    }

  }

  /**
   * Drops references to the track, models, images, flare and the static rider arrays. Other code
   * reading RaceScreen.player, riders or aiRiders afterwards sees null, so this must run only
   * after the race is done with them.
   */
  public void release() {
    if (trackData != null) {
      trackData.release();
    }

    trackData = null;
    this.trackImage = null;
    this.trackGroup = null;
    this.envGroup = null;
    this.speedoImage = null;
    this.lapImage = null;
    this.posImage = null;
    this.speedoFont = null;
    this.lapPosFontBig = null;
    this.timeFont = null;
    this.watchImage = null;
    this.playerImage = null;
    this.enemyImage = null;
    this.finishImage = null;
    this.failedImage = null;
    this.countdownModel = null;
    this.wrongWayImage = null;
    this.leftImage = null;
    this.rightImage = null;
    this.startGateModel = null;
    this.treesGroup = null;
    this.pointerModel = null;
    this.backgroundImage = null;
    if (this.flare != null) {
      this.flare.release();
    }

    this.flare = null;
    player = null;
    riders = null;
    aiRiders = null;
    this.scoreImage = null;
    this.lapPosFontSmall = null;
    this.winFlagImage = null;
    this.failFlagImage = null;
    this.oopsImage = null;
    this.modelImage = null;
  }


  /**
   * Puts the player and AI riders on the grid at segment length - 10, applies the settings for
   * Display.trackIndex, and resets timers, scores and particles. It returns to state 2 with the
   * intro pan starting at segment 20. It needs loadRace to have created the models, track data and
   * riders.
   */
  public void resetRace() {//Initialise the race settings
    finishTimer = 0;
    lap3BannerTimer = 0;
    lap2BannerTimer = 0;
    messageTimer = 0;
    contactFlag = false;
    currentSegment = 0;
    score = 0;
    messageValue = 0;
    Vec3 startPos = new Vec3(trackData.segments[trackData.segments.length - 10].position);
    Vec3 tangent = trackData.segments[trackData.segments.length - 10].forward.copy();
    int spacing = -5;
    // The player starts 5 units behind the grid origin along the segment's forward vector.
    Vec3 startGrid = startPos.add(tangent.scale(-5));

    startGateModel.reset();
    startGateModel.scale(1, 0.8f, 1);
    //Reset gate and camera settings
    switch (Display.trackIndex) {
      case 1:
        startGateModel.rotate(180, 0, 1, 0);
        cameraHeading = -90.0f;
        countdownModel.rotate(90, 0, 1, 0);
        checkpoints = new int[]{0, 96, 177, 257, 315, 389, 463, 553, 643, 740, 815, 914};
        particlesEnabled = false;
        break;
      case 2:
        startGateModel.rotate(0, 0, 1, 0);
        cameraHeading = 90.0f;
        countdownModel.rotate(270, 0, 1, 0);
        checkpoints = new int[]{0, 114, 240, 401, 543, 672, 849, 973, 1129, 1263, 1391};
        particlesEnabled = false;
        break;
      case 3:
        startGateModel.rotate(180, 0, 1, 0);
        cameraHeading = -90.0f;
        countdownModel.rotate(90, 0, 1, 0);
        checkpoints = new int[]{0, 46, 129, 220, 328, 435, 522, 647, 711, 757, 823, 890, 970, 1047, 1097};
        particlesEnabled = false;
        break;
      case 4:
        startGateModel.rotate(90, 0, 1, 0);
        cameraHeading = 180.0f;
        countdownModel.rotate(0, 0, 1, 0);
        checkpoints = new int[]{0, 97, 149, 221, 283, 391, 454, 525, 615, 645, 708, 736, 833, 883, 922};
        particlesEnabled = false;
        break;
      case 5:
        startGateModel.rotate(120, 0, 1, 0);
        cameraHeading = 210.0f;
        countdownModel.rotate(20, 0, 1, 0);
        checkpoints = new int[]{0, 88, 175, 274, 384, 466, 536, 600, 692, 797, 882, 942, 1001, 1072, 1152};
        particlesEnabled = true;
        break;
      case 6:
        startGateModel.rotate(0, 0, 1, 0);
        cameraHeading = 90.0f;
        countdownModel.rotate(-90, 0, 1, 0);
        checkpoints = new int[]{0, 74, 197, 297, 378, 454, 522, 609, 706, 796, 877, 962, 1025, 1104, 1210};
        particlesEnabled = true;
    }

    player.setStart(startGrid.x, startGrid.y, startGrid.z, cameraHeading);
    player.speedSetting = 50;
    for (int i = 0; i < riderCount; i++) {
      // Grid offsets along the forward vector, starting from -5: AI rider 0 at -17, rider 1 at 7,
      // rider 2 at 19, then 12 further for each rider after that.
      switch (i) {
        case 0:
          spacing -= 12;
          break;
        case 1:
          spacing += 24;
          break;
        default:
          spacing += 12;
      }
      Vec3 gridPos = startPos.add(tangent.scale(spacing));
      aiRiders[i].setStart(gridPos.x, gridPos.y, gridPos.z, cameraHeading);
      aiRiders[i].speedSetting = 45;
    }

    // The countdown model floats 15.5 above the player and 10 units along entries 2 and 10 of the
    // player's matrix.
    countdownModel.translate(player.posX + player.matrix[2] * 10.0F, player.posY + 15.5F, player.posZ + player.matrix[10] * 10.0F);
    segmentIndex = 20;
    rotationAngle = 0.0F;
    gateIndex = 0;
    menuSelection = 0;
    state = 2;
    cameraPhase = 0;
    camera.setTarget(player.posX, player.posY + 10.0F, player.posZ);
    pointsA = 0;
    pointsB = 0;
    player.tilt = 0;
    achievementIndex = -1;
    achievementPending = 0;
    achievementTimer = 0;
    lapTimer = 0;
    bestLapTime = 0;
    currentLap = 1;
    highestLap = 0;
    endTimer = 0;
    restarting = false;
    wrongWayActive = false;
    this.restartTimer = 0.0F;
    sliderValue = 0;
    turnTimer = 0;
    digitCount = 0;
    player.speedTrail = 0;

    particleStep = 4;

    //Initialize the particle effects...
    this.revealCount = 0;
    // One particle per pixel column of the narrowed playfield. All start invisible at random
    // positions and appear through revealCount in drawParticles.
    this.particleCount = Display.width - 60;
    this.particleSpeed = 2;
    this.particleX = new int[this.particleCount];
    this.particleVelX = new int[this.particleCount];
    this.particleY = new int[this.particleCount];
    this.particleColor = new int[this.particleCount];
    this.particleVisible = new boolean[this.particleCount];

    for (int i = 0; i < this.particleCount; ++i) {
      // Starting drift is in -2..2 (0..4 minus 2). Each particle is an opaque grey with equal
      // channels between 154 and 253.
      this.particleVelX[i] = Math.abs(this.random.nextInt() % ((this.particleSpeed << 1) + 1)) - this.particleSpeed;
      this.particleX[i] = Math.abs(this.random.nextInt() % (Display.width - 60));
      this.particleY[i] = Math.abs(this.random.nextInt() % Display.height);
      int shade = 154 + Math.abs(this.random.nextInt() % 100);
      this.particleColor[i] = 255 << 24 | shade << 16 | shade << 8 | shade;
      this.particleVisible[i] = false;
    }

    cameraLocked = false;
    menuRow = 1;
    finishOffset = 0;
    menuX = 50;
    // The scroll signs sit one sign height plus 20 pixels above and below a sign centred on the
    // screen.
    menuYTop = (Display.height >> 1) - (Display.buttonImage.getHeight() >> 1) - (Display.buttonImage.getHeight() + 20);
    menuYBottom = (Display.height >> 1) - (Display.buttonImage.getHeight() >> 1) + (Display.buttonImage.getHeight() + 20);
  }

  /**
   * Chunks are numbered 0..checkpoints.length - 2. One step past either end wraps to the other
   * end; for example, with 12 checkpoints, -1 becomes 10 and 11 becomes 0. Values further out of
   * range are not handled.
   */
  private int wrapSegment(int index) {
    if (index < 0) {
      index = checkpoints.length - 2;
    } else if (index > checkpoints.length - 2) {
      index = 0;
    }
    return index;
  }

}
