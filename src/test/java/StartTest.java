/*
 * Launches the game, then drives it by queuing key presses on the display thread and polling the
 * static GameCanvas.state until each expected state appears. Along the way it checks sound, the
 * enemy clip and frame arrays, and the error log.
 */
import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the MIDlet and its own frame thread take the game from the music prompt to the menu. */
public class StartTest {
    /**
     * Game.key runs through callSerially, on the display's serial thread rather than the test
     * thread.
     */
    static void press(final int code) {
        Display.getDisplay(Game.midlet).callSerially(new Runnable() {
            public void run() {
                Game.key(code);
            }
        });
    }

    /**
     * Polls every 5 ms for up to 20 seconds, so the assertion fails only when the deadline passes
     * first.
     */
    static void await(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (GameCanvas.state != state && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(state, GameCanvas.state);
    }

    @Test(timeout = 90000)
    public void opensOnTheMusicPromptAndGoesOnToTheMenu() throws Exception {
        Game.launch();
        assertEquals(26, Game.shownState);
        press(-5);
        await(12);
        assertFalse(Game.canvas.soundMuted);
        await(23);
        await(17);
        assertEquals(1, GameMain.enemy1midClips.length);
        assertEquals(16, Game.main.enemy1midFrames.length);
        assertEquals(1, GameMain.enemy02smallClips.length);
        assertEquals(15, Game.main.enemy02smallFrames.length);
        // Holds the next press until more than 20 frames have been counted.
        while (GameCanvas.frameCounter <= 20) {
            Thread.sleep(5);
        }
        press(53);
        await(24);
        await(2);
        // Fails if the error log contains "Exception", and shows the log as the failure message.
        assertTrue(Game.err.toString(), Game.err.toString().indexOf("Exception") < 0);
    }
}
