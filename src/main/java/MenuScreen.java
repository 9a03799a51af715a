/*
 * Runs the game's front-end screens: a sound prompt, a splash, the title and main menu, settings,
 * instructions and about text, the intro and ending scrolls, and a high-score table, each picked
 * by game.getStateIndex(). enter() sets up labels, option lists and the scroll region for the
 * state just entered. update() advances timed changes and auto-scrolling, and onKeyPressed routes
 * keys to handleBack, handleSelect or direct edits. paint() draws the current state. The scrolling
 * text is shared through rows, scrollOffset and scrollLimit by setList, scroll, atScrollEnd and
 * paintList. Scores come from record 1 of the "FM" store: nine 4-byte scores, then a last byte
 * that gates Boss Rush and Hard difficulty.
 */
import javax.microedition.lcdui.Canvas;

public final class MenuScreen implements GameState {
    /**
     * Record store name; record 1 holds the packed scores, and its last byte is read as an unlock
     * level.
     */
    private static final String SAVE_FILENAME = "FM";

    public MainGame game;
    public int width;
    public int height;
    public int tick;
    public String[] options;
    /**
     * Cursor into options on the main menu, seeded from game.menuSelection in enter so the cursor
     * is restored when the menu is shown again.
     */
    public byte selectedIndex;
    /**
     * Settings cursor: 0 Sound, 1 Vibration, 2 Difficulty, matching the rows painted for state 4.
     */
    public byte settingRow;
    public String leftLabel;
    public String rightLabel;
    /**
     * The shown code only ever sets this to 0; main-menu navigation and selection act only when it
     * is 0 or 2.
     */
    public byte mode;
    /**
     * Key held right now, cleared on release; update() reads it every tick so held keys keep
     * scrolling or speed up the auto-scroll.
     */
    public int lastKeyCode;
    public String[] difficultyNames = {"Easy", "Normal", "Hard"};
    /**
     * Raw bytes of record 1; the first 36 bytes are nine big scores of four bytes each, decoded
     * with RecordStorage.fromBytes.
     */
    public byte[] scoreData;
    /**
     * List bounds as {left, top, right, bottom, line height}, the same layout setList expects;
     * used for the instructions and about text.
     */
    public int[] layout;
    /**
     * paintList skips drawing while this is true unless drawAlways is set; scroll and paintList
     * both reset it to false.
     */
    public boolean scrolled = false;
    public boolean scrollable = false;
    public String[] rows;
    /**
     * Pixel shift applied to every row; it is 0 at the start of the text and goes negative as the
     * text moves up.
     */
    public int scrollOffset;
    /**
     * Lowest offset a clamped list may reach, computed by paintList as visibleHeight minus content
     * height; setList sets it to -3 until the first paint.
     */
    public int scrollLimit;
    public int visibleHeight;
    public int itemX;
    public int itemTop;
    public int itemRight;
    public int itemBottom;
    public int lineHeight;
    public boolean drawAlways;

    public MenuScreen(MainGame game) {
        this.game = game;
        this.width = game.getWidth();
        this.height = game.getHeight();
        // Example: on a 176x208 screen this gives {20, 20, 164, 163, 11}, a box with 20 px left
        // and top margins and 11 px rows.
        this.layout = new int[] {20, 20, width - 12, height - 10 - 35, 11};
        game.setCentered(false, 0);
    }

