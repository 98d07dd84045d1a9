/*
 * Walks left from the main menu's first entry to exit and confirms it. After the 30 frames of
 * state 21 the MIDlet is still the host's current one, and the next frame ends it, so
 * MicroEmulator's bridge no longer holds a context for it.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Job 16: the exit entry shows the credits for 30 frames, then ends the MIDlet. */
public class ExitTest {
    @Test(timeout = 60000)
    public void exitShowsTheCreditsThenEndsTheMIDlet() throws Exception {
        Game.start();
        Game.menu();
        Game.key(-3);
        Game.key(-5);
        Game.until(21, 1);
        Game.frames(30);
        assertEquals(21, GameCanvas.state);
        assertSame(Game.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
        Game.frames(1);
        assertNotSame(Game.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
        assertNull(org.microemu.MIDletBridge.getMIDletContext(Game.midlet));
    }
}
