/**
 * Runs one scripted enemy or boss. The constructor sets its size, speeds and hit areas from a type
 * number. Each call to update moves it along step tables, processEvents runs its shot script, and
 * think switches states or marks it finished. Every lookup uses the GameScreen table set chosen by
 * the boss flag: a per-type base plus the state finds the state's first entry. A movement step is
 * read as three shorts and a shot entry as two. setState resets step, script position and the
 * state's start tick together, so movement and shot timing both restart on a state change. Bullets
 * are written into the shared game.sprites array as seven-short records with positions shifted
 * left by five.
 */
public final class Enemy {
    /**
     * Selects the row in the type tables and the case in every per-type switch. It is also stored
     * in slot 6 of each bullet record this enemy spawns.
     */
    public byte type;
    /**
     * Horizontal direction for sideways steps (-32765): zero moves left and any other value moves
     * right. setState toggles it when such a step opens a state, and spawnBullet counts it down
     * for type 2.
     */
    public byte mode;

    /**
     * Offset of the current state, added to the type's base in the param tables. think may set it
     * to -1 directly, without going through setState.
     */
    public byte state;
    /**
     * Current entry in the state's movement list. setState resets it to 0, and update advances it
     * or jumps it when a step stops moving.
     */
    public byte step;
    /**
     * Value of game.progress when the state began or the shot script restarted; shot event ticks
     * are measured from it.
     */
    public int lastTick;

    public short posX, posY;
    /**
     * Origin that relative step moves are measured from. It is refreshed only when update advances
     * a step, or reaches the state's last step without moving.
     */
    public short prevX, prevY;
    /**
     * Hit areas of six shorts each: x and y offset from the position, width, height, a count at
     * index 4 that think treats as used up at zero or below, and a tick stamp at index 5 that type
     * 18 reads.
     */
    public short[][] attrs;
    public short width, height;

    /**
     * Averaged into the base speed by update. The follow move instead uses minSpeed as its
     * horizontal speed and maxSpeed as its vertical speed directly.
     */
    public byte minSpeed, maxSpeed;

    /**
     * Next unread entry of the state's shot script. It persists between processEvents calls, so
     * each timed event fires only once per pass.
     */
    public short scriptIndex;
    /**
     * Current wander directions for -32768 steps. They flip at the edges or at random.
     */
    public boolean movingRight;
    public boolean movingDown;
    /**
     * Chooses the boss tables instead of the enemy tables in every method, and turns off the
     * scroll drift at the end of update.
     */
    public boolean boss;
    /**
     * think sets this to game.tick on each call while a boss sits in a final phase with its count
     * used up.
     */
    public int lastActiveTick;

    public GameScreen game;

