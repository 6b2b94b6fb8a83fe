/*
 * Runs a menu flow as a state machine. State numbers 0 to 14 select both the input handling in
 * update and the drawing in paint, covering a main list, sound and vibration settings, a language
 * list, a two-page text screen, a world map, a track list, event details and a 3D bike garage. A
 * handler requests a change by setting nextState; the next update builds that state's entries in
 * itemIds, starts the shared Projectiles animation and commits currentState. render3D draws the
 * garage and the chosen bike only in states 1 and 10. loadResources must run first, because it
 * allocates itemIds and the position arrays and loads every image and model; unload releases them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

/**
 * Each update call does one of three things: it advances the entry animation, consumes one pending
 * transition, or reads one input. paint then draws whatever currentState names, so update and
 * paint must agree on every state number. Key presses come from GameScreen.heldKeys, and touches
 * from GameScreen.lastTouch, pointerX/pointerY and dragCurX/dragCurY.
 */
public final class BikeSelectScreen extends GameBase {
    /**
     * Public and static so a caller can choose the entry point before loadResources runs. 0 opens
     * the main list, 9 opens the track list, and any other value opens the world map. paint also
     * writes it directly in state 3 outside career mode.
     */
    public static int currentState = 0;

    /**
     * Index into itemIds of the highlighted entry. isItemTapped moves it to the entry under the
     * pointer, and every transition resets it to 0. States 7, 8, 9 and 13 also read it as the
     * chosen language, world, event or career option.
     */
    private int selectedItem = 0;
    /**
     * Text ids of the current list, one per entry up to Projectiles.count. loadResources gives it
     * 9 slots, and the longest list built here has 6 entries. State 12 also uses slot 0 for the
     * event's description id.
     */
    private int[] itemIds;
    /**
     * Pending transition, or -1 when none is pending. Any other value makes the next update
     * rebuild the list for that state instead of reading input, so a handler only needs to assign
     * it and return.
     */
    public static int nextState = 0;
    /**
     * Holds the result of the last text.scrollList call in paint. update reads it on the following
     * frame to stop downward scrolling once the end of the text is shown. Every page change clears
     * it, so the down arrow appears again until paint reports otherwise.
     */
    private boolean textAtEnd;
    /**
     * Scroll offset passed to scrollList. Each down press raises it by one, each up press lowers
     * it toward 0, and it never goes below 0. Every transition and page change resets it to 0.
     */
    private int dragOffset = 0;

    private Image backImage = null;
    private Image worldMapImage = null;
    private Image worldMapStrip = null;
    private Image lockImage = null;

    /**
     * Header id for the detail page on the career path. State 9 sets it to 9 plus the chosen
     * entry, which equals 9 plus Display.event because both are taken from the same selection.
     */
    private int trackId;
    private Image[] bikeImages = null;
    /**
     * Placement of the bike model for render3D. loadResources recreates it and moves it to (0,
     * -10, -20).
     */
    private Transform cameraTransform = null;
    private GarageModel garage = null;
    /**
     * One-based bike slot shown in the garage states 1 and 10. The wrap-around in update keeps it
     * between 1 and 4. render3D indexes bikeModels with menuIndex - 1, and paint offsets its label
     * ids by the same amount.
     */
    private int menuIndex = 1;
    /**
     * Four bike groups, each with the rider model added as an extra child. They are built only
     * while this field is null, so reopening the screen reuses them until unload clears the field.
     */
    private Group[] bikeModels;
    /**
     * Loaded by state 14 the first time it is drawn, then kept while the field stays set.
     */
    private Image trackImage = null;
    /**
     * Track number from 1 to 6, derived in state 14 from the world and the event. It names the
     * track image file and offsets the track label ids.
     */
    private int trackVariant;
    /**
     * One-based page of state 5 and of the event detail state 12. State 5 wraps between pages 1
     * and 2; state 12 wraps between page 1 and pageCount.
     */
    private int subPage = 1;

    /**
     * Vertical positions of the up and down scroll arrows on the right strip. loadResources places
     * them one panel height plus 20 pixels above and below a vertically centred panel.
     */
    private int topY;
    private int bottomY;
    /**
     * loadResources fixes this at 50. It is used as a left text margin, not as the screen centre.
     * The right column of the stunt legend sits at 4 * centerX, which is 200.
     */
    private int centerX;
    /**
     * Loaded together with the bike models, so it is reloaded only when bikeModels is null.
     */
    private Image stuntsImage = null;
    /**
     * Set to 3 for events 1 and 3, which carry an extra stats page, and to 2 for the other events.
     */
    private int pageCount = 1;
    /**
     * Milliseconds added from frameTime while the current state has list entries. paint wraps it
     * back to 0 once it reaches 300.
     */
    private int frameTimer;
    /**
     * Drives the pulsing ring on the world map: a small ring while it is at most 200, a large ring
     * after that, and a reset to 0 once it exceeds 400.
     */
    private int animTimer = 0;
    /**
     * Size of gridPixels, the ARGB fill for the locked-world box. loadResources resets both values
     * to 50, which gives 2500 pixels.
     */
    private int gridWidth = 50;
    private int gridHeight = 50;
    /**
     * loadResources fills this array; paint draws it with drawRGB as the background of the
     * locked-world box.
     */
    private int[] gridPixels;

    /**
     * Releases the audio and sets its mode before any resources exist. The 90 degree perspective
     * set here is replaced with 60 degrees when loadResources runs.
     */
    public BikeSelectScreen() {
        gridPixels = null;
        Display.audio.release();
        Display.audio.setMode(1);
        camera.setPerspective(90.0F, 1.0F, 1000.0F);
    }

