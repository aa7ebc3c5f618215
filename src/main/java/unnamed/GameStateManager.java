/*
 * Runs the game's menus, setup screens and the shell around a match as a frame-driven state
 * machine: the integer state picks both the per-frame logic in update and the drawing in render.
 * update polls input through pollAction and InputHandler actions and leaves a screen either at
 * once with changeState or through scheduleTransition, which lets slideAmount fall to 0 before
 * render calls changeState for the stored target. changeState frees what the old state loaded,
 * resets the shared cursor, timer and slide fields, then loads and sets up the new state. States 0
 * and 5 load their resources in numbered steps, one per frame, through tryLoadStep, finishLoadStep
 * and logLoadFailure, while render shows a progress bar or a moving loading marker. All fields are
 * static and shared with the pause, resume and hide hooks, which rebuild a screen by re-entering
 * its state, and the class also holds table-driven math helpers and an image tint routine.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Main game state machine and rendering controller.
 * Manages: state transitions, menu navigation, animations, loading, and drawing.
 */
public final class GameStateManager
{

    // === Shared static fields ===
    private static int[][] dataTables = new int[34][];
    /**
     * Current screen number; the switch statements in update, render and changeState all key on
     * it, and only changeState assigns it.
     */
    static int state;
    /**
     * Frames spent in the current state: changeState zeroes it and update adds one for each frame
     * in which the state did not change, stopping at 100, so checks such as stateTimer > 30 keep
     * holding on a long stay.
     */
    static int stateTimer;
    /**
     * Shared scratch rectangle: most draw helpers set it to the row or area they are about to
     * draw, so its contents are only meaningful right after such a set call.
     */
    static Rect background;
    static Font fontNormal;
    static Bitmap bgTile;
    static Bitmap footerImage;
    static Font fontWhite;
    /**
     * Computed once at class load from the screen width; (w * 96 << 8) / 768 equals w * 32, e.g.
     * 7680 for a width of 240.
     */
    static int scaleX = (ScreenInfo.current.width * 96 << 8) / 768;
    /**
     * Same formula on the screen height, e.g. 10240 for a height of 320.
     */
    static int scaleY = (ScreenInfo.current.height * 96 << 8) / 768;
    static int screenMarginX;
    /**
     * Screen right edge and height, each less 9, taken once at class load.
     */
    static int rightEdgeX = ScreenInfo.current.right - 9;
    static int bottomEdgeY = ScreenInfo.current.height - 9;

    /**
     * Image resource ids indexed by team index: updateTeamImages loads the home and away entries
     * and updateLogoImage the logoTeam entry, which state 35 keeps within 0 to 31 to match the 32
     * entries here.
     */
    static final int[] teamIds = {
        45, 23, 24, 21, 27, 25, 47, 18, 43, 33,
        31, 26, 34, 41, 19, 38, 32, 39, 28, 29,
        22, 36, 40, 46, 20, 49, 37, 44, 42, 30,
        48, 35
    };

    static int[] lastPosition = {0, 0};

    static boolean dirty = false;

    /**
     * Eleven points about 384 units from the origin, spaced evenly at a little under 33 degrees
     * apart, starting on the positive x axis.
     */
    static int[][] circlePoints = {
        {384, 0}, {323, 207}, {159, 349}, {-54, 380}, {-251, 290},
        {-368, 108}, {-368, -108}, {-251, -290}, {-54, -380}, {159, -349}, {323, -207}
    };

    /**
     * Cleared by init; when a sub menu's entry 46 is chosen while it is set, it is cleared, the
     * playbook is reset and a match load through state 13 starts.
     */
    static boolean playbookToggle = false;
    /**
     * 0 while the main menu is active, otherwise the id of the open sub menu (29, 33 or 138);
     * changeState does not reset it, so re-entering state 4 reopens the same sub menu.
     */
    static int menuKind;
    /**
     * Set by the last match loading step; reloadAll then saves records once more and clears it.
     */
    static boolean pendingRefresh;
    /**
     * Tables 17 and 18 of the data stream, kept here for other code to read.
     */
    static int[] teamPalette;
    static int[] teamPaletteB;
    /**
     * Images built during the state 0 load: slots 0 to 5 come from plain images, 6 to 17, 19 to 21
     * and 41 to 43 from paletted images, 23 to 40 are generated badges and 44 to 61 are crops of
     * two sheets.
     */
    static Bitmap[] frameImages = new Bitmap[62];

    // === Private state fields ===
    private static int previousState;
    /**
     * State that changeState enters once the slide-out started by scheduleTransition has finished.
     */
    private static int transitionTarget;
    /**
     * Slide cycle of the current screen: 0 slides in (slideAmount rising), 1 idle, 2 slides out
     * (slideAmount falling), 3 finished. update runs screen logic only in phases 0 and 1, so input
     * is ignored while a screen slides out, and render moves the phase on when slideAmount hits
     * its bound.
     */
    private static int transitionPhase;
    /**
     * Same scheme for slideAmountY, stepped by 30: 0 rises to 256 and then becomes 1, 2 falls to 0
     * and then becomes 3; render holds back a pending state change while this is 2.
     */
    private static int panelDirection;
    /**
     * Asks render to draw the current screen even when no slide is running; several draw paths
     * clear it again after drawing a static frame.
     */
    private static boolean needsRedraw;
    /**
     * Set by every changeState; most states clear it in their own setup, while states 0 and 5 keep
     * it set during their staged load, and render then draws only the progress bar or loading
     * marker.
     */
    private static boolean skipTick;
    /**
     * Color painted over the loading marker's previous position before the marker is drawn at its
     * new place.
     */
    private static int textColor = 16777215;
    /**
     * Set while a Menu is open over state 4, so the skipTick draw path repaints the tiled
     * background behind it.
     */
    private static boolean drawOverlay;
    /**
     * State entered when the scrolling text screens 9, 10 and 33 are left; each of them and the
     * popup state 18 set it to 4 on entry.
     */
    private static int nextState;
    /**
     * True once the current screen has registered its input actions with InputHandler; changeState
     * and several handlers clear it so the screen registers them again on the next frame.
     */
    private static boolean actionPending;
    /**
     * Layout rectangles from loadMenuResources: 0 is the content area below the title bar, 1 the
     * header line, 2 the list area and 3 a single list row at the top of the list, which row
     * drawing offsets by row height.
     */
    private static Rect[] panels;
    private static Font fontHighlight;
    /**
     * Row cursor shared by all list screens; pollAction moves it and changeState resets it to 0.
     */
    private static int selectedIndex;
    /**
     * First visible row; drawStringAt and drawStringRange only draw rows from here to scrollOffset
     * + visibleCount - 1.
     */
    private static int scrollOffset;
    /**
     * Number of rows the cursor may reach; pollAction stops moving down at itemCount - 1.
     */
    private static int itemCount;
    /**
     * Rows that fit in panels[2], computed by loadMenuResources.
     */
    private static int visibleCount;
    /**
     * Whether the selected row is drawn highlighted and drawSelector paints its bar.
     */
    private static boolean selectionActive;
    private static Bitmap arrowImage;
    /**
     * Slide-in progress from 0 to 256, fed to easeValue and computeSlide; update adds 49 per frame
     * in phase 0 and takes 49 off in phase 2.
     */
    private static int slideAmount;
    /**
     * Second slide value driven by panelDirection in steps of 30 and clamped to 0..256.
     */
    private static int slideAmountY;
    private static Bitmap cursorImage;
    private static Bitmap titleBar;
    /**
     * Four crops of image 114 made in loadMenuResources: 0 and 1 are drawn left and right of a
     * choice, 2 and 3 above and below the focused team logo.
     */
    private static Bitmap[] cornerImages = new Bitmap[4];
    /**
     * One of three loading pictures, picked at random when state 13 is entered and loaded again by
     * drawLoadingScreen after a resume.
     */
    private static int loadingImageId;
    private static Bitmap mainImage;
    private static Bitmap overlayImage;
    /**
     * State 3: false until the first press, after which the screen shows the two-way prompt
     * tracked by toggleChoice.
     */
    private static boolean waitingForInput = false;
    /**
     * State 3 prompt choice: true enters the menu, false calls playNow.
     */
    private static boolean toggleChoice = true;
    /**
     * Width of overlay image 190, used to bound the loading marker's travel.
     */
    private static int messageWidth;
    /**
     * Current x of the loading marker; 0 means not yet placed, which makes render jump it to its
     * start.
     */
    private static int messageX;
    /**
     * Top of overlay image 190, one percent of the height above the bottom of the display.
     */
    private static int messageY;
    /**
     * Set by onResume so the next skipTick frame repaints the loading screen of state 5 and
     * drawLoadingScreen reloads what may have been freed.
     */
    private static boolean redrawFlag = false;
    /**
     * Main-menu slide progress stepped by 49 between 0 and 294; at 294 the main entries are in
     * place and a sub list sits off to the right, at 0 the reverse.
     */
    private static int menuSlide;
    /**
     * True while a sub menu is open, which drives menuSlide down to 0.
     */
    private static boolean slideBackward;
    /**
     * Set by the last step of the start-up load; state 0 then enters state 1.
     */
    private static boolean panelsLoaded = false;
    /**
     * Guards the font step so picking the fonts and reading font data happen only once per run of
     * the class.
     */
    private static boolean initialized = false;
    /**
     * Set whenever state 0 is entered; while false, state 0 waits for a press before it loads.
     */
    private static boolean loadingScreenShown = false;
    /**
     * Font source bytes, held only between the step that reads them and the last of the five Font
     * builds, which drops the reference.
     */
    private static byte[] fontData;
    /**
     * Stream open during one loading step; it is closed and set to null before the step ends.
     */
    private static DataInputStream dataStream;
    private static int readCount;
    /**
     * Main menu entries as text ids, built by changeState(4); entry 0 is a placeholder 0 unless
     * the extended layout replaces it, and -1 marks an unused slot.
     */
    private static int[] menuItems;
    /**
     * Whether menuItems[0] is a real entry; when false every row index is shifted by one to skip
     * the placeholder.
     */
    private static boolean isExtendedMenu;
    /**
     * Sub menu row recorded by render while a sub list is shown; enterSubMenu restores it,
     * closeSubMenu clears it.
     */
    private static int menuReturnIndex;
    /**
     * Text id shown by the popup state 18.
     */
    private static int popupId;
    /**
     * Follow-up code for state 18; it picks what a yes or a no answer does there.
     */
    private static int popupArg;
    /**
     * Settings sub list, rebuilt by openSettingsMenu from the current flags; choosing an entry
     * swaps its id with its partner in place.
     */
    private static int[] sideMenuItems;
    /**
     * Game sub list; openGameMenu points it at defaultMenuItems.
     */
    private static int[] subMenuItems;
    /**
     * Sub and statistics lists; each value doubles as the text id drawn for it.
     */
    private static int[] defaultMenuItems = {49, 38, 48, 39, 46};
    private static int[] exhibitionMenuItems = {54, 55, 56, 57, 58, 59};
    /**
     * Sprite strip of the coin in state 21, loaded on entry and dropped on exit.
     */
    private static Bitmap coinImage;
    /**
     * Per-frame table for the coin: six bytes per frame, of which byte 0 is the frame's left x in
     * the strip, byte 2 its right x and byte 4 the offset used to center it.
     */
    private static byte[] coinFrames;
    /**
     * Current coin frame, 0 to 9.
     */
    private static byte animFrame;
    /**
     * Step of state 21: 0 choosing, 1 coin in flight, 2 and 3 the two result screens.
     */
    private static byte subState = 0;
    /**
     * Frame the coin must show when it settles, 2 or 7, chosen from one random bit.
     */
    private static byte landingFrame;
    /**
     * Coin height with 8 fractional bits, since render shifts it right by 8 to get pixels.
     */
    private static int currentY;
    /**
     * Coin start height in the same form; while the coin is at or above it, the frame keeps
     * spinning.
     */
    private static int startY;
    /**
     * Subtracted from currentY each frame, so positive values move the coin up the screen.
     */
    private static int velocityY;
    /**
     * Rest height, 130/250 of the display height in the same fixed-point form; for a 320-pixel
     * display it is 166 << 8 = 42496.
     */
    private static int targetY = 100 * GameCanvas.display.getHeight() / 100 * 130 / 250 << 8;
    /**
     * Pick made in state 21, toggled by vertical input; compared with landingFrame to choose
     * result screen 2 or 3.
     */
    private static boolean playFlag = true;
    /**
     * Roster slot under the cursor in state 11, written by drawPlayerCards while drawing.
     */
    private static int selectedTeamSlot = -1;
    /**
     * Cursor of state 11 kept while the player card of state 20 is shown, so returning lands on
     * the same row; reset to 0 when state 11 is left for the menu.
     */
    private static int returnIndex = 0;
    private static int returnOffset = 0;
    /**
     * Cursor of state 31 kept across a swap; reset to 0 when that screen is left.
     */
    private static int savedIndex = 0;
    private static int savedOffset = 0;
    /**
     * First row picked in state 31, -1 when none.
     */
    private static int swapSourceIndex = -1;
    /**
     * Set by any second pick in state 31; leaving then asks through popup 144 with code 9.
     */
    private static boolean swapPending = false;
    /**
     * Advanced sub list; values are also text ids.
     */
    private static int[] advancedMenuItems = {47, 139, 140, 50, 142, 46};
    /**
     * Roster slot of the first listed opponent in the drag mode of state 30, computed by
     * drawPlayEdit; list row r (r >= 2) maps to slot rowBase + r - 2.
     */
    private static int rowBase = 0;
    /**
     * Slot of the own player being traded in state 30, -1 when not dragging.
     */
    private static int dragSourceIndex = -1;
    /**
     * statCategory of the dragged player; drawPlayEdit lists only opponents with the same value.
     */
    private static int dragPosition = -1;
    /**
     * One past the last list row in drag mode (two header rows plus the matches), set by
     * drawPlayEdit and used to clamp the cursor.
     */
    private static int rowCount = 3;
    /**
     * Cursor of the own-team list saved when a drag starts and restored when it ends or is
     * cancelled.
     */
    private static int preDragIndex = 0;
    private static int preDragOffset = 0;
    /**
     * Set once any trade or return is made in state 30; leaving then asks through popup 144 with
     * code 8.
     */
    private static boolean dragActive = false;
    /**
     * Home team when state 30 was entered; the session is reloaded with it when the screen is
     * left.
     */
    private static int originalTeam = 0;
    /**
     * Team whose roster state 30 shows and edits; horizontal input cycles it.
     */
    private static int cursorTeam = 0;
    /**
     * Whether the user team's name is drawn in the header of states 11 and 30.
     */
    private static boolean showBanner = false;
    /**
     * conference << 2 | division shown by the standings, 0 to 7.
     */
    private static int standingsDivision;
    /**
     * Four column rectangles of the standings, built once by initStandings; entry 3 later serves
     * as a scratch rectangle.
     */
    private static Rect[] standingsColumns;
    /**
     * Team indices of the shown division, sorted by drawStandings.
     */
    private static int[] rankedTeams = new int[4];
    /**
     * True while drawing the home team's row in the standings, which switches its numbers to the
     * highlight font.
     */
    private static boolean highlightRow = false;
    private static PlayerStats selectedCard;
    /**
     * Icon text ids per stat group, chosen by changeState(20); a 0 entry marks a row that
     * drawPlayerInfo skips.
     */
    private static int[][] statIconIds = {
        {107, 122, 109, 110}, {108, 112, 0, 0}, {113, 114, 0, 0}, {107, 115, 116, 0},
        {107, 117, 118, 0}, {118, 119, 0, 0}, {107, 118, 119, 0}, {120, 121, 116, 0}
    };
    /**
     * Up to four ratings for the player card, rounded in changeState(20) and mapped to text by
     * drawPlayerInfo.
     */
    private static int[] statValues = new int[4];
    /**
     * Row of statIconIds chosen for the current card.
     */
    private static int[] statIcons;
    /**
     * Loaded during the start-up load; entries 0 to 7 are drawn by state 2 and dropped when that
     * state is left.
     */
    private static Bitmap[] iconImages = new Bitmap[8];
    /**
     * Clock time at which state 2 was entered; its timeout and animation both measure from it.
     */
    private static long startTime;
    /**
     * Message id shown by state 15; it also picks the picture and what confirming does.
     */
    private static int shownMessage = 0;
    /**
     * False while a Menu covers state 4 and after a match starts; state 4 calls reloadAll once it
     * runs with no Menu open.
     */
    private static boolean ready = true;
    /**
     * Only the length is used, as the itemCount of state 12.
     */
    private static int[] tabIds = {80, 81};
    /**
     * Images of the team selection screen, loaded when state 12 is entered or teams change and
     * dropped when it is left.
     */
    private static Bitmap teamLogoLeft;
    private static Bitmap teamLogoRight;
    private static Bitmap statLabelLeft;
    private static Bitmap statLabelRight;
    private static Bitmap rosterHeader;
    private static Bitmap rosterFooter;
    private static Bitmap rowBackground;
    private static Bitmap bgPanelImage;
    private static Bitmap numberLeft;
    private static Bitmap numberRight;
    private static Bitmap barLeft;
    private static Bitmap barRight;
    private static Bitmap helpImage;
    /**
     * Team colors used to tint images and paint rating bars in state 12.
     */
    private static int leftTeamColor;
    private static int rightTeamColor;
    /**
     * Whether vertical input in state 12 changes the home team (true) or the away team.
     */
    private static boolean leftSideFocused = true;
    /**
     * Flipped with every focus change in state 12; when set on confirm, home and away are
     * exchanged.
     */
    private static boolean swappedTeams = false;
    /**
     * Text ids drawn in the middle of the four rating rows of state 12.
     */
    private static int[] rowIcons = {4, 5, 6, 7};
    /**
     * Tables 1 and 0 of the data stream, used by directionSector and fastSqrt.
     */
    private static int[] sectorTable;
    private static int[] sqrtTable;
    /**
     * Palette bytes written by loadPalette and read by loadPalettedImage during the start-up load;
     * it keeps its contents between frames, so a palette step and the image step after it can run
     * on different frames.
     */
    private static byte[] frameBuffer = new byte[256];
    /**
     * Logo of GameSession.logoTeam shown in state 35.
     */
    private static Bitmap logoImage;
    /**
     * Logo team at entry to state 35, restored if the choice is cancelled.
     */
    private static int originalLogo = 0;
    /**
     * Option indices 0 to 2 chosen in state 17, copied into GameSession every frame there.
     */
    private static int quarterChoice = 0;
    private static int seasonChoice = 0;
    /**
     * Text id shown between the two option rows of state 17, following seasonChoice.
     */
    private static int listIconId = 74;
    /**
     * Icon text ids of the two option rows of state 17.
     */
    private static int[] menuIcons = {66, 69};
    /**
     * Staged-loading counters: loadStep counts tryLoadStep calls in the current frame and
     * loadSuccess the steps completed so far.
     */
    private static int loadStep;
    private static int loadSuccess;
    /**
     * Steps allowed to be complete by the end of this frame; finishLoadStep raises it by one when
     * the previous frame's step succeeded.
     */
    private static int loadTarget;
    /**
     * Most tryLoadStep calls seen in one frame, used as the total of the progress bar.
     */
    private static int loadStepCount;

    /**
     * Must run before the first update or render: it creates the shared rectangle and enters state
     * 0, which starts the staged load.
     */
    static final void init() {
        background = new Rect();
        playbookToggle = false;
        changeState(0);
    }

