/*
 * Runs the game's screens as a state machine on one full-screen MIDP canvas. In paint, the static
 * state byte picks which screen method draws the frame, and keyPressed changes state,
 * selectedIndex, confirmPressed or frameCounter according to the same byte. Most screen methods
 * queue sprites, text and shapes in GameGraphics with a z value instead of drawing, and paint
 * sorts and flushes that queue at the end, so queue order matters only between equal z values. A
 * confirm key only raises confirmPressed, and the screen's draw method acts on it in the next
 * paint and clears it. Static helpers at the end give fixed-point sine, angle and square-root
 * lookups and alpha fades.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single instance is expected: the constructor stores itself in the static instance field, and
 * much of the screen state (state, frameCounter, selectedIndex, pageIndex) is static and so is
 * shared with any other code that reads GameCanvas directly.
 */
public final class GameCanvas extends Canvas {

	 /**
	  * Set to 0 by the static initializer and not read by any method shown here.
	  */
	 public static byte saveSlot;
	    /**
	     * Logical screen size used by clearScreen, the back buffer and the centring arithmetic;
	     * many draw calls also hard-code 120 and 160, which are half of these values.
	     */
	    public static final int SCREEN_WIDTH = 240;
	    public static final int SCREEN_HEIGHT = 320;
	    /**
	     * Assigned in the first static block with face 0 and style 0 and the MIDP size constants 8
	     * (small), 0 (medium) and 16 (large).
	     */
	    protected static final Font SMALL_FONT;
	    protected static final Font DEFAULT_FONT;
	    protected static final Font LARGE_FONT;
	    /**
	     * These negative codes match the directional, select and soft-key values that keyPressed
	     * switches on, but the switch cases use the literal numbers rather than these names.
	     */
	    public static final int KEY_UP = -1;
	    public static final int KEY_DOWN = -2;
	    public static final int KEY_LEFT = -3;
	    public static final int KEY_RIGHT = -4;
	    public static final int KEY_LEFT_SOFT = -6;
	    public static final int KEY_RIGHT_SOFT = -7;
	    public static final int KEY_SELECT = -5;
	    /**
	     * The instance initializer sets this to true, so paint draws straight onto the Graphics it
	     * is given and keyPressed ignores its direction remap; when false, paint draws into
	     * backBuffer and keyPressed rotates the direction keys.
	     */
	    boolean drawDirect;
	    /**
	     * Number keys carry their ASCII codes ('0' is 48 through '9' at 57, '*' is 42, '#' is 35),
	     * which is how MIDP reports ITU-T keypad keys in keyPressed.
	     */
	    public static final byte KEY_0 = 48;
	    public static final byte KEY_1 = 49;
	    public static final byte KEY_2 = 50;
	    public static final byte KEY_3 = 51;
	    public static final byte KEY_4 = 52;
	    public static final byte KEY_5 = 53;
	    public static final byte KEY_6 = 54;
	    public static final byte KEY_7 = 55;
	    public static final byte KEY_8 = 56;
	    public static final byte KEY_9 = 57;
	    public static final byte KEY_STAR = 42;
	    public static final byte KEY_POUND = 35;
	    /**
	     * Symbolic names for the values of state; paint and keyPressed switch on the same numbers
	     * as literals, so a new screen must be added in both places.
	     */
	    protected static final byte STATE_INVALID = -3;
	    protected static final byte STATE_EMPTY = -2;
	    protected static final byte STATE_PREVIOUS = -1;
	    protected static final byte STATE_STAGE_LOADING = 1;
	    protected static final byte STATE_MENU = 2;
	    protected static final byte STATE_MENU_BAR = 3;
	    protected static final byte STATE_SETTINGS = 4;
	    protected static final byte STATE_HELP = 5;
	    protected static final byte STATE_ABOUT = 6;
	    protected static final byte STATE_GAME = 7;
	    protected static final byte STATE_PAUSE_MENU = 8;
	    protected static final byte STATE_PAUSE = 9;
	    protected static final byte STATE_STORY = 10;
	    protected static final byte STATE_CREDITS = 11;
	    protected static final byte STATE_LOGO = 12;
	    protected static final byte STATE_LEVEL_CLEAR = 13;
	    protected static final byte STATE_FADE_IN = 14;
	    protected static final byte STATE_WIPE = 15;
	    protected static final byte STATE_BLANK = 16;
	    protected static final byte STATE_PRESS_ANY_KEY = 17;
	    protected static final byte STATE_STAGE_CLEAR = 18;
	    protected static final byte STATE_INTRO = 19;
	    protected static final byte STATE_INTRO_TEXT = 20;
	    protected static final byte STATE_EXIT = 21;
	    protected static final byte STATE_MAP = 22;
	    protected static final byte STATE_LOADING = 23;
	    protected static final byte STATE_LOADING_RECORD = 24;
	    protected static final byte STATE_BEST_SCORES = 25;
	    protected static final byte STATE_MUSIC_PROMPT = 26;
	    protected static final byte STATE_RETURN_TO_MENU = 27;
	    protected static final byte STATE_RESULT = 30;
	    protected static final byte STATE_LEVEL_SELECT_INTRO = 31;
	    protected static final byte STATE_CONTINUE_PROMPT = 32;
	    protected static final byte STATE_HIDDEN = 99;
	    /**
	     * Current screen; the static initializer starts it at 12, the logo transition.
	     */
	    static byte state;
	    /**
	     * Written by changeState, and also rewritten every frame by paint while in states 2 and 3,
	     * so Back from settings, help or about returns to whichever of those two screens opened
	     * them.
	     */
	    static byte previousState;
	    /**
	     * Reset to 0 by changeState. It counts frames on animated screens, but on the pause menu,
	     * the continue prompt and the help screen it is the cursor row or page number instead.
	     */
	    static int frameCounter;
	    /**
	     * Highlighted entry; its range depends on the screen: 0..5 on the main menu, 0..3 on the
	     * in-game menu bar and 0..4 on the map, wrapping at both ends in keyPressed.
	     */
	    static int selectedIndex;
	    /**
	     * Starts true and is cleared when the loading progress bar finishes.
	     */
	    static boolean firstRun;
	    /**
	     * Incremented once per painted frame of gameplay (state 7).
	     */
	    public static int runCount;
	    GameMain gameState;
	    static GameCanvas instance;
	    /**
	     * One flag per level, 1 meaning playable; only level 0 starts unlocked, and
	     * drawRoundAnimation unlocks the next level after a stage is cleared.
	     */
	    static byte[] levelUnlocked;
	    /**
	     * Best score per level, updated by drawRoundAnimation when a stage ends and shown four at
	     * a time by drawLevelSelectList.
	     */
	    static int[] bestScores;
	    /**
	     * Raised by keyPressed and consumed by the current screen's draw method during the next
	     * paint, which acts on it and sets it back to false; several screens only accept it after
	     * frameCounter passes a small delay.
	     */
	    boolean confirmPressed;
	    String[] mainMenuItems;
	    /**
	     * Six scrolling texts; the map screen picks one with selectedIndex, which keyPressed keeps
	     * in 0..4.
	     */
	    String[] storyText;
	    /**
	     * Toggled on the settings screen and set by the music prompt; onBackPressed and enterState
	     * return at once when it is true.
	     */
	    boolean soundMuted;
	    /**
	     * Four labels for the in-game menu bar, indexed by selectedIndex, which keyPressed wraps
	     * in 0..3 for state 3.
	     */
	    String[] menuOptions;
	    int scrollX;
	    int[] menuOffsets;
	    /**
	     * 240x320 off-screen image created in the static initializer; paint draws into it through
	     * backBufferGraphics whenever drawDirect is false.
	     */
	    static Image backBuffer;
	    Graphics backBufferGraphics;
	    /**
	     * Graphics that the current paint draws through: either backBufferGraphics or the Graphics
	     * passed to paint.
	     */
	    Graphics activeGraphics;
	    byte speed;
	    int drawOffset;
	    int menuRowCount;
	    int pendingIndex;
	    byte selectedSlot;
	    /**
	     * Parameters of the wipe in drawRoundAnimation. With cellSize 10 the instance initializer
	     * derives tileWidth = 240 / 10 = 24, columnCount = 320 / 24 + 1 = 14 and threshold = 14 *
	     * 1 + 24 / 2 + 2 = 28.
	     */
	    byte cellSize;
	    byte radius;
	    byte maxLives;
	    int tileWidth;
	    int columnCount;
	    /**
	     * Per-row growth counter for the wipe; drawRoundAnimation grows it one step per frame and
	     * zeroes it when the wipe ends.
	     */
	    int[] columnHeights;
	    int threshold;
	    /**
	     * Lines listed on the about screen, drawn centred one per 20 pixel row.
	     */
	    private static final String[] creditLines = new String[] {
	        "\u793a\u4f8b\u516c\u53f8\u4ee3\u7406\u53d1\u884c", "\u5ba2\u670d\u7535\u8bdd\u53ca\u90ae\u7bb1\uff1a", "000-00000000\uff1a",
	        "support@mail.", "publisher.example"
	      };
	    /**
	     * Set to 9 by the constructor; no method shown reads it.
	     */
	    final int startRow;
	    /**
	     * Key and control instructions appended after the wrapped story text on the help pages.
	     */
	    static String[] helpLines;
	    /**
	     * Shared by two screens: the help screen stores its page count here, and the level list
	     * uses it as the first level shown, toggled between 0 and 1.
	     */
	    static int pageIndex;
	    boolean keyHeld;
	    boolean repaintPending;
	    /**
	     * Marks that hideNotify already saved resumeState, so a second hide before resuming does
	     * not overwrite it with 99.
	     */
	    boolean wasHidden;
	    /**
	     * Screen to return to when a soft key is pressed on the hidden-screen pause (state 99).
	     */
	    byte resumeState;
	    // sine of 0..90 degrees in 16.16 fixed point
	    private static final int[] SIN_TABLE;
	    /**
	     * Scratch result of atan2Degrees, holding the first-quadrant angle before the quadrant
	     * adjustment.
	     */
	    static int trigResult;
	    /**
	     * One int per screen pixel (240 * 320), refilled by drawFadedRgb for each overlay.
	     */
	    static int[] pixelBuffer;
	    /**
	     * Both start at 1; drawResultScreen divides by totalEnemies to get the kill percentage.
	     */
	    static int killCount;
	    static int totalEnemies;
	    String rankText;
	    /**
	     * Seven grades from best to worst, indexed by the value rankFor returns.
	     */
	    String[] rankLetters;

