/*
 * Plays the game end to end through Phone, pressing key codes, stepping frames (update, then
 * paint) and checking state indices, menu labels and fields of the play screen. Before each test,
 * Phone.firstStart deletes and reseeds the high-score record, sets difficulty 1 (Normal) and shows
 * state 3, the main menu. The MainGame is shared across tests, so each one begins from those same
 * records and that menu. Key codes follow Phone: 49 to 57 steer, -1 and -2 move through menus, and
 * -6 and -7 answer the left and right labels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Each job of the game, played through GameMidlet's MainGame with its keys. */
public class GameJobsTest {

    /**
     * The one MainGame that Phone keeps; Phone.start returns the same instance to every test.
     */
    private MainGame game;

    @Before
    public void firstStartThenMainMenu() throws InterruptedException {
        game = Phone.firstStart();
    }

    @Test
    public void startAsksForSoundThenShowsSplashTitleAndMainMenu() {
        // Back to state 0, which offers YES and NO on its labels after two frames.
        game.changeState((byte) 0);
        Phone.frames(2);
        assertEquals("YES", Phone.menu().leftLabel);
        assertEquals("NO", Phone.menu().rightLabel);
        // YES (-6) turns sound on and shows state 1. After 47 frames the game has moved itself on
        // to state 2, where 53 leads to the main menu.
        Phone.press(-6);
        assertTrue(SoundManager.isSoundEnabled());
        assertEquals(1, game.getStateIndex());
        Phone.frames(47);
        assertEquals(2, game.getStateIndex());
        Phone.press(53);
        assertEquals(3, game.getStateIndex());
        assertArrayEquals(new String[] {"New Game", "High Score", "Settings", "Instructions", "About"}, Phone.menu().options);
        // Asked again, NO (-7) turns sound off, and state 1 follows just the same.
        game.changeState((byte) 0);
        Phone.press(-7);
        assertFalse(SoundManager.isSoundEnabled());
        assertEquals(1, game.getStateIndex());
    }

    @Test
    public void mainMenuMovesThroughItsOptionsAndExitEndsTheLoop() {
        MenuScreen menu = Phone.menu();
        // From New Game at index 0, -2 and 56 each step down, reaching Settings, and 50 steps back
        // up to High Score.
        Phone.press(-2);
        Phone.press(56);
        assertEquals("Settings", menu.options[menu.selectedIndex]);
        Phone.press(50);
        assertEquals("High Score", menu.options[menu.selectedIndex]);
        // Nine steps down stop at About, the last of five entries, and nine steps up stop at 0, so
        // selection is clamped rather than wrapped.
        for (int i = 0; i < 9; i++) {
            Phone.press(-2);
        }
        assertEquals("About", menu.options[menu.selectedIndex]);
        for (int i = 0; i < 9; i++) {
            Phone.press(-1);
        }
        assertEquals(0, menu.selectedIndex);
        // A second, separate MainGame is used so that -7 in its main menu can set finished without
        // touching the shared game.
        MainGame other = new MainGame((GameMidlet) Phone.midlet, (byte) 0, (short) 71, (short) 10);
        other.changeState((byte) 3);
        other.keyPressed(-7);
        assertTrue(other.finished);
    }

    @Test
    public void newGameTellsItsStoryThenLoadsAndPlaysStageOne() {
        // New Game leads to state 7, the story with START on its left label; after 20 frames its
        // scroll offset has turned negative.
        Phone.choose("New Game");
        assertEquals(7, game.getStateIndex());
        assertEquals("START", Phone.menu().leftLabel);
        Phone.frames(20);
        assertTrue(Phone.menu().scrollOffset < 0);
        // START leads to state 9, whose TitleScreen begins in mode 0. After 19 frames all 70 image
        // slots are filled, and the mode has become play on level and stage 1.
        Phone.press(-6);
        assertEquals(9, game.getStateIndex());
        TitleScreen title = Phone.title();
        assertEquals(0, title.mode);
        Phone.frames(19);
        for (int i = 0; i < 70; i++) {
            assertNotNull("image " + i, game.getRenderer().images[i]);
        }
        assertEquals(GameScreen.STATE_PLAY, title.mode);
        assertEquals(1, game.sceneId);
        assertEquals(1, title.game.level);
        assertEquals(1, game.stageNumber);
        // Eighty frames of play are enough for the stage's progress counter to have moved above 0.
        Phone.frames(80);
        assertTrue(title.game.progress > 0);
    }

