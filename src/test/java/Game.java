import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the real GameMIDlet in MicroEmulator's headless host (one per test JVM, so one per test
 * class), then, for most tests, pauses its frame thread so that each test drives the frames itself: every frame is the canvas's repaint and
 * serviceRepaints, painted on the host's event thread as the MIDlet's own thread would. A frame
 * that prints an exception fails the test.
 */
final class Game {
    static GameMIDlet midlet;
    static GameCanvas canvas;
    static GameMain main;
    /** The state the canvas showed in when the host first displayed it. */
    static int shownState;
    static final ByteArrayOutputStream err = new ByteArrayOutputStream();

    /** Launches the MIDlet and leaves its frame thread running. */
    static void launch() throws Exception {
        final PrintStream out = System.err;
        System.setErr(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                err.write(b);
                out.write(b);
            }
        }, true));
        org.microemu.app.Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
            "--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        long end = System.currentTimeMillis() + 20000;
        while (GameMIDlet.instance == null || GameMIDlet.instance.canvas == null
                || Display.getDisplay(GameMIDlet.instance).getCurrent() != GameMIDlet.instance.canvas) {
            if (System.currentTimeMillis() > end) {
                fail("the MIDlet did not show its canvas");
            }
            Thread.sleep(10);
        }
        midlet = GameMIDlet.instance;
        canvas = midlet.canvas;
        main = canvas.gameState;
        shownState = GameCanvas.state;
    }

    /**
     * Launches the MIDlet for a test class that drives the frames itself, and takes it from the
     * music prompt through the loading screens to the main menu.
     */
    static void start() throws Exception {
        launch();
        pause();
        key(-5);
        until(17, 60);
        frames(12);
        key(-5);
        until(2, 20);
    }

    /** Stops the MIDlet's frame thread, as the host does with pauseApp. */
    static void pause() throws InterruptedException {
        Thread frames = midlet.frameThread;
        midlet.pauseApp();
        if (frames != null) {
            frames.join();
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            err.reset();
            canvas.repaint();
            canvas.serviceRepaints();
            if (err.size() > 0) {
                fail("state " + GameCanvas.state + " printed: " + err);
            }
        }
    }

    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    /** Runs frames until the canvas is in state, failing after max frames. */
    static void until(int state, int max) {
        for (int i = 0; i < max && GameCanvas.state != state; i++) {
            frames(1);
        }
        assertEquals("state after " + max + " frames", state, GameCanvas.state);
    }

    /** The main menu, ready for a confirm (drawMenu takes one after 3 frames). */
    static void menu() {
        GameCanvas.changeState((byte) 2);
        frames(5);
    }

    /** Starts stage 0 from the main menu and runs its loading bar and fade-in into play. */
    static PlayerSprite play() {
        menu();
        key(-5);
        until(1, 1);
        until(14, 20);
        until(7, 30);
        return main.player;
    }
}
