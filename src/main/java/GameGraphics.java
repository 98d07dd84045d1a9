/*
 * Buffers draw requests for a 240 by 320 view and renders them later, and also caches images and
 * tests box overlaps. Each queue method first culls against the TileMap camera with isOnScreen,
 * writes its parameters into the parallel arrays at nextSlot, and calls enqueue, which appends
 * that slot to drawOrder and advances nextSlot around a 400-entry ring. drawQueued later reads one
 * slot, subtracts the camera position and issues the matching Graphics call. Named images load
 * lazily into a cache indexed like IMAGE_NAMES, while map images live in pages of up to PAGE_SIZE
 * entries addressed by id.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameGraphics {
    public static final int PAGE_SIZE = 250;
    public static final int MAX_SPRITE_ID = PAGE_SIZE * 8;
    public static final String[] IMAGE_NAMES = new String[]{"aim1", "aim2", "aim3", "aim4", "aim5", "arrow", "attmark", "bg12", "bg22", "bg33", "bomb", "bombeft", "bombshandow", "boom4", "charact", "charact2", "choose", "choose2", "choose3", "cp", "deng", "deng2", "enemy02small", "enemy04mid", "enemy1mid", "hit", "hit3", "hit5", "interface", "item12", "item2", "item3", "item4", "item7", "item8", "itemeff", "menu", "menubg", "menuCharacter", "monternet", "number1", "number2", "number3", "number4", "open1", "shoteff", "shouji", "shoulei", "sp"};
    public static final byte DRAW_ROUND_RECT = 0;
    public static final byte DRAW_RECT = 1;
    public static final byte DRAW_ARC = 2;
    public static final byte KIND_3 = 3;
    public static final byte DRAW_TEXT = 4;
    public static final byte DRAW_REGION = 5;
    public static final byte KIND_6 = 6;
    public static final byte KIND_7 = 7;
    public static final byte KIND_8 = 8;
    public static final byte KIND_9 = 9;
    public static final byte KIND_10 = 10;
    public static final byte KIND_11 = 11;
    public static final byte KIND_12 = 12;
    public static final byte KIND_13 = 13;
    public static final byte KIND_14 = 14;
    public static final byte KIND_15 = 15;
    public static final byte KIND_16 = 16;
    public static final byte KIND_17 = 17;
    public static final byte KIND_18 = 18;
    public static final byte KIND_19 = 19;
    public static final byte KIND_20 = 20;
    public static final byte KIND_21 = 21;
    public static final byte KIND_22 = 22;
    public static final byte KIND_23 = 23;
    public static final byte KIND_24 = 24;
    public static final byte KIND_25 = 25;
    public static final byte KIND_26 = 26;
    public static final byte KIND_27 = 27;
    public static final byte KIND_28 = 28;
    public static final byte KIND_29 = 29;
    public static final byte KIND_30 = 30;
    public static final byte KIND_31 = 31;
    public static final byte KIND_32 = 32;
    public static final byte KIND_33 = 33;
    public static final byte KIND_34 = 34;
    public static final byte KIND_35 = 35;
    public static final byte KIND_36 = 36;
    public static final byte KIND_37 = 37;
    public static final byte KIND_38 = 38;
    public static final byte KIND_39 = 39;
    public static final byte KIND_40 = 40;
    public static final byte KIND_41 = 41;
    public static final byte KIND_42 = 42;
    public static final byte KIND_43 = 43;
    public static final byte KIND_44 = 44;
    public static final byte KIND_45 = 45;
    public static final byte KIND_46 = 46;
    public static final byte KIND_47 = 47;
    public static final byte KIND_48 = 48;
    public static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    public static final int ANCHOR_BOTTOM_LEFT = Graphics.BOTTOM | Graphics.LEFT;
    /**
     * Lazy cache with one entry per IMAGE_NAMES entry; a null entry means not loaded yet, or
     * cleared, or failed to load.
     */
    private static Image[] images = new Image[IMAGE_NAMES.length];
    /**
     * Ten pages of map images; an id maps to page id / PAGE_SIZE and index id % PAGE_SIZE.
     */
    private static Image[][] pageImages = new Image[10][];
    public static final byte SHAPE_FILL_0 = 0;
    public static final byte SHAPE_FILL_1 = 1;
    public static final byte SHAPE_FILL_2 = 2;
    public static final byte SHAPE_FILL_3 = 3;
    public static final byte SHAPE_FILL_4 = 4;
    public static final byte TRANSFORM_NONE = 0;
    public static final byte TRANSFORM_MIRROR = 1;
    public static final byte TRANSFORM_MIRROR_ROT180 = 2;
    public static final byte TRANSFORM_ROT180 = 3;
    public static final byte TRANSFORM_ROT90 = 4;
    public static final byte MODE_5 = 5;
    public static final int MAX_QUEUE = 400;
    /**
     * Next free slot in the parallel arrays; enqueue wraps it to 0 after slot 399, so a slot is
     * reused once 400 entries have been queued.
     */
    static int nextSlot = 0;
    /**
     * drawOrder[0] to drawOrder[drawCount - 1] list queued slots in the order they were added.
     */
    public static int[] drawOrder = new int[MAX_QUEUE];
    public static short drawCount = 0;
    /**
     * Parallel arrays: one index is one queued action, and types[slot] decides which of them
     * drawQueued reads. A queue method writes only the arrays its type needs, so the others keep
     * whatever an earlier use of the slot left there. Positions and sizes are cast to short, so
     * values outside -32768 to 32767 wrap.
     */
    static short[] srcX = new short[MAX_QUEUE];
    static short[] srcY = new short[MAX_QUEUE];
    static short[] srcW = new short[MAX_QUEUE];
    static short[] srcH = new short[MAX_QUEUE];
    static short[] posX = new short[MAX_QUEUE];
    static short[] posY = new short[MAX_QUEUE];
    static short[] shapeWidth = new short[MAX_QUEUE];
    static short[] shapeHeight = new short[MAX_QUEUE];
    static short[] arcStart = new short[MAX_QUEUE];
    static short[] arcSweep = new short[MAX_QUEUE];
    static short[] layers = new short[MAX_QUEUE];
    static short[] imageIds = new short[MAX_QUEUE];
    static int[] anchors = new int[MAX_QUEUE];
    static byte[] transforms = new byte[MAX_QUEUE];
    static boolean[] filledFlags = new boolean[MAX_QUEUE];
    static int[] colors = new int[MAX_QUEUE];
    static String[] texts = new String[MAX_QUEUE];
    static byte[] types = new byte[MAX_QUEUE];
    public static final byte FLAG_15 = 15;
    public static final byte FLAG_14 = 14;
    public static final byte FLAG_13 = 13;
    public static final byte FLAG_12 = 12;
    public static final byte FLAG_11 = 11;
    public static final byte FLAG_10 = 10;
    public static final byte FLAG_9 = 9;
    public static final byte FLAG_8 = 8;

    /**
     * Queues a filled full ellipse (start 0, sweep 360) in color 0, anchored bottom-left so y is
     * its bottom edge.
     */
    public static void queueFilledArc(int x, int y, int width, int height, int layer) {
        queueArcShape(DRAW_ARC, x, y, width, height, 0, 360, true, ANCHOR_BOTTOM_LEFT, 0, layer);
    }

    /**
     * values holds groups of 5 bytes: a row index into table, an x offset, a y offset, a mirrored
     * x offset, and a transform. Its length must be a multiple of 5, or the last group reads past
     * the end. Table rows are u, v, w, h, read as 0 to 255. invert takes the mirrored x offset and
     * flips bit 0 of the transform, which swaps TRANSFORM_NONE with TRANSFORM_MIRROR and
     * TRANSFORM_MIRROR_ROT180 with TRANSFORM_ROT180.
     */
    public static void queueFrames(byte image, int x, int y, boolean invert, byte[][] table, byte[] values, int layer) {
        for (int i = 0; i < values.length; i += 5) {
            queueSpriteRegion(image, x + values[i + (invert ? 3 : 1)], y + values[i + 2], toUnsigned(table[values[i]][0]), toUnsigned(table[values[i]][1]), toUnsigned(table[values[i]][2]), toUnsigned(table[values[i]][3]), ANCHOR_BOTTOM_LEFT, invert ? (byte) (values[i + 4] ^ 1) : values[i + 4], layer);
        }
    }

    /**
     * Reads values in the same 5-byte groups as queueFrames and queues each region the same way,
     * including the mirrored x offset and the bit-0 transform flip when invert is set.
     */
    public static void queueFramesOffset(byte image, int x, int y, boolean invert, byte[][] table, byte[] values, int frames, int layer) {
        for (int i = 0; i < values.length; i += 5) {
            byte rectIndex = values[i];
            queueSpriteRegion(image, x + values[i + (invert ? 3 : 1)], y + values[i + 2], toUnsigned(table[rectIndex][0]), toUnsigned(table[rectIndex][1]), toUnsigned(table[rectIndex][2]), toUnsigned(table[rectIndex][3]), ANCHOR_BOTTOM_LEFT, invert ? (byte) (values[i + 4] ^ 1) : values[i + 4], layer);
        }
    }

    /**
     * Loads on first use and caches the result. If loading fails the entry stays null, so every
     * later call tries to load the file again and returns null until one succeeds.
     */
    public static Image getImage(int image) {
        Image result = images[image];
        if (result == null) {
            images[image] = loadImage(IMAGE_NAMES[image]);
            result = images[image];
        }
        return result;
    }

    public static Image mirrorImage(Image source) {
        return Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_MIRROR);
    }

    public static Image mirrorRotate180(Image source) {
        return Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_MIRROR_ROT180);
    }

    public static Image rotate180(Image source) {
        return Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_ROT180);
    }

    /**
     * Each mirror or rotate case builds a new Image on every call, and nothing caches it.
     * TRANSFORM_NONE, TRANSFORM_ROT90 and any other code return the cached image unchanged, and a
     * failed load returns null.
     */
    public static Image getTransformedImage(int image, int transform) {
        Image result = getImage(image);
        if (result != null) {
            switch (transform) {
                case TRANSFORM_MIRROR:
                    result = mirrorImage(result);
                    break;
                case TRANSFORM_MIRROR_ROT180:
                    result = mirrorRotate180(result);
                    break;
                case TRANSFORM_ROT180:
                    result = rotate180(result);
                    break;
                case TRANSFORM_NONE:
                    return result;
            }
        }
        return result;
    }

    /**
     * Example: id 520 reads page 2, index 20. The face argument is not read.
     */
    public static Image getMapImage(int id, int face) {
        return pageImages[id / PAGE_SIZE][id % PAGE_SIZE];
    }

    /**
     * Replaces the whole page with a new array sized to names. A file that fails to load leaves a
     * null entry without any report, and the method returns null, so images are read back through
     * getMapImage.
     */
    public static Image[] loadMapImages(String[] names, int page) {
        pageImages[page] = null;
        pageImages[page] = new Image[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                // Builds a path such as /images/map/<name>.png from each entry of names.
                pageImages[page][i] = Image.createImage(new StringBuffer().append("/images/map/").append(names[i]).append(".png").toString());
            } catch (IOException ex) {
            }
        }
        return null;
    }

    /**
     * Any exception, not only IOException, is printed and turned into a null return.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/images/").append(name).append(".png").toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cuts each rectangle (u, v, w, h, read as 0 to 255) out of the named image into a new page,
     * replacing what the page held. getImage must return an image here, because a null source
     * makes createImage throw.
     */
    public static void sliceImages(int image, byte[][] rects, int page) {
        pageImages[page] = new Image[rects.length];
        for (int i = 0; i < rects.length; i++) {
            pageImages[page][i] = Image.createImage(getImage(image), toUnsigned(rects[i][0]), toUnsigned(rects[i][1]), toUnsigned(rects[i][2]), toUnsigned(rects[i][3]), Sprite.TRANS_NONE);
        }
        // The slices are separate images, so the full source is dropped from the cache; a later
        // getImage loads it again.
        clearImage(image);
    }

    /**
     * Only drops the cache reference, so the next getImage for this index reloads the file.
     */
    public static void clearImage(int image) {
        images[image] = null;
    }

    public static void clearAllImages() {
        for (int i = 0; i < images.length; i++) {
            clearImage(i);
        }
    }

    /**
     * Text is not culled by isOnScreen and does not set size fields. drawQueued nulls the stored
     * string after drawing it.
     */
    public static void queueText(byte type, String text, int x, int y, int anchor, int color, int layer) {
        texts[nextSlot] = text;
        types[nextSlot] = type;
        posX[nextSlot] = (short) x;
        posY[nextSlot] = (short) y;
        anchors[nextSlot] = anchor;
        colors[nextSlot] = color;
        layers[nextSlot] = (short) layer;
        enqueue();
    }

    /**
     * With type DRAW_ROUND_RECT, drawQueued passes start and sweep as the corner arc width and
     * height instead of angles.
     */
    public static void queueArcShape(byte type, int x, int y, int width, int height, int start, int sweep, boolean filled, int anchor, int color, int layer) {
        if (isOnScreen(x, y, width, height, anchor)) {
            types[nextSlot] = type;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            shapeWidth[nextSlot] = (short) width;
            shapeHeight[nextSlot] = (short) height;
            arcStart[nextSlot] = (short) start;
            arcSweep[nextSlot] = (short) sweep;
            filledFlags[nextSlot] = filled;
            anchors[nextSlot] = anchor;
            colors[nextSlot] = color;
            layers[nextSlot] = (short) layer;
            enqueue();
        }
    }

    /**
     * Always stores filled as false, so DRAW_RECT draws an outline. It does not write arcStart or
     * arcSweep.
     */
    public static void queueRectShape(byte type, int x, int y, int width, int height, int anchor, int color, int layer) {
        if (isOnScreen(x, y, width, height, anchor)) {
            types[nextSlot] = type;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            shapeWidth[nextSlot] = (short) width;
            shapeHeight[nextSlot] = (short) height;
            anchors[nextSlot] = anchor;
            colors[nextSlot] = color;
            filledFlags[nextSlot] = false;
            layers[nextSlot] = (short) layer;
            enqueue();
        }
    }

    /**
     * Same as queueRectShape except that the filled flag comes from the caller.
     */
    public static void queueRectShapeFilled(byte type, int x, int y, int width, int height, boolean filled, int anchor, int color, int layer) {
        if (isOnScreen(x, y, width, height, anchor)) {
            types[nextSlot] = type;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            shapeWidth[nextSlot] = (short) width;
            shapeHeight[nextSlot] = (short) height;
            anchors[nextSlot] = anchor;
            colors[nextSlot] = color;
            filledFlags[nextSlot] = filled;
            layers[nextSlot] = (short) layer;
            enqueue();
        }
    }

    /**
     * Culls and draws with the whole image, taking width and height from getImage, so the image
     * must load or getWidth throws.
     */
    public static void queueSprite(int image, int x, int y, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, getImage(image).getWidth(), getImage(image).getHeight(), anchor)) {
            imageIds[nextSlot] = (short) image;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            srcX[nextSlot] = 0;
            srcY[nextSlot] = 0;
            srcW[nextSlot] = (short) getImage(image).getWidth();
            srcH[nextSlot] = (short) getImage(image).getHeight();
            anchors[nextSlot] = anchor;
            transforms[nextSlot] = transform;
            layers[nextSlot] = (short) layer;
            types[nextSlot] = DRAW_REGION;
            enqueue();
        }
    }

    public static void queueSpriteRegion(int image, int x, int y, int u, int v, int w, int h, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, w, h, anchor)) {
            imageIds[nextSlot] = (short) image;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            srcX[nextSlot] = (short) u;
            srcY[nextSlot] = (short) v;
            srcW[nextSlot] = (short) w;
            srcH[nextSlot] = (short) h;
            anchors[nextSlot] = anchor;
            transforms[nextSlot] = transform;
            layers[nextSlot] = (short) layer;
            types[nextSlot] = DRAW_REGION;
            enqueue();
        }
    }

    /**
     * rect is u, v, w, h, read as 0 to 255.
     */
    public static void queueSpriteRect(int image, int x, int y, byte[] rect, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, toUnsigned(rect[2]), toUnsigned(rect[3]), anchor)) {
            imageIds[nextSlot] = (short) image;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            srcX[nextSlot] = (short) toUnsigned(rect[0]);
            srcY[nextSlot] = (short) toUnsigned(rect[1]);
            srcW[nextSlot] = (short) toUnsigned(rect[2]);
            srcH[nextSlot] = (short) toUnsigned(rect[3]);
            anchors[nextSlot] = anchor;
            transforms[nextSlot] = transform;
            layers[nextSlot] = (short) layer;
            types[nextSlot] = DRAW_REGION;
            enqueue();
        }
    }

    /**
     * Unlike the byte[] overload, the int values are used as they are, with no 0 to 255
     * conversion, then cast to short.
     */
    public static void queueSpriteRect(int image, int x, int y, int[] rect, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, rect[2], rect[3], anchor)) {
            imageIds[nextSlot] = (short) image;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            srcX[nextSlot] = (short) rect[0];
            srcY[nextSlot] = (short) rect[1];
            srcW[nextSlot] = (short) rect[2];
            srcH[nextSlot] = (short) rect[3];
            anchors[nextSlot] = anchor;
            transforms[nextSlot] = transform;
            layers[nextSlot] = (short) layer;
            types[nextSlot] = DRAW_REGION;
            enqueue();
        }
    }

    /**
     * Values are stored directly with no conversion.
     */
    public static void queueSpriteRect(int image, int x, int y, short[] rect, int anchor, byte transform, int layer) {
        if (isOnScreen(x, y, rect[2], rect[3], anchor)) {
            imageIds[nextSlot] = (short) image;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            srcX[nextSlot] = rect[0];
            srcY[nextSlot] = rect[1];
            srcW[nextSlot] = rect[2];
            srcH[nextSlot] = rect[3];
            anchors[nextSlot] = anchor;
            transforms[nextSlot] = transform;
            layers[nextSlot] = (short) layer;
            types[nextSlot] = DRAW_REGION;
            enqueue();
        }
    }

    /**
     * Draws a region of an image, choosing the source by id range, mapping the transform code to a
     * Sprite constant, and clipping the region to the image bounds.
     */
    public static void drawImageRegion(Graphics g, int image, int x, int y, int u, int v, int w, int h, int anchor, int transformCode) {
        int transform;
        // Example: id 40 is a named image, id 260 is map page 1 index 10, and id 1000 or more
        // draws from GameCanvas.backBuffer.
        Image result = image < PAGE_SIZE
                ? getImage(image)
                : image < PAGE_SIZE * 4 ? getMapImage(image, 0) : GameCanvas.backBuffer;
        switch (transformCode) {
            case TRANSFORM_MIRROR:
                transform = Sprite.TRANS_MIRROR;
                break;
            case TRANSFORM_MIRROR_ROT180:
                transform = Sprite.TRANS_MIRROR_ROT180;
                break;
            case TRANSFORM_ROT180:
                transform = Sprite.TRANS_ROT180;
                break;
            case TRANSFORM_ROT90:
                transform = Sprite.TRANS_ROT90;
                break;
            default:
                transform = Sprite.TRANS_NONE;
                break;
        }
        // Clamps the region to the image. Example: width 100, u 90, w 20 gives w 10. The >= test
        // also fires when u + w equals the width, which leaves w unchanged.
        if (u + w >= result.getWidth()) {
            w = result.getWidth() - u;
        }
        if (v + h >= result.getHeight()) {
            h = result.getHeight() - v;
        }
        // Skips a region left empty by clamping, or one starting at a negative u or v, instead of
        // passing it to drawRegion.
        if (w <= 0 || h <= 0 || u < 0 || v < 0) {
            return;
        }
        g.drawRegion(result, u, v, w, h, transform, x, y, anchor);
    }

    /**
     * Tests the box against a 240 by 320 window whose top-left corner is at TileMap.cameraX,
     * cameraY. Edges count as off screen, so a box ending exactly at the window edge is culled.
     */
    public static final boolean isOnScreen(int x, int y, int w, int h, int anchor) {
        switch (anchor) {
            // 20 is TOP|LEFT, so y is the top edge. Example: camera at 0, x = -20 and w = 20 give
            // -20 <= -20, so the box is culled.
            case 20:
                if (x - TileMap.cameraX <= -w || x - TileMap.cameraX >= 240 || y - TileMap.cameraY <= -h || y - TileMap.cameraY >= 320) {
                    return false;
                }
                return true;
            // 36 is BOTTOM|LEFT, so y is the bottom edge: the box is visible while y - cameraY
            // lies between 0 and 320 + h.
            case 36:
                if (x - TileMap.cameraX <= -w || x - TileMap.cameraX >= 240 || y - TileMap.cameraY <= 0 || y - TileMap.cameraY >= 320 + h) {
                    return false;
                }
                return true;
        }
        // Any other anchor is not culled and always counts as on screen.
        return true;
    }

    /**
     * Treats each y as a bottom edge and uses inclusive edges, so boxes that only touch still
     * count as overlapping.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int top1 = y1 - h1;
        int top2 = y2 - h2;
        // Example: x1 = 0, w1 = 10, x2 = 10: neither 0 > 20 nor 10 > 10 holds, so on x the boxes
        // overlap.
        if (x1 > x2 + w2 || x2 > x1 + w1) return false;
        if (top1 > top2 + h2 || top2 > top1 + h1) return false;
        return true;
    }

    /**
     * Uses only x, y, width and height; unlike collidesWith it ignores the pads and flipped.
     */
    public static boolean collides(Actor a, Actor b) {
        if (overlaps(a.x, a.y, a.width, a.height,
            b.x, b.y, b.width, b.height)) return true;
        return false;
    }

    /**
     * The box grows by frontPad on one side and backPad on the other, and flipped swaps the
     * sides. Take x=100, width=20, frontPad=4, backPad=6: unflipped the box spans 94 to
     * 124, and flipped it spans 96 to 126.
     */
    public static boolean collidesWith(Actor a, int rx, int ry, int rw, int rh) {
        int sx = a.x + (a.flipped ? -a.frontPad : -a.backPad);
        int sy = a.y;
        int sw = a.width + a.frontPad + a.backPad;
        int sh = a.height;
        if (overlaps(sx, sy, sw, sh, rx, ry, rw, rh)) return true;
        return false;
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * The drawOrder write comes before nextSlot advances, so drawOrder holds the slot that was
     * just filled.
     */
    private static void enqueue() {
        drawOrder[drawCount++] = nextSlot;
        nextSlot++;
        if (nextSlot == MAX_QUEUE) nextSlot = 0;
    }

    // Draws one queued drawing action.
    public static void drawQueued(Graphics g, int actionIndex) {
        // Stored positions are world coordinates; subtracting the camera gives screen coordinates.
        int screenX = posX[actionIndex] - TileMap.cameraX;
        int screenY = posY[actionIndex] - TileMap.cameraY;
        switch (types[actionIndex]) {
            case DRAW_ROUND_RECT:
                int roundTop = screenY;
                // Any anchor other than TOP|LEFT is treated as bottom-anchored, so the shape is
                // moved up by its height to get the top edge.
                if (anchors[actionIndex] != ANCHOR_TOP_LEFT) {
                    roundTop = screenY - shapeHeight[actionIndex];
                }
                g.setColor(colors[actionIndex]);
                if (filledFlags[actionIndex]) {
                    // For round rectangles arcStart and arcSweep serve as the corner arc width and
                    // height.
                    g.fillRoundRect(screenX, roundTop, shapeWidth[actionIndex], shapeHeight[actionIndex], arcStart[actionIndex], arcSweep[actionIndex]);
                    break;
                }
                g.drawRoundRect(screenX, roundTop, shapeWidth[actionIndex], shapeHeight[actionIndex], arcStart[actionIndex], arcSweep[actionIndex]);
                break;

            case DRAW_RECT:
                // Resets the clip to the whole 240 by 320 screen before drawing a rectangle, so an
                // earlier clip does not cut it.
                g.setClip(0, 0, 240, 320);
                int rectTop = screenY;
                if (anchors[actionIndex] != ANCHOR_TOP_LEFT) {
                    rectTop = screenY - shapeHeight[actionIndex];
                }
                g.setColor(colors[actionIndex]);
                if (filledFlags[actionIndex]) {
                    g.fillRect(screenX, rectTop, shapeWidth[actionIndex], shapeHeight[actionIndex]);
                    break;
                }
                g.drawRect(screenX, rectTop, shapeWidth[actionIndex], shapeHeight[actionIndex]);
                break;

            case DRAW_ARC:
                int arcTop = screenY;
                if (anchors[actionIndex] != ANCHOR_TOP_LEFT) {
                    arcTop = screenY - shapeHeight[actionIndex];
                }
                g.setColor(colors[actionIndex]);
                if (filledFlags[actionIndex]) {
                    g.fillArc(screenX, arcTop, shapeWidth[actionIndex], shapeHeight[actionIndex], arcStart[actionIndex], arcSweep[actionIndex]);
                    break;
                }
                g.drawArc(screenX, arcTop, shapeWidth[actionIndex], shapeHeight[actionIndex], arcStart[actionIndex], arcSweep[actionIndex]);
                break;

            case DRAW_TEXT:
                drawText(g, texts[actionIndex], screenX, screenY, anchors[actionIndex], colors[actionIndex]);
                // Releases the string so the slot no longer holds it once it has been drawn.
                texts[actionIndex] = null;
                break;

            case DRAW_REGION:
                drawImageRegion(g, imageIds[actionIndex], screenX, screenY, srcX[actionIndex], srcY[actionIndex], srcW[actionIndex], srcH[actionIndex], anchors[actionIndex], transforms[actionIndex]);
                break;
        }
    }

    /**
     * Shifts right by bit and masks bit 0. Example: flags 4 (binary 100) with bit 2 gives true,
     * with bit 1 gives false.
     */
    public static boolean getBit(short flags, byte bit) {
        // Reads one bit of a flag word.
        return (flags >> bit & 0x01) == 1;
    }

    public static int toUnsigned(byte value) {
        // Convert a signed byte to 0-255.
        int result = value;
        // Adds 256 to negative values. Example: -1 gives 255 and -128 gives 128; 0 to 127 stay the
        // same.
        if (value < 0) {
            result = 256 + value;
        }
        return result;
    }

}
