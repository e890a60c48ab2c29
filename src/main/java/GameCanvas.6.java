import com.alcatelonetouchx.CanvasPlus;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas
        extends CanvasPlus
        implements Runnable {

    public static boolean running;
    public static int levelIndex;
    public static int idleTimer2;
    public static String[] labels;
    public static int choiceIndex;
    public static int index;
    public static String[] hints;
    public static int backgroundOffset;
    public static int[] introSteps;
    public static int[] counts;
    public static boolean battleOver;
    public static final String[] dialogTexts2;
    public static String[] levelNames2;
    public static String currentText2;
    public static final String[] helpTexts;
    public static final String[] buttonLabels;
    public static final String[] dialogTexts;
    public static final String[] buttonLabels2;
    public static final String[] unitNames;
    public static final String[] optionTexts;
    public static final String hudLabels[];
    public static final String[][] armyNames;

    public byte[] keyState;
    public byte codeIndex;
    public int barValue;

    public static byte gameState;
    public static int bonusCount;

    public boolean facingLeft;

    public static final Font smallFont;

    public static final int lineHeight;
    public static final int fontSize;
    public static int screenWidth,
            screenHeight;
    public static Random random;

    public static Image bottomImage;
    public static Image[] bgImages;
    public static Image backgroundImage3;
    public static String[] dialogLines3;

    public int cameraX2,
            cameraY2;

    public int charIndex;
    public int animFrame;
    public boolean dialogEnded;

    public static Image attackImage;
    public static Image jumpImage;

    public static Image menuImage;

    public static Image[] backgroundImages;
    public static Image[] arrowImages;
    public static Image[] flowerImages;
    public static Image[] boxImages;
    public static byte difficulty3;

    public static CharacterSprite player;

    public static int unitCount;
    public static int effectCount;

    public static CharacterSprite[] actors;
    public static Attack[] effects;

    public int offsetX,
            offsetY;

    public static int frameCounter3;

    public int animIndex;
    public static String[] helpText;

    public static int dialogWidth;

    public static int bankIndex;

    public int frameCounter2;
    public int heightCells;

    public static Graphics graphics;

    public boolean hasOverlay;
    public AnimatedSprite introScreen;
    public AnimatedSprite enemyActor;
    public AnimatedSprite bossActor;
    public AnimatedSprite coinActor;
    public AnimatedSprite battleScreen;
    public AnimatedSprite centerPanel;

    public static byte[] equipLevels;
    public static byte[] bagItems;
    public static byte[] formation;
    public static byte[] saveFooter;

    public static int frameReady;
    public static int redrawCount;

    private int scrollOffsetX,
            slideX;

    private int fireCount;

    public boolean hasBomb;
    public int bounceTimer;

    public boolean bottomBarVisible;

    public int bottomBarHeight;
    public String[] dialogLines2;

    public int armTimer;

    private static String[] decodedStrings;
    private int cipherCounter = 0;
    private Image logoImage;
    private long byteCount;

    private static int authLevel = 0;

    /**
     * Draws one frame for the current gameState and then overlays the letterbox bars, key prompts
     * and special-gauge hint. The state is global, so branches may switch gameState mid-frame, and
     * the new state draws from the next frame.
     */
    protected final void paint(Graphics surface) {
        //初始化阶段：每帧解码一条字符串，并居中绘制标志图
        if (authLevel < 1) {
            // Until authLevel reaches 1, the loading screen decodes one entry of decodedStrings
            // per frame, 20 in all, so the work is spread across frames. The game states below are
            // never drawn during this phase.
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

        // This check comes after the loading-screen branch, so it only guards the game states and
        // the shared graphics field.
        if (surface == null) {
            return;
        }
        System.out.println("state = " + gameState);
        // The surface is kept in a static field so helper drawing methods can use it. It is
        // cleared at the end of the frame, so helpers must not keep it past paint.
        graphics = surface;
        graphics.setFont(smallFont);
        switch (gameState) {
            case -2:
                drawSoundPrompt(surface);
                break;
            case 1:
                if (bonusCount < 30) {
                    if (jumpImage != null) {
                        graphics.setColor(0xFFFFFF);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(jumpImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (bonusCount == 30 && bonusCount < 60) {
                    if (menuImage != null) {
                        graphics.setColor(0xFFFFFF);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(menuImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 2:
                // The background scrolls one pixel left per frame and is drawn twice, end to end,
                // so the strip wraps with no gap. The reset only fires when the offset equals
                // minus the image width exactly, which works because the step is 1.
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
                    if (frameCounter3 % 4 < 2) {
                        int fx = 0;
                        int fy = 0;
                        int strWidth = smallFont.stringWidth("按任意键继续");
                        // The 24 + 5 subtracted here is added back in the clip and draw calls, so
                        // the prompt is centred on its own width.
                        int XST = (screenWidth - strWidth) / 2 - 24 - 5;
                        int YST = screenHeight - 52;
                        int WIDTH = strWidth;
                        surface.setClip(XST + 24 + 5, YST + 2 + 5, WIDTH, 25);
                        drawOutlinedText("按任意键继续", XST + 24 + 5, YST + 2 + 5, 0xD62503, 0xFFFF00);
                    }
                }
                graphics.setColor(255, 255, 255);
                if (labels == null) {
                    labels = TextUtil.wrapText("商朝末年,纣王喜好饮酒，贪于女色，宠爱妲己，为了讨得其的喜欢，大兴土木，扩建沙丘的宫殿苑囿；又以酒为池，悬肉为林极尽奢靡；还极其残忍的发明了“炮烙”之刑。种种暴虐，最终导致他陷于众叛亲离、民怨沸腾的孤立境地，商王朝的统治已岌岌可危。这时候在西方，一个新兴的国家西周正在崛起。姬昌继位后，他表面上服从商的统治，暗中积蓄力量，进行灭商的准备工作。他修德行义，礼贤下士，吸引一大批仁人志士前来投奔，增强实力。姬昌死后，其子姬发继承他的事业。时机成熟后，姬发在姜尚的佐下，率领大军讨伐殷商。", fontSize);
                }
                if (hints == null) {
                    // hints is sized from labels on first use only. If labels is later replaced
                    // with a longer array, the copy loop below would overrun hints.
                    hints = new String[labels.length];
                }
                for (int lineIndex = 0; lineIndex < labels.length; lineIndex++) {
                    hints[lineIndex] = labels[lineIndex];
                }
                // armTimer reveals one more wrapped line per frame. Once every line is shown,
                // idleTimer2 counts 30 more frames before the state moves to 4 and the counters
                // reset.
                if (armTimer < hints.length) {
                    armTimer++;
                } else {
                    idleTimer2++;
                    if (idleTimer2 > 30) {
                        gameState = 4;
                        idleTimer2 = 0;
                        armTimer = 0;
                        levelIndex = 0;
                    }
                }
                // When armTimer is a multiple of choiceIndex * index, the text scrolls up by one
                // page, index rows each holding choiceIndex lines. Both factors must be non-zero
                // or this modulo throws ArithmeticException.
                if (armTimer % (choiceIndex * index) == 0 && armTimer < hints.length) {
                    levelIndex++;
                }
                surface.setClip(0, 20, screenWidth, screenHeight);
                // Lines are laid out choiceIndex per row, 20 pixels apart horizontally. The row is
                // shifted up by index rows per page.
                for (int lineIdx = 0; lineIdx < armTimer; lineIdx++) {
                    drawText(hints[lineIdx],
                            (lineIdx % choiceIndex) * 20 + 10,
                            20 + lineHeight * (lineIdx / choiceIndex - index * levelIndex));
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
                // width. Step 3 holds and sets battleOver.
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
                        battleOver = true;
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
                    // The clip grows from the screen centre by introSteps[3] on each side, which
                    // reveals backgroundImages[3] from the middle outwards.
                    graphics.setClip(screenWidth / 2 - introSteps[3], 0, introSteps[3] * 2, backgroundImages[3].getHeight());
                    graphics.drawImage(backgroundImages[3], screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                }
                // counts[2] is rewritten every frame from difficulty3 (24 when it is 1, 36
                // otherwise), so it is always current when counts[animIndex] is read below.
                if (difficulty3 == 1) {
                    counts[2] = 24;
                } else {
                    counts[2] = 36;
                }
                if (introSteps[0] == 3) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(arrowImages[1], screenWidth / 2, 210, Graphics.HCENTER | Graphics.TOP);
                    // The 12-pixel clip at y 215 shows only a slice of arrowImages[0]. The slice
                    // moves with counts[animIndex].
                    graphics.setClip(0, 215, screenWidth, 12);
                    graphics.drawImage(arrowImages[0], screenWidth / 2, 215 - counts[animIndex], Graphics.HCENTER | Graphics.TOP);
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
                // The battle field is drawn only for these states. For states 16, 17, 20, 23 and
                // 24 it is drawn only while the related AnimatedSprite has a non-zero state, so
                // the overlay can fully own the screen once the sprite reaches state 0.
                if (gameState == 6 || gameState == 11 || gameState == 12 || gameState == 8 || gameState == 15
                        || (gameState == 16 && bossActor.state != 0) || (gameState == 17 && coinActor.state != 0)
                        || (gameState == 20 && battleScreen.state != 0) || (gameState == 23 && enemyActor.state != 0)
                        || (gameState == 24 && centerPanel.state != 0) || gameState == 34 || gameState == 13
                        || gameState == 33 || gameState == 32) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawScrollingBackground();
                    if (hasBomb || bottomBarVisible) {
                        // While a bomb or bottom bar is active, the screen flashes on a 3-frame
                        // cycle: white, black, then one frame showing the normal scene.
                        if (frameCounter3 % 3 == 0) {
                            graphics.setColor(0xFFFFFF);
                        } else if (frameCounter3 % 3 == 1) {
                            graphics.setColor(0);
                        }
                        if (frameCounter3 % 3 != 2) {
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        }
                    }

                    drawFinalePhase();
                    drawIntroPhase();

                    //按纵向位置排序后依次绘制可见角色
                    int order[] = new int[unitCount];
                    int depthKeys[] = new int[unitCount];
                    int visibleCount = 0;
                    for (int i = 0; i < depthKeys.length; i++) {
                        if (isOnScreen(actors[i])) {
                            depthKeys[visibleCount] = actors[i].redrawCount + actors[i].frameHeight;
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
                        // after the kind 20 actor whose spriteFlagO equals their posX, so they
                        // always layer just above it.
                        if (actors[order[i]].kind != 23) {
                            actors[order[i]].draw(offsetX, offsetY);
                            if (actors[order[i]].kind == 20) {
                                // This search scans a fixed 200 slots rather than unitCount, so
                                // actors must hold at least 200 non-null entries.
                                for (int j = 0; j < 200; j++) {
                                    if (actors[j].kind == 23 && actors[order[i]].spriteFlagO == actors[j].posX) {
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
                    drawLeftPanel();
                    drawRightPanel();
                    drawNotice();
                    drawZeroWarning();
                }
                if (gameState == 11) {
                    drawMenu((screenWidth - dialogWidth) / 2, (screenHeight - bankIndex) / 2);
                } else if (gameState == 13 || gameState == 33) {
                    // The lose or win box stays for 20 frames. Then the equipment, bag, formation
                    // and save-footer buffers are replaced with zeroed arrays and the state moves
                    // to 31. The break leaves the outer switch, so nothing else is drawn on that
                    // frame.
                    if (frameCounter3 >= 20) {
                        equipLevels = new byte[4];
                        bagItems = new byte[36];
                        formation = new byte[36];
                        saveFooter = new byte[12];
                        gameState = 31;
                        frameCounter3 = 0;
                        break;
                    }
                    drawPanel(boxImages, (screenWidth - dialogWidth) / 2, (screenHeight - bankIndex) / 2, dialogWidth, bankIndex);
                    graphics.setColor(0xD8D8D8);
                    graphics.setClip((screenWidth - dialogWidth) / 2, (screenHeight - bankIndex) / 2, dialogWidth, bankIndex);
                    String text = "";
                    String s;
                    if (gameState == 13) {
                        s = "战斗失败";
                    } else {
                        s = "任务完成！";
                    }
                    graphics.drawString(s, (screenWidth - dialogWidth) / 2 + 9, (screenHeight - bankIndex) / 2 + 10, 20);
                }
                if (gameState == 8)//剧本演绎
                {
                    int boxHeight = 64;
                    // The dialog box first grows in by 2 per frame while scrollOffsetX is
                    // negative. Only after that does the portrait slide in, 2 per frame of slideX
                    // times 7 pixels. Both offsets are expected to start negative and even so they
                    // land exactly on 0.
                    if (scrollOffsetX < 0) {
                        scrollOffsetX++;
                        scrollOffsetX++;
                    } else if (slideX < 0) {
                        slideX++;
                        slideX++;
                    }
                    drawPanel(bgImages, 0, screenHeight - boxHeight - (scrollOffsetX) * 2, screenWidth, boxHeight + scrollOffsetX * 2);
                    graphics.setClip(0, screenHeight - boxHeight - bottomImage.getHeight(), screenWidth, bottomImage.getHeight() + boxHeight);
                    // animFrame picks the side of the speaker portrait: 0 slides it in from the
                    // left, anything else from the right.
                    if (animFrame == 0) {
                        graphics.drawImage(bottomImage, 0 + slideX * 7, screenHeight - boxHeight - bottomImage.getHeight(), 20);
                    } else {
                        graphics.drawImage(bottomImage, screenWidth - slideX * 7 - bottomImage.getWidth(), screenHeight - boxHeight - bottomImage.getHeight(), 20);
                    }

                    if (dialogEnded) {
                        // The continue arrow bobs by 1 pixel every 2 frames. It holds still on the
                        // last page, when the next line index would pass the end of dialogLines3.
                        int drawY = frameCounter3 / 2 % 2;
                        if (cameraX2 + cameraY2 >= dialogLines3.length - 1) {
                            drawY = 0;
                        }
                        graphics.drawImage(backgroundImage3, screenWidth - backgroundImage3.getWidth() - 4, screenHeight - backgroundImage3.getHeight() - 4 + drawY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (slideX >= 0) {
                        graphics.setColor(0xFFFFFF);
                        // cameraX2 is the first of up to two visible lines and cameraY2 (0 or 1)
                        // is the line now being typed. charIndex counts the characters of that
                        // line shown so far.
                        if (cameraY2 == 0) {
                            graphics.drawString(dialogLines3[cameraX2].substring(0, charIndex), 4, screenHeight - boxHeight + 4, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawString(dialogLines3[cameraX2], 4, screenHeight - boxHeight + 4, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString(dialogLines3[cameraX2 + 1].substring(0, charIndex), 4, screenHeight - boxHeight + 4 + 20, Graphics.TOP | Graphics.LEFT);
                        }
                        // When the current line is fully typed, typing moves to the second row. If
                        // that would go past the two-row page or the end of the text, the step is
                        // undone and the dialog is marked ended, so paging forward is left to
                        // other code.
                        if (charIndex <= dialogLines3[cameraX2 + cameraY2].length() - 1) {
                            charIndex++;
                        } else {
                            cameraY2++;
                            if (cameraY2 > 1 || cameraX2 + cameraY2 > dialogLines3.length - 1) {
                                cameraY2--;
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
                        // both edges. Text is only drawn once fireCount reaches 0. A start value
                        // that is not a multiple of 16 goes negative for one frame before it is
                        // clamped.
                        if (fireCount > 0) {
                            fireCount -= 16;
                        } else {
                            fireCount = 0;
                        }
                        drawPanel(bgImages, 0, fireCount, screenWidth, screenHeight - (2 * fireCount));
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(0xFFFFFF);
                        // The text block is centred vertically. For example, 3 lines at lineHeight
                        // 20 on a 320-pixel screen start at y = (320 - 60) / 2 = 130.
                        int textTop = (screenHeight - lineHeight * (dialogLines2.length)) / 2;
                        for (int line = 0; line < dialogLines2.length && fireCount == 0; line++) {
                            graphics.drawString(dialogLines2[line], 4, textTop + lineHeight * line, 20);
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
                        // Every overlay sprite is updated each frame, even when its paint is
                        // hidden for the current state (coin in 18, battle in 21, enemy in 19).
                        // Their animations keep running under the item panel.
                        if (introScreen != null) {
                            introScreen.update();
                            introScreen.paint();
                        }
                        if (bossActor != null) {
                            bossActor.update();
                            bossActor.paint();
                        }
                        if (coinActor != null) {
                            coinActor.update();
                            if (gameState != 18) {
                                coinActor.paint();
                            }
                        }
                        if (battleScreen != null) {
                            battleScreen.update();
                            if (gameState != 21) {
                                battleScreen.paint();
                            }
                        }
                        if (enemyActor != null) {
                            enemyActor.update();
                            if (gameState != 19) {
                                enemyActor.paint();
                            }
                        }
                        if (centerPanel != null) {
                            centerPanel.update();
                            centerPanel.paint();
                        }
                        if (gameState == 19 || gameState == 18 || gameState == 21) {
                            drawItemPanel(helpText, (screenWidth - dialogWidth) / 2, (screenHeight - bankIndex) / 2, dialogWidth, bankIndex);
                        }
                        // Only states 30, 32 and 34 add the centred message box. The other overlay
                        // states stop after the sprites.
                        if (gameState != 30 && gameState != 32 && gameState != 34) {
                            break;
                        }
                        int panelX = (screenWidth - dialogWidth) / 2;
                        int panelY = (screenHeight - bankIndex) / 2;
                        drawPanel(boxImages, panelX, panelY, dialogWidth, bankIndex);
                        graphics.setColor(0xD8D8D8);
                        graphics.setClip(panelX + 9, panelY + 10, dialogWidth, bankIndex);
                        if (gameState == 34) {
                            graphics.drawString(unitNames[0], panelX + 9, panelY + 10, 20);
                            graphics.drawString(unitNames[1], panelX + 9, panelY + 10 + lineHeight, 20);
                        } else if (gameState == 30) {
                            graphics.drawString("等级不够！", panelX + 9, panelY + 10, 20);
                        } else if (gameState == 32) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.drawString("正在保存数据...", panelX + 9, panelY + 10, 20);
                            //第1帧保存，10帧后返回
                            if (frameCounter3 != 1) {
                                if (frameCounter3 > 10) {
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
                    // Ten particles are queued every frame in this state. random.nextInt() % n can
                    // be negative, so the scatter is spread on both sides of the base point.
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
                // frameCounter2 is clamped so the progress bar never reaches full width while
                // loading. For example, heightCells 10 caps it at 9, so the fill is 90% of
                // screenWidth - 40.
                if (frameCounter2 > heightCells - 1) {
                    frameCounter2 = heightCells - 1;
                }
                //进度条
                graphics.setColor(0xFF00);
                graphics.fillRect(20, screenHeight - 26, (screenWidth - 40) * frameCounter2 / heightCells, 6);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(20, screenHeight - 26, screenWidth - 40, 6);
                break;
            case 31:
                drawResultScreen(surface);
                break;
            case 99:
                graphics.drawImage(backgroundImages[0], 0, 0, 20);
                graphics.setColor(0xFFFFFF);
                if (labels == null) {
                    labels = TextUtil.wrapText("商朝末年,纣王喜好饮酒，贪于女色，宠爱妲己，为了讨得其的喜欢，大兴土木，扩建沙丘的宫殿苑囿；又以酒为池，悬肉为林极尽奢靡；还极其残忍的发明了“炮烙”之刑。种种暴虐，最终导致他陷于众叛亲离、民怨沸腾的孤立境地，商王朝的统治已岌岌可危。这时候在西方，一个新兴的国家西周正在崛起。姬昌继位后，他表面上服从商的统治，暗中积蓄力量，进行灭商的准备工作。他修德行义，礼贤下士，吸引一大批仁人志士前来投奔，增强实力。姬昌死后，其子姬发继承他的事业。时机成熟后，姬发在姜尚的佐下，率领大军讨伐殷商。", fontSize);
                }
                if (hints == null) {
                    hints = new String[labels.length];
                }
                for (int lineIndex = 0; lineIndex < labels.length; lineIndex++) {
                    hints[lineIndex] = labels[lineIndex];
                }
                if (armTimer < hints.length) {
                    armTimer++;
                } else {
                    idleTimer2++;
                    if (idleTimer2 > 30) {
                        gameState = 4;
                    }
                }
                // This is the same typewriter scroll as state 2, but the page size here is the
                // number of rows that fit below the 20-pixel top and above a 20-pixel bottom
                // margin. The switch below only handles pages 0 to 6; later pages draw nothing.
                if (armTimer % (choiceIndex * ((screenHeight - 40) / lineHeight)) == 0
                        && armTimer < hints.length) {
                    levelIndex++;
                }
                graphics.setClip(0, 20, screenWidth, screenHeight);
                switch (levelIndex) {
                    case 0:
                        for (int lineIdx = 0; lineIdx < armTimer; lineIdx++) {
                            drawText(hints[lineIdx],
                                    (lineIdx % choiceIndex) * 20 + 10,
                                    20 + lineHeight * (lineIdx / choiceIndex));
                        }
                        break;
                    case 1:
                        for (int lineIdx = 0; lineIdx < armTimer; lineIdx++) {
                            drawText(hints[lineIdx],
                                    (lineIdx % choiceIndex) * 20 + 10,
                                    20 + lineHeight * (lineIdx / choiceIndex - (screenHeight - 40) / lineHeight));
                        }
                        break;
                    case 2:
                        for (int lineIdx = 0; lineIdx < armTimer; lineIdx++) {
                            drawText(hints[lineIdx],
                                    (lineIdx % choiceIndex) * 20 + 10,
                                    20 + lineHeight * (lineIdx / choiceIndex - (screenHeight - 40) / lineHeight * levelIndex));
                        }
                        break;
                    case 3:
                        for (int lineIdx = 0; lineIdx < armTimer; lineIdx++) {
                            drawText(hints[lineIdx],
                                    (lineIdx % choiceIndex) * 20 + 10,
                                    20 + lineHeight * (lineIdx / choiceIndex - (screenHeight - 40) / lineHeight * levelIndex));
                        }
                        break;
                    case 4:
                        for (int lineIdx = 0; lineIdx < armTimer; lineIdx++) {
                            drawText(hints[lineIdx],
                                    (lineIdx % choiceIndex) * 20 + 10,
                                    20 + lineHeight * (lineIdx / choiceIndex - (screenHeight - 40) / lineHeight * levelIndex));
                        }
                        break;
                    case 5:
                        for (int lineIdx = 0; lineIdx < armTimer; lineIdx++) {
                            drawText(hints[lineIdx],
                                    (lineIdx % choiceIndex) * 20 + 10,
                                    20 + lineHeight * (lineIdx / choiceIndex - (screenHeight - 40) / lineHeight * levelIndex));
                        }
                        break;
                    case 6:
                        for (int lineIdx = 0; lineIdx < armTimer; lineIdx++) {
                            drawText(hints[lineIdx],
                                    (lineIdx % choiceIndex) * 20 + 10,
                                    20 + lineHeight * (lineIdx / choiceIndex - (screenHeight - 40) / lineHeight * levelIndex));
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 101:
                drawTitleBanner(surface);
                break;

            case 111:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                break;
            default:
                break;
        }

        // Letterbox bars close in from the top and bottom by bounceTimer. Once they are at least
        // 40 pixels tall, the four-key combo strip and its countdown bar are shown. The bar
        // shrinks from 40 pixels as barValue rises.
        if (hasBomb) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, bounceTimer);
            graphics.fillRect(0, screenHeight - bounceTimer, screenWidth, bounceTimer);
            if (bounceTimer >= 40) {
                for (int i = 0; i < 4; i++) {
                    // attackImage is a strip of 12 equal frames. Each slot is clipped to one frame
                    // width, and the image is shifted left by keyState[i] frames so only that
                    // frame shows.
                    graphics.setClip(screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12, lineHeight + 8, attackImage.getWidth() / 12, attackImage.getHeight());
                    graphics.drawImage(attackImage, screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12 - keyState[i] * attackImage.getWidth() / 12, lineHeight + 8, 20);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                graphics.setColor(0xFF0000);
                graphics.fillRect(screenWidth / 2 - 2 * attackImage.getWidth() / 12, lineHeight * 2 + 10, 40 - barValue / 2, 4);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(screenWidth / 2 - 2 * attackImage.getWidth() / 12 - 1, lineHeight * 2 + 9, 42, 5);
                graphics.setColor(0);
            }
            // The bottom row shows the keys entered so far, one for each codeIndex.
            for (int i = 0; i < codeIndex; i++) {
                graphics.setClip(screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12, screenHeight - (lineHeight + 8), attackImage.getWidth() / 12, attackImage.getHeight());
                graphics.drawImage(attackImage, screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12 - keyState[i] * attackImage.getWidth() / 12, screenHeight - (lineHeight + 8), 20);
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
                    graphics.drawImage(attackImage, screenWidth / 2 + (i - 2) * attackImage.getWidth() / 12 - keyState[i] * attackImage.getWidth() / 12, lineHeight + 8, 20);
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
                // The special-gauge hint blinks, on for 2 frames out of every 4. Any exception
                // here, such as player being null, is swallowed so the frame still finishes.
                if (player.phase == 100 && frameCounter3 % 4 > 1) {
                    //左下角
                    graphics.drawString("必杀槽满", 5, screenHeight - smallFont.getHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString("按0发动", screenWidth - 1, screenHeight - smallFont.getHeight() - 5, Graphics.BOTTOM | Graphics.RIGHT);
                }
            } catch (Exception e) {
            }
        }
        // Sets the ready flag that tells the update loop this frame was painted. The shared
        // graphics reference is then dropped so it is not used outside paint.
        frameReady = 1;
        graphics = null;
    }

}
