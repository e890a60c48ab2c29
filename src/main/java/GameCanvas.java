import com.alcatelonetouchx.CanvasPlus;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends CanvasPlus implements Runnable {
	private int cipherM;
	private static int authLevel;

	public int cursorX4 = 30;

	public static boolean globalFlag;

	public static String[] textLines;

	public static String[] captions;

	public static final String[] dialogLines;

	public static final String[][] levelNames;

	public static String[] levelNames2;

	public static final String[][] armyNames;

	public static String[] pauseMenuItems;

	public static final byte[] keyCodesA;

	public static final byte[] keyCodesB;

	public byte[] keyState = new byte[4];

	public byte[] colorMap = new byte[4];

	public int stepValue;

	public static final int[][] damageTable;
	public int cursorX3;

	public int idleTimer;

	private int barValue;
	public byte mapHeightByte = 0;
	public static byte musicTrackByte;
	public static byte difficulty3;
	public static byte gameState;
	public boolean active;
	public static final Font font;
	public boolean inputReady = false;
	private Thread gameThread;
	public static long frameDelay;
	public static int screenWidth;
	public static int screenHeight;

	public int health = 0;

	public int score = 0;
	public static Random random;
	public static Image titleImage;
	public static Image logoImage;
	public static Image menuImage;
	public static Image[] iconImages;
	public static byte[] scratchBytes;
	public byte direction = 0;
	public byte difficulty2 = 2;
	public int frameCounter2;
	public int heightCells;
	public boolean autoMove;
	public boolean needRedraw;
	public int dropTimer;
	public static CharacterSprite[] actors;
	public static Attack[] effects;
	public static Image[] effectImages;
	public int tileW;
	public int queuedCount;
	public int jumpCount = 6;
	public boolean doubleJump = true;
	public int animIndex = 0;

	public int[] frameDurations = {60, 60, 60, 60, 45, 74, 103};

	public int[] jumpHeights = {20, 50, 80, 110, 150, 150, 150};

	public int groundY = 72;

	public int colIndex = 55;

	public int lastKey;

	public Player bgmPlayer;

	public static int gameMode;

	public static byte[] equipLevels;

	public static byte[] bagItems;

	public static byte[] formation;

	public static byte[] saveFooter;

	public boolean firstRun = true;

	public int fadeStep = 0;

	public int restartCount = -4;

	public boolean hudVisible = true;

	public boolean dirty = false;

	private boolean inputEnabled = true;

	private boolean drawEnabled = true;

	private boolean attacking = false;

	private boolean locked = false;

	public boolean needRedraw2 = false;

	public int cooldown = 0;

	public int bumpCount = 5;

	public boolean bottomBarVisible = false;

	public int animPhase = 0;

	public int gridStep = 5;

	public int barWidth = 20;

	public int barStep = 5;

	public int pageCount = 1;

	public int angleDeg = 0;

	public int[] panelX = {22, 23, 110, 95, 24};

	public int[] panelY = {21, 102, 175, 29, 23};

	public int[] frameIdx = {51, 99, 43, 75, 107, 43, 75, 107};

	public int[] frameDelays = {70, 70, 102, 102, 102, 134, 134, 134};

	public int blinkTimer = 0;

	public int menuIndex = 0;

	public int menuScroll = 0;

	public int cooldown2 = 0;

	public int itemIndex = 0;

	public int pageIndex = 0;

	public int textOffset = 0;

	public int textTimer;

	public byte colorByte = 0;

	public int[] slotValues = new int[8];

	public int selectedSlot = 0;

	public static int frameCounter3;
	public int burstCount = 0;

	public String stageName = "";

	public String mapName = "";

	public String scriptName = "";

	public long startTime = 0L;

	public long lastTime = 0L;

	public boolean firstFrame = true;

	public int waitTimer = 0;

	public int messageTimer = 0;

	public static boolean battleStarted;
	public static ResourcePack currentMenu;
	public static ResourcePack coPak;

	public static boolean isDragging;

	public int combatRound;

	public int sceneOffsetX;

	public int sceneOffsetY;

	public static String[] fileNames;

	public static String[] pageTexts;

	public static String currentText;

	public static int[] counts;

	public static String[] hints;

	private static String[] hintLines;

	private static int scriptLineCount;

	public static int scriptMode;

	private static int menuTimer;

	public static Image[] backgroundImages;

	public static Image[] arrowImages;

	private static NamedValue[] variables;

	private static int variableCount;

	public static int choiceIndex;

	public static int frameReady;

	public static CharacterSprite player;

	public static final String[] attributeHeaders;

	public GameCanvas() {
		this.setFullScreenMode(true);
		screenWidth = 240;
		screenHeight = 320;
		choiceIndex = screenWidth / 20 - 1;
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
			levelNames2 = new String[]{"新的开始", "旧的回忆", "游戏帮助", "关于游戏", "退出游戏"};
			pauseMenuItems = new String[]{"返回游戏", "保存游戏", "退出游戏"};
		} else if(gameMode == 1) {
			dialogLines[0] = "\n\n故事背景：人族与龙族本已和平共处几个世纪，一次人龙欢庆的宴会上龙王被害，人类国王被诬陷为凶手，龙族巴姆决定消灭人类，主角龙战士帕索觉得事出有因，为了弄清事情真相，他站在了人类一边......\n按键帮助：\n方向键及2、4、6、8键: 四方向行走\n左软键：游戏菜单、确定\n右软键：系统菜单、取消\nOk和5键：砍杀\n0、1、3、7、9、*、#和双击#键是发魔法\n气槽满后，双击*键，必杀\n";
		}

		equipLevels = new byte[4];
		bagItems = new byte[36];
		formation = new byte[36];
		saveFooter = new byte[12];
		logoImage = this.loadImage("/logo.png");

		try {
			menuImage = Image.createImage("/sp.png");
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
		// When authLevel is 1, the first hide is absorbed: the counter moves to 2 and music,
		// frameReady and the held key are left untouched. Every later hide takes the else branch.
		if(authLevel == 1) {
			authLevel++;
		} else {
			if(gameState >= 2 && gameMode != 3) {
				this.pauseMusic();
			}

			frameReady = 1;
			// Releases the last pressed key so no key stays logically held down after the canvas
			// loses focus.
			this.keyReleasee(lastKey);
		}
	}

	public static int normalizeKey(int i) {
		if(gameMode == 1) {
			i = Math.abs(i);

			// Only in gameMode 1 are codes made non-negative and then mapped through keyCodesA to
			// keyCodesB by index. The two tables must have matching order, and keyCodesB must be
			// at least as long as keyCodesA.
			for(int j = 0; j < keyCodesA.length; j++) {
				if(i == keyCodesA[j]) {
					return keyCodesB[j];
				}
			}
		}

		// Key -11 is treated as -7 in every mode, so both codes reach the same handlers. This also
		// covers a -11 that came out of the table lookup above.
		if(i == -11) {
			i = -7;
		}

		return i;
	}

	public void loadMusic() {
		try {
			bgmPlayer = Manager.createPlayer(loadResource("0".getClass(), "/bg.mid"), "audio/midi");
			bgmPlayer.realize();
			// A loop count of -1 makes the MIDI repeat until it is stopped. Any failure while
			// creating the player is ignored, so bgmPlayer may stay null.
			bgmPlayer.setLoopCount(-1);
			bgmPlayer.prefetch();
		} catch (Exception exception) {
			;
		}

	}

	public void resumeMusic() {
		// difficulty3 acts as the sound switch: 0 means muted, so the player is neither started
		// nor stopped.
		if(difficulty3 == 0) {
			return;
		}

		try {
			bgmPlayer.start();
		} catch (Exception exception) {
			;
		}
	}

	public void pauseMusic() {
		if(difficulty3 == 0) {
			return;
		}

		try {
			bgmPlayer.stop();
			// After stop, realize is called again; any exception, including a null bgmPlayer, is
			// ignored.
			bgmPlayer.realize();
		} catch (Exception exception) {
			;
		}
	}

	public void releaseMusic() {
		if(bgmPlayer != null) {
			try {
				// State 400 is Player.STARTED, so stop is only attempted while the player is
				// running. Deallocate and close then run whether or not stop failed.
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
		if(difficulty3 == 0) {
			difficulty3 = 1;
			this.resumeMusic();
		} else {
			// The order matters: pauseMusic checks difficulty3, so it must run before the flag is
			// cleared, or the music would keep playing.
			this.pauseMusic();
			difficulty3 = 0;
		}
	}

	public void enableSound() {
		difficulty3 = 1;

		try {
			// Sound is forced on here; the stored SND record is opened but its contents are not
			// read.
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
		data[0] = difficulty3;

		try {
			RecordStore recordstore = RecordStore.openRecordStore("SND", true);
			// The setting always lives in record 1: it is overwritten when the store has any
			// record and added otherwise.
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
		scratchBytes = currentMenu.getBytes2("/spr.spr");
		// The first two bytes of spr.spr form a big-endian unsigned 16-bit entry count, for
		// example bytes 0x01 and 0x02 give 258. The low byte is masked with 255 so that a negative
		// byte does not corrupt the result.
		int i = scratchBytes[0] << 8 | scratchBytes[1] & 255;
		fileNames = new String[i];
		pageTexts = new String[i];
		this.parseSpriteIndex("/spr.sps", i, fileNames, pageTexts);
	}

	// Splits a '|'-separated list into alternating name and path entries.
	private void parseSpriteIndex(String s, int i, String[] names, String[] paths) {
		String s1 = null;
		if(currentMenu != null) {
			s1 = currentMenu.getText(s);
		}

		if(s1 == null) {
			// When there is no currentMenu, or it has no such text, the text is taken from coPak
			// instead.
			s1 = coPak.getText(s);
		}

		int j = 0;
		int k = 0;

		for(int l = 0; l < s1.length(); l++) {
			switch(s1.charAt(l)) {
			// Character 124 is '|'. Even-numbered fields go to names and odd-numbered fields to
			// paths, so "a|x|b|y|" fills names {a,b} and paths {x,y}. Text after the last '|' is
			// dropped.
			case 124:
				if(j % 2 == 0) {
					names[j / 2] = new String(s1.substring(k, l));
				} else {
					paths[j / 2] = new String(s1.substring(k, l));
				}

				j++;
				k = l + 1;
				break;
			}
		}

	}

	public Image loadImage(String s) {
		Image image = null;

		try {
			image = Image.createImage(s);
		} catch (Exception exception) {
			System.out.println("Not find Image " + s);
		}

		return image;
	}

	public void loadStageAssets() {
		// Asset loading is spread across successive values of frameCounter3. Each range loads one
		// group, and at 12 the state moves to 4.
		if(frameCounter3 < 3) {
			logoImage = null;
			currentMenu = new ResourcePack("/ma.pak");
		}

		if(frameCounter3 >= 3 && frameCounter3 < 6) {
			backgroundImages = new Image[5];

			for(int i = 0; i < backgroundImages.length; i++) {
				if(i == 0) {
					try {
						backgroundImages[0] = Image.createImage("/meun.png");
					} catch (IOException ioexception) {
						ioexception.printStackTrace();
					}
				} else {
					backgroundImages[i] = currentMenu.getImage("/m" + i + ".png");
				}
			}
		}

		if(frameCounter3 >= 6 && frameCounter3 < 8) {
			arrowImages = new Image[2];
			arrowImages[0] = currentMenu.getImage("/menu0.png");
			arrowImages[1] = currentMenu.getImage("/menu1.png");
		}

		if(frameCounter3 >= 8 && frameCounter3 < 10) {
			this.checkSaveRecord();
			combatRound = 0;
			sceneOffsetX = screenHeight;
			sceneOffsetY = -10;
			animIndex = 0;
			// currentMenu is released only after the background and arrow images have been taken
			// from it.
			currentMenu = null;
		}

		if(frameCounter3 >= 10 && frameCounter3 < 12) {
			this.reset(true);
		}

		if(frameCounter3 == 12 && !isDragging) {
			gameState = 4;
		} else if(frameCounter3 == 12 && isDragging) {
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

	public final int findVariableIndex(String s) {
		for(int i = 0; i < variableCount; i++) {
			// Variable names are matched without regard to case. A result of -1 means the name was
			// not found.
			if(variables[i].name.toLowerCase().toString().compareTo(s.toLowerCase()) == 0) {
				return i;
			}
		}

		return -1;
	}

	public final boolean evalCondition(String s) {
		String s1 = "";
		int operatorIdx = 0;
		// Operators are searched in array order, and the first one found is used. "]" means >= and
		// "[" means <=. A string with none of these operators evaluates to false.
		String operators[] = {"<", "=", ">", "!", "]", "["};
		int j = 0;
		int k = -1;

		for(int l = 0; l < operators.length; l++) {
			k = s.indexOf(operators[l]);
			if(k >= 0) {
				j = l;
				break;
			}
		}

		if(k == -1) {
			return false;
		}

		int i = this.getVariableValue(s.substring(0, k));
		String s2 = s.substring(k + 1, s.length());
		// A variable whose value is -1 cannot be told apart from a missing one, so in that case
		// the text is parsed as a number; a non-numeric name makes it throw.
		int j1 = this.getVariableValue(s2);
		if(this.getVariableValue(s2) == -1) {
			j1 = parseInt(s2);
		}

		switch(j) {
		case 0:
			return i < j1;

		case 1:
			return i == j1;

		case 2:
			return i > j1;

		case 3:
			return i != j1;

		case 4:
			return i >= j1;

		case 5:
			return i <= j1;
		}

		return true;
	}

	public final boolean evalLogic(String s) {
		String operators[] = {"&&", "||"};
		int i = -1;
		int j = -1;

		for(int k = 0; k < operators.length; k++) {
			i = s.indexOf(operators[k]);
			if(i >= 0) {
				j = k;
				break;
			}
		}

		if(j >= 0) {
			// The left operand is cut at i - 1, so one character before the operator is dropped;
			// this relies on a space preceding "&&" or "||". Only one operator is evaluated, and
			// "&&" is searched before "||".
			String s1 = s.substring(0, i - 1).trim();
			String s2 = s.substring(i + 2, s.length()).trim();
			if(j == 0) {
				return this.evalCondition(s1) && this.evalCondition(s2);
			} else {
				return this.evalCondition(s1) || this.evalCondition(s2);
			}
		} else {
			return this.evalCondition(s);
		}
	}

	public int parseKeyName(String s) {
		// Any name not listed, including "d_l", yields 7.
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

	public final int getVariableValue(String s) {
		for(int i = 0; i < variableCount; i++) {
			if(variables[i].name.toLowerCase().compareTo(s.toLowerCase()) == 0) {
				return variables[i].value;
			}
		}

		return -1;
	}

	public static int parseInt(String s) {
		return Integer.valueOf(s).intValue();
	}

	public final String getArg(String s, int i) {
		// The first character, which is the command code, is skipped. Arguments are numbered from
		// 1 and separated by commas. A trailing comma is appended so that the last argument is
		// also terminated.
		String s1 = new String(s.substring(1, s.length()).trim());
		if(s1.length() <= 0) {
			return null;
		} else {
			return getToken(s1 + ",", i, ",");
		}
	}

	public final boolean getBoolArg(String s, int i) {
		if(this.getArg(s, i).toLowerCase().compareTo("true") == 0) {
			return true;
		} else {
			return false;
		}
	}

	public final int getIntArg(String s, int i) {
		String s1 = this.getArg(s, i).trim();
		if(this.findVariableIndex(s1) >= 0) {
			return this.getVariableValue(s1);
		} else {
			return parseInt(this.getArg(s, i));
		}
	}

	public static String getToken(String s, int i, String s1) {
		int j = indexOfToken(s, i, s1);
		int k = indexOfTokenEnd(s, i, s1);
		return new String(s.substring(j, k));
	}

	/**
	 * This returns the start of token i, numbered from 1, or -1 when there are fewer separators
	 * than i - 1.
	 */
	public static int indexOfToken(String s, int i, String s1) {
		if(i == 1) {
			return 0;
		}

		int j = 0;
		int k = 1;

		do {
			int l = s.indexOf(s1, j);
			if(l == -1) {
				return -1;
			}

			++k;
			j = l + s1.length();
		} while(k != i);

		return j;
	}

	/**
	 * This returns the end of token i, or the string length when no further separator follows.
	 */
	public static int indexOfTokenEnd(String s, int i, String s1) {
		int j = 0;
		int k = 0;

		do {
			int l = s.indexOf(s1, k);
			if(l == -1) {
				return s.length();
			}

			++j;
			if(j == i) {
				return l;
			}

			k = l + s1.length();
		} while(true);
	}

	public final void runScript() {
		if(scriptMode == 3) {
			if(menuTimer < scriptLineCount) {
				// A line starting with '1' (load text) does not advance menuTimer, so it runs
				// again on every call.
				if(hintLines[menuTimer].charAt(0) == 'C') {
					barValue = screenHeight / 2;
				}

				if(hintLines[menuTimer].charAt(0) == '1') {
					this.executeCommand(hintLines[menuTimer]);
				} else {
					if(hintLines[menuTimer].charAt(0) != '9') {
						battleStarted = false;
					}

					this.executeCommand(hintLines[menuTimer]);
					menuTimer++;
				}
			} else {
				this.clearTexts();
				scriptMode = 5;
			}
		}
	}

	// Runs one script line; its first character selects the command.
	public final void executeCommand(String s) {
		// Lines ending in ':' are labels and do nothing.
		if(s.charAt(s.length() - 1) == ':') {
			return;
		}

		switch(s.charAt(0)) {
		default:
			System.out.println("run command");
			break;

		case '0':
			this.loadMap(this.getArg(s, 1));
			break;

		case '1':
			scriptName = this.getArg(s, 1);
			this.loadText(currentMenu, scriptName);
			break;

		case '2':
			this.enterStage(this.getArg(s, 1));
			break;

		case '3':
			this.loadLevel(this.getArg(s, 1), this.getArg(s, 2));
			break;

		case '4':
			this.spawnSprite(this.getIntArg(s, 1), this.parseKeyName(this.getArg(s, 2).toLowerCase()), this.getIntArg(s, 3), this.getIntArg(s, 4), this.getArg(s, 5), this.getArg(s, 6));
			break;

		case '5':
			player.setAction(this.parseKeyName(this.getArg(s, 1).toLowerCase()));
			break;

		case '6':
			this.findUnitById(this.getIntArg(s, 1)).actionId = (byte)this.parseKeyName(this.getArg(s, 2).toLowerCase());
			break;

		case '7':
			this.endStage();
			break;

		case '8':
			this.scrollToCenter(this.getIntArg(s, 1), this.getIntArg(s, 2));
			break;

		case '9':
			player.frameCol = 2;
			this.loadCharacter(this.getArg(s, 1), this.getArg(s, 2), this.getIntArg(s, 3));
			break;

		case ':': {
			String operators[] = {"+", "-", "*", "/", "%"};
			s = s.substring(1, s.length());
			// ':' assigns a variable: ":name=expr". The first operator found in the string decides
			// the operation, and the name and the right-hand side are both searched. If the name
			// is unknown, i is -1 and the store throws.
			int i = this.findVariableIndex(getToken(s, 1, "=").trim());
			int j = s.indexOf('=');
			int opPos = 0;
			int opIndex = -1;

			for(int k = 0; k < operators.length; k++) {
				opPos = s.indexOf(operators[k]);
				if(opPos >= 0) {
					opIndex = k;
					break;
				}
			}

			if(opIndex >= 0) {
				String s1 = s.substring(j + 1, opPos).trim();
				String s3 = s.substring(opPos + 1, s.length()).trim();
				int first = 0;
				int second = 0;
				int i1 = this.getVariableValue(s1);
				if(i1 == -1) {
					i1 = parseInt(s1);
				}

				int l1 = this.getVariableValue(s3);
				if(l1 == -1) {
					l1 = parseInt(s3);
				}

				int result = 0;

				switch(opIndex) {
				default:
					break;

				case 0:
					result = i1 + l1;
					break;

				case 1:
					result = i1 - l1;
					break;

				case 2:
					result = i1 * l1;
					break;

				case 3:
					// Dividing by zero leaves the result at 0 and prints a message instead of
					// throwing.
					if(l1 != 0) {
						result = i1 / l1;
					} else {
						System.out.println("cmd error!");
					}
					break;

				case 4:
					if(l1 != 0) {
						result = i1 % l1;
					} else {
						System.out.println("cmd error!");
					}
					break;
				}

				variables[i].value = result;
			} else {
				String s2 = s.substring(j + 1, s.length()).trim();
				if(this.findVariableIndex(s2) >= 0) {
					variables[i].value = this.getVariableValue(s2);
				} else {
					variables[i].value = parseInt(s2);
				}
			}
			break;
		}

		case '?':
			this.showSubtitle(this.getArg(s, 1), this.getIntArg(s, 2));
			break;

		case '<':
			break;

		case ';':
			if(!this.evalLogic(this.getArg(s, 1))) {
				// When the condition is false, lines are skipped up to the next "<", which ends
				// the block. Nested blocks are not tracked.
				for(int l = menuTimer; l < scriptLineCount && hintLines[l].compareTo("<") != 0; l++) {
					menuTimer++;
					frameCounter2++;
				}
			}
			break;

		case '=':
			this.selectLabel(this.getArg(s, 1));
			break;

		case '>':
			scriptMode = 5;
			this.clearTexts();
			break;

		case 'H':
			break;

		case '@':
			this.createSprite(this.getIntArg(s, 1), this.parseKeyName(this.getArg(s, 2).toLowerCase()), this.getIntArg(s, 3), this.getIntArg(s, 4), this.getArg(s, 5).toLowerCase());
			break;

		case 'A':
			this.findUnitByName(this.getArg(s, 1).toLowerCase()).finished = !this.getBoolArg(s, 2);
			break;

		case 'B':
			this.findUnitByName(this.getArg(s, 1).toLowerCase()).frameCol = this.getIntArg(s, 2);
			break;

		case 'C':
			this.showDialog(this.getArg(s, 1), this.getBoolArg(s, 2));
			break;

		case 'D':
			autoMove = this.getBoolArg(s, 1);
			break;

		case 'E':
			queuedCount = this.findUnitByName(this.getArg(s, 1).toLowerCase()).variant;
			this.startMove(this.parseKeyName(this.getArg(s, 2).toLowerCase()), this.getIntArg(s, 3));
			break;

		case 'F':
			burstCount = this.getIntArg(s, 1);
			break;

		case 'G':
			gameState = 31;
			frameCounter3 = 0;
			break;
		}
		// Label jumps ('='), map loads and text loads do not count as executed steps for
		// frameCounter2.
		if(s.charAt(0) != '=' && s.charAt(0) != '0' && s.charAt(0) != '1') {
			frameCounter2++;
		}

		// When the next line ends the stage ('7'), frameCounter2 is set to the last cell.
		if(menuTimer + 1 <= scriptLineCount - 1 && hintLines[menuTimer + 1].charAt(0) == '7') {
			frameCounter2 = heightCells - 1;
		}

	}

	public void startMove(int i, int j) {
		this.cursorX3 = i;
		this.idleTimer = 0;
		int k = this.findUnitById(queuedCount).speedUnit;
		if(queuedCount != 0) {
			this.findUnitById(queuedCount).actionId = (byte)i;
		}

		// The number of move frames is j tiles multiplied by (tileW / speedUnit), minus 1. For
		// example, j=3, tileW=16, speedUnit=4 gives 11. A speedUnit of 0 makes the division throw.
		this.dropTimer = j * (tileW / k) - 1;
		this.needRedraw = true;
		this.setMode((byte)4);
	}

}
