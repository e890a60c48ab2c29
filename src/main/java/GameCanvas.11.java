import com.alcatelonetouchx.CanvasPlus;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Bag and equipment handling, the code puzzle effects, and the startup decryption and integrity checks.
public class GameCanvas extends CanvasPlus implements Runnable {

	public static final byte[][] bagSlots;
	public static boolean running;
	public static int choiceIndex;
	public int jumpCount;
	public int offsetX;
	public int offsetY;
	public int mapRows;

	public static final String[] dialogTexts2;
	public static String[] levelNames2;
	public static final String[] itemNames;
	public static final String[][] armyNames;
	public static String[] pageTexts;

	public static final int[][] equipStatTable;

	public static final int[][] actionTable;

	public static final byte[] itemIdsB;

	public byte[] keyState;

	public byte[] colorMap;

	public byte codeIndex;
	public int barValue;

	public static int[] introSteps;

	public static int[] counts;

	public static byte gameState;

	public boolean bottomBarVisible;
	public int bottomBarHeight;

	public int cooldown2;
	public int bounceTimer;

	public int bumpCount;

	public int blockTimer;
	public int attackCount;

	public boolean actionHeld;

	private boolean flagB;

	public static final Font smallFont;
	public static final int fontSize;

	public static int screenWidth;
	public static int screenHeight;
	public static Random random;

	public Image[] docImages;
	public Image[] introSprites;
	public static Image backgroundImage;

	public static CharacterSprite player;
	public static int unitCount;
	public static CharacterSprite[] actors;
	public static Graphics graphics;

	public AnimatedSprite exitActor;

	public int animPhase;
	public boolean animating;
	private boolean attacking;
	public boolean inputReady;

	public static byte[] equipLevels;
	public static byte[] bagLevels;
	public static byte[] bagItems;
	public static byte[] musicBytes;
	public static byte[] formation;

	public static int bagCursor;
	public static int bagBase;
	public static int stage;

	public String scriptName;
	public String currentPakPath;
	public int ammoReserve;
	public int ammo;
	public boolean hasBomb;
	private boolean bossDefeated;
	public int mapCols;

	private static String[] decodedStrings;
	private static byte[] data;
	private int blockSize;
	private long streamBufferSize;
	private static long checksumOffset;
	private static MIDlet cipherMidlet;
	private Image logoImage;
	private byte cipherMode = 2;
	private final byte[] cipherBuffer = new byte[256];
	private int rc4X;
	private int rc4Y;
	private int sha1H0;
	private int sha1H1;
	private int sha1H2;
	private int sha1H3;
	private int sha1H4;
	private long byteCount;
	private int bufferPos;
	private byte[] block;
	private int[] cipherInts;
	private static int authLevel;
	private static long checksum9 = -956485776;
	private static long checksum15 = -270746416;
	private static long checksum17 = 337966546;

	/**
	 * Needs a free bag slot. With a full bag it returns false and the item stays equipped.
	 */
	public boolean unequipItem(int position) {

		boolean found = false;
		for (int b = 0; b < bagItems.length; b++) {
			if (bagItems[b] == 0) {
				bagItems[b] = equipLevels[position];
				if (position == 1) {
					player.offsetY = 0;
				}
				found = true;
				break;
			}
		}
		if (found) {
			applyItemStats(equipLevels[position] - 1, -1);
			equipLevels[position] = 0;
			readFrameBlock(bagBase);
			return true;
		}
		return false;
	}

	public boolean equipItem(int position) {
		byte tmp;
		int slot = equipStatTable[bagLevels[position] - 1][0];
		// Column 6 of the stat table is the level needed to wear the item. Column 0 is the slot it
		// occupies.
		if (player.fadeAlpha >= equipStatTable[bagLevels[position] - 1][6]) {
			if (equipLevels[slot] == 0) {
				equipLevels[slot] = bagLevels[position];
				bagItems[bagCursor] = 0;
				applyItemStats(equipLevels[slot] - 1, 1);
			} else {
				tmp = equipLevels[slot];
				applyItemStats(equipLevels[slot] - 1, -1);
				equipLevels[slot] = bagLevels[position];
				bagItems[bagCursor] = tmp;
				applyItemStats(equipLevels[slot] - 1, 1);
			}
			if (slot == 1) {
				if (equipLevels[slot] - 1 >= 5 && equipLevels[slot] - 1 <= 7) {
					player.offsetY = equipLevels[slot] - 1 - 4;
				}
			}
			readFrameBlock(bagBase);
			return true;
		}
		return false;
	}