    @Test
    public void shipMovesInsideTheScreenFiresSwitchesWeaponAndDropsTheUltraBomb() {
        GameScreen play = Phone.startStage("New Game");
        int x = play.playerX;
        int y = play.playerY;
        // Each held frame moves the ship 5 pixels. So 54 for two frames gives x + 10 and 50 gives
        // y − 10, while 49 moves up and left, restoring x and reaching y − 20.
        Phone.hold(54, 2);
        assertEquals(x + 10, play.playerX);
        Phone.hold(50, 2);
        assertEquals(y - 10, play.playerY);
        Phone.hold(49, 2);
        assertEquals(x, play.playerX);
        assertEquals(y - 20, play.playerY);
        // Held long enough, the ship stops at fixed margins: x at screenWidth − 11 on the right
        // and 6 on the left, y at 6 at the top and screenHeight − 11 at the bottom.
        Phone.hold(-4, 60);
        assertEquals(play.screenWidth - 11, play.playerX);
        Phone.hold(-1, 60);
        assertEquals(6, play.playerY);
        Phone.hold(55, 60);
        assertEquals(6, play.playerX);
        assertEquals(play.screenHeight - 11, play.playerY);
        // Sprites of owner 1 exist after these holds alone, without a fire key ever being pressed.
        assertTrue(countSprites(play, 1) > 0);

        // Key 35 cycles the weapon from shot type 2 to 6 and back to 2.
        Phone.press(35);
        assertEquals(6, play.shotType);
        Phone.press(35);
        assertEquals(2, play.shotType);

        // Waits, at most until progress 200, for a live enemy (lastActiveTick 0) whose y lies
        // between 0 and 59. If none appears, target stays null and the assert below fails.
        Enemy target = null;
        while (target == null && play.progress < 200) {
            Phone.frames(1);
            for (int i = 0; i < play.enemies.length; i++) {
                Enemy enemy = play.enemies[i];
                if (enemy != null && enemy.lastActiveTick == 0 && enemy.posY >= 0 && enemy.posY < 60) {
                    target = enemy;
                }
            }
        }
        assertNotNull(target);
        // The first part's value 4 is read before the bomb so the drop can be measured.
        int hitPoints = target.attrs[0][4];
        // Key 48 drops the bomb, and one frame later the bomb count reads 1. Within 20 frames the
        // target has lost at least 1500 and is no longer live.
        Phone.press(48);
        Phone.frames(1);
        assertEquals(1, play.bombs);
        Phone.frames(20);
        assertTrue(target.attrs[0][4] <= hitPoints - 1500);
        assertTrue(target.lastActiveTick != 0);
    }

    @Test
    public void enemiesFromTheLevelDataShootHurtTheShipAndDropPickups() {
        GameScreen play = Phone.startStage("New Game");
        // Steps frames until spawnIndex has left 0. The enemy found must then carry the first
        // three levelData values as its type, x and y.
        while (play.spawnIndex == 0 && play.progress < 100) {
            Phone.frames(1);
        }
        Enemy first = null;
        for (int i = 0; i < play.enemies.length; i++) {
            if (play.enemies[i] != null) {
                first = play.enemies[i];
            }
        }
        assertEquals(play.levelData[0], first.type);
        assertEquals(play.levelData[1], first.posX);
        assertEquals(play.levelData[2], first.posY);

        // standing below it, the ship is hit by its shots
        boolean shot = false;
        // Health starts at 90. The ship is steered 6 to the right of the spawn x at the bottom row
        // until health drops or progress reaches 200, and owner 2 sprites are watched for along
        // the way.
        while (play.health == 90 && play.progress < 200) {
            Phone.steer(play.levelData[1] + 6, play.screenHeight - 11);
            shot |= countSprites(play, 2) > 0;
        }
        assertTrue(shot);
        assertTrue(play.health < 90);

        // the carrier at spawn 13 drops a weapon pickup; shot-down fighters drop health
        short end = play.levelData[play.levelData.length - 1];
        // Up to 2000 fight frames, until the weapon has left type 2 and at least one kill has been
        // counted.
        for (int i = 0; i < 2000 && (play.shotType == 2 || play.kills == 0) && play.progress < end; i++) {
            Phone.fight();
        }
        assertEquals(3, play.shotType);
        assertTrue(play.kills > 0);
    }