	    /**
	     * Music prompt (state 26). keyPressed has already set soundMuted from the chosen soft key
	     * before raising confirmPressed, so this method only has to leave the screen.
	     */
	    public void drawSoundPrompt(Graphics g) {
	        clearScreen(g, 0);
	        GameGraphics.queueText((byte)4, "是否开启音乐", SCREEN_WIDTH / 2, 160, 33,
	            16777215, 50);
	        drawSoftKeyLabels("是", "否");

	        // changeState zeroes frameCounter, so the logo transition that follows starts from its
	        // first frame.
	        if (confirmPressed) {
	            changeState((byte)12);
	            enterState(0);
	            confirmPressed = false;
	        }
	    }

	    /**
	     * Short three-frame animation from image 46 that then hands over to the logo transition; m
	     * shifts every destination x by 60 pixels.
	     */
	    public void drawLevelSelectIntro(Graphics g) {
	        int m = 60;

	        clearScreen(g, 0);
	        g.drawRegion(GameGraphics.getImage(46), 0, 90, 139, 14, 0, 17 + m, 156, 20);

	        // Frames 0-3, 4-7 and 8-14 each show a different region, frame 15 shows only the title
	        // strip, and on frame 16 the canvas moves to state 12.
	        if (frameCounter < 4) {
	            g.drawRegion(GameGraphics.getImage(46), 58, 0, 32, 54, 0, 87 + m, 133, 36);
	        }

	        if (frameCounter >= 4 && frameCounter < 8) {
	            g.drawRegion(GameGraphics.getImage(46), 0, 32, 58, 58, 0, 63 + m, 135, 36);
	        }

	        if (frameCounter >= 8 && frameCounter < 15) {
	            g.drawRegion(GameGraphics.getImage(46), 0, 0, 54, 32, 0, 58 + m, 133, 36);
	        }

	        if (frameCounter > 15) {
	            changeState((byte)12);
	        }

	        frameCounter++;
	    }

	    /**
	     * The instance initializer has already run before this body, so backBufferGraphics and the
	     * wipe fields exist before GameMain is created.
	     */
	    public GameCanvas() {
	        startRow = 9;
	        repaintPending = false;
	        rankLetters = new String[] { "S", "A", "B", "C", "D", "E", "F" };

	        setFullScreenMode(true);
	        instance = this;
	        gameState = new GameMain();
	    }

	    /**
	     * Every screen change goes through here so that the new screen starts with frameCounter,
	     * selectedIndex and pageIndex at 0; the old state is kept so Back keys can return to it.
	     */
	    public static void changeState(byte newState) {
	        frameCounter = 0;
	        previousState = state;
	        state = newState;
	        selectedIndex = 0;
	        pageIndex = 0;
	    }