    public final void enter() {
        // A list box placed inside the centered 128x128 area. Example: on 176x208 it is {34, 10,
        // 140, 140, 11}.
        int[] listBounds = new int[]{(width - 128) / 2 + 10, 10, (width + 128) / 2 - 12, 100 + (height - 128) / 2, 11};
        tick = 0;
        selectedIndex = game.menuSelection;
        settingRow = 0;
        mode = 0;
        leftLabel = "";
        rightLabel = "";
        // Ending text used for difficulty 1 and for any value other than 0 or 2; the state 8
        // branch below swaps it for those two.
        String creditsText = "\n\n\n\n\n\n\n\n\nWell done! You have given Triple Six a great smash! Wait! They fled by a secret course!\n\nYou could not find the A.I. robot. Two days later, the A.I. robot launched a large-scale destruction in the city.\n\nTriple Six is the most cunning radical group that you could ever deal with it...\n\nChallenge a higher level for possible solutions.\n\n\nPublisher & Developer: Skyward Games\n\nGame Development:\nJordan Blake,\nSam Porter,\nLee Harmon\n\nGraphic Design:\nRobin Hale,\nCasey Reed,\nDrew\n\nMusic: \nMorgan Price,\nTaylor Quinn\n\nScript:\nJamie Ellis\n\nThank you for playing.\nSkyward Games (c) 2006.";
        game.setCentered(false, 0);
        // States 0, 1, 4 to 8 and 10 return from their cases, while 2 and 3 break out to the music
        // and main-menu list code below.
        switch (game.getStateIndex()) {
            case 0:
                leftLabel = "YES";
                rightLabel = "NO";
                return;
            case 1:
                return;
            case 2:
                break;
            case 3:
                mode = 0;
                leftLabel = "SELECT";
                rightLabel = "EXIT";
                break;
            case 4:
                // Index order matches settingRow, so handleSelect and the left-key handler can
                // write back to options[settingRow].
                options = new String[] {
                    SoundManager.isSoundEnabled() ? "On" : "Off",
                    SoundManager.isVibrationEnabled() ? "On" : "Off",
                    difficultyNames[game.difficulty]
                };
                leftLabel = "SELECT";
                rightLabel = "CONFIRM";
                return;
            case 5:
            case 6:
                // State 6 wraps the about text, which includes the MIDlet-Version application
                // property, and state 5 wraps the instructions. The wrap width is the screen width
                // minus both side margins, layout[0] * 2.
                options = game.mainFont.wrapText((game.getStateIndex() == 6 ? "Skyward Games\nAircraft Gear\nV." + game.readAppProperty("MIDlet-Version") + "\n\nProgram by Skyward Games.\n(c)Skyward Games 2006.\nAll Rights Reserved.\nhttp://corp.\nskywardgames.example" : "Your goal is to destroy the Triple Six's A.I robot. You will undergo lots of attacks from armed aircrafts. Shoot them up with excellent firepower in all campaigns.\n\nPress 1, 2, 3, 4, 6, 7, 8, 9 to move in all directions.\n\n0: Ultra Bomb\n#: Switch firepower between Laser and Smash\n\nLeft Soft Key: \nMain Menu\nRight Soft Key: \nPaused").toCharArray(), width - layout[0] * 2);
                // Scrollable, so scroll() clamps the offset at scrollLimit and the user can page
                // the text with up and down.
                setList(options, true, layout, false);
                rightLabel = "BACK";
                return;
            case 7:
            case 8:
                // State 8 is the ending: music stops and the closing text depends on the
                // difficulty that was played.
                if (game.getStateIndex() == 8) {
                    SoundManager.stopAll();
                    if (game.difficulty == 0) {
                        creditsText = "\n\n\n\n\n\n\n\n\nEverywhere is shrouded with cinder and ash. You cannot find the way to Triple Six's base.\n\nChallenge the higher difficulty for further exploration.";
                    } else if (game.difficulty == 2) {
                        creditsText = "\n\n\n\n\n\n\n\n\nThe A.I. robot was indeed a planetary fusion weapon that it fled swiftly. Luckily, your aircraft could catch it up and destroy it!\n\nTriple Six's base became fragile when their A.I. robot force was eliminated. All radicals and scientists gave in.\n\nCongrats! You are the hero of the sky!\n\n\nPublisher & Developer: Skyward Games\n\nGame Development:\nJordan Blake,\nSam Porter,\nLee Harmon\n\nGraphic Design:\nRobin Hale,\nCasey Reed,\nDrew\n\nMusic: \nMorgan Price,\nTaylor Quinn\n\nScript:\nJamie Ellis\n\nThank you for playing.\nSkyward Games (c) 2006.\nhttp://corp.skywardgames.example";
                    }
                }
                // The nine leading newlines fill the first 99 px of the box with blank rows, so
                // the real text starts near the bottom and scrolls into view. The wrap width is
                // the list box width.
                options = game.mainFont.wrapText((game.getStateIndex() == 7 ? "\n\n\n\n\n\n\n\n\nTension and crisis turned the sky into a rouge boundary for combat aircrafts.\n\nThe radical group, Triple Six invents an A.I. robot as the planetary fusion weapon and it is resistant to all attacks.\n\nExperience how your modern aircraft fighter towers above other armed aircrafts, engages the flight campaigns and destroys the A.I. Robot with its ever-winning laser firepower." : creditsText).toCharArray(), listBounds[2] - listBounds[0]);
                // Not scrollable, so the offset is not clamped at scrollLimit and can run past the
                // end, which lets atScrollEnd report true. drawAlways keeps it painted.
                setList(options, false, listBounds, true);
                if (game.getStateIndex() == 7) {
                    leftLabel = "START";
                } else {
                    leftLabel = "FINISH";
                }
                return;
            case 10:
                scoreData = RecordStorage.readRecord(SAVE_FILENAME, 1);
                byte[] sorted = new byte[scoreData.length];
                int idx = 0;
                int remaining = 0;
                // sort the nine stored scores in descending order, keeping the record's last byte
                for (int pass = 9; --pass >= 0;) {
                    // maxValue starts at 0, so scores of zero or below never win. Once only those
                    // are left, maxIdx stays 0 and the bytes of slot 0 are copied.
                    int maxValue = 0;
                    int maxIdx = 0;
                    for (int j = 9; --j >= 0;) {
                        if (maxValue < RecordStorage.fromBytes(scoreData[4 * j + 0], scoreData[4 * j + 1], scoreData[4 * j + 2], scoreData[4 * j + 3])) {
                            maxValue = RecordStorage.fromBytes(scoreData[4 * j + 0], scoreData[4 * j + 1], scoreData[4 * j + 2], scoreData[4 * j + 3]);
                            maxIdx = j;
                        }
                    }
                    // pass runs from 8 down to 0, so (8 - pass) puts the first maximum found in
                    // slot 0, the next in slot 1, and so on. Example: on pass 8 the best score
                    // goes to bytes 0 to 3.
                    System.arraycopy(scoreData, maxIdx * 4, sorted, (8 - pass) * 4, 4);
                    // The chosen slot is zeroed so the next pass finds the next largest score.
                    scoreData[4 * maxIdx + 0] = 0;
                    scoreData[4 * maxIdx + 1] = 0;
                    scoreData[4 * maxIdx + 2] = 0;
                    scoreData[4 * maxIdx + 3] = 0;
                }
                // The last byte is not a score. It is copied across so the unlock level survives
                // the rewrite.
                sorted[sorted.length - 1] = scoreData[scoreData.length - 1];
                // The sorted copy is saved, so the store stays in descending order and paint can
                // show its first five entries as ranks.
                RecordStorage.writeRecord(SAVE_FILENAME, 1, sorted);
                scoreData = sorted;
                rightLabel = "BACK";
                return;
            default:
                return;
        }
        // Title music starts on entering state 2 and when returning to the menu from state 9.
        if (game.getStateIndex() == 2 || game.previousState == 9) {
            SoundManager.playTrack(0, false);
        }
        scoreData = RecordStorage.readRecord(SAVE_FILENAME, 1);
        // A last byte of at least 2 adds Boss Rush, and sceneId 7 puts Resume Game first, which
        // gives four possible menus. Option order matters because selectedIndex is kept across
        // visits.
        if (scoreData[scoreData.length - 1] >= 2) {
            if (game.sceneId == 7) {
                options = new String[] {"Resume Game", "New Game", "Boss Rush", "High Score", "Settings", "Instructions", "About"};
                return;
            }
            options = new String[] {"New Game", "Boss Rush", "High Score", "Settings", "Instructions", "About"};
            return;
        }
        if (game.sceneId == 7) {
            options = new String[] {"Resume Game", "New Game", "High Score", "Settings", "Instructions", "About"};
            return;
        }
        options = new String[] {"New Game", "High Score", "Settings", "Instructions", "About"};
    }