    /**
     * Reads the type from attr[0] and the start position from attr[1] and attr[2]. The switch then
     * sets size, speeds and hit areas for each listed type.
     */
    public Enemy(short attr[], GameScreen game) {
        this.width = 0;
        this.height = 0;
        this.minSpeed = 0;
        this.maxSpeed = 0;
        this.scriptIndex = 0;
        this.game = game;
        this.type = (byte) attr[0];
        lastActiveTick = 0;

        switch (type) {
            default:
                break;
            case 0:
            case 1:
                width = 19;
                height = 25;
                minSpeed = 3;
                maxSpeed = 6;
                // One hit area inset from the sprite. For 19×25 it starts 5 pixels in and spans
                // 9×20, with a count of 100.
                attrs = new short[1][];
                attrs[0] = new short[6];
                attrs[0][0] = 5;
                attrs[0][1] = 0;
                attrs[0][2] = (short) (width - 10);
                attrs[0][3] = (short) (height - 5);
                attrs[0][4] = 100;
                break;
            case 2:
                // Type 2 starts with mode 2, which spawnBullet lowers by one for each bullet of
                // certain sprite ids.
                mode = 2;
                width = 19;
                height = 25;
                minSpeed = 3;
                maxSpeed = 6;
                attrs = new short[1][];
                attrs[0] = new short[6];
                attrs[0][0] = 5;
                attrs[0][1] = 0;
                attrs[0][2] = (short) (width - 10);
                attrs[0][3] = (short) (height - 5);
                attrs[0][4] = 100;
                break;
            case 3:
            case 4:
            case 5:
                width = 15;
                height = 15;
                minSpeed = 2;
                maxSpeed = 6;
                boss = false;
                attrs = new short[1][];
                attrs[0] = new short[6];
                attrs[0][0] = 0;
                attrs[0][1] = 0;
                attrs[0][2] = width;
                attrs[0][3] = height;
                attrs[0][4] = 10;
                break;
            case 6:
                width = 20;
                height = 18;
                minSpeed = 3;
                maxSpeed = 5;
                boss = false;
                attrs = new short[1][];
                attrs[0] = new short[6];
                attrs[0][0] = 0;
                attrs[0][1] = 0;
                attrs[0][2] = width;
                attrs[0][3] = height;
                attrs[0][4] = 30;
                break;
            case 7:
                width = 20;
                height = 18;
                minSpeed = 5;
                maxSpeed = 5;
                boss = false;
                attrs = new short[1][];
                attrs[0] = new short[6];
                // Negative offsets put the area above and left of the position. update rewrites
                // these offsets for each step.
                attrs[0][0] = -13;
                attrs[0][1] = -9;
                attrs[0][2] = width;
                attrs[0][3] = height;
                attrs[0][4] = 30;
                break;
            case 8:
            case 9:
                width = 15;
                height = 12;
                minSpeed = 1;
                maxSpeed = 1;
                boss = false;
                attrs = new short[1][];
                attrs[0] = new short[6];
                attrs[0][0] = 2;
                attrs[0][1] = 5;
                attrs[0][2] = (short) (width - 4);
                attrs[0][3] = height;
                attrs[0][4] = 200;
                break;
            case 10:
            case 11:
                width = 27;
                height = 28;
                minSpeed = 3;
                maxSpeed = 3;
                boss = false;
                attrs = new short[1][];
                attrs[0] = new short[6];
                attrs[0][0] = 7;
                attrs[0][1] = 12;
                attrs[0][2] = 13;
                attrs[0][3] = 12;
                attrs[0][4] = 1000;
                break;
            case 12:
            case 13:
                width = 49;
                height = 39;
                minSpeed = 3;
                maxSpeed = 3;
                boss = false;
                attrs = new short[1][];
                attrs[0] = new short[6];
                attrs[0][0] = 16;
                attrs[0][1] = 0;
                attrs[0][2] = (short) (width - 32);
                attrs[0][3] = 33;
                attrs[0][4] = 1000;
                break;
            case 14:
            case 15:
                width = 41;
                height = 42;
                minSpeed = 3;
                maxSpeed = 4;
                boss = false;
                attrs = new short[1][];
                attrs[0] = new short[6];
                attrs[0][0] = 0;
                attrs[0][1] = 0;
                attrs[0][2] = width;
                attrs[0][3] = height;
                attrs[0][4] = 1000;
                break;
            case 18:
                width = 109;
                height = 84;
                minSpeed = 12;
                maxSpeed = 12;
                boss = true;
                // Two separate hit areas, one per side, 98 pixels apart on X. think replaces them
                // with one larger area once both counts are used up.
                attrs = new short[2][];
                attrs[0] = new short[6];
                attrs[0][0] = 2;
                attrs[0][1] = 48;
                attrs[0][2] = 7;
                attrs[0][3] = 9;
                attrs[0][4] = 1000;
                attrs[0][5] = 0;
                attrs[1] = new short[6];
                attrs[1][0] = 100;
                attrs[1][1] = 48;
                attrs[1][2] = 7;
                attrs[1][3] = 9;
                attrs[1][4] = 1000;
                break;
            case 19:
                width = 40;
                height = 40;
                // maxSpeed stays 0 here, so update's base speed is (15 + 0) >> 1 = 7.
                minSpeed = 15;
                boss = true;
                attrs = new short[1][];
                attrs[0] = new short[6];
                attrs[0][0] = 0;
                attrs[0][1] = 0;
                attrs[0][2] = width;
                attrs[0][3] = height;
                attrs[0][4] = 2000;
                break;
            case 20:
            case 21:
                width = 58;
                height = 53;
                minSpeed = 1;
                maxSpeed = 3;
                boss = true;
                attrs = new short[1][];
                attrs[0] = new short[6];
                attrs[0][0] = 0;
                attrs[0][1] = 0;
                attrs[0][2] = width;
                attrs[0][3] = height;
                attrs[0][4] = 11000;
                break;
        }

        posX = attr[1];
        posY = attr[2];
        // The origin starts at the spawn point, so the first relative step is measured from there.
        prevX = posX;
        prevY = posY;
        movingRight = false;
        movingDown = false;
        // setState runs after the position is set and before the difficulty halving. If state 0
        // opens with a sideways step it toggles mode, so type 2's initial 2 becomes 0.
        setState((byte) 0);
        scriptIndex = 0;

        // On difficulty 0 every hit area's count is halved by integer division, for example 100 to
        // 50 or 11000 to 5500.
        if (game.canvas.screen.difficulty == 0)
            for (int i = 0; i < attrs.length; i++) attrs[i][4] /= 2;
    }

    /**
     * Moves the enemy one tick along its current step. The step's third short controls flow. A
     * value of -3 freezes movement here, and think then switches state. A value of zero or more is
     * the step to jump to once nothing moves. Any other negative value advances to the next step.
     */
    public final void update()
    {
        boolean moved = false;
        short dx, dy;
        byte speedx = 0, speedy = 0;
        // The same boss-flag choice is repeated in every method, so the index arithmetic always
        // reads one consistent table set.
        short[] enemyPosTable = boss ? game.bossPosTable : game.enemyPosTable;
        short[] enemyParamTable = boss ? game.bossParamTable : game.enemyParamTable;
        short[] enemyTypeTable = boss ? game.bossTypeTable : game.enemyTypeTable;

        // A step triple starts at (first step of the state + step) * 3. For example, a param value
        // of 40 at step 2 starts at 126.
        if(enemyPosTable[((enemyParamTable[enemyTypeTable[type] + state] + step) * 3) + 2] == -3) return;

        // -32768: wander, -32767: head for the screen centre, -32766: follow the player, -32765: move sideways by mode
        short moveX = enemyPosTable[((enemyParamTable[enemyTypeTable[type] + state] + step) * 3) + 0];
        // Plain values are offsets from prevX/prevY, not absolute coordinates.
        short moveY = enemyPosTable[((enemyParamTable[enemyTypeTable[type] + state] + step) * 3) + 1];

        // Since + binds tighter than >>, this is (minSpeed + maxSpeed) / 2. For example, 3 and 6
        // give 4.
        int speed = minSpeed + maxSpeed >> 1;
        // Remembered so that type 21 can shift its own bullets by the distance it moved this tick.
        short startX = posX;

        switch (type) {
            case 0:
            case 1:
                // In state 5, types 0 and 1 are pushed 10 pixels further from the horizontal
                // centre on top of the scripted move. think removes them once they leave the
                // screen.
                if (state == 5) {
                    if (posX < game.screenWidth / 2) posX -= 10;
                    else posX += 10;
                }
                break;
            case 4:
            case 5:
                // Per-type, per-step speed factors. Type 6 with base 4 gets 16/10 = 1 on step 0.
                // Type 7 with base 5 gets 5*13*14/10/10 = 9 on odd steps and 65/10 = 6 on steps 2,
                // 4 and 6.
                switch (step) {
                    case 1:
                        speed *= 2;
                        break;
                }
                break;
            case 6:
                switch (step) {
                    case 0:
                        speed = speed * 4 / 10;
                        break;
                    case 2:
                        speed = speed * 5 / 10;
                        break;
                    case 3:
                        speed = speed * 8 / 10;
                        break;
                    case 4:
                        speed = speed * 13 / 10;
                        break;
                }
                break;
            case 7:
                switch (step) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                        speed = speed * 13 * 14 / 10 / 10;
                        break;
                    case 2:
                    case 4:
                    case 6:
                        speed = speed * 13 / 10;
                        break;
                }
                break;
            case 19:
                switch (state) {
                    case 6:
                    case 7:
                        speed = 3;
                        break;
                }
                break;
            case 20:
                switch (state) {
                    case 5:
                        speed = 12;
                        break;
                }
                break;
            case 21:
                switch (state) {
                    case 7:
                        speed = 8;
                        break;
                    case 8:
                        speed = 5;
                        break;
                }
                break;
        }