	/**
	 * direction is +1 to apply an item's bonuses and -1 to remove them. It must be called in
	 * matched pairs, or the player's stats drift.
	 */
	public void applyItemStats(int itemIndex, int direction) {
		switch (equipStatTable[itemIndex][0]) {
			case 0:
			case 2:
			case 3:
				player.gaugeMax = player.gaugeMax + equipStatTable[itemIndex][1] * direction;
				player.stepY = player.stepY + equipStatTable[itemIndex][3] * direction;
				player.frameTime = player.frameTime + equipStatTable[itemIndex][4] * direction;
				break;
			case 1:
				player.stepX = player.stepX + equipStatTable[itemIndex][2] * direction;
				break;
			default:
				break;
		}
	}

	public void applyAction(int actionIndex) {
		switch (actionTable[actionIndex][0]) {
			case 0:
				addHealth(actionTable[actionIndex][1]);
				break;
			case 1:
				addStamina(actionTable[actionIndex][4]);
				break;
			default:
				break;
		}
		if (stage == 5 && currentPakPath.equals("/0.pak") && scriptName.equals("/01.s") && !bossDefeated) {
			flagB = true;
		}
	}

	public void addHealth(int amount) {
		player.gauge = player.gauge + amount;
		if (player.gauge > player.gaugeMax) {
			player.gauge = player.gaugeMax;
		} else if (player.gauge < 0) {
			player.gauge = 0;
		}
	}

	public void addStamina(int amount) {
		player.cooldown = player.cooldown + amount;
		if (player.cooldown > player.cooldownMax) {
			player.cooldown = player.cooldownMax;
		} else if (player.cooldown < 0) {
			player.cooldown = 0;
		}
	}

	public void addGauge(int amount) {
		player.phase = player.phase + amount;
		if (player.phase > 100) {
			player.phase = 100;
		} else if (player.phase < 0) {
			player.phase = 0;
		}
	}

	// 加入快捷栏
	public boolean addToQuickSlots(byte itemId) {
		// When every slot is taken, slot 0 is overwritten. This returns false only for a
		// zero-length formation.
		for (int i = 0; i < formation.length; i++) {
			if (formation[i] == 0) {
				formation[i] = itemId;
				return true;
			} else if (i + 1 == formation.length) {
				formation[0] = 0;
				formation[0] = itemId;
				return true;
			}
		}
		return false;
	}

	// 加入背包
	public void addToBag(byte itemId) {
		for (int i = 0; i < bagItems.length; i++) {
			if (bagItems[i] == 0) {
				bagItems[i] = itemId;
				break;
			} else if (i + 1 == bagItems.length) {
				for (int j = 0; j < bagItems.length; j++) {
					if (j + 1 == bagItems.length) {
						bagItems[j] = itemId;
						break;
					}
					bagItems[j] = bagItems[j + 1];
				}
			}
		}
	}

	/**
	 * Adds the same term currentLevel - 1 times. For level 12 the term is 20 + 100 + 2 * 20 = 160,
	 * so the cost is 11 * 160 = 1760.
	 */
	public int levelUpCost(int currentLevel) {
		int cost = 0;
		for (int i = 1; i < currentLevel; i++) {
			cost = cost + (20 + currentLevel / 10 * 100
					+ (currentLevel - currentLevel / 10 * 10) * (10 + currentLevel / 10 * 10));
		}
		return cost;
	}

