/*
 * Entry point: the first startApp builds and starts the game canvas, and destroyApp stops sound.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    private boolean started = false;

    public void startApp() {
        if (!started) {
            MainGame loop = new MainGame(this, (byte) 0, (short) 71, (short) 10);
            loop.start();
            started = true;
        }
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {
        SoundManager.stopAll();
    }
}