        // The X target is the position that centres the sprite horizontally, and the Y target is
        // -5.
        if(moveX == -32767 || moveY == -32767) {
            // With screenWidth 176 and width 20, (176 - 20) >> 1 = 78, so dx = 78 - posX.
            dx = (short) (moveX == -32767 ?  ((game.screenWidth - width >> 1) - posX) : 0);
            dy = (short) (moveY == -32767 ? (-5 - posY) : 0);

            // A remaining distance shorter than one tick's speed counts as arrived. The speed then
            // drops to zero, which lets the step end instead of overshooting back and forth.
            if ((dx > 0 && dx < speed) || (dx < 0 && dx > -speed)) dx = 0;
            if ((dy > 0 && dy < speed) || (dy < 0 && dy > -speed)) dy = 0;

            // Speed is split by each axis's share of the Manhattan distance and keeps its sign.
            // Speed 4 with dx 30 and dy -10 gives speedx 120/40 = 3 and speedy -40/40 = -1. The
            // divisor falls back to 1 when both distances are zero.
            speedx = (byte) ((speed * dx) / ((Math.abs(dx) + Math.abs(dy)) == 0 ? 1 : Math.abs(dx) + Math.abs(dy)));
            speedy = (byte) ((speed * dy) / ((Math.abs(dx) + Math.abs(dy)) == 0 ? 1 : Math.abs(dx) + Math.abs(dy)));
        }
        // ta sama predkosc w loss
        if(moveX == -32768 && moveY == -32768) {
            // Wandering on both axes halves the speed for each axis; 5 gives 2 per axis.
            speedx = (byte) (speed / 2);
            speedy = (byte) (speed / 2);
        } else if(moveX == -32768 || moveX == -32765) {
            // Wander or sideways on X alone uses the full speed; the direction flags below supply
            // the sign.
            speedx = (byte) speed;
        } else if(moveY == -32768) {
            speedy = (byte) speed;
        } else if(moveX == -32766 || moveY == -32766) {
            // For follow steps, the distance to the player is taken on a following axis, and the
            // step's own value on the other axis, both as magnitudes.
            dx = (short) Math.abs(moveX == -32766 ? game.playerX - posX : moveX);
            dy = (short) Math.abs(moveY == -32766 ? game.playerY - posY : moveY);

            if (dx > 0 && dx < speed) dx = 0;
            if (dy > 0 && dy < speed) dy = 0;

            // Following uses minSpeed and maxSpeed unscaled, so the per-type speed changes above
            // have no effect on it.
            if (dx > 0) speedx = minSpeed;
            if (dy > 0) speedy = maxSpeed;
        } else if(moveX != -32767 && moveY != -32767) {
            // Relative step: the distance left to prevX + moveX is split in proportion. Speed 4
            // with 30 left on X and 10 on Y gives 3 and 1.
            dx = (short) Math.abs(moveX + prevX - posX);
            dy = (short) Math.abs(moveY + prevY - posY);
            speedx = (byte) (speed * dx / ((dx + dy) == 0 ? 1 : dx + dy));
            speedy = (byte) (speed * dy / ((dx + dy) == 0 ? 1 : dx + dy));
        }
        // X steps toward the player when speedx is non-zero. Y is added unconditionally, and
        // speedy is maxSpeed or 0, so a follow step moves only downward.
        if(moveX == -32766) {
            if (game.playerX < posX && speedx > 0) posX -= speedx;
            else if (game.playerX > posX && speedx > 0)
                posX += speedx;
            posY += speedy;
            moved = true;
        }
        else if(moveX == -32768) {
            // Turns right at the left edge and left once the right edge reaches the screen width.
            // Otherwise it flips when MainGame.randomInt(15) returns 0.
            boolean dir = movingRight;
            if (posX <= 0) movingRight = true;
            else if (posX + width >= game.screenWidth)
                movingRight = false;
            else if (MainGame.randomInt(15) == 0)
                movingRight = !movingRight;

            // A tick that changed direction moves at a quarter of the speed; 6 becomes 1.
            if (dir != movingRight)
                speedx /= 4;

            if (movingRight) posX += speedx;
            else posX -= speedx;
            moved = true;
        }
        else if(moveX == -32765) {
            // Direction comes only from mode, which setState toggles each time a state opens with
            // such a step.
            if(mode == 0) movingRight = false;
            else movingRight = true;

            if (movingRight) posX += speedx;
            else posX -= speedx;

            moved = true;
        }
        else if(moveX == -32767) {
            // speedx is already signed by the centring calculation, so it is added as is.
            if (speedx != 0) {
                posX += speedx;
                moved = true;
            }
        }
        else if ((moveX + prevX) != posX) {
            // Moves only if the step would not pass the target, judged by the sign of moveX. The
            // enemy therefore stops up to speedx short of the target, and the step ends once
            // neither axis moves.
            if (moveX > 0) {
                if ((moveX + prevX) > (posX + speedx)) {
                    posX += speedx;
                    moved = true;
                }
            } else if ((moveX < 0) && ((moveX + prevX) < (posX - speedx))) {
                posX -= speedx;
                moved = true;
            }
        }

