/*
 * Checks single rules that the screens rely on: RecordStorage's byte order and record ids, font
 * measuring and wrapping, image recolouring, score saving, enemy step scripts, pickups, and stage
 * order per difficulty. Where a rule hangs on GameScreen, its tables are replaced with small
 * hand-made ones or its fields are set directly, so the rule shows within a frame or two. Every
 * test starts from Phone.firstStart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules that the jobs rest on, each through the class that holds it. */
public class GameRulesTest {

    private MainGame game;

    @Before
    public void firstStartThenMainMenu() throws InterruptedException {
        game = Phone.firstStart();
    }

    @Test
    public void recordStorageKeepsIntsMostSignificantFirstAndRecordIds() {
        // 0x01020304 splits into 1, 2, 3, 4, and a value with its top bit set comes back through
        // fromBytes unchanged.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, RecordStorage.toBytes(0x01020304));
        byte[] crc = RecordStorage.toBytes(0xCBF43926);
        assertEquals(0xCBF43926, RecordStorage.fromBytes(crc[0], crc[1], crc[2], crc[3]));

        // The store is deleted first so ids start again at 1. Two adds create ids 1 and 2, and
        // setRecord on id 2 changes only that record.
        RecordStorage.deleteRecord("Rules");
        assertFalse(RecordStorage.recordExists("Rules"));
        RecordStorage.writeRecord("Rules", new byte[] {1});
        RecordStorage.writeRecord("Rules", new byte[] {2});
        assertTrue(RecordStorage.recordExists("Rules"));
        RecordStorage.writeRecord("Rules", 2, new byte[] {5});
        assertArrayEquals(new byte[] {1}, RecordStorage.readRecord("Rules", 1));
        assertArrayEquals(new byte[] {5}, RecordStorage.readRecord("Rules", 2));
        RecordStorage.deleteRecord("Rules");
        assertFalse(RecordStorage.recordExists("Rules"));
        assertNull(RecordStorage.openResource("/missing"));

        // a failed read leaves the store closed, so it can still be deleted
        RecordStorage.writeRecord("Rules", new byte[] {1});
        assertNull(RecordStorage.readRecord("Rules", 9));
        RecordStorage.deleteRecord("Rules");
        assertFalse(RecordStorage.recordExists("Rules"));
    }

    @Test
    public void fontsMeasureWithLetterSpacingAndWrapAtSpacesNewlinesAndWidth() {
        // An empty string measures 0 in the letter font.
        assertEquals(5 + 4 + 1, game.mainFont.measureText("Ab"));
        assertEquals(15, game.letterFont.measureText("YES"));
        assertEquals(0, game.letterFont.measureText(""));
        // in the main font 'a' and 'b' take 4 + 1, ' ' 2 + 1
        assertArrayEquals(new String[] {"aaaa ", "bbbb ", "cc"}, game.mainFont.wrapText("aaaa bbbb\ncc".toCharArray(), 30));
        // A word wider than the line is cut where it fills it: six 'a's take exactly 30, and a
        // seventh would make 35.
        assertArrayEquals(new String[] {"aaaaaa", "aaaa"}, game.mainFont.wrapText("aaaaaaaaaa".toCharArray(), 30));
    }

    @Test
    public void paletteRecolourMakesTheTitleFontWithAValidChunkCrc() {
        ImageRenderer renderer = game.getRenderer();
        renderer.images[70] = null;
        // Recolouring image 28 into slot 70 maps 0x010101 to 0xFFFFFE while image 28 keeps
        // 0x010101. A map whose source colour is not in the image leaves slot 70 with the original
        // colour.
        renderer.loadImageRecolored(28, 70, new int[] {0x010101}, new int[] {0xFFFFFE});
        assertNotNull(renderer.images[70]);
        assertEquals(0xFFFFFE, pixel(renderer.images[70]));
        renderer.loadImage(28);
        assertEquals(0x010101, pixel(renderer.images[28]));
        renderer.loadImageRecolored(28, 70, new int[] {0x123456}, new int[] {0xFFFFFE});
        assertEquals(0x010101, pixel(renderer.images[70]));
    }

    @Test
    public void saveScoreReplacesOnlyTheLowestStoredScoreAndOnlyWhenHigher() {
        // The seeded table runs from 3000000 at index 0 down to 200000 at index 8. A score of 100
        // changes nothing, while 250000 takes the place of the lowest.
        GameScreen play = new TitleScreen(game).game;
        game.score = 100;
        play.saveScore();
        assertEquals(200000, Phone.storedScore(8));
        game.score = 250000;
        play.saveScore();
        assertEquals(250000, Phone.storedScore(8));
        assertEquals(3000000, Phone.storedScore(0));
    }

