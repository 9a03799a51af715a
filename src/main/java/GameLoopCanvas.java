/*
 * Runs a fixed-rate game loop on its own thread and forwards ticks, painting and key events to the
 * current entry of states, which a subclass fills. Each of these calls is synchronized on the
 * canvas, so updates, painting and key handling do not overlap. hideNotify pauses the loop, and
 * showNotify defers the state's resume to the loop thread. paint can centre a 128x128 play area
 * and fill the borders around it.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameLoopCanvas extends Canvas implements Runnable {

    protected byte stateIndex;
    protected GameState[] states;
    private ImageRenderer renderer;
    private static Random random;
    private int frameMillis = 100;
    private MIDlet midlet;
    protected boolean finished;
    protected boolean paused;
    protected boolean resumePending;
    private boolean centered = true;
    private int extraUpdates;
    protected static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int offsetX;
    private int offsetY;
    private int borderColor;

    public GameLoopCanvas(MIDlet parent, short imageCount, short audioPlayers) {
        midlet = parent;
        setFullScreenMode(true);
        renderer = new ImageRenderer(imageCount);
        // The SoundManager constructor registers the instance itself, so the object need not be
        // kept here.
        new SoundManager(audioPlayers, Display.getDisplay(parent));
    }

    public final void start() {
        new Thread(this).start();
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected final synchronized void pauseState() {
        states[stateIndex].pause();
    }

    protected final synchronized void resumeState() {
        states[stateIndex].resume();
    }

    protected synchronized void paint(Graphics g) {
        g.setFont(font);
        renderer.setGraphics(g);
        // States draw in play-area coordinates; the offsets stay 0 unless setCentered(true, ...)
        // has run.
        renderer.translate(offsetX, offsetY);
        states[stateIndex].paint(renderer);

        // Fill the borders around the centred 128x128 play area
        if (offsetY > 0 || offsetX > 0) {
            renderer.translate(-offsetX, -offsetY);
            renderer.setClip(0, 0, getWidth(), getHeight());
            renderer.setDrawColor(borderColor);
        }

        if (offsetY > 0) {
            renderer.fillRect(0, 0, getWidth(), offsetY);
            // The extra row covers the pixel lost when >>1 rounds down: height 209 gives offsetY
            // 40 and a bottom band from 168 of 41 rows, reaching 209.
            renderer.fillRect(0, 128 + offsetY, getWidth(), offsetY + 1);
        }

        if (offsetX > 0) {
            renderer.fillRect(0, offsetY, offsetX, 128);
            renderer.fillRect(128 + offsetX, offsetY, offsetX + 1, 128);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        states[stateIndex].onKeyReleased(keyCode);
    }

    protected synchronized void keyPressed(int keyCode) {
        states[stateIndex].onKeyPressed(keyCode);
    }

    protected final synchronized void updateState() {
        states[stateIndex].update();
    }

    public final void setFrameDelay(int delay) {
        frameMillis = delay;
    }

    public void run() {
        while (!finished) {
            long elapsed;
            // Each tick runs extraUpdates + 1 updates and gets that many frame periods; with 66 ms
            // and no extra updates, a 20 ms tick then sleeps 46 ms.
            int delay = frameMillis * (extraUpdates + 1);
            long t0 = System.currentTimeMillis();
            if (!paused) {
                // A resume requested by showNotify runs here, on the loop thread, before the next
                // update.
                if (resumePending) {
                    resumeState();
                    resumePending = false;
                }
                for (int i = 0; i <= extraUpdates; ++i) {
                    updateState();
                }
                repaint();
                // Blocks until paint has finished, so the next update cannot start mid-frame.
                serviceRepaints();
                SoundManager.flashBacklight();
            }
            if ((elapsed = System.currentTimeMillis() - t0) < delay) {
                try {
                    Thread.sleep(delay - elapsed);
                } catch (Exception exception) {
                }
            }
        }
        // Leaving the loop after stop() ends the MIDlet.
        midlet.notifyDestroyed();
    }

    public final ImageRenderer getRenderer() {
        return renderer;
    }

    public final int getStateIndex() {
        return stateIndex;
    }

    // Returns a random value in the range 0..max-1
    public static int randomInt(int max) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        int n = 0;
        while ((n = Math.abs(random.nextInt()) % (max + 1)) == 0);
        return n - 1;
    }

    public final void stop() {
        finished = true;
    }

    protected void hideNotify() {
        paused = true;
        pauseState();
    }

    protected void showNotify() {
        if (paused) {
            paused = false;
            // Only flags the resume; run applies it on its next tick.
            resumePending = true;
        } else {
            // When the canvas was not paused, recomputes the offsets from the current screen size.
            setCentered(centered, borderColor);
        }
    }

    public final void setCentered(boolean centered, int color) {
        this.centered = centered;
        if (this.centered) {
            // Halves the spare space, so width 176 gives offsetX 24; the border colour is stored
            // only when centring.
            offsetX = getWidth() - 128 >> 1;
            offsetY = getHeight() - 128 >> 1;
            borderColor = color;
        } else {
            offsetX = 0;
            offsetY = 0;
        }
    }

    public final String readAppProperty(String key) {
        try {
            return midlet.getAppProperty(key);
        } catch (Exception exception) {
            return null;
        }
    }
}
