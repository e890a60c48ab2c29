import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends CanvasPlus implements Runnable {

    public static int[] valueTable;
    public static byte[] musicBytes;
    public static byte gameState;
    public static Graphics graphics;


    public static final String[][] levelNames;
    public static final String[][] itemData;
    public static final String[][] armyNames;

    public static final int lineHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static Image[] boxImages;
    public static Image[] cellImages;
    public static Image addonImage;
    public static Image[] buttonImages;  // [0]: button frames, [1]: button icons
    public static Image iconSheet;
    public static int frameCounter3;
    public static String[] helpText;
    public static final int headerHeight;
    public static int busyFlag;
    public static boolean exitPending;
    public static boolean loading;
    public static boolean canScroll;
    public static byte[] equipLevels;
    public static byte[] bagLevels;
    public static int keyTotal;
    public static int bagCursor;
    public static int bagBase;
    public static int objectY;
    public static int spiritCursor;

    public int addPoints;
    public int restartCount;
    public int itemIndex;
    public int animPhase2;
    public int buttonCursor;
    

    public void drawAnimatedBorder(int x, int y, int w, int h) {
        // x and y are the posttions of the top left corner of the border
        // w and h are the width and height of the internal rectangle of the border
        graphics.setClip(x, y, w + 8, h + 8);
        // Any state other than 23 cycles the border in red-to-yellow; state 23 cycles
        // black-to-green. Each run of a side is the same gradient shifted by animPhase2, so the
        // colour appears to travel around the border.
        if (gameState != 23) {
            for (int i = 0; i < w; i++) {
                // Green is 0xFF * ((w - i + animPhase2) % w) / w, always in 0..254. With w = 100,
                // i = 0 and animPhase2 = 30 it is 255 * 30 / 100 = 76. A width or height of zero
                // divides by zero here.
                graphics.setColor(0xFF, 0xFF * ((w - i + animPhase2) % w) / w, 0x00);
                graphics.fillRect(x + i, y, 1, 2);
                // The bottom edge runs right to left, so the gradient continues around the corner
                // instead of restarting.
                graphics.fillRect(x + w - 1 - i, y + h, 1, 2);
            }
            for (int i = 0; i < h; i++) {
                graphics.setColor(0xFF, 0xFF * ((h - i + animPhase2) % h) / h, 0x00);
                graphics.fillRect(x + w - 1, (y + i), 2, 1);
                graphics.fillRect(x, (y + h - 1 - i), 2, 1);
            }
        } else {
            for (int i = 0; i < w; i++) {
                graphics.setColor(0x00, 0xFF * ((w - i + animPhase2) % w) / w, 0x00);
                graphics.fillRect(x + i, y, 1, 2);
                graphics.fillRect(x + w - 1 - i, y + h, 1, 2);
            }
            for (int i = 0; i < h; i++) {
                graphics.setColor(0x00, 0xFF * ((h - i + animPhase2) % h) / h, 0x00);
                graphics.fillRect(x + w - 1, (y + i), 2, 1);
                graphics.fillRect(x, (y + h - 1 - i), 2, 1);
            }
        }
        // advance the colour cycle
        animPhase2 += 1;
    }

    /**
     * The first byte is not masked, so its sign bit becomes the sign of the result. The array
     * needs at least four bytes.
     */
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
        int scrollVal = 0;
        if (gameState == 3) {
            graphics.setClip(panelX, panelY + 5, panelWidth, panelHeight - 10);
            // In state 3 the text scrolls up two pixels per call while it is taller than the
            // screen minus the offset. The step is undone once the whole text fits, so scrolling
            // stops at the last line.
            if (10 + lineHeight * textLines.length > screenHeight - addPoints) {
                addPoints -= 2;
                if (10 + lineHeight * textLines.length <= screenHeight - addPoints) {
                    addPoints += 2;
                }
            }
            for (int i = 0; i < textLines.length; i++) {
                graphics.drawString(textLines[i], panelX + 4, panelY + addPoints + 5 + i * lineHeight, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            graphics.setClip(panelX + 2, panelY + 26, panelWidth - 4, headerHeight - 26);
            // The help text moves only on every second frame, by restartCount pixels.
            if (frameCounter3 % 2 == 0) {
                addPoints += restartCount;
                if (helpText.length * lineHeight <= headerHeight - 26) {
                    // text fits in the visible area
                    if (addPoints < -(headerHeight - 26)) {
                        addPoints -= restartCount;
                    }
                } else {
                    // text is taller than the visible area
                    if (addPoints < -(helpText.length * lineHeight)) {
                        addPoints -= restartCount;
                    }
                }
            }
            for (int i = 0; i < textLines.length; i++) {
                graphics.drawString(textLines[i], panelX + 5, panelY + headerHeight + addPoints + i * lineHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
        // draw icon in bounding box (x=8, y=4, width=24, height=24)
        graphics.setClip(panelX + 8, panelY + 4, 24, 24);  // keep the icon inside its box
        int subThatSet = 0;
        switch (gameState) {
        case 18:
            // The icon sheet is a grid of 24x24 cells. Item index n sits at column n % numColumns
            // and row n / numColumns, and the sheet is shifted left and up so that cell lands in
            // the clipped box.
            int numColumns = iconSheet.getWidth() / 24;
            int imageIndex;
            // The first four keyTotal positions read equipment levels; later positions read the
            // bag, relative to bagBase. A stored level of 0 gives index -1 and a negative offset.
            if (keyTotal < 4) {
                imageIndex = equipLevels[keyTotal] - 1;
            } else {
                imageIndex = bagLevels[bagCursor - bagBase] - 1;
            }
            // With numColumns = 4 and imageIndex = 6, the sheet is drawn at x - 48, y - 24, so
            // cell (2,1) shows.
            graphics.drawImage(iconSheet, panelX + 8 - (imageIndex % numColumns) * 24, panelY + 4 - (imageIndex / numColumns) * 24, Graphics.LEFT | Graphics.TOP);  // offset to icon
            // draw description
            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
            graphics.setColor(0xFFFF00);  // yellow
            graphics.drawString(itemData[imageIndex][1], panelX + 8 + 24 + 10, panelY + 4, Graphics.LEFT | Graphics.TOP);
            // draw the two buttons
            int goodness = 0;
            int yesNoIndex = 1;  // row of the button icon strip
            // The first button's icon row is 1 for equipped items and 0 for bag items; the second
            // button always uses row 2.
            if (keyTotal >= 4) {
                yesNoIndex = 0;
            }
            int temp4 = 0;
            int temp5 = 0;
            int temp6 = 0;
            int temp7 = 0;
            for (int i = 0; i < 2; i++) {
                int yesNoSubtraction = 0;  // frame offset of the selected button
                if (busyFlag == i) {
                    // buttonImages[0] holds three frames side by side. The selected button shows
                    // the second frame, or the third while exitPending is set; the clip keeps only
                    // one frame visible.
                    yesNoSubtraction = -buttonImages[0].getWidth() / 3;  // second frame
                    if (exitPending) {
                        yesNoSubtraction = -buttonImages[0].getWidth() * 2 / 3;  // third frame
                    }
                }
                // Button 0 sits 8 px in from the left edge; button 1 sits so its right edge is 8
                // px from the panel's right edge.
                int yesNoLeftX = panelX + 8 + i * (panelWidth - buttonImages[0].getWidth() / 3 - 16) + yesNoSubtraction;
                int yesNoTopY = panelY + panelHeight - buttonImages[0].getHeight() - 9;
                // The clip uses the unshifted left edge, so the frame strip slides under a fixed
                // window.
                graphics.setClip(yesNoLeftX - yesNoSubtraction, yesNoTopY, buttonImages[0].getWidth() / 3, buttonImages[0].getHeight());
                graphics.drawImage(buttonImages[0], yesNoLeftX, yesNoTopY, Graphics.LEFT | Graphics.TOP);  // button background
                int tempX = yesNoLeftX - yesNoSubtraction + (buttonImages[0].getWidth() / 3 - buttonImages[1].getWidth()) / 2;
                int tempY = yesNoTopY + 2;
                if (i == 1) {
                    yesNoIndex = 2;
                }
                graphics.setClip(tempX, tempY, buttonImages[1].getWidth(), buttonImages[1].getHeight() / 4);
                // buttonImages[1] is a strip of four icons stacked vertically, each a quarter of
                // its height tall; row r is shown by raising the image by r quarters.
                int temp1 = yesNoIndex * buttonImages[1].getHeight() / 4;
                graphics.drawImage(buttonImages[1], tempX, tempY - temp1, Graphics.LEFT | Graphics.TOP);  // button icon
            }
            break;
        case 19:
            graphics.setClip(panelX + 6, panelY + 6, 24, 24);
            graphics.setColor(0x52482f);  // dark brown
            graphics.fillRect(panelX + 7, panelY + 7, 18, 18);
            graphics.setClip(panelX + 8, panelY + 8, 16, 16);
            // cellImages[0] is a vertical strip of 16 px cells, stored in reverse order, so
            // itemIndex 7 is the top cell and itemIndex 0 is the eighth.
            graphics.drawImage(cellImages[0], panelX + 8, panelY + 8 - (7 - itemIndex) * 16, Graphics.LEFT | Graphics.TOP);  // icon from the strip
            // draw name
            graphics.setClip(panelX, panelY, 120, headerHeight);
            graphics.setColor(0xFFFF00);  // yellow
            graphics.drawString(levelNames[itemIndex][0], panelX + 8 + 24 + 10, panelY + 8, Graphics.LEFT | Graphics.TOP);
            temp4 = 0;
            temp5 = 0;
            temp6 = 0;
            temp7 = 3;
            // draw the buttons
            for (int i = 0; i < 2; i++) {
                if (i == 0 && buttonCursor == 0) {
                    // Unlike the other states, the left button is skipped entirely while
                    // buttonCursor is 0, leaving only the right button.
                    continue;  // the first button is only drawn when buttonCursor is set
                }
                int yesNoSubtraction = 0;  // frame offset of the selected button
                if (busyFlag == i) {
                    yesNoSubtraction = -buttonImages[0].getWidth() / 3;  // second frame
                    // Here the pressed (third) frame follows loading rather than exitPending.
                    if (loading) {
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
                int tempX = yesNoLeftX - yesNoSubtraction + (buttonImages[0].getWidth() / 3 - buttonImages[1].getWidth()) / 2;
                int tempY = yesNoTopY + 2;
                if (i == 1) {
                    temp7 = 2;
                }
                graphics.setClip(tempX, tempY, buttonImages[1].getWidth(), buttonImages[1].getHeight() / 4);
                temp5 = temp7 * buttonImages[1].getHeight() / 4;
                graphics.drawImage(buttonImages[1], tempX, tempY - temp5, Graphics.LEFT | Graphics.TOP);
            }
            break;
        case 21:
            numColumns = addonImage.getWidth() / 24;
            // Three entries per row of objectY are skipped to find the entry under spiritCursor;
            // the stored value is one-based.
            imageIndex = musicBytes[spiritCursor - 3 * objectY] - 1;
            graphics.drawImage(addonImage, panelX + 8 - (imageIndex % numColumns) * 24, panelY + 4 - (imageIndex / numColumns) * 24, Graphics.LEFT | Graphics.TOP);
            // draw name
            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
            graphics.setColor(0xFFFF00);  // yellow
            graphics.drawString(armyNames[imageIndex][0], panelX + 8 + 24 + 10, panelY + 4, Graphics.LEFT | Graphics.TOP);
            // draw the two buttons
            goodness = 0;
            for (int i = 0; i < 2; i++) {
                int yesNoSubtraction = 0;  // frame offset of the selected button
                if (busyFlag == i) {
                    yesNoSubtraction = -buttonImages[0].getWidth() / 3;  // second frame
                    if (canScroll) {
                        yesNoSubtraction = -buttonImages[0].getWidth() * 2 / 3;  // third frame
                    }
                }
                int yesNoLeftX = panelX + 8 + i * (panelWidth - buttonImages[0].getWidth() / 3 - 16) + yesNoSubtraction;
                int yesNoTopY = panelY + panelHeight - buttonImages[0].getHeight() - 9;
                graphics.setClip(yesNoLeftX - yesNoSubtraction, yesNoTopY, buttonImages[0].getWidth() / 3, buttonImages[0].getHeight());
                graphics.drawImage(buttonImages[0], yesNoLeftX, yesNoTopY, Graphics.LEFT | Graphics.TOP);  // button background
                int tempX = yesNoLeftX - yesNoSubtraction + (buttonImages[0].getWidth() / 3 - buttonImages[1].getWidth()) / 2;
                int tempY = yesNoTopY + 2;
                // yesNoIndex is reset on every pass, so button 0 always shows icon row 0 in this
                // state.
                yesNoIndex = 0;
                if (i == 1) {
                    yesNoIndex = 2;
                }
                graphics.setClip(tempX, tempY, buttonImages[1].getWidth(), buttonImages[1].getHeight() / 4);
                int temp1 = yesNoIndex * buttonImages[1].getHeight() / 4;
                graphics.drawImage(buttonImages[1], tempX, tempY - temp1, Graphics.LEFT | Graphics.TOP);  // button icon
            }
            break;
        }
        // restore color
        graphics.setColor(savedColor);
    }
}
