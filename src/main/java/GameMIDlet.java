import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start. Shows the one GameCanvas on the music prompt (state 26) and paints one frame of its
 * state machine every FRAME_PERIOD ms, until pauseApp or destroyApp stops the frame thread.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    static final int FRAME_PERIOD = 80;
    static GameMIDlet instance;
    GameCanvas canvas;
    volatile Thread frameThread;

    protected void startApp() {
        instance = this;
        if (canvas == null) {
            canvas = new GameCanvas();
            GameCanvas.changeState((byte) 26);
        }
        Display.getDisplay(this).setCurrent(canvas);
        frameThread = new Thread(this);
        frameThread.start();
    }

    protected void pauseApp() {
        frameThread = null;
    }

    protected void destroyApp(boolean unconditional) {
        frameThread = null;
    }

    public void run() {
        Thread current = Thread.currentThread();
        while (frameThread == current) {
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(FRAME_PERIOD);
            } catch (InterruptedException ex) {
            }
        }
    }

    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
