import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends CanvasPlus implements Runnable {

	public static boolean running;
	public static int choiceIndex;
	public static int[] counts;
	public static boolean battleOver;
	public static final String[] helpTexts;
	public static final String[] hudLabels;
	public static final String[] dialogLines;
	public static final String[] buttonLabels;
	public static String[] pauseMenuItems;
	public static final String[] dialogTexts;
	public static final String[] buttonLabels2;
	public static final String[] optionTexts;
	public static final String[] bloodMagicLabels;
	public static final String[][] levelNames;
	public static final String[] dialogTexts2;
	public static final String[][] armyNames;
	public static final byte[] dropIds;
	public int barValue;
	public static final int[][] actionTable;
	public static byte difficultyByte;
	public static byte gameState;
	public static boolean scrollEnabled;
	public boolean facingLeft;
	public static final Font smallFont;
	public static final int lineHeight;
	public static ResourcePack currentMenu;
	public static int screenWidth;
	public static int screenHeight;
	public static Image bottomImage;
	public static Image bgImage;
	public static Image fontImage;
	public static Image[] buffImages;
	public static Image[] boxImages;
	public static Image[] cellImages;
	public static Image itemImage;
	public static Image buttonImage;
	public static Image barImage;
	public static Image mpBarImage;
	public static Image barFillImage;
	public static Image[] barImages;
	public static Image backgroundImage;
	public static Image backgroundImage2;
	public static Image numberImage;
	public static Image plateImage;
	public static Image capImage;
	public static Image addonImage;
	public static Image iconSheet;
	public static Image[] bannerImages;
	public static Image[] dustImages;
	public static Image[] frameSet;
	public static Image cornerImage;
	public static Image[] hudImages;
	public static byte difficulty3;
	public byte[][] cellData;
	public byte[][] colorRows;
	public static CharacterSprite player;
	public static int unitCount;
	public static CharacterSprite[] actors;
	public static Attack[] effects;
	public int offsetX;
	public int offsetY;
	public int mapCols;
	public int mapRows;
	public int tileW;
	public int tileH;
	public int bestTime;
	public int blockedAt;
	public boolean blockedFlag;
	public boolean dirty;
	public int elapsedTime;
	public static int colIndex;
	public int animIndex;
	public static int dialogWidth;
	public static int bankIndex;
	public Player musicPlayer;
	public static Graphics graphics;
	public boolean fadeIn;
	public static int gameMode;
	public Scene introScreen;
	public Scene enemyActor;
	public Scene bossActor;
	public Scene coinActor;
	public Scene battleScreen;
	public Scene exitActor;
	public Scene centerPanel;
	public int renderIndex;
	public static byte[] formation;
	public boolean fadeOut;
	public static int stage;
	private boolean bossDefeated;
	private boolean dialogTriggered;
	private boolean flagB;
	public String[] actionNames;
	public int[] actionIds;
	public String hintText;
	public boolean noticeShown;
	public int gravityAmount;
	public int noticeState;
	public int level;
	public int accumulator;
	public int hitCount;
	public int coins;
	public int airTime;
	public int armyIndex;
	public int blinkTimer;
	public int chapter;
	public static int cursorX;
	public static int cursorY;
	public int bounceCount;
	public int armyWidth;
	public int bossPhase;
	public boolean hasSlotItem;
	public boolean isFlying;
	public int cooldown;
	public int bufferedInput;
	public byte colorByte;
	public int[] frameTimes;
	public String pendingText;
	public String currentPakPath;
	public String scriptName;

	private void drawText(String s, int x, int y) {
		graphics.drawString(s, x, y, 0);
		return;
	}

	public void releaseScreenAssets() {
		switch (gameState) {
		// Once a scene has finished, its reference and the images only it used are dropped so they
		// can be reclaimed. Images shared between scenes, such as plateImage, are nulled by
		// whichever scene finishes first.
		case 6:
			if (introScreen != null
					&& introScreen.finished) {
				introScreen = null;
				frameSet = null;
				buffImages = null;
				bgImage = null;
			}
			if (exitActor != null
					&& exitActor.finished) {
				exitActor = null;
				difficultyByte = 0;
				addonImage = null;
				numberImage = null;
				cornerImage = null;
				frameSet = null;
				plateImage = null;
				capImage = null;
			}
			break;
		case 15:
			if (bossActor != null
					&& bossActor.finished) {
				bossActor = null;
				buttonImage = null;
				barImage = null;
				numberImage = null;
				backgroundImage2 = null;
				mpBarImage = null;
				barFillImage = null;
				barImages = null;
				backgroundImage = null;
			}
			if (coinActor != null
					&& coinActor.finished) {
				dustImages = null;
				coinActor = null;
				iconSheet = null;
				plateImage = null;
				capImage = null;
				bannerImages = null;
			}
			if (battleScreen != null
					&& battleScreen.finished) {
				battleScreen = null;
				addonImage = null;
				plateImage = null;
				bannerImages = null;
			}
			if (enemyActor != null
					&& enemyActor.finished) {
				enemyActor = null;
			}
			if (centerPanel != null
					&& centerPanel.finished) {
				centerPanel = null;
			}
			break;
		}
	}

	public void drawStatusMessage() {
		if (pendingText != null) {
			graphics.setClip(0, 0, screenWidth,
					screenHeight);
			drawShadowText(pendingText,
					screenWidth >> 1,
					screenHeight - lineHeight - 4, 0, 16776960);
		}
		return;
	}

	public void showNotice(String s) {
		// Starts the notice offset one line plus 6 pixels above its resting place.
		gravityAmount = -(lineHeight + 6);
		noticeState = 5;
		accumulator = 0;
		hintText = s;
		level = 1;
		noticeShown = true;
		return;
	}

	public void drawMinimap() {
		graphics.setClip(screenWidth
				- fontImage.getWidth()
				- 106, -5, fontImage.getWidth(),
				fontImage.getHeight());
		graphics.drawImage(fontImage, screenWidth
				- fontImage.getWidth() - 106, -5, 20);
		graphics.setColor(65280);
		// Scales the player's map position to a 20-pixel minimap. With offsetX 320 on a 640-pixel
		// wide map, vx = 20 * 320 / 640 - 106 = -96.
		int vx = 20
				* player.offsetX
				/ (mapCols * tileW)
				- 106;
		int vy = 20
				* player.offsetY
				/ (mapRows * tileH)
				- 9;
		// The arrow triangle drawn depends on actionId 5 to 8; any other action draws no marker.
		switch (player.actionId) {
		case 5:
			graphics.fillTriangle(screenWidth
					- fontImage.getWidth()
					+ 7 + vx - 2, 10 + vy - 2,
					screenWidth
							- fontImage.getWidth() + 7
							+ vx + 2, 10 + vy, screenWidth
							- fontImage.getWidth() + 7
							+ vx, 10 + vy + 2);
			break;
		case 6:
			graphics.fillTriangle(screenWidth
					- fontImage.getWidth()
					+ 7 + vx + 2, 10 + vy - 2,
					screenWidth
							- fontImage.getWidth() + 7
							+ vx - 2, 10 + vy, screenWidth
							- fontImage.getWidth() + 7
							+ vx, 10 + vy + 2);
			break;
		case 7:
			graphics.fillTriangle(screenWidth
					- fontImage.getWidth()
					+ 7 + vx - 2, 10 + vy + 2,
					screenWidth
							- fontImage.getWidth() + 7
							+ vx + 2, 10 + vy, screenWidth
							- fontImage.getWidth() + 7
							+ vx, 10 + vy - 2);
			break;
		case 8:
			graphics.fillTriangle(screenWidth
					- fontImage.getWidth()
					+ 7 + vx + 2, 10 + vy + 2,
					screenWidth
							- fontImage.getWidth() + 7
							+ vx, 10 + vy - 2, screenWidth
							- fontImage.getWidth() + 7
							+ vx - 2, 10 + vy);
			break;
		}
		return;
	}

	public void drawZeroWarning() {
		if ((isFlying) && (!hasSlotItem)) {
			// The message stays up for 21 frames and then clears isFlying, but bufferedInput is
			// never reset here, so a later trigger ends after one frame unless something else
			// resets it.
			bufferedInput++;
			graphics.setClip(0, 0, screenWidth,
					screenHeight);
			graphics.setColor(16711680);
			graphics.drawString(
					"该物品数量为0",
					screenWidth / 2, (screenHeight - lineHeight) / 2, 17);
			if (bufferedInput > 20) {
				isFlying = false;
			}
		}
		return;
	}

	public void drawNotice() {
		if ((hasSlotItem) && (!isFlying)) {
			// Shown for 21 frames via cooldown, which is likewise not reset here. colorByte must
			// index optionTexts.
			cooldown++;
			graphics.setClip(0, 0, screenWidth,
					screenHeight);
			graphics.setColor(16711680);
			graphics.drawString(
					optionTexts[colorByte],
					(screenWidth - smallFont
							.stringWidth(optionTexts[colorByte])) / 2,
					(screenHeight - lineHeight) / 2, 20);
			if (cooldown > 20) {
				hasSlotItem = false;
			}
		}
		return;
	}

	public void drawLeftPanel() {
		int boxX = screenWidth - 18;
		int boxY = 40;
		int itemW = 16;
		int itemH = 16;
		int hidden = boxX - armyWidth;
		int titleY = boxY + (7 - armyIndex) * itemH + 1;
		switch (cursorY) {
		case 0:
			// Three-step slide: the panel moves left 8 pixels a frame until it reaches hidden,
			// holds for 20 frames, then slides back. The extra 16 after the slide-out gives a
			// resting value that the drawing test below skips.
			blinkTimer -= 8;
			if (blinkTimer < hidden) {
				blinkTimer = hidden;
				cursorY = 1;
			}
			break;
		case 1:
			chapter++;
			if (chapter > 20) {
				cursorY = 2;
			}
			break;
		case 2:
			blinkTimer += 8;
			if (blinkTimer > hidden + armyWidth + 5) {
				blinkTimer = hidden + armyWidth + 5;
			}
			break;
		}

		if ((cursorY == 2)
				&& (blinkTimer == hidden + armyWidth + 5)) {
			blinkTimer += 16;
		}

		if (blinkTimer != hidden + armyWidth
				+ 21) {
			graphics.setClip(0, 0, screenWidth,
					screenHeight);
			graphics.setColor(16776960);
			graphics.fillRoundRect(blinkTimer, titleY,
					armyWidth, lineHeight, 2, 4);
			graphics.setColor(0);
			graphics.drawString(armyNames[armyIndex][0],
					blinkTimer + 5, titleY, 20);

			graphics.setColor(12820074);
			graphics.drawRect(boxX + blinkTimer - hidden,
					boxY, itemW + 3, itemH * 8 + 3);
			graphics.setColor(5392431);
			graphics.drawRect(boxX + 1 + blinkTimer
					- hidden, boxY + 1, itemW + 1, itemH * 8 + 1);
			graphics.drawImage(itemImage, boxX + 1 + blinkTimer
					- hidden, boxY + 1, 20);

			// a slot whose number is missing from the first 36 formation entries is drawn empty
			for (int slot = 1; slot <= 8; slot++) {
				for (int i = 0; i < 36 && formation[i] != slot; i++) {
					if (i == 35) {
						graphics.drawImage(
								cellImages[1], boxX + 1
								+ blinkTimer
								- hidden, boxY + (8 - slot)
								* itemH + 1, 20);
					}
				}
			}

			drawAnimatedBorder(boxX + 1 + blinkTimer
					- hidden, titleY, itemW, itemH);
		}
		return;
	}

	public void drawRightPanel() {
		int boxX = 0;
		int boxY = 40;
		int itemW = 16;
		int itemH = 16;
		int shown = boxX + 4 + itemW;
		int titleY = boxY + (7 - hitCount) * itemH + 1;
		switch (cursorX) {
		case 0:
			// Mirror of the left panel's slide: in from the left edge to x = 4 + itemW, hold for
			// 20 frames, slide out, then jump 16 further to the value that stops drawing.
			coins += 8;
			if (coins > shown) {
				coins = shown;
				cursorX = 1;
			}
			break;
		case 1:
			airTime++;
			if (airTime > 20) {
				cursorX = 2;
			}
			break;
		case 2:
			coins -= 8;
			if (coins < shown - bounceCount
					- 5) {
				coins = shown - bounceCount - 5;
			}
			break;
		}

		if ((cursorX == 2)
				&& (coins == shown - bounceCount
						- 5)) {
			coins -= 16;
		}
		if (coins != shown - bounceCount - 21) {
			graphics.setClip(0, 0, screenWidth,
					screenHeight);
			graphics.setColor(16776960);
			graphics.fillRoundRect(coins, titleY, bounceCount,
					lineHeight, 2, 4);
			graphics.setColor(0);
			graphics.drawString(
					levelNames[hitCount][0]
							+ frameTimes[hitCount] + "级",
					coins + 5, titleY, 20);

			graphics.setColor(12820074);
			graphics.drawRect(boxX - 20 + coins, boxY,
					itemW + 3, itemH * 8 + 3);
			graphics.setColor(5392431);
			graphics.drawRect(boxX + 1 - 20 + coins, boxY + 1,
					itemW + 1, itemH * 8 + 1);
			graphics.drawImage(cellImages[0], boxX + 1
					- 20 + coins, boxY + 1, 20);

			for (int i = 7; i >= 0; i--) {
				if (i < 8 - bossPhase) {
					graphics.drawImage(cellImages[1],
							boxX + 1 - 20 + coins, boxY + i
									* itemH + 1, 20);
				}
			}

			drawAnimatedBorder(boxX + 1 - 20 + coins,
					titleY, itemW, itemH);
		}
		return;
	}

	public void drawStatusBars() {
		graphics.setClip(0, 0, screenWidth,
				screenHeight);
		graphics.drawImage(hudImages[2],
				getWidth() / 2, 0, 17);
		graphics.setClip(6, 8,
				hudImages[0].getWidth() / 3,
				8 + hudImages[0].getHeight());

		graphics.setColor(0);
		// The clip width is the missing share of a 62-pixel bar, right-aligned at x 109, so black
		// covers the empty part. With gaugeMax 100 and gauge 75 it is 25 * 62 / 100 = 15 pixels
		// starting at 94. gaugeMax 0 throws.
		graphics.setClip(109 - (player.gaugeMax
				- player.gauge) * 62 / player.gaugeMax, 11,
				(player.gaugeMax - player.gauge) * 62 / player.gaugeMax, 6);
		graphics.fillRect(47, 11, 62, 6);
		graphics.setClip(193 - (player.cooldownMax
				- player.cooldown) * 62 / player.cooldownMax, 11,
				(player.cooldownMax - player.cooldown) * 62 / player.cooldownMax,
				6);
		graphics.fillRect(131, 11, 62, 6);
		// phase is split into two halves of frameTime: the first half drains the left thin bar and
		// anything past it drains the right one. frameTime below 2 divides by zero.
		graphics.setClip(47 + (player.phase > (player.frameTime / 2) ? (player.frameTime / 2)
				: player.phase) * 62 / (player.frameTime / 2), 8,
				62 - (player.phase > (player.frameTime / 2) ? (player.frameTime / 2)
						: player.phase) * 62 / (player.frameTime / 2), 2);
		graphics.fillRect(47, 8, 62, 2);
		graphics.setClip(131 + (player.phase > (player.frameTime / 2) ? player.phase
				- (player.frameTime / 2)
				: 0)
				* 62 / (player.frameTime / 2), 8,
				62 - (player.phase > (player.frameTime / 2) ? player.phase
						- (player.frameTime / 2)
						: 0)
						* 62 / (player.frameTime / 2), 2);
		graphics.fillRect(131, 8, 62, 2);
		return;
	}

	public void drawMenu(int x, int y) {
		drawPanel(boxImages, x, y, dialogWidth,
				bankIndex);
		graphics.setClip(x, y, dialogWidth,
				bankIndex);
		String str = "";
		for (int i = 0; i < pauseMenuItems.length; i++) {
			graphics.setColor(16776960);
			str = "";
			str = pauseMenuItems[i];
			// The second menu entry gets the current dialogTexts entry appended except in gameMode
			// 3.
			if ((gameMode != 3) && (i == 1)) {
				str = pauseMenuItems[i] + dialogTexts[difficulty3];
			}
			if (i == animIndex) {
				drawOutlinedText(str, x + 9, y + 10 + i
						* lineHeight, 16711680, 16776960);
			} else {
				graphics.drawString(str, x + 9, y + 10 + i
						* lineHeight, 20);
			}
		}
		return;
	}

	public int indexOfActionId(int id) {
		// A matching id counts only when it has a non-null name, so a null entry is skipped and
		// the search moves on to later duplicates.
		for (int i = 0; i < actionIds.length; i++) {
			if ((id == actionIds[i])
					&& (actionNames[i] != null)) {
				return i;
			}
		}
		return -1;
	}

	public void handleClick(int key) {
		// Clicks do nothing while player.state is 1 to 3. When dialogTriggered is false, the click
		// only sets hint text.
		if (dialogTriggered) {
			if (player.state == 1 || player.state == 2
					|| player.state == 3) {
				return;
			}

			player.state = 0;
			player.setAction(key);

			bestTime = -1;

			// Tile index of the hitbox centre, row-major: row * mapCols + col. With tileW = tileH
			// = 16, mapCols = 20 and a centre at (40, 50), the cell is 3 * 20 + 2 = 62.
			int cell = (player.offsetY + player.hitOffsetY + player.hitHeight / 2)
					/ tileH
					* mapCols + (player.offsetX + player.hitOffsetX
					+ player.hitWidth / 2)
					/ tileW;
			int code = cell;
			int n = indexOfActionId(code);
			// The text for a cell loads only in stage 5 and only when the player arrives on a new
			// cell; standing on the same cell (elapsedTime == code) falls through to movement, so
			// the text does not reload every click.
			if (n == -1
					|| elapsedTime == code
					|| stage != 5) {
				elapsedTime = code;
				// keep the current direction so it can be restored after probing the follow-up moves
				key = player.actionId;
				// Each follow-up direction is tried in turn and scrolls when checkMove passes,
				// which may move the player several steps in one click; setAction(key) afterwards
				// restores the facing that was saved.
				for (int i = 0; i < player.nextStates.length; i++) {
					player.setActionFromKey(player.nextStates[i]);
					if (checkMove(player)) {
						scrollStep(player.nextStates[i]);
					}
				}
				player.setAction(key);
				return;
			} else {
				loadText(currentMenu,
						"/" + actionNames[n]);
				return;
			}
		} else {
			if (stage == 5
					&& currentPakPath.equals("/0.pak")
					&& scriptName.equals("/01.s")
					&& !bossDefeated && !flagB) {
				player.text = "请使用物品";
			}
			if (stage == 5
					&& currentPakPath.equals("/0.pak")
					&& scriptName.equals("/01.s")
					&& !bossDefeated && bossPhase == 1) {
				player.text = "请使用法术";
			}
			if (player.textTimer >= 20) {
				player.textTimer = 0;
			}
			return;
		}
	}

	public boolean checkMove(CharacterSprite s) {
		int i = 0;
		blockedAt = -1;
		blockedFlag = false;
		dirty = false;
		int testX = s.offsetX + s.hitOffsetX;
		int testY = s.offsetY + s.hitOffsetY;
		int cameraX = s.offsetX;
		int cameraY = s.offsetY;
		switch (s.actionId) {
		case 1:
			testY -= s.speedUnit;
			cameraY -= s.speedUnit;
			break;
		case 2:
			testY += s.speedUnit;
			cameraY += s.speedUnit;
			break;
		case 3:
			testX -= 2 * s.speedUnit;
			cameraX -= 2 * s.speedUnit;
			break;
		case 4:
			testX += 2 * s.speedUnit;
			cameraX += 2 * s.speedUnit;
			break;
		default:
			break;
		}

		// The bounds test uses the frame rectangle at the would-be position, and ">=" rejects a
		// frame that reaches the last pixel of the map. For variant 0 bestTime is reset as well.
		if ((cameraX < 0)
				|| (cameraY < 0)
				|| (cameraX + s.frameWidth >= mapCols
						* tileW)
				|| (cameraY + s.frameHeight >= mapRows
						* tileH)) {
			if (s.variant == 0) {
				bestTime = -1;
			}
			return false;
		}
		blockedAt = i;
		// Nine probe points on the hitbox (centre, edge midpoints, corners) must all lie on
		// walkable tiles; the first failure sets blockedFlag and stops. blockedAt is always 0,
		// since i never changes.
		if (!isWalkable((testX + s.hitWidth / 2) / tileW, testY
				/ tileH)) {
			blockedFlag = true;
			return false;
		}
		blockedAt = i;
		if (!isWalkable((testX + s.hitWidth / 2) / tileW, (testY
				+ s.hitHeight)
				/ tileH)) {
			blockedFlag = true;
			return false;
		}
		blockedAt = i;
		if (!isWalkable(testX / tileW,
				(testY + s.hitHeight / 2) / tileH)) {
			blockedFlag = true;
			return false;
		}
		blockedAt = i;
		if (!isWalkable((testX + s.hitWidth) / tileW, (testY
				+ s.hitHeight / 2)
				/ tileH)) {
			blockedFlag = true;
			return false;
		}
		blockedAt = i;
		if (!isWalkable(testX / tileW, testY / tileH)) {
			blockedFlag = true;
			return false;
		}
		blockedAt = i;
		if (!isWalkable((testX + s.hitWidth) / tileW, testY
				/ tileH)) {
			blockedFlag = true;
			return false;
		}
		blockedAt = i;
		if (!isWalkable((testX + s.hitWidth) / tileW, (testY
				+ s.hitHeight)
				/ tileH)) {
			blockedFlag = true;
			return false;
		}
		blockedAt = i;
		if (!isWalkable(testX / tileW, (testY + s.hitHeight)
				/ tileH)) {
			blockedFlag = true;
			return false;
		}
		blockedAt = i;
		if (!isWalkable((testX + s.hitWidth / 2) / tileW,
				(testY + s.hitHeight / 2) / tileH)) {
			blockedFlag = true;
			return false;
		}
		boolean free = true;
		// Only live, on-screen actors of a different variant closer than two tiles on both axes
		// are tested. A hit never makes the move fail, because the method still returns true; it
		// only sets bestTime, dirty or loads the actor's label text.
		for (int k = 0; k < unitCount; k++) {
			if (actors[k].finished
					|| !isOnScreen(actors[k])) {
				continue;
			}
			int c = Math.abs(actors[k].offsetX - s.offsetX)
					/ tileW;
			int r = Math.abs(actors[k].offsetY - s.offsetY)
					/ tileH;
			if (actors[k].variant == s.variant
					|| c >= 2 || r >= 2) {
				continue;
			}
			if (actors[k].attackHits(testX, testY)) {
				free = false;
			} else if (actors[k].attackHits(testX
					+ s.hitWidth, testY)) {
				free = false;
			} else if (actors[k].attackHits(testX, testY
					+ s.hitHeight)) {
				free = false;
			} else if (actors[k].attackHits(testX
					+ s.hitWidth, testY + s.hitHeight)) {
				free = false;
			} else if (actors[k].attackHits(testX
					+ s.hitWidth / 2, testY + s.hitHeight / 2)) {
				free = false;
			}
			if (!free) {
				// A sprite with frameCount 1 meeting a living actor loads that actor's label. Any
				// other sprite sets dirty only when the collision is with actors[0]. free is not
				// reset per actor, so after one hit later close actors also take this branch.
				if (s.frameCount == 1
						&& actors[k].gauge > 0) {
					bestTime = actors[k].variant;
					loadText(currentMenu,
							actors[k].label);
				} else if (s.frameCount != 1
						&& k == 0
						&& s.gauge > 0) {
					dirty = true;
					bestTime = s.variant;
				}
			}
		}
		return true;
	}

	public void applyMove(CharacterSprite s, byte move) {
		switch (move) {
		case 1:
			s.setAction(1);
			break;
		case 2:
			s.setAction(2);
			break;
		case 3:
			s.setAction(3);
			break;
		case 4:
			s.setAction(4);
			break;
		}
		return;
	}

	public void advanceUnit(CharacterSprite s) {
		if (s == null) {
			return;
		}
		if (s.active) {
			switch (s.actionId) {
			case 1:
				s.offsetY -= s.speedUnit;
				break;
			case 2:
				s.offsetY += s.speedUnit;
				break;
			case 3:
				s.offsetX -= 2 * s.speedUnit;
				break;
			case 4:
				s.offsetX += 2 * s.speedUnit;
				break;
			default:
				break;
			}
		}
		return;
	}

	/**
	 * Out-of-map tiles are never walkable. Note cellData and colorRows are indexed [column][row].
	 */
	public boolean isWalkable(int tileX, int tileY) {
		return (tileX >= 0)
				&& (tileX < mapCols)
				&& (tileY >= 0)
				&& (tileY < mapRows)
				&& (cellData[tileX][tileY] > 0)
				&& (colorRows[tileX][tileY] >= 0);
	}

	public boolean isOnScreen(CharacterSprite s) {
		return (s.offsetX + s.frameWidth > -offsetX)
				&& (s.offsetY + s.frameHeight > -offsetY)
				&& (s.offsetX < -offsetX + screenWidth)
				&& (s.offsetY < -offsetY + screenHeight);
	}

	public boolean canScroll(int dir) {
		boolean allow = true;
		// velocityY is used as the horizontal coordinate and velocityX as the vertical. Scrolling
		// is refused while the player sits on the near side of the screen centre for that
		// direction.
		int px = player.velocityY + player.frameWidth / 2;
		int py = player.velocityX + player.frameHeight / 2;
		int cx = screenWidth / 2;
		int cy = screenHeight / 2;
		if ((dir == 3)
				&& (px < cx)) {
			allow = false;
		} else if ((dir == 4)
				&& (px > cx)) {
			allow = false;
		} else if ((dir == 1)
				&& (py < cy)) {
			allow = false;
		} else if ((dir == 2)
				&& (py > cy)) {
			allow = false;
		}
		return allow;
	}

	public CharacterSprite findUnitById(int id) {
		if (id < 0) {
			return null;
		}
		for (int i = 0; i < unitCount; i++) {
			if (actors[i].variant == id) {
				return actors[i];
			}
		}
		return null;
	}

	public CharacterSprite findUnitByName(String name) {
		if (name == null) {
			return null;
		}
		for (int i = 0; i < unitCount; i++) {
			if (actors[i].name.compareTo(name) == 0) {
				return actors[i];
			}
		}
		return null;
	}

	public boolean scrollMap(int dir, int amount) {
		boolean moved = true;
		switch (dir) {
		case 1:
			// Scrolling up lowers offsetY toward screenHeight - mapRows * tileH and clamps there.
			// The test reduces to offsetY > that limit, so a map shorter than the screen never
			// scrolls. Left (case 3) does the same on X with twice the amount.
			if (offsetY - amount > screenHeight
					- mapRows * tileH - amount) {
				offsetY -= amount;
				if (offsetY < screenHeight - mapRows
						* tileH) {
					offsetY = screenHeight - mapRows * tileH;
				}
			} else {
				moved = false;
			}
			break;
		case 2:
			// Scrolling down or right raises the offset toward 0 and clamps at 0, which keeps the
			// map's top-left edge from leaving the screen's top-left corner.
			if (offsetY < 0) {
				offsetY += amount;
				if (offsetY > 0) {
					offsetY = 0;
				}
			} else {
				moved = false;
			}
			break;
		case 3:
			if (offsetX - 2 * amount > screenWidth
					- mapCols * tileW - 2 * amount) {
				offsetX -= 2 * amount;
				if (offsetX < screenWidth - mapCols
						* tileW) {
					offsetX = screenWidth - mapCols * tileW;
				}
			} else {
				moved = false;
			}
			break;
		case 4:
			if (offsetX < 0) {
				offsetX += 2 * amount;
				if (offsetX > 0) {
					offsetX = 0;
				}
			} else {
				moved = false;
			}
			break;
		}
		return moved;
	}

	/**
	 * The map scrolls only when canScroll allows it and scrollMap actually moved; otherwise the
	 * player sprite moves on screen, kept inside the screen rectangle by clampMove.
	 */
	private void scrollStep(int dir) {
		if (canScroll(dir)) {
			if (scrollMap(dir, player.speedUnit)) {
				player.nudge(dir);
			} else {
				player.clampMove(dir, 0, 0, screenWidth,
						screenHeight);
			}
		} else {
			player.clampMove(dir, 0, 0, screenWidth,
					screenHeight);
		}
		return;
	}

	public void scrollToCenter(int col, int row) {
		offsetY = 0;
		offsetX = 0;
		player.reset();
		// Steps are counted in pixels: a horizontal step covers 2 * speedUnit and a vertical step
		// speedUnit, matching scrollMap. For col 3, tileW 16, speedUnit 2: 56 pixels in steps of 4
		// is 14 steps.
		for (int i = 0; i < col * tileW + (tileW >> 1); i += 2 * player.speedUnit) {
			scrollStep(3);
		}
		for (int i = 0; i < row * tileH + (tileH >> 1); i += player.speedUnit) {
			scrollStep(1);
		}
		return;
	}

}