        // following the player already moved vertically
        if (moveX != -32766) {
            if(moveY == -32768) {
                // Vertical wander turns down at 0 and up once the bottom edge reaches 64.
                // Otherwise it flips at random like the horizontal case.
                if (posY <= 0) movingDown = true;
                else if (posY + height >= 64)
                    movingDown = false;
                else if (MainGame.randomInt(15) == 0)
                    movingDown = !movingDown;

                if (movingDown) posY += speedy;
                else posY -= speedy;
                moved = true;
            } else if(moveY == -32767) {
                if (speedy != 0) {
                    posY += speedy;
                    moved = true;
                }
            } else if ((moveY + prevY) != posY) {
                // Same rule as the horizontal relative move: no move that would pass the target.
                if (moveY > 0) {
                    if ((moveY + prevY) > (posY + speedy)) {
                        posY += speedy;
                        moved = true;
                    }
                } else if ((moveY < 0) && ((moveY + prevY) < (posY - speedy))) {
                    posY -= speedy;
                    moved = true;
                }
            }
        }

        // Only wander and sideways moves are clamped, and X takes priority: a step wandering on
        // both axes is clamped horizontally only.
        if(moved) {
            if(moveX == -32768 || moveX == -32765) {
                if (posX <= 0) posX = 0;
                else if (posX + width >= game.screenWidth)
                    posX = (short) (game.screenWidth - width);
            } else if(moveY == -32768) {
                if (posY <= 0) posY = 0;
                else if (posY + height >= game.screenHeight)
                    posY = (short) (game.screenHeight - height);
            }

            switch (type) {
                case 21:
                    // Scans all 100 records of seven shorts. Live records (slot 0 not -1) owned by
                    // type 21 with sprite id 42 are shifted by this enemy's X movement in the
                    // fixed-point scale; 3 pixels becomes 96.
                    for (int i = 100; --i >= 0;)
                        if (game.sprites[(i * 7) + 0] != -1)
                            if (game.sprites[(i * 7) + 6] == 21)
                                if (game.sprites[(i * 7) + 5] == 42)
                                    game.sprites[(i * 7) + 1] += ((posX - startX) << 5);
                    break;
            }
        } else {
            // Number of steps in this state: the next state's first step minus this state's, or
            // the total triple count for the table's last state. Starts at 40 and 46 give 6 steps.
            int enemySteps = (enemyTypeTable[type] + state + 1 < enemyParamTable.length ? enemyParamTable[enemyTypeTable[type] + state + 1] : enemyPosTable.length / 3) - enemyParamTable[enemyTypeTable[type] + state];
            // The step stopped moving. An advancing step (negative control) that is not the last
            // moves on, resets the origin and runs update again at once, so no tick passes idle;
            // the recursion ends at the last step. A jump keeps prevX/prevY, so the target step's
            // offsets are measured from the old origin.
            if (step < enemySteps - 1 && enemyPosTable[((enemyParamTable[enemyTypeTable[type] + state] + step) * 3) + 2] < 0) {
                step++;
                prevX = posX;
                prevY = posY;
                update();
            } else if (enemyPosTable[((enemyParamTable[enemyTypeTable[type] + state] + step) * 3) + 2] >= 0)
                step = (byte) enemyPosTable[((enemyParamTable[enemyTypeTable[type] + state] + step) * 3) + 2];
            else {
                // The last step has a negative control. The origin moves to the current position,
                // so the same relative offset repeats from here on the next tick.
                prevX = posX;
                prevY = posY;
            }
            // Type 7's hit area offset follows whichever step the logic above settled on. Steps 0
            // and 8 share the same offset.
            switch (type) {
                case 7:
                    switch (step) {
                        case 0:
                            attrs[0][0] = -13;
                            attrs[0][1] = -9;
                            break;
                        case 1:
                            attrs[0][0] = -10;
                            attrs[0][1] = -11;
                            break;
                        case 2:
                            attrs[0][0] = -9;
                            attrs[0][1] = -13;
                            break;
                        case 3:
                            attrs[0][0] = 0;
                            attrs[0][1] = -10;
                            break;
                        case 4:
                            attrs[0][0] = 0;
                            attrs[0][1] = -9;
                            break;
                        case 5:
                            attrs[0][0] = 0;
                            attrs[0][1] = -1;
                            break;
                        case 6:
                            attrs[0][0] = -9;
                            attrs[0][1] = 0;
                            break;
                        case 7:
                            attrs[0][0] = -10;
                            attrs[0][1] = 0;
                            break;
                        case 8:
                            attrs[0][0] = -13;
                            attrs[0][1] = -9;
                            break;
                    }
                    break;
            }
        }

