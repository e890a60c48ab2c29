import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends CanvasPlus implements Runnable {
    public static String[] textList;
    public static int globalIndex;
    public static int globalCount;
    public static String[] stringList;
    public static int selectIndex;
    public static int[] intValues;
    public static boolean isDragging;
    public static boolean battleOver;
    public static final String[] dialogTexts2;
    public static final String[] dialogLines;
    public static String[] counts;
    public static String[] pauseMenuItems;
    public static String[] extraStrings;
    public static final String[][] levelNames;
    public static final String[][] armyNames;
    public byte[] colorMap;
    public byte codeIndex;
    public static byte musicTrackByte;
    public static byte gameState;
    public static boolean exitPending;
    public static boolean loading;
    public static boolean canScroll;
    public boolean canJump;
    public boolean onGround;
    public boolean facingLeft;
    public boolean attacking2;
    public static final Font smallFont;
    public static final int lineHeight;
    public boolean Cmax;
    public static int screenWidth;
    public static int screenHeight;
    public static Image bottomImage;
    public static Image backgroundImage3;
    public static String[] dialogLines3;
    public int cameraX2;
    public int cameraY2;
    public int charIndex;
    public boolean dialogEnded;
    public static Image[] backgroundImages;
    public static Image[] boxImages;
    public static Image[] listImages;
    public static Image backgroundImage;
    public static Image barImage;
    public static Image plateImage;
    public static Image statePanelImage;
    public static Image[] barImages;
    public static Image capImage;
    public static Image faceBackImage;
    public static Image numberImage;
    public static Image boxImage;
    public static Image boxIndexImage;
    public static Image addonImage;
    public static Image[] buttonImages;
    public static Image equipImage;
    public static Image[] bannerImages;
    public static Image[] manImages;
    public static Image[] frameSet;
    public static Image cornerImage;
    public static CharacterSprite player;
    public int position;
    public int stepCount;
    public static int frameCounter3;
    public int animIndex;
    public static String[] helpText;
    public static int dialogWidth;
    public static int bankIndex;
    public boolean checkpointHit;
    public long lastTickTime;
    public long lastInputTime;
    public int lastKey;
    public static int gameMode;
    public AnimatedSprite introScreen;
    public AnimatedSprite enemyActor;
    public AnimatedSprite coinActor;
    public AnimatedSprite bossActor;
    public AnimatedSprite battleScreen;
    public AnimatedSprite centerPanel;
    public static byte[] equipLevels;
    public static byte[] bagLevels;
    public static byte[] bagItems;
    public static byte[] musicBytes;
    public static byte[] formation;
    public static byte[] saveFooter;
    public static int equipViewIndex;
    public static int keyTotal;
    public static int bagCursor;
    public static int bagBase;
    public static int rowSize;
    public static int ammoTotal;
    public static int busyFlag;
    public int fadeStep;
    public boolean dirty;
    public static int stage;
    public boolean hasBomb;
    public int hitCount;
    public int coins;
    public int airTime;
    public int armyIndex;
    public int blinkTimer;
    public int chapter;
    public static int cursorX;
    public static int cursorY;
    public int itemIndex;
    public int bounceCount;
    public int armyWidth;
    public int[] frameTimes;
    public int dialogIndex;
    public int burstCount;
    public boolean aliveFlag;
    public String currentPakPath;
    public String scriptName;
    private int internalCounter;

    /**
     * Handles the single pending key press stored in lastKey, dispatching on gameState. It runs at
     * most once per press: checkpointHit gates entry and is cleared at the end, so a press is
     * never handled twice.
     */
    public void processInput() {
        // With no pending press, nothing changes, not even the flag cleared at the end.
        if (!this.checkpointHit) {
            return;
        }
        // When Cmax is true, keys go to the code entry branch at the bottom instead of the state
        // machine.
        if (!this.Cmax) {
            switch (gameState) {
                case 2:
                    gameState = 4;
                    isDragging = true;
                    break;
                case 3:
                    // Only the raw -7 key or a key that maps to -5 closes the help text; other
                    // keys leave state 3 as it is.
                    if (lastKey != -7 && mapKeyCode(lastKey) != -5) {
                        break;
                    }
                    helpText = null;
                    gameState = 4;
                    break;
                case 4:
                    // Menu keys count only after battleOver is set, so presses that come before it
                    // are dropped.
                    if (battleOver) {
                        switch (mapKeyCode(lastKey)) {
                            case -5:
                                // When gameMode is 3 the menu has no sound entry, so every index
                                // after 1 is one lower than in the other layout. The help text
                                // offset is animIndex - 2 here and animIndex - 3 in the other
                                // branch, and both give dialogLines entries 0 and 1.
                                if (gameMode == 3) {
                                    switch (animIndex) {
                                        case 0:
                                            // Drops the large image arrays and asks for a
                                            // collection before reset2 loads the next scene, so
                                            // old and new images are less likely to be held in
                                            // memory together.
                                            boxImages = null;
                                            backgroundImages = null;
                                            System.gc();
                                            reset2(false);
                                            break;
                                        case 1:
                                            // With dirty clear, control moves to state 101 and
                                            // nothing is reset. With dirty set, this resets like
                                            // entry 0 but passes true and sets aliveFlag.
                                            if (!this.dirty) {
                                                frameCounter3 = 0;
                                                gameState = 101;
                                                break;
                                            } else {
                                                boxImages = null;
                                                backgroundImages = null;
                                                aliveFlag = true;
                                                reset2(true);
                                                break;
                                            }
                                        case 2:
                                        case 3:
                                            // Wraps the text 20 pixels narrower than the screen,
                                            // leaving 10 pixels on each side.
                                            helpText = wrapText(dialogLines[animIndex - 2], screenWidth - 20);
                                            fadeStep = 0;
                                            gameState = 3;
                                            break;
                                        case 4:
                                            iApp.exitApp();
                                            break;
                                    }
                                } else {
                                    switch (animIndex) {
                                        case 0:
                                            boxImages = null;
                                            backgroundImages = null;
                                            System.gc();
                                            reset2(false);
                                            // Only this layout clears battleOver after the reset;
                                            // the gameMode 3 layout leaves it set.
                                            battleOver = false;
                                            break;
                                        case 1:
                                            if (!this.dirty) {
                                                frameCounter3 = 0;
                                                gameState = 101;
                                                break;
                                            } else {
                                                boxImages = null;
                                                backgroundImages = null;
                                                aliveFlag = true;
                                                reset2(true);
                                                break;
                                            }
                                        case 2:
                                            toggleSound();
                                            break;
                                        case 3:
                                        case 4:
                                            helpText = wrapText(dialogLines[animIndex - 3], screenWidth - 20);
                                            fadeStep = 0;
                                            gameState = 3;
                                            break;
                                        case 5:
                                            iApp.exitApp();
                                            break;
                                    }
                                }
                                break;
                            case -2:
                                // Wraps around at both ends, so animIndex always stays in 0 to
                                // counts.length - 1.
                                animIndex++;
                                if (animIndex > counts.length - 1) {
                                    animIndex = 0;
                                    break;
                                }
                                break;
                            case -1:
                                animIndex--;
                                if (animIndex < 0) {
                                    animIndex = counts.length - 1;
                                    break;
                                }
                                break;
                        }
                    }
                    break;
                case 6:
                    // State 6 reads the raw lastKey, so each action is listed under both its soft
                    // or arrow code and its digit key code (for example -5 and 53).
                    switch (lastKey) {
                        case -7:
                            try {
                                // All eight list images are loaded in one try block. If one load
                                // throws, the rest are skipped and the array keeps nulls from that
                                // slot onward.
                                listImages = new Image[8];
                                for (int i = 0; i < 8; i++) {
                                    listImages[i] = Image.createImage(new StringBuffer().append("/list").append(i).append(".png").toString());
                                }
                            } catch (Exception e) {
                            }
                            // The popup width is the widest menu item plus 18. Starting from item
                            // 0 means an empty pauseMenuItems throws here.
                            dialogWidth = smallFont.stringWidth(pauseMenuItems[0]);
                            for (int i2 = 0; i2 < pauseMenuItems.length; i2++) {
                                if (smallFont.stringWidth(pauseMenuItems[i2]) > dialogWidth) {
                                    dialogWidth = smallFont.stringWidth(pauseMenuItems[i2]);
                                }
                            }
                            dialogWidth += 18;
                            // bankIndex holds the popup height: one lineHeight per item plus 20.
                            // For 4 items at lineHeight 16 that gives 84.
                            bankIndex = (lineHeight * pauseMenuItems.length) + 20;
                            animIndex = 0;
                            gameState = 11;
                            break;
                        case -6:
                            if (player.kind == 0) {
                                initMenu();
                                break;
                            }
                            break;
                        case -5:
                        case 53:
                            // lastTickTime is set to this same timestamp below, so both times
                            // start equal when this press is handled.
                            lastInputTime = safeTime();
                            // Marks the player's current state as pressed unless it is already 3.
                            // The order below gives the priority: pressed[2] beats pressed[1],
                            // which beats pressed[0] or pressed[4].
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
                            // is canJump plus facingLeft, down is onGround plus attacking2, left
                            // is onGround plus facingLeft, and right is canJump plus attacking2.
                            this.canJump = true;
                            this.attacking2 = true;
                            break;
                        case -3:
                        case 52:
                            this.onGround = true;
                            this.facingLeft = true;
                            break;
                        case -2:
                        case 56:
                            this.onGround = true;
                            this.attacking2 = true;
                            break;
                        case -1:
                        case 50:
                            this.canJump = true;
                            this.facingLeft = true;
                            break;
                        case 35:
                            useItemSlot(armyIndex);
                            break;
                        case 42:
                            castSkill(hitCount);
                            break;
                        case 48:
                            // This runs only when hasBomb is false and player.phase is exactly
                            // 100.
                            if (!this.hasBomb && player.phase == 100) {
                                initCodePuzzle();
                                showNotice("请按照屏幕上方提示按键发动必杀。");
                            }
                            break;
                        case 49:
                            // Cycles hitCount through 0 to 7. levelNames and frameTimes must have
                            // at least 8 entries.
                            hitCount++;
                            if (hitCount > 7) {
                                hitCount = 0;
                            }
                            this.airTime = 0;
                            // Gives a start offset 5 pixels right of minus the name width. For an
                            // 80 pixel name, coins becomes -75, which puts the name just off the
                            // left edge.
                            this.coins = 5 - smallFont.stringWidth(levelNames[hitCount][0]);
                            cursorX = 0;
                            // bounceCount is the pixel width of the name followed by its level
                            // number and suffix, plus 10.
                            this.bounceCount = smallFont.stringWidth(new StringBuffer().append(levelNames[hitCount][0]).append(this.frameTimes[hitCount]).append("级").toString()) + 10;
                            break;
                        case 51:
                            armyIndex++;
                            // armyIndex wraps within 0 to 7, so armyNames must have at least 8
                            // entries.
                            if (armyIndex > 7) {
                                armyIndex = 0;
                            }
                            this.chapter = 0;
                            // blinkTimer starts 18 pixels left of the right screen edge.
                            this.blinkTimer = screenWidth - 18;
                            cursorY = 0;
                            this.armyWidth = smallFont.stringWidth(armyNames[armyIndex][0]) + 10;
                            break;
                        case 55:
                            hitCount--;
                            if (hitCount < 0) {
                                hitCount = 7;
                            }
                            this.airTime = 0;
                            this.coins = 5 - smallFont.stringWidth(levelNames[hitCount][0]);
                            cursorX = 0;
                            this.bounceCount = smallFont.stringWidth(new StringBuffer().append(levelNames[hitCount][0]).append(this.frameTimes[hitCount]).append("级").toString()) + 10;
                            break;
                        case 57:
                            armyIndex--;
                            if (armyIndex < 0) {
                                armyIndex = 7;
                            }
                            this.chapter = 0;
                            this.blinkTimer = screenWidth - 18;
                            cursorY = 0;
                            this.armyWidth = smallFont.stringWidth(armyNames[armyIndex][0]) + 10;
                            break;
                    }
                    break;
                case 8:
                    if (this.dialogEnded) {
                        // cameraX2 + cameraY2 is the first line still to show, and each page moves
                        // it on by 2. When it reaches the last index, the dialog ends: the images
                        // are dropped and play returns to state 6.
                        if (cameraX2 + cameraY2 < dialogLines3.length - 1) {
                            this.dialogEnded = false;
                            cameraX2 += 2;
                            cameraY2 = 0;
                            charIndex = 0;
                            break;
                        } else {
                            // position -1 is set before the mode change to 3 and before gameState
                            // moves to 6.
                            this.position = -1;
                            bottomImage = null;
                            backgroundImage3 = null;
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
                            animIndex = 0;
                            listImages = null;
                            gameState = 6;
                            break;
                        case -5:
                            if (gameMode == 3) {
                                switch (animIndex) {
                                    case 0:
                                        animIndex = 0;
                                        listImages = null;
                                        gameState = 6;
                                        break;
                                    case 1:
                                        // Saving is refused while stage is 5 on the /0.pak and
                                        // /01.s script pair. This check comes before the
                                        // burstCount check.
                                        if (stage == 5 && this.currentPakPath.equals("/0.pak") && this.scriptName.equals("/01.s")) {
                                            showDialog("请您先完成训练关再保存游戏吧。", true);
                                            break;
                                        }
                                        // The gameMode 3 pause menu blocks saving only when
                                        // burstCount is 5. The other layout also blocks 0, 8 and
                                        // 11.
                                        if (this.burstCount == 5) {
                                            showDialog("此处不可保存。", true);
                                            break;
                                        } else {
                                            setPopupByType(4);
                                            break;
                                        }
                                    case 2:
                                        // Sets up fresh zeroed buffers, then enters state 31 with
                                        // frameCounter3 at 0. formation holds 36 bytes, which
                                        // state 20 uses for its 12 rows of 3 limit.
                                        equipLevels = new byte[4];
                                        bagItems = new byte[36];
                                        formation = new byte[36];
                                        saveFooter = new byte[12];
                                        gameState = 31;
                                        frameCounter3 = 0;
                                        break;
                                }
                            } else {
                                switch (animIndex) {
                                    case 0:
                                        listImages = null;
                                        animIndex = 0;
                                        gameState = 6;
                                        break;
                                    case 1:
                                        toggleSound();
                                        break;
                                    case 2:
                                        if (stage == 5 && this.currentPakPath.equals("/0.pak") && this.scriptName.equals("/01.s")) {
                                            showDialog("请您先完成训练关再保存游戏吧。", true);
                                            break;
                                        }
                                        if (this.burstCount != 5 && this.burstCount != 0 && this.burstCount != 8 && this.burstCount != 11) {
                                            setPopupByType(4);
                                            break;
                                        } else {
                                            showDialog("此处不可保存。", true);
                                            break;
                                        }
                                    case 3:
                                        equipLevels = new byte[4];
                                        bagItems = new byte[36];
                                        formation = new byte[36];
                                        saveFooter = new byte[12];
                                        gameState = 31;
                                        frameCounter3 = 0;
                                        break;
                                }
                            }
                            break;
                        case -2:
                            animIndex++;
                            if (animIndex > pauseMenuItems.length - 1) {
                                animIndex = 0;
                                break;
                            }
                            break;
                        case -1:
                            animIndex--;
                            if (animIndex < 0) {
                                animIndex = pauseMenuItems.length - 1;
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
                    // The intro screen sees every raw key first. Only the back and confirm keys
                    // are then handled below.
                    this.introScreen.onKey(lastKey);
                    switch (mapKeyCode(lastKey)) {
                        case -7:
                            this.introScreen.onKey(-6);
                            break;
                        case -5:
                            switch (this.introScreen.frameIndex) {
                                case 0:
                                    backgroundImage = loadImage(player.faceImagePath);
                                    barImage = loadImage("/roleState.png");
                                    numberImage = loadImage("/number.png");
                                    faceBackImage = loadImage("/rfaceBack.png");
                                    plateImage = loadImage("/roleState2.png");
                                    statePanelImage = loadImage("/roleState3.png");
                                    // barImages is loaded only the first time. Once the array
                                    // exists, later visits reuse it even if some slots stayed null
                                    // after a failed load.
                                    if (barImages == null) {
                                        barImages = new Image[4];
                                        for (int i3 = 0; i3 < 4; i3++) {
                                            if (barImages[i3] == null) {
                                                try {
                                                    barImages[i3] = loadImage(new StringBuffer().append("/Level2/").append(i3).append(".png").toString());
                                                } catch (Exception e32) {
                                                    System.out.println("加载失败");
                                                }
                                            }
                                        }
                                    }
                                    capImage = loadImage("/color.png");
                                    cornerImage = loadImage("/backPic.png");
                                    // Each sub-screen sprite starts one screen height above the
                                    // top.
                                    this.coinActor = new AnimatedSprite(frameSet, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
                                    this.introScreen.onKey(-6);
                                    gameState = 16;
                                    // endCode tells the intro screen which state it leads into. It
                                    // matches the gameState set on the line before.
                                    this.introScreen.endCode = 16;
                                    break;
                                case 1:
                                    equipViewIndex = 0;
                                    keyTotal = 0;
                                    bagBase = 0;
                                    bagCursor = 0;
                                    // Resets the equipment view to the first slot and first bag
                                    // page before loading bag block 0.
                                    readFrameBlock(0);
                                    equipImage = loadImage("/equipImg.png");
                                    manImages = new Image[2];
                                    manImages[0] = loadImage("/man0.png");
                                    manImages[1] = loadImage("/man1.png");
                                    boxImage = loadImage("/box.png");
                                    boxIndexImage = loadImage("/boxIndex.png");
                                    bannerImages = new Image[3];
                                    bannerImages[0] = loadImage("/bx0.png");
                                    bannerImages[1] = loadImage("/bx1.png");
                                    bannerImages[2] = loadImage("/bx2.png");
                                    cornerImage = loadImage("/backPic.png");
                                    this.bossActor = new AnimatedSprite(frameSet, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
                                    this.introScreen.onKey(-6);
                                    gameState = 17;
                                    this.introScreen.endCode = 17;
                                    break;
                                case 2:
                                    rowSize = 0;
                                    ammoTotal = 0;
                                    // musicBytes holds one page of 4 rows by 3 columns, which is
                                    // 12 entries. It is filled from readItemBlock at offset
                                    // rowSize * 3.
                                    musicBytes = new byte[12];
                                    readItemBlock(0);
                                    addonImage = loadImage("/arm.png");
                                    boxImage = loadImage("/box.png");
                                    boxIndexImage = loadImage("/boxIndex.png");
                                    bannerImages = new Image[3];
                                    bannerImages[0] = loadImage("/px0.png");
                                    bannerImages[1] = loadImage("/px1.png");
                                    bannerImages[2] = loadImage("/px2.png");
                                    cornerImage = loadImage("/backPic.png");
                                    this.battleScreen = new AnimatedSprite(frameSet, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
                                    this.introScreen.onKey(-6);
                                    gameState = 20;
                                    this.introScreen.endCode = 20;
                                    break;
                                case 3:
                                    cornerImage = loadImage("/backPic.png");
                                    this.enemyActor = new AnimatedSprite(frameSet, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
                                    this.introScreen.onKey(-6);
                                    this.itemIndex = 0;
                                    this.bounceCount = smallFont.stringWidth(levelNames[this.itemIndex][0]) + 10;
                                    gameState = 23;
                                    this.introScreen.endCode = 23;
                                    break;
                                case 4:
                                    // Wraps the entry for the current burstCount to a width of
                                    // 100.
                                    helpText = wrapText(dialogTexts2[burstCount], 100);
                                    cornerImage = loadImage("/backPic.png");
                                    this.centerPanel = new AnimatedSprite(frameSet, null, 0, -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
                                    this.introScreen.onKey(-6);
                                    gameState = 24;
                                    this.introScreen.endCode = 24;
                                    break;
                            }
                            break;
                    }
                    break;
                case 16:
                    // Back works only when the sprite's state is 0. The sprite then runs out with
                    // endCode 15, returning to the intro screen.
                    if (lastKey == -7 && this.coinActor.state == 0) {
                        initMenu();
                        this.coinActor.onKey(-6);
                        this.coinActor.endCode = 15;
                    }
                    break;
                case 17:
                    // From here on, lastKey is overwritten with its mapped code, so later handling
                    // in this call sees the mapped value.
                    lastKey = mapKeyCode(lastKey);
                    if (lastKey == -7 && this.bossActor.state == 0) {
                        initMenu();
                        this.bossActor.onKey(-6);
                        this.bossActor.endCode = 15;
                        // Puts the intro cursor back on the entry that opened this screen, here 1.
                        // The same pattern gives 2, 3 and 4 below.
                        this.introScreen.frameIndex = 1;
                        break;
                    } else if (lastKey == -1) {
                        // Values 0 to 3 of keyTotal select the four equipment slots. A value of 4
                        // means the bag row.
                        if (keyTotal < 4) {
                            keyTotal--;
                            if (keyTotal < 0) {
                                keyTotal = 0;
                                break;
                            }
                        } else {
                            // Up from the bag row always lands on slot 3.
                            keyTotal = 3;
                            break;
                        }
                    } else if (lastKey == -2) {
                        // Down from slot 3 gives 4, which enters the bag. Once in the bag, down
                        // does nothing.
                        if (keyTotal < 4) {
                            keyTotal++;
                            break;
                        }
                    } else if (lastKey == -3) {
                        if (keyTotal < 4) {
                            keyTotal--;
                            if (keyTotal < 0) {
                                keyTotal = 0;
                                break;
                            }
                        } else {
                            bagCursor--;
                            if (bagCursor < 0) {
                                bagCursor = 0;
                            }
                            // The bag shows 3 entries at a time from bagBase. Moving the cursor
                            // past either edge scrolls by one and reloads. bagCursor stays in 0 to
                            // 35 and bagBase in 0 to 33.
                            if (bagCursor < bagBase) {
                                bagBase--;
                                if (bagBase < 0) {
                                    bagBase = 0;
                                }
                                readFrameBlock(bagBase);
                                break;
                            }
                        }
                    } else if (lastKey == -4) {
                        if (keyTotal < 4) {
                            if (keyTotal < 4) {
                                keyTotal++;
                                break;
                            }
                        } else {
                            bagCursor++;
                            if (bagCursor > 35) {
                                bagCursor = 35;
                            }
                            // Scrolls when the cursor would be the fourth visible entry. For
                            // example, cursor 3 with base 0 moves the base to 1.
                            if (bagCursor - bagBase > 2) {
                                bagBase++;
                                if (bagBase > 33) {
                                    bagBase = 33;
                                }
                                readFrameBlock(bagBase);
                                break;
                            }
                        }
                    } else if (lastKey == -5) {
                        boolean canShow = false;
                        if (keyTotal < 4) {
                            // An info popup opens only for a slot whose level is at least 1. In
                            // the bag, bagLevels is indexed by the position within the visible
                            // page, bagCursor - bagBase, which is 0 to 2.
                            if (equipLevels[keyTotal] >= (byte) 1) {
                                canShow = true;
                            }
                        } else if (bagLevels[bagCursor - bagBase] >= (byte) 1) {
                            canShow = true;
                        }
                        if (canShow) {
                            buildInfoPopup(0);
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
                        // busyFlag 0 or 1 records which of the two popup buttons is selected.
                        // Confirm only sets a flag for other code to act on.
                        busyFlag = 0;
                        break;
                    } else if (lastKey == -4) {
                        busyFlag = 1;
                        break;
                    } else if (lastKey == -5 || lastKey == 53) {
                        exitPending = true;
                        break;
                    } else {
                        break;
                    }
                case 19:
                    lastKey = mapKeyCode(lastKey);
                    if (lastKey == -7) {
                        listImages = null;
                        buttonImages = null;
                        gameState = 23;
                        break;
                    } else if (lastKey == -3) {
                        // Left and right choose a button only when dialogIndex is 1.
                        if (this.dialogIndex == 1) {
                            busyFlag = 0;
                            break;
                        }
                    } else if (lastKey == -4) {
                        if (this.dialogIndex == 1) {
                            busyFlag = 1;
                            break;
                        }
                    } else if (lastKey == -5 || lastKey == 53) {
                        loading = true;
                        break;
                    } else {
                        break;
                    }
                    break;
                case 20:
                    lastKey = mapKeyCode(lastKey);
                    if (lastKey == -7 && this.battleScreen.state == 0) {
                        initMenu();
                        this.battleScreen.onKey(-6);
                        this.battleScreen.endCode = 15;
                        this.introScreen.frameIndex = 2;
                        break;
                    } else if (lastKey == -1) {
                        // ammoTotal is a grid index with 3 columns. Up moves one row back but is
                        // undone below row 0, and the view scrolls when the cursor goes above
                        // rowSize.
                        ammoTotal -= 3;
                        if (ammoTotal < 0) {
                            ammoTotal += 3;
                        }
                        if (ammoTotal / 3 < rowSize) {
                            rowSize--;
                            if (rowSize < 0) {
                                rowSize = 0;
                            }
                            readItemBlock(rowSize * 3);
                            break;
                        }
                    } else if (lastKey == -2) {
                        ammoTotal += 3;
                        // Moving down is undone past formation.length - 1. The view shows 4 rows
                        // and scrolls once the cursor is 4 rows below rowSize.
                        if (ammoTotal > formation.length - 1) {
                            ammoTotal -= 3;
                        }
                        if ((ammoTotal / 3) - rowSize > 3) {
                            rowSize++;
                            // With 36 entries this caps rowSize at 35 / 3 = 11.
                            if (rowSize > (formation.length - 1) / 3) {
                                rowSize = (formation.length - 1) / 3;
                            }
                            readItemBlock(rowSize * 3);
                            break;
                        }
                    } else if (lastKey == -3) {
                        // Left and right stay within the current row of 3. For example, index 5
                        // can move left to 4 or 3 but never to 2.
                        if (ammoTotal > (ammoTotal / 3) * 3) {
                            ammoTotal--;
                            break;
                        }
                    } else if (lastKey == -4) {
                        if (ammoTotal < ((ammoTotal / 3) * 3) + 2) {
                            ammoTotal++;
                            break;
                        }
                    } else if (lastKey == -5 && musicBytes[ammoTotal - (rowSize * 3)] >= (byte) 1) {
                        buildInfoPopup(1);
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
                        busyFlag = 0;
                        break;
                    } else if (lastKey == -4) {
                        busyFlag = 1;
                        break;
                    } else if (lastKey == -5 || lastKey == 53) {
                        canScroll = true;
                        break;
                    } else {
                        break;
                    }
                case 23:
                    lastKey = mapKeyCode(lastKey);
                    if (lastKey == -7 && this.enemyActor.state == 0) {
                        initMenu();
                        this.enemyActor.onKey(-6);
                        this.enemyActor.endCode = 15;
                        this.introScreen.frameIndex = 3;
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
                        // Up moves back 3 from items 3 to 7, and from item 2 to 0. Items 0 and 1
                        // stay where they are.
                        if (this.itemIndex >= 3 && this.itemIndex <= 7) {
                            this.itemIndex -= 3;
                            break;
                        } else if (this.itemIndex == 2) {
                            this.itemIndex -= 2;
                            break;
                        }
                    } else if (lastKey == -2) {
                        // Down moves on 3 only up to item 4, so itemIndex never goes past 7.
                        if (this.itemIndex <= 4) {
                            this.itemIndex += 3;
                            break;
                        }
                    } else if (lastKey == -5) {
                        buildInfoPopup(-1);
                        gameState = 19;
                        break;
                    }
                    break;
                case 24:
                    if (lastKey == -7 && this.centerPanel.state == 0) {
                        initMenu();
                        this.centerPanel.onKey(-6);
                        this.centerPanel.endCode = 15;
                        this.introScreen.frameIndex = 4;
                    }
                    break;
                case 30:
                case 34:
                    listImages = null;
                    // Returns to the state saved in musicTrackByte.
                    gameState = musicTrackByte;
                    break;
                case 99:
                    gameState = 4;
                    break;
            }
        } else {
            // code entry: digit keys set the current code slot
            switch (lastKey) {
                case 48:
                    // The digit keys 48 to 57 store the values 0 to 9 in colorMap at codeIndex.
                    // codeIndex is not advanced here.
                    this.colorMap[this.codeIndex] = (byte) 0;
                    break;
                case 49:
                    this.colorMap[this.codeIndex] = (byte) 1;
                    break;
                case 50:
                    this.colorMap[this.codeIndex] = (byte) 2;
                    break;
                case 51:
                    this.colorMap[this.codeIndex] = (byte) 3;
                    break;
                case 52:
                    this.colorMap[this.codeIndex] = (byte) 4;
                    break;
                case 53:
                    this.colorMap[this.codeIndex] = (byte) 5;
                    break;
                case 54:
                    this.colorMap[this.codeIndex] = (byte) 6;
                    break;
                case 55:
                    this.colorMap[this.codeIndex] = (byte) 7;
                    break;
                case 56:
                    this.colorMap[this.codeIndex] = (byte) 8;
                    break;
                case 57:
                    this.colorMap[this.codeIndex] = (byte) 9;
                    break;
            }
        }
        // Clearing this flag means the press has been handled. Every path through the method
        // reaches this line except the early return above.
        this.checkpointHit = false;
    }
}
