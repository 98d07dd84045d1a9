/*
 * Drives the menus and screens with key presses, mostly from Game.menu's main menu: the music
 * prompt's right soft, each main menu entry, the stage map, best scores, help and about, and
 * reading the saved record back. Each test leaves the shared MIDlet wherever its last step took
 * it, so the next one sets its own screen with Game.menu or changeState.
 */
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 2, 13, 14, 15 and 17, and the music prompt's other answer. */
public class ScreensTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test(timeout = 60000)
    public void rightSoftOnTheMusicPromptTurnsTheMusicOff() {
        // Right soft on the music prompt (state 26) mutes the sound and goes to state 12.
        GameCanvas.changeState((byte) 26);
        Game.key(-7);
        Game.frames(1);
        assertTrue(Game.canvas.soundMuted);
        assertEquals(12, GameCanvas.state);
    }

    @Test(timeout = 60000)
    public void mainMenuOpensEachOfItsSixEntries() {
        int[] opens = {1, 22, 25, 5, 6, 21};
        for (int entry = 0; entry < opens.length; entry++) {
            Game.menu();
            for (int k = 0; k < entry; k++) {
                // Entry n takes n presses alternating right and 6, so both must move right; the
                // six entries open states 1, 22, 25, 5, 6 and 21.
                Game.key(k % 2 == 0 ? -4 : 54);
            }
            Game.key(-5);
            Game.frames(1);
            assertEquals("entry " + entry, opens[entry], GameCanvas.state);
        }
        // left from the first entry wraps to exit, and 5 confirms too
        Game.menu();
        // Left from the first entry wraps to exit, and 5 confirms like fire.
        Game.key(-3);
        Game.key(53);
        Game.frames(1);
        assertEquals(21, GameCanvas.state);
    }

    @Test(timeout = 60000)
    public void mapMovesOverFiveSpotsAndStartsThatStage() {
        GameCanvas.levelUnlocked[2] = 0;
        Game.menu();
        Game.key(-4);
        Game.key(-5);
        Game.until(22, 1);
        // Left from spot 0 wraps to 4, then right, right and 6 go 0, 1, 2, so the map has five
        // spots.
        Game.key(-3);
        assertEquals(4, GameCanvas.selectedIndex);
        Game.key(-4);
        Game.key(-4);
        Game.key(54);
        assertEquals(2, GameCanvas.selectedIndex);
        Game.frames(6);
        // Stage 2 is locked, so fire stays on the map; once it is unlocked, fire loads stage 2.
        Game.key(-5);
        Game.frames(1);
        assertEquals("a locked stage does not start", 22, GameCanvas.state);
        assertEquals(0, GameCanvas.levelUnlocked[2]);
        GameCanvas.levelUnlocked[2] = 1;
        Game.frames(6);
        Game.key(-5);
        Game.frames(1);
        assertEquals(1, GameCanvas.state);
        assertEquals(2, Game.main.stage);
        Game.until(7, 50);
        GameCanvas.changeState((byte) 22);
        Game.frames(2);
        // Right soft leaves the map for the main menu.
        Game.key(-7);
        assertEquals(2, GameCanvas.state);
    }

    @Test(timeout = 60000)
    public void bestScoresFlipPagesAndReturn() {
        GameCanvas.bestScores[4] = 777;
        Game.menu();
        Game.key(-4);
        Game.key(-4);
        Game.key(-5);
        Game.until(25, 1);
        Game.frames(1);
        // Right turns to page 1 and left back to 0; right soft returns to the main menu.
        Game.key(-4);
        assertEquals(1, GameCanvas.pageIndex);
        Game.frames(1);
        Game.key(-3);
        assertEquals(0, GameCanvas.pageIndex);
        Game.key(-7);
        assertEquals(2, GameCanvas.state);
    }

    @Test(timeout = 60000)
    public void helpAndAboutReturnToTheScreenThatOpenedThem() {
        Game.menu();
        // Three lefts from the first entry reach help.
        Game.key(-3);
        Game.key(-3);
        Game.key(-3);
        Game.key(-5);
        Game.until(5, 1);
        Game.frames(1);
        // After the first frame pageIndex holds the page count: 26 lines at 6 per page round up to
        // 5.
        int pages = GameCanvas.pageIndex;
        // the title, 15 lines of description and 10 of keys: 26 lines, 5 pages of 6
        assertEquals(5, pages);
        // Six presses of right stop at the last page, 4, and left moves back to 3.
        for (int k = 0; k < pages + 1; k++) {
            Game.key(-4);
            Game.frames(1);
        }
        assertEquals(pages - 1, GameCanvas.frameCounter);
        Game.key(-3);
        assertEquals(pages - 2, GameCanvas.frameCounter);
        Game.key(-7);
        assertEquals(2, GameCanvas.state);

        Game.menu();
        // About is two lefts away, and right soft returns from it too.
        Game.key(-3);
        Game.key(-3);
        Game.key(-5);
        Game.until(6, 1);
        Game.frames(1);
        Game.key(-7);
        assertEquals(2, GameCanvas.state);

        // from the in-game menu bar, help and about return to the bar
        Game.play();
        Game.key(-7);
        Game.until(3, 1);
        // Bar entries 1 and 2 open help (5) and about (6), and right soft returns to the bar (3).
        for (int entry = 1; entry <= 2; entry++) {
            Game.frames(8);
            for (int k = 0; k < entry; k++) {
                Game.key(-4);
            }
            Game.key(-5);
            Game.frames(1);
            assertEquals(4 + entry, GameCanvas.state);
            Game.key(-7);
            Game.frames(1);
            assertEquals(3, GameCanvas.state);
        }
    }

    @Test(timeout = 60000)
    public void theSavedRecordIsReadBackAtTheNextStart() throws Exception {
        GameCanvas.bestScores[1] = 4321;
        GameCanvas.levelUnlocked[3] = 1;
        // loading a stage saves the record (GameMain.onStateChange(16))
        Game.play();
        // One record of 8 ints and 8 bytes, 40 bytes, holds the values set above.
        RecordStore store = RecordStore.openRecordStore("kbz", false);
        assertEquals(8 * 4 + 8, store.getRecord(1).length);
        store.closeRecordStore();
        GameCanvas.bestScores[1] = 0;
        GameCanvas.levelUnlocked[3] = 0;
        // the loading screen after "press any key" reads it
        GameCanvas.changeState((byte) 24);
        Game.until(2, 20);
        assertEquals(4321, GameCanvas.bestScores[1]);
        assertEquals(1, GameCanvas.levelUnlocked[3]);
    }
}
