import com.alcatelonetouchx.CanvasPlus;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas. Actor, effect, bag and skill state lives in static arrays shared across the
 * game, so only one canvas should drive them at a time.
 */
public class GameCanvas extends CanvasPlus implements Runnable {
    public static boolean running;

    public static String[] labels;
    public static int choiceIndex;
    public static int backgroundOffset;
    public static int[] counts;
    public static final String[] dialogLines;
    public static final String[] itemNames;
    public static final String[] bloodMagicLabels;

    public static String[] scriptNames;
    public static final String[][] itemData;
    public static final String[][] armyNames;
    public static final byte[] dropIds;
    public static final byte[] itemIdsB;
    public byte mapHeightByte;
    public static final int[][] equipStatTable;
    public static final int[][] damageTable;
    public static byte gameState;
    public static boolean canScroll;
    public boolean animating;
    public static final Font smallFont;
    public static final int fontSize;
    public static ResourcePack currentMenu;
    public static int screenWidth;
    public static Random random;
    public static Image bottomImage;
    public static Image backgroundImage3;
    public static Image deadImage;
    public static String[] dialogLines3;
    public static final String[] keyNames;
    public static final String[] buttonNames;
    public int cameraX2;
    public int cameraY2;
    public int charIndex;
    public int animFrame;
    public boolean dialogEnded;
    public static Image[] boxImages;
    public static Image[] iconImages;
    public static Image[] jewelImages;
    public static Image backgroundImage;
    public static Image addonImage;
    public static Image[] buttonImages;
    public static CharacterSprite player;
    public static int unitCount;
    public static int effectCount;
    public static CharacterSprite[] actors;
    public static Attack[] effects;
    public int offsetY;
    public static int frameCounter3;
    public static boolean attackLocked;
    public static Graphics graphics;
    public String[] dialogLines2;
    public boolean dialogFlag;
    public static final byte[][] bagSlots;

    public static byte[] bagLevels;
    public static byte[] bagItems;
    public static byte[] musicBytes;
    public static byte[] formation;
    public static int keyTotal;
    public static int bagCursor;
    public static int bagBase;
    public static int rowSize;
    public static int ammoTotal;
    public static int busyFlag;
    public static int stage;
    private boolean bossDefeated;
    private boolean dialogTriggered;
    private boolean dialogSuppressed;
    public static boolean battleStarted;
    private int scrollOffsetX;
    private int gemCount;
    public boolean bottomBarVisible;
    public int animPhase;
    public Image[] docImages;
    public int blockTimer;
    public int itemIndex;
    public int ammoReserve;
    public int bossPhase;
    public boolean hasSlotItem;
    public boolean isFlying;
    public int cooldown;
    public int bufferedInput;
    public byte colorByte;
    public int[] frameTimes;
    public int dialogIndex;
    public String currentPakPath;
    public String scriptName;


