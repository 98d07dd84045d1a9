/*
 * Checks the game's resources through its own loaders: each image in IMAGE_NAMES, the three maps
 * and their tile images, two enemies' clip and frame tables, and what the readers keep of a
 * truncated or missing file. Game.start runs once per class, and all tests share its GameMain and
 * TileMap, so a map loaded by one test is still loaded in the next.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The images, maps and enemy frame tables the code opens, read the way the game reads them. */
public class DataTest {
    @BeforeClass
    public static void start() throws Exception {
        // Runs once: launches the MIDlet and leaves it on the main menu with its frame thread
        // stopped.
        Game.start();
    }

    @Test(timeout = 60000)
    public void everyImageLoads() {
        for (int i = 0; i < GameGraphics.IMAGE_NAMES.length; i++) {
            assertNotNull(GameGraphics.IMAGE_NAMES[i], GameGraphics.getImage(i));
        }
        // state 31 cuts regions from image 46 with Graphics.drawRegion, which throws outside it
        GameCanvas.changeState((byte) 31);
        // until fails on any frame that prints to System.err, so these 20 frames must reach state
        // 12 with no drawing exception.
        Game.until(12, 20);
    }

    @Test(timeout = 60000)
    public void mapsKeepTheEnemiesRowsInTheView() {
        TileMap map = Game.main.screen;
        String[] names = {"map0.dat", "map1.dat", "map2.dat"};
        for (int m = 0; m < names.length; m++) {
            map.loadMap(names[m]);
            assertEquals(40, map.mapSize[0]);
            assertEquals(24, TileMap.tileWidth);
            assertEquals(24, TileMap.tileHeight);
            assertEquals(map.mapSize[0] * map.mapSize[1], map.tiles.length);
            GameGraphics.loadMapImages(map.tileNames, 1);
            for (int t = 0; t < map.tileNames.length; t++) {
                // The t-th tile name's image is expected at map image id 250 + t.
                assertNotNull(map.tileNames[t], GameGraphics.getMapImage(250 + t, 0));
            }
            // With a 320-pixel-high view, the bound below means cameraY lies from -129 to 123
            // after the reset to the origin.
            map.resetCamera(0, 0);
            // enemies stand with their feet at y 160 to 190 and are up to 37 tall
            assertTrue(TileMap.cameraY <= 160 - 37 && TileMap.cameraY + 320 > 190);
        }
    }

    @Test(timeout = 60000)
    public void frameTablesHoldAFramePerFrame2Value() {
        String[] names = {"enemy1mid", "enemy02small"};
        int[][] boxes = {{18, 33}, {19, 37}};
        int[] frames = {16, 15};
        for (int e = 0; e < names.length; e++) {
            byte[][] clips = Game.main.readClipTable(names[e] + "clip.dat");
            byte[][] table = Game.main.readFrameData(names[e] + "frame.dat");
            assertArrayEquals(new byte[] {0, 0, (byte) boxes[e][0], (byte) boxes[e][1]}, clips[0]);
            assertTrue(table.length >= frames[e]);
            for (int f = 0; f < table.length; f++) {
                // Frame rows are groups of five bytes, and the first byte of each group must index
                // an existing clip row.
                assertEquals(0, table[f].length % 5);
                for (int p = 0; p < table[f].length; p += 5) {
                    assertTrue(table[f][p] < clips.length);
                }
            }
        }
    }

    @Test(timeout = 60000)
    public void readersKeepWhatTheyReadOfATruncatedFile() {
        TileMap map = Game.main.screen;
        // The cut file still yields a 40 by 10 map with all 400 tile slots, while tileIds stays
        // null.
        map.loadMap("truncated.dat");
        assertEquals(40, map.mapSize[0]);
        assertEquals(10, map.mapSize[1]);
        assertEquals(400, map.tiles.length);
        assertNull(map.tileIds);

        byte[][] clips = Game.main.readClipTable("truncatedclip.dat");
        // Three clip rows are allocated, and the second holds 5 followed by zeros.
        assertEquals(3, clips.length);
        assertArrayEquals(new byte[] {0, 0, 18, 33}, clips[0]);
        assertArrayEquals(new byte[] {5, 0, 0, 0}, clips[1]);

        byte[][] frames = Game.main.readFrameData("truncatedframe.dat");
        assertEquals(3, frames.length);
        assertEquals(5, frames[0].length);
        assertNull(frames[2]);

        // A file that cannot be opened gives null, not an exception.
        assertNull(Game.main.readFrameData("missing.dat"));
    }
}
