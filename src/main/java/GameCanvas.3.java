import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends CanvasPlus implements Runnable {
    public static boolean running;
    public static String[] labels;
    public static int choiceIndex;
    public static int backgroundOffset;
    public static int[] counts;
    public static String mapFile;
    public static String currentText2;
    public static String currentText;
    public static final String[] itemNames;
    public static final String[] unitNames;
    public static final String[] optionTexts;
    public static String[] scriptNames;
    public static final String[][] levelNames;
    public static final String[][] armyNames;
    public int barValue;
    public static byte gameState;
    public boolean animating;
    public boolean active;
    public static final Font smallFont;
    public boolean inputReady;
    public static ResourcePack currentMenu;
    public static ResourcePack coPak;
    public static int screenWidth;
    public static int screenHeight;
    public int score;
    public static Image[] bgImages;
    public static Image bannerImage;
    public static Image deadImage;
    public static Image attackImage;
    public static Image[] bgImages2;
    public static Image fontImage;
    public static Image[] flowerImages;
    public static Image[] cellImages;
    public static Image itemImage;
    public static Image numberImage;
    public static Image[] hudImages;
    public static byte difficulty3;
    public static int mapWidth;
    public byte[][] cellData;
    public byte[][] colorRows;
    public Image cacheImage;
    public static CharacterSprite player;
    public static int unitCount;
    public static int effectCount;
    public static CharacterSprite[] actors;
    public static Attack[] effects;
    public int offsetX;
    public int offsetY;
    public int mapCols;
    public int mapRows;

    public int tileW;
    public int tileH;
    public int fuel;
    public int jumpHeight;
    public static byte fadeByte;
    public static byte iconByte;
    public static String[] cheatNames;
    public static Image[] effectImages;

    public int pressCount;
    public String currentMap;
    public int gridSize;
    public static int frameCounter3;
    public static String[] helpText;
    public int frameCounter2;
    public int heightCells;
    public boolean endingShown;

    public boolean checkpointHit;
    public long lastKeyTime;
    public long keyTime;
    public int lastKey;
    public Image mapBuffer;
    public static Graphics bufferGraphics;
    public int bufferWidth;
    public int bufferHeight;

    public boolean hasOverlay;

    public static int gameMode;
    public static byte[] equipLevels;
    public static byte[] bagLevels;
    public static byte[] bagItems;
    public static byte[] musicBytes;
    public static byte[] formation;
    public static byte[] mapBytes;
    public static byte[] saveFooter;
    public boolean firstRun;
    public int maxLevel;

    private static int varCount;

    public String[] actionNames;

    public int[] actionIds;
    public static int defaultUnit;

    public boolean bottomBarVisible;

    public int cursorX2;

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
    public int ammoReserve;
    public int bossPhase;
    public int[] frameTimes;
    public String currentPakPath;
    private int cipherN;

    public void reset2(boolean newGame) {
        for (int i = 0; i < frameTimes.length; i++) {
            frameTimes[i] = 0;
        }
        ammoReserve = 0;

        bossPhase = 0;
        cursorX = 0;

        cursorY = 0;

        coins = 0;

        airTime = 0;

        armyIndex = 0;
        // Starts 18 pixels in from the right screen edge.
        blinkTimer = screenWidth - 18;
        chapter = 0;
        enterStage("");
        heightCells = 10;
        // Any missing image here is silently ignored, and the remaining images in this block are
        // then left unloaded.
        try {
            attackImage = Image.createImage("/attack.png");
            bannerImage = Image.createImage("/bgj.png");
            deadImage = Image.createImage("/dead.png");
            bgImages = new Image[8];
            int i = 0;
            while (i < 8) {
                bgImages[i] = Image.createImage(new StringBuffer().append("/diaRect").append(i).append(".png").toString());
                ++i;
            }
        } catch (Exception ignored) {
        }

        endingShown = false;
        helpText = null;
        currentMenu = new ResourcePack("/m.pak");

        bgImages2 = new Image[2];
        bgImages2[0] = currentMenu.getImage("/hp0.png");
        bgImages2[1] = currentMenu.getImage("/hp1.png");

        fontImage = currentMenu.getImage("/map.png");

        hudImages = new Image[4];
        hudImages[0] = loadImage("/icon.png");

        hudImages[2] = loadImage("/babyBack.png");
        hudImages[3] = loadImage("/babyHp.png");

        cellImages = new Image[2];
        cellImages[0] = currentMenu.getImage("/skill0.png");
        cellImages[1] = currentMenu.getImage("/skill1.png");
        itemImage = currentMenu.getImage("/item.png");
        loadSprites();

        // The menu pack is released only after every image has been taken from it; coPak stays
        // open for the scripts.
        currentMenu.release();
        coPak = new ResourcePack("/co.pak");

        offsetY = 0;
        offsetX = 0;
        frameCounter2 = 0;
        // The save arrays are allocated once per run, so later calls keep the values they already
        // hold.
        if (firstRun) {
            equipLevels = new byte[4];

            bagItems = new byte[36];

            formation = new byte[36];

            saveFooter = new byte[12];

            bagLevels = new byte[3];

            musicBytes = new byte[12];

            mapBytes = new byte[6];

            firstRun = false;
        }

        // A new game runs the variable script varCount times before the start script. Otherwise
        // the saved role is loaded instead.
        if (!newGame) {
            clearVariables();

            loadText(coPak, "/var.s");
            int i = 0;
            while (i < varCount) {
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
     * The caches are reallocated to iconByte slots after collection, so fadeByte is reset to zero
     * and every name must be loaded again.
     */
    public static void clearImageCache() {
        int i = 0;
        while (i < unitCount) {
            actors[i] = null;

            ++i;
        }

        unitCount = 0;

        cheatNames = null;

        effectImages = null;

        System.gc();

        cheatNames = new String[iconByte];

        effectImages = new Image[iconByte];

        fadeByte = 0;
    }

    public static Image getCachedImage(ResourcePack pack, String name) {
        int i;
        int index = -1;
        int emptySlot = -1;
        int saveIndex;

        i = 0;
        while (i < fadeByte) {

            // Linear lookup over the filled slots only; names must be non-null since compareTo is
            // called on them.
            if (name.compareTo(cheatNames[i]) == 0) {
                index = i;
                break;
            }
            ++i;
        }
        if (index == -1) {

            // reuse the last emptied slot, otherwise append a new one
            i = 0;
            while (i < fadeByte) {

                // Reference comparison with the empty literal: only slots holding that same
                // interned "" match; the last such slot found wins.
                if (cheatNames[i] == "") {
                    emptySlot = i;
                }
                ++i;
            }

            saveIndex = emptySlot == -1 ? fadeByte : emptySlot;
            cheatNames[saveIndex] = name;
            if (pack == null || pack.indexOf(name) < 0) {

                effectImages[saveIndex] = iApp.game.loadImage(name);
            } else {

                effectImages[saveIndex] = pack.getImage(name);
            }

            if (emptySlot == -1) {

                // A new name takes the next free slot, so fadeByte is bumped only on append; a
                // reused emptied slot leaves the count unchanged. The array size iconByte bounds
                // how many distinct names fit.
                return effectImages[(++fadeByte) - 1];
            } else {
                return effectImages[saveIndex];
            }
        } else {
            return effectImages[index];
        }
    }

    public void loadMap(String currentPakPath) {
        this.currentPakPath = currentPakPath;
        // The per-map image cache is cleared before switching packs; icons shared across maps are
        // loaded only once and kept.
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
        // currentText and currentText2.
        currentMenu = new ResourcePack(currentPakPath);
        gameState = 9;
        frameCounter2 = 0;
    }

    public void loadMapData() {
        pressCount = 0;
        int i = 0;
        loadMapImage(currentText);
        byte[] data = currentMenu.getBytes2(currentText2);

        // header: columns, rows, tile width, tile height
        mapCols = data[pressCount++];

        mapRows = data[pressCount++];

        tileW = data[pressCount++];

        tileH = data[pressCount++];
        // Arrays are indexed [column][row], while the data is stored row by row with two bytes per
        // cell: tile index, then a second byte.
        cellData = new byte[mapCols][mapRows];
        colorRows = new byte[mapCols][mapRows];
        int row = 0;
        while (row < mapRows) {

            int col = 0;
            while (col < mapCols) {
                cellData[col][row] = data[pressCount++];

                colorRows[col][row] = data[pressCount++];
                ++col;
            }
            ++row;
        }
        // The count is a signed byte, so more than 127 entries reads as negative and the array
        // allocation fails.
        byte count = data[pressCount++];
        actionNames = new String[count];
        actionIds = new int[count];
        i = 0;
        while (i < count) {

            // Two-byte big-endian id; the high byte keeps its sign, the low byte is masked. For
            // example bytes 0x01, 0x2C give 300.
            int id = (data[pressCount++] << 8) | (data[pressCount++] & 0xFF);
            byte len = data[pressCount++];
            actionIds[i] = id;
            // Name bytes decode with the platform default charset, then the cursor skips len bytes
            // so the next record starts right after.
            actionNames[i] = new String(data, pressCount, len);
            pressCount += len;
            ++i;
        }
        data = null;
        currentMap = currentText;
        // Buffer size in tiles covers the screen plus a spare tile for scrolling, and one more
        // when the screen is not a tile multiple. For example width 176 with 16-pixel tiles gives
        // 12 columns, while width 180 gives 13.
        if (screenWidth % tileW == 0) {
            fuel = screenWidth / tileW + 1;
        } else {
            fuel = screenWidth / tileW + 2;
        }
        if (screenHeight % tileH == 0) {
            jumpHeight = screenHeight / tileH + 1;
        } else {
            jumpHeight = screenHeight / tileH + 2;
        }
        mapBuffer = Image.createImage(fuel * tileW, jumpHeight * tileH);
        bufferWidth = mapBuffer.getWidth();
        bufferHeight = mapBuffer.getHeight();
        bufferGraphics = mapBuffer.getGraphics();
        // Number of tiles in the tileset image, in row-major order; the tileset must be loaded
        // before this line or it throws.
        maxLevel = (cacheImage.getWidth() / tileW) * (cacheImage.getHeight() / tileH);
    }

    public boolean loadLevel(String pakEntry, String mapName) {
        offsetY = 0;
        offsetX = 0;
        hasOverlay = true;
        bottomBarVisible = false;
        currentText2 = pakEntry;
        currentText = mapName;
        cursorX2 = 0;
        mapWidth = 400;

        // Label widths are measured once per load, with a 10-pixel margin, for the bars drawn
        // later.
        bounceCount = smallFont.stringWidth(new StringBuffer().append(levelNames[hitCount][0]).append(frameTimes[hitCount]).append("\u7ea7").toString()) + 10;
        armyWidth = smallFont.stringWidth(armyNames[armyIndex][0]) + 10;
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
        cellData = (byte[][]) null;
        colorRows = (byte[][]) null;
        // Old caches and map tiles are dropped and collected before the new map image is loaded,
        // so both maps are never held at once.
        clearImageCache();
        clearMapImages();
        System.gc();
        gridSize = 0;
        if (player == null) {
            player = new CharacterSprite(defaultUnit, 0);
            player.fadeAlpha = 1;
        }
        player.frameCount = 1;
        // The player always occupies actor slot 0 after a level load, because every actor slot is
        // cleared just above.
        actors[unitCount++] = player;
        player.reset();
        pressCount = 0;
        int i1 = 0;
        loadMapImage(mapName);
        byte[] data = currentMenu.getBytes2(pakEntry);

        mapCols = data[pressCount++];

        mapRows = data[pressCount++];

        tileW = data[pressCount++];

        tileH = data[pressCount++];
        cellData = new byte[mapCols][mapRows];
        colorRows = new byte[mapCols][mapRows];
        int i2 = 0;
        while (i2 < mapRows) {

            int j = 0;
            while (j < mapCols) {
                cellData[j][i2] = data[pressCount++];

                colorRows[j][i2] = data[pressCount++];
                ++j;
            }
            ++i2;
        }
        int n = data[pressCount++];
        actionNames = new String[n];
        actionIds = new int[n];
        i1 = 0;
        while (i1 < n) {

            int j = (data[pressCount++] << 8) | (data[pressCount++] & 0xFF);
            int len = data[pressCount++];
            actionIds[i1] = j;
            actionNames[i1] = new String(data, pressCount, len);
            pressCount += len;
            ++i1;
        }
        data = null;
        currentMap = mapName;

        if (screenWidth % tileW == 0) {
            fuel = screenWidth / tileW + 1;
        } else {
            fuel = screenWidth / tileW + 2;
        }
        if (screenHeight % tileH == 0) {
            jumpHeight = screenHeight / tileH + 1;
        } else {
            jumpHeight = screenHeight / tileH + 2;
        }
        mapBuffer = Image.createImage(fuel * tileW, jumpHeight * tileH);
        bufferWidth = mapBuffer.getWidth();
        bufferHeight = mapBuffer.getHeight();
        bufferGraphics = mapBuffer.getGraphics();
        maxLevel = (cacheImage.getWidth() / tileW) * (cacheImage.getHeight() / tileH);
        return true;
    }

    public void clearMapImages() {
        int i = 0;
        while (i < effectCount) {
            effects[i] = null;

            ++i;
        }

        effectCount = 0;

        cacheImage = null;

        System.gc();
    }

    public void loadMapImage(String path) {
        cacheImage = currentMenu.getImage(path);

        System.gc();
    }

    /**
     * Maps the number keys 2, 4, 5, 6 and 8 onto the matching soft and direction codes. Unknown
     * keys fall back to -1, the same value as up.
     */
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

    public final void keyPressee(int keyCode) {
        // The choice prompt: the left soft key keeps music on, the right one turns it off, and
        // both then move to state 31.
        if (gameState == -2) {
            switch (keyCode) {
                case -6:
                case -21:
                    gameState = 31;
                    frameCounter3 = 0;

                    if (gameMode != 3) {
                        resumeMusic();
                    }
                    difficulty3 = 1;
                    break;
                case -7:
                case -22:
                    gameState = 31;
                    frameCounter3 = 0;

                    if (gameMode != 3) {
                        pauseMusic();
                    }
                    difficulty3 = 0;
                    break;
            }
        }
        // While animating, keys are dropped until input is ready; the prompt above is still
        // handled before this check.
        if (animating && !inputReady) {
            return;
        }

        // The previous press time is kept so that two presses close together can be compared.
        lastKeyTime = keyTime;

        keyTime = currentTime();
        checkpointHit = true;
        lastKey = normalizeKey(keyCode);
    }
}