    /**
     * Advances one frame: the current state's logic runs only while its screen slides in or is
     * idle, then stateTimer is counted and both slide values are stepped. A state changes here at
     * once through changeState, or a few frames later through scheduleTransition once render sees
     * the slide-out end; frameDelta is only used by the scrolling text screens.
     */
    static final void update(long frameDelta) {
        // Remembered so stateTimer is not counted in the frame that switched state, leaving it 0
        // for the new state's first render.
        int stateNow = state;
        if (transitionPhase <= 1) {
            stateLoop:
            switch (state) {
                // Start-up load: each frame runs finishLoadStep and then at most one numbered
                // step, and the state moves on to 1 once panelsLoaded is set.
                case 0: {
                    // changeState(0) always sets loadingScreenShown, so the wait for action 15
                    // only happens if state 0 is reached with that flag cleared.
                    if (!actionPending && !loadingScreenShown) {
                        InputHandler.setAction(15, 4);
                        needsRedraw = true;
                        actionPending = true;
                    }
                    int action;
                    switch (action = pollAction()) {
                        case 1:
                        case 4:
                            // Proceeds on action 15 fired or on a select press, and only while not
                            // yet loading; the press starts loading by setting loadingScreenShown
                            // and clearing the counters.
                            if (InputHandler.currentAction != 15 && action != 4 || loadingScreenShown) {
                                break;
                            }
                            skipTick = true;
                            InputHandler.release();
                            actionPending = false;
                            if (!loadingScreenShown) {
                                loadingScreenShown = true;
                                resetLoadCounters();
                            }
                            break;
                        default:
                            break;
                    }
                    // Must come before the first tryLoadStep of the frame: it rewinds loadStep to
                    // 0 and allows one more step. Steps are numbered by the order of tryLoadStep
                    // calls, so that order must stay the same from frame to frame and inserting a
                    // step renumbers all later ones.
                    finishLoadStep();
                    InputHandler.loadResources();
                    // Each frame runs the next pending load step; a failed step is retried on the next frame.
                    if (tryLoadStep()) {
                        try {
                            GameCanvas.tick();
                        } catch (Exception ex) {
                            // Rolls loadSuccess back so this same step runs again on the next
                            // frame; the string and number only label the log message.
                            logLoadFailure("NFL06App.java", 3256);
                        }
                    }
                    if (tryLoadStep()) {
                        try {
                            new Effects();
                            GameCanvas.tick();
                        } catch (Exception ex) {
                            logLoadFailure("NFL06App.java", 3271);
                        }
                    }
                    // Leaving this block ends the frame's load pass early; the font step uses it
                    // when it finds its work already done.
                    loadSteps: {
                        if (tryLoadStep()) {
                            try {
                                // On a repeated load this step still counts as complete, but the
                                // break skips every later tryLoadStep call of this frame, so the
                                // next step waits for the following frame.
                                if (initialized) {
                                    break loadSteps;
                                }
                                initialized = true;
                                fontNormal = InputHandler.fonts[0];
                                fontHighlight = InputHandler.fonts[2];
                                // Font source bytes for the five Font builds in the next steps;
                                // each step reads fontData, so they must run after this one.
                                fontData = ResourceLoader.loadBytes(83, 0, 0);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3304);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                // Five fonts are built from the same bytes with different colors,
                                // one per step; only the first is stored in a field here.
                                fontWhite = new Font(84, 16777215, fontData);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3307);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                new Font(84, 16776960, fontData);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3310);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                new Font(84, 16711680, fontData);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3313);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                new Font(84, 2571383, fontData);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3316);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                new Font(84, 65280, fontData);
                                // Dropped after the last build so the bytes are no longer
                                // referenced.
                                fontData = null;
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3320);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                // The stream is read strictly in order: 34 counted tables, then
                                // 147 counted animations, then one counted block per palette;
                                // changing any count or element width shifts everything after it.
                                dataStream = ResourceLoader.openStream(203);
                                for (int table = 0; table < 34; table++) {
                                    // Each table starts with a signed 16-bit count, and the table
                                    // index alone decides the element width.
                                    readCount = dataStream.readShort();
                                    dataTables[table] = new int[readCount];
                                    for (int entry = 0; entry < readCount; entry++) {
                                        if (table <= 14) {
                                            dataTables[table][entry] = dataStream.readUnsignedByte();
                                        } else if (table <= 16) {
                                            dataTables[table][entry] = dataStream.readByte();
                                        } else if (table <= 27) {
                                            dataTables[table][entry] = dataStream.readShort();
                                        } else {
                                            dataTables[table][entry] = dataStream.readInt();
                                        }
                                    }
                                }
                                // Tables are handed out by index, so the pairing of index and
                                // target field must match the order in which the stream writes
                                // them.
                                sqrtTable = dataTables[0];
                                sectorTable = dataTables[1];
                                Match.runYards = dataTables[2];
                                Match.passYards = dataTables[3];
                                Match.table4 = dataTables[4];
                                Match.table5 = dataTables[5];
                                Match.table6 = dataTables[6];
                                Match.table7 = dataTables[7];
                                Match.table8 = dataTables[8];
                                Match.table10 = dataTables[10];
                                Match.table11 = dataTables[11];
                                Match.table12 = dataTables[12];
                                Match.table13 = dataTables[13];
                                Match.table14 = dataTables[14];
                                Settings.table15 = dataTables[15];
                                Palette.table16 = dataTables[16];
                                teamPalette = dataTables[17];
                                teamPaletteB = dataTables[18];
                                Formations.table19 = dataTables[19];
                                Formations.table20 = dataTables[20];
                                Formations.table21 = dataTables[21];
                                Formations.table22 = dataTables[22];
                                Formations.table23 = dataTables[23];
                                Formations.table27 = dataTables[27];
                                Formations.table28 = dataTables[28];
                                Formations.table29 = dataTables[29];
                                Formations.table30 = dataTables[30];
                                Formations.table31 = dataTables[31];
                                PlayerData.table32 = dataTables[32];
                                PlayerData.table33 = dataTables[33];
                                // Animations follow the tables: 147 entries, each a short count
                                // followed by that many shorts.
                                for (int animCnt = 0; animCnt < 147; animCnt++) {
                                    readCount = dataStream.readShort();
                                    PlayerData.animations[animCnt] = new short[readCount];
                                    for (int frameCnt = 0; frameCnt < readCount; frameCnt++) {
                                        PlayerData.animations[animCnt][frameCnt] = dataStream.readShort();
                                    }
                                }
                                // Each palette block is read into the array already held in
                                // Palette.palettes, so a count larger than that array makes
                                // readFully throw and the step is retried.
                                for (int paletteCnt = 0; paletteCnt < Palette.palettes.length; paletteCnt++) {
                                    readCount = dataStream.readShort();
                                    dataStream.readFully(Palette.palettes[paletteCnt], 0, readCount);
                                }
                                dataStream.close();
                                dataStream = null;
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3429);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                // Only indexes stream 94: for each of six blocks it records the
                                // offset of the data just past its 2-byte length and a count of
                                // length / 8, then skips the data. With block lengths 40 and 16,
                                // offsets become 2 and 44 and counts 5 and 2.
                                dataStream = ResourceLoader.openStream(94);
                                int dataOffset = 0;
                                for (int paletteCnt = 0; paletteCnt < 6; paletteCnt++) {
                                    dataOffset += 2;
                                    Palette.offsets[paletteCnt] = dataOffset;
                                    readCount = dataStream.readShort();
                                    Palette.colorCounts[paletteCnt] = readCount / 8;
                                    dataOffset += readCount;
                                    dataStream.skipBytes(readCount);
                                }
                                dataStream.close();
                                dataStream = null;
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3457);
                            }
                        }
                        // Both run on every frame that reaches this point rather than as numbered
                        // steps.
                        TeamRoster.initialize();
                        GameSession.initialize();
                        if (tryLoadStep()) {
                            try {
                                frameImages[0] = ResourceLoader.loadImage(133);
                                frameImages[1] = ResourceLoader.loadImage(134);
                                frameImages[2] = ResourceLoader.loadImage(135);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 8950);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                frameImages[3] = ResourceLoader.loadImage(136);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 8957);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                frameImages[4] = ResourceLoader.loadImage(137);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 8960);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                frameImages[5] = ResourceLoader.loadImage(138);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 8963);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                // A paletted image needs frameBuffer filled by loadPalette first;
                                // image 140 is built three times, passing offsets 0, 48 and 96
                                // into that buffer.
                                ResourceLoader.loadPalette(139, frameBuffer, 0);
                                frameImages[7] = ResourceLoader.loadPalettedImage(140, frameBuffer, 0);
                                frameImages[8] = ResourceLoader.loadPalettedImage(140, frameBuffer, 48);
                                frameImages[9] = ResourceLoader.loadPalettedImage(140, frameBuffer, 96);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 8974);
                            }
                        }
                        // Palette 142 is loaded in its own step and the images of 141 are built in
                        // the next; a failed image step retries alone, and frameBuffer still holds
                        // the palette.
                        if (tryLoadStep()) {
                            try {
                                ResourceLoader.loadPalette(142, frameBuffer, 0);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 8979);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                frameImages[6] = ResourceLoader.loadPalettedImage(141, frameBuffer, 0);
                                frameImages[10] = ResourceLoader.loadPalettedImage(141, frameBuffer, 12);
                                frameImages[11] = ResourceLoader.loadPalettedImage(141, frameBuffer, 24);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 8985);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                ResourceLoader.loadPalette(142, frameBuffer, 0);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 8992);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                frameImages[41] = ResourceLoader.loadPalettedImage(143, frameBuffer, 0);
                                frameImages[42] = ResourceLoader.loadPalettedImage(143, frameBuffer, 12);
                                frameImages[43] = ResourceLoader.loadPalettedImage(143, frameBuffer, 24);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 8998);
                            }
                        }
                        // Palette 144 serves images 145, 146 and 148 in the three steps that
                        // follow.
                        if (tryLoadStep()) {
                            try {
                                ResourceLoader.loadPalette(144, frameBuffer, 0);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 9004);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                frameImages[12] = ResourceLoader.loadPalettedImage(145, frameBuffer, 0);
                                frameImages[13] = ResourceLoader.loadPalettedImage(145, frameBuffer, 15);
                                frameImages[14] = ResourceLoader.loadPalettedImage(145, frameBuffer, 30);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 9010);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                frameImages[15] = ResourceLoader.loadPalettedImage(146, frameBuffer, 0);
                                frameImages[16] = ResourceLoader.loadPalettedImage(146, frameBuffer, 15);
                                frameImages[17] = ResourceLoader.loadPalettedImage(146, frameBuffer, 30);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 9023);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                frameImages[19] = ResourceLoader.loadPalettedImage(148, frameBuffer, 0);
                                frameImages[20] = ResourceLoader.loadPalettedImage(148, frameBuffer, 15);
                                frameImages[21] = ResourceLoader.loadPalettedImage(148, frameBuffer, 30);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 9034);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                // Colored 11x11 badges with a digit, one per color and digit.
                                int[] colors = {255245, 14214403, 15274020};
                                // Drawing the digit strip at x = 3 - digit * 5 inside the 5x5 clip
                                // at (3, 3) leaves exactly the glyph at position digit visible,
                                // since the strip advances 5 pixels per digit.
                                Bitmap digits = ResourceLoader.loadImage(150);
                                Bitmap badge = ResourceLoader.createBitmap(11, 11);
                                GraphicsContext badgeGfx = badge.getGraphics();
                                // The black fill is done once; after each badge only the interior
                                // from (2, 2) is cleared, so the colored frame stays for the
                                // remaining digits of that color.
                                badgeGfx.setColor(0);
                                badgeGfx.fillRect(0, 0, 11, 11);
                                for (int color = 0; color < 3; color++) {
                                    badgeGfx.setColor(colors[color]);
                                    // The frame is redrawn once per color over the previous
                                    // color's frame.
                                    badgeGfx.drawRect(1, 1, 8, 8);
                                    for (int digit = 0; digit < 6; digit++) {
                                        badgeGfx.setClip(3, 3, 5, 5);
                                        badgeGfx.drawImage(digits, 3 - digit * 5, 3, 20);
                                        // Copied so each slot owns its pixels before the interior
                                        // is cleared; slot 23 + digit * 3 + color, e.g. digit 2 in
                                        // color 1 goes to 30, and all 18 badges fill slots 23 to
                                        // 40.
                                        frameImages[23 + (digit * 3 + color)] = ResourceLoader.copyBitmap(badge);
                                        // The clip is reset before clearing so the fill is not cut
                                        // down to the digit window.
                                        badgeGfx.setClip(0, 0, 11, 11);
                                        badgeGfx.setColor(0);
                                        badgeGfx.fillRect(2, 2, 7, 7);
                                    }
                                }
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 9078);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                Bitmap sheet = ResourceLoader.loadImage(189);
                                for (int row = 0; row < 3; row++) {
                                    for (int column = 0; column < 5; column++) {
                                        // Fifteen 21x21 tiles read row by row; the tile at row 1,
                                        // column 2 comes from (42, 21) and goes to slot 51.
                                        frameImages[44 + (column + row * 5)] = ResourceLoader.cropBitmap(sheet, column * 21, row * 21, 21, 21);
                                    }
                                }
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 9091);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                Bitmap sheet = ResourceLoader.loadImage(151);
                                for (int column = 0; column < 3; column++) {
                                    // Three 17x16 crops at x = 0, 17 and 34 fill slots 59 to 61,
                                    // the last slots of the 62-entry array.
                                    frameImages[column + 59] = ResourceLoader.cropBitmap(sheet, column * 17, 0, 17, 16);
                                }
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 9099);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                Sprites.load();
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3473);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                // Start-up images drawn by state 2; changeState drops them when
                                // state 2 is left.
                                iconImages[0] = ResourceLoader.loadImage(116);
                                iconImages[1] = ResourceLoader.loadImage(117);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3478);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                iconImages[2] = ResourceLoader.loadImage(118);
                                iconImages[3] = ResourceLoader.loadImage(119);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3482);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                iconImages[4] = ResourceLoader.loadImage(120);
                                iconImages[5] = ResourceLoader.loadImage(121);
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3486);
                            }
                        }
                        if (tryLoadStep()) {
                            try {
                                iconImages[6] = ResourceLoader.loadImage(122);
                                iconImages[7] = ResourceLoader.loadImage(123);
                                // Set inside the last step, so a failure there retries the step
                                // before state 1 starts.
                                panelsLoaded = true;
                                GameCanvas.tick();
                            } catch (Exception ex) {
                                logLoadFailure("NFL06App.java", 3496);
                            }
                        }
                    }
                    if (panelsLoaded) {
                        changeState(1);
                    }
                    break;
                }
                // Waits for a fire: action 61 sets session flag 4, action 63 clears it, and either
                // one slides out to state 2; other fired actions are ignored.
                case 1:
                    switch (pollAction()) {
                        case 1:
                            if (InputHandler.currentAction == 61) {
                                GameSession.flags |= 4;
                            } else {
                                if (InputHandler.currentAction != 63) {
                                    break;
                                }
                                if ((GameSession.flags & 4) != 0) {
                                    GameSession.flags ^= 4;
                                }
                            }
                            scheduleTransition(2);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // The first frame after entry is skipped; after 5000 ms from startTime the
                    // screen slides to state 3. It asks for a redraw every frame because render
                    // animates from the elapsed time.
                    if (skipTick) {
                        skipTick = false;
                    } else {
                        int elapsed = (int) (Clock.now() - startTime);
                        if (elapsed > 5000) {
                            scheduleTransition(3);
                        }
                    }
                    needsRedraw = true;
                    break;
                case 3:
                    // The first select-group press (mask 0x1010) shows the two-way prompt; a later
                    // one takes the highlighted choice, entering state 4 directly when
                    // toggleChoice is true and calling playNow otherwise.
                    if (InputHandler.savedPressedFlag && (InputHandler.savedPressedKey & 0x1010) != 0) {
                        if (!waitingForInput) {
                            waitingForInput = true;
                            break;
                        }
                        if (toggleChoice) {
                            changeState(4);
                            break;
                        }
                        playNow();
                        break;
                    }
                    // While the prompt is shown, vertical presses flip the choice and the 30-frame
                    // timeout below no longer applies.
                    if (waitingForInput) {
                        if (InputHandler.savedPressedFlag && ((InputHandler.savedPressedKey & 0x201) != 0 || (InputHandler.savedPressedKey & 0x8002) != 0)) {
                            toggleChoice = !toggleChoice;
                        }
                        break;
                    }
                    // Without any press the screen switches to the menu once stateTimer passes 30
                    // frames; state 3 always uses changeState, not the slide.
                    if (stateTimer > 30) {
                        changeState(4);
                    }
                    break;
                case 4:
                    // While a Menu object is open, menu logic pauses and render repaints only the
                    // backdrop; ready is cleared so reloadAll runs on the first frame without a
                    // Menu.
                    if (Menu.current != null) {
                        skipTick = true;
                        needsRedraw = false;
                        drawOverlay = true;
                        ready = false;
                        break;
                    }
                    if (!ready) {
                        reloadAll();
                    }
                    skipTick = false;
                    needsRedraw = true;
                    drawOverlay = false;
                    // Steps of 49 reach 294 in six frames and come back to exactly 0 in six more;
                    // easeValue treats anything from 255 on as finished.
                    if (!slideBackward && menuSlide < 255) {
                        menuSlide += 49;
                    } else if (slideBackward && menuSlide > 0) {
                        menuSlide -= 49;
                    }
                    menuInput: {
                        // Registers action 22 and, depending on whether a sub menu is open, action
                        // 32 or 46, once per menu entry.
                        if (!actionPending) {
                            InputHandler.setAction(22, 4);
                            InputHandler.setAction(menuKind == 0 ? 32 : 46, 7);
                            actionPending = true;
                        } else {
                            // Cursor moves and idle frames only redraw; a fire or a select reaches
                            // the dispatch below and activates the highlighted entry.
                            switch (pollAction()) {
                                case 0:
                                case 2:
                                case 3:
                                    needsRedraw = true;
                                    break menuInput;
                                case 1:
                                    // Action 32 opens popup 12 with code 0, whose yes answer
                                    // creates a Menu.
                                    if (InputHandler.currentAction == 32) {
                                        showPopup(12, 0);
                                        break menuInput;
                                    }
                                    // Firing action 46 inside a sub menu moves the cursor to that
                                    // list's entry 46, so the dispatch below handles it as the
                                    // exit entry.
                                    if (InputHandler.currentAction == 46) {
                                        int[] items = null;
                                        switch (menuKind) {
                                            case 29:
                                                items = subMenuItems;
                                                break;
                                            case 33:
                                                items = sideMenuItems;
                                                break;
                                            case 138:
                                                items = advancedMenuItems;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (items != null) {
                                            for (int i = 0; i < items.length; i++) {
                                                if (items[i] == 46) {
                                                    selectedIndex = i;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                    break;
                                default:
                                    break menuInput;
                            }
                            // Dispatch on the open list: each sub menu reads its own array at
                            // selectedIndex, the main menu reads menuItems.
                            switch (menuKind) {
                                case 29:
                                    switch (subMenuItems[selectedIndex]) {
                                        case 38:
                                            scheduleTransition(10);
                                            break;
                                        case 39:
                                            showPopup(60, 3);
                                            break;
                                        case 46:
                                            // Entry 46 closes the sub menu; if playbookToggle was
                                            // set, it is first cleared and a match load through
                                            // state 13 starts once the panel has slid out.
                                            if (playbookToggle) {
                                                playbookToggle = false;
                                                GameSession.clearPlaybook();
                                                Palette.resetRequested = true;
                                                scheduleTransition(13);
                                                panelDirection = 2;
                                            }
                                            closeSubMenu();
                                            break;
                                        case 48:
                                            scheduleTransition(8);
                                            break;
                                        case 49:
                                            scheduleTransition(9);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 33:
                                    // Each id pair is an on/off entry: choosing it flips a session
                                    // flag, saves settings and swaps the shown id for its partner,
                                    // e.g. 34 becomes 35 and back.
                                    switch (sideMenuItems[selectedIndex]) {
                                        case 34:
                                        case 35:
                                            // Flag 4 also starts effect 110 when it becomes set
                                            // and stops effects when it is cleared.
                                            GameSession.flags ^= 4;
                                            if (GameSession.hasFlag(4)) {
                                                Effects.play(110);
                                            } else {
                                                Effects.stop();
                                            }
                                            GameSession.saveSettings();
                                            if (sideMenuItems[selectedIndex] == 34) {
                                                sideMenuItems[selectedIndex] = 35;
                                                break;
                                            }
                                            sideMenuItems[selectedIndex] = 34;
                                            break;
                                        case 36:
                                        case 37:
                                            // 0x20000 is 131072, the flag openSettingsMenu reads
                                            // to show 36 or 37; the new value is applied right
                                            // away through ScreenInfo.applyBacklight.
                                            GameSession.flags ^= 0x20000;
                                            ScreenInfo.applyBacklight();
                                            GameSession.saveSettings();
                                            if (sideMenuItems[selectedIndex] == 36) {
                                                sideMenuItems[selectedIndex] = 37;
                                                break;
                                            }
                                            sideMenuItems[selectedIndex] = 36;
                                            break;
                                        case 44:
                                        case 45:
                                            // Flag 8 also calls Match.vibrate when it becomes set.
                                            GameSession.flags ^= 8;
                                            if (GameSession.hasFlag(8)) {
                                                Match.vibrate();
                                            }
                                            GameSession.saveSettings();
                                            if (sideMenuItems[selectedIndex] == 44) {
                                                sideMenuItems[selectedIndex] = 45;
                                                break;
                                            }
                                            sideMenuItems[selectedIndex] = 44;
                                            break;
                                        case 46:
                                            GameSession.saveSettings();
                                            if (playbookToggle) {
                                                playbookToggle = false;
                                                GameSession.clearPlaybook();
                                                Palette.resetRequested = true;
                                                scheduleTransition(13);
                                                panelDirection = 2;
                                            }
                                            closeSubMenu();
                                            break;
                                        case 124:
                                        case 125:
                                            GameSession.flags ^= 0x2000;
                                            GameSession.saveSettings();
                                            if (sideMenuItems[selectedIndex] == 124) {
                                                sideMenuItems[selectedIndex] = 125;
                                                break;
                                            }
                                            sideMenuItems[selectedIndex] = 124;
                                            break;
                                        case 146:
                                            scheduleTransition(35);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 138:
                                    // Advanced entries: 139 always opens state 30, 140 opens it
                                    // only when session flag 1 is set and otherwise shows popup
                                    // 141 with code 6 (yes returns all traded players), and 142
                                    // shows popup 143 with code 7 (yes restores slot order).
                                    switch (advancedMenuItems[selectedIndex]) {
                                        case 46:
                                            closeSubMenu();
                                            break;
                                        case 47:
                                            scheduleTransition(11);
                                            break;
                                        case 50:
                                            scheduleTransition(31);
                                            break;
                                        case 139:
                                            scheduleTransition(30);
                                            break;
                                        case 140:
                                            if (GameSession.hasFlag(1)) {
                                                scheduleTransition(30);
                                                break;
                                            }
                                            showPopup(141, 6);
                                            break;
                                        case 142:
                                            showPopup(143, 7);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    // Rows map to menuItems[selectedIndex + 1] in the short layout
                                    // to skip the placeholder; e.g. without flags 98304, row 2 is
                                    // entry 31, which calls playNow.
                                    switch (menuItems[selectedIndex + (isExtendedMenu ? 0 : 1)]) {
                                        case 25:
                                        case 27:
                                            // Entries 25 and 27 clear the playbook and start a
                                            // match through state 13 after the panel slides out.
                                            GameSession.clearPlaybook();
                                            Palette.resetRequested = true;
                                            scheduleTransition(13);
                                            panelDirection = 2;
                                            break;
                                        case 26:
                                            // Entry 26 goes to state 14 when flag 32 is set and to
                                            // the standings in state 16 otherwise.
                                            if (GameSession.hasFlag(32)) {
                                                scheduleTransition(14);
                                                break;
                                            }
                                            scheduleTransition(16);
                                            break;
                                        case 28:
                                            // In the extended layout entries 28 and 30 ask first,
                                            // with popup 94 or 98 depending on flag 32768 and
                                            // codes 1 and 2, whose yes answers reset the season
                                            // and open state 17 or clear the team selection and
                                            // open state 12.
                                            if (isExtendedMenu) {
                                                showPopup(GameSession.hasFlag(32768) ? 94 : 98, 1);
                                                break;
                                            }
                                            GameSession.setFlag(256, false);
                                            scheduleTransition(17);
                                            break;
                                        case 29:
                                            openGameMenu();
                                            break;
                                        case 30:
                                            System.out.println("EXHIBITION");
                                            if (isExtendedMenu) {
                                                showPopup(GameSession.hasFlag(32768) ? 94 : 98, 2);
                                                break;
                                            }
                                            TeamRoster.clearSelection();
                                            scheduleTransition(12);
                                            break;
                                        case 31:
                                            playNow();
                                            break;
                                        case 33:
                                            openSettingsMenu();
                                            break;
                                        case 40:
                                            scheduleTransition(33);
                                            break;
                                        case 43:
                                            scheduleTransition(34);
                                            break;
                                        case 138:
                                            openAdvancedMenu();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                            }
                        }
                    }
                    needsRedraw = true;
                    break;
                // Match state: while skipTick is set from changeState it runs its own staged load,
                // one step per frame, and once the last step clears skipTick each frame is handed
                // to Navigator.
                case 5: {
                    if (!skipTick) {
                        // Action 135 is registered whenever none is pending or AudioQueue.queue[1]
                        // is -1, except during Match phases 6 and 7.
                        if ((!actionPending || AudioQueue.queue[1] == -1) && Match.phase != 6 && Match.phase != 7) {
                            InputHandler.setAction(135, 2);
                            actionPending = true;
                        }
                        Navigator.update(Clock.now());
                        // Navigator.finished ends the match; GameSession.nextAction picks the next
                        // screen or one of messages 85, 86 and 88, and values not listed leave the
                        // state as it is.
                        if (Navigator.finished) {
                            switch (GameSession.nextAction) {
                                case 0:
                                    scheduleTransition(4);
                                    break;
                                case 1:
                                case 3:
                                    scheduleTransition(16);
                                    break;
                                case 2:
                                    showMessage(86);
                                    break;
                                case 4:
                                    showMessage(85);
                                    break;
                                case 5:
                                    scheduleTransition(14);
                                    break;
                                case 7:
                                    showMessage(88);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Firing 135 ends any running animation and refreshes the view; Match.busy
                        // is checked again after the refresh and, if set, the animation is ended
                        // and the view refreshed once more before resumeState is set to 5.
                        if (InputHandler.fired && InputHandler.currentAction == 135) {
                            if (Match.busy) {
                                Match.endAnimation();
                            }
                            MatchView.refresh();
                            if (Match.busy) {
                                Match.endAnimation();
                                MatchView.refresh();
                            }
                            Match.resumeState = 5;
                            Effects.stop();
                        }
                        break;
                    }
                    // Same stepping scheme as state 0; changeState(5) cleared the counters, so the
                    // first step runs on the first frame.
                    finishLoadStep();
                    if (tryLoadStep()) {
                        try {
                            // Menu images are released for the match; leaving state 5 reloads them
                            // through reloadAll.
                            mainImage = null;
                            overlayImage = null;
                            for (int i = 0; i < iconImages.length; i++) {
                                iconImages[i] = null;
                            }
                            titleBar = null;
                            arrowImage = null;
                            cursorImage = null;
                            for (int i = 0; i < cornerImages.length; i++) {
                                cornerImages[i] = null;
                            }
                            GameCanvas.tick();
                            GameCanvas.tick();
                        } catch (Exception ex) {
                            logLoadFailure("NFL06App.java", 7174);
                        }
                    }
                    if (tryLoadStep()) {
                        try {
                            Match.init(false);
                            GameCanvas.tick();
                        } catch (Exception ex) {
                            logLoadFailure("NFL06App.java", 7182);
                        }
                    }
                    if (tryLoadStep()) {
                        try {
                            GameCanvas.tick();
                        } catch (Exception ex) {
                            logLoadFailure("NFL06App.java", 7185);
                        }
                    }
                    // Runs on every loading frame, not as a numbered step.
                    Navigator.prepare();
                    if (tryLoadStep()) {
                        try {
                            GameSession.setFlag(65536, true);
                            GameCanvas.tick();
                        } catch (Exception ex) {
                            logLoadFailure("NFL06App.java", 7194);
                        }
                    }
                    if (tryLoadStep()) {
                        try {
                            GameSession.saveSeason();
                            GameCanvas.tick();
                        } catch (Exception ex) {
                            logLoadFailure("NFL06App.java", 7197);
                        }
                    }
                    if (tryLoadStep()) {
                        try {
                            GameSession.saveRosters();
                            GameCanvas.tick();
                        } catch (Exception ex) {
                            logLoadFailure("NFL06App.java", 7200);
                        }
                    }
                    if (tryLoadStep()) {
                        try {
                            GameSession.saveRecords();
                            GameCanvas.tick();
                        } catch (Exception ex) {
                            logLoadFailure("NFL06App.java", 7203);
                        }
                    }
                    if (tryLoadStep()) {
                        try {
                            // Final step: clearing skipTick switches this state to the match
                            // branch above on the next frame, and pendingRefresh makes reloadAll
                            // save records again later.
                            skipTick = false;
                            needsRedraw = true;
                            pendingRefresh = true;
                            GameCanvas.tick();
                        } catch (Exception ex) {
                            logLoadFailure("NFL06App.java", 7210);
                        }
                    }
                    break;
                }
                // Statistics screen; firing action 46 slides back to the menu.
                case 8:
                    if (!actionPending) {
                        InputHandler.setAction(46, 2);
                        actionPending = true;
                    }
                    switch (pollAction()) {
                        case 1:
                            if (InputHandler.currentAction == 46) {
                                scheduleTransition(4);
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                            needsRedraw = true;
                            break;
                        default:
                            break;
                    }
                    break;
                // Scrolling text screens: the first frame only draws; after that the scroll amount
                // is 200 * frameDelta / 1000, e.g. 10 for a 50 ms frame, and handleScroll's result
                // decides whether to redraw.
                case 9:
                case 10:
                case 33: {
                    if (skipTick) {
                        skipTick = false;
                        needsRedraw = true;
                        break;
                    }
                    if (!actionPending) {
                        InputHandler.setAction(46, 2);
                        actionPending = true;
                    }
                    int scrollSpeed = 200 * (int) frameDelta / 1000;
                    needsRedraw = InputHandler.handleScroll(scrollSpeed);
                    if (pollAction() == 1 && InputHandler.currentAction == 46) {
                        scheduleTransition(nextState);
                    }
                    break;
                }
                // Roster browser: action 106 or a select opens the player card of state 20 and
                // remembers the cursor; another fired action returns to the menu and forgets it.
                case 11:
                    if (!actionPending) {
                        showBanner = true;
                        InputHandler.setAction(106, 4);
                        InputHandler.setAction(46, 2);
                        actionPending = true;
                    }
                    switch (pollAction()) {
                        case 1:
                            showBanner = false;
                            if (InputHandler.currentAction != 106) {
                                returnOffset = 0;
                                returnIndex = 0;
                                scheduleTransition(4);
                            } else {
                                // selectedTeamSlot is written by drawPlayerCards, so it reflects
                                // the row drawn on the last frame.
                                selectedCard = TeamRoster.rosters[0][selectedTeamSlot];
                                scheduleTransition(20);
                                returnIndex = selectedIndex;
                                returnOffset = scrollOffset;
                            }
                            resetPanelSlide();
                            break;
                        case 2:
                        case 3:
                            needsRedraw = true;
                            break;
                        case 4:
                            selectedCard = TeamRoster.rosters[0][selectedTeamSlot];
                            scheduleTransition(20);
                            returnIndex = selectedIndex;
                            returnOffset = scrollOffset;
                            break;
                        default:
                            break;
                    }
                    break;
                case 12: {
                    // Remembered so the tinted team images are rebuilt only when a team index
                    // really changed this frame.
                    int previousHome = GameSession.homeIndex;
                    int previousAway = GameSession.awayIndex;
                    if (!actionPending) {
                        InputHandler.setAction(22, 4);
                        InputHandler.setAction(46, 2);
                        actionPending = true;
                    }
                    switch (pollAction()) {
                        case 0:
                            // No input this frame, so the image check below is skipped.
                            break stateLoop;
                        case 1:
                            // A fire other than action 22 backs out: to the menu when flag 256 is
                            // set, otherwise to the season setup of state 17.
                            if (InputHandler.currentAction != 22) {
                                if (GameSession.hasFlag(256)) {
                                    scheduleTransition(4);
                                    break;
                                }
                                scheduleTransition(17);
                                break;
                            }
                            // fall through
                        case 4:
                            // When focus was moved to the other side, home and away are exchanged
                            // and focusSide set to 0 before the swap is committed.
                            if (swappedTeams) {
                                System.out.println("Swapping user with CPU team");
                                int away = GameSession.awayIndex;
                                GameSession.awayIndex = GameSession.homeIndex;
                                GameSession.homeIndex = away;
                                GameSession.focusSide = 0;
                            }
                            TeamRoster.commitSwap();
                            if (!GameSession.hasFlag(256)) {
                                // Without flag 256 only the bits in GameSession.SETTINGS_FLAGS are
                                // kept.
                                GameSession.flags &= GameSession.SETTINGS_FLAGS;
                            }
                            if (GameSession.seasonMode > 0) {
                                GameSession.setFlag(32768, true);
                            }
                            // changeState rather than scheduleTransition, so state 14 appears
                            // without a slide-out.
                            changeState(14);
                            break;
                        case 2:
                            // Vertical input cycles the focused side's team with wrap-around;
                            // changing the home team also runs chooseOpponent, which may replace
                            // the away team in season modes 1 and 2.
                            if ((InputHandler.savedHeld & 0x8002) != 0) {
                                if (leftSideFocused) {
                                    if (++GameSession.homeIndex >= TeamRoster.teams.length) {
                                        GameSession.homeIndex = 0;
                                    }
                                    chooseOpponent();
                                } else if (++GameSession.awayIndex >= TeamRoster.teams.length) {
                                    GameSession.awayIndex = 0;
                                }
                            } else if ((InputHandler.savedHeld & 0x201) != 0) {
                                if (leftSideFocused) {
                                    if (--GameSession.homeIndex < 0) {
                                        GameSession.homeIndex = TeamRoster.teams.length - 1;
                                    }
                                    chooseOpponent();
                                } else if (--GameSession.awayIndex < 0) {
                                    GameSession.awayIndex = TeamRoster.teams.length - 1;
                                }
                            }
                            needsRedraw = true;
                            break;
                        case 3:
                            // Either horizontal direction moves the focus to the other team,
                            // allowed only with flag 256 or in season mode 0.
                            if ((InputHandler.savedHeld & 0x2008) != 0) {
                                if (GameSession.hasFlag(256) || GameSession.seasonMode == 0) {
                                    leftSideFocused = !leftSideFocused;
                                    swappedTeams = !swappedTeams;
                                }
                            } else if (GameSession.hasFlag(256) || GameSession.seasonMode == 0) {
                                leftSideFocused = !leftSideFocused;
                                swappedTeams = !swappedTeams;
                            }
                            needsRedraw = true;
                            break;
                        default:
                            break;
                    }
                    if (previousHome == GameSession.homeIndex && previousAway == GameSession.awayIndex) {
                        break;
                    }
                    updateTeamImages();
                    break;
                }
                case 13:
                    // Leaves for the match once one frame has been counted, so the loading picture
                    // is drawn first; callers set panelDirection to 2, which also holds the switch
                    // until the panel slide ends.
                    if (stateTimer > 0) {
                        scheduleTransition(5);
                    }
                    break;
                // Matchup screen: action 64 or a select goes on to the coin toss in state 21.
                case 14:
                    if (!actionPending) {
                        InputHandler.setAction(64, 4);
                        InputHandler.setAction(46, 2);
                        actionPending = true;
                    }
                    switch (pollAction()) {
                        case 1:
                            if (InputHandler.currentAction == 64) {
                                scheduleTransition(21);
                                break;
                            }
                            if (InputHandler.currentAction == 46) {
                                // In a running season (no flag 256, flag 32768 and games left)
                                // action 46 either advances the week and returns to the menu when
                                // flag 32 is set, or shows the standings; otherwise it returns to
                                // team selection.
                                if (!GameSession.hasFlag(256) && GameSession.hasFlag(32768) && GameSession.seasonGames > 0) {
                                    if (GameSession.hasFlag(32)) {
                                        TeamRoster.advanceWeek();
                                        scheduleTransition(4);
                                    } else {
                                        scheduleTransition(16);
                                    }
                                } else {
                                    scheduleTransition(12);
                                }
                            }
                            break;
                        case 4:
                            needsRedraw = true;
                            scheduleTransition(21);
                            break;
                        default:
                            break;
                    }
                    break;
                case 15:
                    if (!actionPending) {
                        InputHandler.setAction(15, 4);
                        actionPending = true;
                    }
                    switch (pollAction()) {
                        case 1:
                        case 4:
                            if (InputHandler.currentAction != 15 && pollAction() != 4) {
                                break;
                            }
                            // On confirm, messages 85, 86 and 88 reset the season and clear flags
                            // 98304 (32768 and 65536) before the menu; 75, 89, 90 and 91 return to
                            // state 14.
                            switch (shownMessage) {
                                case 85:
                                case 86:
                                case 88:
                                    TeamRoster.resetSeason();
                                    GameSession.setFlag(98304, false);
                                    GameSession.saveSeason();
                                    scheduleTransition(4);
                                    break;
                                case 75:
                                case 89:
                                case 90:
                                case 91:
                                    scheduleTransition(14);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                        case 3:
                            needsRedraw = true;
                            break;
                        default:
                            break;
                    }
                    break;
                case 16:
                    if (!actionPending) {
                        InputHandler.setAction(46, 7);
                        InputHandler.setAction(15, 4);
                        actionPending = true;
                    }
                    switch (pollAction()) {
                        case 1:
                            if (InputHandler.currentAction == 46) {
                                scheduleTransition(4);
                                break;
                            }
                            // With flag 32 set and no playoff games, leaving shows message 75, 91
                            // or 90 depending on TeamRoster.hasPlayoffs and isChampion; otherwise
                            // it moves on to state 14.
                            if (GameSession.hasFlag(32) && GameSession.playoffGames == 0) {
                                if (TeamRoster.hasPlayoffs()) {
                                    showMessage(75);
                                    break;
                                }
                                if (TeamRoster.isChampion()) {
                                    showMessage(91);
                                    break;
                                }
                                showMessage(90);
                                break;
                            }
                            scheduleTransition(14);
                            break;
                        case 2:
                            selectedIndex = 0;
                            break;
                        case 3:
                            // Horizontal input pages through the eight divisions; & 7 wraps both
                            // ways, e.g. 7 + 1 gives 0 and 0 - 1 gives 7.
                            if ((InputHandler.savedHeld & 0x2008) != 0) {
                                standingsDivision++;
                            } else {
                                standingsDivision--;
                            }
                            standingsDivision &= 7;
                            break;
                        case 4:
                            if (GameSession.hasFlag(32) && GameSession.playoffGames == 0) {
                                if (TeamRoster.hasPlayoffs()) {
                                    showMessage(75);
                                } else if (TeamRoster.isChampion()) {
                                    showMessage(91);
                                } else {
                                    showMessage(90);
                                }
                            } else {
                                scheduleTransition(14);
                            }
                            needsRedraw = true;
                            break;
                        default:
                            break;
                    }
                    break;
                case 17:
                    if (!actionPending) {
                        InputHandler.setAction(46, 7);
                        InputHandler.setAction(22, 4);
                        actionPending = true;
                    }
                    switch (pollAction()) {
                        case 0:
                            break stateLoop;
                        case 1:
                            if (InputHandler.currentAction == 22) {
                                scheduleTransition(12);
                                needsRedraw = false;
                                break;
                            }
                            if (InputHandler.currentAction == 46) {
                                scheduleTransition(4);
                                needsRedraw = false;
                            }
                            break;
                        case 3:
                            // Horizontal input cycles the option on the selected row through 0, 1
                            // and 2 with wrap-around; the 0x804 direction counts down, the other
                            // up.
                            if ((InputHandler.savedHeld & 0x804) != 0) {
                                if (selectedIndex == 0) {
                                    if (--seasonChoice < 0) {
                                        seasonChoice = 2;
                                    }
                                    break;
                                }
                                if (selectedIndex == 1 && --quarterChoice < 0) {
                                    quarterChoice = 2;
                                }
                                break;
                            }
                            if (selectedIndex == 0) {
                                if (++seasonChoice > 2) {
                                    seasonChoice = 0;
                                }
                                break;
                            }
                            if (selectedIndex == 1 && ++quarterChoice > 2) {
                                quarterChoice = 0;
                            }
                            break;
                        case 4:
                            needsRedraw = true;
                            scheduleTransition(12);
                            break;
                        default:
                            break;
                    }
                    // Icons and GameSession values follow the choices every frame; season choice 0
                    // leaves gameVariant as it was.
                    switch (seasonChoice) {
                        case 0:
                            menuIcons[0] = 66;
                            listIconId = 74;
                            break;
                        case 1:
                            menuIcons[0] = 67;
                            listIconId = 72;
                            GameSession.gameVariant = 0;
                            break;
                        case 2:
                            menuIcons[0] = 68;
                            listIconId = 73;
                            GameSession.gameVariant = 1;
                            break;
                        default:
                            break;
                    }
                    switch (quarterChoice) {
                        case 0:
                            menuIcons[1] = 69;
                            break;
                        case 1:
                            menuIcons[1] = 70;
                            break;
                        case 2:
                            menuIcons[1] = 71;
                            break;
                        default:
                            break;
                    }
                    GameSession.quarterLength = quarterChoice;
                    GameSession.seasonMode = seasonChoice;
                    break;
                case 18:
                    // Popup text scrolls by a fixed 4 per frame; stateTimer 1 forces the first
                    // real draw.
                    needsRedraw = InputHandler.handleScroll(4);
                    if (stateTimer == 1) {
                        needsRedraw = true;
                    }
                    // The first frame only registers the two answers, 61 and 63, and returns.
                    if (!actionPending) {
                        InputHandler.setAction(61, 4);
                        InputHandler.setAction(63, 3);
                        actionPending = true;
                        break;
                    }
                    // Only a fire or a select answers; action 61 or a select counts as yes, any
                    // other fired action as no.
                    if (pollAction() != 1 && pollAction() != 4) {
                        break;
                    }
                    if (InputHandler.currentAction != 61 && pollAction() != 4) {
                        // No answer: codes 3, 6, 7 and 9 return to the menu at once; code 8
                        // reloads the roster view for the current teams, committing rosters first
                        // if resource 20 is unlocked, and then also returns.
                        switch (popupArg) {
                            case 3:
                                scheduleTransition(4);
                                break stateLoop;
                            case 6:
                            case 7:
                                scheduleTransition(4);
                                break stateLoop;
                            case 8:
                                if (ResourceLoader.isUnlocked(20)) {
                                    GameSession.commitRosters(GameSession.homeIndex, GameSession.awayIndex);
                                }
                                GameSession.loadRosterView(GameSession.homeIndex, GameSession.awayIndex, true);
                                break;
                            case 9:
                                if (ResourceLoader.isUnlocked(20)) {
                                    GameSession.commitRosters(GameSession.homeIndex, GameSession.awayIndex);
                                }
                                scheduleTransition(4);
                                break stateLoop;
                            default:
                                break;
                        }
                    } else {
                        switch (popupArg) {
                            case 0:
                                // Codes 0 and 5 create a Menu and stay in state 18.
                                new Menu();
                                break stateLoop;
                            case 1:
                                // Codes 1 and 2 clear flags 98304 and release all match resources
                                // before restarting the season setup or the team selection.
                                GameSession.setFlag(98304, false);
                                releaseAll();
                                TeamRoster.resetSeason();
                                GameSession.saveSeason();
                                scheduleTransition(17);
                                break stateLoop;
                            case 2:
                                GameSession.setFlag(98304, false);
                                releaseAll();
                                TeamRoster.clearSelection();
                                scheduleTransition(12);
                                break stateLoop;
                            case 3:
                                // Code 3 resets progress and then returns to the menu.
                                GameSession.resetProgress();
                                break;
                            case 5:
                                new Menu();
                                break stateLoop;
                            case 6:
                                // Return every traded player to his original team.
                                for (byte team = 0; team < TeamRoster.teamCount; team++) {
                                    for (byte slot = 0; slot < 48; slot++) {
                                        // Each team owns 48 slots of 3 bytes at team * 144: byte 0
                                        // is the player in the slot, byte 1 the team he belongs to
                                        // and byte 2 the slot's own player, e.g. team 3, slot 5
                                        // uses bytes 447 to 449; copying byte 2 over byte 0 and
                                        // writing the team into byte 1 undoes every trade.
                                        Playbook.playTable[team * 48 * 3 + slot * 3] = Playbook.playTable[team * 48 * 3 + slot * 3 + 2];
                                        Playbook.playTable[team * 48 * 3 + slot * 3 + 1] = team;
                                    }
                                }
                                GameSession.savePlaybooks();
                                GameSession.loadMatchup(GameSession.homeIndex, GameSession.awayIndex);
                                break;
                            case 7:
                                // Restore each team's original slot order.
                                for (byte team = 0; team < TeamRoster.teamCount; team++) {
                                    // Slot s receives the triple whose byte 2 equals s; a slot
                                    // with no such triple stays all zeros.
                                    byte[][] sorted = new byte[48][3];
                                    for (byte slot = 0; slot < 48; slot++) {
                                        for (byte source = 0; source < 48; source++) {
                                            if (Playbook.playTable[team * 48 * 3 + source * 3 + 2] == slot) {
                                                sorted[slot][0] = Playbook.playTable[team * 48 * 3 + source * 3];
                                                sorted[slot][1] = Playbook.playTable[team * 48 * 3 + source * 3 + 1];
                                                sorted[slot][2] = Playbook.playTable[team * 48 * 3 + source * 3 + 2];
                                                break;
                                            }
                                        }
                                    }
                                    for (byte slot = 0; slot < 48; slot++) {
                                        Playbook.playTable[team * 48 * 3 + slot * 3] = sorted[slot][0];
                                        Playbook.playTable[team * 48 * 3 + slot * 3 + 1] = sorted[slot][1];
                                        Playbook.playTable[team * 48 * 3 + slot * 3 + 2] = sorted[slot][2];
                                    }
                                }
                                GameSession.savePlaybooks();
                                GameSession.loadMatchup(GameSession.homeIndex, GameSession.awayIndex);
                                break;
                            case 8:
                                // Code 8: yes reloads the session with the team the trade screen
                                // started from before saving.
                                GameSession.loadMatchup(originalTeam, GameSession.awayIndex);
                                GameSession.savePlaybooks();
                                break;
                            case 9:
                                GameSession.savePlaybooks();
                                break;
                            default:
                                break stateLoop;
                        }
                    }
                    // Every answer that did not leave above returns to the menu.
                    scheduleTransition(4);
                    break;
                // Player card; firing action 46 returns to the roster browser.
                case 20:
                    if (!actionPending) {
                        InputHandler.setAction(46, 2);
                        actionPending = true;
                    }
                    if (pollAction() == 1 && InputHandler.currentAction == 46) {
                        scheduleTransition(11);
                    }
                    break;
                case 21:
                    switch (subState) {
                        case 0:
                            // The coin spins through frames 0 to 9 while the pick is made.
                            if (++animFrame == 10) {
                                animFrame = 0;
                            }
                            if (!actionPending) {
                                InputHandler.setAction(46, 7);
                                InputHandler.setAction(137, 4);
                                actionPending = true;
                            }
                            switch (pollAction()) {
                                case 1:
                                    if (InputHandler.currentAction == 46) {
                                        TeamRoster.advanceWeek();
                                        scheduleTransition(14);
                                        break;
                                    }
                                    // fall through
                                case 4:
                                    // Action 137 or a select throws the coin: one random bit picks
                                    // frame 7 or 2 as the landing frame, and velocity 7680 starts
                                    // it upward at 30 pixels per frame.
                                    landingFrame = (Match.nextRandom() & 0x80) != 0 ? (byte) 7 : (byte) 2;
                                    velocityY = 7680;
                                    subState++;
                                    // Input is released and actionPending cleared so subStates 2
                                    // and 3 can register their own actions.
                                    InputHandler.release();
                                    actionPending = false;
                                    break;
                                case 2:
                                    // Vertical input flips the pick.
                                    playFlag = !playFlag;
                                    break;
                                default:
                                    break;
                            }
                            needsRedraw = true;
                            break;
                        case 1:
                            // Coin bounce: fall with gravity, then damp the rebound.
                            if (currentY < targetY) {
                                // Each frame takes 1792 off velocityY, so from 7680 the coin rises
                                // 23, 16, 9 and 2 pixels and then falls; on reaching targetY it is
                                // put one unit above it and bounces back at a quarter of its
                                // speed.
                                velocityY -= 1792;
                                if ((currentY -= velocityY) >= targetY) {
                                    velocityY = -(velocityY >> 2);
                                    currentY -= 1 + (currentY - targetY);
                                    // The bounce ends once the rebound speed is 512 (2 pixels per
                                    // frame) or less, and the coin rests exactly on targetY.
                                    if (velocityY <= 512) {
                                        currentY = targetY;
                                        velocityY = 0;
                                    }
                                }
                            }
                            // The frame keeps advancing while the coin is at or above its start or
                            // not yet on landingFrame; below the start and on landingFrame it
                            // holds still.
                            if ((currentY <= startY || animFrame != landingFrame) && ++animFrame == 10) {
                                animFrame = 0;
                            }
                            // Once resting on landingFrame: subState 2 when landing on frame 7
                            // with playFlag true or on frame 2 with playFlag false, otherwise
                            // subState 3.
                            if (animFrame == landingFrame && currentY == targetY) {
                                if (landingFrame == 2) {
                                    if (!playFlag) {
                                        subState = 2;
                                    } else {
                                        subState = 3;
                                    }
                                } else if (playFlag) {
                                    subState = 2;
                                } else {
                                    subState = 3;
                                }
                            }
                            // subState 2 sets flag 0x4000 (16384); in any other subState the flag
                            // is flipped on every frame in which bit 0 of Match.focus is clear.
                            if (subState == 2) {
                                GameSession.flags |= 0x4000;
                            } else if ((Match.focus & 1) == 0) {
                                GameSession.flags ^= 0x4000;
                            }
                            needsRedraw = true;
                            break;
                        case 2:
                        case 3:
                            if (!actionPending) {
                                InputHandler.setAction(46, 2);
                                InputHandler.setAction(64, 4);
                                actionPending = true;
                            }
                            switch (pollAction()) {
                                case 1:
                                    // Action 46 skips the match: the week advances and state 14
                                    // returns.
                                    if (InputHandler.currentAction == 46) {
                                        TeamRoster.advanceWeek();
                                        scheduleTransition(14);
                                        break stateLoop;
                                    }
                                    if (InputHandler.currentAction == 64) {
                                        break;
                                    }
                                    break stateLoop;
                                case 2:
                                    // In subState 2 vertical input flips flag 0x4000, which render
                                    // shows as highlighted row 1 or 2.
                                    if (subState == 2) {
                                        GameSession.flags ^= 0x4000;
                                        needsRedraw = true;
                                    }
                                    break stateLoop;
                                case 4:
                                    break;
                                default:
                                    break stateLoop;
                            }
                            // Action 64 or a select starts the match: homeTeamFlag becomes 0 when
                            // flag 16384 is set and 1 otherwise, and state 13 follows after the
                            // panel slides out.
                            GameSession.homeTeamFlag = GameSession.hasFlag(16384) ? 0 : 1;
                            scheduleTransition(13);
                            panelDirection = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 30: {
                    // With session flag 1 set the screen only shows text and waits for action 46.
                    if (GameSession.hasFlag(1)) {
                        if (!actionPending) {
                            InputHandler.setAction(46, 2);
                            actionPending = true;
                        }
                        if (pollAction() == 1 && InputHandler.currentAction == 46) {
                            scheduleTransition(4);
                        }
                        break;
                    }
                    // This state clears actionPending after each move, so the offered action is
                    // rebuilt for the row under the cursor: 23 for an own player and 24 for one on
                    // loan, and in drag mode 23 only when the target row still holds the
                    // opponent's own player.
                    if (!actionPending) {
                        if (dragSourceIndex == -1) {
                            if (Playbook.playTable[cursorTeam * 48 * 3 + selectedIndex * 3 + 1] == cursorTeam) {
                                InputHandler.setAction(23, 4);
                            } else {
                                InputHandler.setAction(24, 4);
                            }
                            InputHandler.setAction(46, 2);
                        } else {
                            // The slot uses rowBase from the last drawPlayEdit call.
                            int slot = rowBase + selectedIndex - 2;
                            if (Playbook.playTable[GameSession.awayIndex * 48 * 3 + slot * 3 + 1] == GameSession.awayIndex) {
                                InputHandler.setAction(23, 4);
                            } else {
                                InputHandler.release();
                            }
                            InputHandler.setAction(46, 2);
                        }
                        actionPending = true;
                    }
                    int action = pollAction();
                    switch (action) {
                        case 1:
                            if (InputHandler.currentAction == 46) {
                                // Leaving without a drag asks through popup 144 with code 8 if
                                // anything changed, otherwise reloads the original team and
                                // returns; during a drag it only cancels the drag and restores the
                                // cursor.
                                if (dragSourceIndex == -1) {
                                    if (dragActive) {
                                        showPopup(144, 8);
                                    } else {
                                        GameSession.loadMatchup(originalTeam, GameSession.awayIndex);
                                        scheduleTransition(4);
                                    }
                                } else {
                                    dragSourceIndex = -1;
                                    selectedIndex = preDragIndex;
                                    scrollOffset = preDragOffset;
                                }
                                showBanner = false;
                                resetPanelSlide();
                                break stateLoop;
                            }
                            break;
                        case 2:
                            if (dragSourceIndex >= 0) {
                                // In drag mode rows 0 and 1 are headers, so the cursor is held to
                                // 2 .. rowCount - 1 after pollAction moved it.
                                if (selectedIndex < 2) {
                                    selectedIndex = 2;
                                }
                                if (selectedIndex >= rowCount) {
                                    selectedIndex = rowCount - 1;
                                }
                            }
                            actionPending = false;
                            needsRedraw = true;
                            break stateLoop;
                        case 3:
                            if (dragSourceIndex == -1) {
                                if ((InputHandler.savedHeld & 0x804) != 0) {
                                    // Without a drag, horizontal input cycles the edited team with
                                    // wrap-around and reloads its roster view.
                                    if (--cursorTeam < 0) {
                                        cursorTeam = TeamRoster.teamCount - 1;
                                    }
                                } else if (++cursorTeam >= TeamRoster.teamCount) {
                                    cursorTeam = 0;
                                }
                                GameSession.loadRosterView(cursorTeam, GameSession.awayIndex, true);
                            } else {
                                if ((InputHandler.savedHeld & 0x804) != 0) {
                                    // The opponent cycles past cursorTeam so a team never trades
                                    // with itself; the second comparison catches the wrap, e.g.
                                    // with 32 teams, cursorTeam 31 and awayIndex 0, a step down
                                    // gives -1, which equals 31 - 32, so it moves on to -2 and
                                    // wraps to 30.
                                    if (--GameSession.awayIndex == cursorTeam || GameSession.awayIndex == cursorTeam - TeamRoster.teamCount) {
                                        GameSession.awayIndex--;
                                    }
                                    if (GameSession.awayIndex < 0) {
                                        GameSession.awayIndex += TeamRoster.teamCount;
                                    }
                                } else {
                                    // Forward example: cursorTeam 0 and awayIndex 31 step to 32,
                                    // which equals 0 + 32, so it goes on to 33 and wraps to 1.
                                    if (++GameSession.awayIndex == cursorTeam || GameSession.awayIndex == cursorTeam + TeamRoster.teamCount) {
                                        GameSession.awayIndex++;
                                    }
                                    if (GameSession.awayIndex >= TeamRoster.teamCount) {
                                        GameSession.awayIndex -= TeamRoster.teamCount;
                                    }
                                }
                                GameSession.loadRosterView(cursorTeam, GameSession.awayIndex, true);
                            }
                            actionPending = false;
                            needsRedraw = true;
                            break stateLoop;
                        case 4:
                            break;
                        default:
                            break stateLoop;
                    }
                    if (dragSourceIndex == -1) {
                        int slot = selectedIndex;
                        if (Playbook.playTable[cursorTeam * 48 * 3 + slot * 3 + 1] != cursorTeam) {
                            // Send a player on loan back to the team that owns him.
                            dragActive = true;
                            // homeIndex is switched to cursorTeam for the update and restored
                            // afterwards.
                            int home = GameSession.homeIndex;
                            GameSession.homeIndex = cursorTeam;
                            byte playerId = Playbook.playTable[cursorTeam * 48 * 3 + slot * 3];
                            byte ownerTeam = Playbook.playTable[cursorTeam * 48 * 3 + slot * 3 + 1];
                            byte originalId = Playbook.playTable[cursorTeam * 48 * 3 + slot * 3 + 2];
                            int ownerSlot = -1;
                            // The player's home slot is the owner-team slot whose byte 2 is him;
                            // that slot gets him back with the owner in byte 1, and this slot gets
                            // its own player back.
                            for (int i = 0; i < 48; i++) {
                                if (Playbook.playTable[ownerTeam * 48 * 3 + i * 3 + 2] == playerId) {
                                    ownerSlot = i;
                                    break;
                                }
                            }
                            Playbook.playTable[ownerTeam * 48 * 3 + ownerSlot * 3] = playerId;
                            Playbook.playTable[ownerTeam * 48 * 3 + ownerSlot * 3 + 1] = ownerTeam;
                            Playbook.playTable[cursorTeam * 48 * 3 + slot * 3] = originalId;
                            Playbook.playTable[cursorTeam * 48 * 3 + slot * 3 + 1] = (byte) cursorTeam;
                            GameSession.loadRosterView(cursorTeam, GameSession.awayIndex, true);
                            GameSession.homeIndex = home;
                        } else {
                            // Starts a drag: the cursor is saved, the list jumps to row 2 (the
                            // first opponent row) and the opponent becomes the next team with
                            // wrap-around.
                            dragSourceIndex = slot;
                            preDragIndex = selectedIndex;
                            preDragOffset = scrollOffset;
                            selectedIndex = 2;
                            scrollOffset = 0;
                            if ((GameSession.awayIndex = cursorTeam + 1) >= TeamRoster.teamCount) {
                                GameSession.awayIndex = 0;
                            }
                            GameSession.loadMatchup(GameSession.homeIndex, GameSession.awayIndex);
                            // Position of the dragged player, read after loadMatchup so rosters[0]
                            // matches the edited team.
                            dragPosition = TeamRoster.rosters[0][dragSourceIndex].statCategory;
                            GameSession.loadRosterView(cursorTeam, GameSession.awayIndex, true);
                        }
                    } else {
                        dragActive = true;
                        // A trade happens only when the target slot still holds the opponent's own
                        // player; each side gets the other's own player (byte 2) with the giving
                        // team in byte 1, e.g. dragging slot 4 of team 3 onto slot 10 of team 5
                        // puts team 5's slot-10 player into team 3's slot 4 and vice versa.
                        if (Playbook.playTable[GameSession.awayIndex * 48 * 3 + (selectedIndex - 2 + rowBase) * 3 + 1] == GameSession.awayIndex) {
                            byte sourceSlot = (byte) dragSourceIndex;
                            byte targetSlot = (byte) (rowBase + selectedIndex - 2);
                            Playbook.playTable[cursorTeam * 48 * 3 + sourceSlot * 3] = Playbook.playTable[GameSession.awayIndex * 48 * 3 + targetSlot * 3 + 2];
                            Playbook.playTable[cursorTeam * 48 * 3 + sourceSlot * 3 + 1] = (byte) GameSession.awayIndex;
                            Playbook.playTable[GameSession.awayIndex * 48 * 3 + targetSlot * 3] = Playbook.playTable[cursorTeam * 48 * 3 + dragSourceIndex * 3 + 2];
                            Playbook.playTable[GameSession.awayIndex * 48 * 3 + targetSlot * 3 + 1] = (byte) cursorTeam;
                            dragSourceIndex = -1;
                            GameSession.loadRosterView(cursorTeam, GameSession.awayIndex, true);
                            selectedIndex = preDragIndex;
                            scrollOffset = preDragOffset;
                        }
                    }
                    actionPending = false;
                    break;
                }
                case 31:
                    if (!actionPending) {
                        InputHandler.setAction(22, 4);
                        InputHandler.setAction(46, 2);
                        actionPending = true;
                    }
                    switch (pollAction()) {
                        case 1:
                            if (InputHandler.currentAction != 22) {
                                savedOffset = 0;
                                savedIndex = 0;
                                // Leaving asks through popup 144 with code 9 when any swap was
                                // attempted, and forgets the saved cursor.
                                if (swapPending) {
                                    showPopup(144, 9);
                                } else {
                                    scheduleTransition(4);
                                }
                            } else {
                                // Action 22 or a select picks a row; the second pick performs the
                                // swap, and the cursor is saved for the return.
                                swapPlayers();
                                savedIndex = selectedIndex;
                                savedOffset = scrollOffset;
                            }
                            resetPanelSlide();
                            break;
                        case 2:
                        case 3:
                            needsRedraw = true;
                            break;
                        case 4:
                            swapPlayers();
                            break;
                        default:
                            break;
                    }
                    break;
                case 35: {
                    // Remembered so the logo image is reloaded only when the choice changed this
                    // frame.
                    int previousLogo = GameSession.logoTeam;
                    if (!actionPending) {
                        InputHandler.setAction(46, 7);
                        InputHandler.setAction(22, 4);
                        actionPending = true;
                    }
                    switch (pollAction()) {
                        case 0:
                            break stateLoop;
                        case 1:
                            if (InputHandler.currentAction == 22) {
                                // Action 22 or a select keeps the choice and saves settings.
                                GameSession.saveSettings();
                                scheduleTransition(4);
                                break;
                            }
                            if (InputHandler.currentAction == 46) {
                                // Action 46 cancels: the logo from entry is restored.
                                GameSession.logoTeam = originalLogo;
                                updateLogoImage();
                                scheduleTransition(4);
                            }
                            break;
                        case 3:
                            if ((InputHandler.savedHeld & 0x804) != 0) {
                                // Horizontal input walks logoTeam through 0 to 31 with
                                // wrap-around, matching the 32 entries of teamIds.
                                if (--GameSession.logoTeam < 0) {
                                    GameSession.logoTeam = 31;
                                }
                                break;
                            }
                            if (++GameSession.logoTeam > 31) {
                                GameSession.logoTeam = 0;
                            }
                            break;
                        case 4:
                            needsRedraw = true;
                            GameSession.saveSettings();
                            scheduleTransition(4);
                            break;
                        default:
                            break;
                    }
                    if (previousLogo != GameSession.logoTeam) {
                        updateLogoImage();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (stateNow == state && stateTimer < 100) {
            stateTimer++;
        }
        // From 0, steps of 49 give 49, 98, 147, 196, 245 and then 294 clamped to 256, so a slide
        // in or out takes six frames.
        if (transitionPhase == 0) {
            slideAmount += 49;
        } else if (transitionPhase == 2) {
            slideAmount -= 49;
        }
        if (slideAmount > 256) {
            slideAmount = 256;
        } else if (slideAmount < 0) {
            slideAmount = 0;
        }
        // In steps of 30 the panel slide takes nine frames from 0 to 256.
        if (panelDirection == 0) {
            slideAmountY += 30;
        } else if (panelDirection == 2) {
            slideAmountY -= 30;
        }
        if (slideAmountY > 256) {
            slideAmountY = 256;
            return;
        }
        if (slideAmountY < 0) {
            slideAmountY = 0;
        }
    }

    /**
     * Draws the current state. While skipTick is set it draws only the load progress of state 0 or
     * the loading marker; otherwise it draws the screen when something changed or a slide runs,
     * then advances the slide phases, which is where a scheduled state change is finally made.
     */
    static final void render(GraphicsContext gfx) {
        System.out.println("State: " + state);
        if (skipTick) {
            if (state == 0) {
                gfx.setColor(0);
                // The 240x320 fill is fixed; the full-display fill below only runs while
                // stateTimer is 0.
                gfx.fillRect(0, 0, 240, 320);
                if (stateTimer < 1) {
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, 100 * GameCanvas.display.getWidth() / 100, 100 * GameCanvas.display.getHeight() / 100);
                }
                // Progress bar: 90% of the width and 3% of the height, centered, filled to
                // loadSuccess / loadStepCount, e.g. 216 * 20 / 40 = 108 pixels on a 240-pixel
                // display; loadStepCount stays 0 until one load frame has finished, hence the
                // guard.
                int barWidth = 90 * GameCanvas.display.getWidth() / 100;
                gfx.setColor(-1);
                gfx.drawRect(50 * GameCanvas.display.getWidth() / 100 - 90 * GameCanvas.display.getWidth() / 100 / 2,
                        50 * GameCanvas.display.getHeight() / 100 - 3 * GameCanvas.display.getHeight() / 100 / 2,
                        barWidth, 3 * GameCanvas.display.getHeight() / 100);
                if (loadStepCount > 0) {
                    gfx.fillRect(50 * GameCanvas.display.getWidth() / 100 - 90 * GameCanvas.display.getWidth() / 100 / 2,
                            50 * GameCanvas.display.getHeight() / 100 - 3 * GameCanvas.display.getHeight() / 100 / 2,
                            barWidth * loadSuccess / loadStepCount, 3 * GameCanvas.display.getHeight() / 100);
                }
                return;
            }
            if (redrawFlag) {
                switch (state) {
                    case 5:
                        drawLoadingScreen(gfx);
                        break;
                    default:
                        break;
                }
                redrawFlag = false;
            }
            if (drawOverlay) {
                drawBackground(gfx, true);
            }
            // A 3x6 marker moves right 4 pixels per frame: it is first painted over in textColor
            // at its old place and then drawn again at the new x.
            if (messageX > 0) {
                gfx.setColor(textColor);
                gfx.fillRect(messageX, messageY + 3, 3, 6);
            }
            InputHandler.drawText(gfx, InputHandler.fonts[0], 16777215, 0, 50 * GameCanvas.display.getWidth() / 100,
                    messageY - 1 * GameCanvas.display.getHeight() / 100, 33);
            // Example: a 240-pixel display and messageWidth 100 start the marker at 73, step it up
            // to 165 and then restart it at 73; messageX 0 jumps straight to the start.
            if (messageX != 0 && messageX < 50 * GameCanvas.display.getWidth() / 100 + messageWidth / 2 - 6) {
                messageX += 4;
            } else {
                messageX = 50 * GameCanvas.display.getWidth() / 100 - messageWidth / 2 + 3;
            }
            gfx.setColor(16777215);
            gfx.fillRect(messageX, messageY + 3, 3, 6);
            return;
        }
        // Nothing is drawn on a state's first frame (stateTimer 0); after that a frame is drawn
        // when needsRedraw is set or the screen is sliding.
        if (stateTimer >= 1 && (needsRedraw || transitionPhase != 1)) {
            switch (state) {
                case 1:
                    background.set(0, 0, 100 * GameCanvas.display.getWidth() / 100, 100 * GameCanvas.display.getHeight() / 100);
                    InputHandler.drawBox(gfx, background, 0, true);
                    InputHandler.drawFrame(11, fontNormal, background, 3);
                    InputHandler.drawPanel(gfx, 17, true);
                    // Kept set so this screen is redrawn every frame.
                    needsRedraw = true;
                    break;
                case 2: {
                    // Animation from elapsed time: image 4 at once, image 5 after 400 ms, and
                    // after 800 ms a frame chosen every 150 ms from 900 ms on; frames above 3 show
                    // frame 0, e.g. 1400 ms gives (1400 - 900) / 150 = 3, and between 800 and 900
                    // ms the division rounds toward zero to frame 0.
                    int elapsed = (int) (Clock.now() - startTime);
                    InputHandler.setColorAndClip(gfx, 16777215);
                    if (elapsed > 800) {
                        int frame;
                        if ((frame = (elapsed - 800 - 100) / 150) > 3) {
                            frame = 0;
                        }
                        gfx.drawImage(iconImages[frame], 50 * GameCanvas.display.getWidth() / 100,
                                50 * GameCanvas.display.getHeight() / 100, 3);
                        gfx.drawImage(iconImages[6], 50 * GameCanvas.display.getWidth() / 100 + 2,
                                50 * GameCanvas.display.getHeight() / 100 + (iconImages[6].image.getHeight() >> 1), 17);
                        gfx.drawImage(iconImages[7], 50 * GameCanvas.display.getWidth() / 100,
                                50 * GameCanvas.display.getHeight() / 100 + (iconImages[frame].image.getHeight() >> 1)
                                + 5 * GameCanvas.display.getHeight() / 100, 17);
                    }
                    gfx.drawImage(iconImages[4], 50 * GameCanvas.display.getWidth() / 100 + 10,
                            50 * GameCanvas.display.getHeight() / 100, 40);
                    if (elapsed > 400) {
                        gfx.drawImage(iconImages[5], 50 * GameCanvas.display.getWidth() / 100 + 15,
                                50 * GameCanvas.display.getHeight() / 100, 33);
                    }
                    break;
                }
                case 3:
                    gfx.drawImage(mainImage, 0, 100 * GameCanvas.display.getHeight() / 100, 36);
                    if (waitingForInput) {
                        gfx.setColor(0);
                        // The prompt clears a band across the middle and draws the two choices,
                        // the current one in the highlight font.
                        gfx.fillRect(0, (100 * GameCanvas.display.getHeight() / 100
                                - 1 * GameCanvas.display.getHeight() / 100 * 3) / 2 - fontNormal.getHeight(),
                                100 * GameCanvas.display.getWidth() / 100,
                                1 * GameCanvas.display.getHeight() / 100 * 3 + (fontNormal.getHeight() << 1));
                        background.set(0, (100 * GameCanvas.display.getHeight() / 100
                                - 1 * GameCanvas.display.getHeight() / 100) / 2 - fontNormal.getHeight(),
                                100 * GameCanvas.display.getWidth() / 100, 0);
                        InputHandler.drawBufferIn(gfx, toggleChoice ? fontHighlight : fontNormal,
                                toggleChoice ? 16776960 : 16777215, ResourceLoader.getText(1), background, 17);
                        background.set(0, (100 * GameCanvas.display.getHeight() / 100
                                + 1 * GameCanvas.display.getHeight() / 100) / 2,
                                100 * GameCanvas.display.getWidth() / 100, 0);
                        InputHandler.drawBufferIn(gfx, !toggleChoice ? fontHighlight : fontNormal,
                                !toggleChoice ? 16776960 : 16777215, ResourceLoader.getText(31), background, 17);
                    } else if (stateTimer % 10 < 5) {
                        background.set(0, 100 * GameCanvas.display.getHeight() / 100 - fontNormal.getHeight()
                                - (1 * GameCanvas.display.getHeight() / 100 << 1),
                                100 * GameCanvas.display.getWidth() / 100,
                                fontNormal.getHeight() + (1 * GameCanvas.display.getHeight() / 100 << 1));
                        InputHandler.drawBox(gfx, background, 2121856, true);
                        InputHandler.drawBufferIn(gfx, fontNormal, 16777215, ResourceLoader.getText(311), background, 3);
                    }
                    needsRedraw = false;
                    break;
                case 4:
                    if (needsRedraw) {
                        drawMenu(gfx, menuItems, isExtendedMenu ? 0 : 1, 1, 3, true);
                        int rowHeight = panels[3].height;
                        switch (menuKind) {
                            case 29:
                                // The main list and the open sub list are drawn together;
                                // drawMenuItems places both from menuSlide, and the current sub
                                // row is saved in menuReturnIndex so re-entering state 4 can
                                // restore it.
                                drawMenuItems(gfx, menuItems, 0, panels[2].top, rowHeight, 29);
                                drawMenuItems(gfx, subMenuItems, 50 * GameCanvas.display.getWidth() / 100, panels[2].top, rowHeight, subMenuItems[selectedIndex]);
                                menuReturnIndex = selectedIndex;
                                break;
                            case 33:
                                drawMenuItems(gfx, menuItems, 0, panels[2].top, rowHeight, 33);
                                drawMenuItems(gfx, sideMenuItems, 50 * GameCanvas.display.getWidth() / 100, panels[2].top, rowHeight, sideMenuItems[selectedIndex]);
                                menuReturnIndex = selectedIndex;
                                break;
                            case 138:
                                drawMenuItems(gfx, menuItems, 0, panels[2].top, rowHeight, 138);
                                drawMenuItems(gfx, advancedMenuItems, 50 * GameCanvas.display.getWidth() / 100, panels[2].top, rowHeight, advancedMenuItems[selectedIndex]);
                                menuReturnIndex = selectedIndex;
                                break;
                            default:
                                drawMenuItems(gfx, menuItems, 0, panels[2].top, rowHeight, menuItems[selectedIndex + (isExtendedMenu ? 0 : 1)]);
                                break;
                        }
                        // The cursor image only appears once the screen is idle.
                        if (transitionPhase == 1) {
                            gfx.drawImage(cursorImage, 0,
                                    panels[2].top + selectedIndex * rowHeight + (panels[3].height - 1 * GameCanvas.display.getHeight() / 100) / 2, 6);
                        }
                    }
                    break;
                case 5:
                    if (!skipTick) {
                        Navigator.draw(gfx);
                    }
                    break;
                case 8:
                    drawStatsPanel(gfx);
                    break;
                case 9:
                case 10:
                case 33:
                    needsRedraw = false;
                    drawBackground(gfx, true);
                    InputHandler.drawPanel(gfx, 17, true);
                    break;
                case 11:
                    drawPlayerCards(gfx);
                    break;
                case 12:
                    drawRoster(gfx);
                    break;
                case 13:
                    drawLoadingScreen(gfx);
                    break;
                case 14: {
                    drawBackground(gfx, true);
                    // Names are ordered by focusSide: home first when it is 1, away first
                    // otherwise.
                    int firstTeam = GameSession.focusSide == 1 ? GameSession.homeIndex : GameSession.awayIndex;
                    int secondTeam = GameSession.focusSide == 1 ? GameSession.awayIndex : GameSession.homeIndex;
                    drawStringAt(gfx, 0, TeamRoster.teams[firstTeam].nameIndex, 4);
                    drawStringAt(gfx, 2, 93, 1);
                    drawStringAt(gfx, 4, TeamRoster.teams[secondTeam].nameIndex, 8);
                    break;
                }
                case 15:
                    drawBackground(gfx, true);
                    gfx.drawImage(mainImage, 50 * GameCanvas.display.getWidth() / 100,
                            60 * GameCanvas.display.getHeight() / 100, 3);
                    InputHandler.drawPanel(gfx, 17, false);
                    break;
                case 16:
                    drawStandings(gfx);
                    break;
                case 17: {
                    drawMenu(gfx, menuIcons, 0, 65, 3, true);
                    int rowHeight = panels[3].height;
                    int rowWidth = panels[3].width;
                    int y = panels[2].top + rowHeight / 2;
                    if (transitionPhase == 1) {
                        gfx.drawImage(cornerImages[0], 2 * GameCanvas.display.getWidth() / 100, y, 6);
                        gfx.drawImage(cornerImages[1], rowWidth - 2 * GameCanvas.display.getWidth() / 100, y, 10);
                    }
                    y += rowHeight;
                    // The text between the two option rows slides in from the left, starting at
                    // progress 20.
                    int slide = easeValue(-rowWidth, 0, 20, 128, slideAmount);
                    InputHandler.drawText(gfx, fontNormal, 16777215, listIconId, rowWidth / 2 + slide, y, 3);
                    y += rowHeight;
                    if (transitionPhase == 1) {
                        gfx.drawImage(cornerImages[0], 2 * GameCanvas.display.getWidth() / 100, y, 6);
                        gfx.drawImage(cornerImages[1], rowWidth - 2 * GameCanvas.display.getWidth() / 100, y, 10);
                    }
                    break;
                }
                case 18:
                    needsRedraw = false;
                    drawBackground(gfx, true);
                    InputHandler.drawPanel(gfx, 17, true);
                    break;
                case 20:
                    drawPlayerInfo(gfx);
                    break;
                case 21: {
                    // Six bytes per frame in coinFrames; the source width is the frame's right x
                    // less its left x.
                    int frameOffset = animFrame * 6;
                    int srcX = coinFrames[frameOffset] & 0xff;
                    int srcWidth = (coinFrames[frameOffset + 2] & 0xff) - srcX;
                    int height = coinImage.image.getHeight();
                    int centerOffset = coinFrames[frameOffset + 4] & 0xff;
                    // The coin's y slides up from the bottom with the screen, using its pixel
                    // height.
                    int coinY = computeSlide(currentY >> 8, slideAmount);
                    drawBackground(gfx, true);
                    switch (subState) {
                        case 0:
                            selectionActive = true;
                            selectedIndex = playFlag ? 1 : 2;
                            drawSelector(gfx);
                            drawStringAt(gfx, 0, 126, 1);
                            drawStringAt(gfx, 1, 127, 1);
                            drawStringAt(gfx, 2, 128, 1);
                            break;
                        case 2:
                            selectionActive = true;
                            selectedIndex = GameSession.hasFlag(16384) ? 1 : 2;
                            drawSelector(gfx);
                            drawStringAt(gfx, 0, 129, 1);
                            drawStringAt(gfx, 1, 131, 1);
                            drawStringAt(gfx, 2, 130, 1);
                            break;
                        case 3:
                            selectionActive = false;
                            // scratchText is rebuilt for each line: opponent name followed by text
                            // 132, then by 133 or 134 depending on flag 0x4000.
                            ResourceLoader.scratchText.setLength(0);
                            ResourceLoader.loadTextInto(GameSession.opponentTeam.nameIndex, ResourceLoader.scratchText);
                            ResourceLoader.loadTextInto(132, ResourceLoader.scratchText);
                            drawString(gfx, 0, ResourceLoader.scratchText, 1);
                            if ((GameSession.flags & 0x4000) == 0) {
                                ResourceLoader.scratchText.setLength(0);
                                ResourceLoader.loadTextInto(GameSession.opponentTeam.nameIndex, ResourceLoader.scratchText);
                                ResourceLoader.loadTextInto(133, ResourceLoader.scratchText);
                                drawString(gfx, 1, ResourceLoader.scratchText, 1);
                                break;
                            }
                            ResourceLoader.scratchText.setLength(0);
                            ResourceLoader.loadTextInto(GameSession.opponentTeam.nameIndex, ResourceLoader.scratchText);
                            ResourceLoader.loadTextInto(134, ResourceLoader.scratchText);
                            drawString(gfx, 1, ResourceLoader.scratchText, 1);
                            break;
                        default:
                            break;
                    }
                    gfx.drawRegion(coinImage, srcX, 0, srcWidth, height, 0,
                            50 * GameCanvas.display.getWidth() / 100 - centerOffset,
                            coinY + 50 * GameCanvas.display.getHeight() / 100 / 16, 20);
                    break;
                }
                case 30:
                    drawBackground(gfx, false);
                    if (GameSession.hasFlag(1)) {
                        InputHandler.drawFrame(145, fontNormal, InputHandler.screenCopy, 3);
                        InputHandler.drawPanel(gfx, 17, true);
                        break;
                    }
                    if (dragSourceIndex == -1) {
                        drawPlayerList(gfx);
                        break;
                    }
                    drawPlayEdit(gfx);
                    break;
                case 31:
                    drawRosterPanel(gfx);
                    break;
                case 35: {
                    drawBackground(gfx, true);
                    gfx.drawImage(logoImage, 50 * GameCanvas.display.getWidth() / 100,
                            50 * GameCanvas.display.getHeight() / 100, 3);
                    int leftX = 50 * GameCanvas.display.getWidth() / 100 - logoImage.image.getWidth();
                    int rightX = 50 * GameCanvas.display.getWidth() / 100 + logoImage.image.getWidth();
                    int centerY = 50 * GameCanvas.display.getHeight() / 100;
                    gfx.drawImage(cornerImages[0], leftX, centerY, 10);
                    gfx.drawImage(cornerImages[1], rightX, centerY, 6);
                    InputHandler.drawText(gfx, fontNormal, 16777215, TeamRoster.teams[GameSession.logoTeam].nameIndex,
                            50 * GameCanvas.display.getWidth() / 100,
                            50 * GameCanvas.display.getHeight() / 100 - logoImage.image.getHeight() / 2
                            - 1 * GameCanvas.display.getHeight() / 100, 33);
                    break;
                }
                default:
                    break;
            }
            // State 3 switches by changeState itself and is left out of the slide bookkeeping.
            if (state != 3) {
                // A finished slide-in becomes phase 1 (idle); a finished slide-out becomes phase
                // 3.
                if (transitionPhase == 0 && slideAmount == 256 || transitionPhase == 2 && slideAmount == 0) {
                    transitionPhase++;
                }
                if (panelDirection == 0 && slideAmountY == 256 || panelDirection == 2 && slideAmountY == 0) {
                    panelDirection++;
                }
                // The scheduled state is entered only after the slide-out ends and no panel is
                // still sliding down (panelDirection 2).
                if (transitionPhase == 3 && panelDirection != 2) {
                    changeState(transitionTarget);
                }
            }
        }
    }

    /**
     * Starts leaving the current screen: input is released, the target stored and phase 2 makes
     * update lower slideAmount; render calls changeState once it reaches 0, so the switch happens
     * a few frames later rather than here.
     */
    static final void scheduleTransition(int target) {
        InputHandler.release();
        transitionTarget = target;
        transitionPhase = 2;
    }

    /**
     * Switches state at once: first frees what the old state loaded, then resets the shared
     * per-screen fields (timer, slides, input, cursor) and finally sets up the new state.
     * Re-entering the current state, as onResume does, runs both halves and so rebuilds the
     * screen.
     */
    private static void changeState(int newState) {
        transitionTarget = newState;
        switch (state) {
            case 2:
                if (transitionTarget != 2) {
                    for (int i = 0; i < iconImages.length; i++) {
                        iconImages[i] = null;
                    }
                }
                break;
            case 3:
                // Leaving the title picture loads the menu graphics and the panel layout that
                // every later screen uses.
                mainImage = null;
                GameCanvas.tick();
                loadMenuResources();
                break;
            case 5:
                // Leaving a match reloads everything the match released.
                reloadAll();
                break;
            case 9:
            case 10:
            case 33:
                GameCanvas.tick();
                break;
            case 12:
                teamLogoLeft = null;
                teamLogoRight = null;
                statLabelLeft = null;
                statLabelRight = null;
                rosterHeader = null;
                rosterFooter = null;
                rowBackground = null;
                bgPanelImage = null;
                numberLeft = null;
                numberRight = null;
                barLeft = null;
                barRight = null;
                helpImage = null;
                GameCanvas.tick();
                break;
            case 13:
                overlayImage = null;
                break;
            case 15:
                mainImage = null;
                GameCanvas.tick();
                break;
            case 21:
                coinFrames = null;
                coinImage = null;
                GameCanvas.tick();
                break;
            case 35:
                logoImage = null;
                GameCanvas.tick();
                break;
            default:
                break;
        }
        previousState = state;
        state = newState;
        stateTimer = 0;
        needsRedraw = false;
        slideAmount = 0;
        transitionPhase = 0;
        // skipTick is set for every state; each state's setup below clears it if it needs no
        // first-frame skip.
        skipTick = true;
        InputHandler.resetFlags();
        InputHandler.release();
        actionPending = false;
        selectedIndex = 0;
        scrollOffset = 0;
        itemCount = 0;
        switch (state) {
            case 0:
                // Entering state 0 always starts loading at once, with counters back at step 0.
                loadingScreenShown = true;
                resetLoadCounters();
                skipTick = true;
                needsRedraw = true;
                break;
            case 1:
                skipTick = false;
                InputHandler.setAction(61, 4);
                InputHandler.setAction(63, 3);
                break;
            case 2:
                textColor = 0;
                selectionActive = false;
                itemCount = 1;
                startTime = Clock.now();
                break;
            case 3:
                selectionActive = false;
                itemCount = 1;
                // Each start-up call of state 3 is wrapped so a failure does not stop the state
                // switch.
                try {
                    mainImage = ResourceLoader.loadImage(199);
                } catch (Exception ex) {
                }
                skipTick = false;
                needsRedraw = true;
                try {
                    Effects.play(104);
                } catch (Exception ex) {
                }
                try {
                    Match.nextRandom();
                } catch (Exception ex) {
                }
                break;
            case 4: {
                GameSession.loadMatchup(GameSession.homeIndex, GameSession.awayIndex);
                // Entries: placeholder 0, 28, 30, 31 (only without flags 98304), 138, 29, 33 and
                // 40. Without the flags the array is 0, 28, 30, 31, 138, 29, 33, 40 with itemCount
                // 7; with them it has 7 entries and slot 0 becomes 25, 26 or 27.
                int count = 6;
                if (!GameSession.hasFlag(98304)) {
                    count++;
                }
                count++;
                int next = 0;
                menuItems = new int[count];
                for (int i = 0; i < count; i++) {
                    menuItems[i] = -1;
                }
                menuItems[next++] = 0;
                menuItems[next++] = 28;
                menuItems[next++] = 30;
                if (!GameSession.hasFlag(98304)) {
                    menuItems[next++] = 31;
                }
                menuItems[next++] = 138;
                menuItems[next++] = 29;
                menuItems[next++] = 33;
                menuItems[next] = 40;
                selectionActive = true;
                if (GameSession.hasFlag(98304)) {
                    itemCount = menuItems.length;
                    isExtendedMenu = true;
                    if (GameSession.hasFlag(32768)) {
                        if (GameSession.hasFlag(65536)) {
                            menuItems[0] = 27;
                        } else {
                            menuItems[0] = 26;
                        }
                    } else {
                        menuItems[0] = 25;
                    }
                } else {
                    itemCount = menuItems.length - 1;
                    isExtendedMenu = false;
                }
                skipTick = false;
                needsRedraw = true;
                subState = 0;
                resetPanelSlide();
                // Reopens the sub menu that was open when state 4 was left, since menuKind carries
                // over.
                switch (menuKind) {
                    case 29:
                        openGameMenu();
                        break;
                    case 33:
                        openSettingsMenu();
                        break;
                    case 138:
                        openAdvancedMenu();
                        break;
                    default:
                        break;
                }
                GameCanvas.tick();
                break;
            }
            case 5:
                // The trade table is dropped for the match and loading restarts from step 0.
                Playbook.playTable = null;
                Playbook.modified = false;
                GameCanvas.tick();
                skipTick = true;
                needsRedraw = false;
                ready = false;
                pendingRefresh = false;
                resetLoadCounters();
                break;
            case 8:
                selectionActive = false;
                itemCount = exhibitionMenuItems.length;
                skipTick = false;
                needsRedraw = true;
                break;
            case 9:
                Progress.begin(2);
                showSplash(339);
                Progress.end(2);
                nextState = 4;
                break;
            case 10:
                Progress.begin(3);
                showSplash(340);
                Progress.end(3);
                nextState = 4;
                break;
            case 11:
                selectionActive = true;
                itemCount = 0;
                // Rows are the slots whose teamSlot is zero or more.
                for (int i = 0; i < 48; i++) {
                    System.out.println("" + i + ". Player ID: " + TeamRoster.rosters[0][i].teamSlot);
                    if (TeamRoster.rosters[0][i].teamSlot >= 0) {
                        itemCount++;
                    }
                }
                skipTick = false;
                needsRedraw = true;
                panelDirection = 2;
                selectedIndex = returnIndex;
                scrollOffset = returnOffset;
                break;
            case 12:
                // Only when arriving from another state: a focus swap left set is undone and the
                // home team gets the focus.
                if (previousState != 12) {
                    if (swappedTeams) {
                        System.out.println("stateGameSelect_initialize swapUserWithCPUTeam");
                        int away = GameSession.awayIndex;
                        GameSession.awayIndex = GameSession.homeIndex;
                        GameSession.homeIndex = away;
                    }
                    GameSession.focusSide = 1;
                    leftSideFocused = true;
                    swappedTeams = false;
                }
                selectionActive = true;
                itemCount = tabIds.length;
                skipTick = false;
                needsRedraw = true;
                // chooseOpponent runs before the images are built so the tinted images use the
                // final away team.
                chooseOpponent();
                statLabelLeft = ResourceLoader.loadImage(124);
                statLabelRight = ResourceLoader.loadImage(125);
                rosterHeader = ResourceLoader.loadImage(126);
                rosterFooter = ResourceLoader.loadImage(127);
                rowBackground = ResourceLoader.loadImage(128);
                bgPanelImage = ResourceLoader.loadImage(188);
                helpImage = ResourceLoader.loadImage(129);
                updateTeamImages();
                GameSession.loadMatchup(GameSession.homeIndex, GameSession.awayIndex);
                break;
            case 13: {
                selectionActive = false;
                itemCount = 1;
                GameCanvas.tick();
                int tip;
                // Match.random(0, 3) picks the loading picture; any value other than 0 and 1 gives
                // 198.
                if ((tip = Match.random(0, 3)) == 0) {
                    loadingImageId = 196;
                } else if (tip == 1) {
                    loadingImageId = 197;
                } else {
                    loadingImageId = 198;
                }
                mainImage = ResourceLoader.loadImage(loadingImageId);
                // Overlay 190 sets the marker's travel width and its y near the bottom of the
                // display.
                messageWidth = (overlayImage = ResourceLoader.loadImage(190)).image.getWidth();
                messageY = 100 * GameCanvas.display.getHeight() / 100 - overlayImage.image.getHeight()
                        - 1 * GameCanvas.display.getHeight() / 100;
                skipTick = false;
                needsRedraw = true;
                textColor = 4210752;
                break;
            }
            case 14:
                selectionActive = false;
                itemCount = 5;
                skipTick = false;
                needsRedraw = true;
                if (GameSession.hasFlag(32768)) {
                    TeamRoster.prepareWeek();
                }
                GameSession.saveSeason();
                break;
            case 15:
                selectionActive = false;
                itemCount = 1;
                switch (shownMessage) {
                    case 85:
                    case 86:
                        mainImage = ResourceLoader.loadImage(193);
                        break;
                    case 88:
                        mainImage = ResourceLoader.loadImage(194);
                        break;
                    case 89:
                    case 90:
                    case 91:
                        mainImage = ResourceLoader.loadImage(195);
                        break;
                    default:
                        break;
                }
                InputHandler.drawFrame(shownMessage, fontNormal, panels[2], 1);
                skipTick = false;
                needsRedraw = true;
                break;
            case 16:
                initStandings();
                break;
            case 17:
                itemCount = 2;
                skipTick = false;
                needsRedraw = true;
                resetPanelSlide();
                GameCanvas.tick();
                break;
            case 18:
                background.set(0, 0, 100 * GameCanvas.display.getWidth() / 100, 100 * GameCanvas.display.getHeight() / 100);
                InputHandler.drawFrame(popupId, fontNormal, background, 3);
                nextState = 4;
                skipTick = false;
                needsRedraw = true;
                break;
            case 20:
                selectionActive = false;
                itemCount = 6;
                // Each statCategory group combines ratings into up to four values scaled by 10,
                // then each is rounded: group 0 with ratingA 7 gives 70, then (70 + 5) / 10 = 7;
                // ratingB 6 and ratingC 8 give 14 * 50 / 10 = 70, also 7.
                switch (selectedCard.statCategory) {
                    case 0:
                        statIcons = statIconIds[0];
                        statValues[0] = selectedCard.ratingA * 10;
                        statValues[1] = (selectedCard.ratingB + selectedCard.ratingC) * 50 / 10;
                        statValues[2] = selectedCard.ratingD * 10;
                        statValues[3] = selectedCard.ratingE * 10;
                        break;
                    case 1:
                    case 2:
                        statIcons = statIconIds[1];
                        statValues[0] = (selectedCard.ratingB + selectedCard.ratingC) * 50 / 10;
                        // Weighted mix: ratingF 5 and ratingG 8 give (330 + 272) / 10 = 60, shown
                        // as 6.
                        statValues[1] = (selectedCard.ratingF * 66 + selectedCard.ratingG * 34) / 10;
                        break;
                    case 3:
                    case 4:
                    case 18:
                    case 19:
                        statIcons = statIconIds[2];
                        statValues[0] = (selectedCard.ratingB * 40 + selectedCard.ratingC * 20 + selectedCard.ratingH * 40) / 10;
                        statValues[1] = (selectedCard.ratingF * 20 + selectedCard.ratingG * 80) / 10;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        statIcons = statIconIds[3];
                        statValues[0] = selectedCard.ratingA * 10;
                        statValues[1] = selectedCard.ratingC * 10;
                        statValues[2] = (selectedCard.ratingG + selectedCard.ratingF) * 50 / 10;
                        break;
                    case 8:
                    case 9:
                        statIcons = statIconIds[4];
                        statValues[0] = selectedCard.ratingA * 10;
                        statValues[1] = (selectedCard.ratingB * 33 + selectedCard.ratingC * 34 + selectedCard.ratingG * 33) / 10;
                        statValues[2] = (selectedCard.ratingD * 80 + selectedCard.ratingF * 20) / 10;
                        break;
                    case 10:
                    case 11:
                    case 12:
                        statIcons = statIconIds[5];
                        statValues[0] = (selectedCard.ratingB * 20 + selectedCard.ratingC * 30 + selectedCard.ratingD * 30 + selectedCard.ratingG * 20) / 10;
                        statValues[1] = ((selectedCard.ratingE + selectedCard.ratingH) * 40 + selectedCard.ratingG * 20) / 10;
                        break;
                    case 13:
                    case 14:
                    case 15:
                        statIcons = statIconIds[6];
                        statValues[0] = selectedCard.ratingA * 10;
                        statValues[1] = ((selectedCard.ratingB + selectedCard.ratingG) * 20 + (selectedCard.ratingC + selectedCard.ratingD) * 30) / 10;
                        statValues[2] = (selectedCard.ratingE * 50 + selectedCard.ratingH * 50) / 10;
                        break;
                    case 16:
                    case 17:
                        statIcons = statIconIds[7];
                        statValues[0] = selectedCard.ratingH * 10;
                        statValues[1] = selectedCard.ratingG * 10;
                        statValues[2] = selectedCard.ratingF * 10;
                        break;
                    // Other categories leave statIcons and the values as they were from the
                    // previous card.
                    default:
                        break;
                }
                statValues[0] = (statValues[0] + 5) / 10;
                statValues[1] = (statValues[1] + 5) / 10;
                statValues[2] = (statValues[2] + 5) / 10;
                statValues[3] = (statValues[3] + 5) / 10;
                skipTick = false;
                needsRedraw = true;
                break;
            case 21:
                selectionActive = false;
                itemCount = 7;
                skipTick = false;
                needsRedraw = true;
                coinImage = ResourceLoader.loadImage(191);
                coinFrames = ResourceLoader.loadBytes(192, 0, 0);
                animFrame = 0;
                subState = 0;
                // Start height: the coin centered vertically, shifted to 8 fractional bits, plus
                // one sixteenth of half the height added in those fractional units.
                startY = currentY = (50 * GameCanvas.display.getHeight() / 100 - (coinImage.image.getHeight() >> 1) << 8)
                        + (50 * GameCanvas.display.getHeight() / 100 >> 4);
                velocityY = 0;
                // The result flag starts cleared for each toss.
                GameSession.setFlag(16384, false);
                break;
            case 30:
                showBanner = true;
                initTradeScreen();
                break;
            case 31:
                initSwapRoster();
                break;
            case 33:
                Progress.begin(4);
                ResourceLoader.loadText(341, InputHandler.textBuf);
                Progress.end(4);
                // The version attribute is appended after the credits text before the list is laid
                // out.
                InputHandler.textBuf.appendString("| |Version ");
                InputHandler.textBuf.appendString(BaseMIDlet.readAttribute("MIDlet-Version"));
                InputHandler.drawList(fontNormal, panels[2], 0);
                nextState = 4;
                break;
            case 35:
                skipTick = false;
                needsRedraw = true;
                resetPanelSlide();
                GameCanvas.tick();
                updateLogoImage();
                // Saved after the image load so a cancel can restore the logo.
                originalLogo = GameSession.logoTeam;
                break;
            default:
                break;
        }
        InputHandler.prevTime = 0L;
        InputHandler.nowTime = 0L;
    }

    /**
     * Stores the text and follow-up code, then slides to state 18, which acts on them.
     */
    private static void showPopup(int textId, int action) {
        popupId = textId;
        popupArg = action;
        scheduleTransition(18);
    }

    /**
     * Called on interruption: a running match (state 5 past loading) ends its animation and clears
     * pending input, and unless Match phase is 6 or 7 it records resumeState 5. On screens 14, 15
     * and 16 during a live season with flag 32 set the week is advanced.
     */
    static final void onPause() {
        needsRedraw = false;
        if (state == 5 && !skipTick) {
            if (Match.busy) {
                Match.endAnimation();
                MatchView.refresh();
            }
            Match.inputPending = false;
            Match.pausePending = false;
            if (Match.phase != 7 && Match.phase != 6) {
                Match.resumeState = 5;
                MatchView.refresh();
            }
        }
        if ((state == 14 || state == 15 || state == 16) && GameSession.hasFlag(32768) && GameSession.seasonGames > 0
                && GameSession.hasFlag(32)) {
            TeamRoster.advanceWeek();
        }
    }

    /**
     * Rebuilds the current screen by re-entering its state, except for states 0 and 5 and the main
     * menu with no sub menu open; states 21 and 35 keep the parts that re-entry would reset.
     */
    static final void onResume() {
        if (state != 0 && state != 5) {
            if (state == 21) {
                byte savedSubState = subState;
                int coinFlag = GameSession.flags & 0x4000;
                changeState(state);
                subState = savedSubState;
                // The coin is shown on its landing frame, and in subStates 2 and 3 the 0x4000
                // result is restored because changeState(21) cleared it.
                animFrame = landingFrame;
                if (savedSubState == 2 || savedSubState == 3) {
                    GameSession.flags = GameSession.flags & ~0x4000 | coinFlag;
                }
            } else if (state == 35) {
                int savedLogo = originalLogo;
                changeState(state);
                originalLogo = savedLogo;
            } else if (state != 4 || menuKind != 0) {
                changeState(state);
            }
        }
        redrawFlag = true;
        needsRedraw = true;
    }

    /**
     * On screens 21 and 14 during a live season with flag 32 set, hiding advances the week.
     */
    static final void onHide() {
        needsRedraw = false;
        if ((state == 21 || state == 14) && GameSession.hasFlag(32768) && GameSession.seasonGames > 0 && GameSession.hasFlag(32)) {
            TeamRoster.advanceWeek();
        }
    }

    /**
     * Drops the layout and font references; loadMenuResources must run again before any list
     * screen draws.
     */
    static final void releaseFonts() {
        background = null;
        panels = null;
        fontNormal = null;
        fontHighlight = null;
        arrowImage = null;
    }

    /**
     * Slides a y value up from the bottom of the display, starting once progress reaches the value
     * itself (255 for values of 256 or more) and taking 128 steps. Example on a 320-pixel display:
     * value 100 at progress 150 gives 320 + 50 * (100 - 320) / 128 = 235, and from progress 228 on
     * it is 100.
     */
    private static int computeSlide(int value, int progress) {
        if (value >= 256) {
            return easeValue(100 * GameCanvas.display.getHeight() / 100, value, 255, 128, progress);
        }
        return easeValue(100 * GameCanvas.display.getHeight() / 100, value, value, 128, progress);
    }

    /**
     * Draws text id textId in list row row when that row is inside the visible window; the row
     * rectangle is panels[3] moved down by (row - scrollOffset) rows and slid in by computeSlide.
     */
    private static void drawStringAt(GraphicsContext gfx, int row, int textId, int anchor) {
        if (row >= scrollOffset && row < visibleCount + scrollOffset) {
            int align = anchor | 2;
            background.set(panels[3].left, computeSlide(panels[3].top + panels[3].height * (row - scrollOffset), slideAmount),
                    panels[3].width, panels[3].height);
            if (selectedIndex == row && selectionActive) {
                InputHandler.drawTextIn(gfx, fontHighlight, 16776960, textId, background, align);
                return;
            }
            InputHandler.drawTextIn(gfx, fontNormal, 16777215, textId, background, align);
        }
    }

    private static void drawNumber(GraphicsContext gfx, int row, int value, int anchor) {
        // Uses ResourceLoader.scratchText, so text a caller keeps there is overwritten.
        TextBuffer text = ResourceLoader.scratchText;
        text.setLength(0);
        text.append(value);
        drawStringRange(gfx, row, text, text.length(), 8);
    }

    private static void drawString(GraphicsContext gfx, int row, TextBuffer text, int anchor) {
        drawStringRange(gfx, row, text, text.length(), anchor);
    }

    /**
     * Draws the first length characters of text in list row row when visible; length 0 draws
     * nothing and -1 means the whole buffer. The font and color depend on the current state.
     */
    private static void drawStringRange(GraphicsContext gfx, int row, TextBuffer text, int length, int anchor) {
        if (length == 0) {
            return;
        }
        if (length == -1) {
            length = text.length();
        }
        if (row >= scrollOffset && row < visibleCount + scrollOffset) {
            background.set(panels[3].left, computeSlide(panels[3].top + panels[3].height * (row - scrollOffset), slideAmount),
                    panels[3].width, panels[3].height);
            int align = anchor | 2;
            switch (state) {
                case 16:
                    if (highlightRow) {
                        InputHandler.drawBufferRange(gfx, fontHighlight, 16776960, text, 0, length, background, align);
                        return;
                    }
                    InputHandler.drawBufferRange(gfx, fontNormal, 16777215, text, 0, length, background, align);
                    return;
                case 30:
                    if (dragSourceIndex == -1) {
                        if (selectedIndex == row && selectionActive) {
                            InputHandler.drawBufferRange(gfx, fontHighlight, 16776960, text, 0, length, background, align);
                            return;
                        }
                        // Players on loan to cursorTeam are drawn with fonts[5] in 0xFF0000.
                        if (Playbook.playTable[cursorTeam * 48 * 3 + row * 3 + 1] != cursorTeam) {
                            InputHandler.drawBufferRange(gfx, InputHandler.fonts[5], 16711680, text, 0, length, background, align);
                            return;
                        }
                        InputHandler.drawBufferRange(gfx, fontNormal, 16777215, text, 0, length, background, align);
                        return;
                    }
                    if (row >= 2) {
                        if (selectedIndex == row && selectionActive) {
                            InputHandler.drawBufferRange(gfx, fontHighlight, 16776960, text, 0, length, background, align);
                            return;
                        }
                        // In drag mode rows from 2 on map to opponent slots through rowBase, and
                        // rows whose player is not the opponent's own are marked.
                        if (Playbook.playTable[GameSession.awayIndex * 48 * 3 + (row - 2 + rowBase) * 3 + 1] != GameSession.awayIndex) {
                            InputHandler.drawBufferRange(gfx, InputHandler.fonts[5], 16711680, text, 0, length, background, align);
                            return;
                        }
                        InputHandler.drawBufferRange(gfx, fontNormal, 16777215, text, 0, length, background, align);
                        return;
                    }
                    // Row 1 in drag mode holds the opponent's name, marked when the opponent is
                    // the home team itself.
                    if (GameSession.awayIndex == GameSession.homeIndex && row == 1) {
                        InputHandler.drawBufferRange(gfx, InputHandler.fonts[5], 16711680, text, 0, length, background, align);
                        return;
                    }
                    InputHandler.drawBufferRange(gfx, fontNormal, 16777215, text, 0, length, background, align);
                    return;
                case 31:
                    if (selectedIndex == row && selectionActive) {
                        InputHandler.drawBufferRange(gfx, fontHighlight, 16776960, text, 0, length, background, align);
                        return;
                    }
                    // The first pick of a pending swap is marked.
                    if (row == swapSourceIndex) {
                        InputHandler.drawBufferRange(gfx, InputHandler.fonts[5], 16711680, text, 0, length, background, align);
                        return;
                    }
                    InputHandler.drawBufferRange(gfx, fontNormal, 16777215, text, 0, length, background, align);
                    return;
                default:
                    if (selectedIndex == row && selectionActive) {
                        InputHandler.drawBufferRange(gfx, fontHighlight, 16776960, text, 0, length, background, align);
                        return;
                    }
                    InputHandler.drawBufferRange(gfx, fontNormal, 16777215, text, 0, length, background, align);
                    return;
            }
        }
    }

    /**
     * Paints the bar behind the selected row; its width grows from 0 to the row width between
     * progress 128 and 256.
     */
    private static void drawSelector(GraphicsContext gfx) {
        if (selectionActive) {
            gfx.setColor(0);
            int rowHeight = panels[3].height;
            gfx.fillRect(panels[3].left, panels[3].top + rowHeight * (selectedIndex - scrollOffset),
                    easeValue(0, panels[3].width, 128, 128, slideAmount), rowHeight);
        }
    }

    /**
     * Loads the menu images and lays out panels from the title bar height, font height and display
     * size; it also resets the list cursor.
     */
    private static void loadMenuResources() {
        bgTile = ResourceLoader.loadImage(187);
        titleBar = ResourceLoader.loadImage(111);
        footerImage = ResourceLoader.loadImage(112);
        cursorImage = ResourceLoader.loadImage(115);
        arrowImage = ResourceLoader.loadImage(113);
        Bitmap arrows = ResourceLoader.loadImage(114);
        // Crops at x 0 and 3 are 4 wide, so the two horizontal crops share one column of the
        // sheet.
        cornerImages[0] = ResourceLoader.cropBitmap(arrows, 0, 0, 4, 7);
        cornerImages[1] = ResourceLoader.cropBitmap(arrows, 3, 0, 4, 7);
        cornerImages[2] = ResourceLoader.cropBitmap(arrows, 7, 0, 7, 4);
        cornerImages[3] = ResourceLoader.cropBitmap(arrows, 7, 3, 7, 4);
        background.set(0, titleBar.image.getHeight() + 1 * GameCanvas.display.getHeight() / 100,
                100 * GameCanvas.display.getWidth() / 100,
                100 * GameCanvas.display.getHeight() / 100 - titleBar.image.getHeight()
                - 1 * GameCanvas.display.getHeight() / 100 - AudioQueue.bottomInset);
        panels = new Rect[6];
        for (int i = 0; i < panels.length; i++) {
            panels[i] = new Rect();
        }
        panels[0].setTo(background);
        panels[1].set(panels[0].left, panels[0].top, panels[0].width, fontNormal.getHeight());
        panels[2].set(panels[1].left, panels[1].bottom + 4 * GameCanvas.display.getHeight() / 100, panels[1].width,
                panels[0].height - (panels[1].height + 4 * GameCanvas.display.getHeight() / 100
                + footerImage.image.getHeight() - AudioQueue.bottomInset));
        // The row is inset by 10 pixels plus 2% of the width on each side; for a 240-pixel display
        // that is 14 per side and 28 in all.
        panels[3].set(panels[2].left + 10 + 2 * GameCanvas.display.getWidth() / 100, panels[2].top,
                panels[2].width - (10 + 2 * GameCanvas.display.getWidth() / 100 << 1),
                fontNormal.getHeight() + 1 * GameCanvas.display.getHeight() / 100);
        // e.g. a 200-pixel list with 17-pixel rows shows 11 rows.
        visibleCount = panels[2].height / panels[3].height;
        selectedIndex = 0;
        scrollOffset = 0;
        itemCount = 0;
        selectionActive = false;
    }

    /** Interpolates from start to end while progress runs from delay to delay + duration. */
    private static int easeValue(int start, int end, int delay, int duration, int progress) {
        if (progress >= delay) {
            // From progress 256 on it always returns end, so a finished slide lands exactly;
            // example easeValue(-200, 0, 20, 128, 84) = -200 + 64 * 200 / 128 = -100.
            if (progress < delay + duration && progress < 256) {
                start += (progress - delay) * (end - start) / duration;
            } else {
                start = end;
            }
        }
        return start;
    }

    private static void resetPanelSlide() {
        slideAmountY = 0;
        panelDirection = 0;
    }

    /**
     * Tiles bgTile over the display, optionally draws the footer, slides the title bar in from
     * above and draws scroll arrows where more rows exist.
     */
    private static void drawBackground(GraphicsContext gfx, boolean withFooter) {
        int width = bgTile.image.getWidth();
        int height = bgTile.image.getHeight();
        // Rounds up so partial tiles cover the edge: a 240-pixel width with 64-pixel tiles gives
        // 240 / 64 = 3 plus 1 = 4 columns.
        int columns = 100 * GameCanvas.display.getWidth() / 100 % width == 0
                ? 100 * GameCanvas.display.getWidth() / 100 / width
                : 100 * GameCanvas.display.getWidth() / 100 / width + 1;
        int rows = 100 * GameCanvas.display.getHeight() / 100 % height == 0
                ? 100 * GameCanvas.display.getHeight() / 100 / height
                : 100 * GameCanvas.display.getHeight() / 100 / height + 1;
        for (int column = 0; column < columns; column++) {
            for (int row = 0; row < rows; row++) {
                gfx.drawImage(bgTile, column * width, row * height, 20);
            }
        }
        if (withFooter) {
            gfx.drawImage(footerImage, 50 * GameCanvas.display.getWidth() / 100, 100 * GameCanvas.display.getHeight() / 100, 33);
        }
        // The title bar moves from just above the screen to y 0 over progress 0 to 192.
        int titleY = easeValue(-(titleBar.image.getHeight() + 1 * GameCanvas.display.getHeight() / 100), 0, 0, 192, slideAmount);
        gfx.drawImage(titleBar, 50 * GameCanvas.display.getWidth() / 100, titleY, 17);
        if (state != 10 && state != 9 && state != 18 && state != 33) {
            // Scroll arrows: the first two point up, the last two point down.
            for (int arrow = 0; arrow < 4; arrow++) {
                if (arrow < 2 && scrollOffset > 0 || arrow >= 2 && scrollOffset + visibleCount < itemCount) {
                    // Even arrows sit at x 0 and odd ones at the right edge less 10; the first two
                    // show when rows are scrolled above the window, the last two when rows remain
                    // below it.
                    int x = (arrow & 1) * (100 * GameCanvas.display.getWidth() / 100 - 10);
                    int y = arrow < 2 ? panels[2].top - 6 : panels[2].bottom;
                    gfx.drawRegion(arrowImage, arrow < 2 ? 22 : 12, arrow < 2 ? 3 : 0, 10, 6, 0, x, y, 20);
                }
            }
        }
    }

    /** Recolors pure green pixels with the first color and pure red pixels with the second. */
    static final Bitmap tintBitmap(Bitmap source, int greenColor, int redColor, boolean flag) {
        int width = source.image.getWidth();
        int height = source.image.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        source.getRGB(pixels, width, 0, 0, width, height);
        int greenR = (0xff0000 & greenColor) >> 16;
        int greenG = (0xff00 & greenColor) >> 8;
        int greenB = 0xff & greenColor;
        int redR = (0xff0000 & redColor) >> 16;
        int redG = (0xff00 & redColor) >> 8;
        int redB = 0xff & redColor;
        for (int i = 0; i < pixelCount; i++) {
            int r = (0xff0000 & pixels[i]) >> 16;
            int g = (0xff00 & pixels[i]) >> 8;
            int b = 0xff & pixels[i];
            boolean recolored = false;
            if (g > 0 && r == 0 && b == 0) {
                // shade is 1.5 times the channel, so green 128 gives 192, and greenColor 0x4080FF
                // then yields (48, 96, 191).
                int shade = g + (g >> 1);
                r = greenR * shade >> 8;
                g = greenG * shade >> 8;
                b = greenB * shade >> 8;
                recolored = true;
            } else if (r > 0 && g == 0 && b == 0) {
                int shade = r + (r >> 1);
                r = redR * shade >> 8;
                g = redG * shade >> 8;
                b = redB * shade >> 8;
                recolored = true;
            }
            if (recolored) {
                // Only recolored pixels are rewritten, and they become fully opaque; every other
                // pixel keeps its original value.
                pixels[i] = 255 << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff;
            }
        }
        return Progress.toBitmap(pixels, width, height, 0);
    }

    /** Returns 1 on fire, 2 on vertical move, 3 on horizontal move, 4 on select, 0 otherwise. */
    private static int pollAction() {
        int action = 0;
        if (InputHandler.fired) {
            action = 1;
        } else if (InputHandler.savedPressedFlag) {
            // Movement keys update selectedIndex and scrollOffset here, so a caller that gets 2
            // already sees the new cursor.
            if ((InputHandler.savedPressedKey & 0x1ef0f) != 0) {
                if ((InputHandler.savedHeld & 0x8002) != 0) {
                    // Moving down stops at itemCount - 1 and never passes 47; the window scrolls
                    // by one when the cursor leaves it, e.g. with 5 visible rows, moving from row
                    // 4 to 5 raises scrollOffset from 0 to 1.
                    if (selectedIndex != itemCount - 1) {
                        if (++selectedIndex >= 48) {
                            selectedIndex = 47;
                        }
                        if (selectedIndex >= scrollOffset + visibleCount) {
                            scrollOffset++;
                        }
                    }
                    action = 2;
                } else if ((InputHandler.savedHeld & 0x201) != 0) {
                    if (selectedIndex != 0 && --selectedIndex < scrollOffset) {
                        scrollOffset--;
                    }
                    action = 2;
                } else if ((InputHandler.savedHeld & 0x2008) != 0 || (InputHandler.savedHeld & 0x804) != 0) {
                    action = 3;
                }
            } else if ((InputHandler.savedPressedKey & 0x1010) != 0) {
                action = 4;
            }
        }
        return action;
    }

    /**
     * Draws each entry other than 0 and -1 one row apart, in the highlight font when it equals
     * selected and in fonts[5] for entry 43. The main list eases in from the left edge and any
     * other list eases out to the right as menuSlide rises; it returns the row of the selected
     * entry.
     */
    private static int drawMenuItems(GraphicsContext gfx, int[] items, int x, int y, int rowHeight, int selected) {
        int selectedRow = 0;
        int row = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != 0 && items[i] != -1) {
                int itemX;
                if (items == menuItems) {
                    int offscreen = -(100 * GameCanvas.display.getWidth() / 100);
                    itemX = easeValue(offscreen, cursorImage.image.getWidth() + 2 * GameCanvas.display.getWidth() / 100, 0, 255, menuSlide);
                } else {
                    itemX = easeValue(cursorImage.image.getWidth() + 2 * GameCanvas.display.getWidth() / 100,
                            100 * GameCanvas.display.getWidth() / 100, 0, 255, menuSlide);
                }
                InputHandler.drawText(gfx, items[i] == selected ? fontHighlight : items[i] == 43 ? InputHandler.fonts[5] : fontNormal,
                        0, items[i], itemX, y, 20);
                if (items[i] == selected) {
                    selectedRow = row;
                }
                y += rowHeight;
                row++;
            }
        }
        return selectedRow;
    }

    /**
     * Always draws the background; types 1, 29, 33 and 138 stop there, types 40 and 65 draw
     * entries sliding in one after another, and any other type draws the selector bar and one row
     * per entry through drawStringAt.
     */
    private static void drawMenu(GraphicsContext gfx, int[] items, int start, int type, int anchor, boolean flag) {
        drawBackground(gfx, true);
        if (type != 1 && type != 29 && type != 138 && type != 33) {
            if (type == 40 || type == 65) {
                int delay = 0;
                int y = panels[2].top;
                for (int i = start; i < items.length; i++) {
                    if (items[i] != -1) {
                        int x = easeValue(-panels[3].width, 0, delay, 128, slideAmount);
                        background.set(x, y, panels[3].width, panels[3].height);
                        if (selectedIndex == i - start) {
                            InputHandler.drawTextIn(gfx, fontHighlight, 0, items[i], background, anchor);
                        } else {
                            InputHandler.drawTextIn(gfx, fontNormal, 16777215, items[i], background, anchor);
                        }
                        if (type == 65) {
                            // Type 65 leaves an empty row between entries, which state 17 fills
                            // with its own text.
                            y += panels[3].height << 1;
                        } else {
                            y += panels[3].height;
                        }
                    }
                    // delay grows by 20 per index, skipped -1 entries included, so row 2 starts at
                    // progress 40 and is in place at 168.
                    delay += 20;
                }
                return;
            }
            drawSelector(gfx);
            for (int i = start; i < items.length; i++) {
                if (items[i] != -1) {
                    drawStringAt(gfx, i - start, items[i], anchor);
                }
            }
        }
    }

    /**
     * Common tail of the three open calls: restores the saved sub row, asks for new actions and
     * starts sliding the sub list in.
     */
    private static void enterSubMenu() {
        selectedIndex = menuReturnIndex;
        actionPending = false;
        slideBackward = true;
    }

    private static void openGameMenu() {
        menuKind = 29;
        // Points the game sub list at defaultMenuItems; choosing entries does not change that
        // array.
        itemCount = (subMenuItems = defaultMenuItems).length;
        enterSubMenu();
    }

    /**
     * Builds the four settings entries from the current flags: 34 or 35 from flag 4, 44 or 45 from
     * flag 8, 36 or 37 from flag 131072, then 46 to close.
     */
    private static void openSettingsMenu() {
        menuKind = 33;
        itemCount = (sideMenuItems = new int[4]).length;
        for (int i = 0; i < itemCount; i++) {
            sideMenuItems[i] = -1;
        }
        selectionActive = true;
        int soundItem = 34;
        if (!GameSession.hasFlag(4)) {
            System.out.println("SOUND IS OFF!");
            soundItem = 35;
        }
        sideMenuItems[0] = soundItem;
        int vibrationItem = 44;
        if (!GameSession.hasFlag(8)) {
            vibrationItem = 45;
        }
        sideMenuItems[1] = vibrationItem;
        int lightItem = 36;
        if (!GameSession.hasFlag(131072)) {
            lightItem = 37;
        }
        sideMenuItems[2] = lightItem;
        sideMenuItems[3] = 46;
        enterSubMenu();
    }

    private static void openAdvancedMenu() {
        menuKind = 138;
        itemCount = advancedMenuItems.length;
        enterSubMenu();
    }

    /**
     * Returns to the main list and puts the cursor on the entry that opened the sub menu; e.g. in
     * the short layout menuKind 33 sits at menuItems index 6, so selectedIndex becomes 5.
     */
    static final void closeSubMenu() {
        actionPending = false;
        slideBackward = false;
        if (menuItems != null) {
            itemCount = isExtendedMenu ? menuItems.length : menuItems.length - 1;
            for (int i = 0; i < menuItems.length; i++) {
                if (menuItems[i] == menuKind) {
                    selectedIndex = i - (isExtendedMenu ? 0 : 1);
                    break;
                }
            }
        }
        menuKind = 0;
        menuReturnIndex = 0;
    }

    /**
     * With flags 98304 the current teams are reloaded with a cleared playbook, otherwise
     * TeamRoster.setupQuickGame picks them; state 13 is entered at once and panelDirection 2 holds
     * its own exit until the panel has slid out.
     */
    private static void playNow() {
        System.out.println("PLAY NOW");
        if (GameSession.hasFlag(98304)) {
            GameSession.clearPlaybook();
            Palette.resetRequested = true;
            GameSession.loadMatchup(GameSession.homeIndex, GameSession.awayIndex);
        } else {
            TeamRoster.setupQuickGame();
        }
        changeState(13);
        panelDirection = 2;
    }

    /**
     * Prepares the text and lays it out in panels[2] for the scrolling screens.
     */
    private static void showSplash(int textId) {
        ResourceLoader.prepareText(textId);
        InputHandler.drawFrame(textId, fontNormal, panels[2], 0);
    }

    /**
     * Rows 0 to 2 show games played, won and lost, where lost is played - won - tied.
     */
    private static void drawStatsPanel(GraphicsContext gfx) {
        drawMenu(gfx, exhibitionMenuItems, 0, 53, 4, false);
        selectionActive = false;
        int played = GameSession.gamesPlayed;
        int won = GameSession.gamesWon;
        int tied = GameSession.gamesTied;
        drawNumber(gfx, 0, played, 8);
        drawNumber(gfx, 1, won, 8);
        drawNumber(gfx, 2, played - (won + tied), 8);
        // With no games played, rows 3 to 5 show text 76 instead of averages, which also avoids
        // dividing by zero.
        if (played == 0) {
            for (int row = 3; row < 6; row++) {
                drawStringAt(gfx, row, 76, 8);
            }
            return;
        }
        // Integer percentages and per-game averages, e.g. 4 wins in 7 games shows 57.
        drawNumber(gfx, 3, won * 100 / played, 8);
        drawNumber(gfx, 4, GameSession.pointsFor / played, 8);
        drawNumber(gfx, 5, GameSession.pointsAgainst / played, 8);
    }

    /**
     * Draws all 48 slots, position on the left and name on the right; drawStringAt keeps only the
     * visible rows, and the slot drawn at the selected row is recorded for state 11.
     */
    private static void drawPlayerCards(GraphicsContext gfx) {
        drawBackground(gfx, false);
        if (showBanner) {
            background.set(panels[1].left, computeSlide(panels[1].top, slideAmount), panels[1].width, panels[1].height);
            InputHandler.drawTextIn(gfx, fontNormal, 16777215, GameSession.userTeam.nameIndex, panels[1], 3);
        }
        int row = 0;
        for (int i = 0; i < 48; i++) {
            PlayerStats player = TeamRoster.rosters[0][i];
            drawStringAt(gfx, row, TeamRoster.positionNames[player.statCategory], 4);
            drawString(gfx, row, player.getName(), 8);
            if (row == selectedIndex) {
                selectedTeamSlot = i;
            }
            row++;
        }
    }

    /**
     * Sets up state 31 with the saved cursor and no pending pick; itemCount is the number of slots
     * with teamSlot zero or more.
     */
    private static void initSwapRoster() {
        swapPending = false;
        selectionActive = true;
        itemCount = 0;
        for (int i = 0; i < 48; i++) {
            if (TeamRoster.rosters[0][i].teamSlot >= 0) {
                itemCount++;
            }
        }
        skipTick = false;
        needsRedraw = true;
        panelDirection = 2;
        selectedIndex = savedIndex;
        scrollOffset = savedOffset;
        swapSourceIndex = -1;
    }

    /**
     * The first call only remembers the cursor row; the second swaps the two rows of the home team
     * and always reloads the session.
     */
    private static void swapPlayers() {
        if (swapSourceIndex == -1) {
            swapSourceIndex = selectedIndex;
            return;
        }
        swapPending = true;
        PlayerStats selected = TeamRoster.rosters[0][selectedIndex];
        PlayerStats source = TeamRoster.rosters[0][swapSourceIndex];
        // Only players with the same statCategory are swapped; the whole 3-byte entry moves, so
        // byte 1 and byte 2 go with the player. swapPending is set either way.
        if (selected.statCategory == source.statCategory) {
            int base = GameSession.homeIndex * 48 * 3;
            byte playerId = Playbook.playTable[base + selectedIndex * 3];
            byte ownerTeam = Playbook.playTable[base + selectedIndex * 3 + 1];
            byte originalId = Playbook.playTable[base + selectedIndex * 3 + 2];
            Playbook.playTable[base + selectedIndex * 3] = Playbook.playTable[base + swapSourceIndex * 3];
            Playbook.playTable[base + selectedIndex * 3 + 1] = Playbook.playTable[base + swapSourceIndex * 3 + 1];
            Playbook.playTable[base + selectedIndex * 3 + 2] = Playbook.playTable[base + swapSourceIndex * 3 + 2];
            Playbook.playTable[base + swapSourceIndex * 3] = playerId;
            Playbook.playTable[base + swapSourceIndex * 3 + 1] = ownerTeam;
            Playbook.playTable[base + swapSourceIndex * 3 + 2] = originalId;
        }
        swapSourceIndex = -1;
        GameSession.loadMatchup(GameSession.homeIndex, GameSession.awayIndex);
    }

    /**
     * Lists all 48 slots of the user team under its name; drawStringRange marks the pending pick.
     */
    private static void drawRosterPanel(GraphicsContext gfx) {
        drawBackground(gfx, false);
        background.set(panels[1].left, computeSlide(panels[1].top, slideAmount), panels[1].width, panels[1].height);
        InputHandler.drawTextIn(gfx, fontNormal, 16777215, GameSession.userTeam.nameIndex, panels[1], 3);
        for (int i = 0; i < 48; i++) {
            PlayerStats player = TeamRoster.rosters[0][i];
            drawStringAt(gfx, i, TeamRoster.positionNames[player.statCategory], 4);
            drawString(gfx, i, player.getName(), 8);
        }
    }

    /**
     * With session flag 1 set the trade fields are left as they are and only redraw and panel
     * slide are prepared.
     */
    private static void initTradeScreen() {
        if (!GameSession.hasFlag(1)) {
            rowBase = 0;
            dragSourceIndex = -1;
            dragPosition = -1;
            dragActive = false;
            originalTeam = GameSession.homeIndex;
            cursorTeam = GameSession.homeIndex;
            selectionActive = true;
            itemCount = 0;
            for (int i = 0; i < 48; i++) {
                if (TeamRoster.rosters[0][i].teamSlot >= 0) {
                    itemCount++;
                }
            }
        }
        skipTick = false;
        needsRedraw = true;
        panelDirection = 2;
    }

    /**
     * Draws the left and right halves of arrowImage at a quarter and three quarters of the width
     * on row y.
     */
    private static void drawSideArrows(GraphicsContext gfx, int y) {
        gfx.drawRegion(arrowImage, 0, 0, 6, 10, 0,
                50 * GameCanvas.display.getWidth() / 100 - 50 * GameCanvas.display.getWidth() / 100 / 2, y, 10);
        gfx.drawRegion(arrowImage, 6, 0, 6, 10, 0,
                50 * GameCanvas.display.getWidth() / 100 + 50 * GameCanvas.display.getWidth() / 100 / 2, y, 6);
    }

    /**
     * Own-team list of state 30 without a drag: all 48 slots, with side arrows for changing the
     * team.
     */
    private static void drawPlayerList(GraphicsContext gfx) {
        if (showBanner) {
            background.set(panels[1].left, computeSlide(panels[1].top, slideAmount), panels[1].width, panels[1].height);
            InputHandler.drawTextIn(gfx, fontNormal, 16777215, GameSession.userTeam.nameIndex, panels[1], 3);
        }
        drawSideArrows(gfx, background.top + background.height / 2);
        for (int i = 0; i < 48; i++) {
            PlayerStats player = TeamRoster.rosters[0][i];
            drawStringAt(gfx, i, TeamRoster.positionNames[player.statCategory], 4);
            drawString(gfx, i, player.getName(), 8);
        }
    }

    /**
     * Drag view: row 0 shows the dragged player, row 1 the opponent's name and rows from 2 the
     * opponent's players at the same position. rowCount and rowBase are written here during
     * drawing and read by update in state 30.
     */
    private static void drawPlayEdit(GraphicsContext gfx) {
        if (showBanner) {
            background.set(panels[1].left, computeSlide(panels[1].top, slideAmount), panels[1].width, panels[1].height);
            InputHandler.drawTextIn(gfx, fontNormal, 16777215, GameSession.userTeam.nameIndex, panels[1], 3);
        }
        drawStringAt(gfx, 0, TeamRoster.positionNames[TeamRoster.rosters[0][dragSourceIndex].statCategory], 4);
        drawString(gfx, 0, TeamRoster.rosters[0][dragSourceIndex].getName(), 8);
        drawStringAt(gfx, 1, GameSession.opponentTeam.nameIndex, 1);
        drawSideArrows(gfx, background.top + background.height / 2);
        rowCount = 2;
        rowBase = 0;
        boolean found = false;
        // List the other team's players at the dragged player's position.
        for (int i = 0; i < 48; i++) {
            PlayerStats player;
            if ((player = TeamRoster.rosters[1][i]).statCategory == dragPosition) {
                found = true;
                drawStringAt(gfx, rowCount, TeamRoster.positionNames[player.statCategory], 4);
                drawString(gfx, rowCount, player.getName(), 8);
                rowCount++;
            } else if (!found) {
                rowBase++;
            }
        }
    }

    /**
     * Sorts standings, opens on the user team's division and builds the four number columns once,
     * from the right edge leftward.
     */
    private static void initStandings() {
        TeamRoster.sortStandings();
        selectionActive = true;
        itemCount = 6;
        standingsDivision = GameSession.userTeam.conference << 2 | GameSession.userTeam.division;
        if (standingsColumns == null) {
            standingsColumns = new Rect[4];
            int columnWidth = fontNormal.stringWidth(new TextBuffer("99")) + 2;
            int right = panels[3].right;
            int rowHeight = panels[3].height;
            int top = panels[3].top + (rowHeight << 1);
            for (int i = 0; i < 4; i++) {
                standingsColumns[i] = new Rect();
                // Column i starts at right - width * (i + 1); with right 220 and width 14 the
                // columns start at 206, 192, 178 and 164.
                standingsColumns[i].set(right - columnWidth - columnWidth * i, top, columnWidth, rowHeight);
            }
        }
        skipTick = false;
        needsRedraw = true;
    }

    /**
     * Draws the division header, the week line and the four teams of standingsDivision with wins
     * and losses.
     */
    private static void drawStandings(GraphicsContext gfx) {
        highlightRow = false;
        drawBackground(gfx, true);
        if (transitionPhase == 1) {
            drawSideArrows(gfx, panels[3].top + panels[3].height / 2);
        }
        ResourceLoader.loadText(99 + (standingsDivision >> 2), ResourceLoader.scratchText);
        ResourceLoader.scratchText.appendString(ResourceLoader.separator);
        ResourceLoader.loadTextInto(101 + (standingsDivision & 3), ResourceLoader.scratchText);
        drawString(gfx, 0, ResourceLoader.scratchText, 1);
        // Text 83 followed by the week number counted from 1 while seasonWeek is at least
        // currentWeek, text 84 afterwards.
        if (GameSession.seasonWeek >= GameSession.currentWeek) {
            ResourceLoader.loadText(83, ResourceLoader.scratchText);
            ResourceLoader.scratchText.append(GameSession.currentWeek + 1);
            drawString(gfx, 1, ResourceLoader.scratchText, 1);
        } else {
            drawString(gfx, 1, ResourceLoader.getText(84), 1);
        }
        int found = 0;
        int index = 0;
        while (found < 4) {
            // Collects the first four teams, in team order, whose conference and division match
            // standingsDivision.
            if (TeamRoster.teams[index].conference == standingsDivision >> 2 && TeamRoster.teams[index].division == (standingsDivision & 3)) {
                rankedTeams[found++] = index;
            }
            index++;
        }
        // Sort the division by wins, then by the lower tiebreak value.
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 4; j++) {
                Team first = TeamRoster.teams[rankedTeams[i]];
                Team second;
                // Pairwise exchange sort: equal wins put the lower tiebreak first, e.g. two 5-win
                // teams with tiebreaks 3 and 1 end up in the order 1, 3.
                if ((second = TeamRoster.teams[rankedTeams[j]]).wins > first.wins
                        || second.wins == first.wins && second.tiebreak < first.tiebreak) {
                    int swap = rankedTeams[i];
                    rankedTeams[i] = rankedTeams[j];
                    rankedTeams[j] = swap;
                }
            }
        }
        // standingsColumns[3] serves as a scratch rectangle from here on: it is moved onto column
        // 2 for wins and column 1 for losses, each data row (i + 1) rows below the header.
        standingsColumns[3].set(standingsColumns[2].left, computeSlide(standingsColumns[2].top, slideAmount), standingsColumns[3].width, standingsColumns[3].height);
        InputHandler.drawBufferIn(gfx, fontNormal, 16777215, new TextBuffer("W"), standingsColumns[3], 3);
        standingsColumns[3].set(standingsColumns[1].left, computeSlide(standingsColumns[1].top, slideAmount), standingsColumns[3].width, standingsColumns[3].height);
        InputHandler.drawBufferIn(gfx, fontNormal, 16777215, new TextBuffer("L"), standingsColumns[3], 3);
        for (int i = 0; i < 4; i++) {
            highlightRow = rankedTeams[i] == GameSession.homeIndex;
            Team team = TeamRoster.teams[rankedTeams[i]];
            drawStringAt(gfx, i + 3, team.nameIndex, 4);
            ResourceLoader.scratchText.setLength(0);
            ResourceLoader.scratchText.append(team.wins);
            standingsColumns[3].set(standingsColumns[2].left, computeSlide(standingsColumns[2].top + (i + 1) * standingsColumns[1].height, slideAmount),
                    standingsColumns[3].width, standingsColumns[3].height);
            InputHandler.drawBufferIn(gfx, highlightRow ? fontHighlight : fontNormal, 16777215, ResourceLoader.scratchText, standingsColumns[3], 3);
            ResourceLoader.scratchText.setLength(0);
            ResourceLoader.scratchText.append(team.losses);
            standingsColumns[3].set(standingsColumns[1].left, computeSlide(standingsColumns[1].top + (i + 1) * standingsColumns[0].height, slideAmount),
                    standingsColumns[3].width, standingsColumns[3].height);
            InputHandler.drawBufferIn(gfx, highlightRow ? fontHighlight : fontNormal, 16777215, ResourceLoader.scratchText, standingsColumns[3], 3);
        }
    }

    /**
     * Shows the card of selectedCard: name and position on row 1, then one row per non-zero icon
     * with a text for its rounded value.
     */
    private static void drawPlayerInfo(GraphicsContext gfx) {
        drawBackground(gfx, true);
        drawString(gfx, 1, selectedCard.getName(), 4);
        drawStringAt(gfx, 1, TeamRoster.positionNames[selectedCard.statCategory], 8);
        for (int i = 0; i < 4; i++) {
            if (statIcons[i] != 0) {
                drawStringAt(gfx, i + 3, statIcons[i], 4);
                int row = i + 3;
                TextBuffer rating;
                // Values 0 and 1 share text 293, 2 to 6 map to 294 to 298, and anything else,
                // negatives included, to 299.
                switch (statValues[i]) {
                    case 0:
                    case 1:
                        rating = ResourceLoader.getText(293);
                        break;
                    case 2:
                        rating = ResourceLoader.getText(294);
                        break;
                    case 3:
                        rating = ResourceLoader.getText(295);
                        break;
                    case 4:
                        rating = ResourceLoader.getText(296);
                        break;
                    case 5:
                        rating = ResourceLoader.getText(297);
                        break;
                    case 6:
                        rating = ResourceLoader.getText(298);
                        break;
                    default:
                        rating = ResourceLoader.getText(299);
                        break;
                }
                drawString(gfx, row, rating, 8);
            }
        }
    }

    /**
     * Tiles the background and draws the loading picture and the message overlay; after a resume
     * (redrawFlag) the picture is loaded from loadingImageId again.
     */
    private static void drawLoadingScreen(GraphicsContext gfx) {
        System.out.println("hi......................................");
        int width = bgTile.image.getWidth();
        int height = bgTile.image.getHeight();
        int columns = 100 * GameCanvas.display.getWidth() / 100 % width == 0
                ? 100 * GameCanvas.display.getWidth() / 100 / width
                : 100 * GameCanvas.display.getWidth() / 100 / width + 1;
        int rows = 100 * GameCanvas.display.getHeight() / 100 % height == 0
                ? 100 * GameCanvas.display.getHeight() / 100 / height
                : 100 * GameCanvas.display.getHeight() / 100 / height + 1;
        for (int column = 0; column < columns; column++) {
            for (int row = 0; row < rows; row++) {
                gfx.drawImage(bgTile, column * width, row * height, 20);
            }
        }
        if (redrawFlag) {
            gfx.drawImage(ResourceLoader.loadImage(loadingImageId), 50 * GameCanvas.display.getWidth() / 100,
                    50 * GameCanvas.display.getHeight() / 100, 3);
        } else {
            gfx.drawImage(mainImage, 50 * GameCanvas.display.getWidth() / 100, 50 * GameCanvas.display.getHeight() / 100, 3);
        }
        boolean temporaryOverlay = false;
        // After a resume the overlay may already have been released, so it is loaded for this draw
        // only and dropped again.
        if (redrawFlag && overlayImage == null) {
            temporaryOverlay = true;
            messageWidth = (overlayImage = ResourceLoader.loadImage(190)).image.getWidth();
            messageY = 100 * GameCanvas.display.getHeight() / 100 - overlayImage.image.getHeight()
                    - 1 * GameCanvas.display.getHeight() / 100;
        }
        gfx.drawImage(overlayImage, 50 * GameCanvas.display.getWidth() / 100, messageY, 17);
        if (temporaryOverlay) {
            overlayImage = null;
        }
        if (redrawFlag) {
            redrawFlag = false;
        }
    }

    /**
     * Stores the message id for state 15 and slides there.
     */
    private static void showMessage(int messageId) {
        shownMessage = messageId;
        scheduleTransition(15);
    }

    /**
     * Releases the match-side subsystems one after another and ticks the canvas.
     */
    private static void releaseAll() {
        Palette.release();
        ImageCache.release();
        Sprites.release();
        MatchView.release();
        ScreenInfo.releaseLayers();
        ScreenInfo.releaseCache();
        ScreenInfo.releaseGraphics();
        ScreenInfo.releaseTiles();
        Backdrop.release();
        Match.release();
        GameCanvas.tick();
    }

    /**
     * Releases match resources, saves the session unless flag 1 is set (clearing flag 65536
     * first), saves records once more if a match asked for it, and reloads the menu graphics and
     * layout.
     */
    private static void reloadAll() {
        releaseAll();
        if (!GameSession.hasFlag(1)) {
            GameSession.setFlag(65536, false);
            GameSession.saveRosters();
            GameSession.saveRecords();
            GameSession.saveSeason();
        }
        if (pendingRefresh) {
            GameSession.saveRecords();
            pendingRefresh = false;
        }
        loadMenuResources();
        resetPanelSlide();
        ready = true;
    }

    /**
     * Season mode 2 picks the opponent from the 16 schedule entries of the current week, e.g. week
     * 3 uses 48 to 63; mode 1 builds the schedule and takes its entry for the week, setting
     * focusSide from Match.isHomeFirst; mode 0 leaves the user's choice.
     */
    private static void chooseOpponent() {
        if (GameSession.seasonMode == 2) {
            int first;
            int last = (first = GameSession.currentWeek << 4) + 16;
            GameSession.awayIndex = TeamRoster.pickOpponent(first, last, GameSession.homeIndex);
            return;
        }
        if (GameSession.seasonMode == 1) {
            TeamRoster.buildSchedule(GameSession.homeIndex, true);
            GameSession.awayIndex = GameSession.schedule[GameSession.currentWeek];
            if (Match.isHomeFirst()) {
                GameSession.focusSide = 1;
                return;
            }
            GameSession.focusSide = 0;
        }
    }

    /**
     * Rebuilds the tinted number and bar images and the logos for both teams; with focusSide 0 the
     * bar colors are crossed.
     */
    private static void updateTeamImages() {
        leftTeamColor = TeamRoster.teamColors[GameSession.homeIndex];
        rightTeamColor = TeamRoster.teamColors[GameSession.awayIndex];
        numberLeft = tintBitmap(ResourceLoader.loadImage(130), leftTeamColor, -1, false);
        numberRight = tintBitmap(ResourceLoader.loadImage(130), rightTeamColor, -1, false);
        barLeft = ResourceLoader.loadImage(131);
        barRight = ResourceLoader.loadImage(132);
        if (GameSession.focusSide == 1) {
            barLeft = tintBitmap(barLeft, leftTeamColor, -1, false);
            barRight = tintBitmap(barRight, rightTeamColor, -1, false);
        } else {
            barLeft = tintBitmap(barLeft, rightTeamColor, -1, false);
            barRight = tintBitmap(barRight, leftTeamColor, -1, false);
        }
        teamLogoLeft = ResourceLoader.loadImage(teamIds[GameSession.homeIndex]);
        teamLogoRight = ResourceLoader.loadImage(teamIds[GameSession.awayIndex]);
    }

    /**
     * Draws the team selection screen; bgTile is swapped for bgPanelImage only for the background
     * call and then restored, since drawBackground always tiles bgTile.
     */
    private static void drawRoster(GraphicsContext gfx) {
        Bitmap savedTile = bgTile;
        bgTile = bgPanelImage;
        drawBackground(gfx, false);
        bgTile = savedTile;
        int separatorColor = 3815994;
        InputHandler.drawBox(gfx, panels[1], 2368548, true);
        InputHandler.drawTextIn(gfx, fontNormal, 16777215, 3, panels[1], 3);
        int headerY = panels[1].bottom + 1 * GameCanvas.display.getHeight() / 100;
        gfx.drawImage(rosterHeader, 50 * GameCanvas.display.getWidth() / 100, headerY, 17);
        int top = headerY + rosterHeader.image.getHeight();
        int rowY = top;
        // Rating bars comparing both teams.
        for (int i = 0; i < 4; i++) {
            gfx.drawImage(rowBackground, 50 * GameCanvas.display.getWidth() / 100, rowY, 17);
            InputHandler.drawText(gfx, fontNormal, 16777215, rowIcons[i], 50 * GameCanvas.display.getWidth() / 100, rowY + 6, 3);
            gfx.setColor(leftTeamColor);
            // Bar width is (rating + 1) * 32 / 4, i.e. 8 pixels per rating step plus 8, e.g.
            // rating 3 gives 32; a 1-pixel separator marks the end.
            int leftBar = (TeamRoster.teams[GameSession.homeIndex].ratings[i] + 1 << 5) / 4;
            gfx.fillRect(50 * GameCanvas.display.getWidth() / 100 - 16, rowY + 13, leftBar, 8);
            gfx.setColor(separatorColor);
            gfx.fillRect(50 * GameCanvas.display.getWidth() / 100 - 16 + leftBar, rowY + 13, 1, 8);
            gfx.setColor(rightTeamColor);
            int rightBar = (TeamRoster.teams[GameSession.awayIndex].ratings[i] + 1 << 5) / 4;
            gfx.fillRect(50 * GameCanvas.display.getWidth() / 100 - 16, rowY + 25, rightBar, 8);
            gfx.setColor(separatorColor);
            gfx.fillRect(50 * GameCanvas.display.getWidth() / 100 - 16 + rightBar, rowY + 25, 1, 8);
            rowY += rowBackground.image.getHeight();
        }
        int halfRow = rowBackground.image.getWidth() / 2;
        gfx.drawImage(numberLeft, 50 * GameCanvas.display.getWidth() / 100 - halfRow, top, 24);
        gfx.drawImage(numberRight, 50 * GameCanvas.display.getWidth() / 100 + halfRow, top, 20);
        // Outside free selection in season play, with focusSide other than 1, the bars are drawn
        // on opposite sides.
        if (!GameSession.hasFlag(256) && GameSession.seasonMode != 0 && GameSession.focusSide != 1) {
            gfx.drawImage(barRight, 50 * GameCanvas.display.getWidth() / 100 - halfRow, top + numberLeft.image.getHeight(), 24);
            gfx.drawImage(barLeft, 50 * GameCanvas.display.getWidth() / 100 + halfRow, top + numberLeft.image.getHeight(), 20);
        } else {
            gfx.drawImage(barLeft, 50 * GameCanvas.display.getWidth() / 100 - halfRow, top + numberLeft.image.getHeight(), 24);
            gfx.drawImage(barRight, 50 * GameCanvas.display.getWidth() / 100 + halfRow, top + numberLeft.image.getHeight(), 20);
        }
        int width = numberLeft.image.getWidth();
        int logoOffset = halfRow + width / 2;
        int blockHeight = numberLeft.image.getHeight() + barLeft.image.getHeight();
        int logoY = top + blockHeight / 2;
        gfx.drawImage(teamLogoLeft, 50 * GameCanvas.display.getWidth() / 100 - logoOffset, logoY, 3);
        gfx.drawImage(teamLogoRight, 50 * GameCanvas.display.getWidth() / 100 + logoOffset, logoY, 3);
        int arrowUpY = logoY - teamLogoLeft.image.getHeight() / 2 - (1 * GameCanvas.display.getHeight() / 100 << 1);
        int arrowDownY = logoY + teamLogoLeft.image.getHeight() / 2 + (1 * GameCanvas.display.getHeight() / 100 << 1);
        int arrowX;
        // The up and down arrows mark the focused team's logo.
        if (leftSideFocused) {
            arrowX = 50 * GameCanvas.display.getWidth() / 100 - logoOffset;
        } else {
            arrowX = 50 * GameCanvas.display.getWidth() / 100 + logoOffset;
        }
        gfx.drawImage(cornerImages[2], arrowX, arrowUpY, 33);
        gfx.drawImage(cornerImages[3], arrowX, arrowDownY, 17);
        int labelOffset = logoOffset + width / 2;
        gfx.drawImage(statLabelLeft, 50 * GameCanvas.display.getWidth() / 100 - labelOffset, top, 24);
        gfx.drawImage(statLabelRight, 50 * GameCanvas.display.getWidth() / 100 + labelOffset, top, 20);
        gfx.drawImage(rosterFooter, 50 * GameCanvas.display.getWidth() / 100, top + blockHeight, 17);
        InputHandler.drawText(gfx, fontNormal, 16777215, TeamRoster.teams[GameSession.homeIndex].nameIndex,
                50 * GameCanvas.display.getWidth() / 100 - labelOffset + 2 * GameCanvas.display.getWidth() / 100,
                top + blockHeight + rosterFooter.image.getHeight() / 2, 6);
        InputHandler.drawText(gfx, fontNormal, 16777215, TeamRoster.teams[GameSession.awayIndex].nameIndex,
                50 * GameCanvas.display.getWidth() / 100 + labelOffset - 2 * GameCanvas.display.getWidth() / 100,
                top + blockHeight + rosterFooter.image.getHeight() / 2, 10);
        int helpX = leftSideFocused ? 50 * GameCanvas.display.getWidth() / 100 - labelOffset
                : 50 * GameCanvas.display.getWidth() / 100 + rowBackground.image.getWidth() / 2;
        gfx.drawImage(helpImage, helpX + 2 * GameCanvas.display.getWidth() / 100, top + 1 * GameCanvas.display.getHeight() / 100, 20);
        gfx.drawRect(helpX - 1, top - 1, width, blockHeight);
    }

    /**
     * Accepts 0 to 21 inclusive.
     */
    static final boolean isValidSlot(int index) {
        if (index < 22 && index >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Example: (0, 0) to (3, 4) gives 25; the sum wraps in int arithmetic once it exceeds 2^31 -
     * 1.
     */
    static final int distanceSquared(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    /** Table-based square root; returns -1 for negative input. */
    static final int fastSqrt(int value) {
        // Every branch shifts value right by an even amount 2k to bring it into 64..255 (0..255
        // for the smallest inputs) and shifts the table entry left by k - 4, since sqrt(x * 4^k) =
        // 2^k * sqrt(x); sqrtTable therefore needs 256 entries. Example: 300000 lies in
        // 262144..1048575 and returns entry 300000 >> 12 = 73 shifted left by 2.
        if (value >= 65536) {
            if (value >= 16777216) {
                if (value >= 268435456) {
                    if (value >= 1073741824) {
                        return sqrtTable[value >> 24] << 8;
                    }
                    return sqrtTable[value >> 22] << 7;
                }
                if (value >= 67108864) {
                    return sqrtTable[value >> 20] << 6;
                }
                return sqrtTable[value >> 18] << 5;
            }
            if (value >= 1048576) {
                if (value >= 4194304) {
                    return sqrtTable[value >> 16] << 4;
                }
                return sqrtTable[value >> 14] << 3;
            }
            if (value >= 262144) {
                return sqrtTable[value >> 12] << 2;
            }
            return sqrtTable[value >> 10] << 1;
        }
        if (value >= 256) {
            if (value >= 4096) {
                if (value >= 16384) {
                    return sqrtTable[value >> 8];
                }
                return sqrtTable[value >> 6] >> 1;
            }
            if (value >= 1024) {
                return sqrtTable[value >> 4] >> 2;
            }
            return sqrtTable[value >> 2] >> 3;
        }
        if (value >= 0) {
            return sqrtTable[value] >> 4;
        }
        return -1;
    }

    /** Maps a direction vector to one of twelve sectors via the sector table. */
    static final int directionSector(int dx, int dy, boolean flag) {
        int absX = dx;
        if (dx < 0) {
            absX = -absX;
        }
        int absY = dy;
        if (dy < 0) {
            absY = -absY;
        }
        // Quadrant 0 is dx >= 0 with dy <= 0, 1 is dx >= 0 with dy > 0, 2 is dx < 0 with dy > 0,
        // and 3 is dx < 0 with dy <= 0.
        int quadrant = 0;
        if (dy > 0) {
            quadrant++;
        }
        if (dx < 0) {
            quadrant = 3 - quadrant;
        }
        int slope;
        // Slope 0 when |dx| > 2|dy|, 1 when |dx| > |dy| / 2, else 2; e.g. dx -5, dy 2 gives
        // quadrant 2 and slope 0, so entry 6.
        if (absX > absY << 1) {
            slope = 0;
        } else if (absX > absY / 2) {
            slope = 1;
        } else {
            slope = 2;
        }
        return sectorTable[quadrant * 3 + slope];
    }

    /**
     * Loads the logo of GameSession.logoTeam, which must stay within 0 to 31.
     */
    private static void updateLogoImage() {
        logoImage = ResourceLoader.loadImage(teamIds[GameSession.logoTeam]);
    }

    /**
     * Clears all four counters so the next finishLoadStep allows step 0.
     */
    private static void resetLoadCounters() {
        loadSuccess = 0;
        loadTarget = 0;
        loadStep = 0;
        loadStepCount = 0;
    }

    /**
     * Returns true for exactly one call per frame, the first step not yet done. Example: after two
     * completed steps finishLoadStep sets loadTarget to 3; calls 0 and 1 find loadStep !=
     * loadSuccess and return false, call 2 matches and runs, and later calls fail because
     * loadSuccess has reached loadTarget.
     */
    static final boolean tryLoadStep() {
        if (loadStep == loadSuccess && loadSuccess < loadTarget) {
            loadSuccess++;
            loadStep++;
            return true;
        }
        loadStep++;
        return false;
    }

    /**
     * Undoes the loadSuccess increment of the step that just ran, so finishLoadStep sees a
     * shortfall and the same step is offered again next frame.
     */
    static final void logLoadFailure(String file, int line) {
        loadSuccess--;
        System.err.println("Loading failed" + file + ", line " + line);
    }

    /**
     * Run at the start of each load frame: records the largest call count seen, rewinds loadStep
     * and allows one more step when the previous frame's step succeeded; after a failure
     * loadTarget stays put and the failed step is offered again.
     */
    private static void finishLoadStep() {
        if (loadStep > loadStepCount) {
            loadStepCount = loadStep;
        }
        loadStep = 0;
        if (loadSuccess == loadTarget) {
            loadTarget++;
            return;
        }
        System.err.println("Last loading update failed");
    }
}
