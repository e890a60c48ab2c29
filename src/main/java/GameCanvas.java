/*
 * Runs an action role-playing game on one full-screen canvas. Each frame, the game thread's run()
 * advances stateTick, handles the one pending key in processInput, steps the script interpreter
 * with runScript, updates actors and effects for the current gameState, then repaints and sleeps
 * to hold frameDelay. paint() draws the screen that gameState selects. Both paths share static and
 * instance fields, so gameState, stateTick and the actors and effects tables must stay consistent
 * between them. Scripts from resource packs drive map loads, spawns, dialogs and variables, and
 * progress is kept in record stores. A start-up path decrypts an embedded blob, shows its logo,
 * then hands control to the MIDlet.
 */
import com.alcatelonetouchx.CanvasPlus;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas is also the Runnable body of its own game thread, so the update path (run) and the
 * drawing path (paint, called by the display) read and write the same fields below.
 */
public class GameCanvas extends CanvasPlus implements Runnable {
	private int cipherM;
	/**
	 * Start-up gate. Below 1, run() and paint() take the logo path, safeTime() returns 0 and
	 * loadResource() returns null. incrementAuthLevel raises it when the logo loop ends, and
	 * hideNotify raises it once more when it is exactly 1.
	 */
	private static int authLevel;

	/**
	 * Horizontal shift added to every skill cell, link line and label when drawScreen draws the
	 * skill tree in state 23.
	 */
	public int skillTreeOffsetX = 30;

	public static boolean globalFlag;

	public static String[] textLines;

	public static String[] captions;

	/**
	 * Help and about texts. The title menu's help entries index this with menuCursor - 2 (gameMode
	 * 3) or menuCursor - 3, and state 3 shows the wrapped result. final fixes only the array
	 * reference, so the constructor can still replace entry 0 in gameMode 1.
	 */
	public static final String[] dialogLines = {"\n按键帮助：\n2、4、6、8键或方向键：斜向行走\n5键或OK键：攻击\n左软键：游戏菜单\n右软键：暂停菜单\n1、7键：选择法术，*键：施放\n3、9键：选择物品，#键：使用\n必杀槽满后按0键，输入四位数字发动必杀\n", "\n关于游戏：\n一款动作角色扮演游戏。\n"};

	/**
	 * Eight rows of {name, description}. The row index is the skill index shared with skillLevels,
	 * skillStats, skillCellX/Y and the icon order in cellImages[0].
	 */
	public static final String[][] skillNames = {{"火球术", "向前方发出火球"}, {"冰箭术", "发出冰箭"}, {"雷击术", "召唤雷电"}, {"风刃术", "发出风刃"}, {"土刺术", "地面突起尖刺"}, {"扇形火", "扇形发出火焰"}, {"流星术", "召唤流星"}, {"天雷术", "全屏雷电"}};

	public static String[] titleMenuItems;

	/**
	 * Eight consumables as {name, description, usage}. quickSlots stores these as one-based ids,
	 * so id n names row n - 1; potionStatTable rows follow the same order.
	 */
	public static final String[][] itemNames = {{"小血瓶", "回复少量生命", "战斗中使用"}, {"中血瓶", "回复生命", "战斗中使用"}, {"大血瓶", "回复大量生命", "战斗中使用"}, {"小蓝瓶", "回复少量法力", "战斗中使用"}, {"中蓝瓶", "回复法力", "战斗中使用"}, {"大蓝瓶", "回复大量法力", "战斗中使用"}, {"仙丹", "回复生命", "珍贵"}, {"灵芝", "回复法力", "珍贵"}};

	/**
	 * Pause menu entries drawn by drawMenu. Outside gameMode 3, entry 1 has the on/off text
	 * appended. In gameMode 3 the constructor swaps in a three-entry list without that entry, and
	 * processInput's state 11 handler numbers its cases to match each list.
	 */
	public static String[] pauseMenuItems = {"返回游戏", "声音：", "保存游戏", "退出游戏"};

	/**
	 * normalizeKey maps a code found here to the entry at the same index in keyRemapTo. As
	 * declared both tables are empty, so that lookup never matches.
	 */
	public static final byte[] keyRemapFrom = {};

	public static final byte[] keyRemapTo = {};

	/**
	 * Four digits 0 to 9 chosen by initCodePuzzle. paint draws each as one frame of attackImage,
	 * and runCodePuzzle compares enteredCode against them slot by slot.
	 */
	public byte[] specialCode = new byte[4];

	/**
	 * Digits typed during code entry. initCodePuzzle sets all four to -1, meaning not typed yet.
	 */
	public byte[] enteredCode = new byte[4];

	public int stepValue;

	/**
	 * Per skill: base power, mana cost, maximum level, points needed to learn it. castSkill uses
	 * columns 0 and 1, openInfoDialog shows all four, and confirmPanelButton uses 2 and 3.
	 */
	public static final int[][] skillStats = {{10, 5, 5, 1}, {12, 6, 5, 1}, {15, 8, 5, 2}, {18, 10, 5, 2}, {20, 12, 5, 3}, {22, 14, 5, 3}, {25, 16, 5, 4}, {30, 20, 5, 4}};
	public int scriptMoveDir;

	public int scriptMoveTick;
	/**
	 * Raised by kind 24 pickups in collideActors; checkStageEvents reloads the tutorial map once
	 * it reaches 10.
	 */
	public byte firewoodCount = 0;
	public static byte musicTrackByte;
	/**
	 * 1 when sound is on, 0 when off. Besides gating music, it indexes onOffTexts and decides the
	 * value paint writes into titleMenuOffsets[2].
	 */
	public static byte soundOn;
	/**
	 * Screen state read by run, processInput and paint: 1 boot, -2 sound prompt, 31 loading, 4
	 * title, 2 and 99 story, 3 help, 9 map loading, 6 play, 8 portrait dialog, 11 pause, 12
	 * message, 15 to 24 game menu panels, 13, 30 and 32 to 34 message boxes, 101 no-save popup.
	 */
	public static byte gameState;
	public boolean active;
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * While true, processInput stores digit keys into enteredCode instead of running the gameState
	 * handlers, and keyPressed accepts keys even while animating is set.
	 */
	public boolean codeEntryActive = false;
	private Thread gameThread;
	/**
	 * Target frame length in milliseconds; run sleeps whatever part of it the frame did not use.
	 * It is 20 at start and 60 once boot ends.
	 */
	public static long frameDelay;
	/**
	 * Fixed at 240 by 320 by the constructor. Layout code reads these fields rather than the
	 * canvas size, except one image in drawStatusBars and the start-up paint path.
	 */
	public static int screenWidth;
	public static int screenHeight;

	public int health = 0;

	public int score = 0;
	public static Random random = new Random();
	public static Image titleImage;
	public static Image bootLogoImage;
	public static Image bootSpImage;
	public static Image[] iconImages;
	/**
	 * Raw bytes of /spr.spr from the menu pack; loadSprites reads its first two bytes as the
	 * sprite count.
	 */
	public static byte[] spriteData;
	public byte direction = 0;
	public byte difficulty2 = 2;
	public int loadProgress;
	public int loadProgressMax;
	public boolean autoMove;
	public boolean scriptMoveActive;
	public int scriptMoveFrames;
	/**
	 * Unit table. Entries 0 to unitCount - 1 are live, and actors[0] is the player after
	 * loadLevel. The scans in spawnSprite and checkStageEvents stop at the first null slot after
	 * the last unit.
	 */
	public static CharacterSprite[] actors = new CharacterSprite[202];
	/**
	 * Effect table. Slots below effectCount can be null after run drops finished effects, and
	 * addEffect refills those first.
	 */
	public static Attack[] effects = new Attack[200];
	/**
	 * Images cached by getCachedImage, parallel to imageCacheNames; clearImageCache reallocates
	 * both.
	 */
	public static Image[] cachedImages;
	/**
	 * Tile width in pixels, read from the map header. Scrolling, collision and cell arithmetic all
	 * divide by it.
	 */
	public int tileW;
	/**
	 * unitId of the unit that a script 'E' command walks. 0 is the player, and run sets it to -1
	 * when the walk ends.
	 */
	public int scriptMoveUnit;
	public int jumpCount = 6;
	public boolean doubleJump = true;
	public int menuCursor = 0;

	/**
	 * Cells of the equipment screen relative to the panel: indices 0 to 3 are the equipped slots,
	 * 4 to 6 the three visible bag cells.
	 */
	public int[] equipCellX = {60, 60, 60, 60, 45, 74, 103};

	public int[] equipCellY = {20, 50, 80, 110, 150, 150, 150};

	public int groundY = 72;

	public int colIndex = 55;

	/**
	 * Normalized code of the latest key press, written by keyPressed and consumed by processInput.
	 */
	public int lastKey;

	public Player bgmPlayer;

	/**
	 * Layout variant. 3 uses short menus without a sound entry, and 1 replaces the first help
	 * text. The constructor's height checks set 0, 1 or 2 for particular heights.
	 */
	public static int gameMode;

	/**
	 * Four equipment slots holding one-based item ids, 0 for empty. The slot an item goes into is
	 * column 0 of its equipStatTable row.
	 */
	public static byte[] equippedItems;

	/**
	 * 36 bag cells of one-based equipment ids, 0 for empty; bagPage shows three of them at a time.
	 */
	public static byte[] bagItems;

	/**
	 * 36 cells of one-based consumable ids, 0 for empty. itemPage shows twelve of them, and the
	 * HUD item column checks which of the eight kinds are present.
	 */
	public static byte[] quickSlots;

	public static byte[] saveFooter;

	/**
	 * setUpGame allocates the paging buffers only on its first call, then clears this flag.
	 */
	public boolean firstRun = true;

	public int fadeStep = 0;

	/**
	 * Pixels that drawItemPanel moves popup text on every second frame; negative values scroll
	 * upward.
	 */
	public int infoScrollStep = -4;

	public boolean hudVisible = true;

	/**
	 * Has two uses. checkSaveRecord sets it when a saved role exists, which the title's continue
	 * entry reads. checkMove clears it on each call and sets it when a non-player sprite touches
	 * actors[0], which touchesPlayer reads.
	 */
	public boolean dirty = false;

	private boolean inputEnabled = true;

	private boolean drawEnabled = true;

	private boolean attacking = false;

	private boolean locked = false;

	public boolean needRedraw2 = false;

	public int castFailTimer = 0;

	/**
	 * Pixels the code-puzzle letterbox bars grow per frame until they reach 40.
	 */
	public int specialBarStep = 5;

	/**
	 * True while the level-up effect runs; runLevelUpEffect and paint both key off it.
	 */
	public boolean bottomBarVisible = false;

	public int levelUpPhase = 0;

	/**
	 * Growth per frame of the level-up letterbox bars.
	 */
	public int levelUpBarStep = 5;

	public int barWidth = 20;

	/**
	 * Growth per frame of the ring diameter in the special and level-up effects.
	 */
	public int ringStep = 5;

	public int pageCount = 1;

	public int angleDeg = 0;

	/**
	 * Offsets of the parts of the status page drawn by drawScreen in state 16, indexed as that
	 * code uses them.
	 */
	public int[] panelX = {22, 23, 110, 95, 24};

	public int[] panelY = {21, 102, 175, 29, 23};

	/**
	 * Top-left corners of the eight skill cells in the skill tree, indexed by skill number.
	 */
	public int[] skillCellX = {51, 99, 43, 75, 107, 43, 75, 107};

	public int[] skillCellY = {70, 70, 102, 102, 102, 134, 134, 134};

	public int itemPanelX = 0;

	public int menuIndex = 0;

	public int menuScroll = 0;

	/**
	 * Phase of the code puzzle: 0 entry, 1 ring, 2 to 19 sparks, 20 end.
	 */
	public int specialPhase = 0;

	/**
	 * Selected cell in the skill tree (state 23), 0 to 7. It is also the skill shown by
	 * openInfoDialog(-1) and upgraded by confirmPanelButton.
	 */
	public int itemIndex = 0;

	public int pageIndex = 0;

	public int textOffset = 0;

	public int textTimer;

	/**
	 * Index into castFailTexts set by castSkill: 0 for a skill not learned, 1 for not enough mana.
	 */
	public byte castFailReason = 0;

	public int[] slotValues = new int[8];

	public int selectedSlot = 0;

	/**
	 * Frame counter of the current state. run increments it before anything else each frame, and
	 * state changes usually set it back to 0, so per-state timers read it directly or modulo a
	 * period.
	 */
	public static int stateTick;
	/**
	 * Index into questTexts, set by script command 'F'. The pause menu also refuses saving for
	 * certain values.
	 */
	public int questIndex = 0;

	public String stageName = "";

	public String mapName = "";

	public String scriptName = "";

	public long startTime = 0L;

	public long lastTime = 0L;

	public boolean firstFrame = true;

	public int waitTimer = 0;

	public int messageTimer = 0;

	public static boolean battleStarted;
	/**
	 * Pack for the current map and its scripts. coPak is the common pack that loadText and
	 * parseSpriteIndex fall back to.
	 */
	public static ResourcePack currentPack;
	public static ResourcePack coPak;

	public static boolean isDragging;

	public int combatRound;

	public int sceneOffsetX;

	public int sceneOffsetY;

	public static String[] spriteNames;

	public static String[] spriteDirs;

	public static String tilesetEntry;

	/**
	 * Vertical offset into arrowImages[0] for each title menu row, chosen by menuCursor. paint
	 * rewrites entry 2 from soundOn every frame, and the array's length bounds menuCursor.
	 */
	public static int[] titleMenuOffsets = {0, 12, 24, 48, 60, 72};

	public static String[] shownStoryLines;

	/**
	 * Lines of the current script; loadText can hold up to 300.
	 */
	private static String[] scriptLines = new String[300];

	private static int scriptLineCount;

	public static int scriptMode;

	private static int scriptLineIndex;

	public static Image[] backgroundImages;

	public static Image[] arrowImages;

	private static NamedValue[] variables;

	private static int variableCount;

	public static int storyColumns;

	public static int frameReady;

	public static CharacterSprite player;