    @Test
    public void enemyStepsGoOnJumpAndSwitchStateAndEasyHalvesHitPoints() {
        GameScreen play = new TitleScreen(game).game;
        // One enemy type and a script of five steps of three values. The first update moves the
        // enemy 4 of the step's 8. The second reaches step 1, which jumps to step 3, so the 99 in
        // step 2 never applies. think then switches to state 1 at its step 0.
        play.enemyTypeTable = new short[] {0, 0, 0, 0};
        play.enemyParamTable = new short[] {0, 4};
        play.enemyPosTable = new short[] {
            0, 8, -1,     // step 0: down 8, then the next step
            0, 0, 3,      // step 1: jump to step 3
            0, 99, -1,    // step 2: skipped
            1, 0, -3,     // step 3: switch to state 1
            0, 0, -1};    // state 1
        Enemy enemy = new Enemy(new short[] {3, 50, 0, 0}, play);
        assertEquals(10, enemy.attrs[0][4]);
        enemy.update();
        assertEquals(4, enemy.posY);
        enemy.update();
        assertEquals(3, enemy.step);
        assertEquals(4, enemy.posY);
        enemy.think();
        assertEquals(1, enemy.state);
        assertEquals(0, enemy.step);

        // an aimed shot that starts right on the ship
        play.shotTypeTable = new short[] {0, 0, 0, 0};
        play.shotParamTable = new short[] {0, 0};
        play.shotPosTable = new short[] {0, 0};
        play.weaponTable = new short[] {96, 8, 16, 0, 4, 0};
        enemy.lastTick = play.progress;
        play.playerX = enemy.posX + 8;
        play.playerY = enemy.posY + 16;
        enemy.processEvents();
        assertEquals(96, play.sprites[99 * 7 + 5]);
        assertEquals(0, play.sprites[99 * 7 + 3]);

        // Easy halves the hit points from 10 to 5.
        game.difficulty = 0;
        assertEquals(5, new Enemy(new short[] {3, 50, 0, 0}, play).attrs[0][4]);
    }

    @Test
    public void pickupsRaiseHealthWeaponAndBombsUpToTheirLimits() {
        GameScreen play = Phone.startStage("New Game");
        // From health 50, kind 1 adds 4 and counts a kill, and kind 3 raises health to the cap of
        // 90. Kind 2 steps the weapon from 2 to 3, then stops at 4, yet goes from 6 to 7. Two kind
        // 4 pickups leave 3 bombs.
        play.health = 50;
        collect(play, 1);
        assertEquals(54, play.health);
        assertEquals(1, play.kills);
        collect(play, 3);
        assertEquals(90, play.health);
        collect(play, 2);
        assertEquals(3, play.shotType);
        collect(play, 2);
        collect(play, 2);
        assertEquals(4, play.shotType);
        play.shotType = 6;
        collect(play, 2);
        assertEquals(7, play.shotType);
        collect(play, 4);
        collect(play, 4);
        assertEquals(3, play.bombs);
    }

    @Test
    public void stagesPerDifficultyLeadToTheNextLevelOrToThatDifficultysEnding() {
        // Easy's run ends after two stages with its own text and leaves byte 36 at 0. Hard,
        // started at stage number 3, moves on to 4 and then ends, setting byte 36 to 2.
        game.difficulty = 0;
        GameScreen play = Phone.startStage("New Game");
        clearStage(play);
        assertEquals(2, play.level);
        clearStage(play);
        assertEquals(8, game.getStateIndex());
        assertTrue(Arrays.toString(Phone.menu().rows).contains("cinder and ash"));
        assertEquals(0, RecordStorage.readRecord("FM", 1)[36]);

        game.difficulty = 2;
        game.changeState((byte) 3);
        play = Phone.startStage("New Game");
        game.stageNumber = 3;
        clearStage(play);
        assertEquals(4, play.level);
        assertEquals(4, game.stageNumber);
        clearStage(play);
        assertEquals(8, game.getStateIndex());
        assertTrue(Arrays.toString(Phone.menu().rows).contains("hero of the sky"));
        assertEquals(2, RecordStorage.readRecord("FM", 1)[36]);
    }

    private static int pixel(Image image) {
        int[] rgb = new int[1];
        // Reads the top-left pixel and drops its alpha byte.
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** A pickup of this kind falls onto the ship. */
    private static void collect(GameScreen play, int kind) {
        // Each effect is five shorts: kind, x, y and two zeros. It is placed 6 up and to the left
        // of the ship, matching the offset Phone.fight adds when steering onto effects.
        play.effects[0] = (short) kind;
        play.effects[1] = (short) (play.playerX - 6);
        play.effects[2] = (short) (play.playerY - 6);
        play.effects[3] = 0;
        play.effects[4] = 0;
        Phone.frames(1);
    }

    /** The boss is down and the tally has run: a key goes on. */
    private static void clearStage(GameScreen play) {
        TitleScreen title = Phone.title();
        // Setting the tally mode with endTick 200 ticks back makes the next 53 count as pressed
        // after a finished tally.
        title.mode = GameScreen.STATE_LEVEL;
        title.endTick = play.tick - 200;
        Phone.press(53);
    }
}
