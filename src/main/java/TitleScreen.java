/**
 * Runs the in-game side of a GameState: it owns a GameScreen built in the constructor, forwards
 * key events to it, steps it from update and draws the in-game pictures from paint, with the byte
 * field mode choosing the branch in both. In mode 0, update streams images into the renderer four
 * at a time while paint shows a loading bar; after that, play begins and paint itself spawns
 * enemies from levelData as game.progress advances, then layers background rows, enemies, shots,
 * effects, the player, explosions and the status bar. update stores the starting mode in savedMode
 * each frame, and in play paint advances game.tick only when that saved mode is not the menu, so
 * the update-then-paint order matters. The paint helpers also change state: paintPlayer switches
 * mode to the results, continue or game-over screens and respawns the player, and paintExplosions
 * removes dead enemies and awards boss scores. pause, resume and enter save and restore mode
 * around scene changes signalled through screen.sceneId.
 */
public final class TitleScreen
  implements GameState
{

  /**
   * Builds the GameScreen, gives it the canvas size, loads its level and clears the explosion
   * slots; canvas must really be a MainGame or the cast throws ClassCastException.
   */
  public TitleScreen(GameLoopCanvas canvas)
  {
    mode = 0;
    // With scrollIndex 3, the first of the 12 background rows drawn by paint is row 0.
    scrollIndex = 3;
    speed = 1;
    baseOffset = 0;
    rowHeights = (new int[] {
      38, 49, 49, 20
    });
    menuItems = (new String[] {
      "Resume Game", "Settings", "Back to Title"
    });
    showHud = true;
    screen = (MainGame)canvas;
    // The GameScreen gets a reference back to this object, so state is shared both ways.
    game = new GameScreen(this);
    // GameScreen keeps its own copy of the canvas size, and every layout calculation in paint
    // reads that copy.
    game.screenWidth = screen.getWidth();
    game.screenHeight = screen.getHeight();
    mode = 0;
    game.loadLevel();
    // Every slot starts as {-1, -1, -1}, and slotCount 0 marks none of them as live.
    slots = new int[10][];
    for(int i = 10; --i >= 0;)
    {
      slots[i] = new int[3];
      slots[i][0] = -1;
      slots[i][1] = -1;
      slots[i][2] = -1;
    }

    slotCount = 0;
    // Starts the run's score at zero; the results tally and the boss bonuses both read and write
    // screen.score.
    screen.score = 0;
  }

  /**
   * Restarts loading by setting mode 0 and the loaded-image counter to 0, unless sceneId is 4; in
   * that case the current mode and the images already loaded are kept.
   */
  public final void enter()
  {
    if(screen.sceneId != 4)
    {
      mode = 0;
      game.loadedImages = 0;
    }
  }

  /**
   * Saves mode for resume and sets sceneId to 6; if play was running, it also sends key code -7 to
   * game.handleKey as a press.
   */
  public final void pause()
  {
    savedMode = mode;
    screen.sceneId = 6;
    switch(mode)
    {
    case 0:
    default:
      break;

    case GameScreen.STATE_PLAY:
      onKeyPressed(-7);
      break;
    }
  }

  public final void resume()
  {
    // Restores the saved mode first; the default branch returns with that mode and paints nothing.
    mode = savedMode;
    switch(savedMode)
    {
    case GameScreen.STATE_PLAY:
      break;

    // For the continue and game-over overlays, the last game frame is redrawn underneath. One
    // paint runs in STATE_PLAY without the player, because showHud is cleared, and a second runs
    // in the saved overlay mode on top. Both paints advance their counters: game.tick in play,
    // because savedMode is not the menu, and the last slots row in the overlay.
    case GameScreen.STATE_CONTINUE:
    case GameScreen.STATE_GAMEOVER:
      showHud = false;
      mode = GameScreen.STATE_PLAY;
      screen.sceneId = 1;
      paint(screen.getRenderer());
      mode = savedMode;
      paint(screen.getRenderer());
      return;

    default:
      return;

    // Resuming into the menu repaints a frozen play frame, since savedMode is STATE_MENU and paint
    // then leaves game.tick alone, and then switches mode back to STATE_MENU.
    case GameScreen.STATE_MENU:
      mode = GameScreen.STATE_PLAY;
      screen.sceneId = 4;
      break;
    }
    // The menu paint draws only the bottom bar and does not clear the screen, so the play frame
    // has to be painted first to sit behind it. Resuming from STATE_PLAY also reaches this point,
    // so it too lands in the menu.
    paint(screen.getRenderer());
    mode = GameScreen.STATE_MENU;
  }

  public final void update()
  {
    // Records the mode this frame starts in; paint and the STATE_PLAY case below both read it.
    savedMode = mode;
    // While sceneId is 4 or 5, STATE_PLAY becomes STATE_MENU and sceneId moves to 6, and any other
    // nonzero mode becomes STATE_PLAY; loading (mode 0) is not changed here.
    if(screen.sceneId == 5 || screen.sceneId == 4)
    {
      if(mode == GameScreen.STATE_PLAY)
      {
        mode = GameScreen.STATE_MENU;
        screen.sceneId = 6;
      } else
      if(mode != 0)
      {
        mode = GameScreen.STATE_PLAY;
      }
      // sceneId can still be 5 here only when mode was not STATE_PLAY, because that branch already
      // moved sceneId to 6; the menu cursor goes back to the first item.
      if(screen.sceneId == 5)
        game.menuIndex = 0;
    }
    switch(mode)
    {
    case 0:
      // Loads up to four images per update until loadedImages reaches 70, then sets
      // screen.transitionTimer to 1. Starting from 0 this takes 18 updates: the last one loads
      // images 68 and 69 and then sets the timer.
      if(screen.transitionTimer == 0)
      {
        for(int i = 0; i < 4; i++)
        {
          if(game.loadedImages >= 70)
          {
            screen.transitionTimer = 1;
            break;
          }
          screen.getRenderer().loadImage(game.loadedImages++);
        }

      } else
      if(screen.sceneId == 5)
      {
        // Once the timer is set, loading ends in the menu when sceneId is 5 and otherwise in play
        // with sceneId 1.
        mode = GameScreen.STATE_MENU;
      } else
      {
        mode = GameScreen.STATE_PLAY;
        screen.sceneId = 1;
      }
      break;

    case GameScreen.STATE_PLAY:
      // The game step is skipped on the first update after the menu, while savedMode is still
      // STATE_MENU, and for as long as sceneId is 5 or 4.
      if(savedMode != GameScreen.STATE_MENU && screen.sceneId != 5 && screen.sceneId != 4)
        game.update();
      break;

    case GameScreen.STATE_LEVEL:
    case GameScreen.STATE_CONTINUE:
    case GameScreen.STATE_GAMEOVER:
    default:
      break;

    case GameScreen.STATE_MENU:
      break;
    }
  }

  /**
   * Passes the raw key code to the game unchanged.
   */
  public final void onKeyReleased(int i)
  {
    game.keyReleased(i);
  }

  /**
   * Key presses go straight to game.handleKey; pause sends one synthetic press through here.
   */
  public final void onKeyPressed(int i)
  {
    game.handleKey(i);
  }

  /**
   * Draws one frame for the current mode. In STATE_LEVEL, and in STATE_PLAY when savedMode is not
   * the menu, it also advances game.tick, and in STATE_PLAY it spawns enemies, so each call counts
   * as a game frame.
   */
  public final void paint(ImageRenderer arg0)
  {
    // j is the height left over above a 128-pixel layout and i is half of it, used to centre that
    // layout vertically; a 208-pixel screen gives j 80 and i 40.
    int j = game.screenHeight - 128;
    int i = j >> 1;
    // Screen shake: while phaseTimer is between 1 and 19, the whole frame moves 3 pixels right on
    // odd ticks, and paintStatusBar undoes this for the HUD.
    arg0.translate(game.phaseTimer > 0 && game.phaseTimer < 20 ? (game.tick % 2) * 3 : 0, 0);
    // A second shake of the same size is added while any boss enemy has a nonzero lastActiveTick
    // less than 60 ticks old; the two shakes can stack to 6 pixels.
    for(int l = game.enemies.length; --l >= 0;)
      if(game.enemies[l] != null && game.enemies[l].boss && game.enemies[l].lastActiveTick != 0 && game.tick - game.enemies[l].lastActiveTick < 60)
      {
        arg0.translate((game.tick % 2) * 3, 0);
        break;
      }
    switch(mode)
    {
    // Stage results tally: each line appears a fixed number of ticks after endTick, measured as
    // game.tick - endTick, and that count moves on once per paint here.
    case GameScreen.STATE_LEVEL:
      game.tick++;
      arg0.resetClip();
      arg0.setDrawColor(0xff000001);
      arg0.fillRect(0, 0, game.screenWidth, game.screenHeight);
      arg0.drawFrame(25, 0, 0, 12, 17, -47, -65);
      arg0.drawFrame(25, 12, 0, 51, 9, -8, 0);
      arg0.drawFrame(25, 63, 0, 51, 9, -8, 0);
      arg0.drawFrame(25, 114, 0, 51, 9, -8, 0);
      arg0.drawFrame(25, game.screenWidth - 8, 0, 8, 88, 0, 0);
      arg0.drawFrame(25, -1, 17, 3, 79, -8, -9);
      arg0.drawFrame(25, 4, 13, 3, 79, -8, -9);
      arg0.drawFrame(25, 9, 9, 3, 79, -8, -9);
      arg0.drawFrame(25, 26, i + 17, 75, 21, -11, -30);
      screen.titleFont.drawText(arg0, 25, i + 46, "Score");
      arg0.drawFrame(30, 25, i + 57, 17, 17, 0, 0);
      arg0.resetClip();
      arg0.drawImage(34, 25, i + 78);
      arg0.drawFrame(69, 28, i + 91, 9, 10, 0, 0);
      screen.titleFont.drawText(arg0, 23, i + 110, "Total");
      arg0.resetClip();
      arg0.setDrawColor(0xfffffffe);
      arg0.drawLine(23, i + 104, 108, i + 104);
      arg0.setDrawColor(0xffa7a7a7);
      arg0.drawLine(39, i + 105, 107, i + 105);
      int k = 0;
      // The score counts up in ten steps of score / 10, so 12345 shows 1234, then 2468, and
      // settles at 12340 after 10 ticks.
      screen.titleFont.drawAlignedText(arg0, 110, i + 46, "" + (screen.score / 10) * (game.tick - endTick > 10 ? 10 : game.tick - endTick), (byte)2);
      // Lives appear after 18 ticks and their bonus of 30000 per life after 26; bombs follow at 34
      // and their bonus at 42.
      screen.titleFont.drawText(arg0, 49, i + 62, "x " + (game.tick - endTick > 18 ? "" + game.extraLives : ""));
      screen.titleFont.drawAlignedText(arg0, 110, i + 62, "" + (game.tick - endTick > 26 ? game.extraLives * 30000 : 0), (byte)2);
      screen.titleFont.drawText(arg0, 49, i + 78, "x " + (game.tick - endTick > 34 ? "" + game.bombs : ""));
      screen.titleFont.drawAlignedText(arg0, 110, i + 78, "" + (game.tick - endTick > 42 ? game.bombs * 30000 : 0), (byte)2);
      // From tick 50, the kill count runs up by one per tick from 0 until it reaches game.kills,
      // then stays there.
      screen.titleFont.drawText(arg0, 49, i + 93, "x " + (game.tick - endTick < 50 ? "" : game.tick - endTick > 50 + game.kills ? "" + game.kills : "" + (game.tick - endTick - 50)));
      // k moves the later lines earlier: with no kills, the kill bonus comes 8 ticks sooner, and
      // the total and the prompt then come a further 16 ticks earlier.
      k = game.kills != 0 ? 0 : -8;
      screen.titleFont.drawAlignedText(arg0, 110, i + 93, "" + (game.tick - endTick > 58 + game.kills + k ? game.kills * 1000 : 0), (byte)2);
      k += -16;
      // The total is the score plus 30000 per life, 30000 per bomb and 1000 per kill. It is shown
      // from 84 + kills + k ticks: 60 ticks with no kills, or 73 ticks with 5 kills, where k is
      // -16.
      int i1 = screen.score + game.extraLives * 30000 + game.bombs * 30000 + game.kills * 1000;
      screen.titleFont.drawAlignedText(arg0, 110, i + 110, game.tick - endTick > 84 + game.kills + k ? "" + i1 : "", (byte)2);
      // The prompt image starts 8 ticks after the total and blinks, showing when the elapsed count
      // modulo 4 is 2 or 3; it is centred using the image's own width.
      if(game.tick - endTick > 92 + game.kills + k && (game.tick - endTick) % 4 > 1)
      {
        arg0.resetClip();
        arg0.drawImage(46, (game.screenWidth - arg0.getImageWidth(46)) >> 1, i + 118);
      }
      break;

    // Continue prompt: the last slots row holds the selected option in index 1 and a frame counter
    // in index 2, and that counter goes up once per paint here.
    case GameScreen.STATE_CONTINUE:
      slots[slots.length - 1][2]++;
      int j1 = slots[slots.length - 1][2];
      arg0.resetClip();
      arg0.setDrawColor(0xff000000);
      // The black band opens from the centre with a height of 1 + 4 * count, so count 8 gives 33
      // rows; from count 9 on it is a fixed 36-row band with thin strips above and below it.
      if(j1 < 9)
      {
        arg0.fillRect(0, (game.screenHeight >> 1) - j1 * 2, game.screenWidth, 1 + j1 * 4);
      } else
      {
        arg0.fillRect(0, (game.screenHeight - 36) >> 1, game.screenWidth, 36);
        arg0.fillRect(0, ((game.screenHeight - 36) >> 1) - 3, game.screenWidth, 2);
        arg0.fillRect(0, ((game.screenHeight - 36) >> 1) - 5, game.screenWidth, 1);
        arg0.fillRect(0, ((game.screenHeight - 36) >> 1) + 37, game.screenWidth, 2);
        arg0.fillRect(0, ((game.screenHeight - 36) >> 1) + 40, game.screenWidth, 1);
      }
      // The text appears from count 8. The red box sits at centre - 32 plus 48 per option, so
      // option 0 frames "Yes" and option 1 frames "No".
      if(j1 >= 8)
      {
        screen.titleFont.drawAlignedText(arg0, game.screenWidth >> 1, ((game.screenHeight - 36) >> 1) + 3, "Continue?", (byte)1);
        arg0.setDrawColor(0xffff0000);
        arg0.drawRect(((game.screenWidth >> 1) - 32) + 48 * slots[slots.length - 1][1], (game.screenHeight >> 1) - 6, 19, 10);
        screen.titleFont.drawText(arg0, (game.screenWidth >> 1) - 30, (game.screenHeight >> 1) - 4, "Yes");
        screen.titleFont.drawText(arg0, (game.screenWidth >> 1) + 21, (game.screenHeight >> 1) - 4, "No");
        // On difficulty 0 the credit count is shown as "--".
        screen.titleFont.drawAlignedText(arg0, game.screenWidth >> 1, ((game.screenHeight - 36) >> 1) + 25, "Credit " + (screen.difficulty != 0 ? "" + game.credits : "--"), (byte)1);
        arg0.setDrawColor(0xff000000);
        arg0.resetClip();
      }
      break;

    // Game-over overlay: it uses the same counter as the continue prompt and a fixed 44-row band,
    // and shows image 10 from the fifth frame on, centred on the assumption that it is 94 pixels
    // wide.
    case GameScreen.STATE_GAMEOVER:
      slots[slots.length - 1][2]++;
      int k1 = slots[slots.length - 1][2];
      arg0.resetClip();
      arg0.setDrawColor(0xff000000);
      arg0.fillRect(0, (game.screenHeight - 44) >> 1, game.screenWidth, 44);
      arg0.fillRect(0, ((game.screenHeight - 44) >> 1) - 3, game.screenWidth, 2);
      arg0.fillRect(0, ((game.screenHeight - 44) >> 1) - 5, game.screenWidth, 1);
      arg0.fillRect(0, ((game.screenHeight - 44) >> 1) + 43, game.screenWidth, 2);
      arg0.fillRect(0, ((game.screenHeight - 44) >> 1) + 46, game.screenWidth, 1);
      if(k1 >= 5)
        arg0.drawImage(10, (game.screenWidth - 94) >> 1, (game.screenHeight - 12) >> 1);
      break;

    // Pause menu bar: an 18-row strip and a 1-row line at the bottom of the screen, 176 pixels
    // wide whatever the screen width.
    case GameScreen.STATE_MENU:
      arg0.resetClip();
      arg0.setDrawColor(0xff000000);
      arg0.fillRect(0, game.screenHeight - 18, 176, 18);
      arg0.fillRect(0, game.screenHeight - 20, 176, 1);
      arg0.setDrawColor(0xfffffffe);
      // Small triangles, one row of 1 pixel and one of 3, at the top and bottom of the bar show
      // that there are items above or below the current menuIndex.
      if(game.menuIndex > 0)
      {
        arg0.drawLine(game.screenWidth >> 1, game.screenHeight - 17, game.screenWidth >> 1, game.screenHeight - 17);
        arg0.drawLine((game.screenWidth >> 1) - 1, game.screenHeight - 16, (game.screenWidth >> 1) + 1, game.screenHeight - 16);
      }
      if(game.menuIndex < menuItems.length - 1)
      {
        arg0.drawLine(game.screenWidth >> 1, game.screenHeight - 2, game.screenWidth >> 1, game.screenHeight - 2);
        arg0.drawLine((game.screenWidth >> 1) - 1, game.screenHeight - 3, (game.screenWidth >> 1) + 1, game.screenHeight - 3);
      }
      // The current item is drawn at the centre, with "Select" at the left edge and "Back" at the
      // right edge.
      screen.titleFont.drawAlignedText(arg0, game.screenWidth >> 1, game.screenHeight - 13, menuItems[game.menuIndex], (byte)1);
      screen.titleFont.drawText(arg0, 1, game.screenHeight - 8, "Select");
      screen.titleFont.drawAlignedText(arg0, game.screenWidth - 2, game.screenHeight - 8, "Back", (byte)2);
      break;

    // Loading screen: a framed "Loading" label with a 60x3 bar below it.
    case 0:
      arg0.resetClip();
      arg0.setDrawColor(0xff000000);
      arg0.fillRect(0, 0, game.screenWidth, game.screenHeight);
      arg0.drawFrame(25, (game.screenWidth - 72) >> 1, (game.screenHeight - 14) >> 1, 72, 14, -11, -51);
      screen.mainFont.drawText(arg0, (game.screenWidth - screen.mainFont.measureText("Loading")) >> 1, 1 + ((game.screenHeight - 14) >> 1), "Loading");
      arg0.resetClip();
      // The fill length scales loadedImages against 71 over 58 pixels, so all 70 images give 57
      // pixels and 35 images give 28.
      int j2 = (game.loadedImages * 58) / 71;
      arg0.setDrawColor(0xff424241);
      arg0.drawRect((game.screenWidth - 60) >> 1, 9 + ((game.screenHeight - 14) >> 1), 60, 3);
      arg0.setDrawColor(0xffff1822);
      arg0.drawLine(1 + ((game.screenWidth - 60) >> 1), 10 + ((game.screenHeight - 14) >> 1), 1 + ((game.screenWidth - 60) >> 1) + j2, 10 + ((game.screenHeight - 14) >> 1));
      arg0.setDrawColor(0xff60181d);
      arg0.drawLine(1 + ((game.screenWidth - 60) >> 1), 11 + ((game.screenHeight - 14) >> 1), 1 + ((game.screenWidth - 60) >> 1) + j2, 11 + ((game.screenHeight - 14) >> 1));
      break;

    // Main play frame. j4 is the background row spacing for the current level; other levels keep
    // 0, which stacks every extra row at one position.
    case GameScreen.STATE_PLAY:
      int j4 = 0;
      switch(game.level)
      {
      case 1:
        j4 = rowHeights[0];
        break;

      case 2:
        j4 = rowHeights[1];
        break;

      case 3:
        j4 = rowHeights[3];
        break;

      case 4:
        j4 = rowHeights[1];
        break;

      default:
        break;
      }
      // Time stands still while savedMode is STATE_MENU. Otherwise game.tick advances, and once
      // the 57-tick intro is over and while phaseTimer is not positive, game.progress advances
      // too.
      if(savedMode != GameScreen.STATE_MENU)
      {
        game.tick++;
        if(game.tick > 57 && game.phaseTimer <= 0)
          game.progress++;
      }
      // levelData is a flat list of 4-short spawn records whose fourth value is the progress at
      // which the record appears. Records must be sorted by that value, because the loop only
      // moves on while the next record matches game.progress exactly; a record whose value has
      // already passed would block every later spawn.
      for(; game.spawnIndex < game.levelData.length / 4 && game.levelData[game.spawnIndex * 4 + 3] == game.progress; game.spawnIndex++)
      {
        // Looks for a free enemy slot starting from the end. If every slot is taken, the inner
        // loop ends without spawning, but spawnIndex still advances, so that record is dropped.
        int i2 = game.enemies.length;
        while(--i2 >= 0)
        {
          if(game.enemies[i2] != null)
            continue;
          // Each Enemy gets its own copy of its four-value record.
          short aword0[] = new short[4];
          System.arraycopy(game.levelData, game.spawnIndex * 4, aword0, 0, 4);
          game.enemies[i2] = new Enemy(aword0, game);
          // Per-level overrides of Enemy.mode, keyed by the record's index; inserting or removing
          // records in levelData changes which enemies receive them. For types 0 to 2,
          // paintEnemies draws extra parts for mode 1 and above and for mode 2 and above.
          switch(game.level)
          {
          case 1:
            switch(game.spawnIndex)
            {
            case 13:
              game.enemies[i2].mode = 2;
              break;

            case 167:
              game.enemies[i2].mode = 3;
              break;

            case 91:
              game.enemies[i2].mode = 3;
              break;

            case 94:
              game.enemies[i2].mode = 4;
              break;

            case 93:
              game.enemies[i2].mode = 2;
              break;
            }
            break;

          case 2:
            switch(game.spawnIndex)
            {
            case 34:
              game.enemies[i2].mode = 2;
              break;

            case 77:
              game.enemies[i2].mode = 3;
              break;

            case 207:
              game.enemies[i2].mode = 2;
              break;

            case 208:
              game.enemies[i2].mode = 3;
              break;

            case 35:
              game.enemies[i2].mode = 4;
              break;

            case 209:
              game.enemies[i2].mode = 4;
              break;
            }
            break;

          case 3:
            switch(game.spawnIndex)
            {
            case 9:
              game.enemies[i2].mode = 2;
              break;

            case 120:
              game.enemies[i2].mode = 2;
              break;

            case 235:
              game.enemies[i2].mode = 4;
              break;

            case 125:
              game.enemies[i2].mode = 3;
              break;

            case 229:
              game.enemies[i2].mode = 3;
              break;

            case 13:
              game.enemies[i2].mode = 3;
              break;

            case 128:
              game.enemies[i2].mode = 4;
              break;

            case 239:
              game.enemies[i2].mode = 4;
              break;
            }
            break;

          case 4:
            switch(game.spawnIndex)
            {
            case 18:
              game.enemies[i2].mode = 2;
              break;

            case 126:
              game.enemies[i2].mode = 2;
              break;

            case 131:
              game.enemies[i2].mode = 4;
              break;

            case 210:
              game.enemies[i2].mode = 2;
              break;

            case 120:
              game.enemies[i2].mode = 3;
              break;

            case 19:
              game.enemies[i2].mode = 3;
              break;

            case 196:
              game.enemies[i2].mode = 3;
              break;

            case 214:
              game.enemies[i2].mode = 4;
              break;

            case 203:
              game.enemies[i2].mode = 3;
              break;
            }
            break;

          default:
            break;
          }
          // Counts the spawn; paintExplosions decrements enemyCount when the enemy is removed.
          game.enemyCount++;
          // Stops after filling one slot, so each record spawns a single enemy.
          break;
        }
      }

      arg0.setDrawColor(0xff000000);
      arg0.fillRect(0, 0, game.screenWidth, game.screenHeight);
      // Draws 12 background rows starting at index scrollIndex - 3. Each row's y is game.tick *
      // speed + its offset + baseOffset + j, so rows slide down by speed pixels per tick.
      for(int i3 = 0; i3 < 12; i3++)
      {
        arg0.resetClip();
        // Past the end of offsets, the last row type repeats, each further index j4 pixels higher.
        // For example, with 10 offsets and scrollIndex 12, loop row 4 is index 13, four past the
        // last index 9, and is drawn 4 * j4 above it.
        if(scrollIndex - 3 + i3 >= offsets.length)
        {
          arg0.drawImage(rowTypes[rowTypes.length - 1], 0, game.tick * speed + offsets[offsets.length - 1] - j4 * (scrollIndex - (offsets.length - 1) - 3 + i3) + baseOffset + j);
          switch(rowTypes[rowTypes.length - 1])
          {
          case 60:
            arg0.resetClip();
            arg0.drawImage(rowTypes[rowTypes.length - 1], game.screenWidth >> 1, game.tick * speed + offsets[offsets.length - 1] - j4 * (scrollIndex - (offsets.length - 1) - 3 + i3) + baseOffset + j);
            break;

          default:
            break;
          }
        } else
        if(scrollIndex >= 3 - i3 && game.tick * speed + offsets[scrollIndex - 3 + i3] + baseOffset + j < game.screenHeight && (i3 == 0 || scrollIndex == 0 || scrollIndex == 1 || scrollIndex == 2 || scrollIndex == 3 || game.tick * speed + offsets[scrollIndex - 3 + i3 - 1] + baseOffset + j > 0))
        {
          // A row inside the array is drawn only when its index is not negative, its y is above
          // the bottom edge, and either it is the first loop row, scrollIndex is at most 3, or the
          // preceding row's y is still below the top edge.
          arg0.drawImage(rowTypes[scrollIndex - 3 + i3], 0, game.tick * speed + offsets[scrollIndex - 3 + i3] + baseOffset + j);
          switch(rowTypes[scrollIndex - 3 + i3])
          {
          case 60:
            arg0.resetClip();
            arg0.drawImage(rowTypes[scrollIndex - 3 + i3], game.screenWidth >> 1, game.tick * speed + offsets[scrollIndex - 3 + i3] + baseOffset + j);
            break;

          default:
            break;
          }
        }
      }

      arg0.resetClip();
      if(game.level == 3)
      {
        // Level 3 adds two columns of image 67 tiles, starting at tick 2200, or at tick 30 when
        // screen.gameMode is 2.
        int j3 = screen.gameMode != 2 ? 2200 : 30;
        // With y0 = 30 + (tick - start) * speed + baseOffset, y0 / 32 + 2 tiles go upward every 32
        // pixels; y0 100 gives 5 tiles at 100, 68, 36, 4 and -28. Tiles 100 or more pixels past
        // the bottom edge are skipped.
        for(int k3 = 0; k3 < (30 + (game.tick - j3) * speed + baseOffset) / 32 + 2; k3++)
        {
          if(-32 * k3 + 30 + (game.tick - j3) * speed + baseOffset >= game.screenHeight + 100)
            continue;
          arg0.drawImage(67, 30, -32 * k3 + 30 + (game.tick - j3) * speed + baseOffset);
          arg0.drawImage(67, 76, -32 * k3 + 30 + (game.tick - j3) * speed + baseOffset);
        }

      }
      // The call order sets the layering: enemies, shots, effects, player, explosions, and the
      // status bar on top.
      paintEnemies(arg0);
      paintShots(arg0);
      // Frame table for effect kind 1: each offset is minus the running sum of the widths (0, -9,
      // -9-7=-16), consistent with three frames side by side.
      int aoffset[] = {
        0, -9, -16
      };
      int awidth[] = {
        9, 7, 6
      };
      int aheight[] = {
        10, 10, 10
      };
      // Effects are 20 records of five shorts, {kind, x, y, dx, dy}, with kind -1 marking a free
      // slot; only kind and position are read here.
      for(int l2 = 20; --l2 >= 0;)
      {
        if(game.effects[l2 * 5 + 0] == -1)
          continue;
        if(game.effects[l2 * 5 + 0] == 1)
        {
          // Kind 1 animates over six ticks as frames 0, 1, 2 and then 2, 1, 0 mirrored, phased by
          // slot index so neighbouring slots differ; each frame is centred in 9 pixels with (9 -
          // width) / 2.
          if((l2 + game.tick) % 6 > 2)
          {
            arg0.drawSprite(69, game.effects[l2 * 5 + 1] + (9 - awidth[5 - (l2 + game.tick) % 6]) / 2, game.effects[l2 * 5 + 2], awidth[5 - (l2 + game.tick) % 6], aheight[5 - (l2 + game.tick) % 6], aoffset[5 - (l2 + game.tick) % 6], 0, 1);
          } else
          {
            arg0.drawFrame(69, game.effects[l2 * 5 + 1] + (9 - awidth[(l2 + game.tick) % 6]) / 2, game.effects[l2 * 5 + 2], awidth[(l2 + game.tick) % 6], aheight[(l2 + game.tick) % 6], aoffset[(l2 + game.tick) % 6], 0);
          }
          continue;
        }
        // Every other kind draws an 11x12 base plus a 5x6 overlay; the overlay's source column
        // depends on the kind (2, 3 or 4) and its source row flips each tick.
        arg0.drawFrame(14, game.effects[l2 * 5 + 1], game.effects[l2 * 5 + 2], 11, 12, 0, 0);
        switch(game.effects[l2 * 5 + 0])
        {
        case 2:
          arg0.drawFrame(14, game.effects[l2 * 5 + 1] + 3, game.effects[l2 * 5 + 2] + 3, 5, 6, -11, (l2 + game.tick) % 2 * -6);
          break;

        case 3:
          arg0.drawFrame(14, game.effects[l2 * 5 + 1] + 3, game.effects[l2 * 5 + 2] + 3, 5, 6, -21, (l2 + game.tick) % 2 * -6);
          break;

        case 4:
          arg0.drawFrame(14, game.effects[l2 * 5 + 1] + 3, game.effects[l2 * 5 + 2] + 3, 5, 6, -16, (l2 + game.tick) % 2 * -6);
          break;
        }
      }

      if(showHud)
        paintPlayer(arg0);
      paintExplosions(arg0);
      paintStatusBar(arg0);
      break;

    default:
      break;
    }
  }

  /**
   * Draws the player ship through its phases, chosen by game.lastActionTick, game.tick,
   * game.health and game.phaseTimer; some branches also change game state such as lives, respawn
   * position and mode.
   */
  private void paintPlayer(ImageRenderer arg0)
  {
    // Same vertical centring value as i in paint.
    int i = (game.screenHeight - 128) >> 1;
    arg0.resetClip();
    // A negative lastActionTick is minus the tick at which paintExplosions removed a boss, so tick
    // + lastActionTick counts ticks since then. From 0 to 14 the ship hovers, from 15 to 19 it
    // dips, from 20 to 29 it shoots upward with a trail, and from 30 the results screen starts.
    if(game.lastActionTick < 0)
    {
      if(game.tick + game.lastActionTick < 15)
      {
        arg0.drawFrame(30, game.playerX - 6, game.playerY - 6, 17, 17, 0, 0);
        arg0.resetClip();
        arg0.drawImage(game.tick % 2 != 0 ? 42 : 41, (game.playerX - 6) + 5, (game.playerY - 6) + 15);
      } else
      if(game.tick + game.lastActionTick < 20)
      {
        // The dip offset is (elapsed - 10) * 2, so it starts 10 pixels down at 15 and reaches 18
        // at 19.
        arg0.drawFrame(30, game.playerX - 6, (game.playerY - 6) + (game.tick + game.lastActionTick - 10) * 2, 17, 17, 0, 0);
        arg0.resetClip();
        arg0.drawImage(game.tick % 2 != 0 ? 42 : 41, (game.playerX - 6) + 5, ((game.playerY - 6) + (game.tick + game.lastActionTick - 10) * 2) + 15);
      } else
      if(game.tick + game.lastActionTick >= 30)
      {
        // Runs once: after the switch to STATE_LEVEL, paint no longer calls this method.
        SoundManager.stopAll();
        mode = GameScreen.STATE_LEVEL;
        // endTick is only overwritten while it holds -1; the results tally times its lines from
        // it.
        if(endTick == -1)
          endTick = game.tick;
      } else
      {
        // The exit offset is (20 - elapsed) * 20, so the ship is 180 pixels up at 29; the three
        // trail frames sit 15, 30 and 45 pixels below it.
        arg0.drawFrame(45, game.playerX - 6, (game.playerY - 6) + (20 - (game.tick + game.lastActionTick)) * 20 + 45, 17, 17, -34, 0);
        arg0.drawFrame(45, game.playerX - 6, (game.playerY - 6) + (20 - (game.tick + game.lastActionTick)) * 20 + 30, 17, 17, -17, 0);
        arg0.drawFrame(45, game.playerX - 6, (game.playerY - 6) + (20 - (game.tick + game.lastActionTick)) * 20 + 15, 17, 17, 0, 0);
        arg0.drawFrame(30, game.playerX - 6, (game.playerY - 6) + (20 - (game.tick + game.lastActionTick)) * 20, 17, 17, 0, 0);
      }
    } else
    if(game.tick > 57)
    {
      // Normal flight. The ship is hidden on odd ticks for 25 ticks after lastActionTick, which
      // the respawn below sets to the current tick.
      if(game.health > 0 && game.phaseTimer == 0)
      {
        if(game.tick - game.lastActionTick > 25 || game.tick % 2 == 0)
        {
          arg0.resetClip();
          // The flame image below the ship alternates every tick.
          arg0.drawImage(game.tick % 2 != 0 ? 42 : 41, (game.playerX - 6) + 5, (game.playerY - 6) + 15);
          // After a press, the ship banks through a ten-tick loop timed by tick - pressTick. At
          // 0-1 it is level, at 2-6 and 10 it uses the 13-wide frame, at 7 and 9 the 9-wide frame,
          // and at 8 the 17-wide frame. Step 10 resets pressTick, so the loop restarts at 1.
          // Mirroring follows the left or right flag; with neither flag set, cases 7 to 10 and the
          // default draw no ship.
          if(game.pressTick != -1)
          {
            switch(game.tick - game.pressTick)
            {
            case 0:
            case 1:
              arg0.drawFrame(30, game.playerX - 6, game.playerY - 6, 17, 17, 0, 0);
              break;

            case 7:
              if((game.keyFlags & GameScreen.DIRECTION_LEFT) > 0)
                arg0.drawSprite(30, game.playerX - 2, game.playerY - 6, 9, 17, -30, 0, 1);
              else
              if((game.keyFlags & GameScreen.DIRECTION_RIGHT) > 0)
                arg0.drawFrame(30, game.playerX - 2, game.playerY - 6, 9, 17, -30, 0);
              break;

            case 8:
              if((game.keyFlags & GameScreen.DIRECTION_LEFT) > 0)
                arg0.drawSprite(30, game.playerX - 6, game.playerY - 6, 17, 17, -39, 0, 1);
              else
              if((game.keyFlags & GameScreen.DIRECTION_RIGHT) > 0)
                arg0.drawFrame(30, game.playerX - 6, game.playerY - 6, 17, 17, -39, 0);
              break;

            case 9:
              if((game.keyFlags & GameScreen.DIRECTION_LEFT) > 0)
                arg0.drawFrame(30, game.playerX - 2, game.playerY - 6, 9, 17, -30, 0);
              else
              if((game.keyFlags & GameScreen.DIRECTION_RIGHT) > 0)
                arg0.drawSprite(30, game.playerX - 2, game.playerY - 6, 9, 17, -30, 0, 1);
              break;

            case 10:
              if((game.keyFlags & GameScreen.DIRECTION_LEFT) > 0)
                arg0.drawFrame(30, game.playerX - 6, game.playerY - 6, 13, 17, -17, 0);
              else
              if((game.keyFlags & GameScreen.DIRECTION_RIGHT) > 0)
                arg0.drawSprite(30, game.playerX - 2, game.playerY - 6, 13, 17, -17, 0, 1);
              game.pressTick = game.tick;
              break;

            default:
              if((game.keyFlags & GameScreen.DIRECTION_LEFT) > 0)
                arg0.drawSprite(30, game.playerX - 2, game.playerY - 6, 13, 17, -17, 0, 1);
              else
              if((game.keyFlags & GameScreen.DIRECTION_RIGHT) > 0)
                arg0.drawFrame(30, game.playerX - 6, game.playerY - 6, 13, 17, -17, 0);
              break;
            }
          } else
          {
            // With no pending press, the level frame is drawn.
            arg0.drawFrame(30, game.playerX - 6, game.playerY - 6, 17, 17, 0, 0);
          }
        }
      } else
      if(game.phaseTimer <= 0)
      {
        // Player was hit: explosion, then respawn or game over
        int i1 = game.tick - game.lastActionTick;
        // Reached when phaseTimer is negative, or zero with no health left. i1 counts ticks since
        // lastActionTick: 0-4 show explosion frames, 5-16 show nothing, and at 17 a life is spent.
        if(i1 >= explosionOffsets.length)
        {
          if(i1 >= explosionOffsets.length + 12)
          {
            // When the last life goes, the last slots row is reset for the overlay. The run ends
            // in game over if difficulty is nonzero and either there are no credits or gameMode is
            // 2; otherwise it goes to the continue prompt. The score is saved, and the return
            // skips any drawing.
            if(--game.extraLives == 0)
            {
              slots[slots.length - 1][0] = -1;
              slots[slots.length - 1][1] = 0;
              slots[slots.length - 1][2] = 0;
              if(screen.difficulty != 0 && (game.credits == 0 || screen.gameMode == 2))
                mode = GameScreen.STATE_GAMEOVER;
              else
                mode = GameScreen.STATE_CONTINUE;
              game.saveScore();
              return;
            }
            // Otherwise the player respawns: lastActionTick restarts the blink, health 90 fills
            // nine pips, and the ship is centred at the bottom, so width 176 gives playerX (159 >>
            // 1) + 6 = 85. Shot type and bombs both reset to 2.
            game.lastActionTick = game.tick;
            game.health = 90;
            game.playerX = ((game.screenWidth - 17) >> 1) + 6;
            game.playerY = game.screenHeight - 17 + 6;
            game.shotType = 2;
            game.bombs = 2;
          }
        } else
        {
          // Two ticks into the explosion, debris effects spawn: 1 for shot types 3 and 7, 2 for
          // types 4 and 8, and none otherwise. On the last life, 3 kind-4 effects are added and
          // the kind-2 count becomes 3.
          if(i1 == 2)
          {
            int j1 = 0;
            switch(game.shotType)
            {
            case 3:
            case 7:
              j1 = 1;
              break;

            case 4:
            case 8:
              j1 = 2;
              break;

            default:
              break;
            }
            if(game.extraLives - 1 == 0)
            {
              // Each effect takes the first free slot of the 20; if none is free, it is not
              // spawned. Its position is the player's plus MainGame.randomInt(30) - 15 on each
              // axis, and its velocity is +3 or -3 from the parity of tick + slot.
              for(int k1 = 3; --k1 >= 0;)
              {
                for(int l1 = 0; l1 < 20; l1++)
                {
                  if(game.effects[l1 * 5 + 0] != -1)
                    continue;
                  game.effects[l1 * 5 + 0] = 4;
                  game.effects[l1 * 5 + 1] = (short)(game.playerX + MainGame.randomInt(30) - 15);
                  game.effects[l1 * 5 + 2] = (short)(game.playerY + MainGame.randomInt(30) - 15);
                  game.effects[l1 * 5 + 3] = (short)((game.tick + l1) % 2 == 0 ? 3 : -3);
                  game.effects[l1 * 5 + 4] = (short)((game.tick + l1) % 4 > 1 ? 3 : -3);
                  break;
                }
              }

              j1 = 3;
            }
            while(--j1 >= 0)
            {
              for(int l1 = 0; l1 < 20; l1++)
              {
                if(game.effects[l1 * 5 + 0] != -1)
                  continue;
                game.effects[l1 * 5 + 0] = 2;
                game.effects[l1 * 5 + 1] = (short)(game.playerX + MainGame.randomInt(30) - 15);
                game.effects[l1 * 5 + 2] = (short)(game.playerY + MainGame.randomInt(30) - 15);
                game.effects[l1 * 5 + 3] = (short)((game.tick + l1) % 2 == 0 ? 3 : -3);
                game.effects[l1 * 5 + 4] = (short)((game.tick + l1) % 4 > 1 ? 3 : -3);
                break;
              }
            }
          }
          // Draws explosion frame i1 centred in the ship's 17x19 box.
          arg0.drawFrame(47, game.playerX - 6 + ((17 - explosionWidths[i1]) >> 1), game.playerY - 6 + ((19 - explosionHeights[i1]) >> 1), explosionWidths[i1], explosionHeights[i1], explosionOffsets[i1], 0);
        }
      } else
      if(game.phaseTimer >= 36)
        arg0.drawFrame(30, game.playerX - 6, (game.playerY - 6) + (4 - (game.phaseTimer - 36)) * 4, 17, 17, 0, 0);
      else
      if(game.phaseTimer >= 26)
      {
        // Reached for phaseTimer 26-35; values of 36 and above instead draw the ship offset by (4
        // - (phaseTimer - 36)) * 4. Six bursts from these 11-entry tables appear at fixed spots
        // around the ship, each starting one timer value later than the one before. The first uses
        // index 30 - phaseTimer and the last 35 - phaseTimer, so at 26 they show indices 4 to 9.
        int aoffset1[] = {
          0, -9, -25, -47, -73, 0, -62, -32, 0, -9, 
          0
        };
        int aoffset2[] = {
          0, 0, 0, 0, 0, -21, -30, -26, -21, 0, 
          0
        };
        int awidth1[] = {
          9, 16, 22, 26, 30, 32, 26, 30, 32, 16, 
          9
        };
        int aheight1[] = {
          9, 16, 21, 26, 30, 32, 26, 30, 32, 16, 
          9
        };
        if(game.phaseTimer < 31)
          arg0.drawFrame(0, (game.playerX - 20) + ((11 - awidth1[30 - game.phaseTimer]) >> 1), (game.playerY - 117) + 12 + ((16 - aheight1[30 - game.phaseTimer]) >> 1), awidth1[30 - game.phaseTimer], aheight1[30 - game.phaseTimer], aoffset1[30 - game.phaseTimer], aoffset2[30 - game.phaseTimer]);
        if(game.phaseTimer < 32)
          arg0.drawFrame(0, (game.playerX + 30) + ((11 - awidth1[31 - game.phaseTimer]) >> 1), (game.playerY - 117) + 34 + ((16 - aheight1[31 - game.phaseTimer]) >> 1), awidth1[31 - game.phaseTimer], aheight1[31 - game.phaseTimer], aoffset1[31 - game.phaseTimer], aoffset2[31 - game.phaseTimer]);
        if(game.phaseTimer < 33)
          arg0.drawFrame(0, (game.playerX - 50) + ((11 - awidth1[32 - game.phaseTimer]) >> 1), (game.playerY - 117) + 55 + ((16 - aheight1[32 - game.phaseTimer]) >> 1), awidth1[32 - game.phaseTimer], aheight1[32 - game.phaseTimer], aoffset1[32 - game.phaseTimer], aoffset2[32 - game.phaseTimer]);
        if(game.phaseTimer < 34)
          arg0.drawFrame(0, (game.playerX - 20) + ((11 - awidth1[33 - game.phaseTimer]) >> 1), (game.playerY - 117) + 77 + ((16 - aheight1[33 - game.phaseTimer]) >> 1), awidth1[33 - game.phaseTimer], aheight1[33 - game.phaseTimer], aoffset1[33 - game.phaseTimer], aoffset2[33 - game.phaseTimer]);
        if(game.phaseTimer < 35)
          arg0.drawFrame(0, (game.playerX + 0) + ((11 - awidth1[34 - game.phaseTimer]) >> 1), (game.playerY - 117) + 98 + ((16 - aheight1[34 - game.phaseTimer]) >> 1), awidth1[34 - game.phaseTimer], aheight1[34 - game.phaseTimer], aoffset1[34 - game.phaseTimer], aoffset2[34 - game.phaseTimer]);
        if(game.phaseTimer < 36)
          arg0.drawFrame(0, (game.playerX - 20) + ((11 - awidth1[35 - game.phaseTimer]) >> 1), (game.playerY - 117) + 105 + ((16 - aheight1[35 - game.phaseTimer]) >> 1), awidth1[35 - game.phaseTimer], aheight1[35 - game.phaseTimer], aoffset1[35 - game.phaseTimer], aoffset2[35 - game.phaseTimer]);
        // The ship and its trail are offset by (phaseTimer - 35) * 30 pixels: 0 at 35 and -270 at
        // 26.
        arg0.drawFrame(45, game.playerX - 6, (game.playerY - 6) + (game.phaseTimer - 35) * 30 + 45, 17, 17, -34, 0);
        arg0.drawFrame(45, game.playerX - 6, (game.playerY - 6) + (game.phaseTimer - 35) * 30 + 30, 17, 17, -17, 0);
        arg0.drawFrame(45, game.playerX - 6, (game.playerY - 6) + (game.phaseTimer - 35) * 30 + 15, 17, 17, 0, 0);
        arg0.drawFrame(30, game.playerX - 6, (game.playerY - 6) + (game.phaseTimer - 35) * 30, 17, 17, 0, 0);
      } else
      if(game.phaseTimer >= 0)
      {
        // For phaseTimer 1 to 25, the ship is drawn phaseTimer * 7 pixels below its position.
        arg0.drawFrame(30, game.playerX - 6, (game.playerY - 6) + (game.phaseTimer - 0) * 7, 17, 17, 0, 0);
      }
    } else
    if(game.tick < 30)
    {
      // Stage intro for ticks 0-29: a black band opens around i + 62 by 6 rows per tick (at tick 6
      // it covers i + 44 to i + 80), holds from 7 to 22 with thin strips, and closes in reverse
      // from 23 to 29.
      arg0.resetClip();
      arg0.setDrawColor(0xff000000);
      if(game.tick < 7)
      {
        arg0.fillRect(0, i + (62 - 3 * game.tick), game.screenWidth, 1 + 6 * game.tick);
      } else
      if(game.tick < 23)
      {
        arg0.fillRect(0, i + 43, game.screenWidth, 42);
        arg0.fillRect(0, i + 40, game.screenWidth, 2);
        arg0.fillRect(0, i + 38, game.screenWidth, 1);
        arg0.fillRect(0, i + 86, game.screenWidth, 2);
        arg0.fillRect(0, i + 89, game.screenWidth, 1);
      } else
      if(game.tick < 30)
        arg0.fillRect(0, i + (62 - 3 * (29 - game.tick)), game.screenWidth, 1 + 6 * (29 - game.tick));
      // Ticks 5-24 show the stage label plus a number frame indexed by screen.stageNumber - 1, so
      // stageNumber must be 1 to 4.
      if(game.tick >= 5 && game.tick < 25)
      {
        int aoffset3[] = {
          -49, -57, -67, -78
        };
        int awidth2[] = {
          8, 10, 11, 9
        };
        arg0.drawFrame(68, 28, i + 58, 49, 15, 0, 0);
        arg0.drawFrame(68, 86, i + 58, awidth2[screen.stageNumber - 1], 12, aoffset3[screen.stageNumber - 1], 0);
        arg0.setDrawColor(0xff000000);
        arg0.resetClip();
        // Black bars wipe the label in during ticks 5-6 and out during 23-24; ticks 7-22 return
        // without masking, which ends the method.
        if(game.tick < 7)
        {
          arg0.fillRect(0, i + 58, game.screenWidth, (7 - game.tick) * 3);
          arg0.fillRect(0, i + 66 + (game.tick - 5) * 3, game.screenWidth, 10);
        } else
        {
          if(game.tick < 23)
            return;
          arg0.fillRect(0, i + 58, game.screenWidth, (game.tick - 22) * 3);
          arg0.fillRect(0, i + 66 + (24 - game.tick) * 3, game.screenWidth, 10);
        }
      }
    } else
    if(game.tick < 47)
    {
      // Ticks 30-46: the ship rises 4 pixels per tick through a roll sequence keyed by tick - 30,
      // mirrored frames first; at 47-48 the level frame keeps rising.
      switch(game.tick - 30)
      {
      default:
        break;

      case 0:
      case 1:
      case 12:
        arg0.drawFrame(30, game.playerX - 6, (game.playerY - 6) - (game.tick - 30) * 4, 17, 17, 0, 0);
        break;

      case 2:
      case 7:
      case 13:
        arg0.drawSprite(30, game.playerX - 2, (game.playerY - 6) - (game.tick - 30) * 4, 13, 17, -17, 0, 1);
        break;

      case 3:
      case 8:
      case 14:
        arg0.drawSprite(30, game.playerX - 2, (game.playerY - 6) - (game.tick - 30) * 4, 9, 17, -30, 0, 1);
        break;

      case 4:
      case 9:
      case 15:
        arg0.drawSprite(30, game.playerX - 6, (game.playerY - 6) - (game.tick - 30) * 4, 17, 17, -39, 0, 1);
        break;

      case 5:
      case 10:
      case 16:
        arg0.drawFrame(30, game.playerX - 2, (game.playerY - 6) - (game.tick - 30) * 4, 9, 17, -30, 0);
        break;

      case 6:
      case 11:
        arg0.drawFrame(30, game.playerX - 6, (game.playerY - 6) - (game.tick - 30) * 4, 13, 17, -17, 0);
        break;
      }
    } else
    if(game.tick < 49)
    {
      arg0.drawFrame(30, game.playerX - 6, (game.playerY - 6) - (game.tick - 30) * 4, 17, 17, 0, 0);
    } else
    if(game.tick <= 57)
    {
      // Ticks 49-57: the ship drops back 8 pixels per tick from 72 above its position, at -64 on
      // tick 49 and 0 on tick 57, reaching the spot where play starts at tick 58.
      arg0.drawFrame(30, game.playerX - 6, ((game.playerY - 6) - 72) + (game.tick - 30 - 18) * 8, 17, 17, 0, 0);
    }
  }

  /**
   * Animates destroyed enemies and removes them when done, runs the boss death sequences with
   * their score bonus, then draws and expires the standalone explosions in slots.
   */
  private void paintExplosions(ImageRenderer arg0)
  {
    for(int i = game.enemies.length; --i >= 0;)
    {
      if(game.enemies[i] == null)
        continue;
      arg0.resetClip();
      // A nonzero lastActiveTick marks the enemy as destroyed (paintEnemies draws only enemies
      // with 0), and j counts the ticks since then.
      if(game.enemies[i].lastActiveTick != 0)
      {
        int j = game.tick - game.enemies[i].lastActiveTick;
        switch(game.enemies[i].type)
        {
        case 0:
        case 1:
        case 2:
        case 8:
        case 9:
          // Types 0-2, 8 and 9 show two explosions, the second starting 3 ticks later and offset
          // by (5, 4); the enemy is removed at j 8, which is 5 frames plus 3.
          if(j >= explosionOffsets.length + 3)
          {
            // Each removal nulls the slot, decrements enemyCount and counts the kill in
            // enemiesDestroyed.
            game.enemies[i] = null;
            game.enemyCount--;
            game.enemiesDestroyed++;
          } else
          {
            if(j < explosionOffsets.length)
              arg0.drawFrame(47, game.enemies[i].posX + ((17 - explosionWidths[j]) >> 1), game.enemies[i].posY + ((19 - explosionHeights[j]) >> 1), explosionWidths[j], explosionHeights[j], explosionOffsets[j], 0);
            if(j >= 3 && j < explosionOffsets.length + 3)
              arg0.drawFrame(47, (game.enemies[i].posX + ((17 - explosionWidths[j - 3]) >> 1)) + 5, (game.enemies[i].posY + ((19 - explosionHeights[j - 3]) >> 1)) + 4, explosionWidths[j - 3], explosionHeights[j - 3], explosionOffsets[j - 3], 0);
          }
          break;

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          // Types 3-7 show a single explosion and are removed after 5 ticks.
          if(j >= explosionOffsets.length)
          {
            game.enemies[i] = null;
            game.enemyCount--;
            game.enemiesDestroyed++;
          } else
          {
            arg0.drawFrame(47, game.enemies[i].posX + ((17 - explosionWidths[j]) >> 1), game.enemies[i].posY + ((19 - explosionHeights[j]) >> 1), explosionWidths[j], explosionHeights[j], explosionOffsets[j], 0);
          }
          break;

        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
          // Types 10-15 show three explosions starting at ticks 0, 3 and 6, around a point 15
          // pixels inside the enemy, and are removed at j 11.
          if(j >= explosionOffsets.length + 6)
          {
            game.enemies[i] = null;
            game.enemyCount--;
            game.enemiesDestroyed++;
          } else
          {
            if(j < explosionOffsets.length)
              arg0.drawFrame(47, game.enemies[i].posX + 15 + ((17 - explosionWidths[j]) >> 1), game.enemies[i].posY + 15 + ((19 - explosionHeights[j]) >> 1), explosionWidths[j], explosionHeights[j], explosionOffsets[j], 0);
            if(j >= 3 && j < explosionOffsets.length + 3)
              arg0.drawFrame(47, game.enemies[i].posX + 15 + ((17 - explosionWidths[j - 3]) >> 1) + 5, game.enemies[i].posY + 15 + ((19 - explosionHeights[j - 3]) >> 1) + 4, explosionWidths[j - 3], explosionHeights[j - 3], explosionOffsets[j - 3], 0);
            if(j >= 6 && j < explosionOffsets.length + 6)
              arg0.drawFrame(47, game.enemies[i].posX + 15 + ((17 - explosionWidths[j - 6]) >> 1) + 3, game.enemies[i].posY + 15 + ((19 - explosionHeights[j - 6]) >> 1) + 10, explosionWidths[j - 6], explosionHeights[j - 6], explosionOffsets[j - 6], 0);
          }
          break;

        case 18:
        case 19:
        case 20:
        case 21:
          // Boss types 18-21: the first time through, spriteCount is below 101, so all 100 sprite
          // records are freed and spriteCount becomes 101, which stops this step from running
          // again while it stays 101.
          if(game.spriteCount < 101)
          {
            for(int k = 0; k < 100; k++)
              game.sprites[k * 7 + 0] = -1;

            game.spriteCount = 101;
          }
          // The body and seven random explosions run for 75 ticks for type 20 and 50 ticks for the
          // other types. l and i1 are the width and height of the box, starting at (j2, k2), over
          // which the explosions are scattered.
          if(j < explosionOffsets.length + (game.enemies[i].type == 20 ? 70 : 45))
          {
            int l = 0;
            int i1 = 0;
            int j2 = 0;
            int k2 = 0;
            switch(game.enemies[i].type)
            {
            case 18:
              l = 134;
              i1 = 84;
              j2 = game.enemies[i].posX;
              // Types 18, 19 and 21 sink 4 pixels per tick and are drawn only on even ticks.
              k2 = game.enemies[i].posY + j * 4;
              if(game.tick % 2 == 0)
              {
                arg0.drawFrame(61, j2 + 46, k2 + 70, 17, 23, -72, 0);
                arg0.drawFrame(61, j2, k2, 55, 84, 0, 0);
                arg0.drawSprite(61, j2 + 55, k2, 54, 84, 0, 0, 1);
                arg0.drawFrame(61, j2 - 25, k2 + 22, 35, 25, -55, -59);
                arg0.drawSprite(61, j2 + 99, k2 + 22, 35, 25, -55, -59, 1);
              }
              break;

            case 19:
              l = 132;
              i1 = 67;
              j2 = game.enemies[i].posX - 46;
              k2 = game.enemies[i].posY + j * 4;
              if(game.tick % 2 == 0)
              {
                arg0.drawFrame(64, game.enemies[i].posX - 46, (k2 + 22) + game.tick % 2, 61, 45, -20, -58);
                arg0.drawSprite(64, game.enemies[i].posX + 25, (k2 + 22) + game.tick % 2, 61, 45, -20, -58, 1);
                arg0.drawFrame(64, game.enemies[i].posX, k2 + game.tick % 2, 20, 40, 0, 0);
                arg0.drawSprite(64, game.enemies[i].posX + 20, k2 + game.tick % 2, 20, 40, 0, 0, 1);
              }
              break;

            case 20:
              l = 117;
              i1 = 50;
              j2 = game.enemies[i].posX - 30;
              k2 = (game.enemies[i].posY - 0) + 40;
              // Type 20 stays in place for 35 ticks and then rises 4 pixels per tick, as (j - 5 -
              // 30) * 4 is subtracted from its y.
              if(j < explosionOffsets.length + 30)
              {
                if(game.tick % 2 == 0)
                {
                  arg0.drawFrame(66, (game.enemies[i].posX - 30) + 28, (game.enemies[i].posY - 0) + 45, 15, 48, -(55 + game.tick % 2 * 15), -67);
                  arg0.drawSprite(66, (game.enemies[i].posX - 30) + 74, (game.enemies[i].posY - 0) + 45, 15, 48, -(55 + game.tick % 2 * 15), -67, 1);
                }
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 93, (game.enemies[i].posY - 0) + 10 + game.tick % 2, 6, 17, -33, -67);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 18, ((game.enemies[i].posY - 0) + game.progress % 2 * 2) - 1, 33, 17, 0, -67);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 65, ((game.enemies[i].posY - 0) + game.progress % 2 * 2) - 1, 21, 12, -13, -85);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 11, (game.enemies[i].posY - 0) + game.progress % 2 + 27, 16, 49, -39, -67);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 90, (game.enemies[i].posY - 0) + game.progress % 2 + 27, 13, 31, 0, -85);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 90, (game.enemies[i].posY - 0) + game.progress % 2 + 58, 13, 16, -(13 + game.tick % 2 * 13), -97);
                arg0.drawFrame(66, game.enemies[i].posX - 30, (game.enemies[i].posY - 0) + game.progress % 2, 59, 67, 0, 0);
                arg0.drawSprite(66, (game.enemies[i].posX - 30) + 59, (game.enemies[i].posY - 0) + game.progress % 2, 58, 67, 0, 0, 1);
              } else
              {
                arg0.drawFrame(1, (game.enemies[i].posX - 30) + 80, ((game.enemies[i].posY - 0) + 64) - (j - explosionOffsets.length - 30) * 4, 8, 20 - game.progress % 2 * 3, -(game.progress % 2 * 8), 0);
                arg0.drawFrame(1, (game.enemies[i].posX - 30) + 29, ((game.enemies[i].posY - 0) + 64) - (j - explosionOffsets.length - 30) * 4, 8, 20 - game.progress % 2 * 3, -(game.progress % 2 * 8), 0);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 93, ((game.enemies[i].posY - 0) - (j - explosionOffsets.length - 30) * 4) + 10 + game.tick % 2, 6, 17, -33, -67);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 18, ((game.enemies[i].posY - 0) - (j - explosionOffsets.length - 30) * 4 + game.progress % 2 * 2) - 1, 33, 17, 0, -67);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 65, ((game.enemies[i].posY - 0) - (j - explosionOffsets.length - 30) * 4 + game.progress % 2 * 2) - 1, 21, 12, -13, -85);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 11, ((game.enemies[i].posY - 0) - (j - explosionOffsets.length - 30) * 4 + game.progress % 2) + 27, 16, 49, -39, -67);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 90, ((game.enemies[i].posY - 0) - (j - explosionOffsets.length - 30) * 4 + game.progress % 2) + 27, 13, 31, 0, -85);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 90, ((game.enemies[i].posY - 0) - (j - explosionOffsets.length - 30) * 4 + game.progress % 2) + 58, 13, 16, -(13 + game.tick % 2 * 13), -97);
                arg0.drawFrame(66, game.enemies[i].posX - 30, (game.enemies[i].posY - 0) - (j - explosionOffsets.length - 30) * 4 + game.progress % 2, 59, 67, 0, 0);
                arg0.drawSprite(66, (game.enemies[i].posX - 30) + 59, (game.enemies[i].posY - 0) - (j - explosionOffsets.length - 30) * 4 + game.progress % 2, 58, 67, 0, 0, 1);
              }
              break;

            case 21:
              l = 117;
              i1 = 5;
              j2 = game.enemies[i].posX - 30;
              k2 = (game.enemies[i].posY - 0) + j * 4;
              if(game.tick % 2 == 0)
              {
                arg0.drawFrame(1, (game.enemies[i].posX - 30) + 80, k2 + 64, 8, 20 - game.progress % 2 * 3, -(game.progress % 2 * 8), 0);
                arg0.drawFrame(1, (game.enemies[i].posX - 30) + 29, k2 + 64, 8, 20 - game.progress % 2 * 3, -(game.progress % 2 * 8), 0);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 93, k2 + 10 + game.tick % 2, 6, 17, -33, -67);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 18, (k2 + game.progress % 2 * 2) - 1, 33, 17, 0, -67);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 65, (k2 + game.progress % 2 * 2) - 1, 21, 12, -13, -85);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 11, (k2 + game.progress % 2) + 27, 16, 49, -39, -67);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 90, (k2 + game.progress % 2) + 27, 13, 31, 0, -85);
                arg0.drawFrame(66, (game.enemies[i].posX - 30) + 90, (k2 + game.progress % 2) + 58, 13, 16, -(13 + game.tick % 2 * 13), -97);
                arg0.drawFrame(66, game.enemies[i].posX - 30, k2 + game.progress % 2, 59, 67, 0, 0);
                arg0.drawSprite(66, (game.enemies[i].posX - 30) + 59, k2 + game.progress % 2, 58, 67, 0, 0, 1);
              }
              break;

            default:
              break;
            }
            int l2 = 0;
            int j3 = 0;
            // Seven explosions per frame are placed with offsets from MainGame.randomInt(l) and
            // randomInt(i1); the x offset also picks the frame through k3 % 5.
            for(l2 = 0; l2 < 7; l2++)
            {
              int k3 = MainGame.randomInt(l);
              int l3 = MainGame.randomInt(i1);
              arg0.drawFrame(47, j2 + k3 + ((17 - explosionWidths[k3 % explosionWidths.length]) >> 1) + 3, k2 + l3 + ((19 - explosionHeights[k3 % explosionWidths.length]) >> 1) + 10, explosionWidths[k3 % explosionWidths.length], explosionHeights[k3 % explosionWidths.length], explosionOffsets[k3 % explosionWidths.length], 0);
            }

          }
          // Every type except 20 gets white full-screen flashes at j = 25, 26, 27, 28, 30 and 32.
          if(game.enemies[i].type != 20)
          {
            if(j == explosionOffsets.length + 20 || j == explosionOffsets.length + 21 || j == explosionOffsets.length + 22 || j == explosionOffsets.length + 23 || j == explosionOffsets.length + 25 || j == explosionOffsets.length + 27)
            {
              arg0.resetClip();
              arg0.setDrawColor(0xfffffffe);
              arg0.fillRect(0, 0, game.screenWidth, game.screenHeight);
            }
            // At j = 28, kind-1 debris bursts from the enemy's centre into free effect slots, so
            // at most 20 of the 50 tries succeed. posY is then pushed down 1000 pixels so the
            // remaining body frames fall off screen.
            if(j == explosionOffsets.length + 23)
            {
              for(int i2 = 0; i2 < 50; i2++)
              {
                if(game.enemies[i].type == 20)
                  continue;
                for(int i3 = 0; i3 < 20; i3++)
                {
                  if(game.effects[i3 * 5 + 0] != -1)
                    continue;
                  game.effects[i3 * 5 + 0] = 1;
                  game.effects[i3 * 5 + 1] = (short)(game.enemies[i].posX + game.enemies[i].width / 2);
                  game.effects[i3 * 5 + 2] = (short)(game.enemies[i].posY + game.enemies[i].height / 2);
                  game.effects[i3 * 5 + 3] = (short)(GameLoopCanvas.randomInt(31) - 15);
                  game.effects[i3 * 5 + 4] = (short)(-GameLoopCanvas.randomInt(11));
                  break;
                }

              }

              game.enemies[i].posY += 1000;
            }
          }
          // At j = 95 the boss is scored and removed: 200000 for types 18 and 19, and 300000 for
          // types 20 and 21.
          if(j == explosionOffsets.length + 90)
          {
            int j1 = screen.score;
            switch(game.enemies[i].type)
            {
            case 18:
              screen.score += 200000;
              break;

            case 20:
              screen.score += 300000;
              break;

            case 21:
              screen.score += 300000;
              break;

            case 19:
              screen.score += 200000;
              break;
            }
            if(screen.score < 9999999)
            {
              // An extra life is granted whenever the score crosses 1, 3, 5 and so on million,
              // because (score + 1000000) / 2000000 changes there; 800000 + 300000 = 1100000 moves
              // it from 0 to 1.
              if((j1 + 1000000) / 2000000 != (screen.score + 1000000) / 2000000)
                game.extraLives++;
            } else
            {
              // A score at or above 9999999 is capped there and grants no life.
              screen.score = 9999999;
            }
            game.enemies[i] = null;
            game.enemyCount--;
            game.enemiesDestroyed++;
            // A negative lastActionTick starts the player's exit sequence in paintPlayer and hides
            // the status bar.
            game.lastActionTick = -game.tick;
          }
          break;

        default:
          break;
        }
      }
    }

    int k1 = 0;
    // Live slots are 0 to slotCount - 1, and each entry expires 5 ticks after its start tick.
    for(k1 = 0; k1 < slotCount; k1++)
    {
      int l1 = game.tick - slots[k1][0];
      if(l1 >= explosionOffsets.length)
      {
        // Removal copies the last live entry into this index, marks the vacated row's tick as -1,
        // and steps k1 back so the moved entry is checked in the same pass.
        slotCount--;
        System.arraycopy(slots[slotCount], 0, slots[k1], 0, 3);
        slots[slotCount][0] = -1;
        k1--;
        continue;
      }
      arg0.drawFrame(47, slots[k1][1], slots[k1][2], explosionWidths[l1], explosionHeights[l1], explosionOffsets[l1], 0);
    }

  }

  /**
   * Draws the HUD: health pips, spare lives, bombs, white flashes and the boss gauge.
   */
  private void paintStatusBar(ImageRenderer arg0)
  {
    // Returns during the boss exit, while lastActionTick is negative, and before tick 57.
    if(game.lastActionTick < 0 || game.tick < 57)
      return;
    // Reverses the shakes applied in paint. It uses tick - 1 because in play paint advances tick
    // once after shaking, so tick - 1 has the same parity as the shake.
    arg0.translate(game.phaseTimer > 0 && game.phaseTimer < 20 ? (game.tick - 1) % 2 * -3 : 0, 0);
    int i;
    for(i = game.enemies.length; --i >= 0;)
      if(game.enemies[i] != null && game.enemies[i].boss && game.enemies[i].lastActiveTick != 0 && game.tick - 1 - game.enemies[i].lastActiveTick < 60)
      {
        arg0.translate((game.tick - 1) % 2 * -3, 0);
        break;
      }

    // Clips to the whole screen for the HUD images.
    arg0.setClip(0, 0, game.screenWidth, game.screenHeight);
    arg0.drawImage(13, 2, 2);
    if(game.health > 0)
    {
      // Draws one image 12 per 10 health, 6 pixels apart, then a partial pip 6 * (health % 10) /
      // 10 pixels wide; health 47 gives four pips and a 4-pixel piece.
      for(i = game.health / 10; --i >= 0;)
        arg0.drawImage(12, 6 + i * 6, 10);

      if(game.health % 10 > 0)
        arg0.drawFrame(12, 6 + (game.health / 10) * 6, 10, (6 * (game.health % 10)) / 10, 2, 0, 0);
    }
    // Shows spare lives as extraLives - 1, never below 0.
    screen.digitFont.drawAlignedText(arg0, 57, 3, "x" + (game.extraLives - 1 > 0 ? game.extraLives - 1 : 0), (byte)2);
    arg0.resetClip();
    // Draws one bomb icon per bomb, 17 pixels apart at the bottom left.
    for(i = 0; i < game.bombs; i++)
      arg0.drawImage(34, 3 + i * 17, game.screenHeight - 11);

    // White full-screen flashes on these phaseTimer values.
    if(game.phaseTimer == 27 || game.phaseTimer == 25 || game.phaseTimer == 23 || game.phaseTimer == 22 || game.phaseTimer == 21)
    {
      arg0.resetClip();
      arg0.setDrawColor(0xfffffffe);
      arg0.fillRect(0, 0, game.screenWidth, game.screenHeight);
    }
    int j = -1;
    // word0 is the trigger progress of the last spawn record. The gauge appears 50 progress steps
    // before it on level 1 and 40 steps before it on levels 2-4, with j counting steps since then;
    // on other levels j stays -1 and no gauge is drawn.
    short word0 = game.levelData[(game.levelData.length / 4 - 1) * 4 + 3];
    switch(game.level)
    {
    case 1:
      if(game.progress >= word0 - 50)
        j = game.progress - (word0 - 50);
      break;

    case 2:
    case 3:
    case 4:
      if(game.progress >= word0 - 40)
        j = game.progress - (word0 - 40);
      break;

    default:
      break;
    }
    if(j != -1)
    {
      int k = 0;
      int l = 10;
      // Once the last record's progress has passed, k is the boss's remaining strength and l its
      // maximum: attrs[0][4] plus a fixed reserve for phases not yet reached, with the reserve
      // halved on difficulty 0.
      if(game.progress > game.levelData[(game.levelData.length / 4 - 1) * 4 + 3])
      {
        // Boss health bar: the first boss found from the end of the list
        int i1 = game.enemies.length;
        do
          if(--i1 < 0)
            break;
        while(game.enemies[i1] == null || !game.enemies[i1].boss);
        // If no boss is found, k stays 0 and l stays 10, so no fill is drawn.
        if(i1 >= 0)
          switch(game.enemies[i1].type)
          {
          case 18:
            switch(game.enemies[i1].state)
            {
            case 0:
            case 1:
            case 2:
              // Type 18 in states 0-2 also counts its second part, attrs[1][4].
              k = game.enemies[i1].attrs[0][4] + game.enemies[i1].attrs[1][4] + 3000 / (screen.difficulty == 0 ? 2 : 1);
              break;

            default:
              k = game.enemies[i1].attrs[0][4];
              break;
            }
            l = 5000;
            break;

          case 19:
            switch(game.enemies[i1].state)
            {
            case 0:
            case 1:
              k = game.enemies[i1].attrs[0][4] + 5500 / (screen.difficulty == 0 ? 2 : 1);
              break;

            case 2:
            case 3:
            case 4:
            case 10:
              k = game.enemies[i1].attrs[0][4] + 2500 / (screen.difficulty == 0 ? 2 : 1);
              break;

            default:
              k = game.enemies[i1].attrs[0][4];
              break;
            }
            // For type 19 in state 2 with attrs[0][4] of 1000 on difficulty 1, k is 3500 of 7500,
            // giving a fill of 58 * 3500 / 7500 = 27 pixels.
            l = 7500;
            break;

          case 20:
            switch(game.enemies[i1].state)
            {
            case 7:
            case 8:
              k = game.enemies[i1].attrs[0][4];
              break;

            default:
              k = game.enemies[i1].attrs[0][4] + 11000 / (screen.difficulty == 0 ? 2 : 1);
              break;
            }
            l = 22000;
            break;

          case 21:
            switch(game.enemies[i1].state)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
              k = game.enemies[i1].attrs[0][4] + 12000 / (screen.difficulty == 0 ? 2 : 1);
              break;

            default:
              k = game.enemies[i1].attrs[0][4];
              break;
            }
            l = 23000;
            break;

          default:
            break;
          }
      } else
      {
        // Until progress passes the last record, the gauge reads full at 10 of 10.
        k = 10;
        l = 10;
      }
      arg0.resetClip();
      arg0.setDrawColor(0xffffffff);
      arg0.drawRect(game.screenWidth - 62, game.screenHeight - 6, 62, 4);
      arg0.setDrawColor(0xff454545);
      arg0.drawRect(game.screenWidth - 61, game.screenHeight - 5, 61, 4);
      arg0.setDrawColor(0xff818181);
      arg0.drawLine(game.screenWidth - 60, game.screenHeight - 2, game.screenWidth, game.screenHeight - 2);
      arg0.drawLine(game.screenWidth - 1, game.screenHeight - 5, game.screenWidth - 1, game.screenHeight - 2);
      // The maxima are halved on difficulty 0, matching the halved reserves.
      if(screen.difficulty == 0)
        l /= 2;
      // For the first 15 steps the gauge fills in from the right by 58 * j / 15 pixels, so j 5
      // gives 19. After that it shows 58 * k / l, and nothing at all when k is 0 or less.
      if(j <= 15)
      {
        arg0.setDrawColor(0xffff7d6d);
        arg0.drawLine((game.screenWidth - 60 + 58) - (58 * j) / 15, game.screenHeight - 4, (game.screenWidth - 60) + 58, game.screenHeight - 4);
        arg0.setDrawColor(0xffc71000);
        arg0.drawLine((game.screenWidth - 60 + 58) - (58 * j) / 15, game.screenHeight - 3, (game.screenWidth - 60) + 58, game.screenHeight - 3);
        return;
      }
      if(k > 0)
      {
        arg0.setDrawColor(0xffff7d6d);
        arg0.drawLine((game.screenWidth - 60 + 58) - (58 * k) / l, game.screenHeight - 4, (game.screenWidth - 60) + 58, game.screenHeight - 4);
        arg0.setDrawColor(0xffc71000);
        arg0.drawLine((game.screenWidth - 60 + 58) - (58 * k) / l, game.screenHeight - 3, (game.screenWidth - 60) + 58, game.screenHeight - 3);
        return;
      }
    }
  }

  /**
   * Draws the 100 sprite records of seven shorts each: index 0 is -1 for a free slot, 1 and 2 are
   * x and y in 1/32 pixel (hence >> 5), 4 is a per-kind value and 5 is the kind.
   */
  private void paintShots(ImageRenderer arg0)
  {
    for(int i = 100; --i >= 0;)
    {
      if(game.sprites[i * 7 + 0] == -1)
        continue;
      arg0.resetClip();
      arg0.resetClip();
      switch(game.sprites[i * 7 + 5])
      {
      case 7:
        // Kinds 4 to 9 each map to a single image drawn at the sprite's pixel position.
        arg0.drawImage(36, game.sprites[i * 7 + 1] >> 5, game.sprites[i * 7 + 2] >> 5);
        break;

      case 4:
        arg0.drawImage(35, game.sprites[i * 7 + 1] >> 5, game.sprites[i * 7 + 2] >> 5);
        break;

      case 8:
        arg0.drawImage(38, game.sprites[i * 7 + 1] >> 5, game.sprites[i * 7 + 2] >> 5);
        break;

      case 5:
        arg0.drawImage(37, game.sprites[i * 7 + 1] >> 5, game.sprites[i * 7 + 2] >> 5);
        break;

      case 9:
        arg0.drawImage(40, game.sprites[i * 7 + 1] >> 5, game.sprites[i * 7 + 2] >> 5);
        break;

      case 6:
        arg0.drawImage(39, game.sprites[i * 7 + 1] >> 5, game.sprites[i * 7 + 2] >> 5);
        break;

      case 10:
      case 11:
        arg0.drawImage(31, game.sprites[i * 7 + 1] >> 5, game.sprites[i * 7 + 2] >> 5);
        arg0.drawImage(game.tick % 2 != 0 ? 33 : 32, game.sprites[i * 7 + 1] >> 5, (game.sprites[i * 7 + 2] >> 5) + 10);
        break;

      case 26:
        // Kind 26 uses index 4 as the explosion frame, which must be 0-4.
        arg0.drawFrame(47, (game.sprites[i * 7 + 1] >> 5) + ((17 - explosionWidths[game.sprites[i * 7 + 4]]) >> 1), (game.sprites[i * 7 + 2] >> 5) + ((19 - explosionHeights[game.sprites[i * 7 + 4]]) >> 1), explosionWidths[game.sprites[i * 7 + 4]], explosionHeights[game.sprites[i * 7 + 4]], explosionOffsets[game.sprites[i * 7 + 4]], 0);
        break;

      case 35:
      case 39:
        // Kinds 35 and 39 add image 50, one pixel left and three pixels up, while index 4 is not
        // negative.
        if(game.sprites[i * 7 + 4] >= 0)
          arg0.drawImage(50, (game.sprites[i * 7 + 1] >> 5) - 1, (game.sprites[i * 7 + 2] >> 5) - 3);
        arg0.drawImage(49, game.sprites[i * 7 + 1] >> 5, game.sprites[i * 7 + 2] >> 5);
        break;

      case 36:
      case 37:
      case 102:
      case 103:
        // Kinds 36, 37, 102 and 103 draw a 4x23 column; while index 4 is not negative, it is
        // topped by a 2-pixel piece whose height and source change each tick.
        if(game.sprites[i * 7 + 4] >= 0)
          arg0.drawFrame(2, (game.sprites[i * 7 + 1] >> 5) + 1, ((game.sprites[i * 7 + 2] >> 5) - 4) - 4 - game.tick % 2 * 2, 2, 4 + game.tick % 2 * 2, -4, -(game.tick % 2 * 4));
        arg0.drawFrame(2, (game.sprites[i * 7 + 1] >> 5) - 0, (game.sprites[i * 7 + 2] >> 5) - 4, 4, 23, 0, 0);
        break;

      case 41:
        int ai[] = {
          0, -9, -20
        };
        int ai1[] = {
          9, 11, 7
        };
        int ai2[] = {
          14, 13, 7
        };
        // Kind 41 cycles three frames every two progress steps (progress / 2 % 3), centred in 7
        // pixels; each offset is minus the running sum of the widths (0, -9, -9-11=-20).
        arg0.drawFrame(3, (game.sprites[i * 7 + 1] >> 5) + (7 - ai1[game.progress / 2 % 3]) / 2, game.sprites[i * 7 + 2] >> 5, ai1[game.progress / 2 % 3], ai2[game.progress / 2 % 3], ai[game.progress / 2 % 3], 0);
        break;

      case 42:
        int ai3[] = {
          -27, -52
        };
        int ai4[] = {
          25, 23
        };
        int ai5[] = {
          16, 16
        };
        // Kind 42 is drawn only while index 4 is negative: three nested columns 7, 5 and 1 pixels
        // wide run a full screen height from 10 pixels below y, with a head frame that alternates
        // on progress parity.
        if(game.sprites[i * 7 + 4] < 0)
        {
          arg0.setDrawColor(0xfffff649);
          arg0.fillRect(game.sprites[i * 7 + 1] >> 5, (game.sprites[i * 7 + 2] >> 5) + 10, 7, game.screenHeight);
          arg0.setDrawColor(0xffffffc3);
          arg0.fillRect((game.sprites[i * 7 + 1] >> 5) + 1, (game.sprites[i * 7 + 2] >> 5) + 10, 5, game.screenHeight);
          arg0.setDrawColor(0xfffffffe);
          arg0.fillRect((game.sprites[i * 7 + 1] >> 5) + 3, (game.sprites[i * 7 + 2] >> 5) + 10, 1, game.screenHeight);
          arg0.drawFrame(3, ((game.sprites[i * 7 + 1] >> 5) - 8) - game.progress % 2, game.sprites[i * 7 + 2] >> 5, ai4[1 - game.progress % 2], ai5[1 - game.progress % 2], ai3[1 - game.progress % 2], 0);
        }
        break;

      case 21:
        arg0.setDrawColor(0xff6aa6ff);
        // Kind 21 draws three nested columns 5, 3 and 1 pixels wide, reaching from y to the ship's
        // top edge at playerY - 6; the lower images sit at y + (playerY - 6 - y) - 9, which is
        // playerY - 15.
        arg0.fillRect(game.sprites[i * 7 + 1] >> 5, game.sprites[i * 7 + 2] >> 5, 5, game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5));
        arg0.setDrawColor(0xffcddfff);
        arg0.fillRect((game.sprites[i * 7 + 1] >> 5) + 1, game.sprites[i * 7 + 2] >> 5, 3, game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5));
        arg0.setDrawColor(0xfffefefe);
        arg0.fillRect((game.sprites[i * 7 + 1] >> 5) + 2, game.sprites[i * 7 + 2] >> 5, 1, game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5));
        // With shotType 6 the lower image follows the beam; otherwise it is drawn at the ship only
        // when the beam is to the right of playerX.
        if(game.shotType == 6)
          arg0.drawImage(game.tick % 2 != 0 ? 18 : 15, (game.sprites[i * 7 + 1] >> 5) + game.tick % 2 - 7, (game.sprites[i * 7 + 2] >> 5) + game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5) - 9);
        else
        if(game.sprites[i * 7 + 1] >> 5 > game.playerX)
          arg0.drawImage(game.tick % 2 != 0 ? 19 : 16, (game.playerX + 0) - 3 + (game.tick % 2 - 7), (game.sprites[i * 7 + 2] >> 5) + game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5) - 9);
        arg0.drawImage(game.tick % 2 != 0 ? 23 : 21, (game.sprites[i * 7 + 1] >> 5) + game.tick % 2 * 2 - 7, ((game.sprites[i * 7 + 2] >> 5) - 10) + game.tick % 2 * 3);
        break;

      case 25:
        // Kind 25 alternates each tick between column sets of 7/5/3 and 5/3/1 pixels, 2 pixels
        // shorter than the gap to the ship, with images at both ends.
        if(game.tick % 2 == 0)
        {
          arg0.setDrawColor(0xff2d6ecb);
          arg0.fillRect(game.sprites[i * 7 + 1] >> 5, (game.sprites[i * 7 + 2] >> 5) - 2, 7, (game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5)) - 2);
          arg0.setDrawColor(0xff6aa6ff);
          arg0.fillRect((game.sprites[i * 7 + 1] >> 5) + 1, (game.sprites[i * 7 + 2] >> 5) - 2, 5, (game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5)) - 2);
          arg0.setDrawColor(0xffd8e6ff);
          arg0.fillRect((game.sprites[i * 7 + 1] >> 5) + 2, (game.sprites[i * 7 + 2] >> 5) - 2, 3, (game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5)) - 2);
        } else
        {
          arg0.setDrawColor(0xff2d6ecb);
          arg0.fillRect((game.sprites[i * 7 + 1] >> 5) + 1, (game.sprites[i * 7 + 2] >> 5) - 2, 5, (game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5)) - 2);
          arg0.setDrawColor(0xff6aa6ff);
          arg0.fillRect((game.sprites[i * 7 + 1] >> 5) + 2, (game.sprites[i * 7 + 2] >> 5) - 2, 3, (game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5)) - 2);
          arg0.setDrawColor(0xffeeeeee);
          arg0.fillRect((game.sprites[i * 7 + 1] >> 5) + 3, (game.sprites[i * 7 + 2] >> 5) - 2, 1, (game.playerY - 6 - (game.sprites[i * 7 + 2] >> 5)) - 2);
        }
        arg0.drawImage(game.tick % 2 != 0 ? 20 : 17, (game.sprites[i * 7 + 1] >> 5) + game.tick % 2 * 2 - 7, game.playerY - 6 - 14);
        arg0.drawImage(game.tick % 2 != 0 ? 24 : 22, (game.sprites[i * 7 + 1] >> 5) + game.tick % 2 * 2 - 7 - 1, ((game.sprites[i * 7 + 2] >> 5) - 11) - game.tick % 2 * 2);
        break;

      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
        // Kinds 81-88 alternate between images 6 and 7 with progress, offset by slot so
        // neighbouring slots flicker out of step.
        arg0.drawImage((game.progress + i) % 2 != 0 ? 7 : 6, (game.sprites[i * 7 + 1] >> 5) - 1, (game.sprites[i * 7 + 2] >> 5) - 1);
        break;

      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
        // Kinds 92 and 95 use image 7, kinds 93 and 96 use image 8, and the rest use image 6.
        arg0.drawImage(game.sprites[i * 7 + 5] == 92 || game.sprites[i * 7 + 5] == 95 ? 7 : game.sprites[i * 7 + 5] == 93 || game.sprites[i * 7 + 5] == 96 ? 8 : 6, (game.sprites[i * 7 + 1] >> 5) - 1, (game.sprites[i * 7 + 2] >> 5) - 1);
        break;

      default:
        break;
      }
    }

  }

  /**
   * Draws each live enemy not yet destroyed (lastActiveTick 0) from its type, state, step and
   * mode. Many types hide their body on even ticks for five ticks after the tick stored in
   * attrs[0][5], which makes them blink.
   */
  private void paintEnemies(ImageRenderer arg0)
  {
    for(int i = game.enemies.length; --i >= 0;)
    {
      if(game.enemies[i] == null)
        continue;
      arg0.resetClip();
      if(game.enemies[i].lastActiveTick == 0)
        switch(game.enemies[i].type)
        {
        default:
          break;

        case 0:
        case 1:
        case 2:
          arg0.resetClip();
          // Types 0-2: mode 1 and above adds image 49 on the left, and mode 2 and above adds it on
          // the right too; types 0 and 1 also add a small part chosen by state (0-4 and 6).
          if(game.enemies[i].mode >= 2)
            arg0.drawImage(49, game.enemies[i].posX + 17, game.enemies[i].posY + 7);
          if(game.enemies[i].mode >= 1)
            arg0.drawImage(49, game.enemies[i].posX, game.enemies[i].posY + 7);
          if(game.enemies[i].type == 0 || game.enemies[i].type == 1)
            switch(game.enemies[i].state)
            {
            case 0:
            case 6:
              arg0.drawFrame(51, game.enemies[i].posX + 7, game.enemies[i].posY + 24, 5, 5, 0, 0);
              break;

            case 1:
              arg0.drawSprite(51, game.enemies[i].posX + 5, game.enemies[i].posY + 23, 6, 5, -10, 0, 1);
              break;

            case 2:
              arg0.drawSprite(51, game.enemies[i].posX + 7, game.enemies[i].posY + 23, 5, 5, -5, 0, 1);
              break;

            case 3:
              arg0.drawFrame(51, game.enemies[i].posX + 7, game.enemies[i].posY + 23, 5, 5, -5, 0);
              break;

            case 4:
              arg0.drawFrame(51, game.enemies[i].posX + 8, game.enemies[i].posY + 23, 6, 5, -10, 0);
              break;
            }
          // The empty statement skips the body during the blink; in state 5 the body is mirrored
          // when the enemy is on the right half of the screen.
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0);
          else
          if(game.enemies[i].state == 5)
          {
            if(game.enemies[i].posX >= game.screenWidth / 2)
              arg0.drawSprite(48, (game.enemies[i].posX + 8) - 10, (game.enemies[i].posY + 9) - 11, 17, 25, -19, 0, 1);
            else
              arg0.drawFrame(48, (game.enemies[i].posX + 8) - 6, (game.enemies[i].posY + 9) - 11, 17, 25, -19, 0);
          } else
          {
            arg0.drawFrame(48, game.enemies[i].posX, game.enemies[i].posY, 19, 25, 0, 0);
          }
          // A four-frame overlay cycles with progress - step; when progress is below step the
          // remainder is negative, no case matches and the overlay is not drawn.
          switch((game.progress - game.enemies[i].step) % 4)
          {
          case 2:
            arg0.drawFrame(52, game.enemies[i].posX - 4, game.enemies[i].posY - 1, 25, 23, -51, 0);
            break;

          case 3:
            arg0.drawFrame(52, game.enemies[i].posX - 5, game.enemies[i].posY - 3, 29, 25, -76, 0);
            break;

          case 1:
            arg0.drawFrame(52, game.enemies[i].posX - 2, game.enemies[i].posY - 1, 22, 22, -29, 0);
            break;

          case 0:
            arg0.drawFrame(52, game.enemies[i].posX - 6, game.enemies[i].posY - 3, 29, 25, 0, 0);
            break;
          }
          break;

        case 3:
          // Type 3 picks one of two frames by whether it is left of playerX - 4.
          if(game.enemies[i].posX < game.playerX - 4)
          {
            if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0);
            else
              arg0.drawFrame(54, game.enemies[i].posX, game.enemies[i].posY, 15, 15, -15, 0);
          } else
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0);
          else
            arg0.drawFrame(54, game.enemies[i].posX, game.enemies[i].posY, 15, 15, 0, 0);
          break;

        case 4:
        case 5:
          // Types 4 and 5 step through frames by progress - step in the windows 0-14, 15-31,
          // 32-33, 34-55, 56-57 and 58-89, with type 5 mirrored; outside 0-89 nothing is drawn.
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0);
          else
          if(game.progress - game.enemies[i].step < 15 && game.progress - game.enemies[i].step >= 0)
            arg0.drawFrame(54, game.enemies[i].posX, game.enemies[i].posY, 15, 15, 0, 0);
          else
          if(game.progress - game.enemies[i].step < 32 && game.progress - game.enemies[i].step >= 15)
          {
            if(game.enemies[i].type == 4)
              arg0.drawFrame(54, game.enemies[i].posX, game.enemies[i].posY, 15, 15, -15, 0);
            else
              arg0.drawSprite(54, game.enemies[i].posX, game.enemies[i].posY, 15, 15, -15, 0, 1);
          } else
          if(game.progress - game.enemies[i].step < 34 && game.progress - game.enemies[i].step >= 32)
          {
            if(game.enemies[i].type == 4)
              arg0.drawFrame(54, game.enemies[i].posX, game.enemies[i].posY, 12, 10, -30, 0);
            else
              arg0.drawSprite(54, game.enemies[i].posX, game.enemies[i].posY, 12, 10, -30, 0, 1);
          } else
          if(game.progress - game.enemies[i].step < 56 && game.progress - game.enemies[i].step >= 34)
          {
            if(game.enemies[i].type == 4)
              arg0.drawFrame(54, game.enemies[i].posX, game.enemies[i].posY, 8, 18, -42, 0);
            else
              arg0.drawSprite(54, game.enemies[i].posX, game.enemies[i].posY, 8, 18, -42, 0, 1);
          } else
          if(game.progress - game.enemies[i].step < 58 && game.progress - game.enemies[i].step >= 56)
          {
            if(game.enemies[i].type == 4)
              arg0.drawFrame(54, game.enemies[i].posX, game.enemies[i].posY, 12, 10, -30, 0);
            else
              arg0.drawSprite(54, game.enemies[i].posX, game.enemies[i].posY, 12, 10, -30, 0, 1);
          } else
          if(game.progress - game.enemies[i].step < 90 && game.progress - game.enemies[i].step >= 58)
            arg0.drawFrame(54, game.enemies[i].posX, game.enemies[i].posY, 15, 15, 0, 0);
          break;

        case 6:
          // Type 6 uses a fixed frame while step is 0, then faces the player the way type 3 does,
          // with the blink.
          if(game.enemies[i].step == 0)
          {
            arg0.drawFrame(55, game.enemies[i].posX, game.enemies[i].posY, 20, 18, 0, 0);
          } else
          if(game.enemies[i].posX < game.playerX - 4)
          {
            if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0);
            else
              arg0.drawFrame(55, game.enemies[i].posX, game.enemies[i].posY, 15, 18, -20, 0);
          } else
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0);
          else
            arg0.drawFrame(55, game.enemies[i].posX, game.enemies[i].posY, 20, 18, 0, 0);
          break;

        case 7:
          // Type 7 treats step 0-8 as one of eight rotation frames, with 0 and 8 the same. Steps
          // 4-7 draw mirrored copies of earlier frames, step 4 with flip argument 1 and steps 5-7
          // with flip argument 2.
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0)
            break;
          switch(game.enemies[i].step)
          {
          case 0:
          case 8:
            arg0.drawFrame(55, game.enemies[i].posX - 13, game.enemies[i].posY - 9, 18, 20, -35, 0);
            break;

          case 1:
            arg0.drawFrame(55, game.enemies[i].posX - 10, game.enemies[i].posY - 11, 15, 15, -53, 0);
            break;

          case 2:
            arg0.drawFrame(55, game.enemies[i].posX - 9, game.enemies[i].posY - 13, 20, 18, 0, 0);
            break;

          case 3:
            arg0.drawFrame(55, game.enemies[i].posX - 0, game.enemies[i].posY - 10, 15, 15, -68, 0);
            break;

          case 4:
            arg0.drawSprite(55, game.enemies[i].posX - 0, game.enemies[i].posY - 9, 18, 20, -35, 0, 1);
            break;

          case 5:
            arg0.drawSprite(55, game.enemies[i].posX - 0, game.enemies[i].posY - 1, 15, 15, -68, 0, 2);
            break;

          case 6:
            arg0.drawSprite(55, game.enemies[i].posX - 9, game.enemies[i].posY - 0, 20, 18, 0, 0, 2);
            break;

          case 7:
            arg0.drawSprite(55, game.enemies[i].posX - 10, game.enemies[i].posY - 0, 15, 15, -53, 0, 2);
            break;
          }
          break;

        case 8:
        case 9:
          // Types 8 and 9 animate with progress - step. In state 0, values 1, 4, 7 and 2, 5, 8
          // pick the two moving frames; in other states, 1, 4, 7 pick one, 3, 6, 9 return to the
          // base frame, and the rest use the other.
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0);
          else
          if(game.enemies[i].state == 0)
            switch(game.progress - game.enemies[i].step)
            {
            case 1:
            case 4:
            case 7:
              arg0.drawFrame(53, (game.enemies[i].posX + 6) - 6, (game.enemies[i].posY + 6) - 5, 13, 13, -15, 0);
              break;

            case 2:
            case 5:
            case 8:
              arg0.drawFrame(53, (game.enemies[i].posX + 6) - 6, (game.enemies[i].posY + 6) - 4, 15, 13, -28, 0);
              break;

            default:
              arg0.drawFrame(53, game.enemies[i].posX, game.enemies[i].posY, 15, 12, 0, 0);
              break;
            }
          else
            switch(game.progress - game.enemies[i].step)
            {
            case 1:
            case 4:
            case 7:
              arg0.drawFrame(53, (game.enemies[i].posX + 6) - 6, (game.enemies[i].posY + 6) - 5, 13, 13, -15, 0);
              break;

            case 3:
            case 6:
            case 9:
              arg0.drawFrame(53, game.enemies[i].posX, game.enemies[i].posY, 15, 12, 0, 0);
              break;

            default:
              arg0.drawFrame(53, (game.enemies[i].posX + 6) - 6, (game.enemies[i].posY + 6) - 4, 15, 13, -28, 0);
              break;
            }
          break;

        case 10:
        case 11:
          // Types 10 and 11 draw three parts and, during the blink window, add image 11 on top
          // instead of hiding.
          arg0.drawImage(57, game.enemies[i].posX, game.enemies[i].posY);
          arg0.drawImage(58, game.enemies[i].posX - 15, game.enemies[i].posY - 12);
          arg0.drawSprite(58, game.enemies[i].posX + 22, game.enemies[i].posY - 12, 20, 39, 0, 0, 1);
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0)
          {
            arg0.resetClip();
            arg0.drawImage(11, game.enemies[i].posX + 7, game.enemies[i].posY + 12);
          }
          break;

        case 12:
        case 13:
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0);
          else
            arg0.drawImage(59, game.enemies[i].posX, game.enemies[i].posY);
          break;

        case 14:
        case 15:
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0);
          else
            arg0.drawImage(56, game.enemies[i].posX, game.enemies[i].posY);
          break;

        case 18:
          arg0.resetClip();
          switch(game.enemies[i].state)
          {
          case 0:
            // Type 18 in state 0 unfolds. For the first 10 steps it is closed; after that the arm
            // parts move out 2 pixels and up 11 pixels per step, so by step 12 they have moved 4
            // out and 22 up. From step 18 to 20 the lower part drops 3 pixels per step toward +70,
            // and the side parts slide out 2 pixels per step toward -25 and +99.
            if(game.progress - game.enemies[i].step < 10)
            {
              arg0.drawFrame(61, game.enemies[i].posX + 46, game.enemies[i].posY + 61, 17, 23, -72, 0);
              arg0.drawFrame(61, game.enemies[i].posX, game.enemies[i].posY, 55, 84, 0, 0);
              arg0.drawSprite(61, game.enemies[i].posX + 55, game.enemies[i].posY, 54, 84, 0, 0, 1);
              arg0.drawFrame(61, game.enemies[i].posX - 19, game.enemies[i].posY + 22, 35, 25, -55, -59);
              arg0.drawSprite(61, game.enemies[i].posX + 93, game.enemies[i].posY + 22, 35, 25, -55, -59, 1);
              arg0.drawFrame(61, game.enemies[i].posX + 17, game.enemies[i].posY + 43, 11, 18, -55, -39);
              arg0.drawFrame(61, game.enemies[i].posX + 81, game.enemies[i].posY + 43, 11, 18, -55, -39);
              arg0.drawFrame(1, game.enemies[i].posX + 14 + game.tick % 2 * 6, game.enemies[i].posY + 61, 17 + game.tick % 2 * -12, 20 + game.tick % 2 * -12, -(16 + game.tick % 2 * 17), 0);
              arg0.drawFrame(1, game.enemies[i].posX + 78 + game.tick % 2 * 6, game.enemies[i].posY + 61, 17 + game.tick % 2 * -12, 20 + game.tick % 2 * -12, -(16 + game.tick % 2 * 17), 0);
              break;
            }
            if(game.progress - game.enemies[i].step < 18)
              arg0.drawFrame(61, game.enemies[i].posX + 46, game.enemies[i].posY + 61, 17, 23, -72, 0);
            else
            if(game.progress - game.enemies[i].step < 21)
              arg0.drawFrame(61, game.enemies[i].posX + 46, game.enemies[i].posY + 61 + (game.progress - game.enemies[i].step - 18) * 3, 17, 23, -72, 0);
            else
              arg0.drawFrame(61, game.enemies[i].posX + 46, game.enemies[i].posY + 70, 17, 23, -72, 0);
            arg0.drawFrame(61, game.enemies[i].posX, game.enemies[i].posY, 55, 84, 0, 0);
            arg0.drawSprite(61, game.enemies[i].posX + 55, game.enemies[i].posY, 54, 84, 0, 0, 1);
            arg0.drawFrame(61, (game.enemies[i].posX + 17) - (game.progress - game.enemies[i].step - 10) * 2, game.enemies[i].posY + 43 - (game.progress - game.enemies[i].step - 10) * 11, 11, 18, -55, -39);
            arg0.drawFrame(61, (game.enemies[i].posX + 81) + (game.progress - game.enemies[i].step - 10) * 2, game.enemies[i].posY + 43 - (game.progress - game.enemies[i].step - 10) * 11, 11, 18, -55, -39);
            arg0.drawFrame(1, (game.enemies[i].posX + 14) - (game.progress - game.enemies[i].step - 10) * 2 + game.tick % 2 * 6, game.enemies[i].posY + 61 - (game.progress - game.enemies[i].step - 10) * 11, 17 + game.tick % 2 * -12, 20 + game.tick % 2 * -12, -(16 + game.tick % 2 * 17), 0);
            arg0.drawFrame(1, (game.enemies[i].posX + 78) + (game.progress - game.enemies[i].step - 10) * 2 + game.tick % 2 * 6, game.enemies[i].posY + 61 - (game.progress - game.enemies[i].step - 10) * 11, 17 + game.tick % 2 * -12, 20 + game.tick % 2 * -12, -(16 + game.tick % 2 * 17), 0);
            if(game.progress - game.enemies[i].step < 18)
            {
              arg0.drawFrame(61, game.enemies[i].posX - 19, game.enemies[i].posY + 22, 35, 25, -55, -59);
              arg0.drawSprite(61, game.enemies[i].posX + 93, game.enemies[i].posY + 22, 35, 25, -55, -59, 1);
            } else
            if(game.progress - game.enemies[i].step < 21)
            {
              arg0.drawFrame(61, (game.enemies[i].posX - 19) - (game.progress - game.enemies[i].step - 18) * 2, game.enemies[i].posY + 22, 35, 25, -55, -59);
              arg0.drawSprite(61, game.enemies[i].posX + 93 + (game.progress - game.enemies[i].step - 18) * 2, game.enemies[i].posY + 22, 35, 25, -55, -59, 1);
            } else
            {
              arg0.drawFrame(61, game.enemies[i].posX - 25, game.enemies[i].posY + 22, 35, 25, -55, -59);
              arg0.drawSprite(61, game.enemies[i].posX + 99, game.enemies[i].posY + 22, 35, 25, -55, -59, 1);
            }
            // The core frame changes at steps 19 and 20 and stays the same after 20.
            if(game.progress - game.enemies[i].step == 19)
              arg0.drawFrame(61, game.enemies[i].posX + 50, game.enemies[i].posY + 25, 9, 9, -66, -39);
            else
            if(game.progress - game.enemies[i].step == 20)
              arg0.drawFrame(61, game.enemies[i].posX + 50, game.enemies[i].posY + 25, 9, 9, -66, -49);
            else
            if(game.progress - game.enemies[i].step > 20)
              arg0.drawFrame(61, game.enemies[i].posX + 47, game.enemies[i].posY + 22, 15, 15, -75, -35);
            break;

          case 1:
          case 2:
            arg0.drawFrame(61, game.enemies[i].posX + 46, game.enemies[i].posY + 70, 17, 23, -72, 0);
            arg0.drawFrame(61, game.enemies[i].posX, game.enemies[i].posY, 55, 84, 0, 0);
            arg0.drawSprite(61, game.enemies[i].posX + 55, game.enemies[i].posY, 54, 84, 0, 0, 1);
            arg0.drawFrame(61, game.enemies[i].posX - 25, game.enemies[i].posY + 22, 35, 25, -55, -59);
            arg0.drawSprite(61, game.enemies[i].posX + 99, game.enemies[i].posY + 22, 35, 25, -55, -59, 1);
            // In state 1 the core frame switches every 21 steps, in state 2 it switches once at
            // step 27, and in states 3 and 4 it switches every 4 steps.
            if(game.enemies[i].state == 1)
            {
              if((game.progress - game.enemies[i].step - 1) / 21 % 2 == 0)
                arg0.drawFrame(61, game.enemies[i].posX + 47, game.enemies[i].posY + 22, 15, 15, -75, -35);
              else
                arg0.drawFrame(61, game.enemies[i].posX + 48, game.enemies[i].posY + 24, 13, 12, -75, -23);
              break;
            }
            if(game.enemies[i].state == 2)
            {
              if(game.progress - game.enemies[i].step >= 27)
                arg0.drawFrame(61, game.enemies[i].posX + 48, game.enemies[i].posY + 24, 13, 12, -75, -23);
              else
                arg0.drawFrame(61, game.enemies[i].posX + 47, game.enemies[i].posY + 22, 15, 15, -75, -35);
            }
            break;

          case 3:
          case 4:
            arg0.drawFrame(61, game.enemies[i].posX + 46, game.enemies[i].posY + 70, 17, 23, -72, 0);
            arg0.drawFrame(61, game.enemies[i].posX, game.enemies[i].posY, 55, 84, 0, 0);
            arg0.drawSprite(61, game.enemies[i].posX + 55, game.enemies[i].posY, 54, 84, 0, 0, 1);
            arg0.drawFrame(61, game.enemies[i].posX - 25, game.enemies[i].posY + 22, 35, 25, -55, -59);
            arg0.drawSprite(61, game.enemies[i].posX + 99, game.enemies[i].posY + 22, 35, 25, -55, -59, 1);
            if((game.progress - game.enemies[i].step) / 4 % 2 == 0)
              arg0.drawFrame(61, game.enemies[i].posX + 47, game.enemies[i].posY + 22, 15, 15, -75, -35);
            else
              arg0.drawFrame(61, game.enemies[i].posX + 48, game.enemies[i].posY + 24, 13, 12, -75, -23);
            break;

          default:
            arg0.drawFrame(61, game.enemies[i].posX + 46, game.enemies[i].posY + 70, 17, 23, -72, 0);
            arg0.drawFrame(61, game.enemies[i].posX, game.enemies[i].posY, 55, 84, 0, 0);
            arg0.drawSprite(61, game.enemies[i].posX + 55, game.enemies[i].posY, 54, 84, 0, 0, 1);
            arg0.drawFrame(61, game.enemies[i].posX - 25, game.enemies[i].posY + 22, 35, 25, -55, -59);
            arg0.drawSprite(61, game.enemies[i].posX + 99, game.enemies[i].posY + 22, 35, 25, -55, -59, 1);
            break;
          }
          // In states 3 and 4, both side points show flame images. Otherwise each side shows its
          // part while attrs[k][4] is positive, flashing for 5 ticks after attrs[k][5], and shows
          // the flame once it is not.
          if(game.enemies[i].state == 3 || game.enemies[i].state == 4)
          {
            if(game.enemies[i].attrs.length >= 1 && game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0)
              arg0.drawFrame(61, game.enemies[i].posX + 46, game.enemies[i].posY, 17, 39, -55, 0);
            arg0.resetClip();
            arg0.drawImage(game.tick % 2 != 0 ? 5 : 4, game.enemies[i].posX + 2, game.enemies[i].posY + 48);
            arg0.drawImage(game.tick % 2 != 0 ? 5 : 4, game.enemies[i].posX + 100, game.enemies[i].posY + 48);
          } else
          {
            if(game.enemies[i].attrs.length >= 1)
              if(game.enemies[i].attrs[0][4] > 0)
              {
                if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0)
                  arg0.drawFrame(61, game.enemies[i].posX + 2, game.enemies[i].posY + 48, 7, 9, -82, -50);
                else
                  arg0.drawFrame(61, game.enemies[i].posX + 2, game.enemies[i].posY + 48, 7, 9, -75, -50);
              } else
              {
                arg0.resetClip();
                arg0.drawImage(game.tick % 2 != 0 ? 5 : 4, game.enemies[i].posX + 2, game.enemies[i].posY + 48);
              }
            if(game.enemies[i].attrs.length >= 2)
              if(game.enemies[i].attrs[1][4] > 0)
              {
                if(game.tick - game.enemies[i].attrs[1][5] < 5 && game.tick % 2 == 0)
                  arg0.drawFrame(61, game.enemies[i].posX + 100, game.enemies[i].posY + 48, 7, 9, -82, -50);
                else
                  arg0.drawFrame(61, game.enemies[i].posX + 100, game.enemies[i].posY + 48, 7, 9, -75, -50);
              } else
              {
                arg0.resetClip();
                arg0.drawImage(game.tick % 2 != 0 ? 5 : 4, game.enemies[i].posX + 100, game.enemies[i].posY + 48);
              }
          }
          break;

        case 19:
          arg0.resetClip();
          switch(game.enemies[i].state)
          {
          case 0:
            // Type 19 in state 0 opens: it is closed for 15 steps and half-open at step 15, then
            // falls through to the open frame that all other states use.
            if(game.progress - game.enemies[i].step < 15)
            {
              arg0.drawFrame(64, game.enemies[i].posX - 2, game.enemies[i].posY + 22 + game.tick % 2, 18, 58, -20, 0);
              arg0.drawSprite(64, game.enemies[i].posX + 24, game.enemies[i].posY + 22 + game.tick % 2, 18, 58, -20, 0, 1);
              break;
            }
            if(game.progress - game.enemies[i].step < 16)
            {
              arg0.drawFrame(64, game.enemies[i].posX - 19, game.enemies[i].posY + 22 + game.tick % 2, 35, 55, -38, 0);
              arg0.drawSprite(64, game.enemies[i].posX + 24, game.enemies[i].posY + 22 + game.tick % 2, 35, 55, -38, 0, 1);
              break;
            }
            // fall through

          default:
            arg0.drawFrame(64, game.enemies[i].posX - 46, game.enemies[i].posY + 22 + game.tick % 2, 61, 45, -20, -58);
            arg0.drawSprite(64, game.enemies[i].posX + 25, game.enemies[i].posY + 22 + game.tick % 2, 61, 45, -20, -58, 1);
            break;
          }
          // During the blink window the body uses the alternate source row, -58, instead of
          // hiding.
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0)
          {
            arg0.drawFrame(64, game.enemies[i].posX, game.enemies[i].posY + game.tick % 2, 20, 40, 0, -58);
            arg0.drawSprite(64, game.enemies[i].posX + 20, game.enemies[i].posY + game.tick % 2, 20, 40, 0, -58, 1);
          } else
          {
            arg0.drawFrame(64, game.enemies[i].posX, game.enemies[i].posY + game.tick % 2, 20, 40, 0, 0);
            arg0.drawSprite(64, game.enemies[i].posX + 20, game.enemies[i].posY + game.tick % 2, 20, 40, 0, 0, 1);
          }
          break;

        case 20:
        case 21:
          // Types 20 and 21 share the same body; type 20 draws a pair of side parts and type 21
          // draws two lower parts.
          if(game.enemies[i].type == 20)
          {
            arg0.drawFrame(66, (game.enemies[i].posX - 30) + 28, (game.enemies[i].posY - 0) + 45, 15, 48, -(55 + game.tick % 2 * 15), -67);
            arg0.drawSprite(66, (game.enemies[i].posX - 30) + 74, (game.enemies[i].posY - 0) + 45, 15, 48, -(55 + game.tick % 2 * 15), -67, 1);
          } else
          {
            arg0.drawFrame(1, (game.enemies[i].posX - 30) + 80, (game.enemies[i].posY - 0) + 64, 8, 20 - game.progress % 2 * 3, -(game.progress % 2 * 8), 0);
            arg0.drawFrame(1, (game.enemies[i].posX - 30) + 29, (game.enemies[i].posY - 0) + 64, 8, 20 - game.progress % 2 * 3, -(game.progress % 2 * 8), 0);
          }
          // k counts steps into the current state. l, the y of one moving part, rests at +10 and
          // slides to 0 and back. Type 20 rises over steps 11-20 of state 2 and drops 2 pixels per
          // step during the first 5 steps of state 3; type 21 does the same in states 1 and 4 and
          // in states 2 and 5.
          int k = game.progress - game.enemies[i].step;
          int l;
          if(game.enemies[i].type == 20)
          {
            if(game.enemies[i].state == 2 && k > 10)
            {
              if(k > 20)
                l = (game.enemies[i].posY - 0) + 0 + game.tick % 2 * 2;
              else
                l = ((game.enemies[i].posY - 0) + 10 - (k - 10)) + game.tick % 2 * 2;
            } else
            if(game.enemies[i].state == 3 && k < 5)
              l = (game.enemies[i].posY - 0) + 0 + k * 2 + game.tick % 2;
            else
              l = (game.enemies[i].posY - 0) + 10 + game.tick % 2;
          } else
          if((game.enemies[i].state == 1 || game.enemies[i].state == 4) && k > 9)
          {
            if(k > 19)
              l = (game.enemies[i].posY - 0) + 0 + game.tick % 2 * 2;
            else
              l = ((game.enemies[i].posY - 0) + 10 - (k - 9)) + game.tick % 2;
          } else
          if((game.enemies[i].state == 2 || game.enemies[i].state == 5) && k > 0 && k < 6)
            l = (game.enemies[i].posY - 0) + 0 + (k - 1) * 2 + game.tick % 2;
          else
            l = (game.enemies[i].posY - 0) + 10 + game.tick % 2;
          arg0.drawFrame(66, (game.enemies[i].posX - 30) + 93, l, 6, 17, -33, -67);
          arg0.drawFrame(66, (game.enemies[i].posX - 30) + 18, ((game.enemies[i].posY - 0) + game.progress % 2 * 2) - 1, 33, 17, 0, -67);
          arg0.drawFrame(66, (game.enemies[i].posX - 30) + 65, ((game.enemies[i].posY - 0) + game.progress % 2 * 2) - 1, 21, 12, -13, -85);
          arg0.drawFrame(66, (game.enemies[i].posX - 30) + 11, (game.enemies[i].posY - 0) + game.progress % 2 + 27, 16, 49, -39, -67);
          arg0.drawFrame(66, (game.enemies[i].posX - 30) + 90, (game.enemies[i].posY - 0) + game.progress % 2 + 27, 13, 31, 0, -85);
          arg0.drawFrame(66, (game.enemies[i].posX - 30) + 90, (game.enemies[i].posY - 0) + game.progress % 2 + 58, 13, 16, -(13 + game.tick % 2 * 13), -97);
          arg0.drawFrame(66, game.enemies[i].posX - 30, (game.enemies[i].posY - 0) + game.progress % 2, 59, 67, 0, 0);
          arg0.drawSprite(66, (game.enemies[i].posX - 30) + 59, (game.enemies[i].posY - 0) + game.progress % 2, 58, 67, 0, 0, 1);
          // During the blink window an overlay is drawn over the body instead of hiding it.
          if(game.tick - game.enemies[i].attrs[0][5] < 5 && game.tick % 2 == 0)
          {
            arg0.drawFrame(66, (game.enemies[i].posX - 30) + 37, (game.enemies[i].posY - 0) + game.progress % 2 + 4, 22, 57, -59, -4);
            arg0.drawSprite(66, (game.enemies[i].posX - 30) + 59, (game.enemies[i].posY - 0) + game.progress % 2 + 4, 21, 57, -59, -4, 1);
          }
          break;
        }
    }

  }

  /**
   * The game model this screen steps and paints; it is created in the constructor with a reference
   * back to this object.
   */
  public GameScreen game;
  /**
   * The canvas passed to the constructor, cast to MainGame. It supplies the renderer, the fonts,
   * the score, the difficulty and the sceneId that pause, resume and update read and write.
   */
  public MainGame screen;
  /**
   * Selects the branch that update and paint run: 0 is loading, and the other values are
   * GameScreen STATE_ constants.
   */
  public byte mode;
  /**
   * Background row index; paint draws 12 rows starting at scrollIndex - 3 in offsets and rowTypes.
   */
  public int scrollIndex;
  /**
   * Base y position of each background row; it must be non-null before paint runs in STATE_PLAY.
   */
  public int offsets[];
  /**
   * Image id of each background row, parallel to offsets; a row whose id is 60 is drawn twice, the
   * second copy at half the screen width.
   */
  public int rowTypes[];
  /**
   * Background scroll rate in pixels per tick, multiplied by game.tick in every row position.
   */
  public int speed;
  /**
   * A constant pixel shift added to every background row and to the level 3 tiles.
   */
  public int baseOffset;
  /**
   * Ten rows of {start tick, x, y} for standalone explosions, live below index slotCount. The last
   * row is also used by the continue and game-over overlays as {-1, selected option, frame
   * counter}.
   */
  public int slots[][];
  /**
   * Number of live rows at the front of slots; paintExplosions compacts the array as entries
   * expire.
   */
  public int slotCount;
  /**
   * Source x offset of each explosion frame. Each equals minus the running sum of the earlier
   * widths (0, -3, -3-14=-17, -17-17=-34, -34-16=-50), consistent with five frames side by side.
   * The array length, 5, is the animation length in ticks used throughout.
   */
  int explosionOffsets[] = {
    0, -3, -17, -34, -50
  };
  /**
   * Widths of the five explosion frames; callers centre each frame in a 17-pixel box with (17 -
   * width) >> 1.
   */
  int explosionWidths[] = {
    3, 14, 17, 16, 5
  };
  /**
   * Heights of the five explosion frames; callers centre each frame in a 19-pixel box with (19 -
   * height) >> 1.
   */
  int explosionHeights[] = {
    4, 14, 19, 19, 5
  };
  /**
   * Tick at which the stage results began; the STATE_LEVEL tally times each line from game.tick -
   * endTick.
   */
  public int endTick;
  /**
   * Background row spacing per level: levels 1, 2, 3 and 4 use entries 0, 1, 3 and 1.
   */
  public int rowHeights[];
  /**
   * Labels for the pause menu bar, indexed by game.menuIndex.
   */
  public String menuItems[];
  /**
   * The mode at the start of the last update, or the mode saved by pause; paint compares it with
   * STATE_MENU to decide whether time advances.
   */
  public byte savedMode;
  /**
   * When false, paint skips paintPlayer; resume clears it before drawing the continue or game-over
   * overlay.
   */
  public boolean showHud;
}
