import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMidlet once in MicroEmulator's headless host, holds its loop thread
 * as the host's pause does (the MIDlet stays alive), then steps its MainGame frame by frame
 * (update, then paint) and feeds it key codes.
 */
final class Phone {

    static MIDlet midlet;
    static MainGame game;
    private static Graphics graphics;

    private Phone() {
    }

    /**
     * GameMidlet is started once and shared by every test. Stores live in memory, so they last
     * only as long as the JVM.
     */
    static synchronized MainGame start() throws InterruptedException {
        if (game != null) {
            return game;
        }
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                        "--propertiesjad", "AircraftGear.jad", "GameMidlet"});
            }
        });
        // Daemon, so the host thread does not keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        // Waits up to 10 seconds (500 × 20 ms) for MainGame to be current.
        for (int i = 0; i < 500 && game == null; i++) {
            Thread.sleep(20);
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof MainGame) {
                game = (MainGame) Display.getDisplay(midlet).getCurrent();
            }
        }
        if (game == null) {
            throw new IllegalStateException("GameMidlet did not show its MainGame");
        }
        // Stops the loop thread and gives it 300 ms to do so, so that frames run only on the test
        // thread.
        game.paused = true;
        Thread.sleep(300);
        graphics = Image.createImage(game.getWidth(), game.getHeight()).getGraphics();
        return game;
    }

    /** A first start's records (MainGame seeds them, as startApp's MainGame does), then the main menu. */
    static MainGame firstStart() throws InterruptedException {
        start();
        // Without the FM store, the new MainGame seeds the records as on a first start.
        RecordStorage.deleteRecord("FM");
        new MainGame((GameMidlet) midlet, (byte) 0, (short) 71, (short) 10);
        game.sceneId = 0;
        game.menuSelection = 0;
        game.score = 0;
        game.difficulty = 1;
        game.changeState((byte) 3);
        return game;
    }

    /** The high-score record's last byte: 1 once Normal is finished, 2 once Hard is. */
    static void unlock(int level) {
        // Needs record 1 of FM, which firstStart seeds.
        byte[] record = RecordStorage.readRecord("FM", 1);
        record[36] = (byte) level;
        RecordStorage.writeRecord("FM", 1, record);
    }

    static int storedScore(int index) {
        byte[] record = RecordStorage.readRecord("FM", 1);
        return RecordStorage.fromBytes(record[index * 4], record[index * 4 + 1], record[index * 4 + 2], record[index * 4 + 3]);
    }

    /** The nine stored scores, lowest first. */
    static int[] storedScores() {
        int[] scores = new int[9];
        for (int i = 0; i < 9; i++) {
            scores[i] = storedScore(i);
        }
        Arrays.sort(scores);
        return scores;
    }

    /** One pass of the game loop: update, then paint. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.updateState();
            game.paint(graphics);
        }
    }

    /**
     * Press and release with no frame between them, so keys that act while held do not move the
     * ship.
     */
    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    /** Holds a key down for the given number of frames. */
    static void hold(int keyCode, int count) {
        game.keyPressed(keyCode);
        frames(count);
        game.keyReleased(keyCode);
    }

    static MenuScreen menu() {
        return (MenuScreen) game.states[game.getStateIndex()];
    }

    static TitleScreen title() {
        return (TitleScreen) game.states[9];
    }

    static GameScreen play() {
        return title().game;
    }

    /** In the main menu, moves to the option with this label and selects it. */
    static void choose(String label) {
        MenuScreen menu = menu();
        // First to the top, then down, failing at the last option instead of looping forever.
        while (menu.selectedIndex > 0) {
            press(-1);
        }
        while (!menu.options[menu.selectedIndex].equals(label)) {
            if (menu.selectedIndex == menu.options.length - 1) {
                throw new AssertionError("no option " + label);
            }
            press(-2);
        }
        press(-6);
    }

    /** From the main menu: the option, START on its story, then frames until the ship can act. */
    static GameScreen startStage(String option) {
        choose(option);
        press(-6);
        // Tick above 57 is when the ship can act; 200 frames caps a stage that never starts.
        for (int i = 0; i < 200 && (title().mode != GameScreen.STATE_PLAY || play().tick <= 57); i++) {
            frames(1);
        }
        return play();
    }

    /** One frame with the digit key that moves the ship towards (x, y); a frame without keys when there. */
    static void steer(int x, int y) {
        GameScreen play = play();
        int dx = Integer.signum(x - play.playerX);
        int dy = Integer.signum(y - play.playerY);
        // The ship moves 5 per frame, so being within 2 counts as there; otherwise it would
        // overshoot back and forth.
        if (Math.abs(x - play.playerX) < 3) {
            dx = 0;
        }
        if (Math.abs(y - play.playerY) < 3) {
            dy = 0;
        }
        // Keys '1' to '9' laid out as the keypad, with the row from dy and the column from dx. 0
        // means no key.
        int key = new int[][] {{49, 50, 51}, {52, 0, 54}, {55, 56, 57}}[dy + 1][dx + 1];
        if (key == 0) {
            frames(1);
        } else {
            hold(key, 1);
        }
    }

    /**
     * One frame of a player: chases a falling pickup, else stands below the lowest part of an
     * enemy that can be hit, a little to its left so that the beam or laser reaches it while its
     * bullets, fired from further right, pass by.
     */
    static void fight() {
        GameScreen play = play();
        // An effect with -1 as its first value is empty. The +6 undoes the offset a pickup is
        // placed at.
        for (int i = 0; i < 20; i++) {
            if (play.effects[i * 5] != -1) {
                steer(play.effects[i * 5 + 1] + 6, play.effects[i * 5 + 2] + 6);
                return;
            }
        }
        int bottom = play.screenHeight - 11;
        int targetX = play.playerX;
        int lowest = Integer.MIN_VALUE;
        for (int i = 0; i < play.enemies.length; i++) {
            Enemy enemy = play.enemies[i];
            if (enemy == null || enemy.lastActiveTick != 0 || enemy.attrs == null) {
                continue;
            }
            for (int j = 0; j < enemy.attrs.length; j++) {
                int y = enemy.posY + enemy.attrs[j][1] + enemy.attrs[j][3];
                // Only parts with hit points left, on screen, and at least 40 above the bottom
                // row.
                if (enemy.attrs[j][4] > 0 && y > lowest && y > 0 && y < bottom - 40) {
                    lowest = y;
                    // 3 left of the part, as the comment above fight explains.
                    targetX = enemy.posX + enemy.attrs[j][0] - 3;
                }
            }
        }
        steer(targetX, bottom);
    }
}
