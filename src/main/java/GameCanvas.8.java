import com.alcatelonetouchx.CanvasPlus;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends CanvasPlus implements Runnable {
    public static ResourcePack coPak;
    public static int screenWidth;
    public static int screenHeight;
    public static Random random;
    public static boolean running;
    public static Image[] bgImages;
    public static Image bannerImage;
    public static Image deadImage;
    public static Image attackImage;
    public static Image bgImage;
    public static Image[] bgImages2;
    public static Image[] flowerImages;
    public static Image[] buffImages;
    public static Image[] boxImages;
    public static Image[] cellImages;
    public static Image buttonImage;
    public static Image barImage;
    public static Image mpBarImage;
    public static Image barFillImage;
    public static Image[] barImages;
    public static Image backgroundImage2;
    public static Image numberImage;
    public static Image plateImage;
    public static Image capImage;
    public static Image addonImage;
    public static Image iconSheet;
    public static Image[] bannerImages;
    public static Image[] dustImages;
    public static Image cornerImage;
    public Image cacheImage;
    public static byte gameState;
    public static CharacterSprite player;
    public static int unitCount;
    public static CharacterSprite[] actors;
    public static int effectCount;
    public static Attack[] effects;
    public int mapCols;
    public int mapRows;
    public int tileW;
    public int tileH;

    public byte[][] colorRows;
    public byte[][] cellData;
    public String currentMap;
    public static int[] counts;
    public boolean animating;
    public int gridSize;
    public boolean doubleJump;
    public static int frameCounter3;
    public int cursorX4;

    public static final Font smallFont;
    public static final int lineHeight;
    public static boolean isDragging;
    public int frameCounter2;
    public static final String[] helpText;

    public static int keyTotal;
    public boolean autoMove;
    public static int bagCursor;
    public static int rowSize;
    public static int bagBase;
    public int frameCounter;
    public Image mapBuffer;
    public static Graphics graphics;

    public int[] frameDurations;
    public int[] jumpHeights;
    public int ammoReserve; //技能点
    public int itemIndex; //选中的技能
    public int[] frameTimes; //各技能等级
    public static final String[] unitNames;
    public static final String[][] levelNames;
    public static final String[][] itemData;
    public static final String[][] armyNames;

    public static byte[] equipLevels;
    public static byte[] bagLevels;
    public static byte[] musicBytes;
    public int maxLevel;
    public int[] panelX;
    public int[] panelY;
    public int[] frameIdx;
    public int[] frameDelays;

    public static int ammoTotal;
    public int bounceCount; //技能名称标签宽度
    public boolean noticeShown;
    public int bossPhase;
    public int exp;
    public boolean aliveFlag;
    public boolean needRedraw;
    public int armorLevel;
    public String pendingText;
    public static String[] infoLines;

    /**
     * Drops the stage's sprites, effects, map data and most images, and then asks for garbage
     * collection. Passing false keeps the player across the reset.
     */
    public void reset(boolean clearPlayer) {
        // 目的：初始化
        if (clearPlayer) {
            // 清除玩家
            player = null;
        }
        // Only the first unitCount and effectCount slots are cleared; the counts are reset
        // afterwards so the loops still see the old totals.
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
        bgImages = null;
        currentMap = null;
        boxImages = null;
        cacheImage = null;
        bgImages2 = null;
        mapBuffer = null;
        buttonImage = null;
        barImage = null;
        backgroundImage2 = null;
        buffImages = null;
        bgImage = null;
        clearImageCache();
        colorRows = null;
        cellData = null;
        coPak = null;
        System.gc();
    }

    public CharacterSprite spawnSprite(int kind, int action, int col,int row, String label, String title) {
        // 同一位置已有同类精灵时直接返回
        for (int i = 0; i < actors.length; i++) {
            // Returns an existing sprite only when kind and centred pixel position both match, so
            // a repeated call for the same cell and kind never adds a duplicate.
            if (actors[i].kind == kind && actors[i].offsetX == col * tileW - actors[i].frameWidth / 2 && actors[i].offsetY == row * tileH - actors[i].frameHeight / 2) {
                return actors[i];
            }
            // Stops after the last filled slot; this reads one index ahead, so when every slot of
            // actors is filled the loop reaches past the end of the array.
            if (actors[i + 1] == null) {
                break;
            }
        }
        // gridSize is bumped before construction so each new sprite gets a fresh id; the kind-20
        // branch below relies on that id.
        gridSize++;
        CharacterSprite npc = new CharacterSprite(kind, gridSize);
        npc.setAction(action);
        // Col and row are tile coordinates; the sprite is centred on the tile corner. With tileW
        // 16 and frameWidth 24, col 3 gives offsetX 48 - 12 = 36.
        npc.offsetX = col * tileW - npc.frameWidth / 2;
        npc.offsetY = row * tileH - npc.frameHeight / 2;
        npc.label = label;
        npc.title = title; //要显示的字
        actors[unitCount] = npc;
        unitCount++;
        // A kind-20 sprite records its own id and then spawns a kind-23 companion at the same
        // cell; the recursive call advances gridSize again.
        if (kind == 20) {
            npc.spriteFlagO = gridSize; //编号
            spawnSprite(23, 6, col, row, "", "");
        }
        if (kind == 23) {
            // The companion stores gridSize - 1, which is the id of the kind-20 sprite spawned
            // just before it.
            npc.posX = gridSize - 1;
            // Random.nextInt() can be negative, so the remainder lies in -4..4 and jitters the
            // sprite up to 4 pixels either way.
            npc.offsetX += random.nextInt() % 5;
            npc.offsetY += random.nextInt() % 5;
        }
        return npc;
    }

    public CharacterSprite createSprite(int kind, int action, int offsetX,int offsetY, String visible) {
        gridSize++;
        CharacterSprite sprite = new CharacterSprite(kind, gridSize);
        sprite.setAction(action);
        sprite.offsetX = offsetX;
        sprite.offsetY = offsetY;
        // Only the exact string "false" turns animation off; any other text leaves the default in
        // place.
        if (visible.compareTo("false") == 0) {
            sprite.animated = false;
        }
        sprite.label = "";
        sprite.title = "";
        // The sprite takes the next free slot without a bounds check; actors must have room for
        // unitCount + 1 entries.
        actors[unitCount] = sprite;
        unitCount++;
        return sprite;
    }

    /**
     * Switches to state 9 and loads the flower and number images on demand. A second call does not
     * reload images that are already present.
     */
    public void enterStage(String pendingText) {
        animating = true;
        needRedraw = false;
        autoMove = false;
        frameCounter3 = 0;
        frameCounter2 = 0;
        if (flowerImages == null) {
            flowerImages = new Image[4];
            for (int i = 0; i < flowerImages.length; i++) {
                flowerImages[i] = loadImage(new StringBuffer().append("/lianhua").append(i).append(".png").toString());
            }
        }
        if (numberImage == null) {
            numberImage = loadImage("/number.png");
        }
        this.pendingText = pendingText;
        doubleJump = false;
        gameState = 9;
    }

    /**
     * When autoMove is set, every map cell whose value is above maxLevel spawns a sprite of kind
     * value - (maxLevel + 1). For example, with maxLevel 10 a cell value of 13 spawns kind 2.
     */
    public void endStage() {
        if (autoMove == true) {
            for (int i = 0; i < mapCols; i++) {
                for (int j = 0; j < mapRows; j++) {
                    if (colorRows[i][j] > maxLevel) {
                        // The unsigned shift keeps the value non-negative, so the action is always
                        // at least 1.
                        spawnSprite(colorRows[i][j] - (maxLevel + 1), (random.nextInt() >>> 1) / 4 + 1, i, j, null, null);
                    }
                }
            }
        }
        doubleJump = true;
        // These images were loaded by enterStage; they are released here so the memory can be
        // reclaimed, and enterStage will load them again next time.
        flowerImages = null;
        numberImage = null;
        coPak = null;
        System.gc();
        // A recentre requested while the stage was running is applied once here and then cleared.
        if (aliveFlag == true) {
            scrollToCenter(armorLevel, exp);
            aliveFlag = false;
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
        // The clip is reset to the full screen, because the border pieces lie outside the fill
        // clip.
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
        for (i = 0; i <= height / cornerImage.getHeight() + 1; i++) {
            for (j = 0; j <= width / cornerImage.getWidth() + 1; j++) {
                graphics.drawImage(cornerImage,
                         left + j * cornerImage.getWidth(),
                         top + i * cornerImage.getHeight(),
                         Graphics.TOP | Graphics.LEFT);
            }
        }

        // 计算画布的关键信息 便于后面绘制相关
        int frameWidth = frames[1].getWidth();
        // frames[1] is treated as four stacked strips. The top edge clips to the first strip, and
        // the bottom edge shifts the image up by 3 strips so the fourth strip shows through the
        // clip.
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

        // For the side edges the same image is split into halves: the left edge shows the left
        // half, and the right edge is shifted by one half-width so the right half shows.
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
        // The content is drawn after the frame so it lies on top; drawScreen resets its own clip
        // before drawing.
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
                graphics.drawString(new StringBuffer().append("剩余技能点：").append(ammoReserve).toString(),
                        left + (screenWidth - smallFont.stringWidth(new StringBuffer()
                                .append("剩余技能点：").append(ammoReserve).toString())) / 2,
                             top  + screenHeight - smallFont.getHeight() * 2,
                         Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xFFFFFF); // 连线颜色（白色）
                // These lines join the skill cells in a fixed pattern (0-1-2-4, 5-4 and 5-7), so
                // frameIdx must have at least 8 entries.
                graphics.drawLine(left + cursorX4 + frameIdx[0] + imageWidth / 2, top + frameDelays[0] + height2 / 2, left + cursorX4 + frameIdx[1] + imageWidth / 2, top + frameDelays[1] + height2 / 2);
                graphics.drawLine(left + cursorX4 + frameIdx[1] + imageWidth / 2, top + frameDelays[1] + height2 / 2, left + cursorX4 + frameIdx[2] + imageWidth / 2, top + frameDelays[2] + height2 / 2);
                graphics.drawLine(left + cursorX4 + frameIdx[2] + imageWidth / 2, top + frameDelays[2] + height2 / 2, left + cursorX4 + frameIdx[4] + imageWidth / 2, top + frameDelays[4] + height2 / 2);
                graphics.drawLine(left + cursorX4 + frameIdx[5] + imageWidth / 2, top + frameDelays[5] + height2 / 2, left + cursorX4 + frameIdx[4] + imageWidth / 2, top + frameDelays[4] + height2 / 2);
                graphics.drawLine(left + cursorX4 + frameIdx[5] + imageWidth / 2, top + frameDelays[5] + height2 / 2, left + cursorX4 + frameIdx[7] + imageWidth / 2, top + frameDelays[7] + height2 / 2);
                for (int i = 0; i < frameIdx.length; i++) {
                    // 画格子
                    graphics.setColor(0xC39E6A); // 边框色
                    graphics.drawRect(left + cursorX4 + frameIdx[i] - 2, top + frameDelays[i] - 2, imageWidth + 2, height2 + 2);
                    graphics.setColor(0x52482F); // 填充色
                    graphics.fillRect(left + cursorX4 + frameIdx[i] - 1, top + frameDelays[i] - 1, imageWidth + 1, height2 + 1);
                }
                for (int i = 0; i < frameIdx.length; i++) {
                    graphics.setClip(left + cursorX4 + frameIdx[i], top + frameDelays[i], imageWidth, height2);
                    graphics.drawImage(cellImages[0], // 技能图标切片
                             left + cursorX4 + frameIdx[i],
                             top + frameDelays[i] - (frameIdx.length - 1 - i) * height2,
                             Graphics.TOP | Graphics.LEFT);
                    // 画锁
                    if (i >= bossPhase) {
                        graphics.drawImage(cellImages[1],
                                 left + cursorX4 + frameIdx[i],
                                 top + frameDelays[i],
                                 Graphics.TOP | Graphics.LEFT);
                    }
                }
                // 选中框
                b(left + cursorX4 + frameIdx[itemIndex] - 2, top + frameDelays[itemIndex] - 2, imageWidth + 2, height2 + 2);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // The label is 10 pixels wider than its text, giving 5 pixels of padding on each
                // side. It is centred over the selected cell and placed lineHeight + 8 above it.
                bounceCount = smallFont.stringWidth(new StringBuffer()
                                .append(levelNames[itemIndex][0])
                                .append(frameTimes[itemIndex])
                                .append("级").toString())
                                + 10;
                left += cursorX4 + frameIdx[itemIndex] + (imageWidth - bounceCount) / 2;
                top  += frameDelays[itemIndex] - lineHeight - 8;
                graphics.setColor(0xFFFF00); // 背景色（黄色）
                graphics.fillRoundRect(left,
                        top,
                        bounceCount,
                        lineHeight + 4,
                        2,
                        4);
                graphics.setColor(0);
                graphics.drawString(new StringBuffer()
                                .append(levelNames[itemIndex][0])
                                .append(frameTimes[itemIndex])
                                .append("级").toString(),
                         left + 5,
                         top + 2,
                         Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 20:
            case 21: {
                // The item sheet has 24x24 icons arranged in rows; imageWidth is the number of
                // icons per row. Item value v (1-based) sits at column (v - 1) % imageWidth and
                // row (v - 1) / imageWidth.
                imageWidth   = addonImage.getWidth() / 24;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                width2    = 3; // 每行格子数
                int gridLeft = (screenWidth - plateImage.getWidth() * width2) / 2;
                // 画滚动条
                int barHeight = plateImage.getHeight() * 4 - bannerImages[2].getHeight() / 2;
                int barWidth = bannerImages[2].getWidth() - 2;
                int barX = left + gridLeft + plateImage.getWidth() * 3 + 5;
                int barY = top + 50 + bannerImages[0].getHeight() / 2;
                graphics.setColor(9672306); // 边框色
                graphics.fillRect(barX, barY, barWidth, barHeight);
                graphics.setColor(0); // 背景色
                graphics.fillRect(barX + 1, barY, barWidth - 2, barHeight);
                // The thumb moves by one step for every row of 3. ammoTotal / 3 gives the row, and
                // 12 is the scale divisor across the bar height.
                graphics.drawImage(bannerImages[2],
                         barX,
                         barY + ammoTotal / 3 * (barHeight - bannerImages[1].getHeight() / 2) / 12,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(bannerImages[0],
                         barX - 2,
                         barY - bannerImages[0].getHeight(),
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(bannerImages[1],
                         barX - 2,
                         barY + barHeight,
                         Graphics.TOP | Graphics.LEFT);
                // The grid shows 12 plates, 3 per row and 4 rows. A musicBytes value of 0 means
                // the slot is empty.
                for (int i = 0; i < 12; i++) {
                    int count = left + gridLeft + plateImage.getWidth() * (i % width2);
                    int count2 = top + 50 + plateImage.getHeight() * (i / width2);
                    int count3 = count + (plateImage.getWidth() - 24) / 2;
                    int count4 = count2 + (plateImage.getHeight() - 24) / 2;
                    // 格子背景
                    graphics.setClip(count, count2, plateImage.getWidth(), plateImage.getHeight());
                    graphics.drawImage(plateImage, count, count2, Graphics.TOP | Graphics.LEFT);
                    if (musicBytes[i] >= 1) {
                        // 画格子中的道具
                        graphics.setClip(count3, count4, 24, 24);
                        graphics.drawImage(addonImage, count3 - 24 * ((musicBytes[i] - 1) % imageWidth), count4 - 24 * ((musicBytes[i] - 1) / imageWidth), Graphics.TOP | Graphics.LEFT);
                    }
                }
                for (int i = 0; i < 12; i++) {
                    int count = left + gridLeft + plateImage.getWidth() * (i % width2);
                    int count2 = top + 50 + plateImage.getHeight() * (i / width2);
                    // The cursor appears only in state 20. The index is ammoTotal relative to the
                    // first visible row, rowSize * 3.
                    if (gameState == 20 && ammoTotal - rowSize * 3 == i) {
                        // 光标选中动画
                        graphics.setClip(count + plateImage.getWidth() / 2 + frameCounter3 / 2 % 2, count2 + plateImage.getHeight() / 2 + frameCounter3 / 2 % 2, plateImage.getWidth(), plateImage.getHeight());
                        graphics.drawImage(capImage, count + plateImage.getWidth() / 2 + frameCounter3 / 2 % 2, count2 + plateImage.getHeight() / 2 + frameCounter3 / 2 % 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            }
            case 16: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(backgroundImage2,
                         left + panelX[0],
                         top  + panelY[0],
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(buttonImage,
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
                              * (player.gaugeMax - player.gauge)
                              / player.gaugeMax);
                graphics.drawImage(barImages[1],
                         left + panelX[1] - 10 + 10 + 13,
                         top  + panelY[1] + 3 + 16,
                         Graphics.TOP | Graphics.LEFT);
                // 按比例裁剪barImages[2]
                graphics.setClip(left + panelX[1] + 3 + 10 + 12,
                              top  + panelY[1] + 3 + 18,
                              barImages[1].getWidth(),
                              barImages[1].getHeight() * (player.cooldownMax - player.cooldown) / player.cooldownMax);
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
                         left + panelX[2] - frameCounter3 / 2 % 2 * barImage.getWidth() / 2,
                         top + panelY[1] + 20,
                         Graphics.TOP | Graphics.LEFT);
                graphics.setClip(left + panelX[2],
                              panelY[2] - 20,
                              mpBarImage.getWidth() / 2,
                              top + mpBarImage.getHeight());
                graphics.drawImage(mpBarImage,
                         left + panelX[2] - frameCounter3 / 2 % 2 * mpBarImage.getWidth() / 2,
                         top + panelY[2] - 20,
                         Graphics.TOP | Graphics.LEFT);
                // 恢复
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xFFFF00);
                graphics.drawImage(barFillImage,
                         left + panelX[3],
                         top + panelY[3],
                         Graphics.TOP | Graphics.LEFT);
                // 数值
                graphics.drawString(new StringBuffer().append("").append(player.stepX)
                         .toString(),
                         left + panelX[2] + barImage.getWidth() / 2 + 5,
                         top + panelY[1] + 20 + 5,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawString(new StringBuffer().append("").append(player.stepY)
                         .toString(),
                         left + panelX[2] + barImage.getWidth() / 2 + 5,
                         top + panelY[2] - 20 + 5,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawString(new StringBuffer().append("").append(player.fadeAlpha)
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
                int barWidth = 70 + bannerImages[2].getWidth();
                int barHeight = bannerImages[2].getHeight();
                int barX = (screenWidth - barWidth) / 2;
                int barY = top + jumpHeights[jumpHeights.length - 3] + plateImage.getHeight() + 5;
                graphics.setColor(9672306); // 边框色
                graphics.fillRect(barX, barY, barWidth, barHeight);
                graphics.setColor(0);
                graphics.fillRect(barX, barY + 1, barWidth, barHeight - 2);
                graphics.drawImage(bannerImages[2],
                         barX + bagCursor * 2,
                         barY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(bannerImages[0],
                         barX - bannerImages[0].getWidth(),
                         barY - 2,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(bannerImages[1],
                         barX + barWidth,
                         barY - 2,
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(dustImages[1],
                         left + 16,
                         top + 20 + dustImages[0].getHeight(),
                         Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(dustImages[0],
                         left + 16,
                         top + 21 + frameCounter3 / 2 % 2,
                         Graphics.TOP | Graphics.LEFT);
                // 格子宽高
                width2    = plateImage.getWidth();
                height2   = plateImage.getHeight();
                // 道具
                imageWidth   = iconSheet.getWidth() / 24;
                // 装备栏和背包内的所有道具
                for (int i = 0; i < frameDurations.length; i++) {
                    int cellX = left + frameDurations[i];
                    int cellY = top + jumpHeights[i];
                    // 格子坐标
                    graphics.setClip(cellX, cellY, width2, width2);
                    graphics.drawImage(plateImage, cellX, cellY, Graphics.TOP | Graphics.LEFT);
                    // 前4格是装备栏 其余是背包
                    if ((i < 4 && equipLevels[i] >= 1)
                     || (i >= 4 && bagLevels[i - 4] >= 1)) {
                        int imageHeight = 0;
                        if (i < 4 && equipLevels[i] >= 1) {
                            // 装备栏位
                            imageHeight = equipLevels[i];
                        } else {
                            imageHeight = bagLevels[i - 4];
                        }
                        int nCenterX = cellX + (width2 - 24) / 2;
                        int nCenterY  = cellY + (height2 - 24) / 2;
                        // 画相对应的道具
                        graphics.setClip(nCenterX, nCenterY, 24, 24);
                        graphics.drawImage(iconSheet, // 该道具所属图片切片
                                 nCenterX - 24 * ((imageHeight - 1) % imageWidth), // 对应道具切片在图片切片中的X坐标
                                 nCenterY - 24 * ((imageHeight - 1) / imageWidth), // 对应道具切片在图片切片中的Y坐标
                                 Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xFFFF00);
                        if (i < 4 && equipLevels[i] >= 1) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            // Only equipped items get a name label, taken from itemData at index
                            // value - 1.
                            graphics.drawString(itemData[imageHeight - 1][1],
                                     nCenterX + width2 + 2,
                                     nCenterY,
                                     Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                for (int i = 0; i < frameDurations.length; i++) {
                    int cellX = left + frameDurations[i];
                    int cellY = top + jumpHeights[i];
                    // 画面正在波动的光标
                    if (gameState == 17) {
                        graphics.setClip(cellX + width2 / 2 + frameCounter3 / 2 % 2, cellY + height2 / 2 + frameCounter3 / 2 % 2, width2, height2);
                        // keyTotal below 4 points the cursor at an equip slot; otherwise it points
                        // at the bag slot bagCursor - bagBase past the first 4.
                        if (keyTotal < 4 && i == keyTotal) {
                            graphics.drawImage(capImage, cellX + width2 / 2 + frameCounter3 / 2 % 2, cellY + height2 / 2 + frameCounter3 / 2 % 2, Graphics.TOP | Graphics.LEFT);
                        } else if (keyTotal >= 4 && i == 4 + (bagCursor - bagBase)) {
                            graphics.drawImage(capImage, cellX + width2 / 2 + frameCounter3 / 2 % 2, cellY + height2 / 2 + frameCounter3 / 2 % 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                graphics.setClip(left + 16, top + dustImages[0].getHeight() + dustImages[1].getHeight() + 5, 50, 30);
                // 下面文字
                drawOutlinedText(helpText[keyTotal > helpText.length - 1 ? helpText.length - 1 : keyTotal], left + 16, top + dustImages[0].getHeight() + dustImages[1].getHeight() + 5, 0xFF0000, 0xFFFFFF);
                break;
            }
            case 24: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xD8D8D8);
                // The lines are centred vertically with a spacing of lineHeight + 5. The x
                // position assumes text about 100 pixels wide.
                for (int i = 0; i < infoLines.length; i++) {
                    graphics.drawString(infoLines[i],
                             left + (screenWidth - 100) / 2,
                             top + (screenHeight - (lineHeight + 5) * infoLines.length) / 2 + i * (lineHeight + 5),
                             Graphics.TOP | Graphics.LEFT);
                }
            }
            // Case 24 has no break and falls through to default, which also only breaks.
            default:
                break;
        }
    }
}