    public final void update() {
        switch (game.getStateIndex()) {
            case 1:
                // tick is counted in paint, not here, so the splash lasts until more than 45
                // frames have been drawn.
                if (tick > 45) {
                    game.changeState((byte) 2);
                }
                break;
            case 2:
                break;
            case 3:
            case 4:
            case 9:
            case 10:
            default:
                break;
            case 5:
            case 6:
                // Holding up or down moves the text 11 px per update, one row of the layout.
                // Positive dy moves the text back toward its start.
                switch (lastKeyCode) {
                    default:
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        scroll(11);
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        scroll(-11);
                        break;
                }
                break;
            case 7:
                // Auto-scrolls 1 px per update, or 3 px while a fire or down key is held. Example:
                // KEY_NUM8 held gives -1 - 2 = -3.
                scroll(-1 - (lastKeyCode != -5 && lastKeyCode != Canvas.KEY_NUM5 && lastKeyCode != -2 && lastKeyCode != Canvas.KEY_NUM8 ? 0 : 2));
                // The intro ends once the text has scrolled fully past the top, then play goes on
                // to state 9.
                if (atScrollEnd()) {
                    game.changeState((byte) 9);
                }
                break;
            case 8:
                scroll(-1 - (lastKeyCode != -5 && lastKeyCode != Canvas.KEY_NUM5 && lastKeyCode != -2 && lastKeyCode != Canvas.KEY_NUM8 ? 0 : 2));
                // The ending returns to the main menu and restarts the title music.
                if (atScrollEnd()) {
                    game.changeState((byte) 3);
                    SoundManager.playTrack(0, false);
                }
                break;
        }
    }