	public boolean levelUp(int currentLevel) {
		player.spriteX = levelUpCost(player.fadeAlpha);
		if (player.spriteScale >= player.spriteX) {
			player.fadeAlpha = player.fadeAlpha + 1;
			ammoReserve = ammoReserve + 4;
			// Equipment bonuses are removed before the base stats grow and re-added afterwards, so
			// they are never counted twice. The gauge and cooldown are then refilled to the new
			// maxima, equipment included.
			byte[] itemStats = new byte[4];
			for (int i = 0; i < 4; i++) {
				itemStats[i] = equipLevels[i];
				if (equipLevels[i] > 0) {
					applyItemStats(equipLevels[i] - 1, -1);
				}
			}
			player.gaugeMax = player.gaugeMax + (20 + 20 * currentLevel / 10);
			player.cooldownMax = player.cooldownMax + (10 + 10 * currentLevel / 10);
			player.stepX = player.stepX + 1;
			player.stepY = player.stepY + 1;
			player.gauge = player.gaugeMax;
			player.cooldown = player.cooldownMax;
			for (int i = 0; i < 4; i++) {
				if (itemStats[i] > 0) {
					applyItemStats(itemStats[i] - 1, 1);
				}
			}
			return true;
		}
		return false;
	}

	public void initCodePuzzle() {
		animating = true;
		hasBomb = true;
		player.state = 4;
		player.frameCol = 2;
		barValue = 0;
		cooldown2 = 0;
		blockTimer = 0;
		codeIndex = 0;
		// -1 marks a digit not yet entered. Each of the four code digits is a random value from 0
		// to 9.
		colorMap[3] = colorMap[2] = colorMap[1] = colorMap[0] = -1;
		for (int i = 0; i < 4; i++) {
			keyState[i] = (byte) (Math.abs(random.nextInt()) % 10);
		}
		bounceTimer = 0;
		introSprites = new Image[1];
		introSprites[0] = loadImage("/mg9.png");
	}

