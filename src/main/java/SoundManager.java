/*
 * Keeps sound players and the audio, vibration and backlight switches in static state. playTrack
 * stops what is playing, records the track and loop flag, and starts a thread on the single
 * registered instance. That instance's run loads, rewinds and starts the MIDI player. The sound
 * and vibration switches persist in a two-record store read at construction, so the constructor
 * must run before playTrack or stopAll.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager implements Runnable {

    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;
    private static boolean flashEnabled = true;
    private static Player[] players;
    private static int currentTrack;
    private static boolean loop;
    private static SoundManager instance;
    private static Display display;

    protected SoundManager(short playerCount, Display display) {
        SoundManager.display = display;
        players = new Player[playerCount];
        loadSettings();
        // run needs this instance; playTrack starts its threads on it.
        SoundManager.instance = this;
    }

    private static synchronized void loadPlayer(int index) {
        try {
            // Tracks load from "/<index>.mid"; a failed load leaves the slot null and the track
            // silent.
            players[index] = Manager.createPlayer(RecordStorage.openResource("/" + index + ".mid"), "audio/midi");
            players[index].realize();
        } catch (Exception exception) {
        }
    }

    public static synchronized void playTrack(int trackIndex, boolean loopPlayback) {
        if (!soundEnabled) {
            return;
        }
        try {
            stopAll();
            loop = loopPlayback;
            currentTrack = trackIndex;
            new Thread(instance).start();
        } catch (Exception exception) {
        }
    }

    private static synchronized void stopPlayer(int trackIndex) {
        try {
            // Acts only on the current track, so stopAll stops at most that one player. Deallocate
            // returns it to REALIZED, so run prefetches it again rather than reloading it.
            if (currentTrack == trackIndex && players[trackIndex] != null) {
                players[trackIndex].stop();
                players[trackIndex].deallocate();
            }
        } catch (Exception exception) {
        }
    }

    public static synchronized void stopAll() {
        for (int i = 0; i < players.length; ++i) {
            if (players[i] == null) {
                continue;
            }
            stopPlayer(i);
        }
    }

    public static synchronized void vibrate() {
        if (!vibrationEnabled) {
            return;
        }
        try {
            display.vibrate(500);
        } catch (Exception exception) {
        }
    }

    public static void flashBacklight() {
        if (!flashEnabled) {
            return;
        }
        // The game loop calls this every frame, so each call starts a new 10000 ms flash request.
        display.flashBacklight(10000);
    }

    private static void loadSettings() {
        if (RecordStorage.recordExists("GameEffect")) {
            // Record 1 holds the sound flag and record 2 the vibration flag, one byte each, with
            // nonzero meaning on.
            byte[] soundData = RecordStorage.readRecord("GameEffect", 1);
            byte[] vibData = RecordStorage.readRecord("GameEffect", 2);
            // The setters also write the values back and, when sound is off, stop the current
            // track.
            SoundManager.setSoundEnabled(soundData[0] != 0);
            SoundManager.setVibrationEnabled(vibData[0] != 0);
        } else {
            // When the record is missing, writes two one-byte records with both switches on,
            // matching the reads above.
            RecordStorage.deleteRecord("GameEffect");
            RecordStorage.writeRecord("GameEffect", new byte[]{1});
            RecordStorage.writeRecord("GameEffect", new byte[]{1});
        }
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static synchronized void setSoundEnabled(boolean enabled) {
        RecordStorage.writeRecord("GameEffect", 1, new byte[]{(byte) (enabled ? 1 : 0)});
        soundEnabled = enabled;
        if (!soundEnabled) {
            // Switching sound off stops the current track at once; switching it on plays nothing
            // until the next playTrack.
            stopPlayer(currentTrack);
        }
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static synchronized void setVibrationEnabled(boolean enabled) {
        RecordStorage.writeRecord("GameEffect", 2, new byte[]{(byte) (enabled ? 1 : 0)});
        vibrationEnabled = enabled;
    }

    public final void run() {
        // Shares the lock of the static synchronized methods, so a stop cannot interleave with
        // starting playback.
        synchronized (SoundManager.class) {
            try {
                // A missing or closed player is rebuilt; a realized one is reused.
                if (players[currentTrack] == null || players[currentTrack].getState() == Player.CLOSED) {
                    loadPlayer(currentTrack);
                }
                if (players[currentTrack] != null) {
                    if (players[currentTrack].getState() != Player.CLOSED && players[currentTrack].getState() != Player.PREFETCHED) {
                        try {
                            players[currentTrack].prefetch();
                        } catch (Exception exception) {
                        }
                    }
                    if (loop) {
                        // -1 loops without end and 1 plays once.
                        players[currentTrack].setLoopCount(-1);
                    } else {
                        players[currentTrack].setLoopCount(1);
                    }
                    try {
                        // Rewinds so a reused player starts from the beginning.
                        players[currentTrack].setMediaTime(0L);
                    } catch (Exception exception) {
                    }
                    try {
                        players[currentTrack].start();
                    } catch (Exception exception) {
                    }
                }
            } catch (Exception exception) {
            }
        }
    }
}