    public final void pause()
    {
    }

    public final void resume()
    {
    }

    public final void onKeyReleased(int keyCode) {
        // Clearing the held key stops held-key scrolling and drops the auto-scroll back to 1 px.
        lastKeyCode = 0;
    }

    public final void onKeyPressed(int keyCode) {
        // Stored before the state switch so update() sees the held key even when this method
        // returns early.
        lastKeyCode = keyCode;
        switch (game.getStateIndex()) {
            case 0:
                // -6 answers the left YES label and -7 the right NO label; either way sound is set
                // and the splash follows.
                if (keyCode == -6) {
                    SoundManager.setSoundEnabled(true);
                    game.changeState((byte) 1);
                    return;
                }
                if (keyCode == -7) {
                    SoundManager.setSoundEnabled(false);
                    game.changeState((byte) 1);
                    return;
                }
                break;
            case 1:
            case 9:
            default:
                break;
            case 2:
                // Any key leaves the title screen for the menu.
                game.changeState((byte) 3);
                return;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                switch (keyCode) {
                    case -7:
                    case Canvas.KEY_NUM0:
                        handleBack();
                        return;
                    // -6 falls out of the switch to handleSelect at the end.
                    case -6:
                        break;
                    case -5:
                    case Canvas.KEY_POUND:
                    case Canvas.KEY_NUM5:
                        // In the intro and ending, fire keys do not select. They only speed up the
                        // scroll through lastKeyCode, while KEY_POUND does nothing there.
                        if (game.getStateIndex() == 7 || game.getStateIndex() == 8) {
                            return;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Right acts as select in settings: it toggles sound or vibration, or
                        // steps difficulty forward.
                        if (4 == game.getStateIndex()) {
                            handleSelect();
                        }
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (4 == game.getStateIndex()) {
                            // Left on the difficulty row steps backward, wrapping from Easy to the
                            // last name. Hard is refused while the record's last byte is below 1.
                            // Example: difficulty 0 with byte 0 becomes 2, then 1, so Normal is
                            // shown.
                            if (settingRow == 2) {
                                if (game.difficulty <= 0) {
                                    game.difficulty = (byte) (difficultyNames.length - 1);
                                    if (game.difficulty == 2) {
                                        byte[] records = RecordStorage.readRecord(SAVE_FILENAME, 1);
                                        if (records[records.length - 1] < 1) {
                                            game.difficulty--;
                                        }
                                    }
                                } else {
                                    game.difficulty--;
                                }
                                options[2] = difficultyNames[game.difficulty];
                                return;
                            }
                            // On the sound and vibration rows, left toggles just like select.
                            handleSelect();
                        }
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (3 == game.getStateIndex()) {
                            switch (mode) {
                                case 0:
                                case 2:
                                    // Moves the menu cursor down, stopping at the last option.
                                    if (4 != game.getStateIndex() && selectedIndex < options.length - 1) {
                                        selectedIndex++;
                                    }
                                    break;
                            }
                        }
                        if (5 == game.getStateIndex() || 6 == game.getStateIndex()) {
                            // Scrolls the text up by one 11 px row.
                            scroll(-11);
                        }
                        // Moves the settings cursor down. While sceneId is 7 or 6, row 2 is undone
                        // at once, so difficulty cannot be picked then.
                        if (4 == game.getStateIndex() && settingRow < options.length - 1) {
                            settingRow++;
                            if (settingRow == 2 && (game.sceneId == 7 || game.sceneId == 6)) {
                                settingRow--;
                                return;
                            }
                        }
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (3 == game.getStateIndex()) {
                            switch (mode) {
                                case 0:
                                case 2:
                                    if (4 != game.getStateIndex() && selectedIndex > 0) {
                                        selectedIndex--;
                                    }
                                    if (settingRow > 0) {
                                        settingRow--;
                                    }
                                    break;
                            }
                        }
                        // Moves the settings cursor up, stopping at row 0.
                        if (4 == game.getStateIndex() && settingRow > 0) {
                            settingRow--;
                        }
                        if (5 == game.getStateIndex() || 6 == game.getStateIndex()) {
                            scroll(11);
                        }
                        return;
                    default:
                        return;
                }
                // Reached by -6 and by fire keys in states other than 7 and 8.
                handleSelect();
                return;
        }
    }

    public final void paint(ImageRenderer gfx) {
        int current = 0;
        game.setCentered(false, 0);
        // tick counts painted frames. It drives the splash timeout, the sound-prompt delay, and
        // the high-score slide-in and blink.
        tick++;
        gfx.resetClip();
        switch (game.getStateIndex()) {
            case 0:
                // The prompt is drawn from the second frame on; the first frame paints nothing.
                if (tick > 1) {
                    gfx.setDrawColor(-16777215);
                    gfx.fillRect(0, 0, width, height);
                    paintSoftKeys(gfx);
                    game.titleFont.drawAlignedText(gfx, width / 2, height / 2 - 3, "Enable Sound?", (byte) 1);
                    break;
                }
                break;
            case 1:
                gfx.resetClip();
                gfx.setDrawColor(-2);
                gfx.fillRect(0, 0, width, height);
                gfx.drawImage(9, (width - gfx.getImageWidth(9)) / 2, (height - gfx.getImageHeight(9)) / 2);
                break;
            case 2:
            case 3:
                gfx.setDrawColor(-16777215);
                gfx.fillRect(0, 0, width, height);
                // The title image fills a centered 128x128 box, and the menu widgets and soft keys
                // below are placed from that same box.
                gfx.drawImage(29, (width - 128) / 2, (height - 128) / 2);
                gfx.resetClip();
                if (game.getStateIndex() == 3) {
                    gfx.drawFrame(25, (width - 128) / 2, (height + 128) / 2 - 28, 28, 10, -19, -65);
                    gfx.drawFrame(25, (width - 128) / 2 + 100, (height + 128) / 2 - 28, 28, 10, -19, -65);
                    gfx.resetClip();
                    // A 72-px box along the bottom of the title area shows the current option.
                    // Arrows above or below appear only when the cursor can move that way.
                    gfx.drawFrame(25, (width - 72) / 2, (height + 128) / 2 - 30, 72, 14, -11, -51);
                    game.mainFont.drawAlignedText(gfx, width >> 1, (height + 128) / 2 - 26, options[selectedIndex], (byte) 1);
                    if (selectedIndex > 0) {
                        gfx.drawFrame(25, (width - 7) / 2, (height + 128) / 2 - 30 - 6, 7, 4, -12, -76);
                    }
                    if (selectedIndex < options.length - 1) {
                        gfx.drawFrame(25, (width - 7) / 2, (height + 128) / 2 - 30 + 14 + 2, 7, 4, -12, -82);
                    }
                }
                // The press-key image blinks: it is shown while the millisecond clock modulo 600
                // is above 120, so 479 ms out of every 600.
                if (game.getStateIndex() == 2 && System.currentTimeMillis() % 600L > 120L) {
                    gfx.drawImage(46, (width - gfx.getImageWidth(46)) / 2, (height + 128) / 2 - 30);
                }
                break;
            case 4:
            case 5:
            case 6:
            case 10:
                // States 10 and 4 redraw the framed background every frame; states 5 and 6 redraw
                // it only when scrolled is false.
                if (game.getStateIndex() == 10 || game.getStateIndex() == 4 || !scrolled) {
                    gfx.resetClip();
                    gfx.setDrawColor(-16777215);
                    gfx.fillRect(0, 0, width, height);
                    gfx.drawFrame(25, 0, 0, 12, 17, -47, -65);
                    gfx.drawFrame(25, 12, 0, 51, 9, -8, 0);
                    gfx.drawFrame(25, 63, 0, 51, 9, -8, 0);
                    gfx.drawFrame(25, 114, 0, 51, 9, -8, 0);
                    gfx.drawFrame(25, width - 8, 0, 8, 88, 0, 0);
                    gfx.drawFrame(25, -1, 17, 3, 79, -8, -9);
                    gfx.drawFrame(25, 4, 13, 3, 79, -8, -9);
                    gfx.drawFrame(25, 9, 9, 3, 79, -8, -9);
                }
                gfx.resetClip();
                switch (game.getStateIndex()) {
                    case 5:
                        if (!scrolled) {
                            gfx.drawFrame(25, (width - 72) / 2, height - 30, 72, 14, -11, -51);
                            game.mainFont.drawAlignedText(gfx, width >> 1, height - 26, "Instructions", (byte) 1);
                        }
                        gfx.resetClip();
                        paintList(gfx);
                        break;
                    case 6:
                        gfx.drawFrame(25, (width - 72) / 2, height - 30, 72, 14, -11, -51);
                        game.mainFont.drawAlignedText(gfx, width >> 1, height - 26, "About", (byte) 1);
                        paintList(gfx);
                        break;
                    case 4:
                        gfx.drawFrame(25, (width - 72) / 2, height - 30, 72, 14, -11, -51);
                        game.mainFont.drawAlignedText(gfx, width >> 1, height - 26, "Settings", (byte) 1);
                        // The highlight bar sits one pixel above the text row of the selected
                        // setting, whose y values are height/2 - 32, -16 and 0.
                        switch (settingRow) {
                            case 0:
                                current = height / 2 - 33;
                                break;
                            case 1:
                                current = height / 2 - 17;
                                break;
                            case 2:
                                current = height / 2 - 1;
                                break;
                        }
                        gfx.drawFrame(25, 16, current, 96, 8, 0, -88);
                        game.titleFont.drawAlignedText(gfx, width / 2 - 25, height / 2 - 32, "Sound", (byte) 1);
                        game.titleFont.drawAlignedText(gfx, width / 2 + 30, height / 2 - 32, options[0], (byte) 1);
                        game.titleFont.drawAlignedText(gfx, width / 2 - 25, height / 2 - 16, "Vibration", (byte) 1);
                        game.titleFont.drawAlignedText(gfx, width / 2 + 30, height / 2 - 16, options[1], (byte) 1);
                        game.titleFont.drawAlignedText(gfx, width / 2 - 25, height / 2, "Difficulty", (byte) 1);
                        game.titleFont.drawAlignedText(gfx, width / 2 + 30, height / 2, options[2], (byte) 1);
                        break;
                    case 10:
                        if (scoreData != null) {
                            int bestIndex = -1;
                            for (int i = 0; i < 5; i++) {
                                // The rank whose score equals game.score is remembered, unless
                                // sceneId is 7 or 6; if several ranks match, the last one wins.
                                if (game.sceneId != 7 && game.sceneId != 6 && RecordStorage.fromBytes(scoreData[4 * i + 0], scoreData[4 * i + 1], scoreData[4 * i + 2], scoreData[4 * i + 3]) == game.score) {
                                    bestIndex = i;
                                }
                                // The remembered rank is drawn only on even frames, so it blinks.
                                if (bestIndex != i || tick % 2 == 0) {
                                    // Row i slides up into place. It starts (10*(i+1) - tick)*(13
                                    // - i) px below its slot until tick reaches 10*(i+1). Example:
                                    // i = 0 at tick 4 sits 78 px low. The suffix is st, nd, rd or
                                    // th.
                                    game.titleFont.drawAlignedText(gfx, 45, 26 + i * 13 + (10 * (1 + i) - (tick > 10 * (1 + i) ? 10 * (1 + i) : tick)) * (10 - i + 3), "" + (i + 1) + (i == 0 ? "st" : i == 1 ? "nd" : i == 2 ? "rd" : "th"), (byte) 2);
                                    game.titleFont.drawAlignedText(gfx, width - 30, 26 + i * 13 + (10 * (1 + i) - (tick > 10 * (1 + i) ? 10 * (1 + i) : tick)) * (10 - i + 3), "" + RecordStorage.fromBytes(scoreData[4 * i + 0], scoreData[4 * i + 1], scoreData[4 * i + 2], scoreData[4 * i + 3]), (byte) 2);
                                }
                            }
                            gfx.resetClip();
                            gfx.setDrawColor(-16777215);
                            // The bottom 30 px are blanked so rows still sliding up do not cover
                            // the title box drawn next.
                            gfx.fillRect(0, height - 30, width, 30);
                            gfx.drawFrame(25, (width - 72) / 2, height - 30, 72, 14, -11, -51);
                            game.mainFont.drawAlignedText(gfx, width >> 1, height - 26, "High Score", (byte) 1);
                        }
                        break;
                }
                break;
            case 7:
            case 8:
                gfx.setDrawColor(-16777215);
                gfx.fillRect(0, 0, width, height);
                paintList(gfx);
                gfx.resetClip();
                break;
            case 9:
        }
        // Soft keys show in every state except the first frame of state 0.
        if (game.getStateIndex() != 0 || tick > 1) {
            paintSoftKeys(gfx);
        }
    }

    private void paintSoftKeys(ImageRenderer gfx) {
        int x1;
        int y2;
        int boxWidth;
        // On the title and menu the labels sit at the corners of the 128 box; on other screens
        // they sit at the screen corners.
        switch (game.getStateIndex()) {
            case 2:
            case 3:
                x1 = (width - 128) / 2;
                y2 = (height + 128) / 2;
                boxWidth = 128;
                break;
            default:
                x1 = 0;
                y2 = height;
                boxWidth = width;
                break;
        }
        int bottomY = y2;
        // An empty label measures zero width, so no key image is drawn; enter() clears both labels
        // before setting them.
        if (game.letterFont.measureText(leftLabel) != 0) {
            gfx.resetClip();
            gfx.drawImage(26, x1, bottomY - 10);
            game.letterFont.drawAlignedText(gfx, x1 + 18, bottomY - 10 + 2, leftLabel, (byte) 1);
        }
        if (game.letterFont.measureText(rightLabel) != 0) {
            gfx.resetClip();
            // The right key image is placed 44 px in from the right edge, with its label centered
            // 18 px in.
            gfx.drawImageWithClip(26, x1 + boxWidth - 44, bottomY - 10, 1);
            game.letterFont.drawAlignedText(gfx, x1 + boxWidth - 18, bottomY - 10 + 2, rightLabel, (byte) 1);
        }
    }

    private void handleBack() {
        switch (game.getStateIndex()) {
            // In menu mode 0, back calls game.stop(); the labels are set before that call.
            case 3:
                leftLabel = "SELECT";
                rightLabel = "BACK";
                switch (mode) {
                    case 0:
                        game.stop();
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                // Leaving settings stops the music if sound was turned off. From sceneId 6 play
                // goes to state 9 with sceneId set to 4; otherwise it returns to the menu.
                if (!SoundManager.isSoundEnabled()) {
                    SoundManager.stopAll();
                }
                if (game.sceneId == 6) {
                    game.sceneId = 4;
                    game.changeState((byte) 9);
                } else {
                    game.changeState((byte) 3);
                }
                return;
            case 5:
            case 6:
            case 10:
                game.changeState((byte) 3);
                // Unless sceneId is 7 or 6, the score is cleared, so later high-score views no
                // longer blink a rank for it.
                if (game.sceneId != 7 && game.sceneId != 6) {
                    game.score = 0;
                    return;
                }
                return;
        }
    }

    private void handleSelect() {
        switch (game.getStateIndex()) {
            case 3:
                switch (mode) {
                    case 0:
                        // The action is chosen by the option's text, because the option lists
                        // differ in length and order. menuSelection is saved so enter() restores
                        // the cursor.
                        String label = options[selectedIndex];
                        game.menuSelection = selectedIndex;
                        if (label.equals("Resume Game")) {
                            game.sceneId = 5;
                            game.changeState((byte) 9);
                        } else if (label.equals("New Game")) {
                            // New Game and Boss Rush differ only in gameMode. Both stop the music,
                            // reset the menu cursor and go to the intro state 7.
                            game.gameMode = 1;
                            game.sceneId = 2;
                            game.stageNumber = 1;
                            game.menuSelection = 0;
                            SoundManager.stopAll();
                            game.changeState((byte) 7);
                        } else if (label.equals("Boss Rush")) {
                            game.gameMode = 2;
                            game.sceneId = 2;
                            game.stageNumber = 1;
                            game.menuSelection = 0;
                            SoundManager.stopAll();
                            game.changeState((byte) 7);
                        } else if (label.equals("High Score")) {
                            game.changeState((byte) 10);
                        } else if (label.equals("Settings")) {
                            game.changeState((byte) 4);
                        } else if (label.equals("Instructions")) {
                            game.changeState((byte) 5);
                        } else if (label.equals("About")) {
                            game.changeState((byte) 6);
                        }
                }
                break;
            case 4:
                switch (settingRow) {
                    case 0:
                        // Turning sound off also stops playback, and turning it on starts the
                        // title track, so the user hears the change at once.
                        if (SoundManager.isSoundEnabled()) {
                            options[0] = "Off";
                            SoundManager.setSoundEnabled(false);
                            SoundManager.stopAll();
                        } else {
                            options[0] = "On";
                            SoundManager.setSoundEnabled(true);
                            SoundManager.playTrack(0, false);
                        }
                        break;
                    case 1:
                        if (SoundManager.isVibrationEnabled()) {
                            options[1] = "Off";
                            SoundManager.setVibrationEnabled(false);
                        } else {
                            options[1] = "On";
                            SoundManager.setVibrationEnabled(true);
                            // Turning vibration on vibrates once as feedback.
                            SoundManager.vibrate();
                        }
                        break;
                    case 2:
                        // Steps difficulty forward, wrapping from the last name to Easy. Landing
                        // on Hard while the record's last byte is below 1 drops back to 0.
                        // Example: Normal goes to 2, then 0.
                        if (game.difficulty < difficultyNames.length - 1) {
                            game.difficulty++;
                            if (game.difficulty == 2) {
                                byte[] records = RecordStorage.readRecord(SAVE_FILENAME, 1);
                                if (records[records.length - 1] < 1) {
                                    game.difficulty = 0;
                                }
                            }
                        } else {
                            game.difficulty = 0;
                        }
                        // The display text is updated from the new value so the painted row
                        // matches game.difficulty.
                        options[2] = difficultyNames[game.difficulty];
                        break;
                }
                break;
            case 5:
            case 6:
                break;
            case 7:
                // Select skips the intro and starts play.
                game.changeState((byte) 9);
                break;
            case 8:
                game.changeState((byte) 3);
                SoundManager.playTrack(0, false);
                break;
            case 9:
            case 10:
            default:
                break;
        }
    }

    private void setList(String[] newRows, boolean isScrollable, int[] bounds, boolean alwaysDraw) {
        // Resets scrolling for a new text. scrollLimit starts at -3, and scroll() returns early
        // while scrollLimit is above minus the font line height, so scroll() has no effect until
        // paintList computes the real limit.
        scrolled = false;
        rows = newRows;
        scrollOffset = 0;
        scrollLimit = -3;
        visibleHeight = 0;
        scrollable = isScrollable;
        itemX = bounds[0];
        itemTop = bounds[1];
        itemRight = bounds[2];
        itemBottom = bounds[3];
        lineHeight = bounds[4];
        drawAlways = alwaysDraw;
    }

    private boolean atScrollEnd() {
        // After a paint the threshold is visibleHeight - contentHeight - visibleHeight, which is
        // -contentHeight, so this is true once every row has moved above the top. Example: 330 px
        // of text ends at an offset of -330.
        if (scrollOffset <= scrollLimit - visibleHeight) {
            return true;
        }
        return false;
    }

    private void scroll(int dy) {
        if (rows == null) {
            return;
        }
        // Scrolling happens only when the text is taller than the box by more than one font line.
        if (scrollLimit > -game.mainFont.getLineHeight()) {
            return;
        }
        scrollOffset += dy;
        // Only scrollable lists stop at the last page; the intro and ending may pass it so
        // atScrollEnd can trigger.
        if (scrollable && scrollOffset < scrollLimit) {
            scrollOffset = scrollLimit;
        }
        // The offset never goes above 0, so the text cannot be pulled below its start.
        if (scrollOffset > 0) {
            scrollOffset = 0;
        }
        scrolled = false;
    }

    private void paintList(ImageRenderer gfx) {
        if (rows == null) {
            return;
        }
        if (scrolled && !drawAlways) {
            return;
        }
        for (short i = 0; i < rows.length; i = (short) (i + 1)) {
            // A row is drawn only if its top lies in [itemTop, itemBottom), so the last visible
            // row may hang below itemBottom.
            if (itemTop + lineHeight * i + scrollOffset >= itemTop && itemTop + lineHeight * i + scrollOffset < itemBottom) {
                game.titleFont.drawText(gfx, itemX, itemTop + lineHeight * i + scrollOffset, rows[i]);
            }
        }
        // Limits are recomputed on every paint, so scroll() and atScrollEnd always use the current
        // row count and box size.
        visibleHeight = (short) (itemBottom - itemTop);
        short contentHeight = (short) (rows.length * lineHeight);
        scrollLimit = (short) (visibleHeight - contentHeight);
        // The scrollbar is a track at itemRight - 1 with a thumb whose height is visible squared
        // over content. Example: box 143, content 330 gives a thumb 61 px tall, and offset -100
        // puts its top 44 px down.
        if (scrollable && scrollLimit < -game.mainFont.getLineHeight()) {
            gfx.resetClip();
            gfx.setDrawColor(-8947849);
            gfx.drawLine(itemRight - 1, itemTop, itemRight - 1, itemBottom);
            gfx.setDrawColor(-2);
            gfx.fillRect(itemRight - 2, itemTop + -scrollOffset * visibleHeight / contentHeight + 1, 2, visibleHeight * visibleHeight / contentHeight);
        }
        scrolled = false;
    }
}