    @Test
    public void lastShipLostOffersContinueThenGameOverAndTheHighScore() {
        // Losing the last ship brings up the Continue? mode. Key 53 accepts it: credits then read
        // 2, and the ship returns with 3 extra lives and health 90.
        GameScreen play = Phone.startStage("New Game");
        TitleScreen title = Phone.title();
        loseLastShip(play);
        assertEquals(GameScreen.STATE_CONTINUE, title.mode);
        Phone.press(53);
        assertEquals(GameScreen.STATE_PLAY, title.mode);
        assertEquals(2, play.credits);
        assertEquals(3, play.extraLives);
        assertEquals(90, play.health);

        // A score high enough for the table is set before the second loss. Key 54 then changes the
        // choice so 53 gives game over, and after five frames 53 leads to state 10, the high-score
        // screen.
        game.score = 1200000;
        loseLastShip(play);
        assertEquals(GameScreen.STATE_CONTINUE, title.mode);
        Phone.press(54);
        Phone.press(53);
        assertEquals(GameScreen.STATE_GAMEOVER, title.mode);
        Phone.frames(5);
        Phone.press(53);
        assertEquals(10, game.getStateIndex());
        // scoreData holds nine four-byte ints, highest first. Bytes 16 to 19 are the fifth score,
        // where 1200000 falls among the seeded values.
        byte[] scores = Phone.menu().scoreData;
        assertEquals(1200000, RecordStorage.fromBytes(scores[16], scores[17], scores[18], scores[19]));

        // without credits: game over at once on Normal, Continue? still on Easy
        for (int difficulty = 1; difficulty >= 0; difficulty--) {
            // Normal, then Easy, each from a fresh stage with credits set to 0. changeState(3)
            // returns to the main menu so that New Game can be chosen again.
            game.difficulty = (byte) difficulty;
            game.changeState((byte) 3);
            play = Phone.startStage("New Game");
            play.credits = 0;
            loseLastShip(play);
            assertEquals(difficulty == 0 ? GameScreen.STATE_CONTINUE : GameScreen.STATE_GAMEOVER, Phone.title().mode);
        }
    }

    @Test
    public void clearedStagesAddTheTallyAndNormalEndsAfterStageThreeWithItsEnding() {
        // Plays the whole Normal run by mode. Continue? is always accepted, the tally is passed
        // once it has been shown long enough, play uses Phone.fight, and any other mode just steps
        // a frame. The 40000 bound ends the loop if state 9 is never left.
        GameScreen play = Phone.startStage("New Game");
        TitleScreen title = Phone.title();
        Phone.press(35);
        int stage = 1;
        int[] stored = null;
        for (int i = 0; i < 40000 && game.getStateIndex() == 9; i++) {
            if (title.mode == GameScreen.STATE_CONTINUE) {
                Phone.press(53);
            } else if (title.mode == GameScreen.STATE_LEVEL && play.tick - title.endTick > 93 + play.kills) {
                int total = game.score + play.extraLives * 30000 + play.bombs * 30000 + play.kills * 1000;
                // The table is read before the key so that the check after the ending compares
                // against the scores as they were before the final save.
                stored = Phone.storedScores();
                Phone.press(53);
                // Still in state 9 means the next stage has started; otherwise the run has ended,
                // and the checks below apply.
                if (game.getStateIndex() == 9) {
                    stage++;
                    assertEquals(total, game.score);
                    assertEquals(stage, play.level);
                    assertEquals(stage, game.stageNumber);
                    assertEquals(GameScreen.STATE_PLAY, title.mode);
                }
            } else if (title.mode == GameScreen.STATE_PLAY) {
                Phone.fight();
            } else {
                Phone.frames(1);
            }
        }
        // Normal ends after stage 3 in state 8, the ending, and the record's byte 36 becomes 1.
        assertEquals(3, stage);
        assertEquals(8, game.getStateIndex());
        assertEquals(1, RecordStorage.readRecord("FM", 1)[36]);
        // the final score replaces the lowest stored score if higher, whichever slot a Continue? left lowest
        stored[0] = Math.max(stored[0], game.score);
        Arrays.sort(stored);
        assertArrayEquals(stored, Phone.storedScores());
        // The ending's rows hold its text, and FINISH (-6) leads back to the main menu.
        assertTrue(Arrays.toString(Phone.menu().rows).contains("Challenge a higher level"));
        assertEquals("FINISH", Phone.menu().leftLabel);
        Phone.press(-6);
        assertEquals(3, game.getStateIndex());
    }