	public GameCanvas() {
		this.setFullScreenMode(true);
		screenWidth = 240;
		screenHeight = 320;
		storyColumns = screenWidth / 20 - 1;
		storyPageRows = (screenHeight - 20) / lineHeight;
		if(screenHeight == 182) {
			gameMode = 1;
			screenHeight = 204;
		} else if(screenHeight == 144) {
			gameMode = 0;
			screenHeight = 208;
		} else if(screenHeight == 220) {
			gameMode = 2;
			screenHeight = 220;
		}

		if(gameMode == 3) {
			titleMenuItems = new String[]{"新的开始", "旧的回忆", "游戏帮助", "关于游戏", "退出游戏"};
			pauseMenuItems = new String[]{"返回游戏", "保存游戏", "退出游戏"};
		} else if(gameMode == 1) {
			dialogLines[0] = "\n\n故事背景：人族与龙族本已和平共处几个世纪，一次人龙欢庆的宴会上龙王被害，人类国王被诬陷为凶手，龙族巴姆决定消灭人类，主角龙战士帕索觉得事出有因，为了弄清事情真相，他站在了人类一边......\n按键帮助：\n方向键及2、4、6、8键: 四方向行走\n左软键：游戏菜单、确定\n右软键：系统菜单、取消\nOk和5键：砍杀\n0、1、3、7、9、*、#和双击#键是发魔法\n气槽满后，双击*键，必杀\n";
		}

		equippedItems = new byte[4];
		bagItems = new byte[36];
		quickSlots = new byte[36];
		saveFooter = new byte[12];
		bootLogoImage = this.loadImage("/logo.png");

		try {
			bootSpImage = Image.createImage("/sp.png");
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}

		gameState = 1;

		for(int i = 0; i < actors.length; i++) {
			actors[i] = null;
		}

		for(int i = 0; i < effects.length; i++) {
			effects[i] = null;
		}

		frameDelay = 20L;
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	protected void showNotify() {
		if(gameState >= 2 && gameMode != 3) {
			this.resumeMusic();
		}

		frameReady = 1;
	}

	protected void hideNotify() {
		if(authLevel == 1) {
			authLevel++;
		} else {
			if(gameState >= 2 && gameMode != 3) {
				this.pauseMusic();
			}

			frameReady = 1;
			this.keyReleased(lastKey);
		}
	}

	public static int normalizeKey(int i) {
		if(gameMode == 1) {
			i = Math.abs(i);

			// Only in gameMode 1 are codes made non-negative and then mapped through keyRemapFrom to
			// keyRemapTo by index. The two tables must have matching order, and keyRemapTo must be
			// at least as long as keyRemapFrom.
			for(int j = 0; j < keyRemapFrom.length; j++) {
				if(i == keyRemapFrom[j]) {
					return keyRemapTo[j];
				}
			}
		}

		if(i == -11) {
			i = -7;
		}

		return i;
	}

	// A short tone for sound effect id, while sound is on
	public void playSound(byte id) {
		if (soundOn != 0) {
			try {
				Manager.playTone(60 + id, 200, 80);
			} catch (Exception e) {
			}
		}
	}

	public void loadMusic() {
		try {
			bgmPlayer = Manager.createPlayer(loadResource("0".getClass(), "/bg.mid"), "audio/midi");
			bgmPlayer.realize();
			bgmPlayer.setLoopCount(-1);
			bgmPlayer.prefetch();
		} catch (Exception exception) {
			;
		}

	}

	public void resumeMusic() {
		// soundOn acts as the sound switch: 0 means muted, so the player is neither started
		// nor stopped.
		if(soundOn == 0) {
			return;
		}

		try {
			bgmPlayer.start();
		} catch (Exception exception) {
			;
		}
	}

	public void pauseMusic() {
		if(soundOn == 0) {
			return;
		}

		try {
			bgmPlayer.stop();
			bgmPlayer.realize();
		} catch (Exception exception) {
			;
		}
	}

	public void releaseMusic() {
		if(bgmPlayer != null) {
			try {
				if(bgmPlayer.getState() == 400) {
					bgmPlayer.stop();
				}
			} catch (Exception exception) {
				;
			}

			bgmPlayer.deallocate();
			bgmPlayer.close();
			bgmPlayer = null;
		}
	}

	public void toggleSound() {
		if(soundOn == 0) {
			soundOn = 1;
			this.resumeMusic();
		} else {
			// The order matters: pauseMusic checks soundOn, so it must run before the flag is
			// cleared, or the music would keep playing.
			this.pauseMusic();
			soundOn = 0;
		}
	}

	public void enableSound() {
		soundOn = 1;

		try {
			RecordStore recordstore = RecordStore.openRecordStore("SND", true);
			if(recordstore.getNumRecords() > 0) {
				;
			}

			recordstore.closeRecordStore();
		} catch (Exception exception) {
			;
		}
	}

	public void saveSoundSetting() {
		byte[] data = new byte[1];
		data[0] = soundOn;

		try {
			RecordStore recordstore = RecordStore.openRecordStore("SND", true);
			if(recordstore.getNumRecords() > 0) {
				recordstore.setRecord(1, data, 0, data.length);
			} else {
				recordstore.addRecord(data, 0, data.length);
			}

			recordstore.closeRecordStore();
		} catch (Exception exception) {
			;
		}
	}

	public void loadSprites() {
		spriteData = currentPack.getEntryBytes("/spr.spr");
		int spriteCount = spriteData[0] << 8 | spriteData[1] & 255;
		spriteNames = new String[spriteCount];
		spriteDirs = new String[spriteCount];
		this.parseSpriteIndex("/spr.sps", spriteCount, spriteNames, spriteDirs);
	}

	// Splits a '|'-separated list into alternating name and path entries.
	private void parseSpriteIndex(String entryName, int i, String[] names, String[] paths) {
		String text = null;
		if(currentPack != null) {
			text = currentPack.getText(entryName);
		}

		if(text == null) {
			// When there is no currentPack, or it has no such text, the text is taken from coPak
			// instead.
			text = coPak.getText(entryName);
		}

		int fieldIndex = 0;
		int fieldStart = 0;

		for(int l = 0; l < text.length(); l++) {
			switch(text.charAt(l)) {
			case 124:
				if(fieldIndex % 2 == 0) {
					names[fieldIndex / 2] = new String(text.substring(fieldStart, l));
				} else {
					paths[fieldIndex / 2] = new String(text.substring(fieldStart, l));
				}

				fieldIndex++;
				fieldStart = l + 1;
				break;
			}
		}

	}

	public Image loadImage(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (Exception exception) {
			System.out.println("Not find Image " + path);
		}

		return image;
	}

	public void loadTitleAssets() {
		// Asset loading is spread across successive values of stateTick. Each range loads one
		// group, and at 12 the state moves to 4.
		if(stateTick < 3) {
			bootLogoImage = null;
			currentPack = new ResourcePack("/ma.pak");
		}

		if(stateTick >= 3 && stateTick < 6) {
			backgroundImages = new Image[5];

			for(int i = 0; i < backgroundImages.length; i++) {
				if(i == 0) {
					try {
						backgroundImages[0] = Image.createImage("/meun.png");
					} catch (IOException ioexception) {
						ioexception.printStackTrace();
					}
				} else {
					backgroundImages[i] = currentPack.getImage("/m" + i + ".png");
				}
			}
		}

		if(stateTick >= 6 && stateTick < 8) {
			arrowImages = new Image[2];
			arrowImages[0] = currentPack.getImage("/menu0.png");
			arrowImages[1] = currentPack.getImage("/menu1.png");
		}

		if(stateTick >= 8 && stateTick < 10) {
			this.checkSaveRecord();
			combatRound = 0;
			sceneOffsetX = screenHeight;
			sceneOffsetY = -10;
			menuCursor = 0;
			// currentPack is released only after the background and arrow images have been taken
			// from it.
			currentPack = null;
		}

		if(stateTick >= 10 && stateTick < 12) {
			this.reset(true);
		}

		if(stateTick == 12 && !isDragging) {
			gameState = 4;
		} else if(stateTick == 12 && isDragging) {
			gameState = 4;
		}

	}

	public void checkSaveRecord() {
		try {
			RecordStore recordstore = RecordStore.openRecordStore("ROLE", true);
			if(recordstore.getNumRecords() > 0) {
				dirty = true;
				System.out.println("haveRecord");
			} else {
				dirty = false;
				System.out.println("NORecord");
			}

			recordstore.closeRecordStore();
		} catch (Exception exception) {
			;
		}
	}

	public final int findVariableIndex(String varName) {
		for(int i = 0; i < variableCount; i++) {
			if(variables[i].name.toLowerCase().toString().compareTo(varName.toLowerCase()) == 0) {
				return i;
			}
		}

		return -1;
	}

	public final boolean evalCondition(String condition) {
		String operators[] = {"<", "=", ">", "!", "]", "["};
		int opIndex = 0;
		int opPos = -1;

		for(int l = 0; l < operators.length; l++) {
			opPos = condition.indexOf(operators[l]);
			if(opPos >= 0) {
				opIndex = l;
				break;
			}
		}

		if(opPos == -1) {
			return false;
		}

		int leftValue = this.getVariableValue(condition.substring(0, opPos));
		String rightText = condition.substring(opPos + 1, condition.length());
		// Text that names no variable is parsed as a number; a non-numeric one makes it throw.
		int rightValue = this.getVariableValue(rightText);
		if(this.findVariableIndex(rightText) < 0) {
			rightValue = parseInt(rightText);
		}

		switch(opIndex) {
		case 0:
			return leftValue < rightValue;

		case 1:
			return leftValue == rightValue;

		case 2:
			return leftValue > rightValue;

		case 3:
			return leftValue != rightValue;

		case 4:
			return leftValue >= rightValue;

		case 5:
			return leftValue <= rightValue;
		}

		return true;
	}

	public final boolean evalLogic(String expr) {
		String operators[] = {"&&", "||"};
		int opPos = -1;
		int opIndex = -1;

		for(int k = 0; k < operators.length; k++) {
			opPos = expr.indexOf(operators[k]);
			if(opPos >= 0) {
				opIndex = k;
				break;
			}
		}

		if(opIndex >= 0) {
			// The left operand is cut at opPos - 1, so one character before the operator is dropped;
			// this relies on a space preceding "&&" or "||". Only one operator is evaluated, and
			// "&&" is searched before "||".
			String left = expr.substring(0, opPos - 1).trim();
			String right = expr.substring(opPos + 2, expr.length()).trim();
			if(opIndex == 0) {
				return this.evalCondition(left) && this.evalCondition(right);
			} else {
				return this.evalCondition(left) || this.evalCondition(right);
			}
		} else {
			return this.evalCondition(expr);
		}
	}

	public int parseDirectionName(String s) {
		int result = 7;
		if(s.compareTo("u_l") == 0) {
			result = 5;
		} else if(s.compareTo("u_r") == 0) {
			result = 6;
		} else if(s.compareTo("d_l") == 0) {
			result = 7;
		} else if(s.compareTo("d_r") == 0) {
			result = 8;
		}

		return result;
	}

	public final int getVariableValue(String varName) {
		for(int i = 0; i < variableCount; i++) {
			if(variables[i].name.toLowerCase().compareTo(varName.toLowerCase()) == 0) {
				return variables[i].value;
			}
		}

		return -1;
	}

	public static int parseInt(String s) {
		return Integer.valueOf(s).intValue();
	}

	public final String getArg(String line, int argIndex) {
		String args = new String(line.substring(1, line.length()).trim());
		if(args.length() <= 0) {
			return null;
		} else {
			return getToken(args + ",", argIndex, ",");
		}
	}

	public final boolean getBoolArg(String line, int argIndex) {
		if(this.getArg(line, argIndex).toLowerCase().compareTo("true") == 0) {
			return true;
		} else {
			return false;
		}
	}

	public final int getIntArg(String line, int argIndex) {
		String arg = this.getArg(line, argIndex).trim();
		if(this.findVariableIndex(arg) >= 0) {
			return this.getVariableValue(arg);
		} else {
			return parseInt(arg);
		}
	}

	public static String getToken(String s, int i, String separator) {
		int start = indexOfToken(s, i, separator);
		int end = indexOfTokenEnd(s, i, separator);
		return new String(s.substring(start, end));
	}

	public static int indexOfToken(String s, int i, String separator) {
		if(i == 1) {
			return 0;
		}

		int pos = 0;
		int tokenNo = 1;

		do {
			int sepPos = s.indexOf(separator, pos);
			if(sepPos == -1) {
				return -1;
			}

			++tokenNo;
			pos = sepPos + separator.length();
		} while(tokenNo != i);

		return pos;
	}

	public static int indexOfTokenEnd(String s, int i, String separator) {
		int tokenNo = 0;
		int pos = 0;

		do {
			int sepPos = s.indexOf(separator, pos);
			if(sepPos == -1) {
				return s.length();
			}

			++tokenNo;
			if(tokenNo == i) {
				return sepPos;
			}

			pos = sepPos + separator.length();
		} while(true);
	}

	public final void runScript() {
		if(scriptMode == 3) {
			if(scriptLineIndex < scriptLineCount) {
				// A line starting with '1' (load text) does not advance scriptLineIndex, so it runs
				// again on every call.
				if(scriptLines[scriptLineIndex].charAt(0) == 'C') {
					barValue = screenHeight / 2;
				}

				if(scriptLines[scriptLineIndex].charAt(0) == '1') {
					this.executeCommand(scriptLines[scriptLineIndex]);
				} else {
					if(scriptLines[scriptLineIndex].charAt(0) != '9') {
						battleStarted = false;
					}

					this.executeCommand(scriptLines[scriptLineIndex]);
					scriptLineIndex++;
				}
			} else {
				this.clearTexts();
				scriptMode = 5;
			}
		}
	}

	// Runs one script line; its first character selects the command.
	public final void executeCommand(String line) {
		if(line.charAt(line.length() - 1) == ':') {
			return;
		}

		switch(line.charAt(0)) {
		default:
			System.out.println("run command");
			break;

		case '0':
			this.loadMap(this.getArg(line, 1));
			break;

		case '1':
			scriptName = this.getArg(line, 1);
			this.loadText(currentPack, scriptName);
			break;

		case '2':
			this.enterStage(this.getArg(line, 1));
			break;

		case '3':
			this.loadLevel(this.getArg(line, 1), this.getArg(line, 2));
			break;

		case '4':
			this.spawnSprite(this.getIntArg(line, 1), this.parseDirectionName(this.getArg(line, 2).toLowerCase()), this.getIntArg(line, 3), this.getIntArg(line, 4), this.getArg(line, 5), this.getArg(line, 6));
			break;

		case '5':
			player.setAction(this.parseDirectionName(this.getArg(line, 1).toLowerCase()));
			break;

		case '6':
			this.findUnitById(this.getIntArg(line, 1)).actionId = (byte)this.parseDirectionName(this.getArg(line, 2).toLowerCase());
			break;

		case '7':
			this.endStage();
			break;

		case '8':
			this.scrollToCenter(this.getIntArg(line, 1), this.getIntArg(line, 2));
			break;

		case '9':
			player.frameCol = 2;
			this.showPortraitDialog(this.getArg(line, 1), this.getArg(line, 2), this.getIntArg(line, 3));
			break;

		case ':': {
			String operators[] = {"+", "-", "*", "/", "%"};
			line = line.substring(1, line.length());
			// ':' assigns a variable: ":name=expr". The first operator found in the string decides
			// the operation, and the name and the right-hand side are both searched. An unknown
			// name is added to the table first.
			int varIndex = this.findVariableIndex(getToken(line, 1, "=").trim());
			if(varIndex < 0) {
				this.addVariableEntry(getToken(line, 1, "=").trim(), 0);
				varIndex = variableCount - 1;
			}
			int eqPos = line.indexOf('=');
			int opPos = 0;
			int opIndex = -1;

			for(int k = 0; k < operators.length; k++) {
				opPos = line.indexOf(operators[k]);
				if(opPos >= 0) {
					opIndex = k;
					break;
				}
			}

			if(opIndex >= 0) {
				String leftText = line.substring(eqPos + 1, opPos).trim();
				String rightText = line.substring(opPos + 1, line.length()).trim();
				int leftValue = this.getVariableValue(leftText);
				if(this.findVariableIndex(leftText) < 0) {
					leftValue = parseInt(leftText);
				}

				int rightValue = this.getVariableValue(rightText);
				if(this.findVariableIndex(rightText) < 0) {
					rightValue = parseInt(rightText);
				}

				int result = 0;

				switch(opIndex) {
				default:
					break;

				case 0:
					result = leftValue + rightValue;
					break;

				case 1:
					result = leftValue - rightValue;
					break;

				case 2:
					result = leftValue * rightValue;
					break;

				case 3:
					if(rightValue != 0) {
						result = leftValue / rightValue;
					} else {
						System.out.println("cmd error!");
					}
					break;

				case 4:
					if(rightValue != 0) {
						result = leftValue % rightValue;
					} else {
						System.out.println("cmd error!");
					}
					break;
				}

				variables[varIndex].value = result;
			} else {
				String valueText = line.substring(eqPos + 1, line.length()).trim();
				if(this.findVariableIndex(valueText) >= 0) {
					variables[varIndex].value = this.getVariableValue(valueText);
				} else {
					variables[varIndex].value = parseInt(valueText);
				}
			}
			break;
		}

		case '?':
			this.showSubtitle(this.getArg(line, 1), this.getIntArg(line, 2));
			break;

		case '<':
			break;

		case ';':
			if(!this.evalLogic(this.getArg(line, 1))) {
				for(int l = scriptLineIndex; l < scriptLineCount && scriptLines[l].compareTo("<") != 0; l++) {
					scriptLineIndex++;
					loadProgress++;
				}
			}
			break;

		case '=':
			this.selectLabel(this.getArg(line, 1));
			break;

		case '>':
			scriptMode = 5;
			this.clearTexts();
			break;

		case 'H':
			break;

		case '@':
			this.createSprite(this.getIntArg(line, 1), this.parseDirectionName(this.getArg(line, 2).toLowerCase()), this.getIntArg(line, 3), this.getIntArg(line, 4), this.getArg(line, 5).toLowerCase());
			break;

		case 'A':
			this.findUnitByName(this.getArg(line, 1).toLowerCase()).finished = !this.getBoolArg(line, 2);
			break;

		case 'B':
			this.findUnitByName(this.getArg(line, 1).toLowerCase()).frameCol = this.getIntArg(line, 2);
			break;

		case 'C':
			this.showDialog(this.getArg(line, 1), this.getBoolArg(line, 2));
			break;

		case 'D':
			autoMove = this.getBoolArg(line, 1);
			break;

		case 'E':
			scriptMoveUnit = this.findUnitByName(this.getArg(line, 1).toLowerCase()).unitId;
			this.startMove(this.parseDirectionName(this.getArg(line, 2).toLowerCase()), this.getIntArg(line, 3));
			break;

		case 'F':
			questIndex = this.getIntArg(line, 1);
			break;

		case 'G':
			gameState = 31;
			stateTick = 0;
			break;
		}
		// Label jumps ('='), map loads and text loads do not count as executed steps for
		// loadProgress.
		if(line.charAt(0) != '=' && line.charAt(0) != '0' && line.charAt(0) != '1') {
			loadProgress++;
		}

		// When the next line ends the stage ('7'), loadProgress is set to the last cell.
		if(scriptLineIndex + 1 <= scriptLineCount - 1 && scriptLines[scriptLineIndex + 1].charAt(0) == '7') {
			loadProgress = loadProgressMax - 1;
		}

	}

	public void startMove(int dir, int tiles) {
		this.scriptMoveDir = dir;
		this.scriptMoveTick = 0;
		int speed = this.findUnitById(scriptMoveUnit).walkSpeed;
		if(scriptMoveUnit != 0) {
			this.findUnitById(scriptMoveUnit).actionId = (byte)dir;
		}

		// The number of move frames is tiles multiplied by (tileW / speed), minus 1. For
		// example, tiles=3, tileW=16, speed=4 gives 11. A speed of 0 makes the division throw.
		this.scriptMoveFrames = tiles * (tileW / speed) - 1;
		this.scriptMoveActive = true;
		this.setMode((byte)4);
	}


    public static int TickNum;
    public static boolean ticking;
    public static boolean canSaveRole;
    public static int selectedIndex;
    public static int NeedKill;
    public static int[] NeedKills;
    public static int[] MarkedTick;
    public static boolean bossDefeated;
    public static String[] SkipTextList2;
    public static String mapEntry;
    public static String[] ShowTexts = {"提示：按左软键打开游戏菜单", "提示：按右软键暂停游戏", "提示：必杀槽满后按0键发动必杀"};
    public static final byte[] rewardItemIds = {0, 1, 2, 3, 4, 5, 6, 7};
    public static byte MarkedByte;
    public static boolean itemConfirmHeld;
    public static int frameCount;
    public static final Font altFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static Image[] plateUp;
    public static Image[] plateBottom;
    public static Image plateNone;
    public Image tilesetImage;
    public static int unitCount;
    public static int effectCount;
    public int tileH;
    public static Image[] bulletImg;
    public int textLineIndex;
    public int textLineCount;
    public static Graphics graphics;
    public boolean ready;
    private static int shujuid;
    private boolean rewardPending;
    private boolean rewardFlag;
    private boolean fireSpellPending;
    public static int bonusCount;
    public static byte roleByte;
    public static int packIndex;
    public boolean paused;
    public boolean menuOpen;
    public boolean hintsDisabled;
    public int hintTimer;
    public int roleValue;
    public int learnedSkillCount;
    public int[] skillLevels = new int[8];
    public int tutorialStep;
    public int savedTileX;
    public int savedTileY;
    public String currentPakPath;
    public long frameStart;
    public long frameTime;
    public long updateTime;
    public long totalFrameTime;
    private int blockSize;
    private long streamBufferSize;
    private static long checksumOffset;
    private byte splashStage = 2;
    private int splashX;
    private int splashY;
    private int splashFrame;

    public void setMode(byte mode)
    {
        scriptMode = mode;
    }

    public void addVariableEntry(String name, int value)
    {
        NamedValue entry = new NamedValue();
        entry.name = name;
        entry.value = value;
        variables[shujuid++] = entry;
        variableCount++;
    }

    public void clearVariables()
    {
        for (int i = 0; i < variableCount; i++)
        {
            variables[i] = null;
        }
        variableCount = 0;
        shujuid = 0;
        variables = new NamedValue[50];
    }

    public void clearTexts()
    {
        for (int i = 0; i < scriptLineCount; i++)
        {
            scriptLines[i] = null;
        }
        scriptLineIndex = 0;
        scriptLineCount = 0;
    }

    // 读取脚本文本，按 '\r' 拆成行；当前资源包中没有时改用 Role 资源包
    private boolean loadText(ResourcePack pack, String name)
    {
        if (name == null || name.trim().length() <= 0)
        {
            return false;
        }
        if (pack.indexOf(name) < 0)
        {
            if (coPak == null)
            {
                return false;
            }
            pack = coPak;
        }
        String text = (new StringBuffer()).append(pack.getText(name)).append('\r').toString();
        int mark = 0;
        clearTexts();
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '\r')
            {
                String scriptLine = new String(text.substring(mark, i).trim());
                mark = i;
                if (scriptLine.trim().length() > 0)
                {
                    scriptLines[scriptLineCount++] = scriptLine;
                }
            }
        }
        textLineCount = scriptLineCount;
        setMode((byte) 3);
        return true;
    }

    public final void selectLabel(String label)
    {
        for (int i = 0; i < scriptLineCount; i++)
        {
            if (scriptLines[i].toLowerCase().compareTo((new StringBuffer()).append(label.toLowerCase()).append(":").toString()) == 0)
            {
                scriptLineIndex = i;
                textLineIndex = i;
                return;
            }
        }
    }

    public int getVariable(String varName)
    {
        for (int i = 0; i < variableCount; i++)
        {
            if (variables[i].name.compareTo(varName) == 0)
            {
                return variables[i].value;
            }
        }
        return -1;
    }

    public void tickTimer()
    {
        TickNum = (int) (TickNum + 0L * safeTime());
        TickNum++;
        if (TickNum > 80)
        {
            TickNum = 0;
            ticking = false;
            gameState = 4;
        }
    }

    public final void run()
    {
        // 开场画面：按固定帧间隔播放，结束后进入游戏
        if (authLevel < 1)
        {
            while (checksumOffset < streamBufferSize)
            {
                if (isShown())
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    onInit();
                    repaint();
                    serviceRepaints();
                    int elapsed = (int) (System.currentTimeMillis() - currentTimeMillis);
                    if (elapsed < blockSize)
                    {
                        try
                        {
                            Thread.sleep(blockSize - elapsed);
                        }
                        catch (Exception e)
                        {
                        }
                        checksumOffset += (long) blockSize;
                        continue;
                    }
                    checksumOffset += (long) blockSize;
                }
            }
            incrementAuthLevel();
            try
            {
                startServices();
            }
            catch (Exception e)
            {
            }
            return;
        }
        while (true)
        {
            if (running)
            {
                frameStart = System.currentTimeMillis();
                if (ticking)
                {
                    tickTimer();
                }
                stateTick++;
                frameCount++;
                processInput();
                runScript();
                switch (gameState)
                {
                    case 1:
                        if (stateTick == 4)
                        {
                            break;
                        }
                        if (stateTick == 7)
                        {
                            if (gameMode != 3)
                            {
                                loadMusic();
                                enableSound();
                            }
                            break;
                        }
                        if (stateTick == 20 || stateTick == 30 || stateTick == 40 || stateTick == 50 || stateTick == 55 || stateTick <= 60)
                        {
                            break;
                        }
                        frameDelay = 60L;
                        gameState = -2;
                        stateTick = 0;
                        break;
                    case 6:
                        if (!menuOpen && !paused)
                        {
                            if (getVariable("gs") >= 3 && !hintsDisabled && hintTimer % 1000 == 30)
                            {
                                showNotice(ShowTexts[(random.nextInt() >>> 1) % ShowTexts.length]);
                            }
                            else
                            {
                                hintTimer++;
                            }
                            if (scriptMoveActive)
                            {
                                // The move runs for scriptMoveFrames + 1 frames, since scriptMoveTick is
                                // compared before it is increased.
                                if (scriptMoveTick++ <= scriptMoveFrames)
                                {
                                    if (scriptMoveUnit == 0)
                                    {
                                        stepPlayer(scriptMoveDir);
                                    }
                                    else
                                    {
                                        CharacterSprite caster = findUnitById(scriptMoveUnit);
                                        caster.setAction(scriptMoveDir);
                                        for (int i = 0; i < caster.stepDirections.length; i++)
                                        {
                                            caster.setActionFromKey(caster.stepDirections[i]);
                                            if (checkMove(caster))
                                            {
                                                advanceUnit(caster);
                                            }
                                        }
                                        caster.setAction(scriptMoveDir);
                                    }
                                }
                                else
                                {
                                    scriptMoveActive = false;
                                    setMode((byte) 3);
                                    scriptMoveUnit = -1;
                                }
                            }
                            else
                            {
                                handleDiagonalMove();
                            }
                            for (int i = 0; i < unitCount; i++)
                            {
                                if (!actors[i].finished && isOnScreen(actors[i]))
                                {
                                    if (actors[i].kind <= 13 && actors[i].kind >= 5)
                                    {
                                        for (int j = 0; j < effectCount; j++)
                                        {
                                            if (effects[j] != null && (effects[j].kind < 8 || effects[j].kind > 12))
                                            {
                                                effects[j].hitTarget(actors[i]);
                                            }
                                            if (effects[j] != null && effects[j].kind >= 8 && effects[j].kind <= 12)
                                            {
                                                effects[j].hitTarget(player);
                                            }
                                        }
                                    }
                                    if (actors[i].kind >= 5 && actors[i].kind <= 13 && stateTick % 2 == 0)
                                    {
                                        updateEnemy(actors[i]);
                                    }
                                    collideActors(actors[i]);
                                    // 类型 20：分三帧把目标按偏移表推动，结束后让目标开始移动
                                    if (actors[i].kind == 20 && actors[i].shaking && stateTick % 2 == 0)
                                    {
                                        for (int j = 0; j < unitCount; j++)
                                        {
                                            if (actors[i].chestId == actors[j].parentChestId)
                                            {
                                                actors[j].offsetX += actors[i].shakeOffsets[actors[i].shakeIndex];
                                                actors[j].shakeIndex++;
                                            }
                                        }
                                        actors[i].frameCol++;
                                        actors[i].shakeIndex++;
                                        if (actors[i].frameCol == 3)
                                        {
                                            actors[i].shakeIndex = 0;
                                            actors[i].frameCol = 0;
                                            for (int j = 0; j < unitCount; j++)
                                            {
                                                if (actors[i].chestId == actors[j].parentChestId)
                                                {
                                                    actors[j].moving = true;
                                                }
                                            }
                                            actors[i].shaking = false;
                                        }
                                    }
                                    // 类型 23：向下移动，直到越过目标的位置
                                    if (actors[i].kind == 23 && actors[i].moving)
                                    {
                                        for (int j = 0; j < unitCount; j++)
                                        {
                                            if (actors[j].chestId == actors[i].parentChestId
                                                    && actors[i].offsetY + actors[i].yOffset > actors[j].offsetY + actors[j].yOffset)
                                            {
                                                actors[i].moving = false;
                                                actors[i].arrived = true;
                                            }
                                        }
                                        if (actors[i].moving)
                                        {
                                            actors[i].offsetY += 2;
                                        }
                                    }
                                    if (actors[i].kind == 24 && actors[i].frameCol == 1)
                                    {
                                        actors[i].blinkTicks++;
                                        if (actors[i].blinkTicks >= 16)
                                        {
                                            actors[i].finished = true;
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < effectCount; i++)
                            {
                                if (effects[i] != null)
                                {
                                    if (currentPakPath.equals("/0.pak"))
                                    {
                                        packIndex = 0;
                                    }
                                    else if (currentPakPath.equals("/1.pak"))
                                    {
                                        packIndex = 1;
                                    }
                                    else if (currentPakPath.equals("/2.pak"))
                                    {
                                        packIndex = 2;
                                    }
                                    else if (currentPakPath.equals("/3.pak"))
                                    {
                                        packIndex = 3;
                                    }
                                    else if (currentPakPath.equals("/4.pak"))
                                    {
                                        packIndex = 4;
                                    }
                                    else if (currentPakPath.equals("/5.pak"))
                                    {
                                        packIndex = 5;
                                    }
                                    effects[i].killOnTiles(packIndex);
                                }
                            }
                            checkStageEvents();
                        }
                        break;
                    case 31:
                        loadTitleAssets();
                        break;
                    default:
                        break;
                }
                for (int i = 0; i < effectCount; i++)
                {
                    if (effects[i] != null)
                    {
                        if (effects[i].finished)
                        {
                            effects[i] = null;
                        }
                        else
                        {
                            effects[i].update();
                        }
                    }
                }
                releaseScreenAssets();
                updateTime = System.currentTimeMillis() - frameStart;
                repaint();
                frameTime = System.currentTimeMillis() - frameStart;
                totalFrameTime = System.currentTimeMillis() - frameStart;
                try
                {
                    if (frameTime < frameDelay)
                    {
                        Thread.sleep(frameDelay - frameTime);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    // 各关卡的剧情触发：清除指定敌人后切换脚本或开启传送点
    private void checkStageEvents()
    {
        if (scriptMode == 5 && currentPakPath.equals("/0.pak") && scriptName.equals("/0.s") && firewoodCount == 10)
        {
            for (int i = 0; i < unitCount && (actors[i].kind != 24 || actors[i].finished); i++)
            {
                if (actors[i + 1] == null)
                {
                    player.health = player.healthMax + 1;
                    player.setState((byte) 0);
                    loadMap("/0.pak");
                    scriptName = "/02.s";
                    loadText(currentPack, scriptName);
                    firewoodCount = 0;
                }
            }
        }
        if (scriptMode == 5 && currentPakPath.equals("/0.pak") && scriptName.equals("/01.s") && rewardPending)
        {
            player.state = 0;
            equippedItems[0] = 6;
            player.text = new StringBuffer().append("\u5df2\u5f97\u5230").append(itemNames[rewardItemIds[5]][0]).toString();
            if (player.textTimer >= 20)
            {
                player.textTimer = 0;
            }
            rewardFlag = false;
            rewardPending = false;
        }
        if (scriptMode == 5 && currentPakPath.equals("/0.pak") && scriptName.equals("/01.s") && fireSpellPending)
        {
            skillLevels[0] = 1;
            learnedSkillCount = 1;
            fireSpellPending = false;
            tutorialStep = 2;
            showDialog("\u5b66\u4f1a\u4e86\u521d\u7ea7\u706b\u6cd5\u672f\uff0c\u8bf7\u63091\u62167\u952e\u79fb\u52a8\u6cd5\u672f\u9009\u6846\uff0c\u6309\u201c*\u201d\u952e\u4f7f\u7528\u6b64\u6cd5\u672f",
                    true);
        }
        if (scriptMode == 5 && currentPakPath.equals("/1.pak") && mapEntry.equals("/boss1.map"))
        {
            for (int i = 0; i <= 200 && (actors[i].kind < 5 || actors[i].kind > 11 || actors[i].finished); i++)
            {
                if (actors[i + 1] == null)
                {
                    // health is set one above healthMax before the state reset so the hero leaves the
                    // fight at full health.
                    player.health = player.healthMax + 1;
                    player.setState((byte) 0);
                    scriptName = "/dialogto2.s";
                    loadText(currentPack, scriptName);
                    break;
                }
            }
        }
        if (scriptMode == 5 && currentPakPath.equals("/3.pak") && mapEntry.equals("/Boss2.map"))
        {
            for (int i = 0; i <= 200 && (actors[i].kind != 12 || actors[i].finished); i++)
            {
                if (actors[i + 1] == null)
                {
                    for (int j = 0; j <= 200; j++)
                    {
                        if (actors[j].kind >= 5 && actors[j].kind <= 10 && !actors[j].finished)
                        {
                            actors[j].finished = true;
                        }
                        if (actors[j + 1] == null)
                        {
                            break;
                        }
                    }
                    playSound((byte) 8);
                    player.health = player.healthMax + 1;
                    player.setState((byte) 0);
                    scriptName = "/dialogto4.s";
                    loadText(currentPack, scriptName);
                    break;
                }
            }
        }
        if (scriptMode == 5 && currentPakPath.equals("/3.pak") && (scriptName.equals("/31.s") || scriptName.equals("/32.s") || scriptName.equals("/33.s")
                || scriptName.equals("/34.s") || scriptName.equals("/35.s")))
        {
            for (int i = 0; i <= 200 && (actors[i].kind < 5 || actors[i].kind > 10 || actors[i].finished); i++)
            {
                if (actors[i + 1] == null)
                {
                    spawnSprite(19, 6, 15, 7, "", "");
                    spawnSprite(17, 5, 10, 4, "/to30.s", "");
                    break;
                }
            }
        }
        if (scriptMode == 5 && currentPakPath.equals("/3.pak") && scriptName.equals("/36.s"))
        {
            for (int i = 0; i <= 200 && (actors[i].kind < 5 || actors[i].kind > 10 || actors[i].finished); i++)
            {
                if (actors[i + 1] == null)
                {
                    spawnSprite(19, 6, 15, 7, "", "");
                    spawnSprite(17, 5, 10, 4, "/to30.s", "");
                    spawnSprite(16, 6, 22, 5, "/toBoss2.s", "");
                    break;
                }
            }
        }
        if (scriptMode == 5 && currentPakPath.equals("/5.pak") && mapEntry.equals("/boss3.map"))
        {
            for (int i = 0; i <= 200 && (actors[i].kind != 13 || actors[i].finished); i++)
            {
                if (actors[i + 1] == null)
                {
                    for (int j = 0; j <= 200; j++)
                    {
                        if (actors[j].kind >= 5 && actors[j].kind <= 10 && !actors[j].finished)
                        {
                            actors[j].finished = true;
                        }
                        if (actors[j + 1] == null)
                        {
                            break;
                        }
                    }
                    player.health = player.healthMax + 1;
                    player.setState((byte) 0);
                    scriptName = "/dialogend.s";
                    loadText(currentPack, scriptName);
                    return;
                }
            }
            return;
        }
    }

    // 带描边的文字，左上对齐
    public static void drawOutlinedString(String s, int x, int y, int outlineColor, int color)
    {
        graphics.setColor(outlineColor);
        graphics.drawString(s, x - 1, y, 20);
        graphics.drawString(s, x + 1, y, 20);
        graphics.drawString(s, x, y - 1, 20);
        graphics.drawString(s, x, y + 1, 20);
        graphics.setColor(color);
        graphics.drawString(s, x, y, 20);
    }

    // 带描边的文字，水平居中
    public static void drawOutlinedStringCentered(String s, int x, int y, int outlineColor, int color)
    {
        graphics.setColor(outlineColor);
        graphics.drawString(s, x - 1, y, 17);
        graphics.drawString(s, x + 1, y, 17);
        graphics.drawString(s, x, y - 1, 17);
        graphics.drawString(s, x, y + 1, 17);
        graphics.setColor(color);
        graphics.drawString(s, x, y, 17);
    }

    // 按字体宽度把文本拆成多行，遇到 '\n' 强制换行
    public static String[] wrapText(String s, int maxWidth)
    {
        int mark = 0;
        int width = 0;
        Vector vector = new Vector();
        String text = new StringBuffer().append(s).append('\n').toString();
        for (int i = 0; i < text.length(); i++)
        {
            width += font.charWidth(text.charAt(i));
            if (width >= maxWidth || text.charAt(i) == '\n')
            {
                vector.addElement(new String(text.substring(mark, i)));
                mark = i;
                if (text.charAt(i) == '\n')
                {
                    mark++;
                }
                width = 0;
            }
        }
        String[] lines = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++)
        {
            lines[i] = (String) vector.elementAt(i);
        }
        return lines;
    }

    public void loadRole()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("ROLE", true);
            if (store.getNumRecords() > 0)
            {
                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream in = new DataInputStream(stream);
                clearVariables();
                int count = in.readInt();
                for (int i = 0; i < count; i++)
                {
                    addVariableEntry(in.readUTF(), in.readInt());
                }
                currentPakPath = in.readUTF();
                scriptName = in.readUTF();
                loadText(coPak, "/start.s");
                loadMap(currentPakPath);
                loadText(currentPack, scriptName);
                mapEntry = in.readUTF();
                tilesetEntry = in.readUTF();
                if (tilesetImage == null)
                {
                    loadMapData();
                }
                tutorialStep = in.readInt();
                roleValue = in.readInt();
                learnedSkillCount = in.readInt();
                bonusCount = in.readInt();
                roleByte = in.readByte();
                savedTileX = in.readInt();
                savedTileY = in.readInt();
                player = new CharacterSprite(0, 0);
                player.level = in.readInt();
                player.experience = in.readInt();
                player.attack = in.readInt();
                player.defense = in.readInt();
                player.agility = in.readInt();
                player.magic = in.readInt();
                player.luck = in.readInt();
                player.gold = in.readInt();
                player.potions = in.readInt();
                int skillTotal = in.readInt();
                for (int i = 0; i < skillTotal; i++)
                {
                    skillLevels[i] = in.readInt();
                }
                int bagItemTotal = in.readInt();
                for (int i = 0; i < bagItemTotal; i++)
                {
                    bagItems[i] = in.readByte();
                }
                int formationTotal = in.readInt();
                for (int i = 0; i < formationTotal; i++)
                {
                    quickSlots[i] = in.readByte();
                }
                int equipmentTotal = in.readInt();
                for (int i = 0; i < equipmentTotal; i++)
                {
                    equippedItems[i] = in.readByte();
                }
                in.close();
                stream.close();
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println("Can't load Role RMS");
        }
    }

    public void saveRole()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("ROLE", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeInt(variableCount);
            for (int i = 0; i < variableCount; i++)
            {
                out.writeUTF(variables[i].name);
                out.writeInt(variables[i].value);
            }
            out.writeUTF(currentPakPath);
            out.writeUTF(scriptName);
            out.writeUTF(mapEntry);
            out.writeUTF(tilesetEntry);
            out.writeInt(tutorialStep);
            out.writeInt(roleValue);
            out.writeInt(learnedSkillCount);
            out.writeInt(bonusCount);
            out.writeByte(roleByte);
            // 主角位置按格子保存
            out.writeInt(player.offsetX / tileW);
            out.writeInt(player.offsetY / tileH);
            out.writeInt(player.level);
            out.writeInt(player.experience);
            out.writeInt(player.attack);
            out.writeInt(player.defense);
            out.writeInt(player.agility);
            out.writeInt(player.magic);
            out.writeInt(player.luck);
            out.writeInt(player.gold);
            out.writeInt(player.potions);
            out.writeInt(8);
            for (int i = 0; i < 8; i++)
            {
                out.writeInt(skillLevels[i]);
            }
            out.writeInt(bagItems.length);
            for (int i = 0; i < bagItems.length; i++)
            {
                out.writeByte(bagItems[i]);
            }
            out.writeInt(quickSlots.length);
            for (int i = 0; i < quickSlots.length; i++)
            {
                out.writeByte(quickSlots[i]);
            }
            out.writeInt(equippedItems.length);
            for (int i = 0; i < equippedItems.length; i++)
            {
                out.writeByte(equippedItems[i]);
            }
            byte[] bytes = stream.toByteArray();
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            else
            {
                store.addRecord(bytes, 0, bytes.length);
            }
            stream.close();
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println("Can't save Role RMS");
        }
    }

    public static boolean running;
    public static String[] storyLines;
    public static int backgroundOffset;
    public static String mapFile;
    public static final String[] skillPointTexts = {"技能点不够！", "升级可获得技能点"};
    public static final String[] castFailTexts = {"还没有学会这个法术", "法力不够"};
    public static String[] scriptNames;
    public int barValue;
    public boolean animating;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Image[] dialogBoxImages;
    public static Image bannerImage;
    public static Image deadImage;
    public static Image attackImage;
    public static Image[] hpImages;
    public static Image minimapImage;
    public static Image[] flowerImages;
    public static Image[] cellImages;
    public static Image itemImage;
    public static Image numberImage;
    public static Image[] hudImages;
    public static int mapWidth;
    public byte[][] groundTiles;
    public byte[][] objectTiles;
    public int offsetX;
    public int offsetY;
    public int mapCols;
    public int mapRows;
    public int bufferCols;
    public int bufferRows;
    public static byte imageCacheCount;
    public static byte imageCacheSize = 40;
    // Byte stride of one kind's record in spr.spr
    public static final int spriteRecordSize = 30;
    public static String[] imageCacheNames;

    public int mapDataPos;
    public String currentTileset;
    public int lastSpriteId;
    public static String[] helpText;
    public boolean endingShown;

    public boolean keyPending;
    public long lastKeyTime;
    public long keyTime;
    public Image mapBuffer;
    public static Graphics bufferGraphics;
    public int bufferWidth;
    public int bufferHeight;

    public boolean fullMapRedraw;
    public static byte[] bagPage;
    public static byte[] itemPage;
    public static byte[] mapBytes;
    public int tileCount;

    public String[] triggerNames;

    public int[] triggerIds;
    public static int defaultUnit;

    public int cursorX2;

    public int selectedSkillSlot;

    public int skillPanelX;

    public int skillPanelHold;

    public int selectedItemSlot;
    public int itemPanelHold;

    public static int skillPanelPhase;
    public static int itemPanelPhase;
    public int skillLabelWidth;
    public int itemLabelWidth;
    public int skillPoints;
    private int cipherN;

    public void setUpGame(boolean continueGame) {
        for (int i = 0; i < skillLevels.length; i++) {
            skillLevels[i] = 0;
        }
        skillPoints = 0;

        learnedSkillCount = 0;
        skillPanelPhase = 0;

        itemPanelPhase = 0;

        skillPanelX = 0;

        skillPanelHold = 0;

        selectedItemSlot = 0;
        itemPanelX = screenWidth - 18;
        itemPanelHold = 0;
        enterStage("");
        loadProgressMax = 10;
        try {
            attackImage = Image.createImage("/attack.png");
            bannerImage = Image.createImage("/bgj.png");
            deadImage = Image.createImage("/dead.png");
            dialogBoxImages = new Image[8];
            int i = 0;
            while (i < 8) {
                dialogBoxImages[i] = Image.createImage(new StringBuffer().append("/diaRect").append(i).append(".png").toString());
                ++i;
            }
        } catch (Exception ignored) {
        }

        endingShown = false;
        helpText = null;
        currentPack = new ResourcePack("/m.pak");

        hpImages = new Image[2];
        hpImages[0] = currentPack.getImage("/hp0.png");
        hpImages[1] = currentPack.getImage("/hp1.png");

        minimapImage = currentPack.getImage("/map.png");

        hudImages = new Image[4];
        hudImages[0] = loadImage("/icon.png");

        hudImages[2] = loadImage("/babyBack.png");
        hudImages[3] = loadImage("/babyHp.png");

        cellImages = new Image[2];
        cellImages[0] = currentPack.getImage("/skill0.png");
        cellImages[1] = currentPack.getImage("/skill1.png");
        itemImage = currentPack.getImage("/item.png");
        loadSprites();

        currentPack.release();
        coPak = new ResourcePack("/co.pak");

        offsetY = 0;
        offsetX = 0;
        loadProgress = 0;
        if (firstRun) {
            equippedItems = new byte[4];

            bagItems = new byte[36];

            quickSlots = new byte[36];

            saveFooter = new byte[12];

            bagPage = new byte[3];

            itemPage = new byte[12];

            mapBytes = new byte[6];

            firstRun = false;
        }

        // A new game runs each line of the variable script before the start script. Continuing
        // loads the saved role instead.
        if (!continueGame) {
            clearVariables();

            loadText(coPak, "/var.s");
            int i = 0;
            while (i < textLineCount) {
                runScript();
                ++i;
            }

            loadText(coPak, "/start.s");
        } else {
            loadRole();
        }

        animating = false;
    }

    /**
     * The caches are reallocated to imageCacheSize slots after collection, so imageCacheCount is reset to zero
     * and every name must be loaded again.
     */
    public static void clearImageCache() {
        int i = 0;
        while (i < unitCount) {
            actors[i] = null;

            ++i;
        }

        unitCount = 0;

        imageCacheNames = null;

        cachedImages = null;

        System.gc();

        imageCacheNames = new String[imageCacheSize];

        cachedImages = new Image[imageCacheSize];

        imageCacheCount = 0;
    }

    public static Image getCachedImage(ResourcePack pack, String name) {
        int i;
        int index = -1;
        int emptySlot = -1;
        int saveIndex;

        i = 0;
        while (i < imageCacheCount) {

            if (name.compareTo(imageCacheNames[i]) == 0) {
                index = i;
                break;
            }
            ++i;
        }
        if (index == -1) {

            // reuse the last emptied slot, otherwise append a new one
            i = 0;
            while (i < imageCacheCount) {

                if (imageCacheNames[i] == "") {
                    emptySlot = i;
                }
                ++i;
            }

            saveIndex = emptySlot == -1 ? imageCacheCount : emptySlot;
            imageCacheNames[saveIndex] = name;
            if (pack == null || pack.indexOf(name) < 0) {

                cachedImages[saveIndex] = iApp.game.loadImage(name);
            } else {

                cachedImages[saveIndex] = pack.getImage(name);
            }

            if (emptySlot == -1) {

                // A new name takes the next free slot, so imageCacheCount is bumped only on append; a
                // reused emptied slot leaves the count unchanged. The array size imageCacheSize bounds
                // how many distinct names fit.
                return cachedImages[(++imageCacheCount) - 1];
            } else {
                return cachedImages[saveIndex];
            }
        } else {
            return cachedImages[index];
        }
    }

    public void loadMap(String currentPakPath) {
        this.currentPakPath = currentPakPath;
        clearImageCache();
        clearMapImages();
        if (flowerImages == null) {
            flowerImages = new Image[4];
            for (int i = 0; i < 4; ++i) {
                flowerImages[i] = loadImage(new StringBuffer().append("/lianhua").append(i).append(".png").toString());
            }
        }
        if (numberImage == null) {

            numberImage = loadImage("/number.png");
        }
        // gameState 9 marks the map as pending; the data is read later by loadMapData from
        // tilesetEntry and mapEntry.
        currentPack = new ResourcePack(currentPakPath);
        gameState = 9;
        loadProgress = 0;
    }

    public void loadMapData() {
        mapDataPos = 0;
        int i = 0;
        loadMapImage(tilesetEntry);
        byte[] data = currentPack.getEntryBytes(mapEntry);

        // header: columns, rows, tile width, tile height
        mapCols = data[mapDataPos++];

        mapRows = data[mapDataPos++];

        tileW = data[mapDataPos++];

        tileH = data[mapDataPos++];
        groundTiles = new byte[mapCols][mapRows];
        objectTiles = new byte[mapCols][mapRows];
        int row = 0;
        while (row < mapRows) {

            int col = 0;
            while (col < mapCols) {
                groundTiles[col][row] = data[mapDataPos++];

                objectTiles[col][row] = data[mapDataPos++];
                ++col;
            }
            ++row;
        }
        byte count = data[mapDataPos++];
        triggerNames = new String[count];
        triggerIds = new int[count];
        i = 0;
        while (i < count) {

            int id = (data[mapDataPos++] << 8) | (data[mapDataPos++] & 0xFF);
            byte len = data[mapDataPos++];
            triggerIds[i] = id;
            triggerNames[i] = new String(data, mapDataPos, len);
            mapDataPos += len;
            ++i;
        }
        data = null;
        currentTileset = tilesetEntry;
        if (screenWidth % tileW == 0) {
            bufferCols = screenWidth / tileW + 1;
        } else {
            bufferCols = screenWidth / tileW + 2;
        }
        if (screenHeight % tileH == 0) {
            bufferRows = screenHeight / tileH + 1;
        } else {
            bufferRows = screenHeight / tileH + 2;
        }
        mapBuffer = Image.createImage(bufferCols * tileW, bufferRows * tileH);
        bufferWidth = mapBuffer.getWidth();
        bufferHeight = mapBuffer.getHeight();
        bufferGraphics = mapBuffer.getGraphics();
        tileCount = (tilesetImage.getWidth() / tileW) * (tilesetImage.getHeight() / tileH);
    }

    public boolean loadLevel(String mapEntryName, String tilesetName) {
        offsetY = 0;
        offsetX = 0;
        fullMapRedraw = true;
        bottomBarVisible = false;
        mapEntry = mapEntryName;
        tilesetEntry = tilesetName;
        cursorX2 = 0;
        mapWidth = 400;

        skillLabelWidth = smallFont.stringWidth(new StringBuffer().append(skillNames[selectedSkillSlot][0]).append(skillLevels[selectedSkillSlot]).append("\u7ea7").toString()) + 10;
        itemLabelWidth = smallFont.stringWidth(itemNames[selectedItemSlot][0]) + 10;
        int i = 0;
        while (i < unitCount) {
            actors[i] = null;
            ++i;
        }
        i = 0;
        while (i < effectCount) {
            effects[i] = null;
            ++i;
        }
        unitCount = 0;
        effectCount = 0;
        groundTiles = null;
        objectTiles = null;
        clearImageCache();
        clearMapImages();
        System.gc();
        lastSpriteId = 0;
        if (player == null) {
            player = new CharacterSprite(defaultUnit, 0);
            player.level = 1;
        }
        player.playerMark = 1;
        actors[unitCount++] = player;
        player.reset();
        mapDataPos = 0;
        int entry = 0;
        loadMapImage(tilesetName);
        byte[] data = currentPack.getEntryBytes(mapEntryName);

        mapCols = data[mapDataPos++];

        mapRows = data[mapDataPos++];

        tileW = data[mapDataPos++];

        tileH = data[mapDataPos++];
        groundTiles = new byte[mapCols][mapRows];
        objectTiles = new byte[mapCols][mapRows];
        int row = 0;
        while (row < mapRows) {

            int col = 0;
            while (col < mapCols) {
                groundTiles[col][row] = data[mapDataPos++];

                objectTiles[col][row] = data[mapDataPos++];
                ++col;
            }
            ++row;
        }
        int count = data[mapDataPos++];
        triggerNames = new String[count];
        triggerIds = new int[count];
        entry = 0;
        while (entry < count) {

            int id = (data[mapDataPos++] << 8) | (data[mapDataPos++] & 0xFF);
            int len = data[mapDataPos++];
            triggerIds[entry] = id;
            triggerNames[entry] = new String(data, mapDataPos, len);
            mapDataPos += len;
            ++entry;
        }
        data = null;
        currentTileset = tilesetName;

        if (screenWidth % tileW == 0) {
            bufferCols = screenWidth / tileW + 1;
        } else {
            bufferCols = screenWidth / tileW + 2;
        }
        if (screenHeight % tileH == 0) {
            bufferRows = screenHeight / tileH + 1;
        } else {
            bufferRows = screenHeight / tileH + 2;
        }
        mapBuffer = Image.createImage(bufferCols * tileW, bufferRows * tileH);
        bufferWidth = mapBuffer.getWidth();
        bufferHeight = mapBuffer.getHeight();
        bufferGraphics = mapBuffer.getGraphics();
        tileCount = (tilesetImage.getWidth() / tileW) * (tilesetImage.getHeight() / tileH);
        return true;
    }

    public void clearMapImages() {
        int i = 0;
        while (i < effectCount) {
            effects[i] = null;

            ++i;
        }

        effectCount = 0;

        tilesetImage = null;

        System.gc();
    }

    public void loadMapImage(String path) {
        tilesetImage = currentPack.getImage(path);

        System.gc();
    }

    public static int mapKeyCode(int keyCode) {
        int mapped = -1;
        switch (keyCode) {
            case -7:
                mapped = -7;
                break;
            case 53:
            case -6:
            case -5:
                mapped = -5;
                break;
            case 54:
            case -4:
                mapped = -4;
                break;
            case -3:
            case 52:
                mapped = -3;
                break;
            case 56:
            case -2:
                mapped = -2;
                break;
            case 50:
            case -1:
                mapped = -1;
                break;
            default:
                mapped = -1;
        }
        return mapped;
    }

    public final void keyPressed(int keyCode) {
        if (gameState == -2) {
            switch (keyCode) {
                case -6:
                case -21:
                    gameState = 31;
                    stateTick = 0;

                    if (gameMode != 3) {
                        resumeMusic();
                    }
                    soundOn = 1;
                    break;
                case -7:
                case -22:
                    gameState = 31;
                    stateTick = 0;

                    if (gameMode != 3) {
                        pauseMusic();
                    }
                    soundOn = 0;
                    break;
            }
        }
        if (animating && !codeEntryActive) {
            return;
        }

        lastKeyTime = keyTime;

        keyTime = safeTime();
        keyPending = true;
        lastKey = normalizeKey(keyCode);
    }

    public static String[] textList;
    public static int globalIndex;
    public static int globalCount;
    public static String[] stringList;
    public static int selectIndex;
    public static int[] intValues;
    public static boolean titleMenuReady;
    public static final String[] questTexts = {"熟悉操作", "打败敌人", "寻找宝箱", "前往下一张地图", "任务四", "任务五", "任务六", "任务七", "任务八", "任务九", "任务十", "任务十一"};
    public static String[] extraStrings;
    public byte codeIndex;
    public static byte previousState;
    public static boolean equipConfirmHeld;
    public static boolean skillConfirmHeld;
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public static final int lineHeight = smallFont.getHeight();
    public static Image speakerImage;
    public static Image nextArrowImage;
    public static String[] speechLines;
    public int speechTopLine;
    public int speechRow;
    public int charIndex;
    public boolean dialogEnded;
    public static Image[] boxImages;
    public static Image statusFaceImage;
    public static Image barImage;
    public static Image plateImage;
    public static Image statePanelImage;
    public static Image[] barImages;
    public static Image capImage;
    public static Image faceBackImage;
    public static Image boxImage;
    public static Image boxIndexImage;
    public static Image addonImage;
    public static Image[] buttonImages;
    public static Image equipImage;
    public static Image[] scrollBarImages;
    public static Image[] manImages;
    public static Image[] frameSet;
    public static Image panelBackImage;
    public int position;
    public int stepCount;
    public static int dialogWidth;
    public static int dialogHeight;
    public long lastTickTime;
    public long lastInputTime;
    public AnimatedSprite menuSlider;
    public AnimatedSprite skillsPanel;
    public AnimatedSprite statusPanel;
    public AnimatedSprite equipPanel;
    public AnimatedSprite itemsPanel;
    public AnimatedSprite taskPanel;
    public static int equipViewIndex;
    public static int equipCursor;
    public static int bagCursor;
    public static int bagBase;
    public static int itemTopRow;
    public static int itemCursor;
    public static int selectedButton;
    public boolean codePuzzleActive;
    public int upgradeOffered;
    public boolean restoreSavedPosition;
    private int internalCounter;

    /**
     * Handles the single pending key press stored in lastKey, dispatching on gameState. It runs at
     * most once per press: keyPending gates entry and is cleared at the end, so a press is
     * never handled twice.
     */
    public void processInput() {
        if (!this.keyPending) {
            return;
        }
        if (!this.codeEntryActive) {
            switch (gameState) {
                case 2:
                    gameState = 4;
                    isDragging = true;
                    break;
                case 3:
                    if (lastKey != -7 && mapKeyCode(lastKey) != -5) {
                        break;
                    }
                    helpText = null;
                    gameState = 4;
                    break;
                case 4:
                    // Menu keys count only after titleMenuReady is set, so presses that come before it
                    // are dropped.
                    if (titleMenuReady) {
                        switch (mapKeyCode(lastKey)) {
                            case -5:
                                // When gameMode is 3 the menu has no sound entry, so every index
                                // after 1 is one lower than in the other layout. The help text
                                // offset is menuCursor - 2 here and menuCursor - 3 in the other
                                // branch, and both give dialogLines entries 0 and 1.
                                if (gameMode == 3) {
                                    switch (menuCursor) {
                                        case 0:
                                            // Drops the large image arrays and asks for a
                                            // collection before setUpGame loads the next scene, so
                                            // old and new images are less likely to be held in
                                            // memory together.
                                            boxImages = null;
                                            backgroundImages = null;
                                            System.gc();
                                            setUpGame(false);
                                            break;
                                        case 1:
                                            // With dirty clear, control moves to state 101 and
                                            // nothing is reset. With dirty set, this resets like
                                            // entry 0 but passes true and sets restoreSavedPosition.
                                            if (!this.dirty) {
                                                stateTick = 0;
                                                gameState = 101;
                                                break;
                                            } else {
                                                boxImages = null;
                                                backgroundImages = null;
                                                restoreSavedPosition = true;
                                                setUpGame(true);
                                                break;
                                            }
                                        case 2:
                                        case 3:
                                            helpText = wrapText(dialogLines[menuCursor - 2], screenWidth - 20);
                                            infoScroll = 0;
                                            gameState = 3;
                                            break;
                                        case 4:
                                            iApp.exitApp();
                                            break;
                                    }
                                } else {
                                    switch (menuCursor) {
                                        case 0:
                                            boxImages = null;
                                            backgroundImages = null;
                                            System.gc();
                                            setUpGame(false);
                                            // Only this layout clears titleMenuReady after the reset;
                                            // the gameMode 3 layout leaves it set.
                                            titleMenuReady = false;
                                            break;
                                        case 1:
                                            if (!this.dirty) {
                                                stateTick = 0;
                                                gameState = 101;
                                                break;
                                            } else {
                                                boxImages = null;
                                                backgroundImages = null;
                                                restoreSavedPosition = true;
                                                setUpGame(true);
                                                break;
                                            }
                                        case 2:
                                            toggleSound();
                                            break;
                                        case 3:
                                        case 4:
                                            helpText = wrapText(dialogLines[menuCursor - 3], screenWidth - 20);
                                            infoScroll = 0;
                                            gameState = 3;
                                            break;
                                        case 5:
                                            iApp.exitApp();
                                            break;
                                    }
                                }
                                break;
                            case -2:
                                // Wraps around at both ends, so menuCursor always stays in 0 to
                                // titleMenuOffsets.length - 1.
                                menuCursor++;
                                if (menuCursor > titleMenuOffsets.length - 1) {
                                    menuCursor = 0;
                                    break;
                                }
                                break;
                            case -1:
                                menuCursor--;
                                if (menuCursor < 0) {
                                    menuCursor = titleMenuOffsets.length - 1;
                                    break;
                                }
                                break;
                        }
                    }
                    break;
                case 6:
                    switch (lastKey) {
                        case -7:
                            try {
                                boxImages = new Image[8];
                                for (int i = 0; i < 8; i++) {
                                    boxImages[i] = Image.createImage(new StringBuffer().append("/list").append(i).append(".png").toString());
                                }
                            } catch (Exception e) {
                            }
                            dialogWidth = smallFont.stringWidth(pauseMenuItems[0]);
                            for (int i = 0; i < pauseMenuItems.length; i++) {
                                if (smallFont.stringWidth(pauseMenuItems[i]) > dialogWidth) {
                                    dialogWidth = smallFont.stringWidth(pauseMenuItems[i]);
                                }
                            }
                            dialogWidth += 18;
                            // dialogHeight holds the popup height: one lineHeight per item plus 20.
                            // For 4 items at lineHeight 16 that gives 84.
                            dialogHeight = (lineHeight * pauseMenuItems.length) + 20;
                            menuCursor = 0;
                            gameState = 11;
                            break;
                        case -6:
                            if (player.kind == 0) {
                                initGameMenu();
                                break;
                            }
                            break;
                        case -5:
                        case 53:
                            lastInputTime = safeTime();
                            if (player.state != 3) {
                                player.pressed[player.state] = true;
                            }
                            if (player.pressed[2]) {
                                player.setState((byte) 3);
                            } else if (player.pressed[1]) {
                                player.setState((byte) 2);
                            } else if (player.pressed[0] || player.pressed[4]) {
                                player.setState((byte) 1);
                            }
                            this.lastTickTime = this.lastInputTime;
                            break;
                        case -4:
                        case 54:
                            // Each direction sets two of the four flags. Reading by key code, up
                            // is upPressed plus leftPressed, down is downPressed plus rightPressed, left
                            // is downPressed plus leftPressed, and right is upPressed plus rightPressed.
                            this.upPressed = true;
                            this.rightPressed = true;
                            break;
                        case -3:
                        case 52:
                            this.downPressed = true;
                            this.leftPressed = true;
                            break;
                        case -2:
                        case 56:
                            this.downPressed = true;
                            this.rightPressed = true;
                            break;
                        case -1:
                        case 50:
                            this.upPressed = true;
                            this.leftPressed = true;
                            break;
                        case 35:
                            useItemSlot(selectedItemSlot);
                            break;
                        case 42:
                            castSkill(selectedSkillSlot);
                            break;
                        case 48:
                            // This runs only when codePuzzleActive is false and player.rage is exactly
                            // 100.
                            if (!this.codePuzzleActive && player.rage == 100) {
                                initCodePuzzle();
                                showNotice("请按照屏幕上方提示按键发动必杀。");
                            }
                            break;
                        case 49:
                            // Cycles selectedSkillSlot through 0 to 7. skillNames and skillLevels must have
                            // at least 8 entries.
                            selectedSkillSlot++;
                            if (selectedSkillSlot > 7) {
                                selectedSkillSlot = 0;
                            }
                            this.skillPanelHold = 0;
                            // Gives a start offset 5 pixels right of minus the name width. For an
                            // 80 pixel name, skillPanelX becomes -75, which puts the name just off the
                            // left edge.
                            this.skillPanelX = 5 - smallFont.stringWidth(skillNames[selectedSkillSlot][0]);
                            skillPanelPhase = 0;
                            // skillLabelWidth is the pixel width of the name followed by its level
                            // number and suffix, plus 10.
                            this.skillLabelWidth = smallFont.stringWidth(new StringBuffer().append(skillNames[selectedSkillSlot][0]).append(this.skillLevels[selectedSkillSlot]).append("级").toString()) + 10;
                            break;
                        case 51:
                            selectedItemSlot++;
                            // selectedItemSlot wraps within 0 to 7, so itemNames must have at least 8
                            // entries.
                            if (selectedItemSlot > 7) {
                                selectedItemSlot = 0;
                            }
                            this.itemPanelHold = 0;
                            // itemPanelX starts 18 pixels left of the right screen edge.
                            this.itemPanelX = screenWidth - 18;
                            itemPanelPhase = 0;
                            this.itemLabelWidth = smallFont.stringWidth(itemNames[selectedItemSlot][0]) + 10;
                            break;
                        case 55:
                            selectedSkillSlot--;
                            if (selectedSkillSlot < 0) {
                                selectedSkillSlot = 7;
                            }
                            this.skillPanelHold = 0;
                            this.skillPanelX = 5 - smallFont.stringWidth(skillNames[selectedSkillSlot][0]);
                            skillPanelPhase = 0;
                            this.skillLabelWidth = smallFont.stringWidth(new StringBuffer().append(skillNames[selectedSkillSlot][0]).append(this.skillLevels[selectedSkillSlot]).append("级").toString()) + 10;
                            break;
                        case 57:
                            selectedItemSlot--;
                            if (selectedItemSlot < 0) {
                                selectedItemSlot = 7;
                            }
                            this.itemPanelHold = 0;
                            this.itemPanelX = screenWidth - 18;
                            itemPanelPhase = 0;
                            this.itemLabelWidth = smallFont.stringWidth(itemNames[selectedItemSlot][0]) + 10;
                            break;
                    }
                    break;
                case 8:
                    if (this.dialogEnded) {
                        // speechTopLine + speechRow is the first line still to show, and each page moves
                        // it on by 2. When it reaches the last index, the dialog ends: the images
                        // are dropped and play returns to state 6.
                        if (speechTopLine + speechRow < speechLines.length - 1) {
                            this.dialogEnded = false;
                            speechTopLine += 2;
                            speechRow = 0;
                            charIndex = 0;
                            break;
                        } else {
                            this.position = -1;
                            speakerImage = null;
                            nextArrowImage = null;
                            System.gc();
                            setMode((byte) 3);
                            gameState = 6;
                            break;
                        }
                    }
                    break;
                case 11:
                    switch (mapKeyCode(lastKey)) {
                        case -7:
                            menuCursor = 0;
                            boxImages = null;
                            gameState = 6;
                            break;
                        case -5:
                            if (gameMode == 3) {
                                switch (menuCursor) {
                                    case 0:
                                        menuCursor = 0;
                                        boxImages = null;
                                        gameState = 6;
                                        break;
                                    case 1:
                                        // Saving is refused while stage is 5 on the /0.pak and
                                        // /01.s script pair. This check comes before the
                                        // questIndex check.
                                        if (scriptMode == 5 && this.currentPakPath.equals("/0.pak") && this.scriptName.equals("/01.s")) {
                                            showDialog("请您先完成训练关再保存游戏吧。", true);
                                            break;
                                        }
                                        // The gameMode 3 pause menu blocks saving only when
                                        // questIndex is 5. The other layout also blocks 0, 8 and
                                        // 11.
                                        if (this.questIndex == 5) {
                                            showDialog("此处不可保存。", true);
                                            break;
                                        } else {
                                            openMessageDialog(4);
                                            break;
                                        }
                                    case 2:
                                        // Sets up fresh zeroed buffers, then enters state 31 with
                                        // stateTick at 0. quickSlots holds 36 bytes, which
                                        // state 20 uses for its 12 rows of 3 limit.
                                        equippedItems = new byte[4];
                                        bagItems = new byte[36];
                                        quickSlots = new byte[36];
                                        saveFooter = new byte[12];
                                        gameState = 31;
                                        stateTick = 0;
                                        break;
                                }
                            } else {
                                switch (menuCursor) {
                                    case 0:
                                        boxImages = null;
                                        menuCursor = 0;
                                        gameState = 6;
                                        break;
                                    case 1:
                                        toggleSound();
                                        break;
                                    case 2:
                                        if (scriptMode == 5 && this.currentPakPath.equals("/0.pak") && this.scriptName.equals("/01.s")) {
                                            showDialog("请您先完成训练关再保存游戏吧。", true);
                                            break;
                                        }
                                        if (this.questIndex != 5 && this.questIndex != 0 && this.questIndex != 8 && this.questIndex != 11) {
                                            openMessageDialog(4);
                                            break;
                                        } else {
                                            showDialog("此处不可保存。", true);
                                            break;
                                        }
                                    case 3:
                                        equippedItems = new byte[4];
                                        bagItems = new byte[36];
                                        quickSlots = new byte[36];
                                        saveFooter = new byte[12];
                                        gameState = 31;
                                        stateTick = 0;
                                        break;
                                }
                            }
                            break;
                        case -2:
                            menuCursor++;
                            if (menuCursor > pauseMenuItems.length - 1) {
                                menuCursor = 0;
                                break;
                            }
                            break;
                        case -1:
                            menuCursor--;
                            if (menuCursor < 0) {
                                menuCursor = pauseMenuItems.length - 1;
                                break;
                            }
                            break;
                    }
                    break;
                case 12:
                    setMode((byte) 3);
                    gameState = 6;
                    break;
                case 15:
                    this.menuSlider.onKey(lastKey);
                    switch (mapKeyCode(lastKey)) {
                        case -7:
                            this.menuSlider.onKey(-6);
                            break;
                        case -5:
                            switch (this.menuSlider.selection) {
                                case 0:
                                    statusFaceImage = loadImage(player.faceImagePath);
                                    barImage = loadImage("/roleState.png");
                                    numberImage = loadImage("/number.png");
                                    faceBackImage = loadImage("/rfaceBack.png");
                                    plateImage = loadImage("/roleState2.png");
                                    statePanelImage = loadImage("/roleState3.png");
                                    if (barImages == null) {
                                        barImages = new Image[4];
                                        for (int i = 0; i < 4; i++) {
                                            if (barImages[i] == null) {
                                                try {
                                                    barImages[i] = loadImage(new StringBuffer().append("/Level2/").append(i).append(".png").toString());
                                                } catch (Exception e) {
                                                    System.out.println("加载失败");
                                                }
                                            }
                                        }
                                    }
                                    capImage = loadImage("/color.png");
                                    panelBackImage = loadImage("/backPic.png");
                                    this.statusPanel = new AnimatedSprite(frameSet, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
                                    this.menuSlider.onKey(-6);
                                    gameState = 16;
                                    this.menuSlider.endCode = 16;
                                    break;
                                case 1:
                                    equipViewIndex = 0;
                                    equipCursor = 0;
                                    bagBase = 0;
                                    bagCursor = 0;
                                    readBagBlock(0);
                                    equipImage = loadImage("/equipImg.png");
                                    manImages = new Image[2];
                                    manImages[0] = loadImage("/man0.png");
                                    manImages[1] = loadImage("/man1.png");
                                    boxImage = loadImage("/box.png");
                                    boxIndexImage = loadImage("/boxIndex.png");
                                    scrollBarImages = new Image[3];
                                    scrollBarImages[0] = loadImage("/bx0.png");
                                    scrollBarImages[1] = loadImage("/bx1.png");
                                    scrollBarImages[2] = loadImage("/bx2.png");
                                    panelBackImage = loadImage("/backPic.png");
                                    this.equipPanel = new AnimatedSprite(frameSet, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
                                    this.menuSlider.onKey(-6);
                                    gameState = 17;
                                    this.menuSlider.endCode = 17;
                                    break;
                                case 2:
                                    itemTopRow = 0;
                                    itemCursor = 0;
                                    // itemPage holds one page of 4 rows by 3 columns, which is
                                    // 12 entries. It is filled from readItemBlock at offset
                                    // itemTopRow * 3.
                                    itemPage = new byte[12];
                                    readItemBlock(0);
                                    addonImage = loadImage("/arm.png");
                                    boxImage = loadImage("/box.png");
                                    boxIndexImage = loadImage("/boxIndex.png");
                                    scrollBarImages = new Image[3];
                                    scrollBarImages[0] = loadImage("/px0.png");
                                    scrollBarImages[1] = loadImage("/px1.png");
                                    scrollBarImages[2] = loadImage("/px2.png");
                                    panelBackImage = loadImage("/backPic.png");
                                    this.itemsPanel = new AnimatedSprite(frameSet, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
                                    this.menuSlider.onKey(-6);
                                    gameState = 20;
                                    this.menuSlider.endCode = 20;
                                    break;
                                case 3:
                                    panelBackImage = loadImage("/backPic.png");
                                    this.skillsPanel = new AnimatedSprite(frameSet, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
                                    this.menuSlider.onKey(-6);
                                    this.itemIndex = 0;
                                    this.skillLabelWidth = smallFont.stringWidth(skillNames[this.itemIndex][0]) + 10;
                                    gameState = 23;
                                    this.menuSlider.endCode = 23;
                                    break;
                                case 4:
                                    // Wraps the entry for the current questIndex to a width of
                                    // 100.
                                    helpText = wrapText(questTexts[questIndex], 100);
                                    panelBackImage = loadImage("/backPic.png");
                                    this.taskPanel = new AnimatedSprite(frameSet, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
                                    this.menuSlider.onKey(-6);
                                    gameState = 24;
                                    this.menuSlider.endCode = 24;
                                    break;
                            }
                            break;
                    }
                    break;
                case 16:
                    if (lastKey == -7 && this.statusPanel.state == 0) {
                        initGameMenu();
                        this.statusPanel.onKey(-6);
                        this.statusPanel.endCode = 15;
                    }
                    break;
                case 17:
                    lastKey = mapKeyCode(lastKey);
                    if (lastKey == -7 && this.equipPanel.state == 0) {
                        initGameMenu();
                        this.equipPanel.onKey(-6);
                        this.equipPanel.endCode = 15;
                        this.menuSlider.selection = 1;
                        break;
                    } else if (lastKey == -1) {
                        // Values 0 to 3 of equipCursor select the four equipment slots. A value of 4
                        // means the bag row.
                        if (equipCursor < 4) {
                            equipCursor--;
                            if (equipCursor < 0) {
                                equipCursor = 0;
                                break;
                            }
                        } else {
                            equipCursor = 3;
                            break;
                        }
                    } else if (lastKey == -2) {
                        if (equipCursor < 4) {
                            equipCursor++;
                            break;
                        }
                    } else if (lastKey == -3) {
                        if (equipCursor < 4) {
                            equipCursor--;
                            if (equipCursor < 0) {
                                equipCursor = 0;
                                break;
                            }
                        } else {
                            bagCursor--;
                            if (bagCursor < 0) {
                                bagCursor = 0;
                            }
                            if (bagCursor < bagBase) {
                                bagBase--;
                                if (bagBase < 0) {
                                    bagBase = 0;
                                }
                                readBagBlock(bagBase);
                                break;
                            }
                        }
                    } else if (lastKey == -4) {
                        if (equipCursor < 4) {
                            if (equipCursor < 4) {
                                equipCursor++;
                                break;
                            }
                        } else {
                            bagCursor++;
                            if (bagCursor > 35) {
                                bagCursor = 35;
                            }
                            if (bagCursor - bagBase > 2) {
                                bagBase++;
                                if (bagBase > 33) {
                                    bagBase = 33;
                                }
                                readBagBlock(bagBase);
                                break;
                            }
                        }
                    } else if (lastKey == -5) {
                        boolean canShow = false;
                        if (equipCursor < 4) {
                            // An info popup opens only for a slot whose level is at least 1. In
                            // the bag, bagPage is indexed by the position within the visible
                            // page, bagCursor - bagBase, which is 0 to 2.
                            if (equippedItems[equipCursor] >= 1) {
                                canShow = true;
                            }
                        } else if (bagPage[bagCursor - bagBase] >= 1) {
                            canShow = true;
                        }
                        if (canShow) {
                            openInfoDialog(0);
                            gameState = 18;
                            break;
                        }
                    } else {
                        break;
                    }
                    break;
                case 18:
                    lastKey = mapKeyCode(lastKey);
                    if (lastKey == -7) {
                        buttonImages = null;
                        gameState = 17;
                        break;
                    } else if (lastKey == -3) {
                        // selectedButton 0 or 1 records which of the two popup buttons is selected.
                        // Confirm only sets a flag for other code to act on.
                        selectedButton = 0;
                        break;
                    } else if (lastKey == -4) {
                        selectedButton = 1;
                        break;
                    } else if (lastKey == -5 || lastKey == 53) {
                        equipConfirmHeld = true;
                        break;
                    } else {
                        break;
                    }
                case 19:
                    lastKey = mapKeyCode(lastKey);
                    if (lastKey == -7) {
                        boxImages = null;
                        buttonImages = null;
                        gameState = 23;
                        break;
                    } else if (lastKey == -3) {
                        // Left and right choose a button only when upgradeOffered is 1.
                        if (this.upgradeOffered == 1) {
                            selectedButton = 0;
                            break;
                        }
                    } else if (lastKey == -4) {
                        if (this.upgradeOffered == 1) {
                            selectedButton = 1;
                            break;
                        }
                    } else if (lastKey == -5 || lastKey == 53) {
                        skillConfirmHeld = true;
                        break;
                    } else {
                        break;
                    }
                    break;
                case 20:
                    lastKey = mapKeyCode(lastKey);
                    if (lastKey == -7 && this.itemsPanel.state == 0) {
                        initGameMenu();
                        this.itemsPanel.onKey(-6);
                        this.itemsPanel.endCode = 15;
                        this.menuSlider.selection = 2;
                        break;
                    } else if (lastKey == -1) {
                        // itemCursor is a grid index with 3 columns. Up moves one row back but is
                        // undone below row 0, and the view scrolls when the cursor goes above
                        // itemTopRow.
                        itemCursor -= 3;
                        if (itemCursor < 0) {
                            itemCursor += 3;
                        }
                        if (itemCursor / 3 < itemTopRow) {
                            itemTopRow--;
                            if (itemTopRow < 0) {
                                itemTopRow = 0;
                            }
                            readItemBlock(itemTopRow * 3);
                            break;
                        }
                    } else if (lastKey == -2) {
                        itemCursor += 3;
                        // Moving down is undone past quickSlots.length - 1. The view shows 4 rows
                        // and scrolls once the cursor is 4 rows below itemTopRow.
                        if (itemCursor > quickSlots.length - 1) {
                            itemCursor -= 3;
                        }
                        if ((itemCursor / 3) - itemTopRow > 3) {
                            itemTopRow++;
                            // With 36 entries this caps itemTopRow at 35 / 3 = 11.
                            if (itemTopRow > (quickSlots.length - 1) / 3) {
                                itemTopRow = (quickSlots.length - 1) / 3;
                            }
                            readItemBlock(itemTopRow * 3);
                            break;
                        }
                    } else if (lastKey == -3) {
                        if (itemCursor > (itemCursor / 3) * 3) {
                            itemCursor--;
                            break;
                        }
                    } else if (lastKey == -4) {
                        if (itemCursor < ((itemCursor / 3) * 3) + 2) {
                            itemCursor++;
                            break;
                        }
                    } else if (lastKey == -5 && itemPage[itemCursor - (itemTopRow * 3)] >= 1) {
                        openInfoDialog(1);
                        gameState = 21;
                        break;
                    }
                    break;
                case 21:
                    lastKey = mapKeyCode(lastKey);
                    if (lastKey == -7) {
                        buttonImages = null;
                        gameState = 20;
                        break;
                    } else if (lastKey == -3) {
                        selectedButton = 0;
                        break;
                    } else if (lastKey == -4) {
                        selectedButton = 1;
                        break;
                    } else if (lastKey == -5 || lastKey == 53) {
                        itemConfirmHeld = true;
                        break;
                    } else {
                        break;
                    }
                case 23:
                    lastKey = mapKeyCode(lastKey);
                    if (lastKey == -7 && this.skillsPanel.state == 0) {
                        initGameMenu();
                        this.skillsPanel.onKey(-6);
                        this.skillsPanel.endCode = 15;
                        this.menuSlider.selection = 3;
                        break;
                    } else if (lastKey == -4) {
                        this.itemIndex++;
                        if (this.itemIndex > 7) {
                            this.itemIndex = 7;
                            break;
                        }
                    } else if (lastKey == -3) {
                        this.itemIndex--;
                        if (this.itemIndex < 0) {
                            this.itemIndex = 0;
                            break;
                        }
                    } else if (lastKey == -1) {
                        if (this.itemIndex >= 3 && this.itemIndex <= 7) {
                            this.itemIndex -= 3;
                            break;
                        } else if (this.itemIndex == 2) {
                            this.itemIndex -= 2;
                            break;
                        }
                    } else if (lastKey == -2) {
                        if (this.itemIndex <= 4) {
                            this.itemIndex += 3;
                            break;
                        }
                    } else if (lastKey == -5) {
                        openInfoDialog(-1);
                        gameState = 19;
                        break;
                    }
                    break;
                case 24:
                    if (lastKey == -7 && this.taskPanel.state == 0) {
                        initGameMenu();
                        this.taskPanel.onKey(-6);
                        this.taskPanel.endCode = 15;
                        this.menuSlider.selection = 4;
                    }
                    break;
                case 30:
                case 34:
                    boxImages = null;
                    gameState = previousState;
                    break;
                case 99:
                    gameState = 4;
                    break;
            }
        } else {
            // code entry: digit keys set the current code slot
            switch (lastKey) {
                case 48:
                    // The digit keys 48 to 57 store the values 0 to 9 in enteredCode at codeIndex.
                    // codeIndex is not advanced here.
                    this.enteredCode[this.codeIndex] = 0;
                    break;
                case 49:
                    this.enteredCode[this.codeIndex] = 1;
                    break;
                case 50:
                    this.enteredCode[this.codeIndex] = 2;
                    break;
                case 51:
                    this.enteredCode[this.codeIndex] = 3;
                    break;
                case 52:
                    this.enteredCode[this.codeIndex] = 4;
                    break;
                case 53:
                    this.enteredCode[this.codeIndex] = 5;
                    break;
                case 54:
                    this.enteredCode[this.codeIndex] = 6;
                    break;
                case 55:
                    this.enteredCode[this.codeIndex] = 7;
                    break;
                case 56:
                    this.enteredCode[this.codeIndex] = 8;
                    break;
                case 57:
                    this.enteredCode[this.codeIndex] = 9;
                    break;
            }
        }
        this.keyPending = false;
    }

    public static boolean runningFlag;
    public static int globalCounter;
    public static int[] globalValues;
    public static String popupMessage = "没有保存的游戏";
    public static final String[] skillStatusTexts = {"不能升级", "可以升级"};
    public static final String[] skillLabels = {"威力：", "耗法：", "最大等级：", "学习所需技能点："};
    public static final String[] itemLabels = {"说明", "用途"};
    public static final String[] equipStatLabels = {"生命上限", "攻击", "防御", "必杀", "需要等级"};
    public static final String[] potionStatLabels = {"生命", "法力"};
    public static String[] textTable;
    public static final String[][] itemData = {{"", "木剑", "普通的剑", "攻击装备"}, {"", "布衣", "普通的衣服", "防御装备"}, {"", "布帽", "普通的帽子", "防御装备"}, {"", "草鞋", "普通的鞋", "防御装备"}, {"", "铁剑", "锋利的剑", "攻击装备"}, {"", "宝剑", "名剑", "攻击装备"}, {"", "神剑", "传说之剑", "攻击装备"}, {"", "仙剑", "仙人之剑", "攻击装备"}};
    public static final int[][] equipStatTable = {{1, 0, 3, 0, 0, 50, 1}, {0, 10, 0, 2, 0, 40, 1}, {2, 5, 0, 1, 0, 30, 1}, {3, 5, 0, 1, 0, 30, 1}, {1, 0, 6, 0, 10, 100, 2}, {1, 0, 9, 0, 10, 200, 3}, {1, 0, 12, 0, 20, 400, 4}, {1, 0, 15, 0, 20, 800, 5}};
    public static final int[][] potionStatTable = {{0, 30, 0, 0, 0, 10}, {0, 60, 0, 0, 0, 20}, {0, 100, 0, 0, 0, 40}, {1, 0, 0, 0, 20, 10}, {1, 0, 0, 0, 40, 20}, {1, 0, 0, 0, 80, 40}, {0, 200, 0, 0, 0, 100}, {1, 0, 0, 0, 150, 100}};
    public boolean firePressed;
    public boolean leftSoftPressed;
    public boolean rightSoftPressed;
    public static Image menuCursorImage;
    public static Image[] miscImages;
    public static Image[] gameMenuImages;
    public boolean pushBackMode;
    public boolean contactFlag;
    public static final int infoTextBottom = 26 + 3 * lineHeight;
    public int bufferStartCol;
    public int bufferStartRow;
    public int bufferEndCol;
    public int bufferEndRow;
    public int infoScroll;

    // mode -1: skill, 0: equipment, 1..3: consumables, 4..5: equipment at half price
    public void openInfoDialog(int mode) {
        stateTick = 0;
        selectedButton = 0;
        infoScroll = 0;
        previousState = gameState;
        int itemId = 0;
        try {
            boxImages = new Image[8];
            for (int i = 0; i < 8; i++) {
                boxImages[i] = Image.createImage(new StringBuffer().append("/list").append(i).append(".png").toString());
            }
        } catch (Exception ignored) {}
        buttonImages = new Image[2];
        buttonImages[0] = loadImage("/select.png");
        buttonImages[1] = loadImage("/use.png");
        if (mode == -1) {
            String status = skillStatusTexts[0];
            upgradeOffered = 0;
            selectedButton = 1;
            if (skillLevels[itemIndex] >= skillStats[itemIndex][2]) {
                status = "\u5df2\u7ecf\u8fbe\u5230\u6700\u5927\u7b49\u7ea7\uff0c\u4e0d\u80fd\u518d\u5347\u7ea7";
            }
            if (itemIndex <= learnedSkillCount && skillLevels[itemIndex] < skillStats[itemIndex][2]) {
                status = skillStatusTexts[1];
                upgradeOffered = 1;
                selectedButton = 0;
            }
            String text = new StringBuffer().append(skillNames[itemIndex][1]).append('\n').append(skillLabels[0]).append(skillStats[itemIndex][0]).append('\n')
                    .append(skillLabels[1]).append(skillStats[itemIndex][1]).append('\n').append(skillLabels[2]).append(skillStats[itemIndex][2]).append('\n')
                    .append("\u6280\u80fd\u7b49\u7ea7\uff1a").append(skillLevels[itemIndex]).append('\n').append(status).append('\n')
                    .toString();
            if (skillLevels[itemIndex] == 0) {
                text = new StringBuffer().append(text).append(skillLabels[3]).append(skillStats[itemIndex][3]).append('\n').toString();
            }
            helpText = wrapText(text, 100);
            gameState = 19;
        } else if (mode == 0) {
            // Cursor values 0..3 are the equipped slots; higher values point into the bag, offset
            // by bagBase. Item arrays store one-based ids, so 1 is subtracted to index the stat
            // tables.
            if (equipCursor < 4) {
                itemId = equippedItems[equipCursor] - 1;
            } else {
                itemId = bagPage[bagCursor - bagBase] - 1;
            }
            gameState = 18;
        } else if (mode == 1) {
            itemId = itemPage[itemCursor - itemTopRow * 3] - 1;
            gameState = 21;
        }
        if (mode != 0 && mode != 4 && mode != 5) {
            if (mode >= 1 && mode <= 3) {
                int price = potionStatTable[itemId][5];
                // Mode 2 shows the sell price, half of potionStatTable[][5], with integer division: 15
                // becomes 7.
                if (mode == 2) {
                    price /= 2;
                }
                String effect = "";
                if (potionStatTable[itemId][0] == 0) {
                    effect = new StringBuffer().append(potionStatLabels[0]).append("\uff1a").append("+").append(potionStatTable[itemId][1]).append("\n")
                            .toString();
                } else if (potionStatTable[itemId][0] == 1) {
                    effect = new StringBuffer().append(potionStatLabels[1]).append("\uff1a").append("+").append(potionStatTable[itemId][4]).append("\n")
                            .toString();
                }
                helpText = wrapText(new StringBuffer().append(itemLabels[0]).append("\uff1a").append(itemNames[itemId][1]).append("\n").append(itemLabels[1])
                        .append("\uff1a").append(itemNames[itemId][2]).append("\n").append(effect).append("\u4ef7\u683c")
                        .append("\uff1a").append(price).append("\u91d1\u5e01").toString(), 100);
            }
        } else {
            int price = equipStatTable[itemId][5];
            // Mode 4 halves the equipment price from equipStatTable[][5] in the same way.
            if (mode == 4) {
                price /= 2;
            }
            helpText = wrapText(new StringBuffer().append(itemLabels[0]).append("\uff1a").append(itemData[itemId][2]).append("\n").append(itemLabels[1])
                    .append("\uff1a").append(itemData[itemId][3]).append("\n").append(equipStatLabels[0]).append("\uff1a").append("+")
                    .append(equipStatTable[itemId][1]).append("\n").append(equipStatLabels[1]).append("\uff1a").append("+").append(equipStatTable[itemId][2])
                    .append("\n").append(equipStatLabels[2]).append("\uff1a").append("+").append(equipStatTable[itemId][3]).append("\n").append(equipStatLabels[3])
                    .append("\uff1a").append(equipStatTable[itemId][4]).append("\n").append(equipStatLabels[4]).append("\uff1a").append(equipStatTable[itemId][6])
                    .append("\n").append("\u4ef7\u683c").append("\uff1a").append(price).append("\u91d1\u5e01").toString(),
                    100);
        }
        dialogWidth = 138;
        dialogHeight = infoTextBottom + lineHeight + 20;
    }

    public void openMessageDialog(int type) {
        try {
            boxImages = new Image[8];
            for (int i = 0; i < 8; i++) {
                boxImages[i] = Image.createImage(new StringBuffer().append("/list").append(i).append(".png").toString());
            }
        } catch (Exception ignored) {}
        if (type == -2) {
            stateTick = 0;
            dialogWidth = smallFont.stringWidth(skillPointTexts[0]) + 18;
            dialogHeight = skillPointTexts.length * lineHeight + 20;
            gameState = 34;
        } else if (type == -1) {
            stateTick = 0;
            dialogWidth = smallFont.stringWidth("\u4efb\u52a1\u5b8c\u6210\uff01") + 18;
            dialogHeight = lineHeight + 20;
            gameState = 33;
        } else if (type == 0) {
            stateTick = 0;
            dialogWidth = smallFont.stringWidth("\u6218\u6597\u5931\u8d25") + 18;
            dialogHeight = lineHeight + 20;
            gameState = 13;
        } else if (type == 2) {
            dialogWidth = smallFont.stringWidth("\u7b49\u7ea7\u4e0d\u591f\uff01") + 18;
            dialogHeight = lineHeight + 20;
            gameState = 30;
        } else if (type == 4) {
            dialogWidth = smallFont.stringWidth("\u6b63\u5728\u4fdd\u5b58\u6570\u636e...") + 18;
            dialogHeight = lineHeight + 20;
            stateTick = 0;
            gameState = 32;
        }
    }

    // Draws text from a strip of glyphs: digits, then '/', '+', '*' at 10 and '%', '-', '#' at 11
    public void drawNumber(String text, Image digits, int x, int y, int glyphWidth) {
        int offset = 0;
        int height = digits.getHeight();
        for (int i = 0; i < text.length(); i++) {
            int glyph;
            if (text.charAt(i) != '/' && text.charAt(i) != '+' && text.charAt(i) != '*') {
                if (text.charAt(i) != '%' && text.charAt(i) != '-' && text.charAt(i) != '#') {
                    glyph = text.charAt(i) - 48;
                } else {
                    glyph = 11;
                }
            } else {
                glyph = 10;
            }
            graphics.setClip(x + i * glyphWidth, y, glyphWidth, height);
            graphics.drawImage(digits, x + (i - glyph) * glyphWidth, y, 20);
        }
    }

    public Image[] loadPlayerImages() {
        Image[] images = new Image[2];
        for (int i = 0; i < 2; i++) {
            images[i] = loadImage(new StringBuffer().append("/p").append(i).append(".png").toString());
        }
        return images;
    }

    public void initGameMenu() {
        menuCursorImage = loadImage("/dao.png");
        gameMenuImages = new Image[1];
        gameMenuImages[0] = loadImage("/gameMenu.png");
        menuSlider = new AnimatedSprite(gameMenuImages, null, 0, screenHeight + gameMenuImages[0].getHeight(), 0, screenHeight - gameMenuImages[0].getHeight(), 0, -5, 20, (byte) 1);
        frameSet = loadPlayerImages();
        gameState = 15;
        stateTick = 0;
    }

    /**
     * Releasing any key clears every direction and soft key. confirmPanelButton runs only if a
     * fire, skill or action hold was active, after those flags are cleared.
     */
    protected final void keyReleased(int keyCode) {
        if (skillConfirmHeld || equipConfirmHeld || itemConfirmHeld) {
            itemConfirmHeld = false;
            equipConfirmHeld = false;
            skillConfirmHeld = false;
            confirmPanelButton();
        }
        keyPending = false;
        rightSoftPressed = false;
        leftSoftPressed = false;
        firePressed = false;
        rightPressed = false;
        leftPressed = false;
        downPressed = false;
        upPressed = false;
    }

    public void handleDiagonalMove() {
        if (upPressed && leftPressed) {
            movePlayer(5);
        } else if (upPressed && rightPressed) {
            movePlayer(6);
        } else if (downPressed && leftPressed) {
            movePlayer(7);
        } else if (downPressed && rightPressed) {
            movePlayer(8);
        } else if (player.state == 0) {
            player.state = 4;
            player.frameCol = 2;
        }
    }

    /**
     * Whether the enemy's last step ran into the player: checkMove sets dirty on that contact.
     */
    public boolean touchesPlayer(CharacterSprite enemy) {
        contactFlag = dirty;
        return contactFlag;
    }

    // On contact the enemy strikes; collideActors lands the blow.
    public void hitPlayer(CharacterSprite enemy) {
        enemy.setState((byte) 1);
    }

    public boolean updateEnemy(CharacterSprite enemy) {
        if (!enemy.finished && enemy.active) {
            int distX = Math.abs(enemy.offsetX - player.offsetX) / tileW;
            int distY = Math.abs(enemy.offsetY - player.offsetY) / tileH;
            if ((distX <= 2 && distY <= 2 && (enemy.kind > 4 || enemy.kind < 10) || distX <= 4 && distY <= 4 && (enemy.kind == 5 || enemy.kind == 6)
                    || enemy.kind == 11 || enemy.kind == 12 || enemy.kind == 13) && (enemy.kind != 11 || stateTick % 400 <= 100 || stateTick % 400 >= 200)) {
                // head diagonally toward the player
                if (enemy.offsetX > player.offsetX && enemy.offsetY > player.offsetY) {
                    enemy.setAction(5);
                } else if (enemy.offsetX > player.offsetX && enemy.offsetY < player.offsetY) {
                    enemy.setAction(7);
                } else if (enemy.offsetX < player.offsetX && enemy.offsetY < player.offsetY) {
                    enemy.setAction(8);
                } else if (enemy.offsetX < player.offsetX && enemy.offsetY > player.offsetY) {
                    enemy.setAction(6);
                }
            } else if (enemy.kind != 13 && enemy.kind != 11 && stateTick % 5 == 0) {
                enemy.setAction(Math.abs(random.nextInt() % 4) + 5);
            }
            byte savedDirection = enemy.actionId;
            int attacking = 0;
            for (int i = 0; i < enemy.stepDirections.length; i++) {
                enemy.move(enemy.stepDirections[i]);
                if (touchesPlayer(enemy)) {
                    int pushDirection = 1;
                    if (pushBackMode) {
                        switch (enemy.actionId) {
                            case 1:
                                pushDirection = 2;
                                break;
                            case 2:
                                pushDirection = 1;
                                break;
                            case 3:
                                pushDirection = 4;
                                break;
                            case 4:
                                pushDirection = 3;
                                break;
                            default:
                                break;
                        }
                        applyMove(enemy, (byte) pushDirection);
                    } else if (enemy.kind != 5 && enemy.kind != 6 && (enemy.kind != 11 || stateTick % 400 <= 100 || stateTick % 400 >= 200)
                            && (enemy.kind != 12 || stateTick % 400 <= 300 || stateTick % 400 >= 400) && (enemy.kind != 13
                            || (stateTick % 400 <= 100 || stateTick % 400 >= 200) && (stateTick % 400 <= 250 || stateTick % 400 >= 320))) {
                        hitPlayer(enemy);
                    }
                }
                if (contactFlag) {
                    attacking = 1;
                }
            }
            enemy.setAction(savedDirection);
            if (distX <= 4 && distY <= 4 && (enemy.kind == 5 || enemy.kind == 6) && stateTick % 8 == 0) {
                attacking = 1;
                enemy.shotKind = 8;
                spawnShot(enemy);
            }
            if (enemy.kind == 11 && stateTick % 400 > 100 && stateTick % 400 < 200 && stateTick % 10 == 0) {
                attacking = 1;
                enemy.shotKind = 9;
                spawnShot(enemy);
            }
            if (enemy.kind == 12 && stateTick % 400 > 100 && stateTick % 400 < 200 && stateTick % 10 == 0) {
                attacking = 1;
                enemy.shotKind = 10;
                spawnShot(enemy);
            }
            if (enemy.kind == 13 && stateTick % 400 > 100 && stateTick % 400 < 200 && stateTick % 10 == 0) {
                attacking = 1;
                enemy.shotKind = 11;
                spawnShot(enemy);
            }
            if (enemy.kind == 13 && stateTick % 400 == 0) {
                attacking = 1;
                enemy.shotKind = 12;
                spawnShot(enemy);
            }
            if (enemy.kind == 11 && stateTick % 400 > 300 && stateTick % 400 < 400) {
                enemy.walkSpeed = 4;
                attacking = 1;
            } else if (enemy.kind == 11) {
                enemy.walkSpeed = 2;
            }
            if (enemy.kind == 12 && stateTick % 400 == 300) {
                byte aliveCount = 0;
                for (int i = 0; i < unitCount; i++) {
                    if (actors[i].kind >= 5 && actors[i].kind <= 13 && !actors[i].finished) {
                        aliveCount++;
                    }
                }
                if (aliveCount <= 20) {
                    spawnSprite(Math.abs(random.nextInt() % 5) + 5, 6, Math.abs(random.nextInt() % 8) + 10,
                            Math.abs(random.nextInt() % 6) + 5, "", "");
                    spawnSprite(Math.abs(random.nextInt() % 5) + 5, 6, Math.abs(random.nextInt() % 8) + 10,
                            Math.abs(random.nextInt() % 6) + 5, "", "");
                    spawnSprite(Math.abs(random.nextInt() % 5) + 5, 6, Math.abs(random.nextInt() % 8) + 10,
                            Math.abs(random.nextInt() % 6) + 5, "", "");
                    spawnSprite(Math.abs(random.nextInt() % 5) + 5, 6, Math.abs(random.nextInt() % 8) + 10,
                            Math.abs(random.nextInt() % 6) + 5, "", "");
                }
            }
            if (enemy.kind == 13 && stateTick % 400 == 250) {
                byte aliveCount = 0;
                for (int i = 0; i < unitCount; i++) {
                    if (actors[i].kind >= 5 && actors[i].kind <= 13 && !actors[i].finished) {
                        aliveCount++;
                    }
                }
                if (aliveCount <= 20) {
                    spawnSprite(Math.abs(random.nextInt() % 2) + 11, 6, Math.abs(random.nextInt() % 8) + 14,
                            Math.abs(random.nextInt() % 6) + 7, "", "");
                }
            }
            if (enemy.kind == 12 && stateTick % 400 > 100 && stateTick % 400 < 200) {
                enemy.walkSpeed = 3;
                attacking = 1;
            } else if (enemy.kind == 12) {
                enemy.walkSpeed = 1;
            }
            if (attacking != 0) {
                enemy.setState((byte) 1);
            }
            return false;
        }
        return false;
    }

    // Redraws only the tile rows and columns that scrolled into view, then blits the wrapped buffer
    public void drawMap() {
        int firstCol = -offsetX / tileW;
        int lastCol = firstCol + bufferCols - 1;
        int firstRow = -offsetY / tileH;
        int lastRow = firstRow + bufferRows - 1;
        if (fullMapRedraw) {
            fullMapRedraw = false;
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
            drawTiles(firstCol, firstRow, lastCol, lastRow);
            bufferStartCol = firstCol;
            bufferEndCol = lastCol;
            bufferStartRow = firstRow;
            bufferEndRow = lastRow;
        }
        if (bufferStartCol != firstCol) {
            int from;
            int to;
            if (firstCol < bufferStartCol) {
                from = firstCol;
                to = bufferStartCol - 1;
            } else {
                from = bufferEndCol + 1;
                to = lastCol;
            }
            drawTiles(from, bufferStartRow, to, bufferEndRow);
            bufferStartCol = firstCol;
            bufferEndCol = lastCol;
        }
        if (bufferStartRow != firstRow) {
            int from;
            int to;
            if (firstRow < bufferStartRow) {
                from = firstRow;
                to = bufferStartRow - 1;
            } else {
                from = bufferEndRow + 1;
                to = lastRow;
            }
            drawTiles(bufferStartCol, from, bufferEndCol, to);
            bufferStartRow = firstRow;
            bufferEndRow = lastRow;
        }
        int left = -offsetX % bufferWidth;
        int right = (-offsetX + screenWidth) % bufferWidth;
        int top = -offsetY % bufferHeight;
        int bottom = (-offsetY + screenHeight) % bufferHeight;
        if (right > left) {
            if (bottom > top) {
                graphics.drawImage(mapBuffer, -left, -top, 20);
            } else {
                graphics.setClip(0, 0, screenWidth, bufferHeight - top);
                graphics.drawImage(mapBuffer, -left, -top, 20);
                graphics.setClip(0, bufferHeight - top, screenWidth, bottom);
                graphics.drawImage(mapBuffer, -left, bufferHeight - top, 20);
            }
        } else if (bottom > top) {
            graphics.setClip(0, 0, bufferWidth - left, screenHeight);
            graphics.drawImage(mapBuffer, -left, -top, 20);
            graphics.setClip(bufferWidth - left, 0, right, screenHeight);
            graphics.drawImage(mapBuffer, bufferWidth - left, -top, 20);
        } else {
            graphics.setClip(0, 0, bufferWidth - left, bufferHeight - top);
            graphics.drawImage(mapBuffer, -left, -top, 20);
            graphics.setClip(bufferWidth - left, 0, right, bufferHeight - top);
            graphics.drawImage(mapBuffer, bufferWidth - left, -top, 20);
            graphics.setClip(0, bufferHeight - top, bufferWidth - left, bottom);
            graphics.drawImage(mapBuffer, -left, bufferHeight - top, 20);
            graphics.setClip(bufferWidth - left, bufferHeight - top, right, bottom);
            graphics.drawImage(mapBuffer, bufferWidth - left, bufferHeight - top, 20);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Tile ids are one-based, and a negative id is drawn as its magnitude. Ground id 0 is filled
     * with black, the colour set just below. An object tile is drawn only when it is nonzero and
     * below tileCount.
     */
    public void drawTiles(int fromCol, int fromRow, int toCol, int toRow) {
        int tilesPerRow = tilesetImage.getWidth() / tileW;
        bufferGraphics.setColor(0);
        for (int col = fromCol; col <= toCol; col++) {
            if (col >= 0 && col < mapCols) {
                int destX = col % bufferCols * tileW;
                for (int row = fromRow; row <= toRow; row++) {
                    if (row >= 0 && row < mapRows) {
                        int destY = row % bufferRows * tileH;
                        int groundTile = groundTiles[col][row];
                        if (groundTile < 0) {
                            groundTile *= -1;
                        }
                        int groundSrcX = (groundTile - 1) % tilesPerRow * tileW;
                        int groundSrcY = (groundTile - 1) / tilesPerRow * tileH;
                        bufferGraphics.setClip(destX, destY, tileW, tileH);
                        if (groundTile != 0) {
                            bufferGraphics.setClip(destX, destY, tileW, tileH);
                            bufferGraphics.drawImage(tilesetImage, destX - groundSrcX, destY - groundSrcY, 0);
                        } else {
                            bufferGraphics.fillRect(destX, destY, tileW, tileH);
                        }
                        int objectTile = objectTiles[col][row];
                        if (objectTile < 0) {
                            objectTile *= -1;
                        }
                        int objectSrcX = (objectTile - 1) % tilesPerRow * tileW;
                        int objectSrcY = (objectTile - 1) / tilesPerRow * tileH;
                        if (objectTile != 0 && objectTile <= tileCount - 1) {
                            bufferGraphics.setClip(destX, destY, tileW, tileH);
                            bufferGraphics.drawImage(tilesetImage, destX - objectSrcX, destY - objectSrcY, 0);
                        }
                    }
                }
            }
        }
    }

    private void drawLoadingBar(Graphics graphics) {
        int barY = screenHeight - 50;
        int width = screenWidth;
        int barHeight = 10;
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, barY, stateTick * screenWidth / 12, barHeight);
        graphics.setColor(16777215);
        graphics.drawRect(-1, barY, width + 2, barHeight);
    }

    public void drawSoundPrompt(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(-1);
        graphics.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3", screenWidth >> 1, screenHeight >> 1, 17);
        graphics.drawString("\u5f00\u542f", 0, screenHeight - 2, 36);
        graphics.drawString("\u5173\u95ed", screenWidth, screenHeight - 2, 40);
    }

    public void drawPopup(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(12259541);
        graphics.fillRect((screenWidth - smallFont.stringWidth(popupMessage) >> 1) - 11, 65, smallFont.stringWidth(popupMessage) + 20, lineHeight + 18);
        graphics.setColor(0);
        graphics.fillRect((screenWidth - smallFont.stringWidth(popupMessage) >> 1) - 9, 67, smallFont.stringWidth(popupMessage) + 16, lineHeight + 14);
        graphics.setColor(-1);
        graphics.drawString(popupMessage, (screenWidth - smallFont.stringWidth(popupMessage) >> 1) + 1, 73, 0);
        if (stateTick > 10) {
            gameState = 4;
        }
    }

    public static int storyPage;
    public static int storyEndTimer;
    public static int storyPageRows;
    public static int[] introSteps = new int[4];
    public static final String[] onOffTexts = {"关", "开"};
    public static final int fontSize = font.charWidth('字');
    public int portraitSide;
    public static int redrawCount;

    private int dialogBoxOffset,
            slideX;

    private int messageBoxInset;
    public int puzzleBarHeight;

    public int bottomBarHeight;
    public String[] messageLines;

    public int storyRevealCount;

    private static String[] decodedStrings = new String[20];
    private int cipherCounter = 0;
    private Image logoImage;
    private long byteCount;

    protected final void paint(Graphics surface) {
        //初始化阶段：每帧解码一条字符串，并居中绘制标志图
        if (authLevel < 1) {
            if (cipherCounter < 20) {
                decodedStrings[cipherCounter] = decodeString(decodedStrings[cipherCounter]);
                cipherCounter++;
            }
            surface.setColor(0);
            surface.fillRect(0, 0, getWidth(), getHeight());

            surface.setColor(0xFFFFFF);
            if (logoImage != null) {
                surface.drawImage(logoImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }

        if (surface == null) {
            return;
        }
        System.out.println("state = " + gameState);
        graphics = surface;
        graphics.setFont(smallFont);
        switch (gameState) {
            case -2:
                drawSoundPrompt(surface);
                break;
            case 1:
                if (frameCount < 30) {
                    if (bootLogoImage != null) {
                        graphics.setColor(0xFFFFFF);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(bootLogoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (frameCount >= 30 && frameCount < 60) {
                    if (bootSpImage != null) {
                        graphics.setColor(0xFFFFFF);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(bootSpImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 2:
                backgroundOffset--;
                if (backgroundOffset == -(backgroundImages[0].getWidth())) {
                    backgroundOffset = 0;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(backgroundImages[0], 0 + backgroundOffset, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(backgroundImages[0], backgroundImages[0].getWidth() + backgroundOffset, 0, Graphics.TOP | Graphics.LEFT);
                {
                    //提示文字闪烁
                    if (stateTick % 4 < 2) {
                        int strWidth = smallFont.stringWidth("按任意键继续");
                        int XST = (screenWidth - strWidth) / 2 - 24 - 5;
                        int YST = screenHeight - 52;
                        surface.setClip(XST + 24 + 5, YST + 2 + 5, strWidth, 25);
                        drawOutlinedString("按任意键继续", XST + 24 + 5, YST + 2 + 5, 0xD62503, 0xFFFF00);
                    }
                }
                graphics.setColor(255, 255, 255);
                if (storyLines == null) {
                    storyLines = wrapText("商朝末年,纣王喜好饮酒，贪于女色，宠爱妲己，为了讨得其的喜欢，大兴土木，扩建沙丘的宫殿苑囿；又以酒为池，悬肉为林极尽奢靡；还极其残忍的发明了“炮烙”之刑。种种暴虐，最终导致他陷于众叛亲离、民怨沸腾的孤立境地，商王朝的统治已岌岌可危。这时候在西方，一个新兴的国家西周正在崛起。姬昌继位后，他表面上服从商的统治，暗中积蓄力量，进行灭商的准备工作。他修德行义，礼贤下士，吸引一大批仁人志士前来投奔，增强实力。姬昌死后，其子姬发继承他的事业。时机成熟后，姬发在姜尚的佐下，率领大军讨伐殷商。", fontSize);
                }
                if (shownStoryLines == null) {
                    // shownStoryLines is sized from storyLines on first use only. If storyLines is later replaced
                    // with a longer array, the copy loop below would overrun shownStoryLines.
                    shownStoryLines = new String[storyLines.length];
                }
                for (int lineIndex = 0; lineIndex < storyLines.length; lineIndex++) {
                    shownStoryLines[lineIndex] = storyLines[lineIndex];
                }
                // storyRevealCount reveals one more wrapped line per frame. Once every line is shown,
                // storyEndTimer counts 30 more frames before the state moves to 4 and the counters
                // reset.
                if (storyRevealCount < shownStoryLines.length) {
                    storyRevealCount++;
                } else {
                    storyEndTimer++;
                    if (storyEndTimer > 30) {
                        gameState = 4;
                        storyEndTimer = 0;
                        storyRevealCount = 0;
                        storyPage = 0;
                    }
                }
                // When storyRevealCount is a multiple of storyColumns * storyPageRows, the text scrolls up by one
                // page, storyPageRows rows each holding storyColumns lines. Both factors must be non-zero
                // or this modulo throws ArithmeticException.
                if (storyRevealCount % (storyColumns * storyPageRows) == 0 && storyRevealCount < shownStoryLines.length) {
                    storyPage++;
                }
                surface.setClip(0, 20, screenWidth, screenHeight);
                // Lines are laid out storyColumns per row, 20 pixels apart horizontally. The row is
                // shifted up by storyPageRows rows per page.
                for (int lineIdx = 0; lineIdx < storyRevealCount; lineIdx++) {
                    drawText(shownStoryLines[lineIdx],
                            (lineIdx % storyColumns) * 20 + 10,
                            20 + lineHeight * (lineIdx / storyColumns - storyPageRows * storyPage));
                }
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawItemPanel(helpText, 0, 0, screenWidth, screenHeight);
                break;
            case 4:
                // The intro runs as a step machine in introSteps[0]. Step 0 raises
                // backgroundImages[1] by 2 pixels per frame until it is fully in view. Step 1
                // drops backgroundImages[2] by 4 pixels per frame until it passes screenHeight.
                // Step 2 widens a centred clip by 3 pixels per side per frame past half the screen
                // width. Step 3 holds and sets titleMenuReady.
                switch (introSteps[0]) {
                    case 0:
                        introSteps[1] += 2;
                        if (introSteps[1] > backgroundImages[1].getHeight()) {
                            introSteps[0] = 1;
                        }
                        break;
                    case 1:
                        introSteps[2] += 4;
                        if (introSteps[2] > screenHeight) {
                            introSteps[0] = 2;
                        }
                        break;
                    case 2:
                        introSteps[3] += 3;
                        if (introSteps[3] > screenWidth / 2) {
                            {
                                introSteps[0] = 3;
                            }
                        }
                        break;
                    case 3:
                        titleMenuReady = true;
                        break;
                    default:
                        break;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(backgroundImages[0], 0, 0, 0);
                graphics.drawImage(backgroundImages[1], 0, screenHeight - introSteps[1], 0);
                graphics.drawImage(backgroundImages[2], screenWidth - backgroundImages[2].getWidth(), -(backgroundImages[2].getHeight()) + introSteps[2], 0);
                if (introSteps[0] > 1) {
                    graphics.setClip(screenWidth / 2 - introSteps[3], 0, introSteps[3] * 2, backgroundImages[3].getHeight());
                    graphics.drawImage(backgroundImages[3], screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                }
                // titleMenuOffsets[2] is rewritten every frame from soundOn (24 when it is 1, 36
                // otherwise), so it is always current when titleMenuOffsets[menuCursor] is read below.
                if (soundOn == 1) {
                    titleMenuOffsets[2] = 24;
                } else {
                    titleMenuOffsets[2] = 36;
                }
                if (introSteps[0] == 3) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(arrowImages[1], screenWidth / 2, 210, Graphics.HCENTER | Graphics.TOP);
                    // The 12-pixel clip at y 215 shows only a slice of arrowImages[0]. The slice
                    // moves with titleMenuOffsets[menuCursor].
                    graphics.setClip(0, 215, screenWidth, 12);
                    graphics.drawImage(arrowImages[0], screenWidth / 2, 215 - titleMenuOffsets[menuCursor], Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case 6:
            case 8:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
            case 30:
            case 32:
            case 33:
            case 34:
                if (gameState == 6 || gameState == 11 || gameState == 12 || gameState == 8 || gameState == 15
                        || (gameState == 16 && statusPanel.state != 0) || (gameState == 17 && equipPanel.state != 0)
                        || (gameState == 20 && itemsPanel.state != 0) || (gameState == 23 && skillsPanel.state != 0)
                        || (gameState == 24 && taskPanel.state != 0) || gameState == 34 || gameState == 13
                        || gameState == 33 || gameState == 32) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawMap();
                    if (codePuzzleActive || bottomBarVisible) {
                        if (stateTick % 3 == 0) {
                            graphics.setColor(0xFFFFFF);
                        } else if (stateTick % 3 == 1) {
                            graphics.setColor(0);
                        }
                        if (stateTick % 3 != 2) {
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        }
                    }

                    runLevelUpEffect();
                    runCodePuzzle();

                    //按纵向位置排序后依次绘制可见角色
                    int order[] = new int[unitCount];
                    int depthKeys[] = new int[unitCount];
                    int visibleCount = 0;
                    for (int i = 0; i < depthKeys.length; i++) {
                        if (isOnScreen(actors[i])) {
                            depthKeys[visibleCount] = actors[i].offsetY + actors[i].frameHeight;
                            order[visibleCount] = i;
                            visibleCount++;
                        }
                    }
                    for (int i = 0; i < visibleCount; i++) {
                        for (int j = i + 1; j < visibleCount; j++) {
                            if (depthKeys[i] > depthKeys[j]) {
                                int keyTemp = depthKeys[i];
                                depthKeys[i] = depthKeys[j];
                                depthKeys[j] = keyTemp;
                                int orderTemp = order[i];
                                order[i] = order[j];
                                order[j] = orderTemp;
                            }
                        }
                    }
                    for (int i = 0; i < visibleCount; i++) {
                        // Kind 23 actors are skipped in the main pass. They are drawn straight
                        // after the kind 20 actor whose chestId equals their parentChestId, so they
                        // always layer just above it.
                        if (actors[order[i]].kind != 23) {
                            actors[order[i]].draw(offsetX, offsetY);
                            if (actors[order[i]].kind == 20) {
                                for (int j = 0; j < 200; j++) {
                                    if (actors[j].kind == 23 && actors[order[i]].chestId == actors[j].parentChestId) {
                                        actors[j].draw(offsetX, offsetY);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    for (int i = 0; i < effectCount; i++) {
                        if (effects[i] != null) {
                            effects[i].draw(offsetX, offsetY);
                        }
                    }
                    drawStatusBars();
                    drawStatusMessage();
                    drawMinimap();
                    drawItemColumn();
                    drawSkillColumn();
                    drawCastFail();
                    drawZeroWarning();
                }
                if (gameState == 11) {
                    drawMenu((screenWidth - dialogWidth) / 2, (screenHeight - dialogHeight) / 2);
                } else if (gameState == 13 || gameState == 33) {
                    // The lose or win box stays for 20 frames. Then the equipment, bag, quickSlots
                    // and save-footer buffers are replaced with zeroed arrays and the state moves
                    // to 31. The break leaves the outer switch, so nothing else is drawn on that
                    // frame.
                    if (stateTick >= 20) {
                        equippedItems = new byte[4];
                        bagItems = new byte[36];
                        quickSlots = new byte[36];
                        saveFooter = new byte[12];
                        gameState = 31;
                        stateTick = 0;
                        break;
                    }
                    drawPanel(boxImages, (screenWidth - dialogWidth) / 2, (screenHeight - dialogHeight) / 2, dialogWidth, dialogHeight);
                    graphics.setColor(0xD8D8D8);
                    graphics.setClip((screenWidth - dialogWidth) / 2, (screenHeight - dialogHeight) / 2, dialogWidth, dialogHeight);
                    String s;
                    if (gameState == 13) {
                        s = "战斗失败";
                    } else {
                        s = "任务完成！";
                    }
                    graphics.drawString(s, (screenWidth - dialogWidth) / 2 + 9, (screenHeight - dialogHeight) / 2 + 10, 20);
                }
                if (gameState == 8)//剧本演绎
                {
                    int boxHeight = 64;
                    // The dialog box first grows in by 2 per frame while dialogBoxOffset is
                    // negative. Only after that does the portrait slide in, 2 per frame of slideX
                    // times 7 pixels. Both offsets are expected to start negative and even so they
                    // land exactly on 0.
                    if (dialogBoxOffset < 0) {
                        dialogBoxOffset++;
                        dialogBoxOffset++;
                    } else if (slideX < 0) {
                        slideX++;
                        slideX++;
                    }
                    drawPanel(dialogBoxImages, 0, screenHeight - boxHeight - (dialogBoxOffset) * 2, screenWidth, boxHeight + dialogBoxOffset * 2);
                    graphics.setClip(0, screenHeight - boxHeight - speakerImage.getHeight(), screenWidth, speakerImage.getHeight() + boxHeight);
                    // portraitSide picks the side of the speaker portrait: 0 slides it in from the
                    // left, anything else from the right.
                    if (portraitSide == 0) {
                        graphics.drawImage(speakerImage, 0 + slideX * 7, screenHeight - boxHeight - speakerImage.getHeight(), 20);
                    } else {
                        graphics.drawImage(speakerImage, screenWidth - slideX * 7 - speakerImage.getWidth(), screenHeight - boxHeight - speakerImage.getHeight(), 20);
                    }

                    if (dialogEnded) {
                        // The continue arrow bobs by 1 pixel every 2 frames. It holds still on the
                        // last page, when the next line index would pass the end of speechLines.
                        int drawY = stateTick / 2 % 2;
                        if (speechTopLine + speechRow >= speechLines.length - 1) {
                            drawY = 0;
                        }
                        graphics.drawImage(nextArrowImage, screenWidth - nextArrowImage.getWidth() - 4, screenHeight - nextArrowImage.getHeight() - 4 + drawY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (slideX >= 0) {
                        graphics.setColor(0xFFFFFF);
                        // speechTopLine is the first of up to two visible lines and speechRow (0 or 1)
                        // is the line now being typed. charIndex counts the characters of that
                        // line shown so far.
                        if (speechRow == 0) {
                            graphics.drawString(speechLines[speechTopLine].substring(0, charIndex), 4, screenHeight - boxHeight + 4, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawString(speechLines[speechTopLine], 4, screenHeight - boxHeight + 4, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString(speechLines[speechTopLine + 1].substring(0, charIndex), 4, screenHeight - boxHeight + 4 + 20, Graphics.TOP | Graphics.LEFT);
                        }
                        if (charIndex <= speechLines[speechTopLine + speechRow].length() - 1) {
                            charIndex++;
                        } else {
                            speechRow++;
                            if (speechRow > 1 || speechTopLine + speechRow > speechLines.length - 1) {
                                speechRow--;
                                dialogEnded = true;
                            } else {
                                charIndex = 0;
                            }
                        }
                    }
                }
                switch (gameState) {
                    case 12: {
                        // The full-screen dialog opens from the middle by 16 pixels per frame from
                        // both edges. Text is only drawn once messageBoxInset reaches 0. A start value
                        // that is not a multiple of 16 goes negative for one frame before it is
                        // clamped.
                        if (messageBoxInset > 0) {
                            messageBoxInset -= 16;
                        } else {
                            messageBoxInset = 0;
                        }
                        drawPanel(dialogBoxImages, 0, messageBoxInset, screenWidth, screenHeight - (2 * messageBoxInset));
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(0xFFFFFF);
                        int textTop = (screenHeight - lineHeight * (messageLines.length)) / 2;
                        for (int line = 0; line < messageLines.length && messageBoxInset == 0; line++) {
                            graphics.drawString(messageLines[line], 4, textTop + lineHeight * line, 20);
                        }
                        break;
                    }  //dialog上下拉升
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 23:
                    case 24:
                    case 30:
                    case 32:
                    case 34: {
                        if (menuSlider != null) {
                            menuSlider.update();
                            menuSlider.paint();
                        }
                        if (statusPanel != null) {
                            statusPanel.update();
                            statusPanel.paint();
                        }
                        if (equipPanel != null) {
                            equipPanel.update();
                            if (gameState != 18) {
                                equipPanel.paint();
                            }
                        }
                        if (itemsPanel != null) {
                            itemsPanel.update();
                            if (gameState != 21) {
                                itemsPanel.paint();
                            }
                        }
                        if (skillsPanel != null) {
                            skillsPanel.update();
                            if (gameState != 19) {
                                skillsPanel.paint();
                            }
                        }
                        if (taskPanel != null) {
                            taskPanel.update();
                            taskPanel.paint();
                        }
                        if (gameState == 19 || gameState == 18 || gameState == 21) {
                            drawItemPanel(helpText, (screenWidth - dialogWidth) / 2, (screenHeight - dialogHeight) / 2, dialogWidth, dialogHeight);
                        }
                        if (gameState != 30 && gameState != 32 && gameState != 34) {
                            break;
                        }
                        int panelX = (screenWidth - dialogWidth) / 2;
                        int panelY = (screenHeight - dialogHeight) / 2;
                        drawPanel(boxImages, panelX, panelY, dialogWidth, dialogHeight);
                        graphics.setColor(0xD8D8D8);
                        graphics.setClip(panelX + 9, panelY + 10, dialogWidth, dialogHeight);
                        if (gameState == 34) {
                            graphics.drawString(skillPointTexts[0], panelX + 9, panelY + 10, 20);
                            graphics.drawString(skillPointTexts[1], panelX + 9, panelY + 10 + lineHeight, 20);
                        } else if (gameState == 30) {
                            graphics.drawString("等级不够！", panelX + 9, panelY + 10, 20);
                        } else if (gameState == 32) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.drawString("正在保存数据...", panelX + 9, panelY + 10, 20);
                            //第1帧保存，10帧后返回
                            if (stateTick != 1) {
                                if (stateTick > 10) {
                                    boxImages = null;
                                    gameState = 6;
                                }
                            } else {
                                saveRole();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 9:
                for (int i = 0; i < 10; i++) {
                    addEffect(new Attack(flowerImages[3], screenWidth / 2 + random.nextInt() % flowerImages[0].getWidth() - 4, 50 + random.nextInt() % 50, 0, 14, 0, (byte) 0, null));
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                for (int i = 0; i < effectCount; i++) {
                    if (effects[i] != null) {
                        effects[i].draw(offsetX, offsetY);
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // loadProgress is clamped so the progress bar never reaches full width while
                // loading. For example, loadProgressMax 10 caps it at 9, so the fill is 90% of
                // screenWidth - 40.
                if (loadProgress > loadProgressMax - 1) {
                    loadProgress = loadProgressMax - 1;
                }
                //进度条
                graphics.setColor(0xFF00);
                graphics.fillRect(20, screenHeight - 26, (screenWidth - 40) * loadProgress / loadProgressMax, 6);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(20, screenHeight - 26, screenWidth - 40, 6);
                break;
            case 31:
                drawLoadingBar(surface);
                break;
            case 99:
                graphics.drawImage(backgroundImages[0], 0, 0, 20);
                graphics.setColor(0xFFFFFF);
                if (storyLines == null) {
                    storyLines = wrapText("商朝末年,纣王喜好饮酒，贪于女色，宠爱妲己，为了讨得其的喜欢，大兴土木，扩建沙丘的宫殿苑囿；又以酒为池，悬肉为林极尽奢靡；还极其残忍的发明了“炮烙”之刑。种种暴虐，最终导致他陷于众叛亲离、民怨沸腾的孤立境地，商王朝的统治已岌岌可危。这时候在西方，一个新兴的国家西周正在崛起。姬昌继位后，他表面上服从商的统治，暗中积蓄力量，进行灭商的准备工作。他修德行义，礼贤下士，吸引一大批仁人志士前来投奔，增强实力。姬昌死后，其子姬发继承他的事业。时机成熟后，姬发在姜尚的佐下，率领大军讨伐殷商。", fontSize);
                }
                if (shownStoryLines == null) {
                    shownStoryLines = new String[storyLines.length];
                }
                for (int lineIndex = 0; lineIndex < storyLines.length; lineIndex++) {
                    shownStoryLines[lineIndex] = storyLines[lineIndex];
                }
                if (storyRevealCount < shownStoryLines.length) {
                    storyRevealCount++;
                } else {
                    storyEndTimer++;
                    if (storyEndTimer > 30) {
                        gameState = 4;
                    }
                }
                if (storyRevealCount % (storyColumns * ((screenHeight - 40) / lineHeight)) == 0
                        && storyRevealCount < shownStoryLines.length) {
                    storyPage++;
                }
                graphics.setClip(0, 20, screenWidth, screenHeight);
                switch (storyPage) {
                    case 0:
                        for (int lineIdx = 0; lineIdx < storyRevealCount; lineIdx++) {
                            drawText(shownStoryLines[lineIdx],
                                    (lineIdx % storyColumns) * 20 + 10,
                                    20 + lineHeight * (lineIdx / storyColumns));
                        }
                        break;
                    case 1:
                        for (int lineIdx = 0; lineIdx < storyRevealCount; lineIdx++) {
                            drawText(shownStoryLines[lineIdx],
                                    (lineIdx % storyColumns) * 20 + 10,
                                    20 + lineHeight * (lineIdx / storyColumns - (screenHeight - 40) / lineHeight));
                        }
                        break;
                    case 2:
                        for (int lineIdx = 0; lineIdx < storyRevealCount; lineIdx++) {
                            drawText(shownStoryLines[lineIdx],
                                    (lineIdx % storyColumns) * 20 + 10,
                                    20 + lineHeight * (lineIdx / storyColumns - (screenHeight - 40) / lineHeight * storyPage));
                        }
                        break;
                    case 3:
                        for (int lineIdx = 0; lineIdx < storyRevealCount; lineIdx++) {
                            drawText(shownStoryLines[lineIdx],
                                    (lineIdx % storyColumns) * 20 + 10,
                                    20 + lineHeight * (lineIdx / storyColumns - (screenHeight - 40) / lineHeight * storyPage));
                        }
                        break;
                    case 4:
                        for (int lineIdx = 0; lineIdx < storyRevealCount; lineIdx++) {
                            drawText(shownStoryLines[lineIdx],
                                    (lineIdx % storyColumns) * 20 + 10,
                                    20 + lineHeight * (lineIdx / storyColumns - (screenHeight - 40) / lineHeight * storyPage));
                        }
                        break;
                    case 5:
                        for (int lineIdx = 0; lineIdx < storyRevealCount; lineIdx++) {
                            drawText(shownStoryLines[lineIdx],
                                    (lineIdx % storyColumns) * 20 + 10,
                                    20 + lineHeight * (lineIdx / storyColumns - (screenHeight - 40) / lineHeight * storyPage));
                        }
                        break;
                    case 6:
                        for (int lineIdx = 0; lineIdx < storyRevealCount; lineIdx++) {
                            drawText(shownStoryLines[lineIdx],
                                    (lineIdx % storyColumns) * 20 + 10,
                                    20 + lineHeight * (lineIdx / storyColumns - (screenHeight - 40) / lineHeight * storyPage));
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 101:
                drawPopup(surface);
                break;

            case 111:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                break;
            default:
                break;
        }

        // Letterbox bars close in from the top and bottom by puzzleBarHeight. Once they are at least
        // 40 pixels tall, the four-key combo strip and its countdown bar are shown. The bar
        // shrinks from 40 pixels as barValue rises.
        if (codePuzzleActive) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, puzzleBarHeight);
            graphics.fillRect(0, screenHeight - puzzleBarHeight, screenWidth, puzzleBarHeight);
            if (puzzleBarHeight >= 40) {
                for (int i = 0; i < 4; i++) {
                    // attackImage is a strip of 12 equal frames. Each slot is clipped to one frame
                    // width, and the image is shifted left by specialCode[i] frames so only that
                    // frame shows.
                    graphics.setClip(screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12, lineHeight + 8, attackImage.getWidth() / 12, attackImage.getHeight());
                    graphics.drawImage(attackImage, screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12 - specialCode[i] * attackImage.getWidth() / 12, lineHeight + 8, 20);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                graphics.setColor(0xFF0000);
                graphics.fillRect(screenWidth / 2 - 2 * attackImage.getWidth() / 12, lineHeight * 2 + 10, 40 - barValue / 2, 4);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(screenWidth / 2 - 2 * attackImage.getWidth() / 12 - 1, lineHeight * 2 + 9, 42, 5);
                graphics.setColor(0);
            }
            for (int i = 0; i < codeIndex; i++) {
                graphics.setClip(screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12, screenHeight - (lineHeight + 8), attackImage.getWidth() / 12, attackImage.getHeight());
                graphics.drawImage(attackImage, screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12 - specialCode[i] * attackImage.getWidth() / 12, screenHeight - (lineHeight + 8), 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
        }
        if (bottomBarVisible) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, bottomBarHeight);
            graphics.fillRect(0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight);
            if (bottomBarHeight >= 40) {
                for (int i = 0; i < 4; i++) {
                    graphics.setClip(screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12, lineHeight + 8, attackImage.getWidth() / 12, attackImage.getHeight());
                    graphics.drawImage(attackImage, screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12 - specialCode[i] * attackImage.getWidth() / 12, lineHeight + 8, 20);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                graphics.setColor(0xFF0000);
                graphics.fillRect(screenWidth / 2 - 2 * attackImage.getWidth() / 12, lineHeight * 2 + 10, 40 - barValue / 2, 4);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(screenWidth / 2 - 2 * attackImage.getWidth() / 12 - 1, lineHeight * 2 + 9, 42, 5);
                graphics.setColor(0);
            }
        }

        if (gameState == 6) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFFFFFF);
            try {
                if (player.rage == 100 && stateTick % 4 > 1) {
                    //左下角
                    graphics.drawString("必杀槽满", 5, screenHeight - smallFont.getHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString("按0发动", screenWidth - 1, screenHeight - smallFont.getHeight() - 5, Graphics.BOTTOM | Graphics.RIGHT);
                }
            } catch (Exception e) {
            }
        }
        frameReady = 1;
        graphics = null;
    }


	public static final byte[] dropIds = {0, 1, 2, 3, 4};
	public static byte difficultyByte;
	public static boolean scrollEnabled;
	public static Image buttonImage;
	public static Image mpBarImage;
	public static Image barFillImage;
	public static Image backgroundImage2;
	public static Image iconSheet;
	public static Image[] dustImages;
	public int contactVariant;
	public int blockedAt;
	public boolean blockedFlag;
	public int lastCell;
	public Player musicPlayer;
	public boolean fadeIn;
	public AnimatedSprite exitActor;
	public int renderIndex;
	public boolean fadeOut;
	private boolean movementEnabled = true;
	private boolean tutorialItemUsed;
	public String hintText;
	public boolean noticeShown;
	public int noticeOffsetY;
	public int noticeState;
	public int level;
	public int accumulator;
	public boolean castFailShown;
	public boolean zeroWarningShown;
	public int zeroWarningTimer;
	public String subtitleText;
	public int subtitleTimer;

	private void drawText(String s, int x, int y) {
		graphics.drawString(s, x, y, 0);
		return;
	}

	public void releaseScreenAssets() {
		switch (gameState) {
		// Once a scene has finished, its reference and the images only it used are dropped so they
		// can be reclaimed. Images shared between scenes, such as boxImage, are nulled by
		// whichever scene finishes first.
		case 6:
			if (menuSlider != null
					&& menuSlider.finished) {
				menuSlider = null;
				frameSet = null;
				gameMenuImages = null;
				menuCursorImage = null;
			}
			if (exitActor != null
					&& exitActor.finished) {
				exitActor = null;
				difficultyByte = 0;
				addonImage = null;
				numberImage = null;
				panelBackImage = null;
				frameSet = null;
				plateImage = null;
				capImage = null;
			}
			break;
		case 15:
			if (statusPanel != null
					&& statusPanel.finished) {
				statusPanel = null;
				buttonImage = null;
				barImage = null;
				numberImage = null;
				faceBackImage = null;
				plateImage = null;
				statePanelImage = null;
				barImages = null;
				statusFaceImage = null;
			}
			if (equipPanel != null
					&& equipPanel.finished) {
				manImages = null;
				equipPanel = null;
				equipImage = null;
				boxImage = null;
				boxIndexImage = null;
				scrollBarImages = null;
			}
			if (itemsPanel != null
					&& itemsPanel.finished) {
				itemsPanel = null;
				addonImage = null;
				boxImage = null;
				scrollBarImages = null;
			}
			if (skillsPanel != null
					&& skillsPanel.finished) {
				skillsPanel = null;
			}
			if (taskPanel != null
					&& taskPanel.finished) {
				taskPanel = null;
			}
			break;
		}
	}

	public void drawStatusMessage() {
		if (subtitleTimer > 0 && --subtitleTimer == 0) {
			subtitleText = null;
		}
		if (subtitleText != null) {
			graphics.setClip(0, 0, screenWidth,
					screenHeight);
			drawOutlinedStringCentered(subtitleText,
					screenWidth >> 1,
					screenHeight - lineHeight - 4, 0, 16776960);
		}
		return;
	}

	// Script '?': shows s as the caption at the bottom of the play screen for the given frames
	public void showSubtitle(String s, int frames) {
		subtitleText = s;
		subtitleTimer = frames;
	}

	public void showNotice(String s) {
		noticeOffsetY = -(lineHeight + 6);
		noticeState = 5;
		accumulator = 0;
		hintText = s;
		level = 1;
		noticeShown = true;
		return;
	}

	public void drawMinimap() {
		graphics.setClip(screenWidth
				- minimapImage.getWidth()
				- 106, -5, minimapImage.getWidth(),
				minimapImage.getHeight());
		graphics.drawImage(minimapImage, screenWidth
				- minimapImage.getWidth() - 106, -5, 20);
		graphics.setColor(65280);
		int vx = 20
				* player.offsetX
				/ (mapCols * tileW)
				- 106;
		int vy = 20
				* player.offsetY
				/ (mapRows * tileH)
				- 9;
		switch (player.actionId) {
		case 5:
			graphics.fillTriangle(screenWidth
					- minimapImage.getWidth()
					+ 7 + vx - 2, 10 + vy - 2,
					screenWidth
							- minimapImage.getWidth() + 7
							+ vx + 2, 10 + vy, screenWidth
							- minimapImage.getWidth() + 7
							+ vx, 10 + vy + 2);
			break;
		case 6:
			graphics.fillTriangle(screenWidth
					- minimapImage.getWidth()
					+ 7 + vx + 2, 10 + vy - 2,
					screenWidth
							- minimapImage.getWidth() + 7
							+ vx - 2, 10 + vy, screenWidth
							- minimapImage.getWidth() + 7
							+ vx, 10 + vy + 2);
			break;
		case 7:
			graphics.fillTriangle(screenWidth
					- minimapImage.getWidth()
					+ 7 + vx - 2, 10 + vy + 2,
					screenWidth
							- minimapImage.getWidth() + 7
							+ vx + 2, 10 + vy, screenWidth
							- minimapImage.getWidth() + 7
							+ vx, 10 + vy - 2);
			break;
		case 8:
			graphics.fillTriangle(screenWidth
					- minimapImage.getWidth()
					+ 7 + vx + 2, 10 + vy + 2,
					screenWidth
							- minimapImage.getWidth() + 7
							+ vx, 10 + vy - 2, screenWidth
							- minimapImage.getWidth() + 7
							+ vx - 2, 10 + vy);
			break;
		}
		return;
	}

	public void drawZeroWarning() {
		if ((zeroWarningShown) && (!castFailShown)) {
			// The message stays up for 21 frames and then clears zeroWarningShown, but zeroWarningTimer is
			// never reset here, so a later trigger ends after one frame unless something else
			// resets it.
			zeroWarningTimer++;
			graphics.setClip(0, 0, screenWidth,
					screenHeight);
			graphics.setColor(16711680);
			graphics.drawString(
					"该物品数量为0",
					screenWidth / 2, (screenHeight - lineHeight) / 2, 17);
			if (zeroWarningTimer > 20) {
				zeroWarningShown = false;
			}
		}
		return;
	}

	public void drawCastFail() {
		if ((castFailShown) && (!zeroWarningShown)) {
			// Shown for 21 frames via castFailTimer, which is likewise not reset here. castFailReason must
			// index castFailTexts.
			castFailTimer++;
			graphics.setClip(0, 0, screenWidth,
					screenHeight);
			graphics.setColor(16711680);
			graphics.drawString(
					castFailTexts[castFailReason],
					(screenWidth - smallFont
							.stringWidth(castFailTexts[castFailReason])) / 2,
					(screenHeight - lineHeight) / 2, 20);
			if (castFailTimer > 20) {
				castFailShown = false;
			}
		}
		return;
	}

	public void drawItemColumn() {
		int boxX = screenWidth - 18;
		int boxY = 40;
		int itemW = 16;
		int itemH = 16;
		int shown = boxX - itemLabelWidth;
		int titleY = boxY + (7 - selectedItemSlot) * itemH + 1;
		switch (itemPanelPhase) {
		case 0:
			// Three-step slide: the panel moves left 8 pixels a frame until it reaches shown,
			// holds for 20 frames, then slides back. The extra 16 after the slide-out gives a
			// resting value that the drawing test below skips.
			itemPanelX -= 8;
			if (itemPanelX < shown) {
				itemPanelX = shown;
				itemPanelPhase = 1;
			}
			break;
		case 1:
			itemPanelHold++;
			if (itemPanelHold > 20) {
				itemPanelPhase = 2;
			}
			break;
		case 2:
			itemPanelX += 8;
			if (itemPanelX > shown + itemLabelWidth + 5) {
				itemPanelX = shown + itemLabelWidth + 5;
			}
			break;
		}

		if ((itemPanelPhase == 2)
				&& (itemPanelX == shown + itemLabelWidth + 5)) {
			itemPanelX += 16;
		}

		if (itemPanelX != shown + itemLabelWidth
				+ 21) {
			graphics.setClip(0, 0, screenWidth,
					screenHeight);
			graphics.setColor(16776960);
			graphics.fillRoundRect(itemPanelX, titleY,
					itemLabelWidth, lineHeight, 2, 4);
			graphics.setColor(0);
			graphics.drawString(itemNames[selectedItemSlot][0],
					itemPanelX + 5, titleY, 20);

			graphics.setColor(12820074);
			graphics.drawRect(boxX + itemPanelX - shown,
					boxY, itemW + 3, itemH * 8 + 3);
			graphics.setColor(5392431);
			graphics.drawRect(boxX + 1 + itemPanelX
					- shown, boxY + 1, itemW + 1, itemH * 8 + 1);
			graphics.drawImage(itemImage, boxX + 1 + itemPanelX
					- shown, boxY + 1, 20);

			// a slot whose number is missing from the first 36 quickSlots entries is drawn empty
			for (int slot = 1; slot <= 8; slot++) {
				for (int i = 0; i < 36 && quickSlots[i] != slot; i++) {
					if (i == 35) {
						graphics.drawImage(
								cellImages[1], boxX + 1
								+ itemPanelX
								- shown, boxY + (8 - slot)
								* itemH + 1, 20);
					}
				}
			}

			drawAnimatedBorder(boxX + 1 + itemPanelX
					- shown, titleY, itemW, itemH);
		}
		return;
	}

	public void drawSkillColumn() {
		int boxX = 0;
		int boxY = 40;
		int itemW = 16;
		int itemH = 16;
		int shown = boxX + 4 + itemW;
		int titleY = boxY + (7 - selectedSkillSlot) * itemH + 1;
		switch (skillPanelPhase) {
		case 0:
			skillPanelX += 8;
			if (skillPanelX > shown) {
				skillPanelX = shown;
				skillPanelPhase = 1;
			}
			break;
		case 1:
			skillPanelHold++;
			if (skillPanelHold > 20) {
				skillPanelPhase = 2;
			}
			break;
		case 2:
			skillPanelX -= 8;
			if (skillPanelX < shown - skillLabelWidth
					- 5) {
				skillPanelX = shown - skillLabelWidth - 5;
			}
			break;
		}

		if ((skillPanelPhase == 2)
				&& (skillPanelX == shown - skillLabelWidth
						- 5)) {
			skillPanelX -= 16;
		}
		if (skillPanelX != shown - skillLabelWidth - 21) {
			graphics.setClip(0, 0, screenWidth,
					screenHeight);
			graphics.setColor(16776960);
			graphics.fillRoundRect(skillPanelX, titleY, skillLabelWidth,
					lineHeight, 2, 4);
			graphics.setColor(0);
			graphics.drawString(
					skillNames[selectedSkillSlot][0]
							+ skillLevels[selectedSkillSlot] + "级",
					skillPanelX + 5, titleY, 20);

			graphics.setColor(12820074);
			graphics.drawRect(boxX - 20 + skillPanelX, boxY,
					itemW + 3, itemH * 8 + 3);
			graphics.setColor(5392431);
			graphics.drawRect(boxX + 1 - 20 + skillPanelX, boxY + 1,
					itemW + 1, itemH * 8 + 1);
			graphics.drawImage(cellImages[0], boxX + 1
					- 20 + skillPanelX, boxY + 1, 20);

			for (int i = 7; i >= 0; i--) {
				if (i < 8 - learnedSkillCount) {
					graphics.drawImage(cellImages[1],
							boxX + 1 - 20 + skillPanelX, boxY + i
									* itemH + 1, 20);
				}
			}

			drawAnimatedBorder(boxX + 1 - 20 + skillPanelX,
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
		// covers the empty part. With healthMax 100 and health 75 it is 25 * 62 / 100 = 15 pixels
		// starting at 94. healthMax 0 throws.
		graphics.setClip(109 - (player.healthMax
				- player.health) * 62 / player.healthMax, 11,
				(player.healthMax - player.health) * 62 / player.healthMax, 6);
		graphics.fillRect(47, 11, 62, 6);
		graphics.setClip(193 - (player.manaMax
				- player.mana) * 62 / player.manaMax, 11,
				(player.manaMax - player.mana) * 62 / player.manaMax,
				6);
		graphics.fillRect(131, 11, 62, 6);
		// rage is split into two halves of rageScale: the first half drains the left thin bar and
		// anything past it drains the right one. rageScale below 2 divides by zero.
		graphics.setClip(47 + (player.rage > (player.rageScale / 2) ? (player.rageScale / 2)
				: player.rage) * 62 / (player.rageScale / 2), 8,
				62 - (player.rage > (player.rageScale / 2) ? (player.rageScale / 2)
						: player.rage) * 62 / (player.rageScale / 2), 2);
		graphics.fillRect(47, 8, 62, 2);
		graphics.setClip(131 + (player.rage > (player.rageScale / 2) ? player.rage
				- (player.rageScale / 2)
				: 0)
				* 62 / (player.rageScale / 2), 8,
				62 - (player.rage > (player.rageScale / 2) ? player.rage
						- (player.rageScale / 2)
						: 0)
						* 62 / (player.rageScale / 2), 2);
		graphics.fillRect(131, 8, 62, 2);
		return;
	}

	public void drawMenu(int x, int y) {
		drawPanel(boxImages, x, y, dialogWidth,
				dialogHeight);
		graphics.setClip(x, y, dialogWidth,
				dialogHeight);
		String str = "";
		for (int i = 0; i < pauseMenuItems.length; i++) {
			graphics.setColor(16776960);
			str = pauseMenuItems[i];
			// The second menu entry gets the current onOffTexts entry appended except in gameMode
			// 3.
			if ((gameMode != 3) && (i == 1)) {
				str = pauseMenuItems[i] + onOffTexts[soundOn];
			}
			if (i == menuCursor) {
				drawOutlinedString(str, x + 9, y + 10 + i
						* lineHeight, 16711680, 16776960);
			} else {
				graphics.drawString(str, x + 9, y + 10 + i
						* lineHeight, 20);
			}
		}
		return;
	}

	public int indexOfTriggerId(int id) {
		for (int i = 0; i < triggerIds.length; i++) {
			if ((id == triggerIds[i])
					&& (triggerNames[i] != null)) {
				return i;
			}
		}
		return -1;
	}

	public void movePlayer(int dir) {
		// Clicks do nothing while player.state is 1 to 3. When movementEnabled is false, the click
		// only sets hint text.
		if (movementEnabled) {
			if (player.state == 1 || player.state == 2
					|| player.state == 3) {
				return;
			}

			player.state = 0;
			player.setAction(dir);

			contactVariant = -1;

			int cell = (player.offsetY + player.hitOffsetY + player.hitHeight / 2)
					/ tileH
					* mapCols + (player.offsetX + player.hitOffsetX
					+ player.hitWidth / 2)
					/ tileW;
			int code = cell;
			int n = indexOfTriggerId(code);
			// The text for a cell loads only in stage 5 and only when the player arrives on a new
			// cell; standing on the same cell (lastCell == code) falls through to movement, so
			// the text does not reload every click.
			if (n == -1
					|| lastCell == code
					|| scriptMode != 5) {
				lastCell = code;
				// keep the current direction so it can be restored after probing the follow-up moves
				dir = player.actionId;
				// Each follow-up direction is tried in turn and scrolls when checkMove passes,
				// which may move the player several steps in one click; setAction(dir) afterwards
				// restores the facing that was saved.
				for (int i = 0; i < player.stepDirections.length; i++) {
					player.setActionFromKey(player.stepDirections[i]);
					if (checkMove(player)) {
						scrollStep(player.stepDirections[i]);
					}
				}
				player.setAction(dir);
				return;
			} else {
				loadText(currentPack,
						"/" + triggerNames[n]);
				return;
			}
		} else {
			if (scriptMode == 5
					&& currentPakPath.equals("/0.pak")
					&& scriptName.equals("/01.s")
					&& !bossDefeated && !tutorialItemUsed) {
				player.text = "请使用物品";
			}
			if (scriptMode == 5
					&& currentPakPath.equals("/0.pak")
					&& scriptName.equals("/01.s")
					&& !bossDefeated && learnedSkillCount == 1) {
				player.text = "请使用法术";
			}
			if (player.textTimer >= 20) {
				player.textTimer = 0;
			}
			return;
		}
	}

	// One step of the player's scripted walk in direction dir, moving and scrolling as movePlayer does
	public void stepPlayer(int dir) {
		player.setAction(dir);
		for (int i = 0; i < player.stepDirections.length; i++) {
			player.setActionFromKey(player.stepDirections[i]);
			if (checkMove(player)) {
				scrollStep(player.stepDirections[i]);
			}
		}
		player.setAction(dir);
	}

	public boolean checkMove(CharacterSprite s) {
		int i = 0;
		blockedAt = -1;
		blockedFlag = false;
		dirty = false;
		int testX = s.offsetX + s.hitOffsetX;
		int testY = s.offsetY + s.hitOffsetY;
		int nextX = s.offsetX;
		int nextY = s.offsetY;
		switch (s.actionId) {
		case 1:
			testY -= s.walkSpeed;
			nextY -= s.walkSpeed;
			break;
		case 2:
			testY += s.walkSpeed;
			nextY += s.walkSpeed;
			break;
		case 3:
			testX -= 2 * s.walkSpeed;
			nextX -= 2 * s.walkSpeed;
			break;
		case 4:
			testX += 2 * s.walkSpeed;
			nextX += 2 * s.walkSpeed;
			break;
		default:
			break;
		}

		// The bounds test uses the frame rectangle at the would-be position, and ">=" rejects a
		// frame that reaches the last pixel of the map. For unitId 0 contactVariant is reset as well.
		if ((nextX < 0)
				|| (nextY < 0)
				|| (nextX + s.frameWidth >= mapCols
						* tileW)
				|| (nextY + s.frameHeight >= mapRows
						* tileH)) {
			if (s.unitId == 0) {
				contactVariant = -1;
			}
			return false;
		}
		blockedAt = i;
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
		// Only live, on-screen actors of a different unitId closer than two tiles on both axes
		// are tested. A hit never makes the move fail, because the method still returns true; it
		// only sets contactVariant, dirty or loads the actor's label text.
		for (int k = 0; k < unitCount; k++) {
			if (actors[k].finished
					|| !isOnScreen(actors[k])) {
				continue;
			}
			int c = Math.abs(actors[k].offsetX - s.offsetX)
					/ tileW;
			int r = Math.abs(actors[k].offsetY - s.offsetY)
					/ tileH;
			if (actors[k].unitId == s.unitId
					|| c >= 2 || r >= 2) {
				continue;
			}
			if (actors[k].hitBoxContains(testX, testY)) {
				free = false;
			} else if (actors[k].hitBoxContains(testX
					+ s.hitWidth, testY)) {
				free = false;
			} else if (actors[k].hitBoxContains(testX, testY
					+ s.hitHeight)) {
				free = false;
			} else if (actors[k].hitBoxContains(testX
					+ s.hitWidth, testY + s.hitHeight)) {
				free = false;
			} else if (actors[k].hitBoxContains(testX
					+ s.hitWidth / 2, testY + s.hitHeight / 2)) {
				free = false;
			}
			if (!free) {
				// A sprite with playerMark 1 meeting a living actor loads that actor's label. Any
				// other sprite sets dirty only when the collision is with actors[0]. free is not
				// reset per actor, so after one hit later close actors also take this branch.
				if (s.playerMark == 1
						&& actors[k].health > 0) {
					contactVariant = actors[k].unitId;
					loadText(currentPack,
							actors[k].label);
				} else if (s.playerMark != 1
						&& k == 0
						&& s.health > 0) {
					dirty = true;
					contactVariant = s.unitId;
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
				s.offsetY -= s.walkSpeed;
				break;
			case 2:
				s.offsetY += s.walkSpeed;
				break;
			case 3:
				s.offsetX -= 2 * s.walkSpeed;
				break;
			case 4:
				s.offsetX += 2 * s.walkSpeed;
				break;
			default:
				break;
			}
		}
		return;
	}

	/**
	 * Out-of-map tiles are never walkable. Note groundTiles and objectTiles are indexed [column][row].
	 */
	public boolean isWalkable(int tileX, int tileY) {
		return (tileX >= 0)
				&& (tileX < mapCols)
				&& (tileY >= 0)
				&& (tileY < mapRows)
				&& (groundTiles[tileX][tileY] > 0)
				&& (objectTiles[tileX][tileY] >= 0);
	}

	public boolean isOnScreen(CharacterSprite s) {
		return (s.offsetX + s.frameWidth > -offsetX)
				&& (s.offsetY + s.frameHeight > -offsetY)
				&& (s.offsetX < -offsetX + screenWidth)
				&& (s.offsetY < -offsetY + screenHeight);
	}

	public boolean canScroll(int dir) {
		boolean allow = true;
		// screenX is used as the horizontal coordinate and screenY as the vertical. Scrolling
		// is refused while the player sits on the near side of the screen centre for that
		// direction.
		int px = player.screenX + player.frameWidth / 2;
		int py = player.screenY + player.frameHeight / 2;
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
			if (actors[i].unitId == id) {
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

	private void scrollStep(int dir) {
		if (canScroll(dir)) {
			if (scrollMap(dir, player.walkSpeed)) {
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
		// Steps are counted in pixels: a horizontal step covers 2 * walkSpeed and a vertical step
		// walkSpeed, matching scrollMap. For col 3, tileW 16, walkSpeed 2: 56 pixels in steps of 4
		// is 14 steps.
		for (int i = 0; i < col * tileW + (tileW >> 1); i += 2 * player.walkSpeed) {
			scrollStep(3);
		}
		for (int i = 0; i < row * tileH + (tileH >> 1); i += player.walkSpeed) {
			scrollStep(1);
		}
		return;
	}


    public static final String[] equipSlotCaptions = {"头部", "武器", "身体", "脚部", "背包"};
    public int frameCounter;

    public void reset(boolean clearPlayer) {
        // 目的：初始化
        if (clearPlayer) {
            // 清除玩家
            player = null;
        }
        for (int i = 0; i < unitCount; i++) {
            actors[i] = null;
        }
        for (int i = 0; i < effectCount; i++) {
            effects[i] = null;
        }
        unitCount = 0;
        effectCount = 0;
        attackImage = null;
        bannerImage = null;
        deadImage = null;

        numberImage = null;
        dialogBoxImages = null;
        currentTileset = null;
        boxImages = null;
        tilesetImage = null;
        hpImages = null;
        mapBuffer = null;
        buttonImage = null;
        barImage = null;
        backgroundImage2 = null;
        gameMenuImages = null;
        menuCursorImage = null;
        clearImageCache();
        objectTiles = null;
        groundTiles = null;
        coPak = null;
        System.gc();
    }

    public CharacterSprite spawnSprite(int kind, int action, int col,int row, String label, String title) {
        // 同一位置已有同类精灵时直接返回
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].kind == kind && actors[i].offsetX == col * tileW - actors[i].frameWidth / 2 && actors[i].offsetY == row * tileH - actors[i].frameHeight / 2) {
                return actors[i];
            }
            if (actors[i + 1] == null) {
                break;
            }
        }
        // lastSpriteId is bumped before construction so each new sprite gets a fresh id; the kind-20
        // branch below relies on that id.
        lastSpriteId++;
        CharacterSprite npc = new CharacterSprite(kind, lastSpriteId);
        npc.setAction(action);
        npc.offsetX = col * tileW - npc.frameWidth / 2;
        npc.offsetY = row * tileH - npc.frameHeight / 2;
        npc.label = label;
        npc.title = title; //要显示的字
        actors[unitCount] = npc;
        unitCount++;
        // A kind-20 sprite records its own id and then spawns a kind-23 companion at the same
        // cell; the recursive call advances lastSpriteId again.
        if (kind == 20) {
            npc.chestId = lastSpriteId; //编号
            spawnSprite(23, 6, col, row, "", "");
        }
        if (kind == 23) {
            // The companion stores lastSpriteId - 1, which is the id of the kind-20 sprite spawned
            // just before it.
            npc.parentChestId = lastSpriteId - 1;
            npc.offsetX += random.nextInt() % 5;
            npc.offsetY += random.nextInt() % 5;
        }
        return npc;
    }

    public CharacterSprite createSprite(int kind, int action, int offsetX,int offsetY, String animate) {
        lastSpriteId++;
        CharacterSprite sprite = new CharacterSprite(kind, lastSpriteId);
        sprite.setAction(action);
        sprite.offsetX = offsetX;
        sprite.offsetY = offsetY;
        if (animate.compareTo("false") == 0) {
            sprite.animated = false;
        }
        sprite.label = "";
        sprite.title = "";
        actors[unitCount] = sprite;
        unitCount++;
        return sprite;
    }

    public void enterStage(String pendingText) {
        animating = true;
        scriptMoveActive = false;
        autoMove = false;
        stateTick = 0;
        loadProgress = 0;
        if (flowerImages == null) {
            flowerImages = new Image[4];
            for (int i = 0; i < flowerImages.length; i++) {
                flowerImages[i] = loadImage(new StringBuffer().append("/lianhua").append(i).append(".png").toString());
            }
        }
        if (numberImage == null) {
            numberImage = loadImage("/number.png");
        }
        this.subtitleText = pendingText;
        doubleJump = false;
        gameState = 9;
    }

    /**
     * When autoMove is set, every map cell whose value is above tileCount spawns a sprite of kind
     * value - (tileCount + 1). For example, with tileCount 10 a cell value of 13 spawns kind 2.
     */
    public void endStage() {
        if (autoMove == true) {
            for (int i = 0; i < mapCols; i++) {
                for (int j = 0; j < mapRows; j++) {
                    if (objectTiles[i][j] > tileCount) {
                        // The unsigned shift keeps the value non-negative, so the action is one of
                        // the facings 5 to 8 that a sprite is drawn with.
                        spawnSprite(objectTiles[i][j] - (tileCount + 1), (random.nextInt() >>> 1) % 4 + 5, i, j, null, null);
                    }
                }
            }
        }
        doubleJump = true;
        flowerImages = null;
        numberImage = null;
        coPak = null;
        System.gc();
        if (restoreSavedPosition == true) {
            scrollToCenter(savedTileX, savedTileY);
            restoreSavedPosition = false;
        }
        animating = false;
        gameState = 6;
    }

    /**
     * 画普通的对话框框
     * 一共是四个角4个边1个背景
     * 这样分着拼起来就是一个完整的对话框
     * @param frames      素材切片
     * @param left        对话框左上角X坐标
     * @param top         对话框左上角Y坐标
     * @param width       对话框宽度
     * @param height      对话框高度
     */
    public final void drawPanel(Image[] frames, int left, int top, int width, int height) {
        int i;
        int j;

        // 背景
        graphics.setClip(left + 2    , top + 2    , width - 4, height - 4);
        graphics.setColor(0x3D1202); //背景色
        graphics.fillRect(left, top, width, height);
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // 根据对话框尺寸和切片尺寸计算需要重复绘制的次数
        int frameWidth = frames[0].getWidth();
        int frameHeight = frames[0].getHeight();

        // 拓展边界,也即边框
        if (gameState != 8
         && noticeShown == false) {
            // 拓展上边框
            for (i = 0; i < (width - 2 * frameWidth) / frameWidth + 1; i++) {
                graphics.drawImage(frames[1],
                        left + frameWidth + frameWidth * i, // 实际X坐标
                        top, // 实际Y坐标
                        Graphics.TOP | Graphics.LEFT);
                // 拓展底边框
                graphics.drawImage(frames[6],
                         left + frameWidth + frameWidth * i,
                         top + height - frameHeight,
                         Graphics.TOP | Graphics.LEFT);
            }
            // 拓展左右边框
            for (j = 0; j < (height - 2 * frameHeight) / frameHeight + 1; j++) {
                graphics.drawImage(frames[3],
                         left,
                         top + frameHeight + frameHeight * j,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(frames[4],
                         left + width - frameWidth,
                         top + frameHeight + frameHeight * j,
                         Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.setColor(0xDBB655); //亮边框
            graphics.drawLine(left,
                       top,
                       left + width - 1,
                       top);
            graphics.drawLine(left,
                       top + height - 1,
                       left + width - 1,
                       top + height - 1);
            graphics.drawLine(left, top, left, top + height - 1);
            graphics.drawLine(left + width - 1,
                       top,
                       left + width - 1,
                       top + height - 1);
            graphics.setColor(0x6D4900); //暗边框
            graphics.drawLine(left, top + 1, left + width - 1, top + 1);
            graphics.drawLine(left, top + height - 2, left + width - 1, top + height - 2);
            graphics.drawLine(left + 1, top, left + 1, top + height - 1);
            graphics.drawLine(left + width - 2, top, left + width - 2, top + height - 1);
        }

        // 左上角、右上角、左下角、右下角
        graphics.drawImage(frames[0], left, top, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(frames[2],
                 left + width - frameWidth,
                 top,
                 Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(frames[5],
                 left,
                 top + height - frameHeight,
                 Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(frames[7],
                 left + width - frameWidth,
                 top + height - frameHeight,
                 Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 画平铺背景的框框
     * 边和角从切片中裁剪出来拼接
     * 最后绘制当前界面的内容
     * @param frames      素材切片
     * @param left        对话框左上角X坐标
     * @param top         对话框左上角Y坐标
     * @param width       对话框宽度
     * @param height      对话框高度
     */
    public void drawTiledPanel(Image[] frames, int left, int top, int width, int height) {
        int i;
        int j;

        // 先把背景平铺
        for (i = 0; i <= height / panelBackImage.getHeight() + 1; i++) {
            for (j = 0; j <= width / panelBackImage.getWidth() + 1; j++) {
                graphics.drawImage(panelBackImage,
                         left + j * panelBackImage.getWidth(),
                         top + i * panelBackImage.getHeight(),
                         Graphics.TOP | Graphics.LEFT);
            }
        }

        // 计算画布的关键信息 便于后面绘制相关
        int frameWidth = frames[1].getWidth();
        int frameHeight = frames[1].getHeight() / 4;

        // 上下边框
        for (j = 0; j < width / frameWidth; j++) {
            // 确定剪辑区域位子
            graphics.setClip(left + j * frameWidth, top, frameWidth, frameHeight);
            // 上
            graphics.drawImage(frames[1],
                     left + j * frameWidth,
                     top,
                     Graphics.TOP | Graphics.LEFT);
            // 确定剪辑区域位子
            graphics.setClip(left + j * frameWidth,
                          top + height - frameHeight,
                          frameWidth,
                          frameHeight);
            // 下
            graphics.drawImage(frames[1],
                     left + j * frameWidth,
                     top + height - frameHeight - 3 * frameHeight,
                     Graphics.TOP | Graphics.LEFT);
        }

        frameWidth = frames[1].getWidth() / 2;
        frameHeight = frames[1].getHeight() / 2;

        // 左右边框
        for (j = 0; j < height / frameHeight; j++) {
            // 左
            graphics.setClip(left, top + j * frameHeight, frameWidth, frameHeight);
            graphics.drawImage(frames[1],
                        left,
                        top + j * frameHeight - frameHeight / 2,
                        Graphics.TOP | Graphics.LEFT);
            // 右
            graphics.setClip(left + width - frameWidth,
                          top + j * frameHeight,
                          frameWidth,
                          frameHeight);
            graphics.drawImage(frames[1],
                         left + width - frameWidth - frameWidth,
                         top + j * frameHeight - frameHeight / 2,
                         Graphics.TOP | Graphics.LEFT);
        }

        // 角绘制
        frameWidth = frames[0].getWidth() / 2;
        frameHeight = frames[0].getHeight() / 2;

        // 左上角
        graphics.setClip(left, top, frameWidth, frameHeight);
        graphics.drawImage(frames[0], left, top, Graphics.TOP | Graphics.LEFT);
        // 右上角
        graphics.setClip(left + width - frameWidth, top, frameWidth, frameHeight);
        graphics.drawImage(frames[0],
                 left + width - frameWidth - frameWidth,
                 top,
                 Graphics.TOP | Graphics.LEFT);
        // 左下角
        graphics.setClip(left,
                      top + height - frameHeight,
                      frameWidth,
                      frameHeight);
        graphics.drawImage(frames[0],
                 left,
                 top + height - frameHeight - frameHeight,
                 Graphics.TOP | Graphics.LEFT);
        // 右下角
        graphics.setClip(left + width - frameWidth,
                      top + height - frameHeight,
                      frameWidth,
                      frameHeight);
        graphics.drawImage(frames[0],
                 left + width - frameWidth - frameWidth,
                 top + height - frameHeight - frameHeight,
                 Graphics.TOP | Graphics.LEFT);
        drawScreen( left,  top,  width,  height);
    }

    public void drawScreen(int left, int top, int width, int height) {
        int height2;
        int width2;
        int imageWidth;
        switch (gameState) {
            case 23: {
                // 技能画面
                // 格子大小
                imageWidth = 16;
                height2    = 16;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xFFFF00); // 文字颜色（黄色）
                graphics.drawString(new StringBuffer().append("剩余技能点：").append(skillPoints).toString(),
                        left + (screenWidth - smallFont.stringWidth(new StringBuffer()
                                .append("剩余技能点：").append(skillPoints).toString())) / 2,
                             top  + screenHeight - smallFont.getHeight() * 2,
                         Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xFFFFFF); // 连线颜色（白色）
                // These lines join the skill cells in a fixed pattern (0-1-2-4, 5-4 and 5-7), so
                // skillCellX must have at least 8 entries.
                graphics.drawLine(left + skillTreeOffsetX + skillCellX[0] + imageWidth / 2, top + skillCellY[0] + height2 / 2, left + skillTreeOffsetX + skillCellX[1] + imageWidth / 2, top + skillCellY[1] + height2 / 2);
                graphics.drawLine(left + skillTreeOffsetX + skillCellX[1] + imageWidth / 2, top + skillCellY[1] + height2 / 2, left + skillTreeOffsetX + skillCellX[2] + imageWidth / 2, top + skillCellY[2] + height2 / 2);
                graphics.drawLine(left + skillTreeOffsetX + skillCellX[2] + imageWidth / 2, top + skillCellY[2] + height2 / 2, left + skillTreeOffsetX + skillCellX[4] + imageWidth / 2, top + skillCellY[4] + height2 / 2);
                graphics.drawLine(left + skillTreeOffsetX + skillCellX[5] + imageWidth / 2, top + skillCellY[5] + height2 / 2, left + skillTreeOffsetX + skillCellX[4] + imageWidth / 2, top + skillCellY[4] + height2 / 2);
                graphics.drawLine(left + skillTreeOffsetX + skillCellX[5] + imageWidth / 2, top + skillCellY[5] + height2 / 2, left + skillTreeOffsetX + skillCellX[7] + imageWidth / 2, top + skillCellY[7] + height2 / 2);
                for (int i = 0; i < skillCellX.length; i++) {
                    // 画格子
                    graphics.setColor(0xC39E6A); // 边框色
                    graphics.drawRect(left + skillTreeOffsetX + skillCellX[i] - 2, top + skillCellY[i] - 2, imageWidth + 2, height2 + 2);
                    graphics.setColor(0x52482F); // 填充色
                    graphics.fillRect(left + skillTreeOffsetX + skillCellX[i] - 1, top + skillCellY[i] - 1, imageWidth + 1, height2 + 1);
                }
                for (int i = 0; i < skillCellX.length; i++) {
                    graphics.setClip(left + skillTreeOffsetX + skillCellX[i], top + skillCellY[i], imageWidth, height2);
                    graphics.drawImage(cellImages[0], // 技能图标切片
                             left + skillTreeOffsetX + skillCellX[i],
                             top + skillCellY[i] - (skillCellX.length - 1 - i) * height2,
                             Graphics.TOP | Graphics.LEFT);
                    // 画锁
                    if (i >= learnedSkillCount) {
                        graphics.drawImage(cellImages[1],
                                 left + skillTreeOffsetX + skillCellX[i],
                                 top + skillCellY[i],
                                 Graphics.TOP | Graphics.LEFT);
                    }
                }
                // 选中框
                drawAnimatedBorder(left + skillTreeOffsetX + skillCellX[itemIndex] - 2, top + skillCellY[itemIndex] - 2, imageWidth + 2, height2 + 2);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                skillLabelWidth = smallFont.stringWidth(new StringBuffer()
                                .append(skillNames[itemIndex][0])
                                .append(skillLevels[itemIndex])
                                .append("级").toString())
                                + 10;
                left += skillTreeOffsetX + skillCellX[itemIndex] + (imageWidth - skillLabelWidth) / 2;
                top  += skillCellY[itemIndex] - lineHeight - 8;
                graphics.setColor(0xFFFF00); // 背景色（黄色）
                graphics.fillRoundRect(left,
                        top,
                        skillLabelWidth,
                        lineHeight + 4,
                        2,
                        4);
                graphics.setColor(0);
                graphics.drawString(new StringBuffer()
                                .append(skillNames[itemIndex][0])
                                .append(skillLevels[itemIndex])
                                .append("级").toString(),
                         left + 5,
                         top + 2,
                         Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 20:
            case 21: {
                imageWidth   = addonImage.getWidth() / 24;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                width2    = 3; // 每行格子数
                int gridLeft = (screenWidth - boxImage.getWidth() * width2) / 2;
                // 画滚动条
                int barHeight = boxImage.getHeight() * 4 - scrollBarImages[2].getHeight() / 2;
                int barWidth = scrollBarImages[2].getWidth() - 2;
                int barX = left + gridLeft + boxImage.getWidth() * 3 + 5;
                int barY = top + 50 + scrollBarImages[0].getHeight() / 2;
                graphics.setColor(9672306); // 边框色
                graphics.fillRect(barX, barY, barWidth, barHeight);
                graphics.setColor(0); // 背景色
                graphics.fillRect(barX + 1, barY, barWidth - 2, barHeight);
                // The thumb moves by one step for every row of 3. itemCursor / 3 gives the row, and
                // 12 is the scale divisor across the bar height.
                graphics.drawImage(scrollBarImages[2],
                         barX,
                         barY + itemCursor / 3 * (barHeight - scrollBarImages[1].getHeight() / 2) / 12,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(scrollBarImages[0],
                         barX - 2,
                         barY - scrollBarImages[0].getHeight(),
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(scrollBarImages[1],
                         barX - 2,
                         barY + barHeight,
                         Graphics.TOP | Graphics.LEFT);
                // The grid shows 12 plates, 3 per row and 4 rows. An itemPage value of 0 means
                // the slot is empty.
                for (int i = 0; i < 12; i++) {
                    int cellX = left + gridLeft + boxImage.getWidth() * (i % width2);
                    int cellY = top + 50 + boxImage.getHeight() * (i / width2);
                    int iconX = cellX + (boxImage.getWidth() - 24) / 2;
                    int iconY = cellY + (boxImage.getHeight() - 24) / 2;
                    // 格子背景
                    graphics.setClip(cellX, cellY, boxImage.getWidth(), boxImage.getHeight());
                    graphics.drawImage(boxImage, cellX, cellY, Graphics.TOP | Graphics.LEFT);
                    if (itemPage[i] >= 1) {
                        // 画格子中的道具
                        graphics.setClip(iconX, iconY, 24, 24);
                        graphics.drawImage(addonImage, iconX - 24 * ((itemPage[i] - 1) % imageWidth), iconY - 24 * ((itemPage[i] - 1) / imageWidth), Graphics.TOP | Graphics.LEFT);
                    }
                }
                for (int i = 0; i < 12; i++) {
                    int cellX = left + gridLeft + boxImage.getWidth() * (i % width2);
                    int cellY = top + 50 + boxImage.getHeight() * (i / width2);
                    // The cursor appears only in state 20. The index is itemCursor relative to the
                    // first visible row, itemTopRow * 3.
                    if (gameState == 20 && itemCursor - itemTopRow * 3 == i) {
                        // 光标选中动画
                        graphics.setClip(cellX + boxImage.getWidth() / 2 + stateTick / 2 % 2, cellY + boxImage.getHeight() / 2 + stateTick / 2 % 2, boxImage.getWidth(), boxImage.getHeight());
                        graphics.drawImage(boxIndexImage, cellX + boxImage.getWidth() / 2 + stateTick / 2 % 2, cellY + boxImage.getHeight() / 2 + stateTick / 2 % 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            }
            case 16: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(faceBackImage,
                         left + panelX[0],
                         top  + panelY[0],
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(statusFaceImage,
                         left + panelX[4],
                         top  + panelY[4],
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(barImages[0],
                         left + panelX[1] - 10,
                         top  + panelY[1] + 3,
                         Graphics.TOP | Graphics.LEFT);
                // 按比例裁剪barImages[1]
                graphics.setClip(left + panelX[1] + 3 + 10,
                              top  + panelY[1] + 3 + 16,
                              barImages[1].getWidth(),
                              barImages[1].getHeight()
                              * (player.healthMax - player.health)
                              / player.healthMax);
                graphics.drawImage(barImages[1],
                         left + panelX[1] - 10 + 10 + 13,
                         top  + panelY[1] + 3 + 16,
                         Graphics.TOP | Graphics.LEFT);
                // 按比例裁剪barImages[2]
                graphics.setClip(left + panelX[1] + 3 + 10 + 12,
                              top  + panelY[1] + 3 + 18,
                              barImages[1].getWidth(),
                              barImages[1].getHeight() * (player.manaMax - player.mana) / player.manaMax);
                graphics.drawImage(barImages[2],
                         left + panelX[1] - 10 + 10 + 13 + 12,
                         top  + panelY[1] + 3 + 18,
                         Graphics.TOP | Graphics.LEFT);
                // 恢复
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // 两帧交替的动画
                graphics.setClip(left + panelX[2],
                              top  + panelY[1] + 20,
                              barImage.getWidth() / 2,
                              barImage.getHeight());
                graphics.drawImage(barImage,
                         left + panelX[2] - stateTick / 2 % 2 * barImage.getWidth() / 2,
                         top + panelY[1] + 20,
                         Graphics.TOP | Graphics.LEFT);
                graphics.setClip(left + panelX[2],
                              panelY[2] - 20,
                              plateImage.getWidth() / 2,
                              top + plateImage.getHeight());
                graphics.drawImage(plateImage,
                         left + panelX[2] - stateTick / 2 % 2 * plateImage.getWidth() / 2,
                         top + panelY[2] - 20,
                         Graphics.TOP | Graphics.LEFT);
                // 恢复
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xFFFF00);
                graphics.drawImage(statePanelImage,
                         left + panelX[3],
                         top + panelY[3],
                         Graphics.TOP | Graphics.LEFT);
                // 数值
                graphics.drawString(new StringBuffer().append("").append(player.attack)
                         .toString(),
                         left + panelX[2] + barImage.getWidth() / 2 + 5,
                         top + panelY[1] + 20 + 5,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawString(new StringBuffer().append("").append(player.defense)
                         .toString(),
                         left + panelX[2] + barImage.getWidth() / 2 + 5,
                         top + panelY[2] - 20 + 5,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawString(new StringBuffer().append("").append(player.level)
                         .toString(),
                         left + panelX[3] + 5,
                         top + panelY[3] + 39,
                         Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 30:
            case 17:
            case 18: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // 滚动条
                int barWidth = 70 + scrollBarImages[2].getWidth();
                int barHeight = scrollBarImages[2].getHeight();
                int barX = (screenWidth - barWidth) / 2;
                int barY = top + equipCellY[equipCellY.length - 3] + boxImage.getHeight() + 5;
                graphics.setColor(9672306); // 边框色
                graphics.fillRect(barX, barY, barWidth, barHeight);
                graphics.setColor(0);
                graphics.fillRect(barX, barY + 1, barWidth, barHeight - 2);
                graphics.drawImage(scrollBarImages[2],
                         barX + bagCursor * 2,
                         barY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(scrollBarImages[0],
                         barX - scrollBarImages[0].getWidth(),
                         barY - 2,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(scrollBarImages[1],
                         barX + barWidth,
                         barY - 2,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(manImages[1],
                         left + 16,
                         top + 20 + manImages[0].getHeight(),
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(manImages[0],
                         left + 16,
                         top + 21 + stateTick / 2 % 2,
                         Graphics.TOP | Graphics.LEFT);
                // 格子宽高
                width2    = boxImage.getWidth();
                height2   = boxImage.getHeight();
                // 道具
                imageWidth   = equipImage.getWidth() / 24;
                // 装备栏和背包内的所有道具
                for (int i = 0; i < equipCellX.length; i++) {
                    int cellX = left + equipCellX[i];
                    int cellY = top + equipCellY[i];
                    // 格子坐标
                    graphics.setClip(cellX, cellY, width2, width2);
                    graphics.drawImage(boxImage, cellX, cellY, Graphics.TOP | Graphics.LEFT);
                    // 前4格是装备栏 其余是背包
                    if ((i < 4 && equippedItems[i] >= 1)
                     || (i >= 4 && bagPage[i - 4] >= 1)) {
                        int itemId = 0;
                        if (i < 4 && equippedItems[i] >= 1) {
                            // 装备栏位
                            itemId = equippedItems[i];
                        } else {
                            itemId = bagPage[i - 4];
                        }
                        int iconX = cellX + (width2 - 24) / 2;
                        int iconY  = cellY + (height2 - 24) / 2;
                        // 画相对应的道具
                        graphics.setClip(iconX, iconY, 24, 24);
                        graphics.drawImage(equipImage, // 该道具所属图片切片
                                 iconX - 24 * ((itemId - 1) % imageWidth), // 对应道具切片在图片切片中的X坐标
                                 iconY - 24 * ((itemId - 1) / imageWidth), // 对应道具切片在图片切片中的Y坐标
                                 Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xFFFF00);
                        if (i < 4 && equippedItems[i] >= 1) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.drawString(itemData[itemId - 1][1],
                                     iconX + width2 + 2,
                                     iconY,
                                     Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                for (int i = 0; i < equipCellX.length; i++) {
                    int cellX = left + equipCellX[i];
                    int cellY = top + equipCellY[i];
                    // 画面正在波动的光标
                    if (gameState == 17) {
                        graphics.setClip(cellX + width2 / 2 + stateTick / 2 % 2, cellY + height2 / 2 + stateTick / 2 % 2, width2, height2);
                        // equipCursor below 4 points the cursor at an equip slot; otherwise it points
                        // at the bag slot bagCursor - bagBase past the first 4.
                        if (equipCursor < 4 && i == equipCursor) {
                            graphics.drawImage(boxIndexImage, cellX + width2 / 2 + stateTick / 2 % 2, cellY + height2 / 2 + stateTick / 2 % 2, Graphics.TOP | Graphics.LEFT);
                        } else if (equipCursor >= 4 && i == 4 + (bagCursor - bagBase)) {
                            graphics.drawImage(boxIndexImage, cellX + width2 / 2 + stateTick / 2 % 2, cellY + height2 / 2 + stateTick / 2 % 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                graphics.setClip(left + 16, top + manImages[0].getHeight() + manImages[1].getHeight() + 5, 50, 30);
                // 下面文字
                drawOutlinedString(equipSlotCaptions[equipCursor > equipSlotCaptions.length - 1 ? equipSlotCaptions.length - 1 : equipCursor], left + 16, top + manImages[0].getHeight() + manImages[1].getHeight() + 5, 0xFF0000, 0xFFFFFF);
                break;
            }
            case 24: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xD8D8D8);
                for (int i = 0; i < helpText.length; i++) {
                    graphics.drawString(helpText[i],
                             left + (screenWidth - 100) / 2,
                             top + (screenHeight - (lineHeight + 5) * helpText.length) / 2 + i * (lineHeight + 5),
                             Graphics.TOP | Graphics.LEFT);
                }
            }
            default:
                break;
        }
    }


    public static int[] valueTable;
    public static int objectY;
    public static int spiritCursor;

    public int addPoints;
    public int borderPhase;
    public int buttonCursor;
    

    public void drawAnimatedBorder(int x, int y, int w, int h) {
        // x and y are the posttions of the top left corner of the border
        // w and h are the width and height of the internal rectangle of the border
        graphics.setClip(x, y, w + 8, h + 8);
        // Any state other than 23 cycles the border in red-to-yellow; state 23 cycles
        // black-to-green. Each run of a side is the same gradient shifted by borderPhase, so the
        // colour appears to travel around the border.
        if (gameState != 23) {
            for (int i = 0; i < w; i++) {
                // Green is 0xFF * ((w - i + borderPhase) % w) / w, always in 0..254. With w = 100,
                // i = 0 and borderPhase = 30 it is 255 * 30 / 100 = 76. A width or height of zero
                // divides by zero here.
                graphics.setColor(0xFF, 0xFF * ((w - i + borderPhase) % w) / w, 0x00);
                graphics.fillRect(x + i, y, 1, 2);
                graphics.fillRect(x + w - 1 - i, y + h, 1, 2);
            }
            for (int i = 0; i < h; i++) {
                graphics.setColor(0xFF, 0xFF * ((h - i + borderPhase) % h) / h, 0x00);
                graphics.fillRect(x + w - 1, (y + i), 2, 1);
                graphics.fillRect(x, (y + h - 1 - i), 2, 1);
            }
        } else {
            for (int i = 0; i < w; i++) {
                graphics.setColor(0x00, 0xFF * ((w - i + borderPhase) % w) / w, 0x00);
                graphics.fillRect(x + i, y, 1, 2);
                graphics.fillRect(x + w - 1 - i, y + h, 1, 2);
            }
            for (int i = 0; i < h; i++) {
                graphics.setColor(0x00, 0xFF * ((h - i + borderPhase) % h) / h, 0x00);
                graphics.fillRect(x + w - 1, (y + i), 2, 1);
                graphics.fillRect(x, (y + h - 1 - i), 2, 1);
            }
        }
        // advance the colour cycle
        borderPhase += 1;
    }

    public static int readBigEndianInt(byte[] bytes) {
        return (bytes[0] << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    public void drawItemPanel(String[] textLines, int panelX, int panelY, int panelWidth, int panelHeight) {
        if (gameState != 3) {
            drawPanel(boxImages, panelX, panelY, panelWidth, panelHeight);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        int savedColor = graphics.getColor();
        graphics.setColor(0xd8d8d8);
        if (gameState == 3) {
            graphics.setClip(panelX, panelY + 5, panelWidth, panelHeight - 10);
            if (10 + lineHeight * textLines.length > screenHeight - infoScroll) {
                infoScroll -= 2;
                if (10 + lineHeight * textLines.length <= screenHeight - infoScroll) {
                    infoScroll += 2;
                }
            }
            for (int i = 0; i < textLines.length; i++) {
                graphics.drawString(textLines[i], panelX + 4, panelY + infoScroll + 5 + i * lineHeight, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            graphics.setClip(panelX + 2, panelY + 26, panelWidth - 4, infoTextBottom - 26);
            // The help text moves only on every second frame, by infoScrollStep pixels.
            if (stateTick % 2 == 0) {
                infoScroll += infoScrollStep;
                if (helpText.length * lineHeight <= infoTextBottom - 26) {
                    // text fits in the visible area
                    if (infoScroll < -(infoTextBottom - 26)) {
                        infoScroll -= infoScrollStep;
                    }
                } else {
                    // text is taller than the visible area
                    if (infoScroll < -(helpText.length * lineHeight)) {
                        infoScroll -= infoScrollStep;
                    }
                }
            }
            for (int i = 0; i < textLines.length; i++) {
                graphics.drawString(textLines[i], panelX + 5, panelY + infoTextBottom + infoScroll + i * lineHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
        // draw icon in bounding box (x=8, y=4, width=24, height=24)
        graphics.setClip(panelX + 8, panelY + 4, 24, 24);  // keep the icon inside its box
        switch (gameState) {
        case 18:
            int numColumns = equipImage.getWidth() / 24;
            int imageIndex;
            // The first four equipCursor positions read equipment levels; later positions read the
            // bag, relative to bagBase. A stored level of 0 gives index -1 and a negative offset.
            if (equipCursor < 4) {
                imageIndex = equippedItems[equipCursor] - 1;
            } else {
                imageIndex = bagPage[bagCursor - bagBase] - 1;
            }
            graphics.drawImage(equipImage, panelX + 8 - (imageIndex % numColumns) * 24, panelY + 4 - (imageIndex / numColumns) * 24, Graphics.LEFT | Graphics.TOP);  // offset to icon
            // draw description
            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
            graphics.setColor(0xFFFF00);  // yellow
            graphics.drawString(itemData[imageIndex][1], panelX + 8 + 24 + 10, panelY + 4, Graphics.LEFT | Graphics.TOP);
            // draw the two buttons
            int iconRow = 1;  // row of the button icon strip
            if (equipCursor >= 4) {
                iconRow = 0;
            }
            int skillIconOffsetY = 0;
            int skillIconRow = 0;
            for (int i = 0; i < 2; i++) {
                int yesNoSubtraction = 0;  // frame offset of the selected button
                if (selectedButton == i) {
                    // buttonImages[0] holds three frames side by side. The selected button shows
                    // the second frame, or the third while equipConfirmHeld is set; the clip keeps only
                    // one frame visible.
                    yesNoSubtraction = -buttonImages[0].getWidth() / 3;  // second frame
                    if (equipConfirmHeld) {
                        yesNoSubtraction = -buttonImages[0].getWidth() * 2 / 3;  // third frame
                    }
                }
                int yesNoLeftX = panelX + 8 + i * (panelWidth - buttonImages[0].getWidth() / 3 - 16) + yesNoSubtraction;
                int yesNoTopY = panelY + panelHeight - buttonImages[0].getHeight() - 9;
                graphics.setClip(yesNoLeftX - yesNoSubtraction, yesNoTopY, buttonImages[0].getWidth() / 3, buttonImages[0].getHeight());
                graphics.drawImage(buttonImages[0], yesNoLeftX, yesNoTopY, Graphics.LEFT | Graphics.TOP);  // button background
                int iconX = yesNoLeftX - yesNoSubtraction + (buttonImages[0].getWidth() / 3 - buttonImages[1].getWidth()) / 2;
                int iconY = yesNoTopY + 2;
                if (i == 1) {
                    iconRow = 2;
                }
                graphics.setClip(iconX, iconY, buttonImages[1].getWidth(), buttonImages[1].getHeight() / 4);
                int iconOffsetY = iconRow * buttonImages[1].getHeight() / 4;
                graphics.drawImage(buttonImages[1], iconX, iconY - iconOffsetY, Graphics.LEFT | Graphics.TOP);  // button icon
            }
            break;
        case 19:
            graphics.setClip(panelX + 6, panelY + 6, 24, 24);
            graphics.setColor(0x52482f);  // dark brown
            graphics.fillRect(panelX + 7, panelY + 7, 18, 18);
            graphics.setClip(panelX + 8, panelY + 8, 16, 16);
            graphics.drawImage(cellImages[0], panelX + 8, panelY + 8 - (7 - itemIndex) * 16, Graphics.LEFT | Graphics.TOP);  // icon from the strip
            // draw name
            graphics.setClip(panelX, panelY, 120, infoTextBottom);
            graphics.setColor(0xFFFF00);  // yellow
            graphics.drawString(skillNames[itemIndex][0], panelX + 8 + 24 + 10, panelY + 8, Graphics.LEFT | Graphics.TOP);
            skillIconOffsetY = 0;
            skillIconRow = 3;
            // draw the buttons
            for (int i = 0; i < 2; i++) {
                if (i == 0 && upgradeOffered == 0) {
                    // Unlike the other states, the left button is skipped entirely while
                    // upgradeOffered is 0, leaving only the right button.
                    continue;  // the first button is only drawn when upgradeOffered is set
                }
                int yesNoSubtraction = 0;  // frame offset of the selected button
                if (selectedButton == i) {
                    yesNoSubtraction = -buttonImages[0].getWidth() / 3;  // second frame
                    // Here the pressed (third) frame follows skillConfirmHeld rather than equipConfirmHeld.
                    if (skillConfirmHeld) {
                        yesNoSubtraction = -buttonImages[0].getWidth() * 2 / 3;  // third frame
                    }
                }
                // left edge of button image
                int yesNoLeftX = panelX + 8 + i * (panelWidth - buttonImages[0].getWidth() / 3 - 16) + yesNoSubtraction;
                // top edge
                int yesNoTopY = panelY + panelHeight - buttonImages[0].getHeight() - 9;
                graphics.setClip(yesNoLeftX - yesNoSubtraction, yesNoTopY, buttonImages[0].getWidth() / 3, buttonImages[0].getHeight());
                graphics.drawImage(buttonImages[0], yesNoLeftX, yesNoTopY, Graphics.LEFT | Graphics.TOP);  // button background
                // icon position, centred on the button
                int iconX = yesNoLeftX - yesNoSubtraction + (buttonImages[0].getWidth() / 3 - buttonImages[1].getWidth()) / 2;
                int iconY = yesNoTopY + 2;
                if (i == 1) {
                    skillIconRow = 2;
                }
                graphics.setClip(iconX, iconY, buttonImages[1].getWidth(), buttonImages[1].getHeight() / 4);
                skillIconOffsetY = skillIconRow * buttonImages[1].getHeight() / 4;
                graphics.drawImage(buttonImages[1], iconX, iconY - skillIconOffsetY, Graphics.LEFT | Graphics.TOP);
            }
            break;
        case 21:
            numColumns = addonImage.getWidth() / 24;
            // Three entries per row of itemTopRow are skipped to find the entry under itemCursor;
            // the stored value is one-based.
            imageIndex = itemPage[itemCursor - 3 * itemTopRow] - 1;
            graphics.drawImage(addonImage, panelX + 8 - (imageIndex % numColumns) * 24, panelY + 4 - (imageIndex / numColumns) * 24, Graphics.LEFT | Graphics.TOP);
            // draw name
            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
            graphics.setColor(0xFFFF00);  // yellow
            graphics.drawString(itemNames[imageIndex][0], panelX + 8 + 24 + 10, panelY + 4, Graphics.LEFT | Graphics.TOP);
            // draw the two buttons
            for (int i = 0; i < 2; i++) {
                int yesNoSubtraction = 0;  // frame offset of the selected button
                if (selectedButton == i) {
                    yesNoSubtraction = -buttonImages[0].getWidth() / 3;  // second frame
                    if (itemConfirmHeld) {
                        yesNoSubtraction = -buttonImages[0].getWidth() * 2 / 3;  // third frame
                    }
                }
                int yesNoLeftX = panelX + 8 + i * (panelWidth - buttonImages[0].getWidth() / 3 - 16) + yesNoSubtraction;
                int yesNoTopY = panelY + panelHeight - buttonImages[0].getHeight() - 9;
                graphics.setClip(yesNoLeftX - yesNoSubtraction, yesNoTopY, buttonImages[0].getWidth() / 3, buttonImages[0].getHeight());
                graphics.drawImage(buttonImages[0], yesNoLeftX, yesNoTopY, Graphics.LEFT | Graphics.TOP);  // button background
                int iconX = yesNoLeftX - yesNoSubtraction + (buttonImages[0].getWidth() / 3 - buttonImages[1].getWidth()) / 2;
                int iconY = yesNoTopY + 2;
                // iconRow is reset on every pass, so button 0 always shows icon row 0 in this
                // state.
                iconRow = 0;
                if (i == 1) {
                    iconRow = 2;
                }
                graphics.setClip(iconX, iconY, buttonImages[1].getWidth(), buttonImages[1].getHeight() / 4);
                int iconOffsetY = iconRow * buttonImages[1].getHeight() / 4;
                graphics.drawImage(buttonImages[1], iconX, iconY - iconOffsetY, Graphics.LEFT | Graphics.TOP);  // button icon
            }
            break;
        }
        // restore color
        graphics.setColor(savedColor);
    }

    public static final String[] speakerNames = {"hero", "npc"};
    public static final String[] portraitPaths = {"/face0", "/face1"};
    public static Image[] shotImages;
    public static boolean attackLocked;
    public boolean dialogFlag;
    private boolean dialogSuppressed;
    private int gemCount;
    public Image[] levelUpSparkImages;
    public int ringDiameter;


    public void collideActors(CharacterSprite sprite) {
        if (sprite.status == 4) return;
        if (sprite.finished) return;

        if (sprite.kind == 0) {
            for (int j = 0; j < unitCount; j++) {
                if (actors[j].kind == 18
                        && (actors[j].containsPoint(sprite.offsetX, sprite.offsetY)                     ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.offsetY) ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.offsetY) ||
                            actors[j].containsPoint(sprite.offsetX, sprite.offsetY + sprite.frameHeight / 2)                     ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.offsetY + sprite.frameHeight / 2) ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.offsetY + sprite.frameHeight / 2) ||
                            actors[j].containsPoint(sprite.offsetX, sprite.offsetY + sprite.frameHeight * 2 / 3)                     ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.offsetY + sprite.frameHeight * 2 / 3)       ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.offsetY + sprite.frameHeight * 2 / 3) ||

                            sprite.containsPoint(actors[j].offsetX, actors[j].offsetY)                     ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 4, actors[j].offsetY) ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 2, actors[j].offsetY) ||
                            sprite.containsPoint(actors[j].offsetX, actors[j].offsetY + actors[j].frameHeight / 2)                     ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 4, actors[j].offsetY + actors[j].frameHeight / 2) ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 2, actors[j].offsetY + actors[j].frameHeight / 2) ||
                            sprite.containsPoint(actors[j].offsetX, actors[j].offsetY + actors[j].frameHeight * 2 / 3)                     ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 4, actors[j].offsetY + actors[j].frameHeight * 2 / 3)       ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 2, actors[j].offsetY + actors[j].frameHeight * 2 / 3) )) {
                    actors[j].frameCol = 1;
                    }
            }
        }

        if ((sprite.state == 1 || sprite.state == 2 || sprite.state == 3) && !attackLocked) {
            int srcY  = sprite.offsetY + sprite.frameHeight / 2;
            int srcX  = sprite.offsetX + sprite.frameWidth  / 2;

            for (int j = 0; j < unitCount; j++) {
                if ((sprite.kind == 0 && ((actors[j].kind >= 5  && actors[j].kind <= 13) ||
                                        (actors[j].kind >= 19 && actors[j].kind <= 24 && actors[j].kind != 23))) || sprite.kind >= 5) {

                    int dstY = actors[j].offsetY + actors[j].frameHeight / 2;
                    int dstX = actors[j].offsetX + actors[j].frameWidth  / 2;

                    if (!actors[j].finished && actors[j] != sprite
                            && Math.abs(srcY - dstY) <= 30 && Math.abs(srcX - dstX) <= 30
                            && isOnScreen(actors[j])) {
                        boolean hit = false;
                        switch (sprite.actionId) {
                            case 7:
                            case 5: {
                                if (actors[j].containsPoint(sprite.offsetX, sprite.offsetY) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.offsetY) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.offsetY) ||
                                        actors[j].containsPoint(sprite.offsetX, sprite.offsetY + sprite.frameHeight / 2) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.offsetY + sprite.frameHeight / 2) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.offsetY + sprite.frameHeight / 2) ||
                                        actors[j].containsPoint(sprite.offsetX, sprite.offsetY + sprite.frameHeight * 2 / 3) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.offsetY + sprite.frameHeight * 2 / 3) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.offsetY + sprite.frameHeight * 2 / 3) ) {

                                    // Damage is the attacker's attack minus the target's defense.
                                    // When that is zero or less, a random 3 to 7 is used instead:
                                    // the shift keeps nextInt non-negative, so %5 gives 0 to 4 and
                                    // +3 gives 3 to 7. For example, 12 minus 15 is -3, so the
                                    // random value applies.
                                    int atk = (sprite.attack - actors[j].defense);
                                    if (atk <= 0) atk = (random.nextInt() >>> 1) % 5 + 3;
                                    if (sprite.kind == 11 && actors[j].kind == 0 && !(((stateTick % 400) > 100) && ((stateTick % 400) < 200))) {
                                        byte tmp = player.actionId;
                                        player.setAction(sprite.actionId);
                                        for (int i = 0; i < player.stepDirections.length; i++) {
                                            player.setActionFromKey(player.stepDirections[i]);
                                            if (checkMove(player)) scrollStep(player.stepDirections[i]);
                                        }
                                        player.setAction(tmp);
                                    }
                                    switch (actors[j].kind) {
                                        case 19: {
                                            if (actors[j].frameCol < actors[j].cols) actors[j].frameCol = 1;
                                            // collected marks a pickup as already used, so each one
                                            // gives its reward only once.
                                            if (actors[j].collected == false) {
                                                actors[j].collected = true;
                                                int k =  Math.abs(random.nextInt()) % (rewardItemIds.length);
                                                addToQuickSlots((byte) (rewardItemIds[k] + 1));
                                                player.text = ("已得到" + itemNames[rewardItemIds[k]][0]);
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        case 20: {
                                            actors[j].highlighted = true;
                                            for (int ii = 0; ii < unitCount; ii++) {
                                                // A kind 20 actor opens every paused actor whose
                                                // parentChestId equals its chestId. Each one opened is
                                                // marked finished so it pays out once.
                                                if (actors[j].chestId == actors[ii].parentChestId && actors[ii].paused) {
                                                    try {
                                                        int k = Math.abs(random.nextInt()) % (rewardItemIds.length);
                                                        if (addToQuickSlots((byte) (rewardItemIds[k] + 1))) {
                                                            player.text = ("已得到" + itemNames[rewardItemIds[k]][0]);
                                                        } else {
                                                            player.text =  ("箱子已满！");
                                                        }

                                                    } catch (Exception e) {
                                                        System.out.println("111");
                                                    }
                                                    if (player.textTimer >= 20) player.textTimer = 0;
                                                    actors[ii].paused = false;
                                                    actors[ii].finished = true;
                                                }
                                            }
                                            break;
                                        }
                                        case 21: {
                                            showNotice("It's connect to xxx");
                                            break;
                                        }
                                        case 22: {
                                            if (actors[j].frameCol < actors[j].cols) actors[j].frameCol = 1;
                                            if (actors[j].collected == false) {
                                                actors[j].collected = true;
                                                int k = Math.abs(random.nextInt()) % (dropIds.length);
                                                addToBag((byte) (dropIds[k] + 1));
                                                player.text = ("已得到" + itemData[dropIds[k]][1]);
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        case 24: {
                                            if (actors[j].frameCol < actors[j].cols) actors[j].frameCol = 1;
                                            if (actors[j].collected == false) {
                                                // firewoodCount counts collected firewood, and the
                                                // message shows the new total.
                                                firewoodCount += 1;
                                                actors[j].collected = true;
                                                player.text = ("已得到" + firewoodCount + "个柴火");
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        default: {
                                            actors[j].health -= atk;
                                            attackLocked = true;
                                            break;
                                        }
                                    }
                                    hit = true;
                                }
                                // 不 break：5、7 还要继续检测 6、8 的判定框
                            }
                            case 8:
                            case 6: {
                                int mid = sprite.offsetY + sprite.frameHeight / 2;
                                if (actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.offsetY) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth * 3 / 4, sprite.offsetY) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth, sprite.offsetY) ||
                                        actors[j].containsPoint(sprite.offsetX, mid) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth * 3 / 4, mid) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth, mid) ||
                                        actors[j].containsPoint(sprite.offsetX, sprite.offsetY + sprite.frameHeight * 2 / 3) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth * 3 / 4, sprite.offsetY + sprite.frameHeight * 2 / 3) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth, sprite.offsetY + sprite.frameHeight * 2 / 3)) {

                                    int atk = (sprite.attack - actors[j].defense);
                                    if (atk <= 0) atk = (random.nextInt() >>> 1) % 5 + 3;
                                    if (sprite.kind == 11 && actors[j].kind == 0 && !(((stateTick % 400) > 100) && ((stateTick % 400) < 200))) {
                                        byte tmp = player.actionId;
                                        player.setAction(sprite.actionId);
                                        for (int i = 0; i < player.stepDirections.length; i++) {
                                            player.setActionFromKey(player.stepDirections[i]);
                                            if (checkMove(player)) scrollStep(player.stepDirections[i]);
                                        }
                                        player.setAction(tmp);
                                    }
                                    switch (actors[j].kind) {
                                        case 19: {
                                            if (actors[j].frameCol < actors[j].cols) actors[j].frameCol = 1;
                                            if (actors[j].collected == false) {
                                                actors[j].collected = true;
                                                int k =  Math.abs(random.nextInt()) % (rewardItemIds.length);
                                                addToQuickSlots((byte) (rewardItemIds[k] + 1));
                                                player.text = ("已得到" + itemNames[rewardItemIds[k]][0]);
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        case 20: {
                                            actors[j].highlighted = true;
                                            for (int ii = 0; ii < unitCount; ii++) {
                                                if (actors[j].chestId == actors[ii].parentChestId && actors[ii].paused) {
                                                    try {
                                                        int k = Math.abs(random.nextInt()) % (rewardItemIds.length);
                                                        if (addToQuickSlots((byte) (rewardItemIds[k] + 1))) {
                                                            player.text = ("已得到" + itemNames[rewardItemIds[k]][0]);
                                                        } else {
                                                            player.text = ("箱子已满！");
                                                        }

                                                        if (player.textTimer >= 20) player.textTimer = 0;
                                                        actors[ii].paused = false;
                                                        actors[ii].finished = true;
                                                    }catch (Exception e){
                                                        System.out.println("222");
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        case 21: {
                                            showNotice("It's connect to xxx");
                                            break;
                                        }
                                        case 22: {
                                            if (actors[j].frameCol < actors[j].cols) actors[j].frameCol = 1;
                                            if (actors[j].collected == false) {
                                                actors[j].collected = true;
                                                int k = Math.abs(random.nextInt()) % (dropIds.length);
                                                addToBag((byte) (dropIds[k] + 1));
                                                player.text = ("已得到" + itemData[dropIds[k]][1]);
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        case 24: {
                                            if (actors[j].frameCol < actors[j].cols) actors[j].frameCol = 1;
                                            if (actors[j].collected == false) {
                                                firewoodCount += 1;
                                                actors[j].collected = true;
                                                player.text = ("已得到" + firewoodCount + "个柴火");
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        default: {
                                            actors[j].health -= atk;
                                            attackLocked = true;
                                            break;
                                        }

                                    }
                                    hit = true;
                                }
                                break;
                            }
                        }

                        if (hit) {
                            if (actors[j].health < 0) {
                                actors[j].health = 0;
                                if (actors[j].kind != 0) actors[j].finished = true;
                                if (sprite == player) {
                                    awardKill(actors[j]);
                                }
                                if (actors[j] == player) {
                                    openMessageDialog(0);
                                }else if(actors[j].kind == 9){
                                }
                                spawnDeathEffect(actors[j]);
                                if (actors[j].kind == 10) {
                                    gotoEndScene();
                                }
                            } else {
                                // On a hit that does not kill, the attacker's attack is stored for
                                // display, and the hurt timer restarts only if its previous run is
                                // over.
                                actors[j].popupValue  = sprite.attack;
                                if (actors[j].popupTimer >= 20) actors[j].popupTimer = 0;
                            }
                        }
                    }
                    if (sprite != player) break;
                }
            }
        }
    }

    /**
     * Kill reward: the player gains the victim's attack as experience, plus 10 mana and 5 rage.
     */
    public void awardKill(CharacterSprite victim) {
        player.experience += victim.attack;
        addMana(10);
        addRage(5);
        int rad = Math.abs(random.nextInt()) % 10;
        boolean leveledUp = false;
        if (rad == 1 || rad == 3 || rad == 4) {
            int k =  Math.abs(random.nextInt()) % (rewardItemIds.length);
            try {
                if (addToQuickSlots((byte) (rewardItemIds[k] + 1))) {
                    player.text = ("已得到" + itemNames[rewardItemIds[k]][0]);
                }
            }catch (Exception e) {System.out.println("justHere");}
        }
        // player.level is passed as the current level and shown as the new level in the
        // notice.
        if (levelUp(player.level)) {
            animating = true;
            levelUpPhase = 1;
            bottomBarVisible = true;
            ringDiameter = 0;
            levelUpSparkImages = new Image[2];
            levelUpSparkImages[0] = loadImage("/doc0.png");
            levelUpSparkImages[1] = loadImage("/doc1.png");
            player.text = "升级！！！";
            showNotice("沉香升为" + player.level + "级，到下一级尚需要" + levelUpCost(player.level) + "点经验。");
            leveledUp = true;
        }
        if ((rad <= 4) || leveledUp) {
            if (player.textTimer >= 20) {
                player.textTimer = 0;
            }
        }
    }

    public void addEffect(Attack effect) {
        boolean stored = false;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i] == null) {
                effects[i] = effect;
                stored = true;
                break;
            }
        }
        if (!stored) {
            effects[effectCount] = effect;
            effectCount++;
        }
    }

    /**
     * Modes outside 0 to 12 are ignored. Modes 0 to 7 reuse whatever image shotImages already
     * holds, so it must have been loaded before.
     */
    public void spawnShot(CharacterSprite shooter) {
        if (shooter.shotKind < 0 || shooter.shotKind > 12) return;
        int power = shooter.attack;
        boolean flag = false;
        switch (shooter.shotKind) {
            case 8:
                shotImages = new Image[1];
                shotImages[0] = loadImage("/mg8.png");
                break;
            case 9:
                shotImages = new Image[1];
                shotImages[0] = loadImage("/mg8.png");
                break;
            case 10:
                shotImages = new Image[1];
                shotImages[0] = loadImage("/mg0.png");
                break;
            case 11:
                shotImages = new Image[1];
                shotImages[0] = loadImage("/mg1.png");
                break;
            case 12:
                shotImages = new Image[1];
                shotImages[0] = loadImage("/mg7.png");
                break;
        }
        addEffect(new Attack(shotImages[0], shooter.offsetX, shooter.offsetY, power, shooter.shotKind, shooter.unitId, (byte) ((flag) ? 1 : 0), shooter));
    }

    /**
     * Uses the first of the 36 quickSlots cells holding i + 1, clears that cell and refreshes
     * itemPage from offset 0. If no cell matches, the flags mark that slot as empty.
     */
    public void useItemSlot(int i) {
        if (i < 0 || i >= 8) return;
        for (int j = 0; j < 36; j++) {
            if (quickSlots[j] == (i + 1)) {
                applyPotion(i);
                quickSlots[j] = 0;
                readItemBlock(0);
                break;
            }
            if (j == 36 - 1) {
                zeroWarningShown = true;
                castFailShown = false;
                zeroWarningTimer = 0;
            }
        }
    }

    /**
     * skillLevels[i] is the skill's level, and skillStats[i][1] is its mana cost. Level 0 sets
     * castFailReason 0 and too little mana sets castFailReason 1, and both stop before any cost is paid.
     */
    public void castSkill(int i) {
        if (i < 0 || i >= 8) return;
        if (skillLevels[i] <= 0) {
            castFailShown = true;
            zeroWarningShown = false;
            castFailTimer = 0;
            castFailReason = 0;
            return;
        }
        if (player.mana < skillStats[i][1]) {
            castFailShown = true;
            castFailTimer = 0;
            castFailReason = 1;
            return;
        }
        // On stage 5 of this pack and script, the first cast switches to a follow-up script and
        // refills mana, unless suppressed or the boss is already beaten.
        if (scriptMode == 5 && currentPakPath.equals("/0.pak") && scriptName.equals("/01.s") && !dialogSuppressed && !bossDefeated) {
            movementEnabled = true;
            player.mana = player.manaMax;
            scriptName = "/dialogendtra.s";
            loadText(currentPack, scriptName);
        }
        boolean flag = false;
        addMana(-skillStats[i][1]);
        // Power is the base from skillStats[i][0] plus 3 per level. For example, base 20 at level
        // 2 gives 26.
        int power = skillStats[i][0] + ( 3 * skillLevels[i] );
        switch (i) {
            case 0:
                iconImages = new Image[1];
                iconImages[0] = loadImage("/mg0.png");
                break;
            case 1:
                iconImages = new Image[1];
                iconImages[0] = loadImage("/mg1.png");
                break;
            case 2:
                iconImages = new Image[1];
                iconImages[0] = loadImage("/mg2.png");
                break;
            case 3:
                iconImages = new Image[1];
                iconImages[0] = loadImage("/mg3.png");
                break;
            case 4:
                iconImages = new Image[1];
                iconImages[0] = loadImage("/mg4.png");
                break;
            case 5:
                iconImages = new Image[1];
                iconImages[0] = loadImage("/mg5.png");
                break;
            case 6:
                iconImages = new Image[1];
                iconImages[0] = loadImage("/mg6.png");
                break;
            case 7:
                iconImages = new Image[1];
                iconImages[0] = loadImage("/mg6.png");
                break;
        }
        CharacterSprite caster = player;
        addEffect(new Attack(iconImages[0], caster.offsetX, caster.offsetY, power, i, 0, (byte) ((flag) ? 1 : 0), caster));
    }

    public void spawnDeathEffect(CharacterSprite target) {
        addEffect(new Attack(deadImage, target.offsetX, target.offsetY, 0, -1, target.unitId, (byte) 1, target));
    }

    public void gotoEndScene() {
        loadText(currentPack, "/end.s");
    }

    /**
     * The name must match an entry in speakerNames exactly. animating is cleared even when nothing
     * matches.
     */
    public void showPortraitDialog(String speaker, String text, int side) {
        int matched = -1;
        for (int i = 0; i < speakerNames.length; i++) {
            if (speaker.compareTo(speakerNames[i]) == 0) {
                matched = i;
                break;
            }
        }
        animating = false;
        if (matched == -1) {
            return;
        }
        this.portraitSide = side;
        this.speechRow = 0;
        this.speechTopLine = 0;
        this.charIndex = 0;
        this.dialogEnded = false;
        speakerImage = loadImage(portraitPaths[matched] + ".png");
        nextArrowImage = loadImage("/p.png");
        speechLines = wrapText(text, screenWidth - 20);
        gameState = 8;
        this.dialogBoxOffset = -10;
        this.slideX = -10;
        battleStarted = true;
        setMode((byte) 4);
    }

    public void showDialog(String text, boolean b) {
        messageLines = wrapText(text, screenWidth - 20);
        dialogFlag = b;
        gameState = 12;
        setMode((byte) 4);
    }

    /**
     * Copies a window of bagPage.length bytes from bagItems, starting at i. The caller must keep
     * i plus that length within bagItems.
     */
    public void readBagBlock(int i) {
        for (int k = 0; k < bagPage.length; k++) {
            bagPage[k] = bagItems[i + k];
        }
    }

    /**
     * Same as readBagBlock, but copies from quickSlots into itemPage.
     */
    public void readItemBlock(int i) {
        for (int k = 0; k < itemPage.length; k++) {
            itemPage[k] = quickSlots[i + k];
        }
    }

    public void confirmPanelButton() {
        boxImages = null;
        buttonImages = null;
        System.gc();
        switch (gameState) {
            case 18: {
                boolean flag;
                if (selectedButton == 0) {
                    if (equipCursor < 4) {
                        flag = unequipItem(equipCursor);
                    } else {
                        flag = equipItem(bagCursor - bagBase);
                    }
                    if (!flag) {
                        openMessageDialog(2);
                    } else {
                        gameState = 17;
                    }
                    return;
                }
                gameState = 17;
            }
            break;
            case 19: {
                if (this.upgradeOffered == 0) {
                    gameState = 23;
                    break;
                }
                if (selectedButton == 0) {
                    if (skillLevels[itemIndex] == 0) {
                        // Learning a skill from level 0 costs skillStats[i][3] points. The level
                        // is capped at skillStats[i][2], and learnedSkillCount counts learned skills up
                        // to 8.
                        if (skillPoints >= skillStats[itemIndex][3]) {
                            skillLevels[itemIndex] += 1;
                            if (skillLevels[itemIndex] > skillStats[itemIndex][2]) {
                                skillLevels[itemIndex] = skillStats[itemIndex][2];
                            }
                            skillPoints -= skillStats[itemIndex][3];
                            learnedSkillCount += 1;
                            if (learnedSkillCount > 8) {
                                learnedSkillCount = 8;
                            }
                            if (skillPoints < 0) skillPoints = 0;
                            gameState = 23;
                            break;
                        }
                        openMessageDialog(-2);
                    } else {
                        if (skillPoints > skillLevels[itemIndex] && skillLevels[itemIndex] < skillStats[itemIndex][2]) {
                            skillLevels[itemIndex] += 1;
                            skillPoints -= skillLevels[itemIndex];
                            gameState = 23;
                            break;
                        }
                        openMessageDialog(-2);
                    }
                } else {
                    gameState = 23;
                    break;
                }
            }
            break;
            case 21: {
                if (selectedButton == 0) {
                    // itemPage holds a window starting at itemTopRow * 3. The cell is found
                    // relative to that window, then cleared in quickSlots, and the window is
                    // re-read.
                    applyPotion(itemPage[itemCursor - itemTopRow * 3] - 1);
                    quickSlots[itemCursor] = 0;
                    readItemBlock(itemTopRow * 3);
                    gameState = 20;
                    break;
                }
                gameState = 20;
            }
            default: {
            }
        }
    }


	public int attackCount;
	public Image[] puzzleSparkImages;
	public int ammo;
	private static byte[] data;
	private static MIDlet cipherMidlet;
	private byte cipherMode = 2;
	private final byte[] cipherBuffer = new byte[256];
	private int rc4X;
	private int rc4Y;
	private int sha1H0;
	private int sha1H1;
	private int sha1H2;
	private int sha1H3;
	private int sha1H4;
	private int bufferPos;
	private byte[] block;
	private int[] cipherInts;
	private static long checksum9 = -956485776;
	private static long checksum15 = -270746416;
	private static long checksum17 = 337966546;

	public boolean unequipItem(int position) {

		boolean found = false;
		for (int b = 0; b < bagItems.length; b++) {
			if (bagItems[b] == 0) {
				bagItems[b] = equippedItems[position];
				if (position == 1) {
					player.weaponLook = 0;
				}
				found = true;
				break;
			}
		}
		if (found) {
			applyItemStats(equippedItems[position] - 1, -1);
			equippedItems[position] = 0;
			readBagBlock(bagBase);
			return true;
		}
		return false;
	}

	public boolean equipItem(int position) {
		byte tmp;
		int slot = equipStatTable[bagPage[position] - 1][0];
		if (player.level >= equipStatTable[bagPage[position] - 1][6]) {
			if (equippedItems[slot] == 0) {
				equippedItems[slot] = bagPage[position];
				bagItems[bagCursor] = 0;
				applyItemStats(equippedItems[slot] - 1, 1);
			} else {
				tmp = equippedItems[slot];
				applyItemStats(equippedItems[slot] - 1, -1);
				equippedItems[slot] = bagPage[position];
				bagItems[bagCursor] = tmp;
				applyItemStats(equippedItems[slot] - 1, 1);
			}
			if (slot == 1) {
				if (equippedItems[slot] - 1 >= 5 && equippedItems[slot] - 1 <= 7) {
					player.weaponLook = equippedItems[slot] - 1 - 4;
				} else {
					player.weaponLook = 0;
				}
			}
			readBagBlock(bagBase);
			return true;
		}
		return false;
	}

	public void applyItemStats(int itemIndex, int direction) {
		switch (equipStatTable[itemIndex][0]) {
			case 0:
			case 2:
			case 3:
				player.healthMax = player.healthMax + equipStatTable[itemIndex][1] * direction;
				player.defense = player.defense + equipStatTable[itemIndex][3] * direction;
				player.rageScale = player.rageScale + equipStatTable[itemIndex][4] * direction;
				break;
			case 1:
				player.attack = player.attack + equipStatTable[itemIndex][2] * direction;
				break;
			default:
				break;
		}
	}

	public void applyPotion(int potionIndex) {
		switch (potionStatTable[potionIndex][0]) {
			case 0:
				addHealth(potionStatTable[potionIndex][1]);
				break;
			case 1:
				addMana(potionStatTable[potionIndex][4]);
				break;
			default:
				break;
		}
		if (scriptMode == 5 && currentPakPath.equals("/0.pak") && scriptName.equals("/01.s") && !bossDefeated) {
			tutorialItemUsed = true;
		}
	}

	public void addHealth(int amount) {
		player.health = player.health + amount;
		if (player.health > player.healthMax) {
			player.health = player.healthMax;
		} else if (player.health < 0) {
			player.health = 0;
		}
	}

	public void addMana(int amount) {
		player.mana = player.mana + amount;
		if (player.mana > player.manaMax) {
			player.mana = player.manaMax;
		} else if (player.mana < 0) {
			player.mana = 0;
		}
	}

	public void addRage(int amount) {
		player.rage = player.rage + amount;
		if (player.rage > 100) {
			player.rage = 100;
		} else if (player.rage < 0) {
			player.rage = 0;
		}
	}

	// 加入快捷栏
	public boolean addToQuickSlots(byte itemId) {
		// When every slot is taken, slot 0 is overwritten. This returns false only for a
		// zero-length quickSlots.
		for (int i = 0; i < quickSlots.length; i++) {
			if (quickSlots[i] == 0) {
				quickSlots[i] = itemId;
				return true;
			} else if (i + 1 == quickSlots.length) {
				quickSlots[0] = itemId;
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

	public int levelUpCost(int currentLevel) {
		int cost = 0;
		for (int i = 1; i < currentLevel; i++) {
			cost = cost + (20 + currentLevel / 10 * 100
					+ (currentLevel - currentLevel / 10 * 10) * (10 + currentLevel / 10 * 10));
		}
		return cost;
	}

	public boolean levelUp(int currentLevel) {
		player.nextLevelExp = levelUpCost(player.level);
		if (player.experience >= player.nextLevelExp) {
			player.level = player.level + 1;
			skillPoints = skillPoints + 4;
			// Equipment bonuses are removed before the base stats grow and re-added afterwards, so
			// they are never counted twice. The health and mana are then refilled to the new
			// maxima, equipment included.
			byte[] equipped = new byte[4];
			for (int i = 0; i < 4; i++) {
				equipped[i] = equippedItems[i];
				if (equippedItems[i] > 0) {
					applyItemStats(equippedItems[i] - 1, -1);
				}
			}
			player.healthMax = player.healthMax + (20 + 20 * currentLevel / 10);
			player.manaMax = player.manaMax + (10 + 10 * currentLevel / 10);
			player.attack = player.attack + 1;
			player.defense = player.defense + 1;
			for (int i = 0; i < 4; i++) {
				if (equipped[i] > 0) {
					applyItemStats(equipped[i] - 1, 1);
				}
			}
			player.health = player.healthMax;
			player.mana = player.manaMax;
			return true;
		}
		return false;
	}

	public void initCodePuzzle() {
		animating = true;
		codePuzzleActive = true;
		player.state = 4;
		player.frameCol = 2;
		barValue = 0;
		specialPhase = 0;
		ringDiameter = 0;
		codeIndex = 0;
		enteredCode[3] = enteredCode[2] = enteredCode[1] = enteredCode[0] = -1;
		for (int i = 0; i < 4; i++) {
			specialCode[i] = (byte) (Math.abs(random.nextInt()) % 10);
		}
		puzzleBarHeight = 0;
		puzzleSparkImages = new Image[1];
		puzzleSparkImages[0] = loadImage("/mg9.png");
	}

	public void runCodePuzzle() {
		if (codePuzzleActive) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (specialPhase == 0) {
				if (puzzleBarHeight < 40) {
					puzzleBarHeight = puzzleBarHeight + specialBarStep;
				}
				if (puzzleBarHeight >= 40) {
					codeEntryActive = true;
					if (barValue < 80) {
						barValue = barValue + 1;
					} else {
						endCodePuzzle();
					}
					if (enteredCode[codeIndex] == specialCode[codeIndex]) {
						codeIndex = (byte) (codeIndex + 1);
						if (codeIndex > 3) {
							specialPhase = 1;
							attacking = true;
							codeIndex = 0;
						}
					} else if (codeIndex == 0 && enteredCode[codeIndex] != -1
							|| enteredCode[codeIndex] != specialCode[codeIndex] && enteredCode[codeIndex] != -1) {
						endCodePuzzle();
					}
				}
			} else {
				graphics.setColor(16777215);
				if (specialPhase == 1) {
					if (ringDiameter >= screenHeight / 2) {
						specialPhase = 2;
					} else {
						ringDiameter = ringDiameter + ringStep;
						graphics.drawArc(player.offsetX + offsetX + player.frameWidth / 2 - ringDiameter / 2,
								player.offsetY + offsetY + player.frameHeight / 2 - ringDiameter / 2, ringDiameter, ringDiameter,
								0, 360);
					}
				} else if (specialPhase >= 2 && specialPhase < 20) {
					specialPhase = specialPhase + 1;
					if (specialPhase % 2 == 0) {
						for (int i = 0; i < 6; i++) {
							addEffect(new Attack(puzzleSparkImages[0],
									player.offsetX + random.nextInt() % (screenWidth / 2) - screenWidth / 3,
									player.offsetY + random.nextInt() % (screenHeight / 2), 0, 13, player.unitId,
									(byte) 1, player));
						}
					}
				} else if (specialPhase >= 20) {
					endCodePuzzle();
				}
			}
		}
	}

	public void endCodePuzzle() {
		codePuzzleActive = false;
		puzzleSparkImages = null;
		System.gc();
		animating = false;
		codeEntryActive = false;
		player.rage = 0;
		for (int i = 0; i < unitCount; i++) {
			// Only on a successful code: each live on-screen actor whose kind is 5 to 13 loses 3 *
			// (player.attack - actor.defense) points.
			if (attacking && actors[i].kind >= 5 && actors[i].kind <= 13 && !actors[i].finished
					&& isOnScreen(actors[i])) {
				actors[i].health = actors[i].health - 3 * (player.attack - actors[i].defense);
				// Health driven below zero is clamped to 0, and the kill grants experience, 5
				// mana and a possible level-up.
				if (actors[i].health < 0) {
					actors[i].health = 0;
					if (actors[i].kind != 0) {
						actors[i].finished = true;
					}
					player.experience = player.experience + actors[i].attack;
					addMana(5);
					if (levelUp(player.level)) {
					}
					spawnDeathEffect(actors[i]);
				} else {
					actors[i].popupValue = player.attack;
					if (actors[i].popupTimer >= 20) {
						actors[i].popupTimer = 0;
					}
				}
			}
		}
		attacking = false;
	}

	public void runLevelUpEffect() {
		if (bottomBarVisible) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (levelUpPhase == 0) {
				if (bottomBarHeight < 40) {
					bottomBarHeight = bottomBarHeight + levelUpBarStep;
				}
				if (bottomBarHeight >= 40) {
					codeEntryActive = true;
					if (barValue < 80) {
						barValue = barValue + 1;
					} else {
						endLevelUpEffect();
					}
					if (enteredCode[codeIndex] == specialCode[codeIndex]) {
						codeIndex = (byte) (codeIndex + 1);
						if (codeIndex > 3) {
							levelUpPhase = 1;
							codeIndex = 0;
						}
					} else if (codeIndex == 0 && enteredCode[codeIndex] != -1
							|| enteredCode[codeIndex] != specialCode[codeIndex] && enteredCode[codeIndex] != -1) {
						endLevelUpEffect();
					}
				}
			} else {
				graphics.setColor(16777215);
				if (levelUpPhase == 1) {
					if (ringDiameter >= screenHeight / 2) {
						levelUpPhase = 2;
					} else {
						ringDiameter = ringDiameter + ringStep;
						graphics.drawArc(player.offsetX + offsetX + player.frameWidth / 2 - ringDiameter / 2,
								player.offsetY + offsetY + player.frameHeight / 2 - ringDiameter / 2, ringDiameter, ringDiameter,
								0, 360);
					}
				} else if (levelUpPhase >= 2 && levelUpPhase < 20) {
					levelUpPhase = levelUpPhase + 1;
					if (levelUpPhase % 2 == 0) {
						graphics.fillArc(player.offsetX + offsetX - 10, player.offsetY + offsetY - 10, mapCols + 20,
								mapRows + 20, 0, 360);
					}
					for (int i = 0; i < 4; i++) {
						addEffect(new Attack(levelUpSparkImages[0],
								player.offsetX + player.frameWidth / 2
										+ random.nextInt() % (player.frameWidth / 2 + 5),
								player.offsetY + player.frameHeight / 2
										+ random.nextInt() % (player.frameHeight / 2 + 5),
								0, -2, player.unitId, (byte) 1, player));
						addEffect(new Attack(levelUpSparkImages[1],
								player.offsetX + player.frameWidth / 2
										+ random.nextInt() % (player.frameWidth / 2 + 5),
								player.offsetY + player.frameHeight / 2
										+ random.nextInt() % (player.frameHeight / 2 + 5),
								0, -2, player.unitId, (byte) 1, player));
					}
				} else if (levelUpPhase >= 20) {
					endLevelUpEffect();
				}
			}
		}
	}

	public void endLevelUpEffect() {
		bottomBarVisible = false;
		levelUpSparkImages = null;
		System.gc();
		animating = false;
		codeEntryActive = false;
	}

	private void initRc4(byte[] key) {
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
			decoded[i] = (char) (decoded[i] - 1 ^ shift++);
			i++;
		}
		return new String(decoded);
	}

	private void rc4Crypt(byte[] input, int ioffset, byte[] output, int ooffset, int length) {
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

		byteCount += 512L;
	}

	private final void sha1Finish(byte[] buf, int offset) {
		if (block != null) {
			int length = bufferPos;
			long total = byteCount + (length << 3);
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
		if (n >= 36 && blob[0] == cipherMode) {
			initSha1();
			sha1Update(blob, 1, 7);
			sha1Update(key, 0, key.length);
			initRc4(sha1Digest());
			byte[] decrypted = new byte[n - 8];
			rc4Crypt(blob, 8, decrypted, 0, n - 8);
			initSha1();
			sha1Update(blob, 0, 8);
			sha1Update(decrypted, 0, n - 28);
			byte[] digest = sha1Digest();
			for (int i = 0; i < 20; i++) {
				if (digest[i] != decrypted[n - 28 + i]) {
					throw new IllegalArgumentException();
				}
			}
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
			data = decryptData();
			int i = 0;
			int j = 0;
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
