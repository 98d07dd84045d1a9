/*
 * Checks the small rules the play tests rest on, mostly by calling the game's methods directly
 * rather than through frames: draw-queue order, box overlap, damage, weapon and layer states,
 * spawn timing and stage ends, integer maths, map edges, patrol steps, queued draw slots, ranks,
 * steps, random ranges, text wrapping and the saved record. All tests share the launched MIDlet
 * and its statics, so those that use drawCount, the record store or the loaded map set them first.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on. */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test(timeout = 60000)
    public void theDrawQueueSortsByZAndKeepsEqualZInQueueOrder() throws Exception {
        // drawCount is zeroed before and after, so nothing queued by frames mixes into the order.
        GameGraphics.drawCount = 0;
        int[] z = {5, 3, 5, 1, 3};
        for (int i = 0; i < z.length; i++) {
            GameGraphics.queueText((byte) 4, "" + i, 0, 0, 20, 0, z[i]);
        }
        // sortSprites is private, so reflection calls it; z 5,3,5,1,3 must come out as 3,1,4,0,2:
        // ascending z, with ties (1 and 4, 0 and 2) in queue order.
        Method sort = GameCanvas.class.getDeclaredMethod("sortSprites");
        sort.setAccessible(true);
        sort.invoke(Game.canvas);
        StringBuffer order = new StringBuffer();
        for (int k = 0; k < GameGraphics.drawCount; k++) {
            order.append(GameGraphics.texts[GameGraphics.drawOrder[k]]);
        }
        GameGraphics.drawCount = 0;
        assertEquals("31402", order.toString());
    }

    @Test
    public void boxesThatTouchOverlap() {
        // y is the bottom edge: the first box spans x 0..10 and y 0..10
        assertTrue(GameGraphics.overlaps(0, 10, 10, 10, 10, 10, 10, 10));
        // Touching counts: the second box at x 10 meets the first's edge, while one pixel further
        // (x 11) misses.
        assertFalse(GameGraphics.overlaps(0, 10, 10, 10, 11, 10, 10, 10));
        // A box 20 high with its bottom at 30 starts at y 10 and touches; with its bottom at 31 it
        // starts at 11 and misses.
        assertTrue(GameGraphics.overlaps(0, 10, 10, 10, 0, 30, 10, 20));
        assertFalse(GameGraphics.overlaps(0, 10, 10, 10, 0, 31, 10, 20));
    }

    @Test
    public void damageSparesTheInvulnerableTheStunnedAndTheDying() {
        PlayerSprite enemy = new PlayerSprite(0, 0, 6, 0, 1, (byte) 25);
        // From 25 hp, takeDamage leaves 15 and 4 invulnerable ticks, during which neither
        // takeDamage nor reduceHealth lowers hp.
        enemy.takeDamage(10, 0);
        assertEquals(15, enemy.hp);
        assertEquals(4, enemy.invulnTimer);
        enemy.takeDamage(10, 0);
        enemy.reduceHealth(10);
        assertEquals(15, enemy.hp);
        enemy.invulnTimer = 0;
        // Stunned, takeDamage is ignored but reduceHealth still takes 5 and sets no
        // invulnerability; in layer 7, dying, neither takes anything.
        enemy.stunned = true;
        enemy.takeDamage(10, 0);
        assertEquals(15, enemy.hp);
        enemy.reduceHealth(5);
        assertEquals(10, enemy.hp);
        assertEquals(0, enemy.invulnTimer);
        enemy.stunned = false;
        enemy.setState((byte) 7);
        enemy.takeDamage(10, 0);
        enemy.reduceHealth(10);
        assertEquals(10, enemy.hp);
    }

    @Test
    public void anIntStateChangesTheWeaponAndAByteTheLayer() {
        PlayerSprite player = new PlayerSprite(Game.main);
        player.x = 100;
        player.y = 100;
        // An int state picks the weapon: 3 moves the crosshair by -29 and +5 and sets damage 200,
        // and repeating it moves nothing.
        player.setState(3);
        assertEquals(71, player.x);
        assertEquals(105, player.y);
        assertEquals(200, player.damage);
        player.setState(3);
        assertEquals(71, player.x);
        // Weapon 0 restores the position and damage 10 and keeps 3 as prevState.
        player.setState(0);
        assertEquals(100, player.x);
        assertEquals(100, player.y);
        assertEquals(10, player.damage);
        assertEquals(3, player.prevState);
        // A byte sets the layer and leaves the weapon; weapon 2 puts the layer back to 10 with
        // damage 30.
        player.setState((byte) 3);
        assertEquals(0, player.state);
        assertEquals(3, player.layer);
        player.setState(2);
        assertEquals(10, player.layer);
        assertEquals(30, player.damage);

        // only an enemy's death is a kill
        int kills = GameCanvas.killCount;
        int score = GameMain.score;
        // Layer 7 on the player counts nothing; on a new enemy it adds a kill and 200 points.
        player.setState((byte) 7);
        assertEquals(kills, GameCanvas.killCount);
        new PlayerSprite(0, 0, 8, 0, 1, (byte) 25).setState((byte) 7);
        assertEquals(kills + 1, GameCanvas.killCount);
        assertEquals(score + 200, GameMain.score);
    }

    @Test
    public void spawnRowsFireOnTheirTickAndStagesEndPastTheirLastTick() {
        GameMain game = Game.main;
        game.loadSpawnTable(0);
        game.sprites = new Vector();
        int crates = GameMain.animations.size();
        GameMain.tick = 20;
        // At tick 20 stage 0's row adds one sprite and one crate, and at tick 21 nothing more.
        game.spawnForStage(0);
        assertEquals(1, game.sprites.size());
        assertEquals(crates + 1, GameMain.animations.size());
        GameMain.tick = 21;
        game.spawnForStage(0);
        assertEquals(1, game.sprites.size());

        GameCanvas.changeState((byte) 7);
        GameMain.tick = 1701;
        // At 1701 with an enemy left, stage 0 stays in play, while stage 7 at 2801 ends even with
        // it.
        game.checkEndConditions();
        assertEquals("an enemy is left", 7, GameCanvas.state);
        game.stage = 7;
        GameMain.tick = 2801;
        game.checkEndConditions();
        assertEquals(30, GameCanvas.state);
        GameCanvas.changeState((byte) 7);
        // With no sprites stage 6 stays in play, stage 0 ends, and stage 5 stays at 1701 and ends
        // at 1741.
        game.sprites.removeAllElements();
        game.stage = 6;
        game.checkEndConditions();
        assertEquals("stage 6 never ends here", 7, GameCanvas.state);
        game.stage = 0;
        game.checkEndConditions();
        assertEquals(30, GameCanvas.state);
        GameCanvas.changeState((byte) 7);
        game.stage = 5;
        GameMain.tick = 1701;
        game.checkEndConditions();
        assertEquals("stage 5 spawns up to tick 1740", 7, GameCanvas.state);
        GameMain.tick = 1741;
        game.checkEndConditions();
        assertEquals(30, GameCanvas.state);
    }

    @Test
    public void squareRootsHoldAboveTenThousand() {
        // isqrt floors (2 gives 1) and stays exact for 40000 and 1000000; atan2Degrees(100, 100)
        // is 45.
        assertEquals(1, TileMap.isqrt(2));
        assertEquals(200, TileMap.isqrt(40000));
        assertEquals(1000, TileMap.isqrt(1000000));
        assertEquals(200, GameCanvas.isqrt(40000));
        assertEquals(45, GameCanvas.atan2Degrees(100, 100));
    }

    @Test
    public void rowsOffTheMapAreEmpty() {
        TileMap map = Game.main.screen;
        map.loadMap("map0.dat");
        // map0 is solid at x 24 in row 8 (y 192); y 432 below the map and y -48 above it read as
        // passable.
        assertFalse("the ground strip", map.isPassable(24, 8 * 24));
        assertTrue("below the map", map.isPassable(0, 18 * 24));
        assertTrue("above the map", map.isPassable(24, -2 * 24));
    }

    @Test
    public void aPatrolStepsOnceAndTurnsAtTheGround() {
        Game.main.screen.loadMap("map0.dat");
        PlayerSprite enemy = new PlayerSprite(0, 0, 6, 25, 1, (byte) 25);
        // With a long patrolRange, one moveWithPlatform call steps the enemy 5 pixels.
        enemy.patrolRange = 10000;
        enemy.x = 100;
        Game.main.player.moveWithPlatform(enemy, Game.main.player, 0);
        assertEquals(105, enemy.x);
        // At y 202, inside the ground row, it does not move and turns round instead.
        enemy.y = 8 * 24 + 10;
        Game.main.player.moveWithPlatform(enemy, Game.main.player, 0);
        assertEquals(105, enemy.x);
        assertTrue(enemy.flipped);
    }

    @Test
    public void queuedDrawsKeepTheirImageFillAndSize() {
        TileMap.setCamera(0, 0);
        GameGraphics.drawCount = 0;
        // drawLoopingStrip queues image 7 first.
        TileMap.drawLoopingStrip(7, 0, 1, 4);
        assertEquals(7, GameGraphics.imageIds[GameGraphics.drawOrder[0]]);
        int slot = GameGraphics.nextSlot;
        GameGraphics.queueRectShapeFilled((byte) 1, 0, 0, 10, 10, true, 20, 0, 1);
        // Resetting nextSlot makes the outline reuse the filled rect's slot, and filledFlags must
        // turn false there.
        GameGraphics.nextSlot = slot;
        GameGraphics.queueRectShape((byte) 1, 0, 0, 10, 10, 20, 0, 1);
        assertFalse(GameGraphics.filledFlags[slot]);
        slot = GameGraphics.nextSlot;
        // 200 is stored as the signed byte -56 and must read back as 200.
        GameGraphics.queueSpriteRect(7, 0, 0, new byte[] {0, 0, (byte) 200, 40}, 20, (byte) 0, 1);
        assertEquals(200, GameGraphics.srcW[slot]);
        GameGraphics.drawCount = 0;

        // getImage returns the same object each time, as does TRANSFORM_NONE, while a mirror gives
        // a different image.
        javax.microedition.lcdui.Image image = GameGraphics.getImage(5);
        assertNotSame(image, GameGraphics.getTransformedImage(5, GameGraphics.TRANSFORM_MIRROR));
        assertSame(image, GameGraphics.getImage(5));
        assertSame(image, GameGraphics.getTransformedImage(5, GameGraphics.TRANSFORM_NONE));
    }

    @Test
    public void ranksComeInBandsOfTen() {
        // By percent: 90 and above, even 127, give 0; 89 gives 1, 70 gives 2, 69 gives 3, 50 gives
        // 4, 40 gives 5, and 39 or 0 give 6.
        int[] percent = {127, 90, 89, 70, 69, 50, 40, 39, 0};
        int[] rank = {0, 0, 1, 2, 3, 4, 5, 6, 6};
        for (int i = 0; i < percent.length; i++) {
            assertEquals(percent[i] + "%", rank[i], Game.canvas.rankFor((byte) percent[i]));
        }
    }

    @Test
    public void aStepIsAQuarterOfTheWayAndNeverNothing() {
        // A quarter of the gap truncated toward zero: 115/4 is 28 and -50/4 is -12; for a gap of 3
        // and -3 a quarter is 0, and the result is 10, 10.
        assertArrayEquals(new int[] {28, -12}, GameMain.computeStep(100, 50, 215, 0, 4));
        assertArrayEquals(new int[] {10, 10}, GameMain.computeStep(0, 0, 3, -3, 4));
    }

    @Test
    public void randomRangeTakesTheLowerBoundAndNotTheUpper() {
        boolean low = false;
        for (int i = 0; i < 2000; i++) {
            // randomRange stays in [lower, upper) whichever argument is larger, -3 is drawn within
            // 2000 tries, and equal bounds give that bound.
            int r = GameMain.randomRange(180, 120);
            assertTrue(r >= 120 && r < 180);
            int s = GameMain.randomRange(-3, 3);
            assertTrue(s >= -3 && s < 3);
            low |= s == -3;
        }
        assertTrue(low);
        assertEquals(5, GameMain.randomRange(5, 5));
    }

    @Test
    public void textIsCutIntoLinesOfAFixedLength() {
        // wrapText returns length/11 + 1 slots: 25 letters give 3 lines, 22 give two full lines
        // and a null, and the empty string one null.
        assertArrayEquals(new String[] {"abcdefghijk", "lmnopqrstuv", "wxy"},
            Game.canvas.wrapText("abcdefghijklmnopqrstuvwxy", 11));
        assertArrayEquals(new String[] {"abcdefghijk", "lmnopqrstuv", null},
            Game.canvas.wrapText("abcdefghijklmnopqrstuv", 11));
        assertArrayEquals(new String[] {null}, Game.canvas.wrapText("", 11));
        // splitText cuts 20 letters into lines of 9, 9 and 2, and the empty string into none.
        Vector lines = Game.canvas.splitText("abcdefghijklmnopqrst");
        assertEquals(3, lines.size());
        assertEquals("st", lines.elementAt(2));
        assertEquals(0, Game.canvas.splitText("").size());
    }

    @Test
    public void theRecordHoldsEightScoresThenTheUnlockedStages() throws Exception {
        // On an empty store loadRecord still returns true and leaves the scores in memory.
        RecordStore.deleteRecordStore("kbz");
        GameCanvas.bestScores[0] = 55;
        assertTrue(GameMain.loadRecord());
        assertEquals("an empty store leaves the scores", 55, GameCanvas.bestScores[0]);
        for (int i = 0; i < 8; i++) {
            GameCanvas.bestScores[i] = 1000 + i;
            GameCanvas.levelUnlocked[i] = (byte) (i % 2);
        }
        // Two saves still leave one record: 8 ints of scores, then 8 bytes of unlocked flags.
        Game.main.saveRecord();
        Game.main.saveRecord();
        RecordStore store = RecordStore.openRecordStore("kbz", false);
        assertEquals(1, store.getNumRecords());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        for (int i = 0; i < 8; i++) {
            assertEquals(1000 + i, in.readInt());
        }
        for (int i = 0; i < 8; i++) {
            assertEquals(i % 2, in.readByte());
        }
        GameCanvas.bestScores[7] = 0;
        GameCanvas.levelUnlocked[7] = 0;
        // Reloading restores the entries zeroed in memory.
        assertTrue(GameMain.loadRecord());
        assertEquals(1007, GameCanvas.bestScores[7]);
        assertEquals(1, GameCanvas.levelUnlocked[7]);
    }
}
