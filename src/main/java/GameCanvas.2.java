import com.alcatelonetouchx.CanvasPlus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 主游戏画布类
 * 处理游戏主循环、剧情脚本与角色存档
 */
public class GameCanvas extends CanvasPlus implements Runnable
{
    public static int TickNum;
    public static boolean ticking;
    public static boolean canSaveRole;
    public static String[] textLines;
    public static int selectedIndex;
    public static int NeedKill;
    public static int[] NeedKills;
    public static int[] MarkedTick;
    public static boolean bossDefeated;
    public static final String[] SkipTextList;
    public static String[] SkipTextList2;
    public static String mapName;
    public static String sceneName;
    public static final String[] SkipTextList3;
    public static final String[] SystemWord;
    public static final String[] SkillLabel;
    public static final String[] Rooms;
    public static final String[] PlayerStatus;
    public static String[] ShowTexts;
    public static final String[][] ShopName;
    public static final String[][] bossImgStr;
    public static final String[][] itemNames;
    public static final byte[] CreditBytes;
    public static final byte[] itemIds;
    public byte maplv;
    public static final int[][] datas;
    public static byte MarkedByte;
    public static byte gameState;
    public static boolean canScroll;
    public static int frameCount;
    public boolean active;
    public static final Font font;
    public static final Font altFont;
    public static long frameDelay;
    public static ResourcePack pak;
    public static ResourcePack Role;
    public static Random rand;
    public static Image[] plateUp;
    public static Image[] plateBottom;
    public static Image plateNone;
    public Image image;
    public static CharacterSprite hero;
    public static int numActors;
    public static int numBullets;
    public static CharacterSprite[] Actors;
    public static Attack[] bullets;
    public int CTW;
    public int CTH;
    public static Image[] bulletImg;
    public static int stateTick;
    public int textLineIndex;
    public int textLineCount;
    public static Graphics graphics;
    public static int playMode;
    public static final byte[][] byteTable;
    public static byte[] progressFlags;
    public static byte[] storyFlags;
    public static byte[] equipment;
    public boolean running;
    public boolean ready;
    public static int mode;
    private static String[] RandomChooseImg;
    private static int ss;
    private static int TickCount;
    private static NamedValue[] shuju;
    private static int shujuid;
    private static int shujucount;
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
    public int skillCount;
    public int[] skills;
    public boolean castingSpell;
    public int spellId;
    public int spellTick;
    public int spellDuration;
    public int casterId;
    public int tutorialStep;
    public int heroTileX;
    public int heroTileY;
    public String packFile;
    public String scriptFile;
    public long frameStart;
    public long frameTime;
    public long updateTime;
    public long totalFrameTime;
    private int framePeriod;
    private long splashDuration;
    private static long splashElapsed;
    private byte splashStage = 2;
    private int splashX;
    private int splashY;
    private int splashFrame;
    private static int splashCount;

    public void setMode(byte sStageLoading)
    {
        mode = sStageLoading;
    }

    /**
     * The table has a fixed size of 50 after clearVariables; adding a 51st entry throws
     * ArrayIndexOutOfBoundsException, and duplicates are not merged.
     */
    public void addVariableEntry(String name, int value)
    {
        NamedValue mYString = new NamedValue();
        mYString.name = name;
        mYString.value = value;
        shuju[shujuid++] = mYString;
        shujucount++;
    }

    public void clearVariables()
    {
        for (int i = 0; i < shujucount; i++)
        {
            shuju[i] = null;
        }
        shujucount = 0;
        shujuid = 0;
        // A new array is allocated so the table is always back to 50 empty slots, regardless of
        // what was stored before.
        shuju = new NamedValue[50];
    }

    public void clearTexts()
    {
        for (int i = 0; i < ss; i++)
        {
            RandomChooseImg[i] = null;
        }
        TickCount = 0;
        ss = 0;
    }