    /**
     * Hit-tests the pointer against each list entry and returns true only for a completed tap. The
     * pointer's y is compared with the entry's x range, and the pointer's x with its y range,
     * which matches the buffer that paint copies to the screen rotated by 90 degrees. The box
     * spans the label's width across, and from 10 above to 27 below the entry's y. For example, an
     * entry at y 100 accepts a pointer x from 90 to 127.
     */
    private boolean isItemTapped() {
        // At least two entries are required, so the single-entry list of state 11 responds only to
        // keys.
        if (Projectiles.count > 1) {
            for (int i = 0; i < Projectiles.count; i++) {
                if (GameScreen.pointerY >= Projectiles.xs[i] &&
                        GameScreen.pointerY <= Projectiles.xs[i] + text.labelWidth(itemIds[i]) &&
                        GameScreen.pointerX >= Projectiles.ys[i] - 10 &&
                        GameScreen.pointerX <= Projectiles.ys[i] + 17 + 10) {
                    // Hovering alone moves the highlight, so paint marks the entry under the
                    // pointer before the tap completes. When boxes overlap, the highest matching
                    // index keeps the highlight.
                    selectedItem = i;
                    // The tap counts only when lastTouch is 10 and isDragging is clear; the lowest
                    // matching index is the one returned. Setting the pointer to -1 stops the same
                    // tap from matching again on the next frame.
                    if (GameScreen.lastTouch == 10 && !GameScreen.isDragging) {
                        GameScreen.pointerY = -1;
                        GameScreen.pointerX = -1;
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Works in a fixed order each frame: the timer, then the entry animation, then any pending
     * transition, and only then input. Each earlier step that does work returns, so input is
     * ignored while entries move and on the frame a new list is built.
     */
    public final void update() {
        // frameTimer runs only while the current state has list entries.
        if (Projectiles.count != 0) {
            frameTimer += frameTime;
        } else {
            frameTimer = 0;
        }

        // While the entry animation runs, no transition or input is processed. A state change
        // requested during the animation therefore waits until it finishes.
        if (Projectiles.running) {
            Projectiles.move();
            return;
        }

        // Builds the entries for the requested state. States with a list fill itemIds with
        // consecutive text ids, set the count and start the animation with spawn(-1). States that
        // paint draws without a list set the count to 0, so the list loops and isItemTapped skip
        // them.
        if (nextState != -1) {
            switch (nextState) {
                case 0:
                    // Main list with text ids 0 to 5. Entry 1 is treated separately in both the
                    // state-0 handler and paint, because it stays locked outside career mode.
                    for (int i = 0; i < 6; i++) {
                        itemIds[i] = i;
                    }
                    Projectiles.count = 6;
                    Projectiles.spawn(-1);
                    break;
                case 1:
                    Projectiles.count = 0;
                    break;
                case 2:
                    // Career choice list with ids 19 and 20. States 3 (outside career mode) and 13
                    // build the same pair.
                    for (int i = 0; i < 2; i++) {
                        itemIds[i] = 19 + i;
                    }
                    Projectiles.count = 2;
                    Projectiles.spawn(-1);
                    break;
                case 3:
                    // In career mode this state builds no list. Control falls through to case 14,
                    // which sets the count to 0, and paint shows the reset prompt instead.
                    if (!Display.careerMode) {
                        for (int i = 0; i < 2; i++) {
                            itemIds[i] = 19 + i;
                        }
                        Projectiles.count = 2;
                        Projectiles.spawn(-1);
                        break;
                    }
                case 14:
                    Projectiles.count = 0;
                    break;
                // The first two entries show the current sound and vibration settings, so the labels
                // match the toggles on entry.
                case 4:
                    itemIds[2] = 8;
                    if (Audio.enabled) {
                        itemIds[0] = 6;
                    } else {
                        itemIds[0] = 9;
                    }
                    if (Display.vibrationOn) {
                        itemIds[1] = 7;
                    } else {
                        itemIds[1] = 10;
                    }
                    Projectiles.count = 3;
                    Projectiles.spawn(-1);
                    break;
                case 5:
                    Projectiles.count = 0;
                    break;
                case 6:
                    Projectiles.count = 0;
                    break;
                case 7:
                    // Language list with ids 11 to 15. The state-7 handler maps entry i to
                    // language number i + 1.
                    for (int i = 0; i < 5; i++) {
                        itemIds[i] = 11 + i;
                    }
                    Projectiles.count = 5;
                    Projectiles.spawn(-1);
                    break;
                case 8:
                    // World list with ids 21 to 23. Entries above Display.unlockedLevel are drawn
                    // with a lock and cannot be entered.
                    for (int i = 0; i < 3; i++) {
                        itemIds[i] = 21 + i;
                    }
                    Projectiles.count = 3;
                    Projectiles.spawn(-1);
                    break;
                case 9:
                    // Track list with ids 24 to 29, one per event. An entry opens only when its
                    // index is at most the world's star count.
                    for (int i = 0; i < 6; i++) {
                        itemIds[i] = 24 + i;
                    }
                    Projectiles.count = 6;
                    Projectiles.spawn(-1);
                    break;
                case 10:
                    Projectiles.count = 0;
                    break;
                case 11:
                    // A single entry with id 38. Because isItemTapped needs at least two entries,
                    // this state reacts only to the confirm and back keys.
                    itemIds[0] = 38;
                    Projectiles.count = 1;
                    Projectiles.spawn(-1);
                    break;
                // Detail page for the chosen event. Its text id is 31 plus the event index.
                case 12:
                    Projectiles.count = 0;
                    itemIds[0] = 31 + Display.event;
                    if (Display.event == 1 || Display.event == 3) {
                        pageCount = 3;
                    } else {
                        pageCount = 2;
                    }
                    break;
                case 13:
                    for (int i = 0; i < 2; i++) {
                        itemIds[i] = 19 + i;
                    }
                    Projectiles.count = 2;
                    Projectiles.spawn(-1);
                    break;
            }
            // Commits the transition. The highlight, the scroll offset and currentState change
            // together, and nextState returns to -1 so the next frame reads input.
            selectedItem = 0;
            currentState = nextState;
            nextState = -1;
            dragOffset = 0;
            return;
        }

        // Key bits used below: 1 and 2 scroll, 4 and 8 step left and right, 32 is back, 64 is
        // confirm, 65536 and 131072 toggle sound and vibration. After handling a key, setting
        // isDragging blocks every later key check until it is cleared elsewhere, so one press acts
        // only once.
        switch (currentState) {
            case 0:
                if (isItemTapped()) {
                    // Entry i opens state i + 1, so entries 0 to 5 lead to states 1 to 6. Entry 1,
                    // which leads to state 2, opens only in career mode. Entry 4, which leads to
                    // state 5, also starts that screen on its first page.
                    if (selectedItem != 1) {
                        Projectiles.spawn(1);
                        nextState = selectedItem + 1;
                        if (nextState == 5) {
                            subPage = 1;
                        }
                    } else if (selectedItem == 1 && Display.careerMode) {
                        nextState = selectedItem + 1;
                        Projectiles.spawn(1);
                    }
                }
                // Back from the main list moves to state 11; this screen does not close itself
                // here.
                if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    nextState = 11;
                    Projectiles.spawn(1);
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 1:
                // Left and right step through the four bike slots with wrap-around: left from slot
                // 1 gives 4, and right from slot 4 gives 1.
                if ((GameScreen.heldKeys & 4) != 0 && !GameScreen.isDragging) {
                    menuIndex--;
                    if (menuIndex < 1) {
                        menuIndex = 4;
                    }
                    GameScreen.isDragging = true;
                } else if ((GameScreen.heldKeys & 8) != 0 && !GameScreen.isDragging) {
                    menuIndex++;
                    if (menuIndex > 4) {
                        menuIndex = 1;
                    }
                    GameScreen.isDragging = true;
                }
                if ((GameScreen.heldKeys & 64) != 0 && !GameScreen.isDragging) {
                    // Confirm starts a quick race with the bike shown. quickRace also tells the
                    // detail page which header to draw and where back should lead.
                    Display.quickRace = true;
                    Display.selectedBike = menuIndex;
                    // Each garage slot fixes the world, track and event that the later
                    // screens read.
                    switch (menuIndex) {
                        case 1:
                            Display.world = 2;
                            Display.trackIndex = 5;
                            Display.event = 0;
                            break;
                        case 2:
                            Display.world = 1;
                            Display.trackIndex = 3;
                            Display.event = 1;
                            break;
                        case 3:
                            Display.world = 0;
                            Display.trackIndex = 2;
                            Display.event = 2;
                            break;
                        case 4:
                            Display.world = 2;
                            Display.trackIndex = 6;
                            Display.event = 3;
                            break;
                    }
                    // The detail page always opens on its first page.
                    subPage = 1;
                    nextState = 12;
                    GameScreen.isDragging = true;
                    return;
                } else if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    // Leaving the garage resets the slot, so the garage opens on bike 1 next time.
                    menuIndex = 1;
                    nextState = 0;
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 2:
                if (isItemTapped()) {
                    // Entry 0 continues to the world map (state 8); any other entry goes to the
                    // career garage (state 10).
                    if (selectedItem == 0) {
                        nextState = 8;
                    } else {
                        nextState = 10;
                    }
                    Projectiles.spawn(1);
                    return;
                }
                if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    nextState = 0;
                    Projectiles.spawn(1);
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 3:
                if (Display.careerMode) {
                    // Confirm clears all stored progress: career mode off, unlocked level 0, every
                    // star count and score set to zero. The result is saved at once, before the
                    // screen moves to the career choice list.
                    if ((GameScreen.heldKeys & 64) != 0 && !GameScreen.isDragging) {
                        nextState = 13;
                        Display.careerMode = false;
                        Display.unlockedLevel = 0;
                        for (int i = 0; i < Display.levelStars.length; i++) {
                            Display.levelStars[i] = 0;
                        }
                        Display.allUnlocked = false;
                        for (int i = 0; i < Records.scores.length; i++) {
                            Records.scores[i] = 0;
                        }
                        Display.settings.save();
                        GameScreen.isDragging = true;
                        return;
                    }
                    if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                        nextState = 0;
                        GameScreen.isDragging = true;
                        return;
                    }
                } else {
                    // Outside career mode there is no progress to reset, so this state forwards
                    // straight to the career choice.
                    nextState = 13;
                    return;
                }
                break;
            case 4:
                // Each toggle flips its setting, swaps the entry's label to match, applies the
                // change at once and saves. Sound starts or stops the audio; vibration gives a
                // vibration as feedback when it is turned on.
                if ((GameScreen.heldKeys & 65536) != 0 && !GameScreen.isDragging) {
                    Audio.enabled = !Audio.enabled;
                    if (Audio.enabled) {
                        itemIds[0] = 6;
                        Display.audio.start();
                    } else {
                        itemIds[0] = 9;
                        Display.audio.stop();
                    }
                    Display.settings.save();
                    GameScreen.isDragging = true;
                } else if ((GameScreen.heldKeys & 131072) != 0 && !GameScreen.isDragging) {
                    Display.vibrationOn = !Display.vibrationOn;
                    if (Display.vibrationOn) {
                        itemIds[1] = 7;
                        MainMIDlet.vibrate();
                    } else {
                        itemIds[1] = 10;
                    }
                    Display.settings.save();
                    GameScreen.isDragging = true;
                } else {
                    // Taps are checked only when neither toggle key was handled this frame. Only
                    // the third entry leads anywhere, to the language list.
                    if (isItemTapped() && selectedItem == 2) {
                        nextState = 7;
                        Projectiles.spawn(1);
                    }
                }
                if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    nextState = 0;
                    Projectiles.spawn(1);
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 5:
                // Down scrolls only on page 1. The up branch below does not check the page, but
                // dragOffset is already 0 on page 2 because every page change resets it.
                if ((GameScreen.heldKeys & 1) != 0 && !GameScreen.isDragging) {
                    // While scrollList reports the end of the text (textAtEnd is true), scrolling
                    // further down does nothing.
                    if (subPage == 1 && !textAtEnd) {
                        dragOffset++;
                    }
                    GameScreen.isDragging = true;
                } else if ((GameScreen.heldKeys & 2) != 0 && !GameScreen.isDragging) {
                    // Scrolling up from the end clears textAtEnd first, so the same press also
                    // lowers the offset. For example, textAtEnd true with offset 3 becomes false
                    // with offset 2; at offset 0 nothing changes.
                    if (textAtEnd && dragOffset > 0) {
                        textAtEnd = false;
                    }
                    if (!textAtEnd && dragOffset > 0) {
                        dragOffset--;
                    }
                    GameScreen.isDragging = true;
                }
                // Left and right switch between the two pages with wrap-around, and the new page
                // starts at the top.
                if ((GameScreen.heldKeys & 4) != 0 && !GameScreen.isDragging) {
                    subPage--;
                    if (subPage < 1) {
                        subPage = 2;
                    }
                    textAtEnd = false;
                    dragOffset = 0;
                    GameScreen.isDragging = true;
                } else if ((GameScreen.heldKeys & 8) != 0 && !GameScreen.isDragging) {
                    subPage++;
                    if (subPage > 2) {
                        subPage = 1;
                    }
                    textAtEnd = false;
                    dragOffset = 0;
                    GameScreen.isDragging = true;
                }
                if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    nextState = 0;
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 6:
                if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    nextState = 0;
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 7:
                if (isItemTapped()) {
                    // Settings.language stores the one-based number, while both text tables are
                    // reloaded by the zero-based index. The reload happens before the save, so
                    // labels change on the next paint.
                    Settings.language = selectedItem + 1;
                    text.loadRows(selectedItem);
                    header.loadRows(selectedItem);
                    Display.settings.save();
                    nextState = 4;
                    Projectiles.spawn(1);
                    return;
                }
                if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    nextState = 4;
                    Projectiles.spawn(1);
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 8:
                if (isItemTapped()) {
                    Display.quickRace = false;
                    // The world is stored even when it is locked. Only unlocked levels,
                    // where the index is at most unlockedLevel, move on to the track list.
                    Display.world = selectedItem;
                    if (selectedItem <= Display.unlockedLevel) {
                        nextState = 9;
                        Projectiles.spawn(1);
                        return;
                    }
                } else if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    nextState = 13;
                    Projectiles.spawn(1);
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 9:
                if (isItemTapped()) {
                    // Entry i opens when i is at most the stars earned in this world. The track
                    // index is 2 * world, plus 1 for entries 0 and 1 and plus 2 otherwise; world 1
                    // with entry 3 gives 4. subPage is reset even when the entry is locked.
                    if (selectedItem <= Display.levelStars[Display.world]) {
                        trackId = 9 + selectedItem;
                        nextState = 12;
                        Display.event = selectedItem;
                        Display.trackIndex = 2 * Display.world + (selectedItem <= 1 ? 1 : 2);
                        Projectiles.spawn(1);
                    }
                    subPage = 1;
                    return;
                }
                if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    nextState = 8;
                    Projectiles.spawn(1);
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 10:
                if ((GameScreen.heldKeys & 4) != 0 && !GameScreen.isDragging) {
                    menuIndex--;
                    if (menuIndex < 1) {
                        menuIndex = 4;
                    }
                    GameScreen.isDragging = true;
                } else if ((GameScreen.heldKeys & 8) != 0 && !GameScreen.isDragging) {
                    menuIndex++;
                    if (menuIndex > 4) {
                        menuIndex = 1;
                    }
                    GameScreen.isDragging = true;
                }
                if ((GameScreen.heldKeys & 64) != 0 && !GameScreen.isDragging) {
                    // Slot n can be chosen once unlockedLevel reaches n - 1, or when everything is
                    // unlocked; with unlockedLevel 1, slots 1 and 2 qualify. A locked slot still
                    // consumes the press.
                    if (Display.unlockedLevel >= menuIndex - 1 || Display.allUnlocked) {
                        Display.selectedBike = menuIndex;
                        Projectiles.count = 2;
                        nextState = 13;
                        Projectiles.spawn(1);
                    }
                    GameScreen.isDragging = true;
                    return;
                }
                if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    nextState = 13;
                    Projectiles.count = 2;
                    Projectiles.spawn(1);
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 11:
                if ((GameScreen.heldKeys & 64) != 0 && !GameScreen.isDragging) {
                    // Confirm passes control to the MIDlet; this screen sets no state of its own
                    // here.
                    GameScreen.midlet.updateState();
                    GameScreen.isDragging = true;
                } else {
                    if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                        nextState = 0;
                        Projectiles.spawn(1);
                        GameScreen.isDragging = true;
                        return;
                    }
                }
                break;
            case 12:
                // Scrolling works only on page 1, which holds the scrolled description; the other
                // pages use fixed layouts.
                if ((GameScreen.heldKeys & 2) != 0 && !GameScreen.isDragging) {
                    if (subPage == 1) {
                        if (textAtEnd && dragOffset > 0) {
                            textAtEnd = false;
                        }
                        if (!textAtEnd && dragOffset > 0) {
                            dragOffset--;
                        }
                    }
                    GameScreen.isDragging = true;
                } else if ((GameScreen.heldKeys & 1) != 0 && !GameScreen.isDragging) {
                    if (subPage == 1 && !textAtEnd) {
                        dragOffset++;
                    }
                    GameScreen.isDragging = true;
                }
                if ((GameScreen.heldKeys & 4) != 0 && !GameScreen.isDragging) {
                    subPage--;
                    if (subPage < 1) {
                        // Wraps within the number of pages this event has, so events 1 and 3 can
                        // reach page 3.
                        subPage = pageCount;
                    }
                    textAtEnd = false;
                    dragOffset = 0;
                    GameScreen.isDragging = true;
                } else if ((GameScreen.heldKeys & 8) != 0 && !GameScreen.isDragging) {
                    subPage++;
                    if (subPage > pageCount) {
                        subPage = 1;
                    }
                    textAtEnd = false;
                    dragOffset = 0;
                    GameScreen.isDragging = true;
                }
                if ((GameScreen.heldKeys & 64) != 0 && !GameScreen.isDragging) {
                    // Passes control to the game with the stage for this event (2 plus the
                    // event index). If that fails, the failure is only logged and the menu stays
                    // where it is.
                    try {
                        Display.navigator.changeStage(2 + Display.event);
                        GameScreen.isDragging = true;
                        return;
                    } catch (Exception e) {
                        System.out.println("Change Controller problem");
                        e.printStackTrace();
                        return;
                    }
                }
                if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    // Back returns to wherever the detail page was reached from: the quick-race
                    // garage (state 1) or the track list (state 9).
                    if (Display.quickRace) {
                        nextState = 1;
                    } else {
                        nextState = 9;
                    }
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 13:
                if (isItemTapped()) {
                    // Both choices turn career mode on and save it. Entry 0 goes to the world map;
                    // entry 1 goes to the garage, starting at bike 1.
                    Display.careerMode = true;
                    Display.settings.save();
                    if (selectedItem == 0) {
                        nextState = 8;
                    } else {
                        menuIndex = 1;
                        nextState = 10;
                    }
                    Projectiles.spawn(1);
                    return;
                }
                if ((GameScreen.heldKeys & 32) != 0 && !GameScreen.isDragging) {
                    nextState = 0;
                    Projectiles.spawn(1);
                    GameScreen.isDragging = true;
                    return;
                }
                break;
            case 14:
                // These key checks neither read nor set isDragging.
                if ((GameScreen.heldKeys & 64) != 0) {
                    Display.navigator.changeStage(2 + Display.event);
                    return;
                }
                if ((GameScreen.heldKeys & 32) != 0) {
                    // Restores the event's description id in slot 0 before returning to the detail
                    // page.
                    itemIds[0] = 31 + Display.event;
                    nextState = 12;
                }
                break;
        }
    }

    /**
     * Renders into buffer through renderer3D and clears to background on every call. The viewport
     * leaves out both side strips; for example, a 320-pixel width with 40-pixel strips gives a
     * viewport from x 40 to 280. Models are drawn only in the garage states 1 and 10.
     */
    public final void render3D() {
        renderer3D.bindTarget(buffer);
        renderer3D.clear(background);
        renderer3D.setViewport(
                Display.sideImage.getWidth(),
                0,
                Display.screenWidth - 2 * Display.sideImage.getWidth(),
                Display.screenHeight);
        if (currentState == 1 || currentState == 10) {
            garage.draw();
            // The camera stays where loadResources placed it, turned to face the bike's fixed
            // position at (0, -5, -20).
            camera.lookAt(camera.element(3), camera.element(7), camera.element(11), 0.0F, -5.0F, -20.0F, 0.0F, 1.0F, 0.0F);

            // Animate and render the selected bike
            bikeModels[menuIndex - 1].animate(0);
            renderer3D.render(bikeModels[menuIndex - 1], cameraTransform);
        }
        renderer3D.releaseTarget();
    }

    /**
     * Draws the current state into buffer, then copies buffer to screenGraphics rotated by 90
     * degrees, so every coordinate here is in the unrotated buffer's space. States 1 and 10 do not
     * draw the background image, which leaves the buffer's 3D contents in place.
     */
    public final void paint() {
        if (currentState != 1 && currentState != 10) {
            //Clears the background
            buffer.drawImage(Display.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            buffer.drawImage(Display.sideImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Colours for the lifted copy of a pressed entry: a dark red fill with a white outline.
        int darkRed = 0x7F0000;
        int white = 0xFFFFFF;
        // Only the last branch has an effect: it resets frameTimer to 0 once the timer reaches
        // 300. A value of 250 is kept; a value of 310 is cleared.
        if (frameTimer / 100 == 0) {
        } else if (frameTimer / 100 == 1) {
        } else if (frameTimer / 100 == 2) {
        } else if (frameTimer / 100 < 3) {
        } else {
            frameTimer = 0;
        }

        switch (currentState) {
            case 0:
                // Outside career mode, entry 1 gets a lock icon 5 pixels to the right of its label
                // and is drawn with the plain font even when selected.
                if (!Display.careerMode) {
                    buffer.drawImage(lockImage, Projectiles.xs[1] + text.labelWidth(itemIds[1]) + 5, Projectiles.ys[1] + 3, Graphics.TOP | Graphics.LEFT);
                }
                int i = 0;
                while (i < Projectiles.count) {
                    if (selectedItem == i) {
                        if (selectedItem == 1) {
                            if (Display.careerMode) {
                                highlightFont.drawRow(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                                // When lastTouch is 0 and dragCurY is positive, a copy of the
                                // entry is drawn 22 pixels above its slot and shifted by the drag
                                // distance. It sits on a rounded box 2 pixels wider than the label
                                // on each side and 19 pixels tall. Every list state repeats this
                                // pattern.
                                if (GameScreen.lastTouch == 0 && GameScreen.dragCurY > 0) {
                                    buffer.setColor(darkRed);
                                    buffer.fillRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                                    buffer.setColor(white);
                                    buffer.drawRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                                    highlightFont.drawRow(itemIds[i], Projectiles.xs[i] + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22);
                                }
                            } else {
                                text.drawLabel(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                            }
                        } else {
                            highlightFont.drawRow(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                            if (GameScreen.lastTouch == 0 && GameScreen.dragCurY > 0) {
                                buffer.setColor(darkRed);
                                buffer.fillRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                                buffer.setColor(white);
                                buffer.drawRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                                highlightFont.drawRow(itemIds[i], Projectiles.xs[i] + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22);
                            }
                        }
                    } else {
                        text.drawLabel(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                    }
                    i++;
                }
                break;
            case 1:
                buffer.drawImage(Display.sideImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                buffer.drawImage(Display.sideImage, Display.screenWidth - Display.sideImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                header.drawHeader(8, Display.sideImage.getWidth() + 3, 2);
                buffer.drawImage(Display.cornerImage, Display.sideImage.getWidth() + 5, Display.screenHeight - Display.cornerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                        Sprite.TRANS_ROT90, (Display.sideImage.getWidth() >> 1) - (Display.panelImage.getWidth() >> 1),
                        (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                // Pressed state of the left arrow
                if (GameScreen.lastTouch == 4) {
                    buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                            Sprite.TRANS_ROT90, (Display.sideImage.getWidth() >> 1) - (Display.panelImage.getWidth() >> 1)
                            + (GameScreen.dragCurY - GameScreen.pointerY), (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1)
                            + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    buffer.drawRegion(Display.pointerImage, 0, 0, Display.pointerImage.getWidth(), Display.pointerImage.getHeight(),
                            Sprite.TRANS_MIRROR_ROT270, (Display.sideImage.getWidth() >> 1) - (Display.pointerImage.getWidth() >> 1),
                            (Display.screenHeight >> 1) - (Display.pointerImage.getHeight() >> 1),
                            0);
                }
                buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                        Sprite.TRANS_MIRROR_ROT270, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1)),
                        (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                // Pressed state of the right arrow
                if (GameScreen.lastTouch == 8) {
                    buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                            Sprite.TRANS_MIRROR_ROT270, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1))
                            + (GameScreen.dragCurY - GameScreen.pointerY), (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1)
                            + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    buffer.drawRegion(Display.pointerImage, 0, 0, Display.pointerImage.getWidth(), Display.pointerImage.getHeight(),
                            Sprite.TRANS_ROT90, Display.screenWidth - ((Display.sideImage.getWidth() >> 1)
                            + (Display.pointerImage.getWidth() >> 1)), (Display.screenHeight >> 1) - (Display.pointerImage.getHeight() >> 1),
                            Graphics.TOP | Graphics.LEFT);
                }


                // Slot-dependent labels. The name, id 70 + n - 1, is centred at y 30. Three
                // caption and value rows sit 22, 42 and 62 pixels above the bottom edge; captions
                // are right-aligned to 5 pixels past the centre, and values start 15 pixels past
                // it. For slot 3 the ids are 72, 78, 82 and 89.
                text.drawLabel(70 + menuIndex - 1, (Display.screenWidth >> 1) - (text.labelWidth(70 + menuIndex - 1) >> 1), 30);
                text.drawLabel(74, (Display.screenWidth >> 1) + 5 - text.labelWidth(74), Display.screenHeight - 22);
                text.drawLabel(76 + menuIndex - 1, (Display.screenWidth >> 1) + 15, Display.screenHeight - 22);
                text.drawLabel(75, (Display.screenWidth >> 1) + 5 - text.labelWidth(75), Display.screenHeight - 42);
                text.drawLabel(80 + menuIndex - 1, (Display.screenWidth >> 1) + 15, Display.screenHeight - 42);
                text.drawLabel(86, (Display.screenWidth >> 1) + 5 - text.labelWidth(86), Display.screenHeight - 62);
                text.drawLabel(87 + menuIndex - 1, (Display.screenWidth >> 1) + 15, Display.screenHeight - 62);
                break;
            case 2:
                i = 0;
                while (i < Projectiles.count) {
                    if (selectedItem == i) {
                        highlightFont.drawRow(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);

                        if (GameScreen.lastTouch == 0 && GameScreen.dragCurY > 0) {
                            buffer.setColor(darkRed);
                            buffer.fillRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            buffer.setColor(white);
                            buffer.drawRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            highlightFont.drawRow(itemIds[i], Projectiles.xs[i] + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22);
                        }
                    } else {
                        text.drawLabel(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                    }
                    i++;
                }
                break;
            case 3:
                if (Display.careerMode) {
                    // The reset prompt, id 85, is measured first so its placement accounts for its
                    // height. For example, a height of 240 with a text height of 60 puts it at y
                    // 77.
                    int textHeight = text.measureWrapped(85, centerX);
                    text.drawRowAt(85, centerX, (Display.screenHeight >> 1) - textHeight + 17, centerX);
                } else {
                    // Outside career mode paint changes the state directly. update's state-3
                    // handler also requests 13 through nextState, which builds the career list.
                    currentState = 13;
                }
                break;
            case 4:
                header.drawHeader(0, Display.sideImage.getWidth() + 3, 2);
                i = 0;
                while (i < Projectiles.count) {
                    if (selectedItem == i) {
                        highlightFont.drawRow(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                        if (GameScreen.lastTouch == 0 && GameScreen.dragCurY > 0) {
                            buffer.setColor(darkRed);
                            buffer.fillRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            buffer.setColor(white);
                            buffer.drawRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            highlightFont.drawRow(itemIds[i], Projectiles.xs[i] + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22);
                        }
                    } else {
                        text.drawLabel(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                    }
                    i++;
                }
                break;
            case 5:
                // This state draws its own right strip here, so the final strip pass leaves state
                // 5 out.
                buffer.drawImage(Display.sideImage, Display.screenWidth - Display.sideImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                header.drawHeader(1, Display.sideImage.getWidth() + 3, 2);
                if (subPage == 1) {
                    // Page 1 scrolls text 18 between one eighth of the height plus 20 from the top
                    // and the same margin from the bottom; for a height of 240 that is y 50 to
                    // 190. The up arrow appears once scrolled, and the down arrow appears until
                    // the end is reached.
                    textAtEnd = text.scrollList(18, centerX, (Display.screenHeight >> 3) + 20, Display.screenHeight - (Display.screenHeight >> 3) - 20, dragOffset);
                    if (dragOffset != 0) {
                        buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                                Sprite.TRANS_ROT180, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1)),
                                topY, Graphics.TOP | Graphics.LEFT);
                        if (GameScreen.lastTouch == 2) {
                            buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                                    Sprite.TRANS_ROT180, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1))
                                    + (GameScreen.dragCurY - GameScreen.pointerY), topY + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(),
                                    Graphics.TOP | Graphics.LEFT);
                            buffer.drawRegion(Display.pointerImage, 0, 0, Display.pointerImage.getWidth(), Display.pointerImage.getHeight(),
                                    Sprite.TRANS_ROT180, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.pointerImage.getWidth() >> 1)),
                                    topY - 7, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (!textAtEnd) {
                        buffer.drawImage(Display.panelImage, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1)),
                                bottomY, Graphics.TOP | Graphics.LEFT);

                        if (GameScreen.lastTouch == 1) {
                            buffer.drawImage(Display.panelImage, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1))
                                    + (GameScreen.dragCurY - GameScreen.pointerY), bottomY + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(),
                                    Graphics.TOP | Graphics.LEFT);
                            buffer.drawImage(Display.pointerImage, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.pointerImage.getWidth() >> 1)),
                                    bottomY - 7, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else if (subPage == 2) {


                    // Stunt legend. stuntsImage holds six frames of equal width side by side. The
                    // left column shows frames 0, 2 and 4, and the right column frames 1, 3 and 5.
                    // Rows are stacked one frame height plus 10 apart, starting 20 pixels below a
                    // quarter of the height. Labels sit beside them at fixed 40-pixel steps.
                    text.drawLabel(30, centerX, Display.screenHeight >> 2);
                    for (i = 0; i < 3; i++) {
                        buffer.drawRegion(stuntsImage, (i << 1) * (stuntsImage.getWidth() / 6), 0,
                                stuntsImage.getWidth() / 6, stuntsImage.getHeight(), Sprite.TRANS_NONE,
                                centerX - 20, (Display.screenHeight >> 2) + 20 + (i * (stuntsImage.getHeight() + 10)), Graphics.TOP | Graphics.LEFT);
                    }
                    for (i = 0; i < 3; i++) {
                        buffer.drawRegion(stuntsImage, (stuntsImage.getWidth() / 6) + (i << 1) * (stuntsImage.getWidth() / 6), 0,
                                stuntsImage.getWidth() / 6, stuntsImage.getHeight(), Sprite.TRANS_NONE,
                                (4 * centerX) - (stuntsImage.getWidth() / 6) - 20, (Display.screenHeight >> 2) + 20 + (i * (stuntsImage.getHeight() + 10)), Graphics.TOP | Graphics.LEFT);
                    }
                    text.drawLabel(91, centerX - 20 + (stuntsImage.getWidth() / 6) + 5, (Display.screenHeight >> 2) + 20 + 7);
                    text.drawLabel(94, centerX - 20 + (stuntsImage.getWidth() / 6) + 5, (Display.screenHeight >> 2) + 20 + 47);
                    text.drawLabel(92, centerX - 20 + (stuntsImage.getWidth() / 6) + 5, (Display.screenHeight >> 2) + 20 + 87);
                    text.drawLabel(93, (4 * centerX) - 20, (Display.screenHeight >> 2) + 20 + 7);
                    text.drawLabel(96, (4 * centerX) - 20, (Display.screenHeight >> 2) + 20 + 47);
                    text.drawLabel(95, (4 * centerX) - 20, (Display.screenHeight >> 2) + 20 + 87);


                    text.scrollList(51, centerX, Display.screenHeight >> 3, Display.screenHeight - 60, dragOffset);
                }
                // Page arrows appear on both side strips on every page, because left and right
                // always switch pages here.
                buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                        Sprite.TRANS_ROT90, (Display.sideImage.getWidth() >> 1) - (Display.panelImage.getWidth() >> 1),
                        (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                // Pressed state of the left arrow
                if (GameScreen.lastTouch == 4) {
                    buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                            Sprite.TRANS_ROT90, (Display.sideImage.getWidth() >> 1) - (Display.panelImage.getWidth() >> 1)
                            + (GameScreen.dragCurY - GameScreen.pointerY), (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1)
                            + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    buffer.drawRegion(Display.pointerImage, 0, 0, Display.pointerImage.getWidth(), Display.pointerImage.getHeight(),
                            Sprite.TRANS_MIRROR_ROT270, (Display.sideImage.getWidth() >> 1) - (Display.pointerImage.getWidth() >> 1),
                            (Display.screenHeight >> 1) - (Display.pointerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                }
                buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                        Sprite.TRANS_MIRROR_ROT270, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1)),
                        (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                // Pressed state of the right arrow
                if (GameScreen.lastTouch == 8) {
                    buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                            Sprite.TRANS_MIRROR_ROT270, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1))
                            + (GameScreen.dragCurY - GameScreen.pointerY), (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1)
                            + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    buffer.drawRegion(Display.pointerImage, 0, 0, Display.pointerImage.getWidth(), Display.pointerImage.getHeight(),
                            Sprite.TRANS_ROT90, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.pointerImage.getWidth() >> 1)),
                            (Display.screenHeight >> 1) - (Display.pointerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 6:
                header.drawHeader(2, Display.sideImage.getWidth() + 3, 2);
                // Text 17 is drawn centred when its wrapped height is below three eighths of the
                // screen height, which is 90 for a height of 240. Otherwise it is drawn as a
                // scrolling list with arrows.
                if ((i = text.measureWrapped(17, Display.screenWidth >> 4)) < (Display.screenHeight >> 2)
                        + (Display.screenHeight >> 3)) {
                    text.drawWrapped(17, centerX, (Display.screenHeight >> 1) - (i >> 1), 275, 0, Display.screenWidth >> 4);
                } else {
                    textAtEnd = text.scrollList(17, centerX, (Display.screenHeight >> 3) + 20, Display.screenHeight - (Display.screenHeight >> 4), dragOffset);
                    if (dragOffset != 0) {
                        buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                                Sprite.TRANS_ROT180, (Display.screenWidth >> 1) - (Display.panelImage.getWidth() >> 1),
                                Display.screenHeight - (6 * Display.panelImage.getHeight()), Graphics.TOP | Graphics.LEFT);
                    }
                    if (!textAtEnd) {
                        buffer.drawImage(Display.panelImage, (Display.screenWidth >> 1) - (Display.panelImage.getWidth() >> 1),
                                Display.screenHeight - Display.panelImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case 7:
                header.drawHeader(3, Display.sideImage.getWidth() + 3, 2);
                i = 0;
                while (i < Projectiles.count) {
                    if (selectedItem == i) {
                        highlightFont.drawRow(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                        if (GameScreen.lastTouch == 0 && GameScreen.dragCurY > 0) {
                            buffer.setColor(darkRed);
                            buffer.fillRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            buffer.setColor(white);
                            buffer.drawRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            highlightFont.drawRow(itemIds[i], Projectiles.xs[i] + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22);
                        }
                    } else {
                        text.drawLabel(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);

                    }
                    i++;
                }
                break;
            case 8:
                // The map is extended downward by the strip image, drawn 8 times at 8-pixel steps
                // from y 182 to y 238.
                buffer.drawImage(worldMapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                i = 0;
                while (i < 8) {
                    buffer.drawImage(worldMapStrip, 0, 182 + (i << 3), Graphics.TOP | Graphics.LEFT);
                    i++;
                }
                buffer.drawImage(Display.sideImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                buffer.drawImage(Display.sideImage, Display.screenWidth - Display.sideImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                header.drawHeader(7, Display.sideImage.getWidth() + 3, 2);
                // One 8-pixel dot per world at fixed positions; the dot for entry 0 is centred at
                // (154, 61).
                buffer.setColor(0xF000FF);
                buffer.fillArc(150, 57, 8, 8, 0, 360);
                buffer.fillArc(238, 107, 8, 8, 0, 360);
                buffer.fillArc(90, 47, 8, 8, 0, 360);
                i = 0;
                while (i < Projectiles.count) {
                    // An entry is drawn plain when it is not selected or is locked. Whenever the
                    // selection itself is locked, this branch also draws the translucent info box,
                    // with message 126 for entry 1 or 127 for entry 2.
                    if (selectedItem != i || i > Display.unlockedLevel) {
                        text.drawLabel(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                        if (selectedItem > Display.unlockedLevel) {
                            int offsetX = Display.screenWidth - 15 - (2 * Display.sideImage.getWidth());
                            buffer.setColor(0xF9F100);
                            buffer.drawRGB(gridPixels, 0, 5, 10 + Display.sideImage.getWidth(),
                                    Display.screenHeight >> 2, offsetX, 50, true);

                            buffer.drawRoundRect(10 + Display.sideImage.getWidth(), Display.screenHeight >> 2, offsetX, 50, 10, 10);

                            if (selectedItem == 1) {
                                text.drawRowAt(126, (Display.screenWidth >> 3) + (Display.screenWidth >> 5), (Display.screenHeight >> 2) + 15, (Display.screenWidth >> 1) - 10);
                            } else if (selectedItem == 2) {
                                text.drawRowAt(127, (Display.screenWidth >> 3) + (Display.screenWidth >> 5), (Display.screenHeight >> 2) + 15, (Display.screenWidth >> 1) - 10);
                            }

                        }
                    } else {
                        highlightFont.drawRow(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                        if (GameScreen.lastTouch == 0 && GameScreen.dragCurY > 0) {
                            buffer.setColor(darkRed);
                            buffer.fillRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            buffer.setColor(white);
                            buffer.drawRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            highlightFont.drawRow(itemIds[i], Projectiles.xs[i] + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22);
                        }


                        // The ring around the selected world's dot alternates between 12 and 20
                        // pixels, and both sizes share one centre. For entry 0, arcs at (148, 55,
                        // 12) and (144, 51, 20) both centre on (154, 61), the dot's centre.
                        // animTimer advances only while an open world is highlighted.
                        animTimer += frameTime;
                        buffer.setColor(255);
                        switch (selectedItem) {
                            case 0:
                                if (animTimer <= 200) {
                                    buffer.drawArc(148, 55, 12, 12, 0, 360);
                                } else {
                                    buffer.drawArc(144, 51, 20, 20, 0, 360);
                                }
                                if (animTimer > 400) {
                                    animTimer = 0;
                                }

                                // Shows the score in slot 19 plus the entry index, but only when
                                // it is above 0 and no entry is moving or pending.
                                if (nextState == -1 && !Projectiles.running && Records.scores[19] > 0) {
                                    hud.drawNumber(Records.scores[19], (Display.screenWidth >> 1) + 20 + 90, Projectiles.ys[i]);
                                }
                                break;
                            case 1:
                                if (animTimer <= 200) {
                                    buffer.drawArc(236, 105, 12, 12, 0, 360);
                                } else {
                                    buffer.drawArc(232, 101, 20, 20, 0, 360);
                                }
                                if (animTimer > 400) {
                                    animTimer = 0;
                                }


                                if (nextState == -1 && !Projectiles.running && Records.scores[20] > 0) {
                                    hud.drawNumber(Records.scores[20], (Display.screenWidth >> 1) + 20 + 90, Projectiles.ys[i]);
                                }
                                break;
                            case 2:
                                if (animTimer <= 200) {
                                    buffer.drawArc(88, 45, 12, 12, 0, 360);
                                } else {
                                    buffer.drawArc(84, 41, 20, 20, 0, 360);
                                }
                                if (animTimer > 400) {
                                    animTimer = 0;
                                }


                                if (nextState == -1 && !Projectiles.running && Records.scores[21] > 0) {
                                    hud.drawNumber(Records.scores[21], (Display.screenWidth >> 1) + 20 + 90, Projectiles.ys[i]);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (i > Display.unlockedLevel) {
                        buffer.drawImage(lockImage, Projectiles.xs[i] + text.labelWidth(itemIds[i]) + 5, Projectiles.ys[i], Graphics.TOP | Graphics.LEFT);
                    }
                    i++;
                }
                // Scores for cleared worlds are drawn in rows counted up from the bottom in steps
                // of 35. With 3 entries and a height of 240, the rows fall at y 120, 155 and 190.
                // The third row depends on world 2 having 6 stars, not on unlockedLevel.
                if (Display.unlockedLevel >= 1 && nextState == -1 && !Projectiles.running) {
                    hud.drawNumber(Records.scores[19], (Display.screenWidth >> 1) + 20 + 90, Display.screenHeight - 15 - (Projectiles.count * 35));
                }
                if (Display.unlockedLevel == 2 && nextState == -1 && !Projectiles.running) {
                    hud.drawNumber(Records.scores[20], (Display.screenWidth >> 1) + 20 + 90, Display.screenHeight - 15 - ((Projectiles.count - 1) * 35));
                }
                if (Display.levelStars[2] == 6 && nextState == -1 && !Projectiles.running) {
                    hud.drawNumber(Records.scores[21], (Display.screenWidth >> 1) + 20 + 90, Display.screenHeight - 15 - ((Projectiles.count - 2) * 35));
                }
                break;
            case 9:
                header.drawHeader(6, Display.sideImage.getWidth() + 3, 2);
                i = 0;
                while (i < Projectiles.count) {
                    // Tracks above the world's star count are drawn plain with a lock and cannot
                    // be highlighted, which matches the test in update's state 9.
                    if (selectedItem == i && i <= Display.levelStars[Display.world]) {
                        highlightFont.drawRow(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                        if (GameScreen.lastTouch == 0 && GameScreen.dragCurY > 0) {
                            buffer.setColor(darkRed);
                            buffer.fillRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            buffer.setColor(white);
                            buffer.drawRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            highlightFont.drawRow(itemIds[i], Projectiles.xs[i] + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22);
                        }
                    } else {
                        text.drawLabel(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                        if (i > Display.levelStars[Display.world]) {
                            buffer.drawImage(lockImage, Projectiles.xs[i] + text.labelWidth(itemIds[i]) + 5, Projectiles.ys[i], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    i++;
                }
                break;
            case 10:
                buffer.drawImage(Display.sideImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                buffer.drawImage(Display.sideImage, Display.screenWidth - Display.sideImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                        Sprite.TRANS_ROT90, (Display.sideImage.getWidth() >> 1) - (Display.panelImage.getWidth() >> 1),
                        (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                // Pressed state of the left arrow
                if (GameScreen.lastTouch == 4) {
                    buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                            Sprite.TRANS_ROT90, (Display.sideImage.getWidth() >> 1) - (Display.panelImage.getWidth() >> 1)
                            + (GameScreen.dragCurY - GameScreen.pointerY), (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1)
                            + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    buffer.drawRegion(Display.pointerImage, 0, 0, Display.pointerImage.getWidth(), Display.pointerImage.getHeight(),
                            Sprite.TRANS_MIRROR_ROT270, (Display.sideImage.getWidth() >> 1) - (Display.pointerImage.getWidth() >> 1),
                            (Display.screenHeight >> 1) - (Display.pointerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                }
                buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                        Sprite.TRANS_MIRROR_ROT270, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1)),
                        (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                // Pressed state of the right arrow
                if (GameScreen.lastTouch == 8) {
                    buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                            Sprite.TRANS_MIRROR_ROT270, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1))
                            + (GameScreen.dragCurY - GameScreen.pointerY), (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1)
                            + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    buffer.drawRegion(Display.pointerImage, 0, 0, Display.pointerImage.getWidth(), Display.pointerImage.getHeight(),
                            Sprite.TRANS_ROT90, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.pointerImage.getWidth() >> 1)),
                            (Display.screenHeight >> 1) - (Display.pointerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                }
                header.drawHeader(8, Display.sideImage.getWidth() + 3, 2);
                buffer.drawImage(Display.cornerImage, Display.sideImage.getWidth() + 5, Display.screenHeight - Display.cornerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                text.drawLabel(70 + menuIndex - 1, (Display.screenWidth >> 1) - (text.labelWidth(70 + menuIndex - 1) >> 1), 30);
                text.drawLabel(74, (Display.screenWidth >> 1) + 5 - text.labelWidth(74), Display.screenHeight - 22);
                text.drawLabel(76 + menuIndex - 1, (Display.screenWidth >> 1) + 15, Display.screenHeight - 22);
                text.drawLabel(75, (Display.screenWidth >> 1) + 5 - text.labelWidth(75), Display.screenHeight - 42);
                text.drawLabel(80 + menuIndex - 1, (Display.screenWidth >> 1) + 15, Display.screenHeight - 42);
                text.drawLabel(86, (Display.screenWidth >> 1) + 5 - text.labelWidth(86), Display.screenHeight - 62);
                text.drawLabel(87 + menuIndex - 1, (Display.screenWidth >> 1) + 15, Display.screenHeight - 62);
                // The lock is shown unless the slot's unlock rule holds or level 2 has 6 stars.
                if (Display.unlockedLevel < menuIndex - 1 && Display.levelStars[2] < 6) {
                    buffer.drawImage(lockImage, Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 11:
                text.drawLabel(itemIds[0], Projectiles.xs[0], Projectiles.ys[0]);
                break;
            case 12:
                // Quick race uses 9 plus the event; the career path uses trackId. State 9 sets
                // both the event and trackId from the same selection.
                if (Display.quickRace) {
                    header.drawHeader(9 + Display.event, Display.sideImage.getWidth() + 3, 2);
                } else {
                    header.drawHeader(trackId, Display.sideImage.getWidth() + 3, 2);
                }
                buffer.drawImage(Display.sideImage, Display.screenWidth - Display.sideImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                if (subPage == 1) {
                    // The description scrolls from a quarter of the height minus 10. The extra
                    // line for event 5 is placed 50 pixels below the text's full wrapped height,
                    // so it does not move with dragOffset.
                    textAtEnd = text.scrollList(itemIds[0], centerX, (Display.screenHeight >> 2) - 10, Display.screenHeight - 60, dragOffset);
                    int textHeight = text.measureWrapped(itemIds[0], centerX);
                    if (Display.event == 5) {
                        text.drawLabel(37, Display.screenWidth >> 2, (Display.screenHeight >> 2) - 10 + (textHeight + 50));
                        switch (Display.world) {
                            case 0:
                                text.drawNumber(20, (Display.screenWidth >> 1) + text.labelWidth(37), (Display.screenHeight >> 2) - 10 + (textHeight + 50));
                                break;
                            case 1:
                                text.drawNumber(25, (Display.screenWidth >> 1) + text.labelWidth(37), (Display.screenHeight >> 2) - 10 + (textHeight + 50));
                                break;
                            case 2:
                                text.drawNumber(20, (Display.screenWidth >> 1) + text.labelWidth(37), (Display.screenHeight >> 2) - 10 + (textHeight + 50));
                                break;
                        }
                    }



                    if (dragOffset != 0) {
                        buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                                Sprite.TRANS_ROT180, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1)),
                                topY, Graphics.TOP | Graphics.LEFT);
                        if (GameScreen.lastTouch == 2) {
                            buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                                    Sprite.TRANS_ROT180, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1))
                                    + (GameScreen.dragCurY - GameScreen.pointerY), topY + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(),
                                    Graphics.TOP | Graphics.LEFT);
                            buffer.drawRegion(Display.pointerImage, 0, 0, Display.pointerImage.getWidth(), Display.pointerImage.getHeight(),
                                    Sprite.TRANS_ROT180, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.pointerImage.getWidth() >> 1)),
                                    topY - 7, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (!textAtEnd) {
                        buffer.drawImage(Display.panelImage, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1)),
                                bottomY, Graphics.TOP | Graphics.LEFT);
                        if (GameScreen.lastTouch == 1) {
                            buffer.drawImage(Display.panelImage, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1))
                                    + (GameScreen.dragCurY - GameScreen.pointerY), bottomY + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(),
                                    Graphics.TOP | Graphics.LEFT);
                            buffer.drawImage(Display.pointerImage, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.pointerImage.getWidth() >> 1)),
                                    bottomY - 7, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                // Pages 2 and 3 depend on the event. Events with two pages show the stunt legend
                // on page 2. Events 1 and 3, which have three pages, show fixed per-world values
                // on page 2 and the legend on page 3.
                if (pageCount == 2) {
                    if (subPage == 2) {
                        text.drawLabel(30, centerX, Display.screenHeight >> 2);
                        for (i = 0; i < 3; i++) {
                            buffer.drawRegion(stuntsImage, (i << 1) * (stuntsImage.getWidth() / 6), 0,
                                    stuntsImage.getWidth() / 6, stuntsImage.getHeight(), Sprite.TRANS_NONE,
                                    centerX - 20, (Display.screenHeight >> 2) + 20 + (i * (stuntsImage.getHeight() + 10)), Graphics.TOP | Graphics.LEFT);
                        }
                        for (i = 0; i < 3; i++) {
                            buffer.drawRegion(stuntsImage, (stuntsImage.getWidth() / 6) + (i << 1) * (stuntsImage.getWidth() / 6), 0,
                                    stuntsImage.getWidth() / 6, stuntsImage.getHeight(), Sprite.TRANS_NONE,
                                    (4 * centerX) - (stuntsImage.getWidth() / 6) - 20, (Display.screenHeight >> 2) + 20 + (i * (stuntsImage.getHeight() + 10)), Graphics.TOP | Graphics.LEFT);
                        }
                        text.drawLabel(91, centerX - 20 + (stuntsImage.getWidth() / 6) + 5, (Display.screenHeight >> 2) + 20 + 7);
                        text.drawLabel(94, centerX - 20 + (stuntsImage.getWidth() / 6) + 5, (Display.screenHeight >> 2) + 20 + 47);
                        text.drawLabel(92, centerX - 20 + (stuntsImage.getWidth() / 6) + 5, (Display.screenHeight >> 2) + 20 + 87);
                        text.drawLabel(93, (4 * centerX) - 20, (Display.screenHeight >> 2) + 20 + 7);
                        text.drawLabel(96, (4 * centerX) - 20, (Display.screenHeight >> 2) + 20 + 47);
                        text.drawLabel(95, (4 * centerX) - 20, (Display.screenHeight >> 2) + 20 + 87);
                        text.scrollList(51, centerX, Display.screenHeight >> 3, Display.screenHeight - 60, dragOffset);
                    }
                } else if (pageCount == 3) {
                    if (subPage == 2) {
                        // Event 1 shows one time and one number per world, beside labels 47 and
                        // 48.
                        if (Display.event == 1) {
                            text.drawLabel(47, centerX + 4, (Display.screenHeight >> 1) - 17);
                            text.drawLabel(48, centerX + 4, (Display.screenHeight >> 1) + 8);
                            switch (Display.world) {
                                case 0:
                                    text.drawTime(100000, Display.screenWidth - centerX, (Display.screenHeight >> 1) - 17);
                                    text.drawNumber(200, Display.screenWidth - centerX, (Display.screenHeight >> 1) + 8);
                                    break;
                                case 1:
                                    text.drawTime(120000, Display.screenWidth - centerX, (Display.screenHeight >> 1) - 17);
                                    text.drawNumber(250, Display.screenWidth - centerX, (Display.screenHeight >> 1) + 8);
                                    break;
                                case 2:
                                    text.drawTime(130000, Display.screenWidth - centerX, (Display.screenHeight >> 1) - 17);
                                    text.drawNumber(300, Display.screenWidth - centerX, (Display.screenHeight >> 1) + 8);
                                    break;
                            }
                        } else if (Display.event == 3) {
                            // Event 3 lists rows 1 to 3 under label 49 at y 70, 95 and 120, with a
                            // per-world time drawn 5 pixels lower on each row.
                            for (i = 0; i < 3; i++) {
                                text.drawLabel(49, centerX + 4, i * 25 + 70);
                                text.drawNumber(1 + i, centerX + 4 + text.labelWidth(49) + 15, i * 25 + 70);
                            }
                            switch (Display.world) {
                                case 0:
                                    text.drawTime(33000, Display.screenWidth - centerX, 75);
                                    text.drawTime(65000, Display.screenWidth - centerX, 100);
                                    text.drawTime(38000, Display.screenWidth - centerX, 125);
                                    break;
                                case 1:
                                    text.drawTime(27000, Display.screenWidth - centerX, 75);
                                    text.drawTime(41000, Display.screenWidth - centerX, 100);
                                    text.drawTime(30000, Display.screenWidth - centerX, 125);
                                    break;
                                case 2:
                                    text.drawTime(59000, Display.screenWidth - centerX, 75);
                                    text.drawTime(43000, Display.screenWidth - centerX, 100);
                                    text.drawTime(30000, Display.screenWidth - centerX, 125);
                                    break;
                            }
                        }


                    } else if (subPage == 3) {
                        text.drawLabel(30, centerX, Display.screenHeight >> 2);
                        for (i = 0; i < 3; i++) {
                            buffer.drawRegion(stuntsImage, (i << 1) * (stuntsImage.getWidth() / 6), 0,
                                    stuntsImage.getWidth() / 6, stuntsImage.getHeight(), Sprite.TRANS_NONE,
                                    centerX - 20, (Display.screenHeight >> 2) + 20 + (i * (stuntsImage.getHeight() + 10)), Graphics.TOP | Graphics.LEFT);
                        }
                        for (i = 0; i < 3; i++) {
                            buffer.drawRegion(stuntsImage, (stuntsImage.getWidth() / 6) + (i << 1) * (stuntsImage.getWidth() / 6), 0,
                                    stuntsImage.getWidth() / 6, stuntsImage.getHeight(), Sprite.TRANS_NONE,
                                    (4 * centerX) - (stuntsImage.getWidth() / 6) - 20, (Display.screenHeight >> 2) + 20 + (i * (stuntsImage.getHeight() + 10)), Graphics.TOP | Graphics.LEFT);
                        }
                        text.drawLabel(91, centerX - 20 + (stuntsImage.getWidth() / 6) + 5, (Display.screenHeight >> 2) + 20 + 7);
                        text.drawLabel(94, centerX - 20 + (stuntsImage.getWidth() / 6) + 5, (Display.screenHeight >> 2) + 20 + 47);
                        text.drawLabel(92, centerX - 20 + (stuntsImage.getWidth() / 6) + 5, (Display.screenHeight >> 2) + 20 + 87);
                        text.drawLabel(93, (4 * centerX) - 20, (Display.screenHeight >> 2) + 20 + 7);
                        text.drawLabel(96, (4 * centerX) - 20, (Display.screenHeight >> 2) + 20 + 47);
                        text.drawLabel(95, (4 * centerX) - 20, (Display.screenHeight >> 2) + 20 + 87);
                        text.scrollList(51, centerX, Display.screenHeight >> 3, Display.screenHeight - 60, dragOffset);
                    }
                }

                buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                        Sprite.TRANS_ROT90, (Display.sideImage.getWidth() >> 1) - (Display.panelImage.getWidth() >> 1),
                        (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                // Pressed state of the left arrow
                if (GameScreen.lastTouch == 4) {
                    buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                            Sprite.TRANS_ROT90, (Display.sideImage.getWidth() >> 1) - (Display.panelImage.getWidth() >> 1)
                            + (GameScreen.dragCurY - GameScreen.pointerY), (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1)
                            + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    buffer.drawRegion(Display.pointerImage, 0, 0, Display.pointerImage.getWidth(), Display.pointerImage.getHeight(),
                            Sprite.TRANS_MIRROR_ROT270, (Display.sideImage.getWidth() >> 1) - (Display.pointerImage.getWidth() >> 1),
                            (Display.screenHeight >> 1) - (Display.pointerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                }
                buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                        Sprite.TRANS_MIRROR_ROT270, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1)),
                        (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                // Pressed state of the right arrow
                if (GameScreen.lastTouch == 8) {
                    buffer.drawRegion(Display.panelImage, 0, 0, Display.panelImage.getWidth(), Display.panelImage.getHeight(),
                            Sprite.TRANS_MIRROR_ROT270, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.panelImage.getWidth() >> 1))
                            + (GameScreen.dragCurY - GameScreen.pointerY), (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1)
                            + (GameScreen.dragCurX - GameScreen.pointerX) - Display.panelImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    buffer.drawRegion(Display.pointerImage, 0, 0, Display.pointerImage.getWidth(), Display.pointerImage.getHeight(),
                            Sprite.TRANS_ROT90, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.pointerImage.getWidth() >> 1)),
                            (Display.screenHeight >> 1) - (Display.pointerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 13:
                // Same list drawing as the other list states, for the career choice entries 19 and
                // 20.
                i = 0;
                while (i < Projectiles.count) {
                    if (selectedItem == i) {
                        highlightFont.drawRow(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                        if (GameScreen.lastTouch == 0 && GameScreen.dragCurY > 0) {
                            buffer.setColor(darkRed);
                            buffer.fillRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            buffer.setColor(white);
                            buffer.drawRoundRect(Projectiles.xs[i] - 2 + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22, text.labelWidth(itemIds[i]) + 4, 19, 15, 15);
                            highlightFont.drawRow(itemIds[i], Projectiles.xs[i] + (GameScreen.dragCurY - GameScreen.pointerY), Projectiles.ys[i] + (GameScreen.dragCurX - GameScreen.pointerX) - 22);
                        }
                    } else {
                        text.drawLabel(itemIds[i], Projectiles.xs[i], Projectiles.ys[i]);
                    }
                    i++;
                }
                break;
            case 14:
                // Picks the track art and labels from the world and event: 2 * world + 1 for
                // events 0 and 1, and one higher for events 2 and 3. For example, world 1 with
                // event 2 gives 4.
                switch (Display.world) {
                    case 0:
                        switch (Display.event) {
                            case 0:
                            case 1:
                                trackVariant = 1;
                                break;
                            case 2:
                            case 3:
                                trackVariant = 2;
                                break;

                        }
                        break;
                    case 1:
                        switch (Display.event) {
                            case 0:
                            case 1:
                                trackVariant = 3;
                                break;
                            case 2:
                            case 3:
                                trackVariant = 4;
                                break;
                        }
                        break;
                    case 2:
                        switch (Display.event) {
                            case 0:
                            case 1:
                                trackVariant = 5;
                                break;
                            case 2:
                            case 3:
                                trackVariant = 6;
                                break;
                        }
                        break;
                }
                // The image is loaded only while trackImage is null and is reused afterwards. A
                // load failure is ignored here.
                try {
                    if (trackImage == null) {
                        trackImage = Image.createImage("/7s_Track" + trackVariant + ".png");
                    }
                } catch (Exception e) {
                }
                buffer.drawImage(trackImage, (Display.screenWidth >> 1) - 35, Display.screenHeight >> 2, Graphics.TOP | Graphics.LEFT);
                // Captions 108 to 110 run down the left side at 20-pixel steps. The values beside
                // them use ids offset by trackVariant - 1, and the third value is picked by
                // variant pair: 125 for variants 1 and 2, 123 for 3 and 4, and 124 for 5 and 6.
                for (i = 0; i < 3; i++) {
                    text.drawLabel(108 + i, 35, (Display.screenHeight >> 1) + 25 + (i * 20));
                }
                text.drawLabel(111 + (trackVariant - 1), (Display.screenWidth >> 1) + 20, (Display.screenHeight >> 1) + 25);
                text.drawLabel(117 + (trackVariant - 1), (Display.screenWidth >> 1) + 20, (Display.screenHeight >> 1) + 45);
                switch (trackVariant) {
                    case 1:
                    case 2:
                        text.drawLabel(125, (Display.screenWidth >> 1) + 20, (Display.screenHeight >> 1) + 65);
                        break;
                    case 3:
                    case 4:
                        text.drawLabel(123, (Display.screenWidth >> 1) + 20, (Display.screenHeight >> 1) + 65);
                        break;
                    case 5:
                    case 6:
                        text.drawLabel(124, (Display.screenWidth >> 1) + 20, (Display.screenHeight >> 1) + 65);
                        break;
                }
                break;
        }

        // States 1, 10, 12 and 5 have already drawn the right strip, so the other states get it
        // here, on top of their content.
        if (currentState != 1 && currentState != 10 && currentState != 12 && currentState != 5) {
            buffer.drawImage(Display.sideImage, Display.screenWidth - Display.sideImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        }
        // Confirm button on the right strip for these states. When lastTouch is 64, a pressed copy
        // is drawn shifted by the drag and lifted by its own height, with the pointer image below
        // it.
        if (currentState == 1 || currentState == 3 || currentState == 10 || currentState == 11 || currentState == 12) {
            buffer.drawImage(Display.rightButton, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.rightButton.getWidth() >> 1)),
                    Display.screenHeight - (Display.rightButton.getHeight() + 7), Graphics.TOP | Graphics.LEFT);

            if (GameScreen.lastTouch == 64) {
                buffer.drawImage(Display.rightButton, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.rightButton.getWidth() >> 1))
                        + (GameScreen.dragCurY - GameScreen.pointerY), Display.screenHeight - (Display.rightButton.getHeight() + 7)
                        + (GameScreen.dragCurX - GameScreen.pointerX) - Display.rightButton.getHeight(), Graphics.TOP | Graphics.LEFT);

                buffer.drawImage(Display.pointerImage, Display.screenWidth - ((Display.sideImage.getWidth() >> 1) + (Display.pointerImage.getWidth() >> 1)),
                        Display.screenHeight - Display.pointerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        // Every state except the main list shows the back button on the left strip; the main list
        // shows menuImage in the same place. Both show a pressed copy when lastTouch is 32, the
        // same value as the back key bit.
        if (currentState != 0) {
            buffer.drawImage(backImage, (Display.sideImage.getWidth() >> 1) - (backImage.getWidth() >> 1),
                    Display.screenHeight - (backImage.getHeight() + 7), Graphics.TOP | Graphics.LEFT);
            if (GameScreen.lastTouch == 32) {
                buffer.drawImage(backImage, (Display.sideImage.getWidth() >> 1) - (backImage.getWidth() >> 1)
                        + (GameScreen.dragCurY - GameScreen.pointerY), Display.screenHeight - (backImage.getHeight() + 7)
                        + (GameScreen.dragCurX - GameScreen.pointerX) - backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                buffer.drawImage(Display.pointerImage, (Display.sideImage.getWidth() >> 1) - (Display.pointerImage.getWidth() >> 1),
                        Display.screenHeight - Display.pointerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        } else {
            buffer.drawImage(Display.menuImage, (Display.sideImage.getWidth() >> 1) - (Display.menuImage.getWidth() >> 1),
                    Display.screenHeight - (Display.menuImage.getHeight() + 7), Graphics.TOP | Graphics.LEFT);
            if (GameScreen.lastTouch == 32) {
                buffer.drawImage(Display.menuImage, (Display.sideImage.getWidth() >> 1) - (Display.menuImage.getWidth() >> 1)
                        + (GameScreen.dragCurY - GameScreen.pointerY), Display.screenHeight - (Display.menuImage.getHeight() + 7)
                        + (GameScreen.dragCurX - GameScreen.pointerX) - Display.menuImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                buffer.drawImage(Display.pointerImage, (Display.sideImage.getWidth() >> 1) - (Display.pointerImage.getWidth() >> 1),
                        Display.screenHeight - Display.pointerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        // Copies the finished buffer to the screen rotated by 90 degrees, which is why
        // isItemTapped swaps the pointer axes.
        screenGraphics.drawRegion(bufferImage, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), Sprite.TRANS_ROT90,
                0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Replaces the first texture of a mesh's first appearance with img. Mode 1 reaches the mesh
     * two levels down through child 0 of each group, mode 2 one level down, and any other mode
     * treats n as the mesh itself. The image is built as RGB, so any alpha in img is dropped.
     * FUNC_REPLACE makes the texture colour replace the fragment colour. Any exception, such as a
     * node of an unexpected type, ends the method silently.
     */
    static void applyTexture(Node n, Image img, int mode) {
        try {
            if (mode == 1) {
                n = ((Group) ((Group) n).getChild(0)).getChild(0);
            }
            if (mode == 2) {
                n = ((Group) n).getChild(0);
            }
            Image2D image2D = new Image2D(Image2D.RGB, img);
            Appearance appearance = ((Mesh) n).getAppearance(0);
            Texture2D texture = appearance.getTexture(0);
            texture.setImage(image2D);
            texture.setBlending(Texture2D.FUNC_REPLACE);
            texture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_LINEAR);
            appearance.setTexture(0, texture);
            ((Mesh) n).setAppearance(0, appearance);
        } catch (Exception e) {
        }
    }

    /**
     * Resets the shared list state and loads every asset the screen draws. The first transition is
     * chosen from currentState and left in nextState, so the first update builds the list, not
     * this method. All image and model loading shares one try block: a failure logs the exception
     * and skips every step after it, including the arrow positions and gridPixels.
     */
    public final void loadResources() {
        Level.index = 0;
        GameScreen.heldKeys = 0;
        camera.setPerspective(60.0F, 1, 1000.0F);
        // Position and animation arrays for up to 9 entries, shared through Projectiles; itemIds
        // gets the same capacity.
        Projectiles.xs = new int[9];
        Projectiles.ys = new int[9];
        Projectiles.targetXs = new int[9];
        Projectiles.speeds = new int[9];
        // -1 marks no pointer position, so isItemTapped starts without one.
        GameScreen.pointerY = -1;
        GameScreen.pointerX = -1;
        itemIds = new int[9];
        // Chooses the entry state from currentState: 0 leads to the main list, 9 to the track
        // list, and any other value to the world map.
        if (currentState == 0) {
            Projectiles.count = 6;
            nextState = 0;
        } else if (currentState == 9) {
            Projectiles.count = 7;
            nextState = 9;
        } else {
            Projectiles.count = 3;
            nextState = 8;
        }
        animTimer = 0;
        selectedItem = 0;
        Projectiles.running = false;
        bikeImages = new Image[8];
        cameraTransform = new Transform();
        subPage = 1;
        try {
            //Images
            backImage = Image.createImage("/7s_back.png");
            lockImage = Image.createImage("/7s_lock.png");
            worldMapImage = Image.createImage("/7s_worldMap.png");
            worldMapStrip = Image.createImage("/7s_worldMapStrip.png");
            //3D Models
            garage = new GarageModel(ModelLoader.load("/7s_Garrage.m3g"));
            // Models and their images load only when bikeModels is null, which is true on first
            // use and after unload.
            if (bikeModels == null) {
                bikeModels = new Group[4];
                bikeModels[0] = (Group) ModelLoader.load("/bike1.m3g");
                bikeModels[1] = (Group) ModelLoader.load("/bike2.m3g");
                bikeModels[2] = (Group) ModelLoader.load("/bike3.m3g");
                bikeModels[3] = (Group) ModelLoader.load("/bike4.m3g");
                bikeImages[0] = Image.createImage("/bike1.png");
                bikeImages[1] = Image.createImage("/bike2.png");
                bikeImages[2] = Image.createImage("/bike3.png");
                bikeImages[3] = Image.createImage("/bike4.png");
                bikeImages[4] = Image.createImage("/rider/1.png");
                bikeImages[5] = Image.createImage("/rider/2.png");
                bikeImages[6] = Image.createImage("/rider/3.png");
                bikeImages[7] = Image.createImage("/rider/4.png");
                stuntsImage = Image.createImage("/7s_Stunts.png");
                // Each bike gets its own texture through mode 1, plus a freshly loaded rider. The
                // rider is then expected at child index 3, and it takes the rider image for the
                // same slot, i + 4, through mode 2.
                for (int i = 0; i < bikeModels.length; i++) {
                    applyTexture(bikeModels[i], bikeImages[i], 1);
                    bikeModels[i].addChild(ModelLoader.load("/7s_rider.m3g"));
                    applyTexture(bikeModels[i].getChild(3), bikeImages[i + 4], 2);
                }
            }
            trackVariant = 0;
            // The Transform was created a few lines earlier, so this offset does not build up
            // across loads.
            cameraTransform.postTranslate(0, -10, -20);
            // Place and scale the garage
            garage.translate(0, -12.0f, -20.0f);
            garage.scale(8.0f, 5.0f, 8.0f);
            ModelLoader.register(garage.group);
            camera.lookAt(camera.element(3), camera.element(7), camera.element(11),
                    0, -5.0f, -20.0f, 0.0f, 1.0f, 0.0f);
            // Example: a 240-pixel-high screen with a 20-pixel panel gives a centred panel top of
            // 110, so topY is 70 and bottomY is 150.
            topY = (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1) - (Display.panelImage.getHeight() + 20);
            bottomY = (Display.screenHeight >> 1) - (Display.panelImage.getHeight() >> 1) + (Display.panelImage.getHeight() + 20);
            centerX = 50;
            gridWidth = 50;
            gridHeight = 50;
            gridPixels = new int[gridWidth * gridHeight];
            // Semi-transparent fill for the locked-level info box
            for (int i = 0; i < gridPixels.length; i++) {
                // Alpha 0x55 is 85 out of 255, about one third opacity, over the same yellow that
                // paint uses for the box outline.
                gridPixels[i] = 0x55F9F100;
            }
            Image.createRGBImage(gridPixels, gridWidth, gridHeight, true);
        } catch (Exception e) {
            System.out.println("menu initObj:" + e);
            e.printStackTrace();
        }
        // The music restarts after loading whenever sound is enabled, even if an asset failed to
        // load.
        if (Audio.enabled) {
            Display.audio.start();
        }
    }

    /**
     * Drops the references to images, models and per-list data, then asks for garbage collection.
     * itemIds becomes null, so update and paint need loadResources again before they run. With
     * bikeModels null, the next load rebuilds the bikes.
     */
    public final void unload() {
        bikeImages = null;
        backImage = null;
        background.setImage(null);
        cameraTransform = null;
        garage = null;
        itemIds = null;
        worldMapImage = null;
        worldMapStrip = null;
        lockImage = null;
        bikeModels = null;
        System.gc();
    }
}