	    /**
	     * Eight outline copies are queued one pixel away in each direction, then the fill copy.
	     * All use the same z value, and the insertion sort in sortSprites keeps queue order for
	     * equal z, so the fill is drawn on top. The setFont and setColor calls affect g only;
	     * queued text carries its own colour.
	     */
	    public void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int fillColor, int anchor, int param) {
	        g.setFont(Font.getFont(0, 0, 8));
	        g.setColor(outlineColor);
	        GameGraphics.queueText((byte)4, text, x + 1, y, anchor, outlineColor, param);
	        GameGraphics.queueText((byte)4, text, x - 1, y, anchor, outlineColor, param);
	        GameGraphics.queueText((byte)4, text, x, y + 1, anchor, outlineColor, param);
	        GameGraphics.queueText((byte)4, text, x, y - 1, anchor, outlineColor, param);
	        GameGraphics.queueText((byte)4, text, x + 1, y + 1, anchor, outlineColor, param);
	        GameGraphics.queueText((byte)4, text, x - 1, y - 1, anchor, outlineColor, param);
	        GameGraphics.queueText((byte)4, text, x + 1, y - 1, anchor, outlineColor, param);
	        GameGraphics.queueText((byte)4, text, x - 1, y + 1, anchor, outlineColor, param);
	        g.setColor(fillColor);
	        GameGraphics.queueText((byte)4, text, x, y, anchor, fillColor, param);
	    }

	    /**
	     * Best-score list (state 25) over the tiled background. pageIndex is only ever 0 or 1, so
	     * page 0 lists levels 1-4 and page 1 lists levels 2-5, reading bestScores at indices up to
	     * 4.
	     */
	    public void drawLevelSelectList(int x, int y) {
	        drawGrid();
	        drawArrowCursor(120, 10, 2);

	        for (int k = 0; k < 4; k++) {
	            GameGraphics.queueText((byte)4, new StringBuffer().append("\u7b2c").append(pageIndex + k + 1).append("\u5173").toString(), x + 10, y + k * 20, 36, 16777215, 2500);
				GameMain.drawDigits((byte)43, bestScores[pageIndex + k], x + 120, y - 5 + k * 20, 7, 10, 33, 2500);
	        }

	        // The arrow points to the other page: ">>" on page 0 and "<<" on page 1.
	        if (pageIndex != 0) {
	            GameGraphics.queueText((byte)4, "<<", 119 + TileMap.cameraX, SCREEN_HEIGHT + TileMap.cameraY - 5, 40, 15790335, 111);
	        } else {
	            GameGraphics.queueText((byte)4, ">>", 121 + TileMap.cameraX, SCREEN_HEIGHT + TileMap.cameraY - 5, 36, 15790335, 111);
	        }
	    }

	    /**
	     * Draws value with glyphs from one horizontal strip where glyph n starts at n *
	     * glyphWidth; -1 and -2 select the special glyphs 10 and 11 and draw nothing else.
	     */
	    public static void drawNumber(byte imageKind, int value, int x, int y, int glyphWidth, int glyphHeight, int spacing, int layer, int zOrder) {
	        if (value == -1) {
	            GameGraphics.queueSpriteRegion(imageKind, x, y, 10 * glyphWidth, 0, glyphWidth, glyphHeight, layer, (byte)0, zOrder);
	            return;
	        }

	        if (value == -2) {
	            GameGraphics.queueSpriteRegion(imageKind, x, y, 11 * glyphWidth, 0, glyphWidth, glyphHeight, layer, (byte)0, zOrder);
	            return;
	        }

	        // Digits are collected least significant first, then drawn in reverse. For 305 the
	        // array holds 5, 0, 3 and the glyphs 3, 0, 5 go to x, x + spacing and x + 2 * spacing;
	        // the do-while still emits one digit for 0, and ten slots are enough for any positive
	        // int.
	        int digitCount = 0;
	        int[] digits = new int[10];

	        do {
	            digits[digitCount] = value % 10;
	            value /= 10;
	            digitCount++;
	        } while (value > 0);

	        for (int k = 0; k < digitCount; k++) {
	            GameGraphics.queueSpriteRegion(imageKind, x + k * spacing, y, digits[digitCount - 1 - k] * glyphWidth, 0, glyphWidth, glyphHeight, layer, (byte)0, zOrder);
	        }
	    }

	    /**
	     * Tiles sprite 37 from the camera origin in 30x24 steps; 9 * 30 = 270 and 14 * 24 = 336
	     * cover the 240x320 screen, and z 1 keeps the tiles beneath the other queued items.
	     */
	    public void drawGrid() {
	        int columns = 9;
	        int rows = 14;

	        for (int row = 0; row < rows; row++) {
	            for (int col = 0; col < columns; col++) {
	                GameGraphics.queueSprite(37, TileMap.cameraX + col * 30, TileMap.cameraY + row * 24, 20, (byte)0, 1);
	            }
	        }
	    }

	    /**
	     * Level map (state 22). The portrait strip in sprite 18 is 45 pixels per level, and the
	     * five spots match the 0..4 range keyPressed allows for selectedIndex.
	     */
	    public void drawMapScreen(int x, int y) {
	        GameGraphics.queueSprite(16, x, y, 20, (byte)0, 1);
	        GameGraphics.queueSpriteRegion(16, x, y, 0, 0, 320, 198, 20, (byte)0, 8);
	        GameGraphics.queueSpriteRegion(16, x, y + SCREEN_HEIGHT - 92, 0, 228, SCREEN_WIDTH, 92, 20, (byte)0, 8);
	        GameGraphics.queueSpriteRegion(18, x + 18, y + 70, selectedIndex * 45, 0, 45, 115, 20, (byte)0, 8);

	        short[][] spots = new short[][] {
	            { 107, 116 },
	            { 118, 129 },
	            { 150, 96 },
	            { 180, 124 },
	            { 196, 93 }
	        };

	        for (int k = 0; k < spots.length; k++) {
	            GameGraphics.queueSpriteRegion(17, x + spots[k][0], y + spots[k][1], 30, 0, 15, 15, 20, (byte)0, 10);
	        }

	        // A locked level shows the frame at x 45; an unlocked one blinks between the frames at
	        // x 0 and 15 as frameCounter alternates.
	        if (levelUnlocked[selectedIndex] == 0) {
	            GameGraphics.queueSpriteRegion(17, x + spots[selectedIndex][0], y + spots[selectedIndex][1], 45, 0, 15, 15, 20, (byte)0, 10);
	        } else {
	            GameGraphics.queueSpriteRegion(17, x + spots[selectedIndex][0], y + spots[selectedIndex][1], frameCounter % 2 * 15, 0, 15, 15, 20, (byte)0, 10);
	        }

	        // drawScrollText advances frameCounter, and keyPressed resets it when the selection
	        // changes, so each level's text starts scrolling from the bottom.
	        drawScrollText(storyText[selectedIndex]);

	        // A confirm on a locked level is consumed without effect; on an unlocked one the
	        // chosen level becomes the stage and loading starts.
	        if (confirmPressed) {
	            if (levelUnlocked[selectedIndex] == 1) {
	                gameState.stage = selectedIndex;
	                changeState((byte)1);
	            }

	            confirmPressed = false;
	        }
	    }

	    /**
	     * Main menu (state 2). cursorRows turns selectedIndex 0..5 into label rows of sprite 38,
	     * skipping row 5, so the sixth entry uses row 6.
	     */
	    public void drawMenu(Graphics g, int x, int y) {
	        TileMap.setCamera(0, 0);
	        clearScreen(g, 0);
	        g.setFont(DEFAULT_FONT);
	        drawGrid();

	        byte[] cursorRows = new byte[] { 0, 1, 2, 3, 4, 6 };

	        GameGraphics.queueSpriteRegion(5, 25, 155, 0, 0, 12, 18, 20, (byte)0, 5);
	        GameGraphics.queueSpriteRegion(5, 215, 155, 0, 0, 12, 18, 24, (byte)1, 5);

	        drawArrowCursor(120, 150, cursorRows[selectedIndex]);
	        // keyPressed accepts a confirm only once frameCounter is above 3, so a key still down
	        // from the previous screen does not select immediately.
	        frameCounter++;

	        if (confirmPressed) {
	            // 0 starts a new game at stage 0, 1 opens the map, 2 the best scores, 3 help, 4
	            // about, and 5 the credits screen that ends the program.
	            switch (selectedIndex) {
	                case 0:
	                    gameState.stage = 0;
	                    changeState((byte)1);
	                    break;
	                case 1:
	                    changeState((byte)22);
	                    break;
	                case 2:
	                    changeState((byte)25);
	                    break;
	                case 3:
	                    changeState((byte)5);
	                    break;
	                case 4:
	                    changeState((byte)6);
	                    break;
	                case 5:
	                    changeState((byte)21);
	                    break;
	            }

	            confirmPressed = false;
	            frameCounter = 0;
	        }
	    }

	    /**
	     * The arrow sprite sits at (x, y) and the label for row is the 57x15 band at y = row * 15
	     * of sprite 38, eight pixels lower.
	     */
	    public void drawArrowCursor(int x, int y, int row) {
	        GameGraphics.queueSprite(36, x, y, 17, (byte)0, 5);
	        GameGraphics.queueSpriteRegion(38, x + 1, y + 8, 0, row * 15, 57, 15, 17, (byte)0, 5);
	    }

	    private void refreshBackground() {
	        drawGrid();
	    }

	    public void drawSettingsScreen(int x, int y, Graphics g) {
	        refreshBackground();
	        clearScreen(g, 0);
	        GameGraphics.queueText((byte)4, "游戏设置", 121 + TileMap.cameraX, 30 + TileMap.cameraY, 17, 15790335, 1);
	        GameGraphics.queueText((byte)4, new StringBuffer().append("声音    ").append(!soundMuted ? "开" : "关").toString(),
	                          120 + TileMap.cameraX, 90 + TileMap.cameraY, 17, 16777215, 1);
	    }

	    /**
	     * In-game menu bar (state 3) showing one option between two arrows; confirm resumes play,
	     * opens help or about, or starts the return-to-menu loading screen (state 27).
	     */
	    private void drawNavBar(Graphics g, int x, int y) {
	        g.setFont(DEFAULT_FONT);
	        refreshBackground();
	        GameGraphics.queueSpriteRegion(5, x + 25, y + 160 - 5, 0, 0, 12, 18, 20, (byte)0, 5);
	        GameGraphics.queueSpriteRegion(5, x + SCREEN_WIDTH - 25, y + 160 - 5, 0, 0, 12, 18, 24, (byte)1, 5);
	        GameGraphics.queueText((byte)4, menuOptions[selectedIndex], x + 120,
	            y + 160 - 5, 0x10 | 1, 16777215, 12);

	        if (confirmPressed) {
	            switch (selectedIndex) {
	                case 0:
	                    changeState((byte)7);
	                    break;
	                case 1:
	                    changeState((byte)5);
	                    break;
	                case 2:
	                    changeState((byte)6);
	                    break;
	                case 3:
	                    changeState((byte)27);
	                    break;
	            }

	            confirmPressed = false;
	            frameCounter = 0;
	        } else {
	            frameCounter++;
	        }
	    }

	    public void clearScreen(Graphics g, int color) {
	        g.setColor(color);
	        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	    }

	    /**
	     * Frames 1 to 25 drop the text 5 pixels per frame, from y 5 to y 125, so the clamp at 160
	     * is not reached; on frame 26 the menu takes over.
	     */
	    private void drawLevelClear() {
	        frameCounter++;

	        if (frameCounter > 25) {
	            changeState((byte)2);
	        } else {
	            GameGraphics.queueText((byte)4, "恭喜通关", 120, Math.min(frameCounter * 5, 160), 17, 16777215, 0);
	        }
	    }

	    /**
	     * Logo sequence (state 12) on white: image 39 for frames 1-14, image 48 from frame 15, and
	     * on frame 30 it clears any pending confirm and moves to the loading screen.
	     */
	    private void drawTransition(Graphics g, int arg) {
	        Image logo;
	        frameCounter++;

	        if (frameCounter < 15) {
	            logo = GameGraphics.getImage(39);
	        } else if (frameCounter < 30) {
	            logo = GameGraphics.getImage(48);
	        } else {
	            logo = GameGraphics.getImage(48);
	            confirmPressed = false;
	            changeState((byte)23);
	        }

	        clearScreen(g, 16777215);
	        g.drawImage(logo, 120, 160, 1 | 2);
	    }

	    /**
	     * Called for state 17. frameCounter rises by two per call and the check sees only odd
	     * values, so the prompt first shows at 21 and then every third call (27, 33, ...);
	     * keyPressed needs a value above 20 before a key is accepted.
	     */
	    public void drawPressAnyKey(int x, int y) {
	        GameGraphics.queueSprite(44, 0, 0, 20, (byte)0, 1);

	        if (++frameCounter > 20 && frameCounter % 3 == 0) {
	            GameGraphics.queueText((byte)4, "按任意键继续", 83, 280, 20, 16777215, 20);
	        }

	        frameCounter++;
	    }

	    /**
	     * First loading screen (state 23). The bar is drawn before the increment, so its width
	     * frameCounter * 240 / 15 reaches the full 240 at frame 15.
	     */
	    public void drawLoadingScreen(Graphics g, int x, int y) {
	        clearScreen(g, 0);
	        clearScreen(g, 0);
	        GameGraphics.queueText((byte)4, "加载中", 120, 145, 17, 16777215, 10);
	        GameGraphics.queueRectShapeFilled((byte)1, 0, 170, frameCounter * SCREEN_WIDTH / 15, 2, true, 20, 16711680, 10);
	        frameCounter++;

	        // Work is spread over separate frames so each paint shows progress: frame 3 frees the
	        // logo images, 5 and 9 read enemy frame and clip data, 6 loads image 44 for the next
	        // screen, and 16 moves to the press-any-key screen.
	        switch (frameCounter) {
	            case 3:
	                GameGraphics.clearImage(46);
	                GameGraphics.clearImage(39);
	                GameGraphics.clearImage(48);
	                GameGraphics.clearAllImages();
	                break;
	            case 5:
	                gameState.enemy02smallFrames = gameState.readFrameData("enemy02smallframe.dat");
	                gameState.enemy02smallClips = gameState.readClipTable("enemy02smallclip.dat");
	                break;
	            case 6:
	                GameGraphics.getImage(44);
	                break;
	            case 9:
	                gameState.enemy1midFrames = gameState.readFrameData("enemy1midframe.dat");
	                gameState.enemy1midClips = gameState.readClipTable("enemy1midclip.dat");
	                break;
	            case 16:
	                changeState((byte)17);
	                break;
	        }
	    }

	    /**
	     * Shared by state 24 (toMenu false, after the start-up key press) and state 27 (true, from
	     * the in-game menu); frames 3-9 reload the images the menu, map and cursor draw with.
	     */
	    public void drawReturnScreen(Graphics g, int x, int y, boolean toMenu) {
	        clearScreen(g, 0);
	        clearScreen(g, 0);
	        GameGraphics.queueText((byte)4, (!toMenu) ? "加载中" : "正在返回菜单,请稍候",
	            120 + TileMap.cameraX, 145 + TileMap.cameraY,
	            17, 16777215, 10);
	        GameGraphics.queueRectShapeFilled((byte)1, 0 + TileMap.cameraX, 170 + TileMap.cameraY,
	            frameCounter * SCREEN_WIDTH / 15, 2, true, 20, 16711680, 10);
	        frameCounter++;

	        switch (frameCounter) {
	            case 3:
	                GameGraphics.clearAllImages();
	                GameGraphics.getImage(36);
	                break;
	            case 4:
	                GameGraphics.getImage(37);
	                break;
	            case 6:
	                GameGraphics.getImage(16);
	                break;
	            case 7:
	                GameGraphics.getImage(17);
	                break;
	            case 8:
	                GameGraphics.getImage(18);
	                break;
	            case 9:
	                GameGraphics.getImage(38);
	                break;
	            case 10:

	                // Only the start-up path loads the saved record; returning from a game keeps
	                // what is already in memory.
	                if (!toMenu) {
					GameMain.loadRecord();
	                }

	                break;
	            case 16:
	                changeState((byte)2);
	                enterState(0);
	                break;
	        }
	    }

	    public void onBackPressed() {
	        if (soundMuted) {
	            return;
	        }

	        switch (gameState.stage) {
	            default:
	                return;
	        }
	    }

	    public void enterState(int index) {
	        if (soundMuted) {
	            return;
	        }
	    }


	    /**
	     * After the state switch, the queued items are sorted and flushed to activeGraphics. State
	     * 26 always draws directly, even when drawDirect is false.
	     */
	    protected void paint(Graphics g) {
	        // draw into the back buffer unless drawing directly
	        if (!drawDirect && state != 26) {
	            activeGraphics = backBufferGraphics;
	        } else {
	            activeGraphics = g;
	        }

	        activeGraphics.setFont(DEFAULT_FONT);

	        // Cases 10, 11 and 13 and other unlisted values queue nothing, so only the flush and
	        // the blit run.
	        switch (state) {
	            case 1:
	                // The progress bar is drawn only when the camera is at y 0; the camera is then
	                // forced to 0, so it is drawn on the next frame.
	                if (TileMap.cameraY == 0) {
	                    drawProgressBar(TileMap.cameraX, TileMap.cameraY, activeGraphics);
	                }

	                TileMap.cameraY = 0;
	                break;
	            case 2:
	                gameState.stage = 0;
	                clearScreen(activeGraphics, 0);
	                drawMenu(activeGraphics, 0, 0);
	                // Rewritten every frame so that a sub-screen's Back
	                // (changeState(previousState)) comes back to the main menu.
	                previousState = 2;
	                break;
	            case 3:
	                drawNavBar(activeGraphics, TileMap.cameraX, TileMap.cameraY);
	                previousState = 3;
	                break;
	            case 4:
	                clearScreen(activeGraphics, 0);
	                drawSettingsScreen(TileMap.cameraX, TileMap.cameraY, activeGraphics);
	                drawSoftKeyLabels("", "返回");
	                break;
	            case 5:
	                clearScreen(activeGraphics, 0);
	                drawHelpScreen(activeGraphics);
	                drawSoftKeyLabels("", "返回");
	                break;
	            case 6:
	                clearScreen(activeGraphics, 0);
	                drawAboutScreen(activeGraphics);
	                drawSoftKeyLabels("", "返回");
	                break;
	            case 7:
	                gameState.tick();
	                gameState.render(activeGraphics, true);
	                runCount++;
	                break;
	            case 8:
	                clearScreen(activeGraphics, 0);
	                drawPauseMenu();
	                break;
	            case 9:
	                // The pause text is drawn straight onto activeGraphics without clearing, so it
	                // appears over the last game frame.
	                activeGraphics.setColor(16777215);
	                activeGraphics.drawString("暂     停", 120,
	                    160, 0x10 | 1);
	                repaintPending = false;
	                break;
	            case 12:
	                clearScreen(activeGraphics, 0);
	                drawTransition(activeGraphics, 12);
	                break;
	            // Fade-in from black into play (state 14). On frames 1-9 a black overlay with
	            // alpha (10 - frameCounter) * 255 / 10 is laid over the frame, 229 on frame 1 and
	            // 25 on frame 9. After frame 20 the game state takes over.
	            case 14:
	                clearScreen(activeGraphics, 0);
	                gameState.tick();
	                gameState.render(activeGraphics, true);
	                frameCounter++;

	                if (frameCounter < 10) {
	                    // The queue is flushed before the overlay so the overlay covers the game's
	                    // sprites.
	                    flushSortedSprites(activeGraphics);
	                    drawFadedRgb(activeGraphics, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 10 - frameCounter, 10, 0);

	                    if (!drawDirect) {
	                        GameGraphics.drawImageRegion(g, 2000, 0, 0, 0, 0, 240, 320, 20, 4);
	                    }
	                } else {
	                    flushSortedSprites(activeGraphics);

	                    if (frameCounter > 20) {
	                        changeState((byte)7);
	                    }
	                }

	                // Returns early, so this case does its own flush and blit instead of the ones
	                // at the end of paint.
	                return;
	            case 15:
	                drawRoundAnimation(activeGraphics);
	                break;
	            case 16:
	                drawBlank(activeGraphics);
	                break;
	            case 17:
	                clearScreen(activeGraphics, 0);
	                drawPressAnyKey(0, 0);
	                break;
	            case 18:
	                clearScreen(activeGraphics, 0);
	                drawLevelClear();
	                break;
	            case 19:
	                gameState.tick();
	                gameState.render(activeGraphics, true);
	                updateEmpty();
	                break;
	            case 20:
	                clearScreen(activeGraphics, 0);
	                drawPlaceholder(activeGraphics);
	                break;
	            case 21:
	                clearScreen(activeGraphics, 0);
	                drawCreditsScreen(activeGraphics);
	                break;
	            case 22:
	                clearScreen(activeGraphics, 0);
	                drawMapScreen(0, 0);
	                break;
	            case 23:
	                clearScreen(activeGraphics, 0);
	                drawLoadingScreen(activeGraphics, 0, 0);
	                break;
	            case 24:
	                clearScreen(activeGraphics, 0);
	                drawReturnScreen(activeGraphics, 0, 0, false);
	                break;
	            case 25:
	                clearScreen(activeGraphics, 0);
	                drawLevelSelectList(25, 70);
	                drawSoftKeyLabels("", "返回");
	                break;
	            case 26:
	                activeGraphics.setColor(0);
	                activeGraphics.fillRect(0, 0, SCREEN_HEIGHT, SCREEN_WIDTH);
	                drawSoundPrompt(activeGraphics);
	                break;
	            case 27:
	                clearScreen(activeGraphics, 0);
	                drawReturnScreen(activeGraphics, 0, 0, true);
	                break;
	            case 30:
	                drawResultScreen(TileMap.cameraX, TileMap.cameraY);
	                break;
	            case 31:
	                drawLevelSelectIntro(activeGraphics);
	                break;
	            case 32:
	                drawContinuePrompt(activeGraphics);
	                repaintPending = false;
	                break;
	            // Hidden-screen pause. The black rectangle and the text use z values 2222 and
	            // 3333, above the game's queued items, so they sort on top.
	            case 99:
		                GameGraphics.queueRectShapeFilled((byte)1, TileMap.cameraX, TileMap.cameraY,
	                        SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0,
	                        2222);
	                GameGraphics.queueText((byte)4, "暂   停", TileMap.cameraX + 120,
	                    TileMap.cameraY + SCREEN_HEIGHT / 2 - 10, 0x10 | 1, 16777215,
	                    3333);
	                GameGraphics.queueText((byte)4, "按右键继续", TileMap.cameraX + 120,
	                    TileMap.cameraY + SCREEN_HEIGHT / 2 + 20, 0x10 | 1, 16777215,
	                    3333);
	        }

	        flushSortedSprites(activeGraphics);

	        // In back-buffer mode this is the only draw onto g, so the frame reaches the screen
	        // only through this call.
	        if (!drawDirect && state != 26) {
	            GameGraphics.drawImageRegion(g, 2000, 0, 0, 0, 0, 240, 320, 20, 4);
	        }
	    }

	    public void drawPlaceholder(Graphics g) {
	    }

	    /**
	     * An empty string hides a label. The != test compares references, which matches the ""
	     * literals passed by callers because string literals are interned.
	     */
	    public void drawSoftKeyLabels(String left, String right) {
	        if (left != "") {
	            GameGraphics.queueText((byte)4, left, TileMap.cameraX + 5, TileMap.cameraY + SCREEN_HEIGHT - 5,
	                36, 16777215, 50);
	        }

	        if (right != "") {
	            GameGraphics.queueText((byte)4, right, TileMap.cameraX + SCREEN_WIDTH - 5,
	                TileMap.cameraY + SCREEN_HEIGHT - 5, 40, 16777215, 50);
	        }
	    }

	    /**
	     * Continue prompt (state 32); the cursor sprite moves 30 pixels per row, so frameCounter 0
	     * and 1 put it at y 80 and 110.
	     */
	    public void drawContinuePrompt(Graphics g) {
	        GameGraphics.queueRectShapeFilled((byte)1, TileMap.cameraX, TileMap.cameraY,
	            SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 2222);
	        GameGraphics.queueText((byte)4, "是否继续游戏", 120 + TileMap.cameraX,
	            50 + TileMap.cameraY, 17, 16777215, 2222);
	        GameGraphics.queueText((byte)4, "是", 120 + TileMap.cameraX,
	            80 + TileMap.cameraY, 17, 16777215, 2222);
	        GameGraphics.queueText((byte)4, "否", 120 + TileMap.cameraX,
	            110 + TileMap.cameraY, 17, 16777215, 2222);
	        GameGraphics.queueSpriteRegion(0, 120 + TileMap.cameraX - 30,
	            80 + frameCounter * 30 + TileMap.cameraY, 0, 0, 17, 17, 20, (byte)0,
	            2222);
	    }

	    /**
	     * Handles a key for the current state only; nothing happens here per frame, and most
	     * confirm actions are left to the draw method through confirmPressed.
	     */
	    public void keyPressed(int keyCode) {
	        int mappedKey = keyCode;

	        // remapped directions, used only when not drawing directly
	        switch (keyCode) {
	            case -4:
	                mappedKey = -1;
	                break;
	            case -3:
	                mappedKey = -2;
	                break;
	            case -2:
	                mappedKey = -4;
	                break;
	            case -1:
	                mappedKey = -3;
	                break;
	            case 50:
	                mappedKey = 52;
	                break;
	            case 52:
	                mappedKey = 56;
	                break;
	            case 54:
	                mappedKey = 50;
	                break;
	            case 56:
	                mappedKey = 54;
	                break;
	        }

	        if (drawDirect) {
	            mappedKey = keyCode;
	        }

	        keyHeld = true;

	        // Every branch returns, so at most one state's handling runs for a key press.
	        switch (state) {
	            case 2:
	                switch (mappedKey) {
	                    case 53:
	                    case -6:
	                    case -5:
	                        if (frameCounter > 3 && !confirmPressed) {
	                            confirmPressed = true;
	                        }

	                        return;
	                    case -4:
	                    case 54:
	                        if (selectedIndex < 5) {
	                            selectedIndex++;
	                        } else {
	                            selectedIndex = 0;
	                        }

	                        return;
	                    case -3:
	                    case 52:
	                        if (selectedIndex > 0) {
	                            selectedIndex--;
	                        } else {
	                            selectedIndex = 5;
	                        }

	                        return;
	                    default:
	                        return;
	                }
	            case 3:
	                switch (mappedKey) {
	                    case 53:
	                    case -6:
	                    case -5:
	                        if (frameCounter > 7 && !confirmPressed) {
	                            frameCounter = 0;
	                            confirmPressed = true;
	                        }

	                        return;
	                    case -4:
	                    case 54:
	                        if (selectedIndex < 3) {
	                            selectedIndex++;
	                        } else {
	                            selectedIndex = 0;
	                        }

	                        return;
	                    case -3:
	                    case 52:
	                        if (selectedIndex > 0) {
	                            selectedIndex--;
	                        } else {
	                            selectedIndex = 3;
	                        }

	                        return;
	                    default:
	                        return;
	                }
	            case 4:
	                switch (mappedKey) {
	                    case 53:
	                    case -6:
	                    case -5:
	                        // Pressing confirm here toggles the sound. When the sound is now on,
	                        // enterState is called if settings was opened from the main menu, and
	                        // onBackPressed otherwise.
	                        soundMuted = !soundMuted;

	                        if (!soundMuted) {
	                            if (previousState == 2) {
	                                enterState(0);
	                            } else {
	                                onBackPressed();
	                            }
	                        }

	                        return;
	                    case -7:
	                        changeState(previousState);
	                    default:
	                        return;
	                }
	            case 5:
	                // On help, frameCounter is the current page and pageIndex holds the page count
	                // that drawHelpScreen set, so paging stops at the first and last pages.
	                switch (mappedKey) {
	                    case -7:
	                        frameCounter = 0;
						changeState(previousState);
	                        return;
	                    case -4:
	                    case 54:
	                        if (frameCounter < pageIndex - 1) {
	                            frameCounter++;
	                        }

	                        return;
	                    case -3:
	                    case 52:
	                        if (frameCounter > 0) {
	                            frameCounter--;
	                        }

	                        return;
	                    default:
	                        return;
	                }
	            case 6:
	                switch (mappedKey) {
	                    case -7:
	                        changeState(previousState);
	                        return;
	                    default:
	                        return;
	                }
	            case 7:
	                // The game sees every key first; the right soft key then opens the menu bar
	                // and the left soft key pauses.
	                gameState.handleKey(mappedKey);
	                switch (mappedKey) {
	                    case -7:
	                        changeState((byte)3);
	                        break;
	                    case -6:
                        changeState((byte)9);
	                		break;
	                }

	                return;
	            case 8:
	                switch (mappedKey) {
	                    case -2:
	                    case 56:
	                        // The pause menu cursor is frameCounter, wrapping through 0..2, in the
	                        // order of the three lines drawPauseMenu shows.
	                        frameCounter = (frameCounter + 1 < 3) ? frameCounter + 1 : 0;
	                        return;
	                    case -1:
	                    case 50:
	                        frameCounter = (frameCounter - 1 > -1) ? frameCounter - 1 : 2;
	                        return;
	                    case 53:
	                    case -6:
	                    case -5:
	                        switch (frameCounter) {
	                            case 0:
	                                changeState((byte)1);
	                                break;
	                            case 1:
	                                changeState((byte)2);
	                                break;
	                            case 2:
	                                changeState((byte)21);
	                                break;
	                        }

	                        return;
	                    default:
	                        return;
	                }
	            case 9:
	                switch (mappedKey) {
	                    // Only the left soft key leaves the pause; other keys are ignored.
	                    case -6:
	                        changeState((byte)7);
	                        onBackPressed();
	                        break;
	                }

	                return;
	            case 11:
	                changeState((byte)1);
	                return;
	            case 17:
	                // Needs frameCounter above 20, about ten frames given drawPressAnyKey's double
	                // step, before any key moves to the loading screen.
	                if (frameCounter > 20) {
	                    changeState((byte)24);
	                }

	                return;
	            case 20:
	                switch (mappedKey) {
	                    case 53:
	                    case -6:
	                    case -5:
	                        changeState((byte)2);
	                        enterState(0);
	                        return;
	                    default:
	                        return;
	                }
	            case 22:
	                switch (mappedKey) {
	                    case -7:
	                        changeState((byte)2);
	                        break;
	                    case -6:
	                    case -5:
	                    case 53:
	                        if (frameCounter > 4 && !confirmPressed) {
	                            frameCounter = 0;
	                            confirmPressed = true;
	                        }

	                        return;
	                    // Changing the selected level zeroes frameCounter, so the confirm delay
	                    // and the story scroll start again.
	                    case -4:
	                    case 54:
	                        if (selectedIndex < 4) {
	                            selectedIndex++;
	                        } else {
	                            selectedIndex = 0;
	                        }

	                        frameCounter = 0;
	                        break;
	                    case -3:
	                    case 52:
	                        if (selectedIndex > 0) {
	                            selectedIndex--;
	                        } else {
	                            selectedIndex = 4;
	                        }

	                        frameCounter = 0;
	                        return;
	                    default:
	                        return;
	                }

	                return;
	            case 25:
	                switch (mappedKey) {
	                    case 52:
	                    case -3:
	                        // Either direction toggles pageIndex between 0 and 1 with XOR, so
	                        // there are only two pages.
	                        pageIndex = pageIndex ^ 1;
	                        return;
	                    case 54:
	                    case -4:
	                        pageIndex = pageIndex ^ 1;
	                        return;
	                    case -7:
	                        changeState((byte)2);
	                        return;
	                    default:
	                        return;
	                }
	            case 26:
	                switch (mappedKey) {
	                    // Both answers raise confirmPressed with frameCounter zeroed;
	                    // drawSoundPrompt then leaves the screen, and soundMuted keeps the answer.
	                    case -7:
	                        soundMuted = true;
	                        frameCounter = 0;
	                        confirmPressed = true;
	                        return;
	                    case -6:
	                    case -5:
	                    case 53:
	                        soundMuted = false;
	                        frameCounter = 0;
	                        confirmPressed = true;
	                        return;
	                    default:
	                        return;
	                }
	            case 30:
	                switch (mappedKey) {
	                    case -7:
	                        changeState((byte)15);
	                        break;
	                    default:
	                }

	                return;
	            case 32:
	                switch (mappedKey) {
	                    case -2:
	                    case 56:
	                        // Two-row cursor that wraps both ways between 0 and 1.
	                        if (frameCounter < 1) {
	                            frameCounter++;
	                        } else {
	                            frameCounter = 0;
	                        }

	                        return;
	                    case -1:
	                    case 50:
	                        if (frameCounter > 0) {
	                            frameCounter--;
	                        } else {
	                            frameCounter = 1;
	                        }

	                        return;
	                    case 53:
	                    case -6:
	                    case -5:
	                        // Row 0 ("yes") revives the player with hp 100 and refills both
	                        // counters to 3. Row 1 empties the player's hp, so
	                        // drawRoundAnimation sends play back to the menu.
	                        if (frameCounter == 0) {
	                            gameState.player.isDying = false;
	                            gameState.player.hp = 100;
	                            gameState.player.setState(0);
	                            gameState.player.resetForLevel(gameState.stage);
						GameMain.bombs = 3;
						GameMain.rockets = 3;
	                            changeState((byte)7);
	                            gameState.airStrikeTimer = 30;
	                            onBackPressed();
	                        } else {
	                            gameState.player.maxHp = 0;
	                            gameState.player.hp = 0;
	                            changeState((byte)15);
	                        }

	                        return;
	                    default:
	                }

	                return;
	            case 99:
	                switch (mappedKey) {
	                    case -7:
	                    case -6:
	                    case -5:
	                        // Restores the screen saved by hideNotify directly, without
	                        // changeState, so frameCounter and selectedIndex are not reset.
	                        state = resumeState;
	                        wasHidden = false;
	                        return;
	                    default:
	                        return;
	                }
	            default:
	        }
	    }

	    /**
	     * During play, releasing a key also calls gameState.update.
	     */
	    public void keyReleased(int keyCode) {
	        keyHeld = false;

	        if (state == 7) {
	            gameState.update();
	        }
	    }

	    /**
	     * Draws the queued items in sorted z order, then empties the queue by zeroing drawCount,
	     * so every frame queues from scratch.
	     */
	    private void flushSortedSprites(Graphics g) {
	        sortSprites();

	        for (int k = 0; k < GameGraphics.drawCount; k++) {
	            GameGraphics.drawQueued(g, GameGraphics.drawOrder[k]);
	        }

	        GameGraphics.drawCount = 0;
	    }

	    // insertion sort of the draw queue by z order
	    private void sortSprites() {
	        // Only the index array drawOrder is reordered; the entries it points to do not move.
	        // An item moves back only while its z is strictly lower, so equal z values keep queue
	        // order. Example: z values 5, 1, 5 in order 0, 1, 2 become order 1, 0, 2.
	        int j = 0;

	        for (int i = 1; i < GameGraphics.drawCount; i++) {
	            if (GameGraphics.layers[GameGraphics.drawOrder[i]] < GameGraphics.layers[GameGraphics.drawOrder[i - 1]]) {
	                int slotValue = GameGraphics.drawOrder[i];
	                j = i - 1;

	                do {
	                    GameGraphics.drawOrder[j + 1] = GameGraphics.drawOrder[j];
	                } while (--j >= 0 && GameGraphics.layers[slotValue] < GameGraphics.layers[GameGraphics.drawOrder[j]]);

	                GameGraphics.drawOrder[j + 1] = slotValue;
	            }
	        }
	    }

	    public void showNotify() {
	    }

	    /**
	     * Saves the screen to come back to and shows the state 99 pause. A game paused in state 9
	     * is saved as state 7, so the game resumes when the player returns.
	     */
	    public void hideNotify() {
	        if (!wasHidden) {
	            if (state != 9) {
	                resumeState = state;
	            } else {
	                resumeState = 7;
	            }
	        }

	        wasHidden = true;
	        state = 99;
	    }

	    static {
	        // Static fields take these values before any canvas exists; previousState starts at
	        // -3, the value named STATE_INVALID.
	        saveSlot = 0;
	        SMALL_FONT = Font.getFont(0, 0, 8);
	        DEFAULT_FONT = Font.getFont(0, 0, 0);
	        LARGE_FONT = Font.getFont(0, 0, 16);
	        state = 12;
	        previousState = -3;
	        frameCounter = 0;
	        selectedIndex = 0;
	        firstRun = true;
	        runCount = 0;
	        levelUnlocked = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0 };
	        bestScores = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	        // The back buffer is created once per class load and shared, and every instance takes
	        // its Graphics from it.
	        backBuffer = Image.createImage(240, 320);
	        killCount = 1;
	        totalEnemies = 1;
	    }

	    {

	        // Runs before the constructor body, in textual order, so tileWidth, columnCount and
	        // threshold below see the cellSize and radius already assigned.
	        drawDirect = true;
	        confirmPressed = false;
	        mainMenuItems = new String[] { "开始游戏", "继续游戏", "帮    助", "关        于", "音乐", "退出游戏" };
	        storyText =
	            new String[] {
	                "\u76df\u519b\u8fdb\u653b\u6cd5\u56fd\u7684\u9996\u65e5\uff0c\u6570\u5343\u540d\u7a7a\u964d\u90e8\u961f\u7684\u58eb\u5175\u4e58\u5750\u98de\u673a\u6a2a\u8d8a\u82f1\u5409\u5229\u6d77\u5ce1\u524d\u5f80\u6cd5\u56fd\u3002\u5728\u5f3a\u70c8\u7684\u70ae\u706b\u653b\u51fb\u4e0b\uff0c\u4ed6\u6211\u4eec\u8df3\u4f1e\u8fdb\u5165\u4e86\u6cd5\u56fd\uff0c\u4f46\u5728\u8df3\u4f1e\u7684\u8fc7\u7a0b\u4e2d\uff0c\u6709\u4eba\u5931\u53bb\u4e86\u6b66\u5668\u6216\u8865\u7ed9\u54c1\uff0c\u4e2d\u5c09\u96c6\u5408\u8d77\u843d\u5355\u7684\u58eb\u5175\uff0c\u540e\u53d7\u547d\u9886\u519b\u6211\u4eec\u8fdb\u653b\u5fb7\u519b\u9762\u5411\u72b9\u4ed6\u6d77\u6ee9\u7684\u4e00\u4e2a\u70ae\u706b\u70b9\uff0c\u4e3a\u6ee9\u5934\u7684\u767b\u9646\u884c\u52a8\u626b\u9664\u4e86\u70ae\u706b\u5a01\u80c1\u3002",
	                "\u76df\u519b\u6b63\u5f0f\u8fdb\u653b\u4e24\u5929\u540e\uff0c\u4e2d\u5c09\u544a\u8bc9\u6211\u4eec\u5fc5\u987b\u518d\u5ea6\u53d7\u547d\u51fa\u5f81,\u4e3a\u4e86\u8ba9\u540e\u9762\u7684\u5927\u90e8\u961f\u6709\u8db3\u591f\u7684\u4f11\u606f\u7a7a\u95f4,\u6211\u548c\u6211\u7684\u5144\u5f1f\u53d7\u547d\u653b\u4e0b\u4e00\u4e2a\u5c0f\u9547\uff0c\u9014\u4e2d\u906d\u5230\u4e86\u654c\u4eba\u7684\u731b\u70c8\u963b\u51fb,\u4e27\u5931\u4e86\u65e0\u6570\u5144\u5f1f,\u5373\u4f7f\u5982\u6b64,\u8fd8\u662f\u8981\u5b8c\u6210\u8fd9\u4e2a\u4efb\u52a1!",
	                "\u7531\u4e8e\u6211\u4eec\u90e8\u961f\u6b7b\u4f24\u4eba\u6570\u60e8\u91cd\uff0c\u4e00\u6279\u521a\u51fa\u7089\u7684\u65b0\u5175\u52a0\u5165\u4e86\u6211\u4eec\u8fde\uff0c\u6b63\u597d\u8d76\u4e0a\u4e86\u4e00\u9879\u540d\u4e3a'\u5e02\u573a\u82b1\u56ed\u4f5c\u6218'\u7684\u519b\u4e8b\u884c\u52a8\uff0c\u6211\u4eec\u5728\u827e\u56e0\u80e1\u6587\u90bb\u8fd1\u5c0f\u9547\u4e0a\u9047\u5230\u4e86\u4e00\u652f\u9876\u5c16\u5fb7\u56fd\u90e8\u961f\uff0c\u5bfc\u81f4\u6211\u4eec\u4f24\u4ea1\u91cd\u5927\u3002\u76df\u519b\u539f\u672c\u6253\u7b97\u7ecf\u7531\u8377\u5170\u8fdb\u653b\u5fb7\u56fd\uff0c\u5728\u5723\u8bde\u8282\u4e4b\u524d\u7ed3\u675f\u6218\u4e89\u7684\u8ba1\u5212\uff0c\u4e5f\u56e0\u6b64\u5931\u8d25\u3002",
	                "\u5728\u4e25\u5bd2\u7684\u51ac\u5b63\u4e2d\uff0c\u9965\u5bd2\u4ea4\u8feb\u7684\u6211\u4eec\u4e8e\u6bd4\u5229\u65f6\u5df4\u65af\u4e1c\u5e02\u5916\u5b64\u519b\u594b\u6218\uff0c\u6b7b\u5b88\u540c\u76df\u519b\u7684\u9632\u7ebf\uff0c\u4ec5\u6709\u5c11\u91cf\u7684\u8865\u7ed9\u54c1\u4e0e\u5f39\u836f\u62b5\u8fbe\uff0c\u4f46\u662f\u5fa1\u5bd2\u7684\u51ac\u8863\u5374\u4e00\u4ef6\u4e5f\u6ca1\u6709,\u5927\u5bb6\u51e0\u4e4e\u9762\u4e34\u4e86\u5d29\u6e83\u7684\u8fb9\u7f18,\u5728\u6218\u58d5\u4e2d\u6e21\u8fc7\u4e86\u4e00\u4e2a\u60b2\u60e8\u7684\u5723\u8bde\u8282.",
	                "\u5fb7\u56fd\u5357\u65b9\u5df4\u4f10\u5229\u4e9a\u7701\u7684\u8d1d\u5e0c\u7279\u65af\u52a0\u767b\u9547\uff0c\u539f\u672c\u662f\u7eb3\u7cb9\u5fb7\u519b\u6700\u9ad8\u9996\u9886\u4eec\u7684\u5927\u672c\u8425\uff0c\u6211\u4eec\u8fdb\u5165\u6b64\u5730\uff0c\u4e00\u4e3e\u6b7c\u706d\u4e86\u5e0c\u7279\u52d2\u7684\u5c71\u9876\u5821\u5792\u3002\u6b64\u65f6\uff0c\u6211\u4eec\u9762\u4e34\u4e86\u592a\u5e73\u6d0b\u6218\u533a\u8feb\u5207\u5e03\u7f72\u7684\u60c5\u51b5\uff0c\u6240\u6709\u7684\u58eb\u5175\u4eec\u5f00\u59cb\u6bd4\u8f83\u81ea\u5df1\u7684'\u5f97\u5206'\uff0c\u770b\u770b\u8c01\u6700\u6709\u8d44\u683c\u5149\u8363\u8fd4\u4e61\u3002\u6b64\u65f6\uff0c\u65e5\u519b\u7ec8\u4e8e\u6295\u964d\uff0c\u7ed3\u675f\u4e86\u4e8c\u6b21\u4e16\u754c\u5927\u6218\u3002",
	                "\u6211\u4eec\u5728\u6bd4\u5229\u65f6\u7684\u5df4\u65af\u4e1c\u5e02\u963b\u788d\u5fb7\u519b\u4e4b\u540e\uff0c\u7cbe\u75b2\u529b\u5c3d\u7684\u6211\u4eec\uff0c\u5fc5\u987b\u4ece\u654c\u519b\u624b\u4e2d\u653b\u4e0b\u4e00\u4e2a\u4e34\u8fd1\u7684\u5c0f\u9547\u4f5b\u4f0a\u4e00\u573a\u6fc0\u70c8\u7684\u70ae\u8f70\uff0c\u9020\u6210\u591a\u540d\u5f1f\u5144\u888d\u6cfd\u7684\u6b7b\u4f24\uff0c\u52a0\u4e0a\u603b\u6307\u6325\u5b98\u7684\u65e0\u80fd\uff0c\u8ba9\u4e2d\u5c09\u4e5f\u675f\u624b\u65e0\u7b56\u3002\u6700\u540e\uff0c\u7ecf\u8fc7\u5927\u5bb6\u7684\u7a81\u56f4\u867d\u653b\u4e0b\u4e86\u4f5b\u4f0a\u9547\uff0c\u4f46\u5374\u4ed8\u51fa\u4e86\u60e8\u75db\u7684\u4ee3\u4ef7\u3002" };
	        soundMuted = false;
	        menuOptions =
	            new String[] { "继  续  游  戏", "帮            助", "关           于", "返  回  菜  单" };
	        scrollX = 0;
	        menuOffsets = new int[] { -20, 68, 0 };
	        backBufferGraphics = backBuffer.getGraphics();
	        speed = 1;
	        drawOffset = 13;
	        menuRowCount = 8;
	        pendingIndex = 0;
	        selectedSlot = 0;
	        cellSize = 10;
	        radius = 1;
	        maxLives = 3;
	        tileWidth = 240 / cellSize;
	        columnCount = 320 / tileWidth + 1;
	        columnHeights = new int[columnCount];
	        threshold = columnCount * radius + tileWidth / 2 + 2;
	    }

	    /**
	     * Black wipe between stages (state 15). Rows are 24 pixels apart and each row has ten 24
	     * pixel cells. Each cell's black square is centred in the cell and is twice that row's
	     * height on a side, up to 24.
	     */
	    private void drawRoundAnimation(Graphics g) {
	        TileMap.setCamera(0, 0);

	        if (columnHeights[0] < threshold) {
	            for (int col = 0; col < columnCount; col++) {
	                for (int step = 0; step < cellSize; step++) {
	                    GameGraphics.queueRectShapeFilled((byte)1, TileMap.cameraX + tileWidth / 2 + step * tileWidth -
	                        (columnHeights[col] > tileWidth / 2 ? tileWidth / 2 : columnHeights[col]),
	                        TileMap.cameraY + tileWidth / 2 + col * tileWidth -
	                        (columnHeights[col] > tileWidth / 2 ? tileWidth / 2 : columnHeights[col]),
	                        columnHeights[col] * 2 > tileWidth ? tileWidth : columnHeights[col] * 2,
	                        columnHeights[col] * 2 > tileWidth ? tileWidth : columnHeights[col] * 2,
	                        true, 20, 0, 500);
	                }
	            }

	            // Row 0 grows by one per frame and each later row grows once the row above is past
	            // radius, so after f frames row k is about f - k high. When row 0 reaches
	            // threshold 28, the last row (k = 13) is at 15, past the 12 needed to fill its
	            // cells.
	            frameCounter++;
	            columnHeights[0]++;

	            for (int index = 0; index < columnHeights.length - 1; index++) {
	                if (columnHeights[index] > radius) {
	                    columnHeights[index + 1]++;
	                }
	            }
	        } else {
	            // Wipe finished: images are released, since the next state is loading or the menu,
	            // which load what they need.
	            GameGraphics.clearAllImages();

	            for (int index = 0; index < columnCount; index++) {
	                columnHeights[index] = 0;
	            }

	            // The heights are cleared first so the next wipe starts from zero. A player with
	            // no hp left goes back to the menu, and stage 4 or later goes to state 18.
	            if (gameState.player.hp <= 0) {
	                changeState((byte)2);
	                enterState(0);
	                return;
	            }

	            if (gameState.stage >= 4) {
	                changeState((byte)18);
	                return;
	            }

				// The best score is recorded before stage is incremented, so it lands in the slot
				// of the stage just played.
				if (GameMain.score > bestScores[gameState.stage]) {
					bestScores[gameState.stage] = GameMain.score;
	            }

	            gameState.stage++;

	            // Unlocks and saves the next level; any exception from the save is caught and play
	            // continues to loading.
	            try {
	                levelUnlocked[gameState.stage] = 1;
	                this.gameState.saveRecord();
	            } catch (Exception e) {
	            }

	            changeState((byte)1);
	        }
	    }

	    /**
	     * Iris effect from black. Four arcs of a 300 pixel circle centred on the screen start at
	     * 0, 90, 180 and 270 degrees. Each spans (10 - frameCounter) * 9 degrees, so the circle is
	     * whole at frame 0 and opens as the frames pass; at frame 10 play resumes.
	     */
	    private void drawFinishAnimation(Graphics g) {
	        if (frameCounter < 10) {
	            for (int i = 0; i < 4; i++) {
	                GameGraphics.queueArcShape((byte)2, TileMap.cameraX - 150 + 120, TileMap.cameraY - 150 + 160,
	                    300, 300, 90 * i, (10 - frameCounter) * 9, true, 20, 0, 3000);
	            }
	        } else {
	            changeState((byte)7);
	        }

	        frameCounter++;
	    }

	    /**
	     * About screen (state 6); the title sits at y 4 and the credit lines follow at 25 + i *
	     * 20.
	     */
	    private void drawAboutScreen(Graphics g) {
	        refreshBackground();
	        clearScreen(g, 0);
	        g.setFont(DEFAULT_FONT);
	        GameGraphics.queueText((byte)4, "关      于", 120 + TileMap.cameraX, 4 + TileMap.cameraY, 0x10 | 1,
	            16777215, 1);
	        g.setFont(SMALL_FONT);

	        for (int i = 0; i < creditLines.length; i++) {
	            GameGraphics.queueText((byte)4, creditLines[i], 120 + TileMap.cameraX,
	                25 + i * 20 + TileMap.cameraY, 0x10 | 1, 16777215, 1);
	        }
	    }

	    private void drawBlank(Graphics g) {
	    }

	    public void updateEmpty() {
	    }

	    /**
	     * The three choices line up with frameCounter rows 0..2 that keyPressed uses for state 8.
	     */
	    private void drawPauseMenu() {
	        TileMap.setCamera(0, 0);
	        GameGraphics.queueText((byte)4, "继续游戏", 120, 70, 17, 1193046, 1);
	        GameGraphics.queueText((byte)4, "回主菜单", 120, 90, 17, 1193046, 1);
	        GameGraphics.queueText((byte)4, "退出游戏", 120, 110, 17, 1193046, 1);
	    }

	    /**
	     * Cuts text into chunks of maxChars characters. The array has length / maxChars + 1 slots.
	     * When the length is an exact multiple of maxChars, or the text is empty, the last slot
	     * stays null; for 22 characters at 11 per line, slots 0 and 1 are filled and slot 2 is
	     * null.
	     */
	    public String[] wrapText(String text, int maxChars) {
	        String[] lines = new String[text.length() / maxChars + 1];
	        int pointer = 0;

	        while (!text.equals("")) {
	            if (text.length() > maxChars) {
	                lines[pointer] = text.substring(0, maxChars);
	                text = text.substring(maxChars);
	                pointer++;
	            } else {
	                lines[pointer] = text;
	                text = "";
	            }
	        }

	        return lines;
	    }

	    /**
	     * Stage loading (state 1) in 16 steps. The percentage is taken before the step, so
	     * frameCounter 8 shows 50%.
	     */
	    private void drawProgressBar(int x, int y, Graphics g) {
	        GameGraphics.queueText((byte)4, new StringBuffer().append("").append((frameCounter > 16 ? 16 : frameCounter) * 100 / 16).append("%").toString(),
	            x + 120, -y + 160 + 40, 33, 16777215, 50);

	        if (frameCounter < 16) {
	            // The incremented step number is passed to gameState.onStateChange; once that
	            // returns true, the canvas fades into play and firstRun is cleared.
	            if (gameState.onStateChange(++frameCounter)) {
	                changeState((byte)14);
	                firstRun = false;
	                onBackPressed();
	            }
	        }

	        clearScreen(g, 0);
	        GameGraphics.queueText((byte)4, "加载中", x + 120, y + 160 - 15, 33, 16777215, 50);
	        // Bar width is 240 * frameCounter / 16, and the bar is shifted left by half its width
	        // so it grows out from x + 120.
	        GameGraphics.queueRectShapeFilled((byte)1, x + 120 - SCREEN_WIDTH * frameCounter / 16 / 2, y + 160 + 10, SCREEN_WIDTH * frameCounter / 16, 2, true, 20, 16711680, 50);
	    }

	    /**
	     * Cuts text into 9-character pieces in order; an empty string gives an empty Vector.
	     */
	    public Vector splitText(String str) {
	        Vector vectorTemp = new Vector();

	        while (!str.equals("")) {
	            if (str.length() > 9) {
	                vectorTemp.addElement(str.substring(0, 9));
	                str = str.substring(9);
	            } else {
	                vectorTemp.addElement(str);
	                str = "";
	            }
	        }

	        return vectorTemp;
	    }

	    /**
	     * Lines start at y 240 and rise one pixel per frame, 20 pixels apart. With n lines the
	     * condition holds while frameCounter < 180 + 20 * n, so three lines scroll for 240 frames
	     * before the counter returns to 0 and the text starts again.
	     */
	    public void drawScrollText(String text) {
	        Vector vecLines = splitText(text);

	        if (300 - frameCounter + vecLines.size() * 20 - 120 > 0) {
	            for (int i = 0; i < vecLines.size(); i++) {
	                GameGraphics.queueText((byte)4, (String)vecLines.elementAt(i), 120,
	                    240 - frameCounter + i * 20, 17, 16777215, 5);
	            }

	            frameCounter++;
	        } else {
	            frameCounter = 0;
	        }
	    }

	    private void drawHelpScreen(Graphics g) {
	        // The story text is wrapped at 11 characters per line, and helpLines follow the title
	        // and wrapped text on the same pages.
	        String[] introText = wrapText("1944\u5e741\u6708\u4e8c\u6b21\u4e16\u754c\u5927\u6218\u8fdb\u5165\u91cd\u8981\u9636\u6bb5\uff0c\u540c\u76df\u56fd\u6700\u9ad8\u7edf\u5e05\u90e8\u51b3\u5b9a\u5fc5\u987b\u5f00\u8f9f\u7b2c\u4e8c\u6218\u573a\u4ee5\u66f4\u5feb\u6d88\u706d\u6cd5\u897f\u65af\u7eb3\u7cb9\u653f\u6743\uff0c\u4e8e\u662f\u51b3\u5b9a\u5728\u6cd5\u56fd\u8bfa\u66fc\u5e95\u767b\u9646\uff0c\u89e3\u653e\u6cd5\u56fd\uff0c\u76f4\u6363\u67cf\u6797\u3002\u540c\u5e746\u67086\u65e5\u51cc\u6668\uff0c\u76df\u519b\u76842390\u67b6\u8fd0\u8f93\u673a\u548c846\u67b6\u6ed1\u7fd4\u673a\uff0c\u4ece\u82f1\u56fd20\u4e2a\u673a\u573a\u8d77\u98de\uff0c\u8f7d\u77403\u4e2a\u4f1e\u5175\u7a7a\u964d\u5e08\u5411\u6cd5\u56fd\u8bfa\u66fc\u5e95\u75be\u98de\uff0c\u4e00\u573a\u89c4\u6a21\u7a7a\u524d\u7684\u767b\u9646\u4f5c\u6218\u5c31\u8fd9\u6837\u62c9\u5f00\u4e86\u5e8f\u5e55.......", 
	            11);
	        String[] displayLines = new String[introText.length + helpLines.length + 1];
			displayLines[0] = "游戏描述";

	        int idx;

	        for (idx = 0; idx < introText.length; idx++) {
	            displayLines[idx + 1] = introText[idx];
	        }

	        for (idx = 0; idx < helpLines.length; idx++) {
	            displayLines[idx + introText.length + 1] = helpLines[idx];
	        }

	        refreshBackground();
	        clearScreen(g, 0);

	        int itemsPerPage = 6;
	        // Page count, six lines per page rounded up: 13 lines give 12 / 6 + 1 = 3 pages. It is
	        // recomputed every paint and is the upper bound keyPressed uses when paging.
	        pageIndex = (displayLines.length - 1) / itemsPerPage + 1;

	        // frameCounter is wrapped into 0..pageIndex - 1 here as well as being limited in
	        // keyPressed.
	        if (frameCounter >= pageIndex || frameCounter < 0) {
	            frameCounter = (frameCounter + pageIndex) % pageIndex;
	        }

	        int base = frameCounter * itemsPerPage;

	        GameGraphics.queueText((byte)4, "游戏帮助", 121 + TileMap.cameraX, 5 + TileMap.cameraY,
	            17, 15790335, 111);

	        for (idx = 0; idx < itemsPerPage && base + idx < displayLines.length; idx++) {
	            GameGraphics.queueText((byte)4, displayLines[base + idx],
	                120 + TileMap.cameraX, 35 + idx * 20 + TileMap.cameraY, 17,
	                15790335, 111);
	        }

	        if (frameCounter != 0) {
	            GameGraphics.queueText((byte)4, "<<", 119 + TileMap.cameraX,
	                SCREEN_HEIGHT + TileMap.cameraY - 5, 40, 15790335, 111);
	        }

	        if (frameCounter != pageIndex - 1) {
	            GameGraphics.queueText((byte)4, ">>", 121 + TileMap.cameraX,
	                SCREEN_HEIGHT + TileMap.cameraY - 5, 36, 15790335, 111);
	        }
	    }

	    /**
	     * Credits (state 21): the line is shown for 30 frames, then GameMIDlet.exit is called.
	     */
	    private void drawCreditsScreen(Graphics g) {
	        TileMap.setCamera(0, 0);
	        String[] credits = new String[] { "开发：示例工作室" };
	        g.setFont(SMALL_FONT);

	        for (int idx = 0; idx < credits.length; idx++) {
	            GameGraphics.queueText((byte)4, credits[idx], 120, 40 + idx * 20, 0x10 | 1,
	                16777215, 1);
	        }

	        frameCounter++;

	        if (frameCounter > 30) {
	            GameMIDlet.exit();
	        }
	    }

	    /**
	     * Folds any angle into 0..90 degrees using the sine's symmetry and returns 16.16 fixed
	     * point. For example 150 reads SIN_TABLE[30] and 210 returns -SIN_TABLE[30].
	     */
	    public static int sinDegrees(int degrees) {
	        while (degrees < 0) {
	            degrees += 360;
	        }

	        degrees %= 360;

	        if (degrees <= 90) {
	            return SIN_TABLE[degrees];
	        } else if (degrees <= 180) {
	            return SIN_TABLE[180 - degrees];
	        } else if (degrees <= 270) {
	            return -SIN_TABLE[degrees - 180];
	        } else {
	            return -SIN_TABLE[360 - degrees];
	        }
	    }

	    /**
	     * Arguments are the x (cosine) and y (sine) components, and the result is in whole
	     * degrees. |y| is scaled by 65536 over the hypotenuse from isqrt and turned back into a
	     * first-quadrant angle with findSinIndex. For (3, 4): isqrt(25) = 5 and 4 * 65536 / 5 =
	     * 52428, which lies in bucket 53, so the result is 53 degrees.
	     */
	    public static final int atan2Degrees(int cosine, int sine) {
	        if (cosine == 0) {
	            if (sine > 0) {
	                return 90;
	            }

	            return 270;
	        } else {
	            trigResult = findSinIndex(Math.abs(sine * 65536 /
	                        isqrt(cosine * cosine + sine * sine)), 0);

	            // Quadrant adjustment: the first quadrant keeps the angle, the fourth gives 360
	            // minus it, the second 180 minus it, and the third 180 plus it.
	            if ((cosine > 0) && (sine >= 0)) {
	                return trigResult;
	            } else if ((cosine > 0) && (sine < 0)) {
	                return 360 - trigResult;
	            } else if ((cosine < 0) && (sine >= 0)) {
	                return 180 - trigResult;
	            }

	            return 180 + trigResult;
	        }
	    }

	    // integer square root by Newton iteration on value * 10000
	    public static final int isqrt(int value) {
	        // Both zero and negative input return 0. Example: for 25 the estimate falls 250000,
	        // 125000, ..., 501, 500 and then stops falling, so 500 / 100 = 5 is returned. The
	        // descent starts at value * 10000, which is never below the root.
	        if (value > 0) {
	            // value * 10000 must fit in an int, so inputs up to 214748 are in range; the
	            // result is the square root truncated to a whole number.
	            int multiplied = value * 10000;
	            int estimate = multiplied;
	            int previous;

	            do {
	                previous = estimate;
	                // + binds more tightly than >>, so this is the Newton step (multiplied /
	                // estimate + estimate) / 2.
	                estimate = (multiplied / estimate) + estimate >> 1;
	            } while (estimate < previous);

	            return previous / 100;
	        } else {
	            return 0;
	        }
	    }

	    /**
	     * This is a recursive linear scan upward from index for the bucket where
	     * SIN_TABLE[index] <= value < SIN_TABLE[index + 1]. When the scan passes index 89 it returns
	     * 90, which covers value >= 65536. The recursion can go up to 90 levels deep.
	     */
	    public static int findSinIndex(int value, int index) {
	        if (index + 1 > 90) {
	            return 90;
	        } else if ((value >= SIN_TABLE[index]) && (value < SIN_TABLE[index + 1])) {
	            return index;
	        } else {
	            return findSinIndex(value, index + 1);
	        }
	    }

	    /**
	     * Fills the whole 240x320 buffer with one ARGB value: alpha * 255 / maxAlpha over the low
	     * 24 bits of color. width is also the scan length, so width * height must not exceed the
	     * buffer size. maxAlpha of 0 throws ArithmeticException.
	     */
	    public static void drawFadedRgb(Graphics g, int x, int y, int width, int height, int alpha, int maxAlpha, int color) {
	        for (int index = 0; index < pixelBuffer.length; index++) {
	            pixelBuffer[index] = (alpha * 255 / maxAlpha << 24);
	            pixelBuffer[index] |= color & 16777215;
	        }

	        g.drawRGB(pixelBuffer, 0, width, x, y, width, height, true);
	    }

	    /**
	     * Every pixel keeps its RGB value but has its alpha replaced by alpha * 255 / maxAlpha, so
	     * alpha 5 over maxAlpha 10 gives 127. The source image's own alpha is lost. maxAlpha of
	     * 0 throws ArithmeticException.
	     */
	    public static Image fadeImage(Image image, int alpha, int maxAlpha) {
	        int imgWidth = image.getWidth();
	        int imgHeight = image.getHeight();
	        // getRGB below reads with scan length imgWidth, so pixelData holds the image row by
	        // row.
	        int[] pixelData = new int[imgWidth * imgHeight];

	        image.getRGB(pixelData, 0, imgWidth, 0, 0, imgWidth, imgHeight);

	        for (int index = 0; index < pixelData.length; index++) {
	            pixelData[index] = (alpha * 255 / maxAlpha << 24) | pixelData[index] & 16777215;
	        }

	        return Image.createRGBImage(pixelData, imgWidth, imgHeight, true);
	    }

	    /**
	     * Maps a percentage to an index into rankLetters in steps of ten: 90 and above gives 0,
	     * and below 40 gives 6. For example 75 gives 2, the third letter.
	     */
	    byte rankFor(byte scorePercent) {
	        if (scorePercent >= 90) {
	            return 0;
	        } else if (scorePercent >= 80) {
	            return 1;
	        } else if (scorePercent >= 70) {
	            return 2;
	        } else if (scorePercent >= 60) {
	            return 3;
	        } else if (scorePercent >= 50) {
	            return 4;
	        } else if (scorePercent >= 40) {
	            return 5;
	        } else {
	            return 6;
	        }
	    }

	    /**
	     * Mission result screen (state 30); the right soft key starts the wipe. Each value is
	     * right-aligned at x + 210 on the same 22-pixel row as its label.
	     */
	    void drawResultScreen(int x, int y) {
	        drawGrid();
	        GameGraphics.queueText((byte)4, "任务结束", x + 120, y + 25, 33,
	            16777215, 1);
	        GameGraphics.queueRectShapeFilled((byte)1, TileMap.cameraX, TileMap.cameraY + 30, SCREEN_WIDTH,
	            1, true, 20, 16711680, 1);

	        // Integer percentage, for example 7 kills of 10 gives 70 and rank index 2.
	        int percentage = killCount * 100 / totalEnemies;
	        rankText = rankLetters[rankFor((byte)percentage)];

	        String[] labels = new String[] { "杀敌数：", "剩余血量：", "得分：", "评价：" };

	        for (int idx = 0; idx < labels.length; idx++) {
	            GameGraphics.queueText((byte)4, labels[idx], x + 30, y + 60 + idx * 22,
	                36, 16777215, 1);
	        }

	        GameGraphics.queueText((byte)4,
	            new StringBuffer().append(killCount).append("/").append(totalEnemies).toString(),
	            x + SCREEN_WIDTH - 30, y + 60 + 0, 40, 16777215, 1);
	        // maxHp must be nonzero, or this division throws.
	        GameGraphics.queueText((byte)4,
	            new StringBuffer().append(gameState.player.hp * 100 / gameState.player.maxHp).append("%").toString(),
	            x + SCREEN_WIDTH - 30, y + 60 + 22, 40, 16777215, 1);

	        StringBuffer scoreBuf = new StringBuffer();
			scoreBuf.append(GameMain.score);
	        GameGraphics.queueText((byte)4, scoreBuf.toString(), x + SCREEN_WIDTH - 30,
	            y + 60 + 44, 40, 16777215, 1);
	        GameGraphics.queueText((byte)4, rankText, x + SCREEN_WIDTH - 30,
	            y + 60 + 66, 40, 16777215, 1);
	        GameGraphics.queueRectShapeFilled((byte)1, TileMap.cameraX, TileMap.cameraY + SCREEN_HEIGHT - 30,
	            SCREEN_WIDTH, 1, true, 20, 16711680, 1);
	        drawSoftKeyLabels("", "返回");
	    }

	    static {
	        // Runs after the first static block in textual order, so pageIndex is reset to 0 again
	        // here.
	        helpLines = new String[] {
	                "游戏按键", "数字键2,4,6,8和", "方向键上,下,左,右:移动",
	                "星键：火箭筒", "数字键0：轰炸", "轰炸消耗一定的", "怒气怒气可通过",
	                "消灭敌人获得", "左软键:暂停", "右软键:菜单"
	            };
	        pageIndex = 0;
	        // Entries 0..90 are sin(degrees) * 65536; the last entry, 65536, is exactly 1.0, which
	        // is why findSinIndex returns 90 for values of 65536 and above.
	        SIN_TABLE =
	            new int[] {
	                0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380, 12504, 13625,
	                14742, 15854, 16961, 18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606,
	                26655, 27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728, 35693, 36647,
	                37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852, 44695, 45525, 46340,
	                47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683, 54331,
	                54963, 55577, 56175, 56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326,
	                60763, 61183, 61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103,
	                64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526,
	                65536
	            };
	        trigResult = 0;
	        // Sized for one full 240x320 screen, which is the area drawFadedRgb fills with each
	        // call.
	        pixelBuffer = new int[SCREEN_WIDTH * SCREEN_HEIGHT];
	    }


	}