    // 读取脚本文本，按 '\r' 拆成行；当前资源包中没有时改用 Role 资源包
    private boolean loadText(ResourcePack t, String s)
    {
        if (s == null || s.trim().length() <= 0)
        {
            return false;
        }
        // When the name is not in the given pack, the Role pack is searched instead; false means
        // neither could be used and the text buffer is left untouched.
        if (t.indexOf(s) < 0)
        {
            if (Role == null)
            {
                return false;
            }
            t = Role;
        }
        // A trailing '\r' is appended so the last line is also flushed by the loop; without it
        // text after the final break would be dropped.
        String s3 = (new StringBuffer()).append(t.getText(s)).append('\r').toString();
        int mark = 0;
        clearTexts();
        for (int i = 0; i < s3.length(); i++)
        {
            if (s3.charAt(i) == '\r')
            {
                String str = new String(s3.substring(mark, i).trim());
                // mark stays on the '\r' itself, so each later substring begins with that
                // separator; trim() removes it.
                mark = i;
                // Blank lines are skipped, so textLineCount counts only non-empty lines and
                // indices into RandomChooseImg do not match source line numbers.
                if (str.trim().length() > 0)
                {
                    RandomChooseImg[ss++] = str;
                }
            }
        }
        textLineCount = ss;
        setMode((byte) 3);
        return true;
    }

    /**
     * A label line is the label name followed by ':', compared case-insensitively; e.g.
     * selectLabel("Start") matches the line "start:". An unknown label leaves the position
     * unchanged.
     */
    public final void selectLabel(String s)
    {
        for (int i = 0; i < ss; i++)
        {
            if (RandomChooseImg[i].toLowerCase().compareTo((new StringBuffer()).append(s.toLowerCase()).append(":").toString()) == 0)
            {
                TickCount = i;
                textLineIndex = i;
                return;
            }
        }
    }

    /**
     * Returns -1 when the name is absent, so a stored value of -1 cannot be told apart from a
     * missing variable. The first match wins when names repeat.
     */
    public int getVariable(String s)
    {
        for (int i = 0; i < shujucount; i++)
        {
            if (shuju[i].name.compareTo(s) == 0)
            {
                return shuju[i].value;
            }
        }
        return -1;
    }

