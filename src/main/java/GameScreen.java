/*
 * Runs the play phase of a scrolling game on an MIDP Canvas: update advances one frame, handleKey
 * and keyReleased turn key events into movement flags, weapon changes and mode changes, and
 * loadLevel reads the level tables and resets the play field. Player shots, hostile projectiles
 * and short-lived sprites share one pool of 100 seven-short slots, dropped items use 20 five-short
 * slots, and enemies sit in a 20-entry array. update runs its stages in a fixed order (scroll,
 * move, fire, enemy logic, item and sprite motion, bomb, collisions, pickups), so later stages see
 * positions written earlier in the same frame. loadLevel must run before the first update, because
 * update reads levelData and the boss tables.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

public final class GameScreen {

	/**
	 * Values for canvas.mode; handleKey and keyReleased switch on them to decide what a key does.
	 */
	protected static final byte 
	STATE_PLAY    = 1, 
	STATE_LEVEL   = 2, 
	STATE_CONTINUE = 3, 
	STATE_GAMEOVER      = 4, 
	STATE_MENU    = 5;
	/**
	 * Horizontal bits sit in the high nibble and vertical bits in the low one, so one byte holds
	 * both axes; for example LEFT|UP is 0x11, and the two masks below split it back apart.
	 */
	public static final byte DIRECTION_NONE   = 0x00, 
	DIRECTION_LEFT  = 0x10,
	DIRECTION_RIGHT       = 0x20;

	public static final byte DIRECTION_UP   		= 0x01, 
	DIRECTION_DOWN   		= 0x02,
	DIRECTION_VERTICAL_MASK          = 0x0f,
	DIRECTION_HORIZONTAL_MASK  	= 0x70;
	/**
	 * Frame counter, reset to 0 by loadLevel; movement, firing and damage stay off until it passes
	 * 57, and the level track starts at exactly 57.
	 */
	public int tick;
	/**
	 * Scroll position compared with the end value in the last levelData group to switch tracks and
	 * speed; loadLevel sets it to 0.
	 */
	public int progress;
	public int screenWidth, screenHeight;
	/**
	 * Player reference point: the 17x17 body used for item pickup starts 6 px left of and above
	 * it, while projectile and enemy hit tests use a 5x10 box starting at the point itself.
	 */
	public int playerX, playerY;
	/**
	 * Direction bits from the constants above; handleKey sets them and keyReleased clears all of
	 * them at once.
	 */
	public byte keyFlags;

	public int lastKey;
	/**
	 * Null entries are free; an enemy whose lastActiveTick is non-zero has been destroyed and is
	 * skipped by logic and hit tests, but stays in the array until its state becomes -1.
	 */
	public Enemy enemies[];
	/**
	 * Slot i occupies sprites[i*7 .. i*7+6]; [0] is -1 when free, 1 for shots fired here, and 2 or
	 * 4 for slots tested against the player; positions are fixed point with 5 fraction bits (1/32
	 * px), velocities are whole pixels per tick except for flag 4.
	 */
	public short sprites[];
	/**
	 * Must equal the number of non-free sprite slots; every allocation increments it and every
	 * free decrements it, and the firing code checks it against 100 before asking findFreeSprite
	 * for a slot.
	 */
	public short spriteCount;
	public byte enemyCount;
	public short[] enemyTypeTable;
	public short[] shotTypeTable;
	public short[] weaponTable;
	public short[] bossPosTable;
	/**
	 * Groups of four shorts; update and handleKey read element [3] of the last group as the end
	 * position of the level.
	 */
	public short[] levelData;
	public short[] enemyParamTable;
	public short[] shotParamTable;
	public short[] bossTypeTable;
	public short[] bossParamTable;
	public short[] enemyPosTable;
	public short[] shotPosTable;
	public short[] bossShotTypeTable;
	public short[] bossShotParamTable;
	public short[] bossShotPosTable;
	public short[] bossWeaponTable;
	/**
	 * Health starts at and is capped at 90; damage uses compound subtraction, which narrows the
	 * int result back to a byte.
	 */
	public byte health, extraLives, bombs;
	public byte shotType;
	public byte credits;
	public short enemiesDestroyed;
	public short kills;
	/**
	 * Bomb countdown from 40 to 0; while it is non-zero, movement, firing, new bombs and damage to
	 * the player are all suspended.
	 */
	public byte phaseTimer;
	public int pressTick;
	/**
	 * Firing runs only while this is 1; loadLevel sets it.
	 */
	public byte attackReady;
	/**
	 * Slot i occupies effects[i*5 .. i*5+4]: [0] kind (-1 free, 1 to 4), [1] x and [2] y in whole
	 * pixels, [3] and [4] velocity; only the first 20 slots are ever used.
	 */
	public short[] effects;
	public int level;
	/**
	 * Tick of the last damage, continue or bomb end; the player can be hurt only when tick exceeds
	 * it by more than 25, and a negative value blocks movement, the bomb and damage.
	 */
	public int lastActionTick;
	public short spawnIndex;
	public short loadedImages;
	/**
	 * Owning canvas; it holds the mode, scroll state, score screen and menu data that this class
	 * reads and writes.
	 */
	public TitleScreen canvas;
	public byte menuIndex;



	/**
	 * Sets up empty pools and starting stats and resets the stage counter on the screen object;
	 * level tables are not loaded here, so loadLevel has to follow before update.
	 */
	public GameScreen(TitleScreen canvas) {
		this.canvas = canvas;
		lastKey = 0;

		// sprites (0-slotFlag, 1-x, 2-y, 3-velX, 4-velY, 5-type)
		sprites = new short[100*7];		
		// A zeroed slot is not -1, so without this pass findFreeSprite would find no free slot and
		// every shot would overwrite slot 0.
		for (int i = 100; --i >= 0;)
			sprites[i*7 + 0] = -1;

		spriteCount = 0;

		enemies = new Enemy[20];
		enemyCount = 0;

		effects = new short[700/5];
		// Only 20 slots at stride 5 are marked free, matching the 20-slot loops everywhere else.
		for (int i = 20; --i >= 0;)
			effects[i*5 + 0] = -1;

		pressTick = -1;
		health = 90;
		extraLives = 3;
		bombs = 2;
		shotType = 2;

		credits = 3;
		loadedImages = 0;

		level = 1;
		canvas.screen.stageNumber = 1;

	}
	/**
	 * One frame of play; every stage below works on the shared pools and player fields, and the
	 * collision passes rely on the positions already moved earlier in this call.
	 */
	public final void update() {

		// level music and end-of-level scroll speed
		short endX = levelData[(levelData.length/4 - 1)*4 + 3];
		// Starts the level track on tick 57 unless gameMode is 2, and switches to a second track
		// once progress reaches a fixed distance before endX.
		switch (level) {
			case 1:
				if (tick == 57 && canvas.screen.gameMode != 2)
					SoundManager.playTrack(3, false);
				if (progress == endX - 50)
					SoundManager.playTrack(8, false);
				// Doubling speed alone would jump speed*tick by 2*tick; adding 2t - 4t = -2t to
				// baseOffset keeps baseOffset + speed*tick unchanged, e.g. at tick 500: 0 + 2*500
				// = 1000 before and -1000 + 4*500 = 1000 after. This holds because loadLevel set
				// speed to 2.
				if (progress == endX - 50) {
					canvas.speed = 4;							
					canvas.baseOffset += (tick<<1) - (tick<<2);
				}
				break;
			case 2:
				if (tick == 57 && canvas.screen.gameMode != 2)
					SoundManager.playTrack(4, false);
				if (progress == endX - 20)
					SoundManager.playTrack(8, false);
				if (progress == endX - 60) {
					canvas.speed = 4;														
					canvas.baseOffset += (tick<<1) - (tick<<2);
				}
				break;
			case 3:
				if (tick == 57 && canvas.screen.gameMode != 2)
					SoundManager.playTrack(5, false);
				if (progress == endX - 40)
					SoundManager.playTrack(9, false);
				break;
			case 4:
				if (tick == 57 && canvas.screen.gameMode != 2)
					SoundManager.playTrack(6, false);
				if (progress == endX - 40)
					SoundManager.playTrack(9, false);
				break;


		}

		// Advances scrollIndex past every row whose offset, shifted by baseOffset + speed*tick,
		// has reached screenHeight; scrollIndex starts at 3, so offsets[scrollIndex - 3] is the
		// row being tested.
		while (canvas.scrollIndex - 3 <= canvas.offsets.length - 1
				&& canvas.scrollIndex >= 3 && canvas.baseOffset + canvas.offsets[canvas.scrollIndex - 3] + canvas.speed * tick >= screenHeight)
			canvas.scrollIndex++;
		// Row height used to extend scrolling past the last stored offset; levels 2 and 4 share
		// rowHeights[1], and any other level leaves it 0.
		int tileHeight = 0;
		switch (level) {
			case 1:
				tileHeight = canvas.rowHeights[0];
				break;
			case 2:
				tileHeight = canvas.rowHeights[1];
				break;
			case 3:
				tileHeight = canvas.rowHeights[3];
				break;
			case 4:
				tileHeight = canvas.rowHeights[1];
				break;
		}
		// Once every stored row has passed, rows are extrapolated tileHeight apart from the last
		// offset, so the k-th extra row sits k*tileHeight above it.
		if (canvas.scrollIndex - 3 > canvas.offsets.length - 1)
			while (canvas.baseOffset + canvas.offsets[canvas.offsets.length - 1] + canvas.speed * tick - tileHeight * ((canvas.scrollIndex - 3) - (canvas.offsets.length - 1)) >= screenHeight)
				canvas.scrollIndex++;

		// Moves 5 px per axis per frame, clamping the 17x17 body box to the screen.
		if (lastActionTick >= 0) {
			if (health > 0 && phaseTimer == 0 && tick > 57) {
				// The body box starts at playerX - 6, so the left clamp keeps playerX at least 6.
				if ((keyFlags & GameScreen.DIRECTION_LEFT) > 0) {
					playerX -= 5;
					if (playerX - 6 < 0)
						playerX = 6;
				}
				if ((keyFlags & GameScreen.DIRECTION_RIGHT) > 0) {
					playerX += 5;
					// With both left and right bits set (0x30) the two moves cancel and no case
					// matches, so no clamp runs; otherwise the box's right edge is held at
					// screenWidth, e.g. width 176 gives a maximum playerX of 165.
					switch (keyFlags & GameScreen.DIRECTION_HORIZONTAL_MASK) {
						case DIRECTION_NONE:
						case DIRECTION_LEFT:
						case DIRECTION_RIGHT:
							if (playerX - 6 + 17 > screenWidth)
								playerX = screenWidth - 17 + 6;
							break;
					}
				}
				if ((keyFlags & GameScreen.DIRECTION_UP) > 0) {
					playerY -= 5;
					if (playerY - 6 < 0)
						playerY = 6;
				}
				if ((keyFlags & GameScreen.DIRECTION_DOWN) > 0) {
					playerY += 5;
					// Same rule as the horizontal clamp, against screenHeight; with both up and
					// down set (0x03) no case matches.
					switch (keyFlags & DIRECTION_VERTICAL_MASK) {
						case DIRECTION_NONE:
						case DIRECTION_UP:
						case DIRECTION_DOWN:
							if (playerY - 6 + 17 > screenHeight)
								playerY = screenHeight - 17 + 6;
							break;
					}
				}
			}
		}



		
		// Beam types 21, 25 and 24 live for one frame: spawned by the firing block, tested in the
		// hits-on-enemies pass, then freed here at the start of the next update.
		for (int i = 100; --i >= 0;) {
			if (sprites[i*7 + 0] != 1)
				continue;
			if (sprites[i*7 + 5] == 21 || sprites[i*7 + 5] == 25
			|| sprites[i*7 + 5] == 24) {
				sprites[i*7 + 0] = -1;
				spriteCount--;
			}
		}

		// shooting
		if (attackReady == 1 && health > 0 && phaseTimer == 0 && tick > 57) {
			switch (shotType) {		
				case 2:
				case 3:
				case 4:
					// Per-type spread parameters: wingX shifts the middle shot, sideY shifts the
					// right shot, and the three type fields pick the sprite types of the three
					// shots.
					int wingX	 = 0, wingType = 0, sideY = 0, 
					sideType = 0, centerType = 0; 
					switch (shotType) {
						case 2:
						case 3:	
							wingX = 5;
							sideY = 5;
							wingType = 4;
							sideType = 5;
							centerType = 6;
							break;
						case 4:         
							wingX = 9;
							sideY = 8;
							wingType = 7;
							sideType = 8;
							centerType = 9;
							break;
					}
					
					// middle
					if (tick % 3 == 0) {
						if (spriteCount < 100) {
							int i = findFreeSprite();
							sprites[i*7 + 0] = 1;
							// The middle shot shifts by (5 - wingX)>>1, i.e. 0 for types 2 and 3
							// and -2 for type 4, then converts to 1/32 px with <<5.
							sprites[i*7 + 1] = (short) ((playerX + ((5 - wingX)>>1))<<5);
							sprites[i*7 + 2] = (short) (playerY<<5);				
							sprites[i*7 + 3] = 0;
							sprites[i*7 + 4] = -14;
							sprites[i*7 + 5] = (short) (wingType);
							spriteCount++;
						}
						// left
						if (spriteCount < 100) {
							int i = findFreeSprite();
							sprites[i*7 + 0] = 1;
							sprites[i*7 + 1] = (short) (playerX<<5);
							sprites[i*7 + 2] = (short) (playerY<<5);        			
							sprites[i*7 + 3] = (short) (-3);
							sprites[i*7 + 4] = (short) (-11);
							sprites[i*7 + 5] = (short) (sideType);
							spriteCount++;
						}										
						// right
						if (spriteCount < 100) {
							int i = findFreeSprite();
							sprites[i*7 + 0] = 1;
							sprites[i*7 + 1] = (short) (((playerX + 5) - sideY)<<5);
							sprites[i*7 + 2] = (short) (playerY<<5);        			
							sprites[i*7 + 3] = (short) (3);
							sprites[i*7 + 4] = (short) (-11);
							sprites[i*7 + 5] = (short) (centerType);
							spriteCount++;
						}
					}
					// missiles 
					if (shotType == 3 || shotType == 4) {
						if (tick % 20 == 0) {
							if (spriteCount < 100) {
								int i = findFreeSprite();
								sprites[i*7 + 0] = 1;
								sprites[i*7 + 1] = (short) ((playerX - 4)<<5);
								sprites[i*7 + 2] = (short) ((playerY<<5) - 30);        			
								sprites[i*7 + 3] = 0;
								sprites[i*7 + 4] = (short) 10;
								sprites[i*7 + 5] = 11;
								spriteCount++;
							}
							if (spriteCount < 100) {
								int i = findFreeSprite();
								sprites[i*7 + 0] = 1;
								sprites[i*7 + 1] = (short) ((playerX + 5)<<5);
								sprites[i*7 + 2] = (short) ((playerY<<5) - 30);        			
								sprites[i*7 + 3] = 0;
								sprites[i*7 + 4] = (short) (10);
								sprites[i*7 + 5] = 10;
								spriteCount++;
							}

						}			

					}
					break;
				// Beams start at y 0 with zero velocity and are never moved, so each frame's beam
				// is a column from the top of the screen that the hit pass stretches down to the
				// player.
				case 6:
					if (spriteCount < 100) {
						int i = findFreeSprite();
						sprites[i*7 + 0] = 1;
						sprites[i*7 + 3] = 0;
						sprites[i*7 + 4] = 0;
						sprites[i*7 + 5] = (short) 21;
						sprites[i*7 + 1] = (short) ((playerX + 0)<<5);
						sprites[i*7 + 2] = 0;
						spriteCount++;
					}
					break; 
				case 7:
					if (spriteCount < 100) {
						int i = findFreeSprite();
						sprites[i*7 + 0] = 1;
						sprites[i*7 + 3] = 0;
						sprites[i*7 + 4] = 0;
						sprites[i*7 + 5] = (short) 21;
						sprites[i*7 + 1] = (short) ((playerX + 0 - 3)<<5);
						sprites[i*7 + 2] = 0;
						spriteCount++;
					}
					if (spriteCount < 100) {
						int i = findFreeSprite();
						sprites[i*7 + 0] = 1;
						sprites[i*7 + 3] = 0;
						sprites[i*7 + 4] = 0;
						sprites[i*7 + 5] = (short) 21;
						sprites[i*7 + 1] = (short) ((playerX + 0 + 3)<<5);
						sprites[i*7 + 2] = 0;
						spriteCount++;
					}
					break; 
				case 8:
					if (spriteCount < 100) {
						int i = findFreeSprite();
						sprites[i*7 + 0] = 1;
						sprites[i*7 + 3] = 0;
						sprites[i*7 + 4] = 0;
						sprites[i*7 + 5] = (short) 25;
						sprites[i*7 + 1] = (short) ((playerX + 0 - 1)<<5);
						sprites[i*7 + 2] = 0;
						spriteCount++;
					}
					break; 
			}
		}

		// process enemies
		for (int i = enemies.length; --i >= 0;) {
			if (enemies[i] == null || enemies[i].lastActiveTick != 0)
				continue;			
			enemies[i].processEvents();
			enemies[i].think();
		}

		// remove dead enemies
		for (int i = enemies.length; --i >= 0;) {
			if (enemies[i] == null || enemies[i].state != -1)
				continue;
			enemies[i] = null;
			enemyCount--;
		}

		// update enemies
		for (int i = enemies.length; --i >= 0;) {
			if (enemies[i] == null || enemies[i].lastActiveTick != 0)
				continue;
			enemies[i].update();
		}

		// process effects
		for (int i = 20; --i >= 0;) {
			if (effects[i*5 + 0] == -1)
				continue;
			if (effects[i*5 + 0] == 1) {
				if (effects[i*5 + 4] < 3)
					effects[i*5 + 4]++;
				// Horizontal speed of kind 1 decays by one per tick toward ±1, and below
				// mid-screen any speed within ±2 is cut to 0.
				if (effects[i*5 + 3] < -1)
					effects[i*5 + 3]++;
				else if (effects[i*5 + 3] > 1)
					effects[i*5 + 3]--;
				if (effects[i*5 + 2] > screenHeight/2)
					if (effects[i*5 + 3] >= -2 && effects[i*5 + 3] <= 2)
						effects[i*5 + 3] = 0;
			} else {
				if (effects[i*5 + 1] < 0 && effects[i*5 + 3] < 0)
					effects[i*5 + 3] = (short) -effects[i*5 + 3];
				if (effects[i*5 + 2] < 0 && effects[i*5 + 4] < 0)
					effects[i*5 + 4] = (short) -effects[i*5 + 4];
				if (effects[i*5 + 1] + 14 > screenWidth && effects[i*5 + 3] > 0)
					effects[i*5 + 3] = (short) -effects[i*5 + 3];
				if (effects[i*5 + 2] + 14 > screenHeight && effects[i*5 + 4] > 0)
					effects[i*5 + 4] = (short) (-effects[i*5 + 4] - 1);
				if (effects[i*5 + 4] < -7)
					effects[i*5 + 4] = (short) (-effects[i*5 + 4]);
			}	
			effects[i*5 + 1] += effects[i*5 + 3];
			effects[i*5 + 2] += effects[i*5 + 4];
			// Kind 1 is clamped to [0, screenWidth - 15] horizontally and to y ≥ 0, so it can only
			// leave through the bottom.
			if (effects[i*5 + 0] == 1) {
				if (effects[i*5 + 1] < 0)
					effects[i*5 + 1] = 0;
				else if (effects[i*5 + 1] > screenWidth - 15)
					effects[i*5 + 1] = (short) (screenWidth - 15);
				if (effects[i*5 + 2] < 0)
					effects[i*5 + 2] = 0;
			}
			// Leaving by more than 14 px on the left or top, or past the right or bottom edge,
			// frees the slot.
			if (effects[i*5 + 1] < (0 -14) || effects[i*5 + 1] > screenWidth
					|| effects[i*5 + 2] < (0 -14) || effects[i*5 + 2] > screenHeight)
				effects[i*5 + 0] = -1;
		}

		// update sprites
		for (int i = 100; --i >= 0;) {
			if (sprites[i*7 + 0] == -1)
				continue;
			
			
			// While moving down, these types steer toward the player: vx changes by 2 per tick up
			// to ±3, and drops to 0 once the sprite's x lies within [playerX, playerX + 5].
			if (((sprites[i*7 + 5] >=  -32700 && sprites[i*7 + 5] <= -32657) || sprites[i*7 + 5] == 103 || sprites[i*7 + 5] == 35 || sprites[i*7 + 5] == 37 || sprites[i*7 + 5] == 39) && sprites[i*7 + 4] > 0) {
				if (((int) sprites[i*7 + 1])>>5 > playerX + 5) {
					sprites[i*7 + 3] -= 2;
					if (sprites[i*7 + 3] < -3)
						sprites[i*7 + 3] = -3;
				} else if (((int) sprites[i*7 + 1])>>5 < playerX)  {
					sprites[i*7 + 3] += 2;
					if (sprites[i*7 + 3] > 3)
						sprites[i*7 + 3] = 3;
				} else 
					sprites[i*7 + 3] = 0;
			}
			// vy rises by 2 per tick up to at least 8; while it is still negative, vx is held at 0
			// and the sprite drifts 1 px down and 1 px away from the screen's vertical centre line
			// per tick.
			if (sprites[i*7 + 5] >= -32700 && sprites[i*7 + 5] < -32657) {
				if (sprites[i*7 + 4] < 8)
					sprites[i*7 + 4] += 2;
				if (sprites[i*7 + 4] < 0) {
					sprites[i*7 + 3] = 0;
					if (((int) sprites[i*7 + 1])>>5 < screenWidth>>1)
						sprites[i*7 + 1] -= 32;
					else
						sprites[i*7 + 1] += 32;
					sprites[i*7 + 2] += 32;
				}
			}
			// Same acceleration as above for the listed ids, with a fixed 2 px per tick drift
			// whose horizontal sign depends on the id.
			if (sprites[i*7 + 5] == 103 || sprites[i*7 + 5] == 102 || sprites[i*7 + 5] == 35 || sprites[i*7 + 5] == 37 || sprites[i*7 + 5] == 36 || sprites[i*7 + 5] == 39) {
				if (sprites[i*7 + 4] < 8)
					sprites[i*7 + 4] += 2;
				if (sprites[i*7 + 4] < 0) {
					sprites[i*7 + 3] = 0;				
					if (sprites[i*7 + 5] == 103 || sprites[i*7 + 5] == 102)
						sprites[i*7 + 1] -= 64;
					else if (sprites[i*7 + 5] == 37 || sprites[i*7 + 5] == 36)
						sprites[i*7 + 1] += 64;
					else if (sprites[i*7 + 5] == 35)
						sprites[i*7 + 1] -= 64;
					else
						sprites[i*7 + 1] += 64;
					sprites[i*7 + 2] += 64;
				}
			}
			
			// Missile types 10 and 11: while vy is positive they slide 3 px outward and 1/8 px
			// down per tick, vy falls by 2 per tick to -10, and once negative they steer at 6 px
			// per tick toward a target enemy.
			if (sprites[i*7 + 5] == 11 || sprites[i*7 + 5] == 10) {
				if (sprites[i*7 + 4] > 0) {
					sprites[i*7 + 3] = 0;
					if (sprites[i*7 + 5] == 11) {
						sprites[i*7 + 1] -= 96;
						sprites[i*7 + 2] += 4;
					} else if (sprites[i*7 + 5] == 10) {
						sprites[i*7 + 1] += 96;
						sprites[i*7 + 2] += 4;
					}
				}
				if (sprites[i*7 + 4] < 0) {
					// The target starts as enemies[0], then the scan from the highest index takes
					// the first enemy that is non-null and not destroyed; when none qualifies,
					// enemies[0] is kept, and steering is skipped only if it is null.
					Enemy target = enemies[0];
					for (int j = enemies.length; --j >= 0;) {
						if (enemies[j] == null || enemies[j].lastActiveTick != 0)
							continue;
						target = enemies[j];
						break;
					}
					if (target != null) {
						if (((int) sprites[i*7 + 1])>>5 > target.posX + 13) {
							sprites[i*7 + 3] = -6;
						} else if (((int) sprites[i*7 + 1])>>5 < target.posX + 7)  {
							sprites[i*7 + 3] = 6;
						} else 
							sprites[i*7 + 3] = 0;
					}
				} 
				if (sprites[i*7 + 4] > -10)
					sprites[i*7 + 4] -= 2;
			}
			
			// Types 41 and 42 use vy as a countdown and are freed once it reaches 2; type 26 is
			// freed after vy reaches 5. Sprites that hit the player are turned into type 26 with
			// zero velocity.
			if (sprites[i*7 + 5] == 42 || sprites[i*7 + 5] == 41) {
				if (sprites[i*7 + 4] >= 2) {
					sprites[i*7 + 0] = -1;
					spriteCount--;
				} else 
					sprites[i*7 + 4] ++;					
			} else if (sprites[i*7 + 5] == 26) {
				sprites[i*7 + 4] ++;
				if (sprites[i*7 + 4] >= 5) {
					sprites[i*7 + 0] = -1;
					spriteCount--;
				}
			} else if (sprites[i*7 + 5] != 21
	    	    		&& sprites[i*7 + 5] != 25
	    	    		&& sprites[i*7 + 5] != 24 && (((sprites[i*7 + 5] < -32700 || sprites[i*7 + 5] > -32645) && sprites[i*7 + 5] != 103 && sprites[i*7 + 5] != 102 && sprites[i*7 + 5] != 35 && sprites[i*7 + 5] != 37 && sprites[i*7 + 5] != 36 && sprites[i*7 + 5] != 39) || sprites[i*7 + 4] > 0)) {				
				// Flag 4 sprites store velocity in 1/32 px, so it is added without the <<5 shift.
				if (sprites[i*7 + 0] != 4) {
					sprites[i*7 + 1] += sprites[i*7 + 3]<<5;
					sprites[i*7 + 2] += sprites[i*7 + 4]<<5;
				} else {
					sprites[i*7 + 1] += sprites[i*7 + 3];
					sprites[i*7 + 2] += sprites[i*7 + 4];
				}
			}
			// Types from -32714 count up once per tick; reaching -32701 moves them to -32657,
			// where the next block counts them further.
			if (sprites[i*7 + 5] >= -32714 && sprites[i*7 + 5] <= -32701) {
				sprites[i*7 + 5] ++;
				if (sprites[i*7 + 5] == -32701) 
					sprites[i*7 + 5] = -32657;					
			}
			// Types in this range count up once per tick: e.g. -32700 reaches -32680 after 20
			// ticks, is set to -32657 with velocity zeroed, and after 12 more ticks reaches
			// -32645, which frees the slot.
			if (sprites[i*7 + 5] >= -32700 && sprites[i*7 + 5] <= -32645) {
				sprites[i*7 + 5] ++;
				if (sprites[i*7 + 5] >= -32680 && sprites[i*7 + 5] < -32657) {
					sprites[i*7 + 5] = -32657;					
					sprites[i*7 + 3] = 0;
					sprites[i*7 + 4] = 0;
				}
				if (sprites[i*7 + 5] >= -32645) {
					sprites[i*7 + 0] = -1;
					spriteCount--;
				}
			}
			// A slot freed by one of the timers above must not reach the off-screen test, or
			// spriteCount would be decremented twice.
			if (sprites[i*7 + 0] == -1)
				continue;
			// Sprites more than 60 px beyond either side, more than 20 px above the top, or below
			// the bottom are freed; missiles 10 and 11 are exempt from the bottom test because
			// they start out moving down.
			if (((int) sprites[i*7 + 1])>>5 < -60 
					|| ((int) sprites[i*7 + 1])>>5 > screenWidth + 60) {
				sprites[i*7 + 0] = -1;
				spriteCount--;
				continue;
			}
			if (sprites[i*7 + 2]>>5 < -20 
			|| (sprites[i*7 + 2]>>5 > screenHeight 
					&& sprites[i*7 + 5] != 11 && sprites[i*7 + 5] != 10)) {
				sprites[i*7 + 0] = -1;
				spriteCount--;
			}
		}

		// smart bomb
		if (lastActionTick >= 0 && tick > 57 && phaseTimer == 0 && health > 0 && bombs > 0 && lastKey == Canvas.KEY_NUM0) {
			boolean flag = true;
			for (int i = enemies.length; --i >= 0;)
				if (enemies[i] != null && enemies[i].boss && enemies[i].lastActiveTick != 0)
					flag = false;
			if (flag) {
				lastKey = 0;
				phaseTimer = 40;
				bombs--;
			}
		}
		
		// smart bomb countdown
		if (phaseTimer > 0) {
			phaseTimer--;
			if (phaseTimer == 0) {
				lastActionTick = tick;
			} else if (phaseTimer == 25) {
				// Same start point as loadLevel: horizontally centred, body box flush with the
				// bottom edge.
				playerX = ((screenWidth - 17)>>1) + 6;
				playerY = screenHeight - 17 + 6;
			} else if (phaseTimer == 20) {
				// Every slot with flag 2 or 4 is freed.
				for (int i = 0; i < 100; i++)
					if (sprites[i*7 + 0] == 2 || sprites[i*7 + 0] == 4) {
						sprites[i*7 + 0] = -1;
						spriteCount--;
					}
				// Each live enemy part with positive hit points loses 1500 and has its hit tick
				// recorded, except parts of enemies excluded by the boss check below.
				for (int i = enemies.length; --i >= 0;) {
					if (enemies[i] == null || enemies[i].lastActiveTick != 0)
						continue;
					//hits
					if (enemies[i].attrs != null)
						for (int j = enemies[i].attrs.length; --j >= 0;) {
							boolean flag = true;
							// Types 18 and 19 fall through into the 20 and 21 check, so they are
							// excluded when their state is 0 or when the boss position table entry
							// for the current state and step has -2 as its third value.
							switch (enemies[i].type) {
							case 18:
							case 19:
								if (enemies[i].state == 0)
									flag = false;
							case 20:
							case 21:
								if (bossPosTable[(bossParamTable[bossTypeTable[enemies[i].type] + enemies[i].state] + enemies[i].step)*3 + 2] == -2)
									flag = false;
								break;
							}
							if (!flag)
								continue;
							if (enemies[i].attrs[j][4] <= 0)
								continue;
							enemies[i].attrs[j][5] = (short) tick;
							if (enemies[i].attrs[j][4] > 0)
								enemies[i].attrs[j][4] -= 1500;
						}

					// body
					if (!enemies[i].boss) {
						boolean flag = true;
						if (enemies[i].attrs != null)
							for (int j = enemies[i].attrs.length; --j >= 0;)
								if (enemies[i].attrs[j][4] > 0)
									flag = false;
						if (flag)  {
							enemies[i].lastActiveTick = tick;
							byte dowry = 0;
							int startScore = canvas.screen.score;
							// dowry selects drops: negative means that many kind-1 items, positive
							// (type 7 uses its mode) means one item of that kind, zero means none.
							switch (enemies[i].type) {
							case 0:
							case 1:
							case 2:
								canvas.screen.score += 5100;
								dowry = -1;
								break;
							case 3:
							case 4:
							case 5:
								canvas.screen.score += 2100;
								break;
							case 6:
								canvas.screen.score += 3100;
								break;
							case 7:
								canvas.screen.score += 3100;
								dowry = enemies[i].mode;
								break;
							case 8:
							case 9:
								canvas.screen.score += 10000;
								dowry = -1;
								break;
							case 10:
							case 11:
								canvas.screen.score += 40000;
								dowry = -5;
								break;
							case 12:
							case 13:
								canvas.screen.score += 40000;
								dowry = -5;
								break;
							case 14:
							case 15:
								canvas.screen.score += 40000;
								dowry = -5;
								break;
							}
							// A life is added each time the score crosses 1,000,000 plus a
							// multiple of 2,000,000, e.g. 900,000 + 40,000 stays in bucket 0,
							// while 990,000 + 40,000 moves (1,990,000 / 2,000,000 = 0) to
							// (2,030,000 / 2,000,000 = 1); scores are capped at 9,999,999.
							if (canvas.screen.score < 9999999) {
								if ((startScore + 1000000)/(2*1000000) != (canvas.screen.score + 1000000)/(2*1000000))
									extraLives++;
							} else
								canvas.screen.score = 9999999;
							
							// quantity starts at 1 for a single positive-kind drop; for types 10
							// to 15, dowry -5 gives five kind-1 items.
							int quantity = 1;
							if (dowry != 0) {
								if (dowry < 0) {
									quantity = -dowry;
								}
								while (--quantity >= 0) {
									// Each item takes the first free effect slot, scattered ±15 px
									// around the enemy's centre; when all 20 slots are used, that
									// item is dropped.
									for (int j = 0; j < 20; j++)
										if (effects[j*5 + 0] == -1) {
											effects[j*5 + 0] = (short) (dowry < 0 ? (byte) 1 : dowry);
											effects[j*5 + 1] = (short) (enemies[i].posX + enemies[i].width/2 + MainGame.randomInt(30) - 15); 
											effects[j*5 + 2] = (short) (enemies[i].posY + enemies[i].height/2 + MainGame.randomInt(30) - 15);
											if (effects[j*5 + 1] < 0)
												effects[j*5 + 1] = 0;
											else if (effects[j*5 + 1] > screenWidth - 15)
												effects[j*5 + 1] = (short) (screenWidth - 15);
												// Kind 1 starts with a random horizontal speed from
												// -10 to 10 and 7 px per tick upward; kinds 2 to 4
												// start moving up and left at 2 px per tick.
												switch (effects[j*5 + 0]) {
												case 1:
														effects[j*5 + 3] = (short) (MainGame.randomInt(21) - 10);
														effects[j*5 + 4] = -7;
														break;
													case 2:
													case 3:
													case 4:
														effects[j*5 + 3] = -2;
														effects[j*5 + 4] = -2;
														break;
												}
												break;
											}
									}
								}
							}
					}
				}
				SoundManager.vibrate();
			}
		}
		
 		
		// Damage multiplier in tenths: difficulty 0 gives 5, 2 gives 15, anything else 10, so a
		// 50-point hit costs 25, 75 or 50 health.
		int modDmg = 10;
		switch (canvas.screen.difficulty) {
			case 0:
				modDmg = 5;
				break;
			case 2:
				modDmg = 15;
				break;
		}
		// hits on player
		if (tick > 57 && phaseTimer == 0 && health > 0 && (tick - lastActionTick) > 25 && lastActionTick >= 0) {
			for (int i = 100; --i >= 0;) {
				if (sprites[i*7 + 0] != 2 && sprites[i*7 + 0] != 4)
					continue;
				int w = 0, h = 0, x = 0, y = 0;
				// Each projectile type has its own box from the sprite's pixel position; sizes are
				// offsets added to the corner, so a size of 0 leaves a one-pixel overlap region.
				switch (sprites[i*7 + 5]) {
					case 103:
					case 102:
						w = 4;
						h = 19;
						x = sprites[i*7 + 1]>>5;
						y = sprites[i*7 + 2]>>5;
						break;
					case 36:
					case 37:			
						w = 4;
						h = 19;
						x = sprites[i*7 + 1]>>5;
						y = sprites[i*7 + 2]>>5;
						break;
					case 35:
					case 39:
						w = 3;
						h = 13;
						x = sprites[i*7 + 1]>>5;
						y = sprites[i*7 + 2]>>5;
						break;
					case 41:
						w = -1;
						h = -1;
						x = sprites[i*7 + 1]>>5;
						y = sprites[i*7 + 2]>>5;
						break;
					case 42:
						if (sprites[i*7 + 4] < 0) {
							w = 7;
							// While type 42 moves up, its box runs from its y down to the bottom
							// of the screen.
							h = screenHeight - (sprites[i*7 + 2]>>5);
						} else {
							w = -1;
							h = -1;
						}
						x = sprites[i*7 + 1]>>5;
						y = sprites[i*7 + 2]>>5;
						break;
					case  84:
					case  83:
					case  82:
					case  81:
					case  85:				
					case  86:
					case  87:
					case  88:
						w = 3;
						h = 3;
						x = sprites[i*7 + 1]>>5;
						y = sprites[i*7 + 2]>>5;
						break;

				case  94:
				case  95:
				case  96:
				case  92:
				case  91:
				case  93:
					w = 4;
					h = 4;
					x = sprites[i*7 + 1]>>5;
					y = sprites[i*7 + 2]>>5;
					break;
				default:
					// Types counting up toward -32657 use an 11x16 box; types from -32657 to
					// -32646 get a box that grows and shrinks with the count, centred by the
					// negative offsets.
					if (sprites[i*7 + 5] >= -32700 && sprites[i*7 + 5] < -32657) {
						w = 11;
						h = 16;	
						x = sprites[i*7 + 1]>>5;
						y = sprites[i*7 + 2]>>5;
						break;
					}
					if (sprites[i*7 + 5] >= -32657 && sprites[i*7 + 5] < -32645) {
						switch (sprites[i*7 + 5] - -32657) {
							case  1:
							case  11:
								w = 9;
								h = 9;
								x = (sprites[i*7 + 1]>>5) + 1;
								y = (sprites[i*7 + 2]>>5) + 3;	
								break;
							case  2:
								w = 16;
								h = 16;
								x = (sprites[i*7 + 1]>>5) - 3;
								y = sprites[i*7 + 2]>>5;
								break;
							case  3:
								w = 22;
								h = 21;
								x = (sprites[i*7 + 1]>>5) - 6;
								y = (sprites[i*7 + 2]>>5) - 3;
								break;
							case  4:
								w = 26;
								h = 26;
								x = (sprites[i*7 + 1]>>5) - 8;
								y = (sprites[i*7 + 2]>>5) - 5;
								break;
							case  5:
								w = 30;
								h = 30;
								x = (sprites[i*7 + 1]>>5) - 10;
								y = (sprites[i*7 + 2]>>5) - 7;
								break;
							case  6:
								w = 32;
								h = 32;
								x = (sprites[i*7 + 1]>>5) - 11;
								y = (sprites[i*7 + 2]>>5) - 8;
								break;
							case  7:
									w = 26;
									h = 26;
									x = (sprites[i*7 + 1]>>5) - 8;
									y = (sprites[i*7 + 2]>>5) - 5;
								break;
							case  8:
								w = 30;
								h = 30;
								x = (sprites[i*7 + 1]>>5) - 10;
								y = (sprites[i*7 + 2]>>5) - 7;
								break;
							case  9:
								w = 32;
								h = 32;
								x = (sprites[i*7 + 1]>>5) - 11;
								y = (sprites[i*7 + 2]>>5) - 8;
								break;
							case  10:
								w = 16;
								h = 16;
								x = (sprites[i*7 + 1]>>5) - 3;
								y = sprites[i*7 + 2]>>5;
								break;
						}
						break;
					}
					// Types from -32714 with a count of 9 or more use the 11x16 box; lower counts
					// get size -1.
					if (sprites[i*7 + 5] >= -32714 && sprites[i*7 + 5] < -32701) {
						if (sprites[i*7 + 5] - -32714 >= 9) {
							w = 11;
							h = 16;	
							x = sprites[i*7 + 1]>>5;
							y = sprites[i*7 + 2]>>5;
							break;
						}
						if ((sprites[i*7 + 5] - -32714 >= 0 &&
								sprites[i*7 + 5] - -32714 < 5)
								|| (sprites[i*7 + 5] - -32714 >= 5 && sprites[i*7 + 5] - -32714 < 7) 
								|| (sprites[i*7 + 5] - -32714 >= 7 && sprites[i*7 + 5] - -32714 < 9)) {
							w = -1;
							h = -1;
						}
						x = sprites[i*7 + 1]>>5;
						y = sprites[i*7 + 2]>>5;
					}
					break;
				}
				// Boxes overlap when neither lies wholly to one side of the other; the player's
				// box is (playerX, playerY) to (playerX + 5, playerY + 10).
				boolean flag = (x > playerX + 5) ? false : y > playerY + 10 ? false : playerX > x + w ? false : playerY > y + h ? false : true;
					if (flag) {
						// The listed heavy projectiles become type 26 and stop, the small ones are
						// freed, types 41 and 42 stay in place, and any other type costs 50
						// scaled.
						switch (sprites[i*7 + 5]) {
							case 36:
							case 37:
							case 102:
							case 103:
								health -= 50*modDmg/10;
								sprites[i*7 + 5] = 26;
								sprites[i*7 + 3] = 0;
								sprites[i*7 + 4] = 0;
								break;
							case 35:
							case 39:
								health -= 40*modDmg/10;
								sprites[i*7 + 5] = 26;
								sprites[i*7 + 3] = 0;
								sprites[i*7 + 4] = 0;
								break;
							case  41:
							case  42:
								health -= 20*modDmg/10;
								break;
							case  84:
							case  83:
							case  82:
							case  81:
							case  86:
							case  85:
							case  88:
							case  87:
							case  94:
							case  96:					
							case  91:
							case  95:
							case  93:
							case  92:
							sprites[i*7 + 0] = -1;
							spriteCount--;
							health -= 15*modDmg/10;
							break;
						default:
							health -= 50*modDmg/10;
							break;
						}
						// Recording the tick starts the 25-tick window in which the player cannot
						// be hit again.
						lastActionTick = tick;
					}
				}
			}

		// hits with enemies
		if (tick > 57 && health > 0 && phaseTimer == 0 && (tick - lastActionTick) > 25 && lastActionTick >= 0) {
			int pX = playerX;
			int pY = playerY;
			for (int i = enemies.length; --i >= 0;) {
				if (enemies[i] == null)
					continue;
				boolean flag = true;
				switch (enemies[i].type) {
				case 18:
				case 19:
					if (enemies[i].state == 0)
						flag = false;
				case 20:
				case 21:
					if (bossPosTable[(bossParamTable[bossTypeTable[enemies[i].type] + enemies[i].state] + enemies[i].step)*3 + 2] == -2)
						flag = false;
					break;
				}
				if (!flag)
					continue;
				if (enemies[i].attrs == null)
					continue;
				for (int j = enemies[i].attrs.length; --j >= 0;) {
					if (enemies[i].attrs[j][4] <= 0)
						continue;
					int x = enemies[i].posX + enemies[i].attrs[j][0],
					y = enemies[i].posY + enemies[i].attrs[j][1],
					w = enemies[i].attrs[j][2], h = enemies[i].attrs[j][3];
					flag = (pX > x + w) ? false : pY > y + h ? false : x > pX + 5 ? false : y > pY + 10 ? false : true;
					if (flag) {
						health -= 20*modDmg/10;
						lastActionTick = tick;
					}
				}

			}
		}
		// hits on enemies
		for (int i = 100; --i >= 0;) {
			if (sprites[i*7 + 0] != 1)
				continue;
			int w = 0, h = 0;
			switch (sprites[i*7 + 5]) {
				case  4:
				case  5:				
				case  6:
				case  8:
				case  7:
				case  9:
				case  11:
				case  10:
				case  21:
				case  24:
				case  25:
					// Shot box corner in pixels; beams 21 and 25 get a height of playerY - y, a
					// column from y 0 down to the player.
					int x = sprites[i*7 + 1]>>5, y = sprites[i*7 + 2]>>5;
					switch (sprites[i*7 + 5]) {
						case  6:
						case  5:	
							w = 5;
							h = 8;
							break;
						case  4:	
							w = 5;
							h = 9;
							break;
						case  24:	
							w = 0;
							h = 0;
							break;
						case  7:
							w = 9;
							h = 9;
							break;
						case  8:	
						case  9:	
							w = 8;
							h = 10;
							break;
						case  11:					
							w = 4;
							h = 10;
							break;
				case  10:			
					w = 4;
					h = 10;
					break;
						case  21:	
							w = 5;
							h = playerY - y;
							break;
				case  25:			
					w = 7;
					h = playerY - y;
					break;
					}
					// lowest hit part of the enemies
					int hitEnemy = -1;
					int hitPart = -1;
					for (int j = enemies.length; --j >= 0;) {
						if (enemies[j] == null|| enemies[j].lastActiveTick != 0 || enemies[j].attrs == null)
							continue;
						for (int k = enemies[j].attrs.length; --k >= 0;) {
							if (enemies[j].attrs[k][4] <= 0)
								continue;
							int X = enemies[j].posX + enemies[j].attrs[k][0],
							Y = enemies[j].posY + enemies[j].attrs[k][1],
							W = enemies[j].attrs[k][2], H = enemies[j].attrs[k][3];
							boolean flag = (x > X + W) ? false : y > Y + H ? false : X > x + w ? false : Y > y + h ? false : true;
							if (flag)
								if (hitEnemy == -1 || (enemies[j].posY + enemies[j].attrs[k][1] + enemies[j].attrs[k][3]) > (enemies[hitEnemy].posY + enemies[hitEnemy].attrs[hitPart][1] + enemies[hitEnemy].attrs[hitPart][3])) {
									hitEnemy = j;
									hitPart = k;
								}
						}
					}
					// Excluded bosses still absorb the shot (it is freed or trimmed) but lose no
					// hit points and record no hit tick.
					if (hitEnemy != -1) {
						boolean flag = true;
						switch (enemies[hitEnemy].type) {
						case 18:
						case 19:
							if (enemies[hitEnemy].state == 0)
								flag = false;
						case 20:
						case 21:
							if (bossPosTable[(bossParamTable[bossTypeTable[enemies[hitEnemy].type] + enemies[hitEnemy].state] + enemies[hitEnemy].step)*3 + 2] == -2)
								flag = false;
							break;
						}
						if (flag)
							enemies[hitEnemy].attrs[hitPart][5] = (short) tick;

						// Spread shots cost 15 and missiles 20 and are freed; beams cost 18 or 40
						// per frame and are not freed, since the next update clears them.
						switch (sprites[i*7 + 5]) {
						case 6:
						case 5:
						case 4:								
							sprites[i*7 + 0] = -1;
							spriteCount--;	
							if (flag)
								enemies[hitEnemy].attrs[hitPart][4] -= 15;
							break;
						case 8:
						case 9:
						case 7:							
							sprites[i*7 + 0] = -1;
							spriteCount--;	
							if (flag)
								enemies[hitEnemy].attrs[hitPart][4] -= 15; 
							break;
						case 11:					
						case 10:					
							sprites[i*7 + 0] = -1;
							spriteCount--;	
							if (flag)
								enemies[hitEnemy].attrs[hitPart][4] -= 20;
							break;
						case 21:
							// The beam's y is set to the bottom edge of the hit part, but never
							// lower than 12 px above the player.
							sprites[i*7 + 2] = (short) ((enemies[hitEnemy].posY + enemies[hitEnemy].attrs[hitPart][1] + enemies[hitEnemy].attrs[hitPart][3])<<5); 
							if (sprites[i*7 + 2]>>5 > playerY - 12)
								sprites[i*7 + 2] = (short) (((playerY - 12))<<5);
							if (flag)
								enemies[hitEnemy].attrs[hitPart][4] -= 18;
							break;
					case 25:
						sprites[i*7 + 2] = (short) ((enemies[hitEnemy].posY + enemies[hitEnemy].attrs[hitPart][1] + enemies[hitEnemy].attrs[hitPart][3])<<5); 
						if (sprites[i*7 + 2]>>5 > playerY - 12)
							sprites[i*7 + 2] = (short) (((playerY - 12))<<5);
						if (flag)
							enemies[hitEnemy].attrs[hitPart][4] -= 40;
						break;
						}
						// Same destruction, scoring and drop rules as the bomb path above, except
						// that drops are not clamped to the screen width.
						if (!enemies[hitEnemy].boss) {
							boolean destroyed = true;
							if (enemies[hitEnemy].attrs != null)
								for (int j = enemies[hitEnemy].attrs.length; --j >= 0;)
									if (enemies[hitEnemy].attrs[j][4] > 0)
										destroyed = false;
							if (destroyed)  {
								enemies[hitEnemy].lastActiveTick = tick;
								byte dow = 0;
								int startScore = canvas.screen.score;
								switch (enemies[hitEnemy].type) {
								case 0:
								case 1:
								case 2:
									canvas.screen.score += 5100;
									dow = -1;
									break;
								case 3:
								case 4:
								case 5:
									canvas.screen.score += 2100;
									break;
								case 6:
									canvas.screen.score += 3100;
									break;
								case 7:
									canvas.screen.score += 3100;
									dow = enemies[hitEnemy].mode;
									break;
								case 8:
								case 9:
									canvas.screen.score += 10000;
									dow = -1;
									break;
								case 10:
								case 11:
									canvas.screen.score += 40000;
									dow = -5;
									break;
								case 12:
								case 13:
									canvas.screen.score += 40000;
									dow = -5;
									break;
								case 14:
								case 15:
									canvas.screen.score += 40000;
									dow = -5;
									break;
								}
								if (canvas.screen.score < 9999999) {
									if ((startScore + 1000000)/(2*1000000) != (canvas.screen.score + 1000000)/(2*1000000))
										extraLives++;
								} else
									canvas.screen.score = 9999999;
								
								int q = 1;
								if (dow != 0) {
									if (dow < 0) {
										q = -dow;
									}
									while (--q >= 0) {
										for (int j = 0; j < 20; j++)
											if (effects[j*5 + 0] == -1) {
												effects[j*5 + 0] = (short) (dow < 0 ? (byte) 1 : dow);
												effects[j*5 + 1] = (short) (enemies[hitEnemy].posX + enemies[hitEnemy].width/2 + MainGame.randomInt(30) - 15); 
												effects[j*5 + 2] = (short) (enemies[hitEnemy].posY + enemies[hitEnemy].height/2 + MainGame.randomInt(30) - 15);
												switch (effects[j*5 + 0]) {
													case 1:
														effects[j*5 + 3] = (short) (MainGame.randomInt(21) - 10);
														effects[j*5 + 4] = -7;
														break;
													case 2:
													case 3:
													case 4:
														effects[j*5 + 3] = -2;
														effects[j*5 + 4] = -2;
														break;
												}
												break;
											}
									}
								}
							}
						}
					}
					break;

				}// switch
			}
		
		// hits with player
		if (health > 0 && phaseTimer == 0) {
			for (int i = 20; --i >= 0;) {
				if (effects[i*5 + 0] == -1)
					continue;
				boolean flag = true;
				if (playerX - 6 > effects[i*5 + 1] + 14)
					flag = false;
				if (playerX - 6 + 17 < effects[i*5 + 1])
					flag = false;
				if (playerY - 6 > effects[i*5 + 2] + 14)
					flag = false;
				if (playerY - 6 + 17 < effects[i*5 + 2])
					flag = false;

				if (flag) {
					switch (effects[i*5 + 0]) {
						case 1:
							// Kind 1 restores 4 health, capped at 90, and counts in kills, which
							// feed the end-of-level bonus.
							health = (byte) ((health + 4 > 90) ? 90 : health + 4);
							kills++;
							break;
						case 2:
							// Kind 2 upgrades within the current family (2→3→4 or 6→7→8); at the
							// top of either family it has no effect.
							switch (shotType) {
								case 2:
									shotType = 3;
									break;
								case 3:
									shotType = 4;
									break;
								case 6:
									shotType = 7;
									break;
								case 7:
									shotType = 8;
									break;
							}
							break;
						case 3:
							if (health + 40 > 90)
								health = 90;
							else
								health += 40;
							break;
						case 4:
							// Kind 4 adds a bomb, up to 3.
							bombs++;
							if (bombs > 3)
								bombs = 3;
							break;
					}
					effects[i*5 + 0] = -1;
				}
			}
		}

	}

	/**
	 * Key presses from the canvas; the first switch handles the soft keys, then the second acts on
	 * canvas.mode as it is after the first switch ran.
	 */
	public final void handleKey(int keyCode) {
		// soft keys
		switch (keyCode) {
			// Toggles between play and the menu; returning to play restarts the level track, or
			// the second track once progress is within 20 of endX or in gameMode 2.
			case -7:
				keyFlags = 0;
				pressTick = -1;
				switch (canvas.mode) {
				case STATE_PLAY:
					menuIndex = 0;
					canvas.mode = STATE_MENU;
					canvas.screen.sceneId = 6;
					SoundManager.stopAll();
					break;
				case STATE_MENU:
					canvas.mode = STATE_PLAY;
					canvas.screen.sceneId = 1;
					int id = -1;
					
					short endX = levelData[(levelData.length/4 - 1)*4 + 3];
					switch (level) {
						case 1:
							id = (progress < endX -20 && canvas.screen.gameMode != 2) ? 3 : 8;
							break;
						case 2:
							id = (progress < endX - 20 && canvas.screen.gameMode != 2) ? 4 : 8;
							break;
						case 3:
							id = (progress < endX - 20 && canvas.screen.gameMode != 2) ? 5 : 9;
							break;
						case 4:
							id = (progress < endX -20  && canvas.screen.gameMode != 2) ? 6 : 9;
							break;
					}
					if (id != -1)
						SoundManager.playTrack(id, false);
					break;
				}
				break;
			// In play mode, stops play, switches to scene 7 and returns at once, so the mode
			// switch below does not see this key.
			case -6:
				if (canvas.mode == STATE_PLAY) {
					keyFlags = 0;
					pressTick = -1;
					canvas.mode = STATE_MENU;
					canvas.screen.sceneId = 7;
					canvas.screen.changeState((byte) 3);
					SoundManager.stopAll();
					return;
				}
				break;
				
		}
		switch (canvas.mode) {
			case STATE_PLAY:
				// Stored for the bomb check in update, which looks for key 0 here.
				lastKey = keyCode;
				switch (keyCode) {
					case -4:
					case Canvas.KEY_NUM6:
						// pressTick records when a horizontal bit is newly set; vertical presses
						// reset it to -1.
						if ((keyFlags & DIRECTION_RIGHT) == 0) {
							keyFlags |= DIRECTION_RIGHT;
							pressTick = tick;
						}
						break;
					case -3:
					case Canvas.KEY_NUM4:
						if ((keyFlags & DIRECTION_LEFT) == 0) {
							keyFlags |= DIRECTION_LEFT;
							pressTick = tick;
						}
						break;
					// Keys 7 and 9 (and 1 and 3 below) add a horizontal bit to the vertical one,
					// giving diagonal movement.
					case -2:
					case Canvas.KEY_NUM7:
					case Canvas.KEY_NUM8:
					case Canvas.KEY_NUM9:
						keyFlags |= DIRECTION_DOWN;
						pressTick = -1;
						if (keyCode == Canvas.KEY_NUM7 && (keyFlags & DIRECTION_LEFT) == 0) {
							keyFlags |= DIRECTION_LEFT;
							pressTick = tick;
						}
						if (keyCode == Canvas.KEY_NUM9 && (keyFlags & DIRECTION_RIGHT) == 0) {
							keyFlags |= DIRECTION_RIGHT;
							pressTick = tick;
						}
						break;
					case -1:
					case Canvas.KEY_NUM1:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM3:
						keyFlags |= DIRECTION_UP;
						pressTick = -1;
						if (keyCode == Canvas.KEY_NUM1 && (keyFlags & DIRECTION_LEFT) == 0) {
							keyFlags |= DIRECTION_LEFT;
							pressTick = tick;
						}
						if (keyCode == Canvas.KEY_NUM3 && (keyFlags & DIRECTION_RIGHT) == 0) {
							keyFlags |= DIRECTION_RIGHT;
							pressTick = tick;
						}
						break;
					// Pound swaps between the spread family (2, 3, 4) and the beam family (6, 7,
					// 8), keeping the upgrade level.
					case Canvas.KEY_POUND:
						// switch weapon
						switch (shotType) {
							case 2:
								shotType = 6;
								break;
							case 3:
								shotType = 7;
								break;
							case 4:
								shotType = 8;
								break;
							case 6:
								shotType = 2;
								break;
							case 7:
								shotType = 3;
								break;
							case 8:
								shotType = 4;
								break;
						}
						break;
				}
				break;
			// Any key ends the level-complete screen once enough ticks have passed since
			// canvas.endTick.
			case STATE_LEVEL:
				// The wait is 92 + kills + cost: kills of 0 subtract 8, and enemiesDestroyed of 0
				// subtracts 8 twice, e.g. with both 0 the wait is 92 - 24 = 68 ticks.
				int cost = 0;
				if (kills == 0)
					cost = -8;
				if (enemiesDestroyed == 0)
					cost -= 8;
				if (enemiesDestroyed == 0)
					cost -= 8;
				if (tick - canvas.endTick <= 92 + kills + cost)
					break;
				int startScore = canvas.screen.score;
				// Bonus of 30,000 per spare life and bomb plus 1,000 per kill, using the same
				// extra-life and cap rule as in update.
				canvas.screen.score += extraLives*30000 + bombs*30000 + kills*1000;
				if (canvas.screen.score < 9999999) {
					if ((startScore + 1000000)/(2*1000000) != (canvas.screen.score + 1000000)/(2*1000000))
						extraLives++;
				} else
					canvas.screen.score = 9999999;				
				canvas.mode = STATE_PLAY;
				// Number of stages per difficulty: 2 for difficulty 0, 3 for 1, otherwise 4.
				int lastStage = 4;
				switch (canvas.screen.difficulty) {
					case 0:
						lastStage = 2;
						break;
					case 1:
						lastStage = 3;
						break;
				}
				if (canvas.screen.stageNumber < lastStage) {
					health = 90;
					canvas.screen.stageNumber++;
					// Stages 2 and 3 advance the level, wrapping above 3 back to 1; stage 4 uses
					// level 4.
					if (canvas.screen.stageNumber <= 3) {
						level++;
						if (level > 3)
							level = 1;
					} else
						level = canvas.screen.stageNumber;
				} else {					
					// The last byte of record 1 holds the highest difficulty completed, raised
					// here when the current one is higher.
					byte[] header = RecordStorage.readRecord("FM", 1);
					// new difficulty unlocked
					if (header[header.length - 1] < canvas.screen.difficulty) {
						header[header.length - 1] = canvas.screen.difficulty;
						RecordStorage.writeRecord("FM", 1, header);
					}
					saveScore();
					canvas.screen.changeState((byte) 8);
				}
				// Runs after both branches, so the next level's tables are loaded even after the
				// final stage.
				loadLevel();			
				break;
			// The confirm keys continue when the selection in the last canvas slot is 0; left
			// selects 0 and right selects 1.
			case STATE_CONTINUE:
				switch (keyCode) {
					case -5:
					case Canvas.KEY_POUND:
					case Canvas.KEY_NUM5:
						if (canvas.slots[canvas.slots.length - 1][1] == 0) {
							lastActionTick = tick;
							health = 90;
							playerX = ((screenWidth - 17)>>1) + 6;
							playerY = screenHeight - 17 + 6;
							shotType = 2;
							bombs = 2;
							extraLives = 3;
							kills = 0;
							enemiesDestroyed = 0;

							credits--;
							canvas.mode = STATE_PLAY;
							canvas.showHud = true;
							// After a continue, score is reset to the number of credits used, e.g.
							// 1 after the first continue.
							canvas.screen.score = 3 - credits;
							break;
						}
						// Choosing 1 ends the game and resets the last canvas slot.
						canvas.mode = STATE_GAMEOVER;
						canvas.slots[canvas.slots.length - 1][0] = -1;
						canvas.slots[canvas.slots.length - 1][1] = 0;
						canvas.slots[canvas.slots.length - 1][2] = 0;
						break;
					case -3:
					case Canvas.KEY_NUM4:
						canvas.slots[canvas.slots.length - 1][1] = 0;
						break;
					case -4:
					case Canvas.KEY_NUM6:
						canvas.slots[canvas.slots.length - 1][1] = 1;
						break;
				}
				break;
			case STATE_GAMEOVER:
				SoundManager.stopAll();
				canvas.screen.changeState((byte) 10);
				break;
			case STATE_MENU:
				switch (keyCode) {
					case -2:
					case Canvas.KEY_NUM8:
						if (menuIndex < (canvas.menuItems.length - 1))
							menuIndex++;
						break;
					case -6:
					case -5:
					case Canvas.KEY_POUND:
					case Canvas.KEY_NUM5:
						switch (menuIndex) {
							case 0:
								// Menu entry 0 reuses the -7 path to resume play.
								handleKey(-7);
								break;
							case 1:
								canvas.screen.changeState((byte) 4);
								break;
							case 2:
								canvas.screen.sceneId = 7;
								canvas.screen.changeState((byte) 3);
								break;
						}
						break;
					case -1:
					case Canvas.KEY_NUM2:
						if (menuIndex > 0)
							menuIndex--;
						break;
				}
				break;
		}	

	}

	/**
	 * Releasing any direction key clears all direction bits, so releasing one key of a diagonal
	 * also stops the other axis.
	 */
	final public void keyReleased(int keyCode) {
		switch (canvas.mode) {
			case STATE_PLAY:
				switch (keyCode) {
					case -4:
					case Canvas.KEY_NUM3:
					case Canvas.KEY_NUM6:
					case Canvas.KEY_NUM9:
						keyFlags = 0;
						pressTick = -1;
						break;
					case -3:
					case Canvas.KEY_NUM1:
					case Canvas.KEY_NUM4:
					case Canvas.KEY_NUM7:
						keyFlags = 0;
						pressTick = -1;
						break;
					case -2:
					case Canvas.KEY_NUM8:
						keyFlags = 0;
						pressTick = -1;
						break;
					case -1:
					case Canvas.KEY_NUM2:
						keyFlags = 0;
						pressTick = -1;
						break;
				}
				break;
		}
	}

	/**
	 * Scans from slot 99 down and returns the first free slot; when none is free it returns 0, so
	 * callers check spriteCount < 100 first.
	 */
	public final int findFreeSprite() {
		for (int i = 100; --i >= 0;) {
			if (sprites[i*7 + 0] == -1)
				return i;
		}
		return 0;
	}


	/**
	 * Reads the shared tables and the tables for the current level, then clears every pool and
	 * puts the player at the start point.
	 */
	final public void loadLevel() {
		spawnIndex = 0;
		
		// Each table is a length (a byte for the type tables, a short for the rest) followed by
		// that many shorts; any exception is swallowed, leaving the tables not yet read as they
		// were.
		try {
		
		
		DataInputStream is = RecordStorage.openResource("/#");
		enemyTypeTable = new short[is.readByte()];
		for (int i = 0; i < enemyTypeTable.length; i++) 
			enemyTypeTable[i] = is.readShort();

		enemyParamTable = new short[is.readShort()];
		for (int i = 0; i < enemyParamTable.length; i++) 
			enemyParamTable[i] = is.readShort();

		enemyPosTable = new short[is.readShort()];
		for (int i = 0; i < enemyPosTable.length; i++) 
			enemyPosTable[i] = is.readShort();

		shotTypeTable = new short[is.readByte()];
		for (int i = 0; i < shotTypeTable.length; i++) 
			shotTypeTable[i] = is.readShort();

		shotParamTable = new short[is.readShort()];
		for (int i = 0; i < shotParamTable.length; i++) 
			shotParamTable[i] = is.readShort();

		shotPosTable = new short[is.readShort()];
		for (int i = 0; i < shotPosTable.length; i++) 
			shotPosTable[i] = is.readShort();

		weaponTable = new short[is.readShort()];
		for (int i = 0; i < weaponTable.length; i++) 
			weaponTable[i] = is.readShort();

		is.close();

		is = RecordStorage.openResource("/"+level);
		bossTypeTable = new short[is.readByte()];
		for (int i = 0; i < bossTypeTable.length; i++) 
			bossTypeTable[i] = is.readShort();
		bossParamTable = new short[is.readShort()];
		for (int i = 0; i < bossParamTable.length; i++) 
			bossParamTable[i] = is.readShort();
		bossPosTable = new short[is.readShort()];
		for (int i = 0; i < bossPosTable.length; i++) 
			bossPosTable[i] = is.readShort();
		
		bossShotTypeTable = new short[is.readByte()];
		for (int i = 0; i < bossShotTypeTable.length; i++) 
			bossShotTypeTable[i] = is.readShort();
		bossShotParamTable = new short[is.readShort()];
		for (int i = 0; i < bossShotParamTable.length; i++) 
			bossShotParamTable[i] = is.readShort();
		bossShotPosTable = new short[is.readShort()];
		for (int i = 0; i < bossShotPosTable.length; i++) 
			bossShotPosTable[i] = is.readShort();		
		bossWeaponTable = new short[is.readShort()];
		for (int i = 0; i < bossWeaponTable.length; i++) 
			bossWeaponTable[i] = is.readShort();
		
		levelData = new short[is.readShort()];
		for (int i = 0; i < levelData.length; i++) 
			levelData[i] = is.readShort();

		// Row offsets and row types share one byte-sized count; offsets are read in full before
		// the types.
		canvas.offsets = new int[is.readByte()];
		canvas.rowTypes = new int[canvas.offsets.length];
		for (int i = 0; i < canvas.offsets.length; i++) 
			canvas.offsets[i] = is.readShort();
		for (int i = 0; i < canvas.rowTypes.length; i++) 
			canvas.rowTypes[i] = is.readShort();
		// Starts at 3 because update indexes offsets with scrollIndex - 3.
		canvas.scrollIndex = 3;

		is.close();
		System.gc();
		} catch (Exception e) {}
			
		// gameMode 2 keeps only the last levelData group and sets its end value to 70.
		if (canvas.screen.gameMode == 2) {
			short levelDataTmp[] = new short[4];
			int k = levelData.length/4 - 1;
			levelDataTmp[0] = levelData[k*4 + 0];
			levelDataTmp[3] = 70;
			levelDataTmp[1] = levelData[k*4 + 1];
			levelDataTmp[2] = levelData[k*4 + 2];
			levelData = levelDataTmp;
		}

		// Clearing the pools here keeps spriteCount, enemyCount and the free markers in step;
		// lastActionTick of 0 lets the player take hits once tick passes 25.
		progress = 0;
		tick = 0;
		enemyCount = 0;
		spawnIndex = 0;
		lastActionTick = 0;

		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = null;
		}
		for (int i = 100; --i >= 0;)
			sprites[i*7 + 0] = -1;

		for (int i = 20; --i >= 0;)
			effects[i*5 + 0] = -1;

		spriteCount = 0;

		// Start point: the body box is centred horizontally, e.g. width 176 gives ((176 - 17) >>
		// 1) + 6 = 85, and sits flush with the bottom.
		playerX = ((screenWidth - 17)>>1) + 6;
		playerY = screenHeight - 17 + 6;
		kills = enemiesDestroyed = 0;

		attackReady = 1;
		canvas.endTick = -1;
		if (canvas.screen.gameMode == 2) {
			shotType = 4;
		}
		
		// Levels 1 to 4 restart at speed 2 with no offset, the base that the speed change in
		// update depends on.
		switch (level) {
			case 1:
			case 2:
			case 3:			
			case 4:
				canvas.speed = 2;
				canvas.baseOffset = 0;
				break;
		}
	}
	
	/**
	 * Record 1 begins with nine 4-byte packed scores; the current score replaces the lowest one if
	 * it is higher, and nothing happens if the record is missing.
	 */
	public final void saveScore() {
		if (RecordStorage.recordExists("FM")) {
			byte[] header = RecordStorage.readRecord("FM", 1);
			int min = Integer.MAX_VALUE;
			int ind = 0;
			// Scanning from index 8 down with a strict comparison means that, among equal lowest
			// scores, the one at the highest index is replaced.
			for (int i = 9; --i >= 0;) {
				int packed = RecordStorage.fromBytes(header[(i*4 + 0)], header[(i*4 + 1)], header[(i*4 + 2)], header[(i*4 + 3)]);
				if (min > packed) {
					min = packed;
					ind = i;
				}
			}
			
			// replace the lowest stored score
			if (canvas.screen.score > min) {
				// Overwrites the four bytes of the lowest entry in place and writes the whole
				// header back.
				System.arraycopy(RecordStorage.toBytes(canvas.screen.score), 0, header, (ind*4 + 0), 4);
				RecordStorage.writeRecord("FM", 1, header);
			}
		}
	}

}