    @Test
    public void inGameMenuPausesResumesOpensSettingsAndLeavesForTheMainMenu() {
        GameScreen play = Phone.startStage("New Game");
        TitleScreen title = Phone.title();
        // Key -7 in play opens the in-game menu, scene 6, and progress stays still over ten frames
        // while it is shown.
        Phone.press(-7);
        assertEquals(GameScreen.STATE_MENU, title.mode);
        assertEquals(6, game.sceneId);
        int progress = play.progress;
        Phone.frames(10);
        assertEquals(progress, play.progress);

        // Key -2 then -5 picks the second entry, which shows state 4. Key -7 there returns to
        // state 9 with the same TitleScreen, still in menu mode.
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(4, game.getStateIndex());
        Phone.press(-7);
        assertEquals(9, game.getStateIndex());
        Phone.frames(3);
        assertSame(title, Phone.title());
        assertEquals(GameScreen.STATE_MENU, title.mode);
        // Key -1 back to the first entry and -5 resume play, and progress moves again.
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(GameScreen.STATE_PLAY, title.mode);
        Phone.frames(5);
        assertTrue(play.progress > progress);

        // Key -6 leaves for the main menu, which now lists Resume Game first. Choosing it brings
        // back the same GameScreen, still in menu mode, so -5 is needed before level 1 goes on.
        Phone.press(-6);
        assertEquals(3, game.getStateIndex());
        assertEquals("Resume Game", Phone.menu().options[0]);
        Phone.choose("Resume Game");
        Phone.frames(25);
        assertSame(play, Phone.play());
        assertEquals(GameScreen.STATE_MENU, title.mode);
        progress = play.progress;
        Phone.press(-5);
        Phone.frames(5);
        assertEquals(1, play.level);
        assertTrue(play.progress > progress);

        // Key -7, two steps down and -5 pick the third entry, back to the main menu with Resume
        // Game still offered.
        Phone.press(-7);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(3, game.getStateIndex());
        assertEquals("Resume Game", Phone.menu().options[0]);
    }

    @Test
    public void bossRushIsOfferedOnceUnlockedAndHoldsOnlyTheBosses() {
        // Boss Rush is absent until unlock(2). Entering the main menu again then shows it as the
        // second option.
        assertFalse(Arrays.asList(Phone.menu().options).contains("Boss Rush"));
        Phone.unlock(2);
        game.changeState((byte) 3);
        assertEquals("Boss Rush", Phone.menu().options[1]);
        GameScreen play = Phone.startStage("Boss Rush");
        // In game mode 2, levelData is the four values of a single spawn and the weapon starts at
        // shot type 4. By progress 71 exactly one enemy is out.
        assertEquals(2, game.gameMode);
        assertArrayEquals(new short[] {18, 33, -84, 70}, play.levelData);
        assertEquals(4, play.shotType);
        while (play.progress < 71) {
            Phone.frames(1);
        }
        assertEquals(1, play.enemyCount);
    }

    @Test
    public void highScoreSortsTheNineScoresAndRewritesTheRecord() {
        // The record is nine unordered scores at four bytes each, followed by byte 36 set to 1: 37
        // bytes in all.
        int[] scores = {400, 9000, 100, 7000, 300, 8000, 200, 600, 5000};
        byte[] record = new byte[37];
        for (int i = 0; i < 9; i++) {
            System.arraycopy(RecordStorage.toBytes(scores[i]), 0, record, i * 4, 4);
        }
        record[36] = 1;
        RecordStorage.writeRecord("FM", 1, record);
        // After 60 frames of the high-score screen the record holds the scores highest first, and
        // byte 36 is still 1.
        Phone.choose("High Score");
        assertEquals(10, game.getStateIndex());
        Phone.frames(60);
        int[] best = {9000, 8000, 7000, 5000, 600, 400, 300, 200, 100};
        for (int i = 0; i < 9; i++) {
            assertEquals(best[i], Phone.storedScore(i));
        }
        assertEquals(1, RecordStorage.readRecord("FM", 1)[36]);
        Phone.press(-7);
        assertEquals(3, game.getStateIndex());
    }