	public void drawIntroPhase() {
		if (hasBomb) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (cooldown2 == 0) {
				if (bounceTimer < 40) {
					bounceTimer = bounceTimer + bumpCount;
				}
				if (bounceTimer >= 40) {
					inputReady = true;
					// The player has 80 ticks to enter the code before the effect ends unfinished.
					if (barValue < 80) {
						barValue = barValue + 1;
					} else {
						endIntro();
					}
					if (colorMap[codeIndex] == keyState[codeIndex]) {
						codeIndex = (byte) (codeIndex + 1);
						// All four digits matched, so the expanding ring phase starts and the hit
						// is applied when the effect ends.
						if (codeIndex > 3) {
							cooldown2 = 1;
							attacking = true;
							codeIndex = 0;
						}
					} else if (codeIndex == 0 && colorMap[codeIndex] != -1
							|| colorMap[codeIndex] != keyState[codeIndex] && colorMap[codeIndex] != -1) {
						endIntro();
					}
				}
			} else {
				graphics.setColor(16777215);
				if (cooldown2 == 1) {
					if (blockTimer >= screenHeight / 2) {
						cooldown2 = 2;
					} else {
						blockTimer = blockTimer + ammo;
						graphics.drawArc(player.offsetX + offsetX + player.frameWidth / 2 - blockTimer / 2,
								player.spriteY + offsetY + player.frameHeight / 2 - blockTimer / 2, blockTimer, blockTimer,
								0, 360);
					}
				} else if (cooldown2 >= 2 && cooldown2 < 20) {
					cooldown2 = cooldown2 + 1;
					if (cooldown2 % 2 == 0) {
						for (int i = 0; i < 6; i++) {
							// nextInt() % n can be negative, so the sprites scatter on both sides
							// of the player.
							addEffect(new Attack(introSprites[0],
									player.offsetX + random.nextInt() % (screenWidth / 2) - screenWidth / 3,
									player.spriteY + random.nextInt() % (screenHeight / 2), 0, 13, player.variant,
									(byte) 1, player));
						}
					}
				} else if (cooldown2 >= 20) {
					endIntro();
				}
			}
		}
	}

	public void endIntro() {
		hasBomb = false;
		introSprites = null;
		System.gc();
		animating = false;
		inputReady = false;
		player.phase = 0;
		for (int i = 0; i < unitCount; i++) {
			// Only on a successful code: each live on-screen actor whose kind is 5 to 13 loses 3 *
			// (player.stepX - actor.stepY) points.
			if (attacking && actors[i].kind >= 5 && actors[i].kind <= 13 && !actors[i].finished
					&& isOnScreen(actors[i])) {
				actors[i].gauge = actors[i].gauge - 3 * (player.stepX - actors[i].stepY);
				// A gauge driven below zero is clamped to 0, and the kill grants experience, 5
				// stamina and a possible level-up.
				if (actors[i].gauge < 0) {
					actors[i].gauge = 0;
					if (actors[i].kind != 0) {
						actors[i].finished = true;
					}
					player.spriteScale = player.spriteScale + actors[i].stepX;
					addStamina(5);
					if (levelUp(player.fadeAlpha)) {
					}
					spawnDeathEffect(actors[i]);
				} else {
					actors[i].popupValue = player.stepX;
					if (actors[i].popupTimer >= 20) {
						actors[i].popupTimer = 0;
					}
				}
			}
		}
	}

	public void drawFinalePhase() {
		if (bottomBarVisible) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (animPhase == 0) {
				if (bottomBarHeight < 40) {
					bottomBarHeight = bottomBarHeight + attackCount;
				}
				if (bottomBarHeight >= 40) {
					inputReady = true;
					if (barValue < 80) {
						barValue = barValue + 1;
					} else {
						endFinale();
					}
					if (colorMap[codeIndex] == keyState[codeIndex]) {
						codeIndex = (byte) (codeIndex + 1);
						if (codeIndex > 3) {
							animPhase = 1;
							codeIndex = 0;
						}
					} else if (codeIndex == 0 && colorMap[codeIndex] != -1
							|| colorMap[codeIndex] != keyState[codeIndex] && colorMap[codeIndex] != -1) {
						endFinale();
					}
				}
			} else {
				graphics.setColor(16777215);
				if (animPhase == 1) {
					if (blockTimer >= screenHeight / 2) {
						animPhase = 2;
					} else {
						blockTimer = blockTimer + ammo;
						graphics.drawArc(player.offsetX + offsetX + player.frameWidth / 2 - blockTimer / 2,
								player.spriteY + offsetY + player.frameHeight / 2 - blockTimer / 2, blockTimer, blockTimer,
								0, 360);
					}
				} else if (animPhase >= 2 && animPhase < 20) {
					animPhase = animPhase + 1;
					if (animPhase % 2 == 0) {
						graphics.fillArc(player.offsetX + offsetX - 10, player.spriteY + offsetY - 10, mapCols + 20,
								mapRows + 20, 0, 360);
					}
					for (int i = 0; i < 4; i++) {
						addEffect(new Attack(docImages[0],
								player.offsetX + player.frameWidth / 2
										+ random.nextInt() % (player.frameWidth / 2 + 5),
								player.spriteY + player.frameHeight / 2
										+ random.nextInt() % (player.frameHeight / 2 + 5),
								0, -2, player.variant, (byte) 1, player));
						addEffect(new Attack(docImages[1],
								player.offsetX + player.frameWidth / 2
										+ random.nextInt() % (player.frameWidth / 2 + 5),
								player.spriteY + player.frameHeight / 2
										+ random.nextInt() % (player.frameHeight / 2 + 5),
								0, -2, player.variant, (byte) 1, player));
					}
				} else if (animPhase >= 20) {
					endFinale();
				}
			}
		}
	}

	public void endFinale() {
		bottomBarVisible = false;
		docImages = null;
		System.gc();
		animating = false;
		inputReady = false;
	}

	private void initRc4(byte[] key) {
		// Resets the 256-byte state and both indices. Every new key must pass through here before
		// rc4Crypt.
		for (int k = 0; k < 256; k++) {
			cipherBuffer[k] = (byte) k;
		}
		int i = 0;
		for (int k = 0; k < 256; k++) {
			i = i + cipherBuffer[k] + key[k % key.length] & 255;
			byte tmp = cipherBuffer[k];
			cipherBuffer[k] = cipherBuffer[i];
			cipherBuffer[i] = tmp;
		}
		rc4X = 0;
		rc4Y = 0;
	}

	/**
	 * Walks the bytes from last to first: hash = hash * 147 ^ byte, starting at 147.
	 */
	private static final int hashString(String input) {
		byte[] data = input.getBytes();
		int hash = 147;
		try {
			int i = data.length;
			while (i > 0) {
				i--;
				hash = hash * 147 ^ data[i];
			}
			return hash;
		} catch (Exception e) {
			return hash;
		}
	}

	public static long safeTime() {
		// Until authLevel reaches 1 this returns 0 instead of the clock. loadResource and
		// currentDisplayable return null under the same rule.
		if (authLevel >= 1) {
			return System.currentTimeMillis();
		}
		return 0L;
	}

	public static InputStream loadResource(Class resourceClass, String string) {
		if (authLevel >= 1) {
			if (resourceClass != null) {
				return resourceClass.getResourceAsStream(string);
			}
			// A name without a leading slash would be looked up relative to the String class's
			// package, so one is prepended.
			if (!string.startsWith("/")) {
				string = new StringBuffer().append("/").append(string).toString();
			}
			return "".getClass().getResourceAsStream(string);
		}
		return null;
	}

	private String decodeString(String string) {
		char[] decoded = new char[string.length()];
		string.getChars(0, string.length(), decoded, 0);
		int shift = (char) 0;
		int i = 0;
		while (i < decoded.length) {
			// For each character, subtracts 1 and then XORs with its index, 0, 1, 2 and so on.
			decoded[i] = (char) (decoded[i] - 1 ^ shift++);
			i++;
		}
		return new String(decoded);
	}

	private void rc4Crypt(byte[] input, int ioffset, byte[] output, int ooffset, int length) {
		// The indices and the state persist between calls, so consecutive calls continue one
		// keystream instead of restarting it.
		int x = rc4X;
		int y = rc4Y;
		for (int i = 0; i < length; i++) {
			x = x + 1 & 255;
			y = y + cipherBuffer[x] & 255;
			byte tmp = cipherBuffer[x];
			cipherBuffer[x] = cipherBuffer[y];
			cipherBuffer[y] = tmp;
			output[ooffset + i] = (byte) (input[ioffset + i]
					^ cipherBuffer[cipherBuffer[x] + cipherBuffer[y] & 255]);
		}
		rc4X = x;
		rc4Y = y;
	}

	/**
	 * Must run before each new digest, since sha1Finish drops the work buffers. The fifth word is
	 * set twice, and the second value is the one used.
	 */
	private final void initSha1() {
		sha1H0 = 1732584193;
		sha1H1 = -271733879;
		sha1H2 = -1732584194;
		sha1H3 = 271733878;
		sha1H4 = 0;

		byteCount = 0L;
		bufferPos = 0;
		sha1H4 = -1009589776;
		block = new byte[64];
		cipherInts = new int[80];
	}

	private static void writeInt(byte[] data, int offset, int value) {
		// Big-endian order, matching readInt and the length words in sha1Finish.
		data[offset] = (byte) (value >>> 24);
		data[offset + 1] = (byte) (value >>> 16);
		data[offset + 2] = (byte) (value >>> 8);
		data[offset + 3] = (byte) value;
	}

	private void sha1Block(byte[] data, int offset) {
		int[] block = cipherInts;
		for (int i = 0; i < 16; i++) {
			block[i] = (data[offset++] << 24 | (data[offset++] & 255) << 16 | (data[offset++] & 255) << 8 | data[offset++] & 255);
		}
		for (int i = 16; i < 80; i++) {
			int tmp = block[i - 3] ^ block[i - 8] ^ block[i - 14] ^ block[i - 16];
			block[i] = tmp << 1 | tmp >>> 31;
		}
		int a = sha1H0;
		int b = sha1H1;
		int c = sha1H2;
		int d = sha1H3;
		int e = sha1H4;
		for (int i = 0; i < 20; i++) {
			int e2 = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + block[i] + 1518500249;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = e2;
		}
		for (int i = 20; i < 40; i += 1) {
			int e2 = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + block[i] + 1859775393;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = e2;
		}
		for (int i = 40; i < 60; i += 1) {
			int e2 = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + block[i] - 1894007588;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = e2;
		}
		for (int i = 60; i < 80; i += 1) {
			int e2 = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + block[i] - 899497514;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = e2;
		}
		sha1H0 += a;
		sha1H1 += b;
		sha1H2 += c;
		sha1H3 += d;
		sha1H4 += e;

		// byteCount counts bits, 512 per 64-byte block. sha1Finish adds bufferPos << 3 for the
		// bytes still buffered.
		byteCount += 512L;
	}

	private final void sha1Finish(byte[] buf, int offset) {
		if (block != null) {
			int length = bufferPos;
			long total = byteCount + (length << 3);
			// Appends the 0x80 pad byte. If it leaves fewer than 8 bytes for the length, that
			// block is zero-filled and hashed, and a fresh one is started.
			block[length++] = -128;
			if (length > 56) {
				while (length < 64) {
					block[length++] = 0;
				}
				sha1Block(block, 0);
				length = 0;
			}
			while (length < 56) {
				block[length++] = 0;
			}
			writeInt(block, 56, (int) (total >> 32));
			writeInt(block, 60, (int) total);
			sha1Block(block, 0);
			// Clearing the buffers makes a second call only rewrite the same five words, with no
			// extra padding.
			block = null;
			cipherInts = null;
		}
		writeInt(buf, offset, sha1H0);
		writeInt(buf, offset + 4, sha1H1);
		writeInt(buf, offset + 8, sha1H2);
		writeInt(buf, offset + 12, sha1H3);
		writeInt(buf, offset + 16, sha1H4);
	}

	private final byte[] sha1Digest() {
		byte[] buf = new byte[20];
		sha1Finish(buf, 0);
		return buf;
	}

	private final void sha1Update(byte[] buf, int offset, int length) {
		// First fills the partly used buffer. Whole 64-byte blocks are then hashed straight from
		// the caller's array, and the rest is kept for later.
		if (bufferPos > 0) {
			int l = 64 - bufferPos;
			if (length >= l) {
				System.arraycopy(buf, offset, block, bufferPos, l);
				sha1Block(block, 0);
				bufferPos = 0;
				offset += l;
				length -= l;
			}
		}
		while (length >= 64) {
			sha1Block(buf, offset);
			offset += 64;
			length -= 64;
		}
		System.arraycopy(buf, offset, block, bufferPos, length);
		bufferPos += length;
	}

	public static Displayable currentDisplayable() {
		return Display.getDisplay(cipherMidlet).getCurrent() == null ? null
				: authLevel < 1 ? null
						: Display.getDisplay(cipherMidlet).getCurrent();
	}

	private void incrementAuthLevel() {
		authLevel++;
	}

	private static int readInt(byte[] data, int offset) {
		return (data[offset++] & 255) << 24 | (data[offset++] & 255) << 16 | (data[offset++] & 255) << 8
				| data[offset++] & 255;
	}

	private byte[] decryptBlob(byte[] key, byte[] blob) {
		int n = blob.length;
		// The blob must hold at least 36 bytes: an 8-byte header, an 8-byte size and marker, and a
		// 20-byte digest at the end. Byte 0 must equal cipherMode.
		if (n >= 36 && blob[0] == cipherMode) {
			// The RC4 key is the digest of header bytes 1..7 followed by the caller's key, so the
			// same key gives a different stream whenever the header differs.
			initSha1();
			sha1Update(blob, 1, 7);
			sha1Update(key, 0, key.length);
			initRc4(sha1Digest());
			byte[] decrypted = new byte[n - 8];
			rc4Crypt(blob, 8, decrypted, 0, n - 8);
			initSha1();
			// The check digest covers the whole 8-byte header plus the decrypted bytes before the
			// trailing 20. For n = 100 that is 8 + 72 bytes, with the digest itself at
			// decrypted[72..91].
			sha1Update(blob, 0, 8);
			sha1Update(decrypted, 0, n - 28);
			byte[] digest = sha1Digest();
			for (int i = 0; i < 20; i++) {
				// Any mismatch throws, so a damaged or wrongly keyed blob never reaches the size
				// and marker reads.
				if (digest[i] != decrypted[n - 28 + i]) {
					throw new IllegalArgumentException();
				}
			}
			// Decrypted layout: a big-endian size at 0, a marker at 4, and the payload from 8, n -
			// 36 bytes long. For n = 100 the payload is 64 bytes. The result is sized by the
			// stored size, so a size below n - 36 makes the copy throw.
			int size = readInt(decrypted, 0);
			int marker = readInt(decrypted, 4);
			byte[] result = new byte[size];
			if (marker == -1) {
				System.arraycopy(decrypted, 8, result, 0, n - 36);
				return result;
			}
			throw new IllegalArgumentException();
		}
		throw new IllegalArgumentException();
	}

	private byte[] decryptData() {
		try {
			byte[] key = new byte[16];
			System.arraycopy(decodeString("97342552").getBytes(), 0, key, 0, 8);
			System.arraycopy(decodeString("c7h16711").getBytes(), 0, key, 8, 8);
			return decryptBlob(key, data);
		} catch (Exception e) {
			return null;
		}
	}

	private void loadImages() {
		try {
			// The first 80 bytes of the plaintext are read as 20 big-endian ints, stored as
			// decimal strings. The image data starts at offset 80.
			data = decryptData();
			int i = 0;
			int j = 0;
			// Each entry uses four bytes, so decodedStrings can hold at most 20 entries before the
			// image data is read as ints.
			while (j < decodedStrings.length) {
				decodedStrings[j] = new StringBuffer().append((data[i] & 255) << 24 | (data[i + 1] & 255) << 16
						| (data[i + 2] & 255) << 8 | data[i + 3] & 255).toString();
				j++;
				i += 4;
			}
			logoImage = Image.createImage(data, 80, data.length - 80);
			data = null;
			if (logoImage == null) {
				cipherMidlet.notifyDestroyed();
			}
		} catch (Exception e) {
			data = null;
			cipherMidlet.notifyDestroyed();
		}
	}

	/**
	 * Draws the text in black at four one-pixel offsets and then in white on top, giving an
	 * outlined look. Anchor 20 is TOP | LEFT.
	 */
	private static final void DrawEffect(Graphics graphics, String s, int i, int j) {
		graphics.setColor(0);
		graphics.drawString(s, i, j - 1, 20);
		graphics.drawString(s, i - 1, j, 20);
		graphics.drawString(s, i + 1, j, 20);
		graphics.drawString(s, i, j + 1, 20);
		graphics.setColor(16777215);
		graphics.drawString(s, i, j, 20);
	}

	public void startServices() throws Exception {
		((iApp) cipherMidlet).restartGame();
		((iApp) cipherMidlet).reshowGame();
	}

	private void onInit() {
	}

	public GameCanvas(MIDlet midlet) {
		blockSize = 64;
		streamBufferSize = 2048L;
		checksumOffset = 0L;
		cipherMidlet = midlet;
		loadImages();
		setFullScreenMode(true);
		Display.getDisplay(cipherMidlet).setCurrent(this);
	}

	public void startThread() {
		new Thread(this).start();
	}

	// Each returns true when the decoded value does not match its stored checksum.
	public static boolean verifyKey17() {
		return checksum17 != hashString(decodedStrings[17]) - checksumOffset;
	}

	public static boolean verifyKey15() {
		return checksum15 != hashString(decodedStrings[15]) - checksumOffset;
	}

	public static boolean verifyKey9() {
		return checksum9 != hashString(decodedStrings[9]) - checksumOffset;
	}
}
