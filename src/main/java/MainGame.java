/**
 * Concrete game canvas: builds four bitmap fonts, seeds a saved record with defaults when it is
 * missing, and switches between screens. changeState swaps the current state and drops cached
 * images so the next screen loads its own on demand. It then calls enter on the new state.
 */
public final class MainGame extends GameLoopCanvas {

    /**
     * Widths follow the order of mainFontChars: 'A' is at position 23 with width 5.
     */
    public static final byte[] mainFontWidths = new byte[]{2, 1, 5, 5, 1, 2, 2, 1, 3, 1, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 4, 5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 3, 4, 4, 1, 2, 4, 1, 5, 4, 4, 4, 4, 3, 4, 3, 4, 4, 5, 4, 4, 4};
    public static final byte[] smallFontWidths = new byte[]{5, 5, 5, 5, 5, 5, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3};
    public static final byte[] digitWidths = new byte[]{5, 6, 7, 7, 8, 8, 8, 8, 8, 7, 8};
    public static final char[] mainFontChars = " !#&'(),-./0123456789:?ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    public static final char[] letterChars = "ABCEFGHIKLMNORSTXY ".toCharArray();
    public static final char[] digitChars = "x1234567890".toCharArray();
    public FontRenderer mainFont;
    public FontRenderer titleFont;
    public FontRenderer letterFont;
    public FontRenderer digitFont;
    public byte menuSelection;
    public byte sceneId = 0;
    public byte difficulty = 1;
    public byte stageNumber = 1;
    public byte gameMode = 1;
    public byte transitionTimer;
    public byte previousState = 0;
    public int score;

    public MainGame(GameMidlet midlet, byte startScene, short imageCount, short audioTracks) {
        super(midlet, imageCount, audioTracks);
        this.transitionTimer = 0;
        this.mainFont = new FontRenderer((short) 28, mainFontWidths, (byte) 8, mainFontChars);
        // Copies strip image 28 into slot 70 with the given 0xRRGGBB colour swapped, giving
        // titleFont a recoloured copy of the main font.
        super.getRenderer().loadImageRecolored(28, 70, new int[]{65793}, new int[]{16777214});
        this.titleFont = new FontRenderer((short) 70, mainFontWidths, (byte) 8, mainFontChars);
        this.letterFont = new FontRenderer((short) 27, smallFontWidths, (byte) 6, letterChars);
        this.digitFont = new FontRenderer((short) 43, digitWidths, (byte) 7, digitChars);
        // Spacing -1 adds one pixel between main and title glyphs, while 1 sets digits a pixel
        // tighter.
        this.mainFont.setLetterSpacing(-1);
        this.titleFont.setLetterSpacing(-1);
        this.digitFont.setLetterSpacing(1);
        if (!RecordStorage.recordExists("FM")) {
            // Default record: nine descending 4-byte values at offsets 0..32, then one zero byte,
            // 37 bytes in all.
            byte[] recordData = new byte[37];
            System.arraycopy(RecordStorage.toBytes(3000000), 0, recordData, 0, 4);
            System.arraycopy(RecordStorage.toBytes(2500000), 0, recordData, 4, 4);
            System.arraycopy(RecordStorage.toBytes(2000000), 0, recordData, 8, 4);
            System.arraycopy(RecordStorage.toBytes(1500000), 0, recordData, 12, 4);
            System.arraycopy(RecordStorage.toBytes(1000000), 0, recordData, 16, 4);
            System.arraycopy(RecordStorage.toBytes(800000), 0, recordData, 20, 4);
            System.arraycopy(RecordStorage.toBytes(600000), 0, recordData, 24, 4);
            System.arraycopy(RecordStorage.toBytes(400000), 0, recordData, 28, 4);
            System.arraycopy(RecordStorage.toBytes(200000), 0, recordData, 32, 4);
            recordData[recordData.length - 1] = 0;
            RecordStorage.deleteRecord("FM");
            RecordStorage.writeRecord("FM", recordData);
        }
        this.sceneId = 0;
        // Slots for state ids 0..10; changeState creates entries on demand.
        this.states = new GameState[11];
        super.setCentered(false, 0);
        // 66 ms frames give about 15 updates a second.
        super.setFrameDelay(66);
        this.changeState(startScene);
    }

    public final synchronized void changeState(byte stateId) {
        this.previousState = super.stateIndex;
        // The outgoing state is dropped unless sceneId is 6 or 7, in which case it stays in
        // states.
        if (super.states[super.stateIndex] != null && this.sceneId != 6 && this.sceneId != 7) {
            super.states[super.stateIndex] = null;
        }
        int i = 0;
        // Unloads slots 0..69 only, so the recoloured font in slot 70 survives; unloaded slots
        // reload lazily on the next draw.
        while (i < 70) {
            super.getRenderer().unloadImage(i++);
        }
        this.transitionTimer = 0;
        System.gc();
        // With sceneId 4 or 5, no new state is built, so states[stateId] must already exist or
        // enter() fails on null.
        if (this.sceneId != 4 && this.sceneId != 5) {
            switch (stateId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                // Every id except 9 gets a fresh MenuScreen; 9 gets a TitleScreen.
                case 10: {
                    this.states[stateId] = new MenuScreen(this);
                    break;
                }
                case 9: {
                    this.states[9] = new TitleScreen(this);
                    break;
                }
            }
        }
        // For example, going from state 9 to 2 with sceneId 0: previousState becomes 9, states[9]
        // is cleared, and states[2] is new and entered.
        super.stateIndex = stateId;
        this.states[stateId].enter();
    }
}