    /**
     * Runs one frame of contact and attack checks for the given sprite against every active actor.
     * Sprites with status 4 or already finished take no part at all.
     */
    public void collideActors(CharacterSprite sprite) {
        if (sprite.status == 4) return;
        if (sprite.finished) return;

        if (sprite.kind == 0) {
            for (int j = 0; j < unitCount; j++) {
                // Two-way test with nine sample points: the left, quarter and half width, at the
                // top, half and two-thirds height. It is done from each side, so a small sprite
                // fully inside a large one still counts.
                if (actors[j].kind == 18
                        && (actors[j].containsPoint(sprite.offsetX, sprite.topY)                     ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.topY) ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.topY) ||
                            actors[j].containsPoint(sprite.offsetX, sprite.topY + sprite.frameHeight / 2)                     ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.topY + sprite.frameHeight / 2) ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.topY + sprite.frameHeight / 2) ||
                            actors[j].containsPoint(sprite.offsetX, sprite.topY + sprite.frameHeight * 2 / 3)                     ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.topY + sprite.frameHeight * 2 / 3)       ||
                            actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.topY + sprite.frameHeight * 2 / 3) ||

                            sprite.containsPoint(actors[j].offsetX, actors[j].topY)                     ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 4, actors[j].topY) ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 2, actors[j].topY) ||
                            sprite.containsPoint(actors[j].offsetX, actors[j].topY + actors[j].frameHeight / 2)                     ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 4, actors[j].topY + actors[j].frameHeight / 2) ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 2, actors[j].topY + actors[j].frameHeight / 2) ||
                            sprite.containsPoint(actors[j].offsetX, actors[j].topY + actors[j].frameHeight * 2 / 3)                     ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 4, actors[j].topY + actors[j].frameHeight * 2 / 3)       ||
                            sprite.containsPoint(actors[j].offsetX + actors[j].frameWidth / 2, actors[j].topY + actors[j].frameHeight * 2 / 3) )) {
                    // Touching a kind 18 actor only sets its frame column to 1.
                    actors[j].frameCol = 1;
                    }
            }
        }

        // Attacks resolve only in states 1 to 3. attackLocked blocks any further damage once one
        // hit has landed, until something clears it.
        if ((sprite.state == 1 || sprite.state == 2 || sprite.state == 3) && !attackLocked) {
            int srcY  = sprite.topY + sprite.frameHeight / 2;
            int srcX  = sprite.offsetX + sprite.frameWidth  / 2;

            for (int j = 0; j < unitCount; j++) {
                // The player (kind 0) only hits kinds 5 to 13 and 19 to 24, leaving out 23. A
                // sprite of kind 5 or higher tests every actor, including the player.
                if ((sprite.kind == 0 && ((actors[j].kind >= 5  && actors[j].kind <= 13) ||
                                        (actors[j].kind >= 19 && actors[j].kind <= 24 && actors[j].kind != 23))) || sprite.kind >= 5) {

                    int dstY = actors[j].topY + actors[j].frameHeight / 2;
                    int dstX = actors[j].offsetX + actors[j].frameWidth  / 2;

                    // Cheap pre-filter: centres must be within 30 pixels on both axes and the
                    // target must be on screen. Only then are the point tests run.
                    if (!actors[j].finished && actors[j] != sprite
                            && Math.abs(srcY - dstY) <= 30 && Math.abs(srcX - dstX) <= 30
                            && isOnScreen(actors[j])) {
                        boolean hit = false;
                        switch (sprite.actionId) {
                            case 7:
                            // Cases 7 and 5 fall through into 8 and 6 on purpose. A target inside
                            // both hit boxes gets both effects applied in the same frame.
                            case 5: {
                                if (actors[j].containsPoint(sprite.offsetX, sprite.topY) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.topY) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.topY) ||
                                        actors[j].containsPoint(sprite.offsetX, sprite.topY + sprite.frameHeight / 2) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.topY + sprite.frameHeight / 2) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.topY + sprite.frameHeight / 2) ||
                                        actors[j].containsPoint(sprite.offsetX, sprite.topY + sprite.frameHeight * 2 / 3) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 4, sprite.topY + sprite.frameHeight * 2 / 3) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.topY + sprite.frameHeight * 2 / 3) ) {

                                    // Damage is the attacker's stepX minus the target's stepY.
                                    // When that is zero or less, a random 3 to 7 is used instead:
                                    // the shift keeps nextInt non-negative, so %5 gives 0 to 4 and
                                    // +3 gives 3 to 7. For example, 12 minus 15 is -3, so the
                                    // random value applies.
                                    int atk = (sprite.stepX - actors[j].stepY);
                                    if (atk <= 0) atk = (random.nextInt() >>> 1) % 5 + 3;
                                    // A kind 11 attacker shoves the player, except during frames
                                    // 101 to 199 of every 400-frame cycle. The shove replays the
                                    // attacker's action steps on the player and moves the view
                                    // wherever checkMove allows.
                                    if (sprite.kind == 11 && actors[j].kind == 0 && !(((frameCounter3 % 400) > 100) && ((frameCounter3 % 400) < 200))) {
                                        byte tmp = player.actionId;
                                        player.setAction(sprite.actionId);
                                        for (int i = 0; i < player.nextStates.length; i++) {
                                            player.setActionFromKey(player.nextStates[i]);
                                            if (checkMove(player)) scrollStep(player.nextStates[i]);
                                        }
                                        // Restores the player's own action so the shove does not
                                        // change what the player is doing.
                                        player.setAction(tmp);
                                    }
                                    switch (actors[j].kind) {
                                        case 19: {
                                            if (actors[j].frameCol < actors[j].maxFrameCol) actors[j].frameCol = 1;
                                            // enabled marks a pickup as already used, so each one
                                            // gives its reward only once.
                                            if (actors[j].enabled == false) {
                                                actors[j].enabled = true;
                                                int k =  Math.abs(random.nextInt()) % (itemIdsB.length);
                                                addToQuickSlots((byte) (itemIdsB[k] + 1));
                                                player.text = ("已得到" + armyNames[itemIdsB[k]][0]);
                                                // The timer is reset only once the previous message
                                                // has run 20 ticks, so a message still on screen is
                                                // not restarted.
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        case 20: {
                                            actors[j].highlighted = true;
                                            for (int ii = 0; ii < unitCount; ii++) {
                                                // A kind 20 actor opens every paused actor whose
                                                // posX equals its spriteFlagO. Each one opened is
                                                // marked finished so it pays out once.
                                                if (actors[j].spriteFlagO == actors[ii].posX && actors[ii].paused) {
                                                    try {
                                                        int k = Math.abs(random.nextInt()) % (itemIdsB.length);
                                                        if (addToQuickSlots((byte) (itemIdsB[k] + 1))) {
                                                            player.text = ("已得到" + armyNames[itemIdsB[k]][0]);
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
                                            if (actors[j].frameCol < actors[j].maxFrameCol) actors[j].frameCol = 1;
                                            if (actors[j].enabled == false) {
                                                actors[j].enabled = true;
                                                int k = Math.abs(random.nextInt()) % (dropIds.length);
                                                addToBag((byte) (dropIds[k] + 1));
                                                player.text = ("已得到" + itemData[dropIds[k]][1]);
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        case 24: {
                                            if (actors[j].frameCol < actors[j].maxFrameCol) actors[j].frameCol = 1;
                                            if (actors[j].enabled == false) {
                                                // mapHeightByte counts collected firewood, and the
                                                // message shows the new total.
                                                mapHeightByte += 1;
                                                actors[j].enabled = true;
                                                player.text = ("已得到" + mapHeightByte + "个柴火");
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        default: {
                                            actors[j].hp -= atk;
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
                                int mid = sprite.topY + sprite.frameHeight / 2;
                                if (actors[j].containsPoint(sprite.offsetX + sprite.frameWidth / 2, sprite.topY) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth * 3 / 4, sprite.topY) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth, sprite.topY) ||
                                        actors[j].containsPoint(sprite.offsetX, mid) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth * 3 / 4, mid) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth, mid) ||
                                        actors[j].containsPoint(sprite.offsetX, sprite.topY + sprite.frameHeight * 2 / 3) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth * 3 / 4, sprite.topY + sprite.frameHeight * 2 / 3) ||
                                        actors[j].containsPoint(sprite.offsetX + sprite.frameWidth, sprite.topY + sprite.frameHeight * 2 / 3)) {

                                    int atk = (sprite.stepX - actors[j].stepY);
                                    if (atk <= 0) atk = (random.nextInt() >>> 1) % 5 + 3;
                                    if (sprite.kind == 11 && actors[j].kind == 0 && !(((frameCounter3 % 400) > 100) && ((frameCounter3 % 400) < 200))) {
                                        byte tmp = player.actionId;
                                        player.setAction(sprite.actionId);
                                        for (int i = 0; i < player.nextStates.length; i++) {
                                            player.setActionFromKey(player.nextStates[i]);
                                            if (checkMove(player)) scrollStep(player.nextStates[i]);
                                        }
                                        player.setAction(tmp);
                                    }
                                    switch (actors[j].kind) {
                                        case 19: {
                                            if (actors[j].frameCol < actors[j].maxFrameCol) actors[j].frameCol = 1;
                                            if (actors[j].enabled == false) {
                                                actors[j].enabled = true;
                                                int k =  Math.abs(random.nextInt()) % (itemIdsB.length);
                                                addToQuickSlots((byte) (itemIdsB[k] + 1));
                                                player.text = ("已得到" + armyNames[itemIdsB[k]][0]);
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        case 20: {
                                            actors[j].highlighted = true;
                                            for (int ii = 0; ii < unitCount; ii++) {
                                                if (actors[j].spriteFlagO == actors[ii].posX && actors[ii].paused) {
                                                    try {
                                                        int k = Math.abs(random.nextInt()) % (itemIdsB.length);
                                                        if (addToQuickSlots((byte) (itemIdsB[k] + 1))) {
                                                            player.text = ("已得到" + armyNames[itemIdsB[k]][0]);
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
                                            if (actors[j].frameCol < actors[j].maxFrameCol) actors[j].frameCol = 1;
                                            if (actors[j].enabled == false) {
                                                actors[j].enabled = true;
                                                int k = Math.abs(random.nextInt()) % (dropIds.length);
                                                addToBag((byte) (dropIds[k] + 1));
                                                player.text = ("已得到" + itemData[dropIds[k]][1]);
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        case 24: {
                                            if (actors[j].frameCol < actors[j].maxFrameCol) actors[j].frameCol = 1;
                                            if (actors[j].enabled == false) {
                                                mapHeightByte += 1;
                                                actors[j].enabled = true;
                                                player.text = ("已得到" + mapHeightByte + "个柴火");
                                                if (player.textTimer >= 20) player.textTimer = 0;
                                            }
                                            break;
                                        }
                                        default: {
                                            actors[j].hp -= atk;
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
                            // Death is strictly below zero, so a target left at exactly 0 hp
                            // survives. hp is clamped back to 0 on death.
                            if (actors[j].hp < 0) {
                                actors[j].hp = 0;
                                // The player (kind 0) is never marked finished here. Player death
                                // goes through popup type 0 instead.
                                if (actors[j].kind != 0) actors[j].finished = true;
                                if (sprite == player) {
                                    awardKill(actors[j]);
                                }
                                if (actors[j] == player) {
                                    setPopupByType(0);
                                }else if(actors[j].kind == 9){
                                }
                                spawnDeathEffect(actors[j]);
                                // Killing a kind 10 actor loads the ending script.
                                if (actors[j].kind == 10) {
                                    gotoEndScene();
                                }
                            } else {
                                // On a hit that does not kill, the attacker's stepX is stored for
                                // display, and the hurt timer restarts only if its previous run is
                                // over.
                                actors[j].lastDamage  = sprite.stepX;
                                if (actors[j].hurtTimer >= 20) actors[j].hurtTimer = 0;
                            }
                        }
                    }
                    // A non-player attacker stops scanning after the first actor that passes the
                    // kind filter, whether or not it landed a hit. Only the player's attack scans
                    // all actors.
                    if (sprite != player) break;
                }
            }
        }
    }

    /**
     * Kill reward: the player gains the victim's stepX as experience, plus 10 stamina and 5 gauge.
     */
    public void awardKill(CharacterSprite victim) {
        player.exp += victim.stepX;
        addStamina(10);
        addGauge(5);
        // rad is 0 to 9. The values 1, 3 and 4 give a 3 in 10 chance of a quick-slot drop.
        int rad = Math.abs(random.nextInt()) % 10;
        boolean isTriggered = false;
        if (rad == 1 || rad == 3 || rad == 4) {
            int k =  Math.abs(random.nextInt()) % (itemIdsB.length);
            try {
                if (addToQuickSlots((byte) (itemIdsB[k] + 1))) {
                    player.text = ("已得到" + armyNames[itemIdsB[k]][0]);
                }
            }catch (Exception e) {System.out.println("justHere");}
        }
        // player.fadeAlpha is passed as the current level and shown as the new level in the
        // notice.
        if (levelUp(player.fadeAlpha)) {
            animating = true;
            animPhase = 1;
            bottomBarVisible = true;
            blockTimer = 0;
            docImages = new Image[2];
            docImages[0] = loadImage("/doc0.png");
            docImages[1] = loadImage("/doc1.png");
            player.text = "升级！！！";
            showNotice("沉香升为" + player.fadeAlpha + "级，到下一级尚需要" + levelUpCost(player.fadeAlpha) + "点经验。");
            isTriggered = true;
        }
        // The message timer restarts when rad is 4 or less, or on a level-up, so the message set
        // above is shown.
        if ((rad <= 4) || isTriggered) {
            if (player.textTimer >= 20) {
                player.textTimer = 0;
            }
        }
    }

    /**
     * Puts the effect into the first null slot below effectCount. Otherwise it appends, which
     * needs effects.length to be greater than effectCount.
     */
    public void addEffect(Attack effect) {
        boolean flag = false;
        for (int i = 0; i < effectCount; i++) {
            if (effects[i] == null) {
                effects[i] = effect;
                flag = true;
                break;
            }
        }
        if (!flag) {
            effects[effectCount] = effect;
            effectCount++;
        }
    }

    /**
     * Modes outside 0 to 12 are ignored. Modes 0 to 7 reuse whatever image jewelImages already
     * holds, so it must have been loaded before.
     */
    public void spawnShot(CharacterSprite shooter) {
        if (shooter.mode < 0 || shooter.mode > 12) return;
        int j = shooter.stepX;
        boolean flag = false;
        switch (shooter.mode) {
            case 8:
                jewelImages = new Image[1];
                jewelImages[0] = loadImage("/mg8.png");
                break;
            case 9:
                jewelImages = new Image[1];
                jewelImages[0] = loadImage("/mg8.png");
                break;
            case 10:
                jewelImages = new Image[1];
                jewelImages[0] = loadImage("/mg0.png");
                break;
            case 11:
                jewelImages = new Image[1];
                jewelImages[0] = loadImage("/mg1.png");
                break;
            case 12:
                jewelImages = new Image[1];
                jewelImages[0] = loadImage("/mg7.png");
                break;
        }
        // flag is never set, so the last-but-one argument is always 0.
        addEffect(new Attack(jewelImages[0], shooter.offsetX, shooter.topY, j, shooter.mode, shooter.variant, (byte) ((flag) ? 1 : 0), shooter));
    }

    /**
     * Uses the first of the 36 formation cells holding i + 1, clears that cell and refreshes
     * musicBytes from offset 0. If no cell matches, the flags mark that slot as empty.
     */
    public void useItemSlot(int i) {
        if (i < 0 || i >= 8) return;
        for (int j = 0; j < 36; j++) {
            if (formation[j] == (i + 1)) {
                applyAction(i);
                formation[j] = 0;
                readItemBlock(0);
                break;
            }
            if (j == 36 - 1) {
                isFlying = true;
                hasSlotItem = false;
                bufferedInput = 0;
            }
        }
    }

    /**
     * frameTimes[i] is the skill's level, and damageTable[i][1] is its stamina cost. Level 0 sets
     * colorByte 0 and too little stamina sets colorByte 1, and both stop before any cost is paid.
     */
    public void castSkill(int i) {
        if (i < 0 || i >= 8) return;
        if (frameTimes[i] <= 0) {
            hasSlotItem = true;
            isFlying = false;
            cooldown = 0;
            colorByte = 0;
            return;
        }
        if (player.cooldown < damageTable[i][1]) {
            hasSlotItem = true;
            cooldown = 0;
            colorByte = 1;
            return;
        }
        // On stage 5 of this pack and script, the first cast switches to a follow-up script and
        // refills cooldown, unless suppressed or the boss is already beaten.
        if (stage == 5 && currentPakPath.equals("/0.pak") && scriptName.equals("/01.s") && !dialogSuppressed && !bossDefeated) {
            dialogTriggered = true;
            player.cooldown = player.cooldownMax;
            scriptName = "/dialogendtra.s";
            loadText(currentMenu, scriptName);
        }
        int j = 0;
        boolean flag = false;
        addStamina(-damageTable[i][1]);
        // Power is the base from damageTable[i][0] plus 3 per level. For example, base 20 at level
        // 2 gives 26.
        int x2 = damageTable[i][0] + ( 3 * frameTimes[i] );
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
        addEffect(new Attack(iconImages[0], caster.offsetX, caster.topY, x2, i, 0, (byte) ((flag) ? 1 : 0), caster));
    }

    /**
     * Death effect: power 0 and mode -1, with the flag byte set to 1.
     */
    public void spawnDeathEffect(CharacterSprite target) {
        addEffect(new Attack(deadImage, target.offsetX, target.topY, 0, -1, target.variant, (byte) 1, target));
    }

    public void gotoEndScene() {
        loadText(currentMenu, "/end.s");
    }

    /**
     * The name must match an entry in keyNames exactly. animating is cleared even when nothing
     * matches.
     */
    public void loadCharacter(String selecFlag, String text, int frameIndex) {
        int matched = -1;
        for (int i = 0; i < keyNames.length; i++) {
            if (selecFlag.compareTo(keyNames[i]) == 0) {
                matched = i;
                break;
            }
        }
        animating = false;
        if (matched == -1) {
            return;
        }
        this.animFrame = frameIndex;
        this.cameraY2 = 0;
        this.cameraX2 = 0;
        this.charIndex = 0;
        this.dialogEnded = false;
        bottomImage = loadImage(buttonNames[matched] + ".png");
        backgroundImage3 = loadImage("/p.png");
        // 20 pixels are kept free so the wrapped text fits inside the box.
        dialogLines3 = wrapText(text, screenWidth - 20);
        gameState = 8;
        this.scrollOffsetX = -10;
        this.gemCount = -10;
        battleStarted = true;
        setMode((byte) 4);
    }

    public void showDialog(String text, boolean b) {
        dialogLines2 = wrapText(text, screenWidth - 20);
        dialogFlag = b;
        gameState = 12;
        setMode((byte) 4);
    }

    /**
     * Copies a window of bagLevels.length bytes from bagItems, starting at i. The caller must keep
     * i plus that length within bagItems.
     */
    public void readFrameBlock(int i) {
        for (int k = 0; k < bagLevels.length; k++) {
            bagLevels[k] = bagItems[i + k];
        }
    }

    /**
     * Same as readFrameBlock, but copies from formation into musicBytes.
     */
    public void readItemBlock(int i) {
        for (int k = 0; k < musicBytes.length; k++) {
            musicBytes[k] = formation[i + k];
        }
    }

    /**
     * Drops the menu images and asks for a collection before the state change, so the next screen
     * has free memory.
     */
    public void updateState() {
        boxImages = null;
        buttonImages = null;
        System.gc();
        switch (gameState) {
            case 18: {
                boolean flag;
                if (busyFlag == 0) {
                    if (keyTotal < 4) {
                        // Cursor positions 0 to 3 are equipped slots to take off. Any higher
                        // position equips the bag item at bagCursor - bagBase.
                        flag = unequipItem(keyTotal);
                    } else {
                        flag = equipItem(bagCursor - bagBase);
                    }
                    if (!flag) {
                        setPopupByType(2);
                    } else {
                        gameState = 17;
                    }
                    return;
                }
                gameState = 17;
            }
            break;
            case 19: {
                if (this.dialogIndex == 0) {
                    gameState = 23;
                    break;
                }
                if (busyFlag == 0) {
                    if (frameTimes[itemIndex] == 0) {
                        // Learning a skill from level 0 costs damageTable[i][3] points. The level
                        // is capped at damageTable[i][2], and bossPhase counts learned skills up
                        // to 8.
                        if (ammoReserve >= damageTable[itemIndex][3]) {
                            frameTimes[itemIndex] += 1;
                            if (frameTimes[itemIndex] > damageTable[itemIndex][2]) {
                                frameTimes[itemIndex] = damageTable[itemIndex][2];
                            }
                            ammoReserve -= damageTable[itemIndex][3];
                            bossPhase += 1;
                            if (bossPhase > 8) {
                                bossPhase = 8;
                            }
                            if (ammoReserve < 0) ammoReserve = 0;
                            gameState = 23;
                            break;
                        }
                        setPopupByType(-2);
                    } else {
                        // Raising a skill needs reserve strictly above the current level, then
                        // costs the new level. For example, at level 2 a reserve of 3 is enough
                        // and drops to 0, while a reserve of 2 is refused.
                        if (ammoReserve > frameTimes[itemIndex] && frameTimes[itemIndex] < damageTable[itemIndex][2]) {
                            frameTimes[itemIndex] += 1;
                            ammoReserve -= frameTimes[itemIndex];
                            gameState = 23;
                            break;
                        }
                        setPopupByType(-2);
                    }
                } else {
                    gameState = 23;
                    break;
                }
            }
            break;
            case 21: {
                if (busyFlag == 0) {
                    // musicBytes holds a window starting at rowSize * 3. The cell is found
                    // relative to that window, then cleared in formation, and the window is
                    // re-read.
                    applyAction(musicBytes[ammoTotal - rowSize * 3] - 1);
                    formation[ammoTotal] = 0;
                    readItemBlock(rowSize * 3);
                    gameState = 20;
                    break;
                }
                // This case falls through into default, which does nothing.
                gameState = 20;
            }
            default: {
            }
        }
    }

}