    @Test
    public void settingsAreKeptAcrossARestartAndHardNeedsTheUnlock() {
        Phone.choose("Settings");
        MenuScreen settings = Phone.menu();
        // sound on and off, then vibration on and off, each read back by a new start
        for (int toggle = 0; toggle < 4; toggle++) {
            if (toggle == 2) {
                Phone.press(-2);
            }
            boolean sound = SoundManager.isSoundEnabled();
            boolean vibration = SoundManager.isVibrationEnabled();
            Phone.press(-6);
            assertEquals(toggle < 2 ? !sound : sound, SoundManager.isSoundEnabled());
            assertEquals(toggle < 2 ? vibration : !vibration, SoundManager.isVibrationEnabled());
            assertEquals(SoundManager.isSoundEnabled() ? "On" : "Off", settings.options[0]);
            sound = SoundManager.isSoundEnabled();
            vibration = SoundManager.isVibrationEnabled();
            new MainGame((GameMidlet) Phone.midlet, (byte) 0, (short) 71, (short) 10);
            assertEquals(sound, SoundManager.isSoundEnabled());
            assertEquals(vibration, SoundManager.isVibrationEnabled());
        }

        // The third option is difficulty: -6 goes from Normal to Easy and back to Normal, reaching
        // Hard (difficulty 2) only after unlock(1).
        Phone.press(-2);
        assertEquals("Normal", settings.options[2]);
        Phone.press(-6);
        assertEquals("Easy", settings.options[2]);
        Phone.press(-6);
        assertEquals("Normal", settings.options[2]);
        Phone.unlock(1);
        Phone.press(-6);
        assertEquals("Hard", settings.options[2]);
        assertEquals(2, game.difficulty);
        Phone.press(-7);
        assertEquals(3, game.getStateIndex());
    }

    @Test
    public void instructionsAndAboutWrapTheirTextScrollAndShowTheVersion() {
        // The Instructions text is wrapped into more than ten rows, each no wider than the menu
        // width minus 40 once its trailing space is trimmed.
        Phone.choose("Instructions");
        MenuScreen menu = Phone.menu();
        assertTrue(menu.rows.length > 10);
        for (int i = 0; i < menu.rows.length; i++) {
            assertTrue(menu.rows[i], game.mainFont.measureText(menu.rows[i].trim()) <= menu.width - 40);
        }
        Phone.frames(1);
        // One -2 per row is more than enough to scroll to the end, where the offset stops at
        // scrollLimit. One -1 then moves it back by 11.
        for (int i = 0; i < menu.rows.length; i++) {
            Phone.press(-2);
            Phone.frames(1);
        }
        assertTrue(menu.scrollOffset < 0);
        assertEquals(menu.scrollLimit, menu.scrollOffset);
        Phone.press(-1);
        assertEquals(menu.scrollLimit + 11, menu.scrollOffset);
        Phone.press(-7);

        // The third row of About is the version text, kept with its trailing space.
        Phone.choose("About");
        assertEquals("V.1.0.0 ", Phone.menu().rows[2]);
    }

    @Test
    public void hostPauseOpensTheInGameMenuAndShowNotifyResumesTheLoop() throws InterruptedException {
        GameScreen play = Phone.startStage("New Game");
        TitleScreen title = Phone.title();
        // hideNotify sets paused and opens the in-game menu, scene 6. showNotify clears paused and
        // leaves resumePending set, which is waited on for up to two seconds until it is cleared.
        game.hideNotify();
        assertTrue(game.paused);
        assertEquals(GameScreen.STATE_MENU, title.mode);
        assertEquals(6, game.sceneId);
        game.showNotify();
        assertFalse(game.paused);
        for (int i = 0; i < 100 && game.resumePending; i++) {
            Thread.sleep(20);
        }
        // paused is set again straight away so the test's own frames are the only ones stepped.
        // The menu must still be showing, since returning from the host pause does not resume
        // play.
        game.paused = true;
        assertFalse(game.resumePending);
        assertEquals(GameScreen.STATE_MENU, title.mode);
        Thread.sleep(200);
        int progress = play.progress;
        // Key -5 resumes play, and progress advances within three frames.
        Phone.press(-5);
        Phone.frames(3);
        assertEquals(GameScreen.STATE_PLAY, title.mode);
        assertTrue(play.progress > progress);
    }

    /**
     * Sprites are a flat array of seven values each, the first being the owner; only the first 100
     * entries are counted.
     */
    private static int countSprites(GameScreen play, int owner) {
        int count = 0;
        for (int i = 0; i < 100; i++) {
            if (play.sprites[i * 7] == owner) {
                count++;
            }
        }
        return count;
    }

    /** The ship on its last life is shot down, as a hit does it: no health, hit now. */
    private static void loseLastShip(GameScreen play) {
        // extraLives 1 makes this the last ship, and the 20 frames carry the loss through to the
        // next mode.
        play.extraLives = 1;
        play.health = 0;
        play.lastActionTick = play.tick;
        Phone.frames(20);
    }
}
