import com.alcatelonetouchx.CanvasPlus;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends CanvasPlus implements Runnable {
    public static boolean runningFlag;
    public static int globalCounter;
    public static int globalIndex;
    public static int[] globalValues;
    public static String popupMessage;
    public static final String[] skillStatusTexts;
    public static final String[] skillLabels;
    public static final String[] menuDialogLines;
    public static final String[] itemLabels;
    public static final String[] equipStatLabels;
    public static final String[] potionStatLabels;
    public static String[] textTable;
    public static final String[][] skillTexts;
    public static final String[][] equipTexts;
    public static final String[][] potionTexts;
    public static final byte[] stageData;
    public static final int[][] equipStats;
    public static final int[][] potionStats;
    public static final int[][] skillStats;
    public static byte previousState;
    public static byte state;
    public static boolean skillHeld;
    public static boolean fireHeld;
    public static boolean actionHeld;
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean firePressed;
    public boolean leftSoftPressed;
    public boolean rightSoftPressed;
    public static final Font font;
    public static final int fontHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static Random random;
    public static Image daoImage;
    public static Image[] miscImages;
    public static Image[] gameMenuImages;
    public static Image[] listImages;
    public static Image backgroundImage;
    public static Image[] buttonImages;
    public static Image[] playerImages;
    public byte[][] groundLayer;
    public byte[][] objectLayer;
    public Image tileset;
    public static Actor player;
    public static int actorCount;
    public static Actor[] actors;
    public int offsetX;
    public int offsetY;
    public int mapCols;
    public int mapRows;
    public int tileWidth;
    public int tileHeight;
    public int bufferCols;
    public int bufferRows;
    public boolean pushBackMode;
    public boolean contactFlag;
    public static int tick;
    public static String[] infoLines;
    public static final int infoBaseHeight;
    public static int dialogWidth;
    public static int dialogHeight;
    public boolean keyHeld;
    public Image bufferImage;
    public static Graphics bufferGraphics;
    public static Graphics screenGraphics;
    public int bufferStartCol;
    public int bufferStartRow;
    public int bufferEndCol;
    public int bufferEndRow;
    public int bufferWidth;
    public int bufferHeight;
    public boolean redrawBuffer;
    public SlidingImage menuSlider;
    public static byte[] equippedItems;
    public static byte[] bagItems;
    public static byte[] shopItems;
    public static int equipCursor;
    public static int bagCursor;
    public static int bagScroll;
    public static int shopScrollRow;
    public static int shopCursor;
    public static int dialogChoice;
    public int infoScroll;
    public int objectTileCount;
    public int skillIndex;
    public int unlockedSkillCount;
    public int[] skillLevels;
    public int upgradeAvailable;

    // mode -1: skill, 0: equipment, 1..3: consumables, 4..5: equipment at half price
    public void openInfoDialog(int mode) {
        tick = 0;
        dialogChoice = 0;
        infoScroll = 0;
        previousState = state;
        int itemId = 0;
        try {
            // List images are reloaded on every open. A failed load stops the loop silently and
            // leaves the later entries null.
            listImages = new Image[8];
            for (int i = 0; i < 8; i++) {
                listImages[i] = Image.createImage(new StringBuffer().append("/list").append(i).append(".png").toString());
            }
        } catch (Exception ignored) {}
        buttonImages = new Image[2];
        buttonImages[0] = loadImage("/select.png");
        buttonImages[1] = loadImage("/use.png");
        if (mode == -1) {
            String status = skillStatusTexts[0];
            upgradeAvailable = 0;
            dialogChoice = 1;
            // A skill at or above its maximum level (skillStats[][2]) shows the max-level text.
            // Upgrading is offered only for an unlocked index below that cap, and then the default
            // choice is 0 rather than 1.
            if (skillLevels[skillIndex] >= skillStats[skillIndex][2]) {
                status = "\u5df2\u7ecf\u8fbe\u5230\u6700\u5927\u7b49\u7ea7\uff0c\u4e0d\u80fd\u518d\u5347\u7ea7";
            }
            if (skillIndex <= unlockedSkillCount && skillLevels[skillIndex] < skillStats[skillIndex][2]) {
                status = skillStatusTexts[1];
                upgradeAvailable = 1;
                dialogChoice = 0;
            }
            String text = new StringBuffer().append(skillTexts[skillIndex][1]).append('\n').append(skillLabels[0]).append(skillStats[skillIndex][0]).append('\n')
                    .append(skillLabels[1]).append(skillStats[skillIndex][1]).append('\n').append(skillLabels[2]).append(skillStats[skillIndex][2]).append('\n')
                    .append("\u6280\u80fd\u7b49\u7ea7\uff1a").append(skillLevels[skillIndex]).append('\n').append(status).append('\n')
                    .toString();
            // A skill still at level 0 gets an extra line showing skillStats[][3] under
            // skillLabels[3].
            if (skillLevels[skillIndex] == 0) {
                text = new StringBuffer().append(text).append(skillLabels[3]).append(skillStats[skillIndex][3]).append('\n').toString();
            }
            infoLines = wrapText(text, 100);
            state = 19;
        } else if (mode == 0) {
            // Cursor values 0..3 are the equipped slots; higher values point into the bag, offset
            // by bagScroll. Item arrays store one-based ids, so 1 is subtracted to index the stat
            // tables.
            if (equipCursor < 4) {
                itemId = equippedItems[equipCursor] - 1;
            } else {
                itemId = bagItems[bagCursor - bagScroll] - 1;
            }
            state = 18;
        } else if (mode == 1) {
            // The shop shows three items per row, so the visible index is the cursor minus three
            // times the scroll row.
            itemId = shopItems[shopCursor - shopScrollRow * 3] - 1;
            state = 21;
        }
        int detailIndex = 0;
        if (mode != 0 && mode != 4 && mode != 5) {
            if (mode >= 1 && mode <= 3) {
                int price = potionStats[itemId][5];
                // Mode 2 shows the sell price, half of potionStats[][5], with integer division: 15
                // becomes 7.
                if (mode == 2) {
                    price /= 2;
                }
                String effect = "";
                // Potion kind 0 shows column 1 as its bonus, and kind 1 shows column 4. Other
                // kinds show no effect line.
                if (potionStats[itemId][0] == 0) {
                    effect = new StringBuffer().append(potionStatLabels[0]).append("\uff1a").append("+").append(potionStats[itemId][1]).append("\n")
                            .toString();
                } else if (potionStats[itemId][0] == 1) {
                    effect = new StringBuffer().append(potionStatLabels[1]).append("\uff1a").append("+").append(potionStats[itemId][4]).append("\n")
                            .toString();
                }
                infoLines = wrapText(new StringBuffer().append(itemLabels[0]).append("\uff1a").append(potionTexts[itemId][1]).append("\n").append(itemLabels[1])
                        .append("\uff1a").append(potionTexts[itemId][2]).append("\n").append(effect).append("\u4ef7\u683c")
                        .append("\uff1a").append(price).append("\u91d1\u5e01").toString(), 100);
            }
        } else {
            int price = equipStats[itemId][5];
            // Mode 4 halves the equipment price from equipStats[][5] in the same way.
            if (mode == 4) {
                price /= 2;
            }
            infoLines = wrapText(new StringBuffer().append(itemLabels[0]).append("\uff1a").append(equipTexts[itemId][2]).append("\n").append(itemLabels[1])
                    .append("\uff1a").append(equipTexts[itemId][3]).append("\n").append(equipStatLabels[0]).append("\uff1a").append("+")
                    .append(equipStats[itemId][1]).append("\n").append(equipStatLabels[1]).append("\uff1a").append("+").append(equipStats[itemId][2])
                    .append("\n").append(equipStatLabels[2]).append("\uff1a").append("+").append(equipStats[itemId][3]).append("\n").append(equipStatLabels[3])
                    .append("\uff1a").append(equipStats[itemId][4]).append("\n").append(equipStatLabels[4]).append("\uff1a").append(equipStats[itemId][6])
                    .append("\n").append("\u4ef7\u683c").append("\uff1a").append(price).append("\u91d1\u5e01").toString(),
                    100);
        }
        // The dialog size is fixed, regardless of how many lines the wrap produced; infoScroll
        // starts at 0 to page through them.
        dialogWidth = 138;
        dialogHeight = infoBaseHeight + fontHeight + 20;
    }

    /**
     * Sizes a one-line message box to its text plus 18 pixels of padding and switches state. Type
     * 2 keeps the current tick; unknown types change only the list images.
     */
    public void openMessageDialog(int type) {
        try {
            listImages = new Image[8];
            for (int i = 0; i < 8; i++) {
                listImages[i] = Image.createImage(new StringBuffer().append("/list").append(i).append(".png").toString());
            }
        } catch (Exception ignored) {}
        if (type == -2) {
            tick = 0;
            dialogWidth = font.stringWidth(menuDialogLines[0]) + 18;
            dialogHeight = menuDialogLines.length * fontHeight + 20;
            state = 34;
        } else if (type == -1) {
            tick = 0;
            dialogWidth = font.stringWidth("\u4efb\u52a1\u5b8c\u6210\uff01") + 18;
            dialogHeight = fontHeight + 20;
            state = 33;
        } else if (type == 0) {
            tick = 0;
            dialogWidth = font.stringWidth("\u6218\u6597\u5931\u8d25") + 18;
            dialogHeight = fontHeight + 20;
            state = 13;
        } else if (type == 2) {
            dialogWidth = font.stringWidth("\u7b49\u7ea7\u4e0d\u591f\uff01") + 18;
            dialogHeight = fontHeight + 20;
            state = 30;
        } else if (type == 4) {
            dialogWidth = font.stringWidth("\u6b63\u5728\u4fdd\u5b58\u6570\u636e...") + 18;
            dialogHeight = fontHeight + 20;
            tick = 0;
            state = 32;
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
            // The clip exposes one cell at output slot i, and the strip is shifted left so that
            // cell lines up under it. Example: '7' at i=2 with glyphWidth 8 clips at x+16 and
            // draws the strip at x-40, so strip pixels 56..63 land in the clip.
            screenGraphics.setClip(x + i * glyphWidth, y, glyphWidth, height);
            // Anchor 20 is TOP|LEFT. The clip is left set to the last cell, so callers must reset
            // it before drawing anything else.
            screenGraphics.drawImage(digits, x + (i - glyph) * glyphWidth, y, 20);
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
        daoImage = loadImage("/dao.png");
        gameMenuImages = new Image[1];
        gameMenuImages[0] = loadImage("/gameMenu.png");
        // The menu image starts just below the screen and slides up 5 pixels per step until its
        // bottom edge meets the screen bottom.
        menuSlider = new SlidingImage(gameMenuImages, null, 0, screenHeight + gameMenuImages[0].getHeight(), 0, screenHeight - gameMenuImages[0].getHeight(), 0, -5, 20, (byte) 1);
        playerImages = loadPlayerImages();
        state = 15;
        tick = 0;
    }

    /**
     * Releasing any key clears every direction and soft key. releaseHeldAction runs only if a
     * fire, skill or action hold was active, after those flags are cleared.
     */
    protected final void keyReleasee(int keyCode) {
        if (fireHeld || skillHeld || actionHeld) {
            actionHeld = false;
            skillHeld = false;
            fireHeld = false;
            releaseHeldAction();
        }
        keyHeld = false;
        rightSoftPressed = false;
        leftSoftPressed = false;
        firePressed = false;
        rightPressed = false;
        leftPressed = false;
        downPressed = false;
        upPressed = false;
    }

    /**
     * Directions 5..8 are the diagonals. With no diagonal held, an idle player (state 0) enters
     * state 4 for 2 ticks.
     */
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
            player.stateTimer = 2;
        }
    }

    /**
     * Steers, moves and fires for one enemy for one tick. Boss behaviour is phased on tick % 400.
     * Both paths return false.
     */
    public boolean updateEnemy(Actor enemy) {
        if (!enemy.dead && enemy.active) {
            int distX = Math.abs(enemy.x - player.x) / tileWidth;
            int distY = Math.abs(enemy.y - player.y) / tileHeight;
            // Type 11 does not chase while tick % 400 is in 101..199, the window in which it fires
            // attack type 9 every 10 ticks.
            if ((distX <= 2 && distY <= 2 && (enemy.type > 4 || enemy.type < 10) || distX <= 4 && distY <= 4 && (enemy.type == 5 || enemy.type == 6)
                    || enemy.type == 11 || enemy.type == 12 || enemy.type == 13) && (enemy.type != 11 || tick % 400 <= 100 || tick % 400 >= 200)) {
                // head diagonally toward the player
                if (enemy.x > player.x && enemy.y > player.y) {
                    enemy.setDirection(5);
                } else if (enemy.x > player.x && enemy.y < player.y) {
                    enemy.setDirection(7);
                } else if (enemy.x < player.x && enemy.y < player.y) {
                    enemy.setDirection(8);
                } else if (enemy.x < player.x && enemy.y > player.y) {
                    enemy.setDirection(6);
                }
            } else if (enemy.type != 13 && enemy.type != 11 && tick % 5 == 0) {
                enemy.setDirection(Math.abs(random.nextInt() % 4) + 5);
            }
            // The enemy steps once along each entry of directions. The facing is saved here and
            // restored after the loop, so the moves do not change where it looks.
            byte savedDirection = enemy.direction;
            int attacking = 0;
            for (int i = 0; i < enemy.directions.length; i++) {
                enemy.move(enemy.directions[i]);
                if (touchesPlayer(enemy)) {
                    int pushDirection = 1;
                    // In push-back mode, contact bounces the enemy opposite to its facing: 1 and 2
                    // swap, and 3 and 4 swap. Any other facing pushes in direction 1.
                    if (pushBackMode) {
                        switch (enemy.direction) {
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
                        bounceBack(enemy, (byte) pushDirection);
                    } else if (enemy.type != 5 && enemy.type != 6 && (enemy.type != 11 || tick % 400 <= 100 || tick % 400 >= 200)
                            && (enemy.type != 12 || tick % 400 <= 300 || tick % 400 >= 400) && (enemy.type != 13
                            || (tick % 400 <= 100 || tick % 400 >= 200) && (tick % 400 <= 250 || tick % 400 >= 320))) {
                        hitPlayer(enemy);
                    }
                }
                if (contactFlag) {
                    attacking = 1;
                }
            }
            enemy.setDirection((int) savedDirection);
            // Types 5 and 6 shoot every 8 ticks while the player is within 4 tiles on both axes.
            if (distX <= 4 && distY <= 4 && (enemy.type == 5 || enemy.type == 6) && tick % 8 == 0) {
                attacking = 1;
                enemy.attackType = 8;
                enemyAttack(enemy);
            }
            if (enemy.type == 11 && tick % 400 > 100 && tick % 400 < 200 && tick % 10 == 0) {
                attacking = 1;
                enemy.attackType = 9;
                enemyAttack(enemy);
            }
            if (enemy.type == 12 && tick % 400 > 100 && tick % 400 < 200 && tick % 10 == 0) {
                attacking = 1;
                enemy.attackType = 10;
                enemyAttack(enemy);
            }
            if (enemy.type == 13 && tick % 400 > 100 && tick % 400 < 200 && tick % 10 == 0) {
                attacking = 1;
                enemy.attackType = 11;
                enemyAttack(enemy);
            }
            if (enemy.type == 13 && tick % 400 == 0) {
                attacking = 1;
                enemy.attackType = 12;
                enemyAttack(enemy);
            }
            if (enemy.type == 11 && tick % 400 > 300 && tick % 400 < 400) {
                enemy.speed = 4;
                attacking = 1;
            } else if (enemy.type == 11) {
                enemy.speed = 2;
            }
            // Once per cycle, at tick % 400 == 300, type 12 summons four enemies of types 5..9.
            // This happens only while at most 20 living actors of types 5..13 exist, which caps
            // the spawn count.
            if (enemy.type == 12 && tick % 400 == 300) {
                byte aliveCount = 0;
                for (int i = 0; i < actorCount; i++) {
                    if (actors[i].type >= 5 && actors[i].type <= 13 && !actors[i].dead) {
                        aliveCount++;
                    }
                }
                if (aliveCount <= 20) {
                    addEnemy(Math.abs(random.nextInt() % 5) + 5, 6, Math.abs(random.nextInt() % 8) + 10,
                            Math.abs(random.nextInt() % 6) + 5, "", "");
                    addEnemy(Math.abs(random.nextInt() % 5) + 5, 6, Math.abs(random.nextInt() % 8) + 10,
                            Math.abs(random.nextInt() % 6) + 5, "", "");
                    addEnemy(Math.abs(random.nextInt() % 5) + 5, 6, Math.abs(random.nextInt() % 8) + 10,
                            Math.abs(random.nextInt() % 6) + 5, "", "");
                    addEnemy(Math.abs(random.nextInt() % 5) + 5, 6, Math.abs(random.nextInt() % 8) + 10,
                            Math.abs(random.nextInt() % 6) + 5, "", "");
                }
            }
            // Type 13 summons one type 11 or 12 at tick % 400 == 250, under the same 20-enemy cap.
            if (enemy.type == 13 && tick % 400 == 250) {
                byte aliveCount = 0;
                for (int i = 0; i < actorCount; i++) {
                    if (actors[i].type >= 5 && actors[i].type <= 13 && !actors[i].dead) {
                        aliveCount++;
                    }
                }
                if (aliveCount <= 20) {
                    addEnemy(Math.abs(random.nextInt() % 2) + 11, 6, Math.abs(random.nextInt() % 8) + 14,
                            Math.abs(random.nextInt() % 6) + 7, "", "");
                }
            }
            if (enemy.type == 12 && tick % 400 > 100 && tick % 400 < 200) {
                enemy.speed = 3;
                attacking = 1;
            } else if (enemy.type == 12) {
                enemy.speed = 1;
            }
            // Any attack, contact or boss speed-up phase this tick switches the enemy to animation
            // 1.
            if (attacking != 0) {
                enemy.setAnimation((byte) 1);
            }
            return false;
        }
        return false;
    }

    // Redraws only the tile rows and columns that scrolled into view, then blits the wrapped buffer
    public void drawMap() {
        // offsetX and offsetY are zero or negative, so the map origin sits at or above and left of
        // the screen. This keeps firstCol, firstRow and the modulo values below non-negative.
        int firstCol = -offsetX / tileWidth;
        int lastCol = firstCol + bufferCols - 1;
        int firstRow = -offsetY / tileHeight;
        int lastRow = firstRow + bufferRows - 1;
        // A full repaint first clears to black, so cells outside the map, which drawTiles skips,
        // show black rather than stale tiles.
        if (redrawBuffer) {
            redrawBuffer = false;
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
            drawTiles(firstCol, firstRow, lastCol, lastRow);
            bufferStartCol = firstCol;
            bufferEndCol = lastCol;
            bufferStartRow = firstRow;
            bufferEndRow = lastRow;
        }
        // The column update must run before the row update. The row strip below is drawn across
        // bufferStartCol..bufferEndCol, which must already hold the new column span, or corner
        // tiles would be missed.
        if (bufferStartCol != firstCol) {
            int from;
            int to;
            if (firstCol < bufferStartCol) {
                from = firstCol;
                to = bufferStartCol - 1;
            } else {
                // When scrolling right, only the columns past the old right edge are new. Those
                // between firstCol and bufferEndCol are already in the buffer.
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
        // These are pixel positions of the screen edges inside the wrapped buffer. If right >
        // left, the visible window does not cross the buffer's right seam. Example: bufferWidth
        // 192, screenWidth 176, offsetX -100 gives left 100 and right 84, so the view wraps and is
        // drawn as a 92-pixel piece plus an 84-pixel piece.
        int left = -offsetX % bufferWidth;
        int right = (-offsetX + screenWidth) % bufferWidth;
        int top = -offsetY % bufferHeight;
        int bottom = (-offsetY + screenHeight) % bufferHeight;
        if (right > left) {
            if (bottom > top) {
                screenGraphics.drawImage(bufferImage, -left, -top, 20);
            } else {
                screenGraphics.setClip(0, 0, screenWidth, bufferHeight - top);
                screenGraphics.drawImage(bufferImage, -left, -top, 20);
                screenGraphics.setClip(0, bufferHeight - top, screenWidth, bottom);
                screenGraphics.drawImage(bufferImage, -left, bufferHeight - top, 20);
            }
        } else if (bottom > top) {
            screenGraphics.setClip(0, 0, bufferWidth - left, screenHeight);
            screenGraphics.drawImage(bufferImage, -left, -top, 20);
            screenGraphics.setClip(bufferWidth - left, 0, right, screenHeight);
            screenGraphics.drawImage(bufferImage, bufferWidth - left, -top, 20);
        } else {
            screenGraphics.setClip(0, 0, bufferWidth - left, bufferHeight - top);
            screenGraphics.drawImage(bufferImage, -left, -top, 20);
            screenGraphics.setClip(bufferWidth - left, 0, right, bufferHeight - top);
            screenGraphics.drawImage(bufferImage, bufferWidth - left, -top, 20);
            screenGraphics.setClip(0, bufferHeight - top, bufferWidth - left, bottom);
            screenGraphics.drawImage(bufferImage, -left, bufferHeight - top, 20);
            screenGraphics.setClip(bufferWidth - left, bufferHeight - top, right, bottom);
            screenGraphics.drawImage(bufferImage, bufferWidth - left, bufferHeight - top, 20);
        }
        // The clip is restored to the full screen so later drawing is not cut to the last
        // quadrant.
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Tile ids are one-based, and a negative id is drawn as its magnitude. Ground id 0 is filled
     * with black, the colour set just below. An object tile is drawn only when it is nonzero and
     * below objectTileCount.
     */
    public void drawTiles(int fromCol, int fromRow, int toCol, int toRow) {
        int unused = 0;
        // Tile n sits at column (n-1) % tilesPerRow and row (n-1) / tilesPerRow of the tileset.
        // Example: a 80-pixel-wide set of 16-pixel tiles has 5 per row, so tile 7 comes from (16,
        // 16).
        int tilesPerRow = tileset.getWidth() / tileWidth;
        bufferGraphics.setColor(0);
        for (int col = fromCol; col <= toCol; col++) {
            // Columns and rows outside the map are skipped, leaving whatever the buffer already
            // held at those cells.
            if (col >= 0 && col < mapCols) {
                int destX = col % bufferCols * tileWidth;
                for (int row = fromRow; row <= toRow; row++) {
                    if (row >= 0 && row < mapRows) {
                        int destY = row % bufferRows * tileHeight;
                        int groundTile = groundLayer[col][row];
                        if (groundTile < 0) {
                            groundTile *= -1;
                        }
                        int groundSrcX = (groundTile - 1) % tilesPerRow * tileWidth;
                        int groundSrcY = (groundTile - 1) / tilesPerRow * tileHeight;
                        bufferGraphics.setClip(destX, destY, tileWidth, tileHeight);
                        if (groundTile != 0) {
                            bufferGraphics.setClip(destX, destY, tileWidth, tileHeight);
                            // The whole tileset is drawn offset so that only the chosen tile falls
                            // inside the one-tile clip. Anchor 0 is treated as TOP|LEFT.
                            bufferGraphics.drawImage(tileset, destX - groundSrcX, destY - groundSrcY, 0);
                        } else {
                            bufferGraphics.fillRect(destX, destY, tileWidth, tileHeight);
                        }
                        int objectTile = objectLayer[col][row];
                        if (objectTile < 0) {
                            objectTile *= -1;
                        }
                        int objectSrcX = (objectTile - 1) % tilesPerRow * tileWidth;
                        int objectSrcY = (objectTile - 1) / tilesPerRow * tileHeight;
                        if (objectTile != 0 && objectTile <= objectTileCount - 1) {
                            bufferGraphics.setClip(destX, destY, tileWidth, tileHeight);
                            bufferGraphics.drawImage(tileset, destX - objectSrcX, destY - objectSrcY, 0);
                        }
                    }
                }
            }
        }
    }

    private void drawLoadingBar(Graphics graphics) {
        int barX = 0;
        int barY = screenHeight - 50;
        int width = screenWidth;
        int barHeight = 10;
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        // The bar is full at tick 12. Example: 240 pixels wide at tick 6 fills 120 pixels.
        graphics.fillRect(0, barY, tick * screenWidth / 12, barHeight);
        graphics.setColor(16777215);
        // The outline starts at x = -1 and is 2 pixels wider than the screen, so its side edges
        // fall offscreen.
        graphics.drawRect(-1, barY, width + 2, barHeight);
    }

    public void drawSoundPrompt(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(-1);
        // Anchor 17 is TOP|HCENTER; 36 and 40 pin the soft-key labels to the bottom-left and
        // bottom-right corners.
        graphics.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3", screenWidth >> 1, screenHeight >> 1, 17);
        graphics.drawString("\u5f00\u542f", 0, screenHeight - 2, 36);
        graphics.drawString("\u5173\u95ed", screenWidth, screenHeight - 2, 40);
    }

    public void drawPopup(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(12259541);
        // The outer box is 2 pixels larger on each side than the inner fill, drawing a coloured
        // frame around the centred text.
        graphics.fillRect((screenWidth - font.stringWidth(popupMessage) >> 1) - 11, 65, font.stringWidth(popupMessage) + 20, fontHeight + 18);
        graphics.setColor(0);
        graphics.fillRect((screenWidth - font.stringWidth(popupMessage) >> 1) - 9, 67, font.stringWidth(popupMessage) + 16, fontHeight + 14);
        graphics.setColor(-1);
        graphics.drawString(popupMessage, (screenWidth - font.stringWidth(popupMessage) >> 1) + 1, 73, 0);
        // The popup closes itself to state 4 after 10 ticks, so tick must be reset when it opens.
        if (tick > 10) {
            state = 4;
        }
    }
}
