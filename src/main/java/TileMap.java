/*
 * Loads a tile grid from a resource, keeps a camera position in static fields, and queues
 * background and tile sprites through GameGraphics. selectMap releases old arrays, reads a map
 * file, loads its tile images by name and resets the camera; paint then queues the per-map
 * background before the visible tiles. Camera, screen size, tile size and the strip scroll offset
 * are static, so every instance and the static strip drawers share them. Each tile byte packs an
 * image index in its low six bits and a variant in its top two, and -1 marks an empty cell.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    static final int ZERO = 0;

    public static void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * The strip moves at scrollSpeed percent of the camera, then is stepped right by whole tiles
     * to sit within one tile left of the camera; e.g. cameraX 500, speed 50, tile 100 gives 250,
     * then 350 and 450, where 500 - 450 < 100 stops. Two extra tiles cover the partial tiles at
     * each edge.
     */
    public static void drawScrollingStrip(int img_id, int y, int scrollSpeed, int layer) {
        int tileW = GameGraphics.getImage(img_id).getWidth();
        int tileH = GameGraphics.getImage(img_id).getHeight();
        int maxTiles = (screenWidth / tileW) + 2;
        int offset = cameraX * scrollSpeed * 10 / 1000;
        while (cameraX - offset >= tileW) {
            offset = offset + tileW;
        }
        for (int i = 0; i < maxTiles; i++) {
            GameGraphics.queueSpriteRegion(img_id, offset + i * tileW, y, 0, 0, tileW, tileH, 0x14, (byte) 0, layer);
        }
    }

    /**
     * scrollOffset is shared, so every call in a frame advances it again; with tile width 100 and
     * speed 3 it runs 0, -3, ... -99, then -102 wraps to -2.
     */
    public static void drawLoopingStrip(int img_id, int y, int scrollSpeed, int layer) {
        Image img = GameGraphics.getImage(img_id);
        int tileW = img.getWidth();
        int tileH = img.getHeight();
        // shared offset wraps around once a whole image width has scrolled past
        scrollOffset -= scrollSpeed;
        if (scrollOffset <= -tileW) {
            scrollOffset += tileW;
        }
        for (int i = 0; i < 10; i++) {
            GameGraphics.queueSpriteRegion(img_id, scrollOffset + i * tileW + cameraX, y, 0, 0, tileW, tileH, 0x14, (byte) 0, layer);
        }
    }

    // Integer square root by Newton's method, carried out on number * 10000.
    public static final int isqrt(int number) {
        if (number <= 0) {
            return 0;
        }
        // Multiplying as long keeps any int input from overflowing; the root of num is 100 times
        // the root of number, so the final divide by 100 truncates back to the integer root.
        long num = number * 10000L;
        long pre = num;
        // Starting at num, each Newton step shrinks the estimate; the first step that fails to
        // shrink it returns the previous one. For number 2, num 20000 settles at 141, and 141 /
        // 100 gives 1.
        do {
            long pre1 = pre;
            pre = ((num / pre) + pre) >> 1;
            if (pre >= pre1) {
                return (int) (pre1 / 100);
            }
        } while (true);
    }

    /**
     * Scales every cell in place by 16; the inner bound uses row 0's length, so all rows must be
     * at least that long, and results past the short range wrap through the compound assignment's
     * cast.
     */
    public void scaleLayer(short[][] layerB) {
        for (int i = 0; i < layerB.length; i++) {
            for (int j = 0; j < layerB[0].length; j++) {
                layerB[i][j] *= 16;
            }
        }
    }

    /**
     * Keeps cameraX within 0 to the map's pixel width minus the screen width, e.g. 50 columns of
     * 24 on a 240 screen allow 0 to 960; the lower bound is applied first, so on a map narrower
     * than the screen the camera ends up negative. cameraY is pinned so the bottom 320 pixels of
     * the map are in view.
     */
    public void clampCamera(PlayerSprite player, int playerWorldX, int playerWorldY, boolean clamp) {
        cameraX = (short) Math.max(cameraX, ZERO);
        cameraX = (short) Math.min(cameraX, mapSize[0] * tileWidth - screenWidth);
        cameraY = mapSize[1] * 24 - 320;
    }

    /**
     * Screen size and camera are static, so constructing another instance changes them for all.
     */
    public TileMap(int w, int h, GameMain gameMain) {
        screenWidth = w;
        screenHeight = h;
        setCamera(0, 0);
        game = gameMain;
    }

    /**
     * Indices outside 0 to 7 load nothing, leaving tiles null after the release and mapSize from
     * the previous map.
     */
    public void selectMap(int index) {
        triggered = false;
        mapIndex = (byte) index;
        releaseMapData();
        switch (mapIndex) {
        case 0:
            cameraX = 0;
            cameraY = 0x24;
            loadMap("map0.dat");
            GameGraphics.loadMapImages(tileNames, 1);
            break;

        case 1:
            cameraX = 0;
            cameraY = 0x24;
            loadMap("map2.dat");
            GameGraphics.loadMapImages(tileNames, 1);
            break;

        case 2:
            cameraX = 0;
            cameraY = 0x24;
            loadMap("map1.dat");
            GameGraphics.loadMapImages(tileNames, 1);
            break;

        case 3:
            cameraX = 0;
            cameraY = 0x24;
            loadMap("map0.dat");
            GameGraphics.loadMapImages(tileNames, 1);
            break;

        case 4:
            cameraX = 0;
            cameraY = 0x24;
            loadMap("map2.dat");
            GameGraphics.loadMapImages(tileNames, 1);
            break;

        case 5:
            cameraX = 0;
            cameraY = 0x24;
            loadMap("map2.dat");
            GameGraphics.loadMapImages(tileNames, 1);
            break;

        case 6:
            cameraX = 0;
            cameraY = 0x24;
            loadMap("map1.dat");
            GameGraphics.loadMapImages(tileNames, 1);
            break;

        case 7:
            cameraX = 0;
            cameraY = 0x24;
            loadMap("map2.dat");
            GameGraphics.loadMapImages(tileNames, 1);
            break;
        }
        // Overwrites the camera set in each case: x becomes 0 and y the map height in 24-pixel
        // rows minus 320; game.player must already exist.
        resetCamera(game.player.x, game.player.y);
    }

    public void drawAnimatedBanner(int x, int y) {
        int frames[][] = { { 0, 0, 120, 48 }, { 120, 0, 120, 48 }, { 0, 48, 120, 48 }, { 120, 48, 120, 48 } };
        // The frame advances every second tick and cycles through four; tick 5 gives 5 / 2 = 2,
        // the third rectangle.
        byte fi = (byte) ((GameMain.tick / 2) % frames.length);
        GameGraphics.queueSpriteRect(7, x, y, frames[fi], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 4);
        GameGraphics.queueSpriteRect(7, x + 120, y, frames[fi], Graphics.BOTTOM | Graphics.LEFT, (byte) 1, 4);
    }

    public void drawAnimatedBar(int x, int y) {
        int frames[][] = { { 0, 0, 120, 20 }, { 120, 0, 120, 20 }, { 0, 20, 120, 20 }, { 120, 20, 120, 20 } };
        byte fi = (byte) ((GameMain.tick / 2) % frames.length);
        GameGraphics.queueSpriteRect(8, x, y, frames[fi], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 12);
    }

    /**
     * Every shown case fills a screen-sized rectangle at the camera, then repeats a decoration
     * along the map's bottom edge, one per 240 or 120 pixels plus one to cover the remainder; e.g.
     * 100 columns of 24 give 2400 / 240 + 1 = 11 banners. Indices 6, 7 and any others queue
     * nothing.
     */
    public void render(Graphics graphics) {
        switch (mapIndex) {
        case 0:
        case 3:
            GameGraphics.queueRectShapeFilled((byte) 1, cameraX, cameraY, screenWidth, screenHeight, true, 0x14, 0x79a9de, 1);
            {
                int max = ((mapSize[0] * 24) / 240) + 1;
                for (int i = 0; i < max; i++)
                    drawAnimatedBanner(i * 240, mapSize[1] * 24);
            }
            break;

        case 1:
        case 4:
            GameGraphics.queueRectShapeFilled((byte) 1, cameraX, cameraY, screenWidth, screenHeight, true, 0x14, 0x79a9de, 1);
            {
                int max = ((mapSize[0] * 24) / 120) + 1;
                for (int i = 0; i < max; i++)
                    drawAnimatedBar(i * 120, mapSize[1] * 24);
            }
            break;

        case 2:
        case 5:
            GameGraphics.queueRectShapeFilled((byte) 1, cameraX, cameraY, screenWidth, screenHeight, true, 0x14, 0x79a9de, 1);
            {
                int max = ((mapSize[0] * 24) / 120) + 1;
                for (int i = 0; i < max; i++)
                    GameGraphics.queueSprite(9, i * 120, cameraY + 320 - 1, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 0x14);
            }
            break;

        case 6:
        case 7:
            break;
        }
    }

    // bit 6 of a tile byte
    public static int tileFlag(int tile) {
        // Shifting left then right by seven keeps bit 6 in the lowest place for sign-extended
        // bytes too, e.g. 0x40 gives 1.
        return (tile << 1 >> 7 & 1);
    }

    // bits 6-7 of a tile byte
    public static int tileType(int tile) {
        // The mask undoes sign extension of a negative byte, so 0xC0 read as -64 gives 3.
        return (tile >> 6) & 3;
    }

    // low 6 bits of a tile byte select the tile image
    public static int tileIndex(int tile) {
        // An empty cell (-1) would give 63 here, which is why callers check for -1 first.
        return tile & 63;
    }

    /**
     * A trigger row fires once, when the camera reaches the x in element 0 and element 2 is still
     * 0; triggered then stays true until selectMap clears it.
     */
    public void checkTriggers() {
        if (triggers == null) {
            return;
        }
        for (int i = 0; i < triggers.length; i++) {
            if (cameraX < triggers[i][0]) {
                continue;
            }
            if (triggers[i][2] == 0) {
                triggered = true;
                triggers[i][2] = 1;
            }
        }
    }

    public void resetCamera(int playerWorldX, int playerWorldY) {
        cameraX = 0;
        cameraY = (short) (mapSize[1] * 24 - 320);
    }

    public void paint(Graphics g) {
        render(g);
        drawTiles();
    }

    public void drawTiles() {
        // Cells are stored column by column, so a cell's index is column * rows + row; e.g.
        // cameraX 100, cameraY 60 with 14 rows give column 4, row 2 and start index 58.
        int mapStartX = cameraX / tileWidth;
        int mapStartY = cameraY / tileHeight;
        int startIdx = mapStartX * mapSize[1] + mapStartY;
        // Two extra rows and columns cover tiles only partly on screen.
        int numTilesY = (screenHeight / tileHeight) + 2;
        int numTilesX = (screenWidth / tileWidth) + 2;
        for (int col = 0; col < numTilesX; col++) {
            int tileIdx = startIdx + col * mapSize[1];
            int maxTileIdx = tileIdx + numTilesY;
            while (tileIdx < maxTileIdx) {
                // Indices past either end of the array are skipped, so the camera may sit partly
                // off the map.
                if ((tileIdx >= tiles.length) || (tileIdx < 0)) {
                    tileIdx++;
                    continue;
                }
                if (tiles[tileIdx] == -1) {
                    tileIdx++;
                    continue;
                }
                int tileImgIdx = tileIndex(tiles[tileIdx]);
                // The cell's pixel position is rebuilt from its index rather than the loop
                // counters.
                int tileX = (tileIdx / mapSize[1]) * tileWidth;
                int tileY = (tileIdx % mapSize[1]) * tileHeight;
                byte tileVariant = 0;
                byte tileType = (byte) (tileType(tiles[tileIdx]));
                // The variant passed to the draw call is the tile's top two bits, unchanged.
                switch (tileType) {
                case 0:
                    tileVariant = 0;
                    break;

                case 1:
                    tileVariant = 1;
                    break;

                case 2:
                    tileVariant = 2;
                    break;

                case 3:
                    tileVariant = 3;

                }
                // Tile images are fetched by id 250 plus the tile index, so index 63 reaches id
                // 313.
                GameGraphics.queueSpriteRegion(250 + tileImgIdx, tileX, tileY, 0, 0, tileWidth, tileHeight, 0x14, tileVariant, 10);
                tileIdx++;
            }
        }
    }

    /**
     * Only the grid arrays are dropped; tileNames and tileIds stay until loadMap replaces them.
     */
    public void releaseMapData() {
        tileMap = null;
        layerB = null;
        tiles = null;
        System.gc();
    }

    /**
     * Takes pixel coordinates; with no map loaded, or for an empty or off-map cell, the spot
     * counts as passable, otherwise the answer is bit 15 of the id paired with that tile's image.
     */
    public boolean isPassable(int col, int row) {
        if (tiles == null) {
            return true;
        }
        int tile = tileAt(col, row);
        if (tile == -1) {
            return true;
        }
        if (GameGraphics.getBit(tileIds[tileIndex(tile)], (byte) 15)) {
            return true;
        }
        return false;
    }

    /**
     * Turns a signed byte into 0 to 255, e.g. -56 gives 200, so a map may have up to 255 columns
     * and rows.
     */
    static int negativeToUnsigned(byte val) {
        int v = val;
        if (val < 0) {
            v += 256;
        }
        return v;
    }

    /**
     * Converts pixels to a cell by dividing by the tile size before applying the column-major
     * index.
     */
    private byte tileAt(int col, int row) {
        int tileX = col / tileWidth;
        int tileY = row / tileHeight;
        int tileIdx = tileX * mapSize[1] + tileY;
        // The out-of-range result equals the empty-cell value, so callers treat cells off the map
        // as empty; a row above or below the map would otherwise index into another column.
        if ((tileIdx < 0) || (tileIdx >= tiles.length) || (tileY < 0) || (tileY >= mapSize[1])) {
            return -1;
        }
        return tiles[tileIdx];
    }

    public void loadMap(String mapName) {
        tiles = null;
        tileIds = null;
        // Format: unsigned column and row counts, tile width and height, one byte per cell column
        // by column, a short entry count, then per entry a length-prefixed name and a short id. An
        // IOException is only printed, leaving fields as far as they were read; the stream is
        // closed either way.
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/mapdat/" + mapName));
        try {
            mapSize[0] = negativeToUnsigned(dis.readByte());
            mapSize[1] = negativeToUnsigned(dis.readByte());
            // Tile sizes are read as signed bytes, unlike the map dimensions.
            tileWidth = dis.readByte();
            tileHeight = dis.readByte();
            // The grid needs exactly columns times rows bytes; readFully throws if the stream
            // holds fewer.
            tiles = new byte[mapSize[0] * mapSize[1]];
            dis.readFully(tiles);
            short numSubImages = dis.readShort();
            tileNames = new String[numSubImages];
            tileIds = new short[numSubImages];
            for (int i = 0; i < tileNames.length; i++) {
                byte[] nameData = new byte[dis.readByte()];
                dis.readFully(nameData);
                // Names are decoded with the platform's default charset.
                tileNames[i] = new String(nameData);
                tileIds[i] = dis.readShort();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (IOException ex) {
            }
        }
    }

    short[][] layerB;

    byte[] tiles;

    byte mapIndex;

    /**
     * Each row needs at least three entries: element 0 is the camera x that fires it and element 2
     * is set to 1 once fired.
     */
    short triggers[][];

    short tileMap[][];

    int layerC[][];

    int layerD[][];

    int layerE[][];

    int layerF[][];

    int layerH[][];

    int reserved;

    short reserved2;

    byte reserved3;

    /**
     * Set by checkTriggers when any trigger fires and cleared only by selectMap.
     */
    boolean triggered;

    int pending;

    public static byte layerDepth = 0x14;

    /**
     * Read together with tileNames by position, looked up through a tile's low six bits.
     */
    short[] tileIds;

    String[] tileNames;

    /**
     * Element 0 holds the column count and element 1 the row count of the loaded map.
     */
    int mapSize[] = new int[2];

    int frameLimit = 60;

    /**
     * Pixel size of a tile, 24 until a map file supplies its own.
     */
    static byte tileWidth = 24;

    static byte tileHeight = 24;

    static int screenWidth;

    static int screenHeight;

    GameMain game;

    /**
     * Left edge of the view in map pixels; drawing positions are given in map pixels, not screen
     * pixels.
     */
    static int cameraX;

    static int cameraY;

    /**
     * Shared by every looping strip and kept above minus one image width.
     */
    static int scrollOffset = 0;

    boolean flags[];
}