        // Ordinary enemies drift with the scroll: canvas.speed 3 adds 1 pixel per call, and speed
        // 2 adds none. Each nested update call made above adds its own drift as well.
        if(!boss) posY += game.canvas.speed - 2;
    }

    /**
     * Runs the shot script of the current state. Each entry is two shorts, an event tick and a
     * weapon index. Ticks below -32700 are random shots tried on every call; other ticks fire when
     * the ticks since lastTick reach them.
     */
    public final void processEvents()
    {
        short[] shotPosTable = boss ? game.bossShotPosTable : game.shotPosTable;
        short[] shotParamTable = boss ? game.bossShotParamTable : game.shotParamTable;
        short[] shotTypeTable = boss ? game.bossShotTypeTable : game.shotTypeTable;
        short[] weaponTable = boss ? game.bossWeaponTable : game.weaponTable;

        int eventTick = 0, weaponIndex = 0;
        // Counts entries with the same next-state-minus-this-state rule as update, using two
        // shorts per entry for the table's last state.
        int shotSteps = (shotTypeTable[type] + state + 1 < shotParamTable.length ? shotParamTable[shotTypeTable[type] + state + 1] : shotPosTable.length / 2) - shotParamTable[shotTypeTable[type] + state];
        for (int i = 0; i < shotSteps; i++) {
            weaponIndex = shotPosTable[((shotParamTable[shotTypeTable[type] + state] + i) * 2) + 1];
            // random
            if (shotPosTable[((shotParamTable[shotTypeTable[type] + state] + i) * 2) + 0] < -32700) {
                // The chance comes from the tick value. For example, -32705 calls
                // MainGame.randomInt(5) and fires when it returns 0.
                if (MainGame.randomInt(-32700 - shotPosTable[((shotParamTable[shotTypeTable[type] + state] + i) * 2) + 0]) == 0) {
                    // Random shots require the sprite to overlap the screen's width.
                    if (posX + width >= 0 && posX <= game.screenWidth) {
                        boolean canShoot = true;
                        // Type 18 in states 1 and 2 blocks the weapons tied to a side whose count
                        // is used up: 1 and 43 for side 0, 2 and 44 for side 1. Types 4 and 5 stop
                        // random fire within 120 pixels of the bottom, and other types within 20.
                        switch (type) {
                            case 18:
                                if (state != 1 && state != 2) break;
                                if (attrs[0][4] <= 0)
                                    if (weaponIndex == 1 || weaponIndex == 43) canShoot = false;
                                if (attrs[1][4] <= 0)
                                    if (weaponIndex == 2 || weaponIndex == 44) canShoot = false;
                                break;
                            case 4:
                            case 5:
                                if (posY > game.screenHeight - 120)
                                    canShoot = false;
                                break;
                            default:
                                if (posY > game.screenHeight - 20)
                                    canShoot = false;
                                break;
                        }
                        if (canShoot) spawnBullet(i);
                    }
                }
            }
        }

        // weapon 71 restarts the script, weapon 72 repeats the state a set number of times
        while(scriptIndex < shotSteps) {
            // Entries must be in ascending tick order. The loop stops at the first entry still in
            // the future and resumes there on the next call. Random entries have ticks below zero,
            // so with a non-negative elapsed count they are skipped here without firing.
            weaponIndex = shotPosTable[((shotParamTable[shotTypeTable[type] + state] + scriptIndex) * 2) + 1];
            eventTick = shotPosTable[((shotParamTable[shotTypeTable[type] + state] + scriptIndex) * 2) + 0];
            if (eventTick == game.progress - lastTick) {
                // Weapon id 71 restarts timing from now. The -1 plus the increment below leaves
                // the script at entry 0, which can fire in this same call if its tick is 0.
                if (weaponTable[weaponIndex * 6 + 0] == 71) {
                    lastTick = game.progress;
                    scriptIndex = -1;
                } else if (weaponTable[weaponIndex * 6 + 0] == 72) {
                    // Weapon id 72 keeps a countdown at index 1 of its weapon row. With 2 stored,
                    // the state restarts twice; on the third pass the count is reloaded from index
                    // 3 and the enemy enters the state given at index 4. The row is in the game's
                    // table, so every enemy using it shares the count.
                    weaponTable[weaponIndex * 6 + 1]--;
                    if (weaponTable[weaponIndex * 6 + 1] >= 0) {
                        setState(state);
                        return;
                    }
                    weaponTable[weaponIndex * 6 + 1] = weaponTable[weaponIndex * 6 + 3];
                    setState((byte) weaponTable[weaponIndex * 6 + 4]);
                    return;
                } else {
                    // Any other weapon fires only if type 18 allows it, the sprite overlaps the
                    // screen width, and it is at least 60 pixels above the bottom. The weapon's
                    // fixed X offset must also put the muzzle on screen, unless the offset is
                    // -32768, which means a random X.
                    boolean canShoot = true;
                    switch (type) {
                        case 18:
                            if (state != 1 && state != 2) break;
                            if (attrs[0][4] <= 0)
                                if (weaponIndex == 1 || weaponIndex == 43) canShoot = false;
                            if (attrs[1][4] <= 0)
                                if (weaponIndex == 2 || weaponIndex == 44) canShoot = false;
                            break;
                    }
                    if (canShoot && posX + width >= 0 && posX <= game.screenWidth)
                        if (posY <= game.screenHeight - 60)
                            if (weaponTable[weaponIndex * 6 + 1] == -32768 || (posX + weaponTable[weaponIndex * 6 + 1] >= 0 && posX + weaponTable[weaponIndex * 6 + 1] <= game.screenWidth))
                                spawnBullet(scriptIndex);
                }
            } else if(eventTick > game.progress - lastTick) break;
            scriptIndex++;
        }
    }

    /**
     * Creates one bullet for shot entry eventIndex from the weapon row that entry names. A row has
     * six shorts: sprite id, X and Y offset (-32768 for a random screen coordinate), X and Y
     * velocity, and a flag at index 5. An X velocity of -32768 means a random spread of the Y
     * value; the flag chooses record kind 4 when it is -32768 and kind 2 otherwise.
     */
    private void spawnBullet(int eventIndex)
    {
        int index = 0;
        short[] shotPosTable = boss ? game.bossShotPosTable : game.shotPosTable;
        short[] shotParamTable = boss ? game.bossShotParamTable : game.shotParamTable;
        short[] shotTypeTable = boss ? game.bossShotTypeTable : game.shotTypeTable;
        short[] weaponTable = boss ? game.bossWeaponTable : game.weaponTable;

        int weaponIndex = shotPosTable[((shotParamTable[shotTypeTable[type] + state] + eventIndex) * 2) + 1];

        // on the lowest difficulty every fourth tick fires only weapons 41 and 42
        if (game.canvas.screen.difficulty == 0) {
            if (game.progress % 4 == 0) {
                switch (weaponTable[weaponIndex * 6 + 0]) {
                    default:
                        return;
                    case 41:
                    case 42:
                        break;
                }
            }
        }

        // Claims a free record and counts it. The seven shorts are kind, X and Y in 1/32 pixels, X
        // and Y velocity, sprite id and the spawning enemy's type.
        index = game.findFreeSprite();
        game.spriteCount++;

        if (weaponTable[weaponIndex * 6 + 5] == -32768) game.sprites[index * 7 + 0] = 4;
        else game.sprites[index * 7 + 0] = 2;

        // Some weapon ids pick a sprite variant: 97 and 98 take one of 91, 93 or 92 at random, 99
        // always takes 93, and 89 takes one of 83, 82, 84 or 81. The checks further down test the
        // stored variant.
        if (weaponTable[weaponIndex * 6 + 0] == 97 || weaponTable[weaponIndex * 6 + 0] == 98) {
            int[] ids = {91, 93, 92};
            game.sprites[index * 7 + 5] = (short) ids[MainGame.randomInt(ids.length)];
        } else if(weaponTable[weaponIndex * 6 + 0] == 99) {
            game.sprites[index * 7 + 5] = 93;
        } else if(weaponTable[weaponIndex * 6 + 0] == 89) {
            int[] ids = {83, 82, 84, 81};
            game.sprites[index * 7 + 5] = (short) ids[MainGame.randomInt(ids.length)];
        } else game.sprites[index * 7 + 5] = weaponTable[weaponIndex * 6 + 0];
        // Positions are stored shifted left by 5. For example, posX 40 with offset 9 gives 49 << 5
        // = 1568.
        if (weaponTable[weaponIndex * 6 + 1] == -32768) game.sprites[index * 7 + 1] = (short) (MainGame.randomInt(game.screenWidth) << 5);
        else game.sprites[index * 7 + 1] = (short) ((posX + weaponTable[weaponIndex * 6 + 1]) << 5);
        if (weaponTable[weaponIndex * 6 + 2] == -32768) game.sprites[index * 7 + 2] = (short) (MainGame.randomInt(game.screenHeight) << 5);
        else game.sprites[index * 7 + 2] = (short) ((posY + weaponTable[weaponIndex * 6 + 2]) << 5);

        if (weaponTable[weaponIndex * 6 + 3] == -32768) {
            game.sprites[index * 7 + 0] = 4;
            // Random spread with v = speed << 5: vx is v minus twice a random draw, and vy takes v
            // - |vx| with a random sign. Speed 2 gives v = 64, and a draw of 10 gives vx 44 and vy
            // ±20.
            game.sprites[index * 7 + 3] = (short) ((weaponTable[weaponIndex * 6 + 4] << 5) - (MainGame.randomInt(weaponTable[weaponIndex * 6 + 4] << 5) * 2));
            game.sprites[index * 7 + 4] = (short) (((weaponTable[weaponIndex * 6 + 4] << 5) - Math.abs(game.sprites[index * 7 + 3])) * (MainGame.randomInt(2) == 0 ? -1 : 1));
            // Ids 98 and 99 keep the Y part positive.
            if (weaponTable[weaponIndex * 6 + 0] == 98 || weaponTable[weaponIndex * 6 + 0] == 99)
                game.sprites[index * 7 + 4] = (short) Math.abs(game.sprites[index * 7 + 4]);
        } else {
            // These ids use the table's X velocity and a fixed Y velocity of -15. For type 2, each
            // one also lowers mode by one while it is above 0.
            if(game.sprites[index * 7 + 5] == 35 || game.sprites[index * 7 + 5] == 102 || game.sprites[index * 7 + 5] == 103 || game.sprites[index * 7 + 5] == 39 ||
                    game.sprites[index * 7 + 5] == 36 || game.sprites[index * 7 + 5] == 37) {
                if (type == 2 && mode > 0) mode--;
                game.sprites[index * 7 + 3] = (short) weaponTable[weaponIndex * 6 + 3];
                game.sprites[index * 7 + 4] = -15;
            } else if(game.sprites[index * 7 + 5] == -32720) {
                // Id -32720 is stored as -32695 and gets a Y velocity of -5.
                game.sprites[index * 7 + 5] = -32695;
                game.sprites[index * 7 + 3] = (short) weaponTable[weaponIndex * 6 + 3];
                game.sprites[index * 7 + 4] = -5;
            } else if(game.sprites[index * 7 + 5] == 96 || game.sprites[index * 7 + 5] == 94 || game.sprites[index * 7 + 5] == 95) {
                // Aimed shot: the offset to the player, scaled and divided by the Manhattan
                // distance, plus the table velocities as a bias. A player 30 pixels right and 10
                // below gives 5*30/40 = 3 and 5*10/40 = 1. The 85 to 88 group uses 3 instead of 5.
                game.sprites[index * 7 + 3] = (short) (5 * (game.playerX - (game.sprites[index * 7 + 1] >> 5)) / Math.max(1, Math.abs((game.sprites[index * 7 + 2] >> 5) - game.playerY) + Math.abs((game.sprites[index * 7 + 1] >> 5) - game.playerX)) + weaponTable[weaponIndex * 6 + 3]);
                game.sprites[index * 7 + 4] = (short) (5 * (game.playerY - (game.sprites[index * 7 + 2] >> 5)) / Math.max(1, Math.abs((game.sprites[index * 7 + 2] >> 5) - game.playerY) + Math.abs((game.sprites[index * 7 + 1] >> 5) - game.playerX)) + weaponTable[weaponIndex * 6 + 4]);
            } else if(game.sprites[index * 7 + 5] == 87 || game.sprites[index * 7 + 5] == 86 || game.sprites[index * 7 + 5] == 88 || game.sprites[index * 7 + 5] == 85) {
                game.sprites[index * 7 + 3] = (short) (3 * (game.playerX - (game.sprites[index * 7 + 1] >> 5)) / Math.max(1, Math.abs((game.sprites[index * 7 + 2] >> 5) - game.playerY) + Math.abs((game.sprites[index * 7 + 1] >> 5) - game.playerX)) + weaponTable[weaponIndex * 6 + 3]);
                game.sprites[index * 7 + 4] = (short) (3 * (game.playerY - (game.sprites[index * 7 + 2] >> 5)) / Math.max(1, Math.abs((game.sprites[index * 7 + 2] >> 5) - game.playerY) + Math.abs((game.sprites[index * 7 + 1] >> 5) - game.playerX)) + weaponTable[weaponIndex * 6 + 4]);
            } else {
                game.sprites[index * 7 + 3] = (short) weaponTable[weaponIndex * 6 + 3];
                game.sprites[index * 7 + 4] = (short) weaponTable[weaponIndex * 6 + 4];
            }
        }
        game.sprites[index * 7 + 6] = type;
        // A straight bullet whose Y velocity equals canvas.speed is slowed by one, and a Y
        // velocity of 0 becomes 1; other values are kept unchanged.
        if(game.sprites[index * 7 + 4] == game.canvas.speed && game.sprites[index * 7 + 3] == 0) game.sprites[index * 7 + 4]--;
        else if(game.sprites[index * 7 + 4] != 0) return;
        else game.sprites[index * 7 + 4]++;
    }

    /**
     * Applies state changes after movement. Frozen steps hand over to the state stored in their X
     * value. Type 0 picks an approach state from the player's position. Boss types change phase
     * when their counts run out, and enemies that leave the screen get state -1.
     */
    public final void think()
    {
        short[] enemyPosTable = boss ? game.bossPosTable : game.enemyPosTable;
        short[] enemyParamTable = boss ? game.bossParamTable : game.enemyParamTable;
        short[] enemyTypeTable = boss ? game.bossTypeTable : game.enemyTypeTable;

        // A -3 step holds the next state in its X short; a value of 4 switches to state 4.
        if (enemyPosTable[((enemyParamTable[enemyTypeTable[type] + state] + step) * 3) + 2] == -3) {
            setState((byte) enemyPosTable[((enemyParamTable[enemyTypeTable[type] + state] + step) * 3) + 0]);
            scriptIndex = 0;
        }

        switch(type) {
            case 0:
                // Type 0 re-aims only in state 0 after its first step, comparing its centre with
                // (playerX + 2, playerY + 5). More than 10 pixels right gives state 1 or 2, and
                // more than 10 left gives state 4 or 3. The first of each pair applies when the
                // horizontal gap exceeds the vertical one; otherwise state 6. A centre at x 80
                // against 42 with a vertical gap of 20 gives state 1.
                if(state != 0 || step == 0) break;
                if(posX + (width / 2) - 10 > game.playerX + 2) {
                    if(Math.abs((posX + (width / 2)) - (game.playerX + 2)) > Math.abs((posY + (height / 2)) - (game.playerY + 5))) {
                        if(state == 1) break;
                        setState((byte) 1);
                    } else {
                        if(state == 2) break;
                        setState((byte) 2);
                    }
                } else if(posX + (width / 2) + 10 < game.playerX + 2) {
                    if(Math.abs((posX + (width / 2)) - (game.playerX + 2)) > Math.abs((posY + (height / 2)) - (game.playerY + 5))) {
                        if(state == 4) break;
                        setState((byte) 4);
                    } else {
                        if(state == 3) break;
                        setState((byte) 3);
                    }
                } else {
                    if(state == 6) break;
                    setState((byte) 6);
                }
                break;
            case 2:
            case 9:
            case 15:
            case 8:
            case 14:
                // Marks the enemy finished once its top edge passes the bottom of the screen. The
                // -1 is written directly, not through setState.
                if(posY > game.screenHeight)
                    state = -1;
                break;
            case 3:
            case 4:
            case 5:
                if(posY > game.screenHeight)
                    state = -1;
                break;
            case 6:
            case 7:
                // Types 6 and 7 are also finished once they pass the right edge.
                if(posX > game.screenWidth)
                    state = -1;

                if(posY > game.screenHeight)
                    state = -1;
                break;
            case 18:
                switch (state) {
                    case 1:
                    case 2:
                        // For each side whose count is used up and whose index-5 stamp is no older
                        // than the previous tick, the tick and the side's position are added to
                        // canvas.slots. The list is capped at 10 entries.
                        if (attrs != null && attrs.length == 2) {
                            for (int i = 2; --i >= 0;) {
                                if (attrs[i][4] <= 0 && attrs[i][5] >= game.tick - 1) {
                                    if (game.canvas.slotCount < 10) {
                                        game.canvas.slots[game.canvas.slotCount][0] = game.tick;
                                        game.canvas.slots[game.canvas.slotCount][1] = posX + attrs[i][0];
                                        game.canvas.slots[game.canvas.slotCount][2] = posY + attrs[i][1];
                                        game.canvas.slotCount++;
                                    }
                                }
                            }
                        }
                        // Both sides used up: the two areas are replaced by one 17×39 area, 46
                        // pixels in, with a count of 3000, and the boss enters state 3. The count
                        // is halved on difficulty 0 as in the constructor.
                        if(attrs[0][4] <= 0 && attrs[1][4] <= 0) {
                            attrs = new short[1][];
                            attrs[0] = new short[6];
                            attrs[0][0] = 46;
                            attrs[0][1] = 0;
                            attrs[0][2] = 17;
                            attrs[0][3] = 39;
                            attrs[0][4] = 3000;
                            setState((byte) 3);
                            if (game.canvas.screen.difficulty == 0)
                                for (int i = 0; i < attrs.length; i++) attrs[i][4] /= 2;
                        }
                        break;
                    default:
                        // In later states, a used-up count keeps refreshing lastActiveTick with
                        // the current tick.
                        if (attrs != null && attrs.length == 1 && attrs[0][4] <= 0)
                            lastActiveTick = game.tick;
                        break;
                }
                break;
            case 19:
                switch (state) {
                    case 0:
                    case 1:
                        // Type 19's first phase refills to 3000 and enters state 2; the second
                        // phase refills to 2500 and enters state 5.
                        if(attrs[0][4] <= 0) {
                            attrs[0][4] = 3000;
                            setState((byte) 2);
                            if (game.canvas.screen.difficulty == 0)
                                for (int i = 0; i < attrs.length; i++) attrs[i][4] /= 2;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 10:
                        if(attrs[0][4] <= 0) {
                            attrs[0][4] = 2500;
                            setState((byte) 5);
                            if (game.canvas.screen.difficulty == 0)
                                for (int i = 0; i < attrs.length; i++) attrs[i][4] /= 2;
                        }
                        break;
                    default:
                        if (attrs != null && attrs.length == 1 && attrs[0][4] <= 0)
                            lastActiveTick = game.tick;
                        break;
                }
                break;
            case 20:
                // In states 4 to 6, a used-up count first gets 150 back. A count of -20 becomes
                // 130 and the boss stays in its state. A count of -200 becomes -50, and the switch
                // below still sends it to state 7 with 11000.
                if(state == 4 || state == 5 || state == 6)
                    if (attrs != null && attrs.length == 1 && attrs[0][4] <= 0)
                        attrs[0][4] += 150;

                switch (state) {
                    case 7:
                    case 8:
                        if (attrs != null && attrs.length == 1 && attrs[0][4] <= 0)
                            lastActiveTick = game.tick;
                        break;
                    default:
                        if (attrs != null && attrs.length == 1 && attrs[0][4] <= 0) {
                            attrs[0][4] = 11000;
                            setState((byte) 7);
                            if (game.canvas.screen.difficulty == 0)
                                for (int i = 0; i < attrs.length; i++) attrs[i][4] /= 2;
                        }
                        break;
                }
                break;
            case 21:
                switch (state) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // From states 1 to 6, type 21 refills to 12000 and enters state 9. In
                        // states 7 and 8 it regains 150 per call while used up, and in other
                        // states it refreshes lastActiveTick.
                        if (attrs != null && attrs.length == 1 && attrs[0][4] <= 0) {
                            attrs[0][4] = 12000;
                            setState((byte) 9);

                            if (game.canvas.screen.difficulty == 0)
                                for (int i = 0; i < attrs.length; i++) attrs[i][4] /= 2;
                        }
                        break;
                    case 7:
                    case 8:
                        if (attrs != null && attrs.length == 1 && attrs[0][4] <= 0)
                            attrs[0][4] += 150;
                        break;
                    default:
                        if (attrs != null && attrs.length == 1 && attrs[0][4] <= 0)
                            lastActiveTick = game.tick;
                        break;
                }
                break;
        }

        // only types 0 and 1 leave the screen sideways or through the top
        if (type == 0 || type == 1) {
            // Leaving through the top counts only in state 5, once the whole sprite is above y 0.
            if(state == 5 && posY < 0 - height)
                state = -1;

            // A 10-pixel margin on both sides: with width 19, the enemy is finished below x -29 or
            // beyond screenWidth + 10.
            if(posX < -width - 10 || posX > game.screenWidth + 10) {
                state = -1;
                return;
            }
        }
    }

    /**
     * Enters a state: movement starts at step 0, the shot script at entry 0, and ticks are counted
     * from the current progress.
     */
    private void setState(byte state)
    {
        short[] enemyPosTable = boss ? game.bossPosTable : game.enemyPosTable;
        short[] enemyParamTable = boss ? game.bossParamTable : game.enemyParamTable;
        short[] enemyTypeTable = boss ? game.bossTypeTable : game.enemyTypeTable;

        this.state = state;
        this.lastTick = game.progress;
        this.step = 0;
        this.scriptIndex = 0;

        // If the state opens with a sideways step, mode toggles: 0 becomes 1 and any other value
        // becomes 0, so successive such states alternate direction.
        if(enemyPosTable[((enemyParamTable[enemyTypeTable[type] + this.state] + this.step) * 3) + 0] == -32765)
            this.mode = mode == 0 ? (byte) 1 : (byte) 0;
    }
}