    /**
     * After 81 ticks the timer resets, stops ticking and switches the game to state 4.
     */
    public void tickTimer()
    {
        TickNum = (int) (TickNum + 0L * currentTime());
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
        if (splashCount < 1)
        {
            while (splashElapsed < splashDuration)
            {
                // While the canvas is hidden no time is added, so the splash waits rather than
                // expiring unseen.
                if (isShown())
                {
                    long currentTimeMillis = System.currentTimeMillis();
                    updateSplash();
                    repaint();
                    serviceRepaints();
                    int elapsed = (int) (System.currentTimeMillis() - currentTimeMillis);
                    if (elapsed < framePeriod)
                    {
                        try
                        {
                            Thread.sleep(framePeriod - elapsed);
                        }
                        catch (Exception e)
                        {
                        }
                        // Elapsed time advances by the nominal period, not the measured one, so a
                        // slow frame still counts as one period.
                        splashElapsed += (long) framePeriod;
                        continue;
                    }
                    splashElapsed += (long) framePeriod;
                }
            }
            // The splash thread ends after starting the game; startGame's exceptions are
            // swallowed.
            endSplash();
            try
            {
                startGame();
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
                processKeys();
                updateFrame();
                switch (gameState)
                {
                    case 1:
                        if (stateTick == 4)
                        {
                            break;
                        }
                        if (stateTick == 7)
                        {
                            if (playMode != 3)
                            {
                                initStage();
                                initPlayer();
                            }
                            break;
                        }
                        // Because of the final "<= 60" test, loading state 1 always waits until
                        // stateTick passes 60 before moving to state -2 with a 60 ms frame delay.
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
                            // A random hint is shown when hintTimer is 30 mod 1000 and the "gs"
                            // variable is at least 3; hintTimer is not advanced on that frame.
                            if (getVariable("gs") >= 3 && !hintsDisabled && hintTimer % 1000 == 30)
                            {
                                showHint(ShowTexts[(rand.nextInt() >>> 1) % ShowTexts.length]);
                            }
                            else
                            {
                                hintTimer++;
                            }
                            if (castingSpell)
                            {
                                // The spell runs for spellDuration + 1 frames, since spellTick is
                                // compared before it is increased.
                                if (spellTick++ <= spellDuration)
                                {
                                    if (casterId == 0)
                                    {
                                        heroCastSpell(spellId);
                                    }
                                    else
                                    {
                                        CharacterSprite caster = findActor(casterId);
                                        caster.setAction(spellId);
                                        for (int i = 0; i < caster.actionList.length; i++)
                                        {
                                            caster.setAction(caster.actionList[i]);
                                            if (isSpellTarget(caster))
                                            {
                                                applySpell(caster);
                                            }
                                        }
                                        caster.finishAction(spellId);
                                    }
                                }
                                else
                                {
                                    castingSpell = false;
                                    setMode((byte) 3);
                                    casterId = -1;
                                }
                            }
                            else
                            {
                                updateHero();
                            }
                            for (int i = 0; i < numActors; i++)
                            {
                                if (!Actors[i].dead && isOnScreen(Actors[i]))
                                {
                                    // Only actor types 5 to 13 are tested against bullets; bullet
                                    // kinds 8 to 12 hit the hero, all other kinds hit the actor.
                                    if (Actors[i].type <= 13 && Actors[i].type >= 5)
                                    {
                                        for (int j = 0; j < numBullets; j++)
                                        {
                                            if (bullets[j] != null && (bullets[j].kind < 8 || bullets[j].kind > 12))
                                            {
                                                bullets[j].collide(Actors[i]);
                                            }
                                            if (bullets[j] != null && bullets[j].kind >= 8 && bullets[j].kind <= 12)
                                            {
                                                bullets[j].collide(hero);
                                            }
                                        }
                                    }
                                    // Enemies of types 5 to 13 think only on even ticks, halving
                                    // their update rate.
                                    if (Actors[i].type >= 5 && Actors[i].type <= 13 && stateTick % 2 == 0)
                                    {
                                        updateEnemy(Actors[i]);
                                    }
                                    updateActor(Actors[i]);
                                    // 类型 20：分三帧把目标按偏移表推动，结束后让目标开始移动
                                    if (Actors[i].type == 20 && Actors[i].channeling && stateTick % 2 == 0)
                                    {
                                        for (int j = 0; j < numActors; j++)
                                        {
                                            if (Actors[i].targetId == Actors[j].id)
                                            {
                                                Actors[j].x += Actors[i].pushOffsets[Actors[i].pushIndex];
                                                Actors[j].pushIndex++;
                                            }
                                        }
                                        Actors[i].step++;
                                        Actors[i].pushIndex++;
                                        if (Actors[i].step == 3)
                                        {
                                            Actors[i].pushIndex = 0;
                                            Actors[i].step = 0;
                                            for (int j = 0; j < numActors; j++)
                                            {
                                                if (Actors[i].targetId == Actors[j].id)
                                                {
                                                    Actors[j].moving = true;
                                                }
                                            }
                                            Actors[i].channeling = false;
                                        }
                                    }
                                    // 类型 23：向下移动，直到越过目标的位置
                                    if (Actors[i].type == 23 && Actors[i].moving)
                                    {
                                        for (int j = 0; j < numActors; j++)
                                        {
                                            // The actor stops once its y plus offset passes that
                                            // of the actor targeting it.
                                            if (Actors[j].targetId == Actors[i].id
                                                    && Actors[i].y + Actors[i].yOffset > Actors[j].y + Actors[j].yOffset)
                                            {
                                                Actors[i].moving = false;
                                                Actors[i].arrived = true;
                                            }
                                        }
                                        if (Actors[i].moving)
                                        {
                                            Actors[i].y += 2;
                                        }
                                    }
                                    if (Actors[i].type == 24 && Actors[i].step == 1)
                                    {
                                        Actors[i].frame++;
                                        // Type 24 is marked dead after 16 frames once its step is
                                        // 1.
                                        if (Actors[i].frame >= 16)
                                        {
                                            Actors[i].dead = true;
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < numBullets; i++)
                            {
                                if (bullets[i] != null)
                                {
                                    // A pack name outside /0 to /5 leaves packIndex at its
                                    // previous value for setStage.
                                    if (packFile.equals("/0.pack"))
                                    {
                                        packIndex = 0;
                                    }
                                    else if (packFile.equals("/1.pack"))
                                    {
                                        packIndex = 1;
                                    }
                                    else if (packFile.equals("/2.pack"))
                                    {
                                        packIndex = 2;
                                    }
                                    else if (packFile.equals("/3.pack"))
                                    {
                                        packIndex = 3;
                                    }
                                    else if (packFile.equals("/4.pack"))
                                    {
                                        packIndex = 4;
                                    }
                                    else if (packFile.equals("/5.pack"))
                                    {
                                        packIndex = 5;
                                    }
                                    bullets[i].setStage(packIndex);
                                }
                            }
                            checkStageEvents();
                        }
                        break;
                    case 31:
                        updateLoading();
                        break;
                    default:
                        break;
                }
                // Bullets are updated every frame in any state; finished ones are cleared here,
                // one frame after they finish.
                for (int i = 0; i < numBullets; i++)
                {
                    if (bullets[i] != null)
                    {
                        if (bullets[i].finished)
                        {
                            bullets[i] = null;
                        }
                        else
                        {
                            bullets[i].update();
                        }
                    }
                }
                updateView();
                updateTime = System.currentTimeMillis() - frameStart;
                repaint();
                frameTime = System.currentTimeMillis() - frameStart;
                totalFrameTime = System.currentTimeMillis() - frameStart;
                try
                {
                    // The frame is padded to frameDelay; a frame that runs longer is not
                    // shortened.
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
        if (mode == 5 && packFile.equals("/0.pak") && scriptFile.equals("/0.s") && maplv == 10)
        {
            // The scan stops at the first living type-24 actor; reaching the slot before a null
            // one means none remain alive, which triggers the script change.
            for (int i = 0; i < numActors && (Actors[i].type != 24 || Actors[i].dead); i++)
            {
                if (Actors[i + 1] == null)
                {
                    hero.hp = hero.maxHp + 1;
                    hero.setState((byte) 0);
                    loadPack("/0.pak");
                    scriptFile = "/02.s";
                    loadText(pak, scriptFile);
                    maplv = 0;
                }
            }
        }
        if (mode == 5 && packFile.equals("/0.pak") && scriptFile.equals("/01.s") && rewardPending)
        {
            hero.action = 0;
            equipment[0] = 6;
            hero.message = new StringBuffer().append("\u5df2\u5f97\u5230").append(itemNames[itemIds[5]][0]).toString();
            if (hero.messageTimer >= 20)
            {
                hero.messageTimer = 0;
            }
            rewardFlag = false;
            rewardPending = false;
        }
        if (mode == 5 && packFile.equals("/0.pak") && scriptFile.equals("/01.s") && fireSpellPending)
        {
            skills[0] = 1;
            skillCount = 1;
            fireSpellPending = false;
            tutorialStep = 2;
            showMessage("\u5b66\u4f1a\u4e86\u521d\u7ea7\u706b\u6cd5\u672f\uff0c\u8bf7\u63091\u62167\u952e\u79fb\u52a8\u6cd5\u672f\u9009\u6846\uff0c\u6309\u201c*\u201d\u952e\u4f7f\u7528\u6b64\u6cd5\u672f",
                    true);
        }
        if (mode == 5 && packFile.equals("/1.pak") && mapName.equals("/boss1.map"))
        {
            // The same end-of-list scan is used for the boss checks: the event fires only if no
            // matching living enemy appears before the first null slot, and at most 201 slots are
            // checked.
            for (int i = 0; i <= 200 && (Actors[i].type < 5 || Actors[i].type > 11 || Actors[i].dead); i++)
            {
                if (Actors[i + 1] == null)
                {
                    // hp is set one above maxHp before the state reset so the hero leaves the
                    // fight at full health.
                    hero.hp = hero.maxHp + 1;
                    hero.setState((byte) 0);
                    scriptFile = "/dialogto2.s";
                    loadText(pak, scriptFile);
                    break;
                }
            }
        }
        if (mode == 5 && packFile.equals("/3.pak") && mapName.equals("/Boss2.map"))
        {
            for (int i = 0; i <= 200 && (Actors[i].type != 12 || Actors[i].dead); i++)
            {
                if (Actors[i + 1] == null)
                {
                    // All remaining enemies of types 5 to 10 are killed before the dialogue
                    // starts.
                    for (int j = 0; j <= 200; j++)
                    {
                        if (Actors[j].type >= 5 && Actors[j].type <= 10 && !Actors[j].dead)
                        {
                            Actors[j].dead = true;
                        }
                        if (Actors[j + 1] == null)
                        {
                            break;
                        }
                    }
                    playSound((byte) 8);
                    hero.hp = hero.maxHp + 1;
                    hero.setState((byte) 0);
                    scriptFile = "/dialogto4.s";
                    loadText(pak, scriptFile);
                    break;
                }
            }
        }
        if (mode == 5 && packFile.equals("/3.pak") && (scriptFile.equals("/31.s") || scriptFile.equals("/32.s") || scriptFile.equals("/33.s")
                || scriptFile.equals("/34.s") || scriptFile.equals("/35.s")))
        {
            for (int i = 0; i <= 200 && (Actors[i].type < 5 || Actors[i].type > 10 || Actors[i].dead); i++)
            {
                if (Actors[i + 1] == null)
                {
                    addPortal(19, 6, 15, 7, "", "");
                    addPortal(17, 5, 10, 4, "/to30.s", "");
                    break;
                }
            }
        }
        if (mode == 5 && packFile.equals("/3.pak") && scriptFile.equals("/36.s"))
        {
            for (int i = 0; i <= 200 && (Actors[i].type < 5 || Actors[i].type > 10 || Actors[i].dead); i++)
            {
                if (Actors[i + 1] == null)
                {
                    addPortal(19, 6, 15, 7, "", "");
                    addPortal(17, 5, 10, 4, "/to30.s", "");
                    addPortal(16, 6, 22, 5, "/toBoss2.s", "");
                    break;
                }
            }
        }
        if (mode == 5 && packFile.equals("/5.pak") && mapName.equals("/boss3.map"))
        {
            for (int i = 0; i <= 200 && (Actors[i].type != 13 || Actors[i].dead); i++)
            {
                if (Actors[i + 1] == null)
                {
                    for (int j = 0; j <= 200; j++)
                    {
                        if (Actors[j].type >= 5 && Actors[j].type <= 10 && !Actors[j].dead)
                        {
                            Actors[j].dead = true;
                        }
                        if (Actors[j + 1] == null)
                        {
                            break;
                        }
                    }
                    hero.hp = hero.maxHp + 1;
                    hero.setState((byte) 0);
                    scriptFile = "/dialogend.s";
                    loadText(pak, scriptFile);
                    return;
                }
            }
            return;
        }
    }

    // 带描边的文字，左上对齐
    public static void drawOutlinedString(String s, int x, int y, int outlineColor, int color)
    {
        // Drawing the text four times one pixel out in each direction gives the outline; anchor 20
        // is TOP|LEFT.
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
        // Anchor 17 is TOP|HCENTER, so x is the centre of the text.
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
        // A trailing '\n' makes sure the last line is added; an empty string gives one empty line.
        String text = new StringBuffer().append(s).append('\n').toString();
        for (int i = 0; i < text.length(); i++)
        {
            // A line ends when the running width reaches maxWidth; the character that overflows
            // starts the next line.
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
                // The fields are read in exactly the order saveRole writes them, except that map
                // and scene names come after the script has been loaded; the byte layout is still
                // pack, script, map, scene.
                packFile = in.readUTF();
                scriptFile = in.readUTF();
                // The start script is loaded from the Role pack first, then the saved pack is
                // loaded and its script replaces the text buffer, so the saved script wins when it
                // exists.
                loadText(Role, "/start.s");
                loadPack(packFile);
                loadText(pak, scriptFile);
                mapName = in.readUTF();
                sceneName = in.readUTF();
                if (image == null)
                {
                    loadMapImage();
                }
                tutorialStep = in.readInt();
                roleValue = in.readInt();
                skillCount = in.readInt();
                bonusCount = in.readInt();
                roleByte = in.readByte();
                // Position is stored in tiles (hero.x / CTW when saving), not pixels; e.g. x = 100
                // with CTW = 16 saves 6, and the remainder of 4 pixels is lost.
                heroTileX = in.readInt();
                heroTileY = in.readInt();
                // A fresh hero is built here, so any hero fields not listed below start from the
                // CharacterSprite defaults rather than the saved values.
                hero = new CharacterSprite(0, 0);
                hero.level = in.readInt();
                hero.experience = in.readInt();
                hero.attack = in.readInt();
                hero.defense = in.readInt();
                hero.agility = in.readInt();
                hero.magic = in.readInt();
                hero.luck = in.readInt();
                hero.gold = in.readInt();
                hero.potions = in.readInt();
                // The saved count drives the loop, so a record holding more entries than the
                // arrays can hold throws; the catch below then abandons the rest of the load with
                // the fields read so far already applied.
                int skillTotal = in.readInt();
                for (int i = 0; i < skillTotal; i++)
                {
                    skills[i] = in.readInt();
                }
                int progressTotal = in.readInt();
                for (int i = 0; i < progressTotal; i++)
                {
                    progressFlags[i] = in.readByte();
                }
                int storyTotal = in.readInt();
                for (int i = 0; i < storyTotal; i++)
                {
                    storyFlags[i] = in.readByte();
                }
                int equipmentTotal = in.readInt();
                for (int i = 0; i < equipmentTotal; i++)
                {
                    equipment[i] = in.readByte();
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
            out.writeInt(shujucount);
            for (int i = 0; i < shujucount; i++)
            {
                out.writeUTF(shuju[i].name);
                out.writeInt(shuju[i].value);
            }
            out.writeUTF(packFile);
            out.writeUTF(scriptFile);
            out.writeUTF(mapName);
            out.writeUTF(sceneName);
            out.writeInt(tutorialStep);
            out.writeInt(roleValue);
            out.writeInt(skillCount);
            out.writeInt(bonusCount);
            out.writeByte(roleByte);
            // 主角位置按格子保存
            out.writeInt(hero.x / CTW);
            out.writeInt(hero.y / CTH);
            out.writeInt(hero.level);
            out.writeInt(hero.experience);
            out.writeInt(hero.attack);
            out.writeInt(hero.defense);
            out.writeInt(hero.agility);
            out.writeInt(hero.magic);
            out.writeInt(hero.luck);
            out.writeInt(hero.gold);
            out.writeInt(hero.potions);
            // Exactly 8 skill slots are always written, so skills must have at least 8 entries or
            // the save throws and nothing is stored.
            out.writeInt(8);
            for (int i = 0; i < 8; i++)
            {
                out.writeInt(skills[i]);
            }
            out.writeInt(progressFlags.length);
            for (int i = 0; i < progressFlags.length; i++)
            {
                out.writeByte(progressFlags[i]);
            }
            out.writeInt(storyFlags.length);
            for (int i = 0; i < storyFlags.length; i++)
            {
                out.writeByte(storyFlags[i]);
            }
            out.writeInt(equipment.length);
            for (int i = 0; i < equipment.length; i++)
            {
                out.writeByte(equipment[i]);
            }
            byte[] bytes = stream.toByteArray();
            // Only record 1 is ever used: the first save adds it, later saves overwrite it in
            // place.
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
}
