/*
 * A game character built from one fixed-size record of GameCanvas.spriteData and drawn from one or
 * more sprite sheets. The constructor reads stats, sheet grid and hit box, loads the sheets and
 * calls reset, which sets action 5 and state 0. Each draw call advances the timers, draws the
 * current frame cell plus a damage popup, banner, health bar or floating text, and chains the
 * attack states 1, 2, 3 and 4 through setState. setState swaps sheet, column count and frame size
 * and shifts the offsets, while setActionFromKey, setAction, clampMove and nudge set facing and
 * position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterSprite {

	public int unitId;

	// States
	public boolean animated = true;
	/**
	 * Index into frameImages for the sheet to draw; setState also uses it to choose the column
	 * count and offset steps.
	 */
	public byte state = 0;
	public byte prevState;
	/**
	 * Counts only on odd GameCanvas.stateTick values while animated, so stateLimit is measured in
	 * every second tick.
	 */
	public int animTicks;
	public int stateLimit;
	public byte flag = 0;
	
	// Identification
	public int kind;
	
	public int stateCode;
	// Animation
	public int counter = 0;
	
	/**
	 * 20 means idle; draw runs the rising popup while the value is below 20.
	 */
	public int popupTimer = 20;
	public int popupValue;
	public int popupX;
	/**
	 * 20 means idle; draw shows the floating text while the value is below 20.
	 */
	public int textTimer = 20;
	public int textX;
	public String text = "";

	// Fading colours of the floating text, indexed by textTimer / 2 - 1
	public static final int textColors[] = {
		0xff0000, 0xfd1111, 0xfd1111, 0xfd1111, 0xfd2121, 0xfd3131, 0xfd4141, 0xfd5151,
		0xfd6161, 0xfd7171
	};
	public String name;
	
	public int parentChestId;
	public int chestId;
	public int defaultSpeed = 100;
	public int health;
	public int healthMax;
	public int mana;
	public int manaMax;
	public int rage = 0;
	public int zoomStep;
	public int maxZoom;
	public int posY;

	// Attack and defence, read from the record
	public int attack;
	public int defense;
	public int walkSpeed;

	public int hp;
	// The level, the experience and the next level's threshold
	public int level;
	public int experience;
	public int nextLevelExp;
	// The rage bar's scale, from the record's time field
	public int rageScale;
	// The sword's look, 1 to 3 for the three best swords; set by equipItem and unequipItem
	public int weaponLook;
	// Saved with the role
	public int agility;
	public int magic;
	public int luck;
	public int gold;
	public int potions;
	// 1 marks the player
	public int playerMark;
	// Chest and its opening child
	public int yOffset;
	public boolean shaking;
	public boolean arrived;
	public boolean moving;
	public int blinkTicks;
	public int status;

	/**
	 * Five input flags: draw reads index 1 and 2 to chain attacks and clears 0, 1, 2 and 4 when a
	 * chain ends.
	 */
	public boolean[] pressed;
	/**
	 * The two directions a step takes, set by setAction and overwritten by setActionFromKey for
	 * keys 5 to 8.
	 */
	public byte[] stepDirections = new byte[2];
	public byte[] shakeOffsets = { -2, 4, -2 };
	public byte shakeIndex = 0;
	
	public int screenY;
	public int screenX;
	public int offsetX;
	public int offsetY;
	// Per-state shift applied to the sprite offset and the hit box
	public int stepX;
	public int stepY;
	public int hitStepX;
	public int hitStepY;
	/**
	 * draw uses actionId - 5 as the sheet row, so actions 5 to 8 map to rows 0 to 3 when rows is
	 * 4.
	 */
	public byte actionId;
	public Image frameImages[];
	public int frameWidth;
	public int frameHeight;
	public int hitOffsetX;
	public int hitOffsetY;
	public int hitWidth;
	public int hitHeight;
	/**
	 * Grows without bound; draw wraps it with % cols to pick the sheet column.
	 */
	public int frameCol;
	public int rows;
	public int cols;
	public int dataPos;
	public boolean finished;
	public int timer;
	public boolean active;
	
	public String label;
	public String title;
	
	public byte shotKind;

	public boolean visible;
	public boolean paused;
	public boolean highlighted;

	public String faceImagePath;
	public Image faceImage;
	
	public String imageDir;
	public boolean collected;

	public int frameFlagO;

	// Reads a big-endian unsigned 16-bit value from the shared data table
	private int readShort() {
		byte high = GameCanvas.spriteData[dataPos];
		dataPos++;
		byte low = GameCanvas.spriteData[dataPos];
		dataPos++;
		return ((high & 255) << 8) | (low & 255);
	}

	/**
	 * Reads one fixed-size record per kind from GameCanvas.spriteData, starting two bytes in and
	 * spaced GameCanvas.spriteRecordSize bytes apart, so the order of the readShort calls must match the
	 * record layout. Kind 3 with spriteRecordSize 30 starts at 92.
	 */
	public CharacterSprite(int k, int id) {
		unitId = id;
		kind = k;
		pressed = new boolean[5];
		highlighted = false;
		visible = false;
		paused = false;
		name = GameCanvas.spriteNames[k];
		dataPos = 2 + k * GameCanvas.spriteRecordSize;
		// The record's first field is read only to move past it.
		readShort();
		frameFlagO = readShort();
		// healthMax later divides the health bar width in draw.
		health = healthMax = readShort();
		mana = manaMax = readShort();
		// One record field feeds both zoomStep and rageScale.
		int time = readShort();
		rage = 0;
		zoomStep = time;
		rageScale = time;
		hp = 100;
		rows = readShort();
		cols = readShort();
		walkSpeed = readShort();
		attack = readShort();
		defense = readShort();
		hitOffsetX = readShort();
		hitOffsetY = readShort();
		hitWidth = readShort();
		hitHeight = readShort();
		
		imageDir = "/" + GameCanvas.spriteDirs[k];
		faceImagePath = imageDir + "Face.png";
		
		finished = false;
		timer = 0;
		// coPak is used only when its index lists this kind's sheet; the pack matters only in the
		// single-sheet branch below.
		ResourcePack pack = (GameCanvas.coPak != null && GameCanvas.coPak.indexOf(imageDir + ".png")>=0)? GameCanvas.coPak : GameCanvas.currentPack;
		
		// Kinds 0 to 13, except 2 and 3, have a second "f.png" sheet and are animated; all other
		// kinds use one sheet from pack and never animate.
		if (kind <= 13 && kind != 2 && kind != 3) {
			// Kind 0 fills five state slots: the main sheet for states 0 and 4, the "f" sheet for
			// states 1 to 3, plus a face image that draw lays over state 3.
			if (k == 0) {
				frameImages = new Image[5];
				frameImages[0] = GameCanvas.getCachedImage(null, imageDir + ".png");
				frameImages[1] = GameCanvas.getCachedImage(null, imageDir + "f.png");
				frameImages[2] = frameImages[1];
				frameImages[3] = frameImages[1];
				frameImages[4] = frameImages[0];
				faceImage = GameCanvas.getCachedImage(null, imageDir + "he.png");
			} else {
				frameImages = new Image[2];
				frameImages[0] = GameCanvas.getCachedImage(null, imageDir + ".png");
				frameImages[1] = GameCanvas.getCachedImage(null, imageDir + "f.png");
			}
		} else {
			animated = false;
			frameImages = new Image[1];
			frameImages[0] = GameCanvas.getCachedImage(pack, imageDir + ".png");
		}
		// Frame cell size is the sheet size divided by the grid, so a 120-pixel-wide sheet with 3
		// columns gives 40-pixel frames.
		frameWidth = frameImages[0].getWidth() / cols;
		frameHeight = frameImages[0].getHeight() / rows;

		reset();
	}

	/**
	 * Clears position and offsets, sets action 5 (stepDirections 2 and 4) and state 0; stateLimit
	 * and animTicks are left unchanged.
	 */
	public void reset() {
		if (kind == 0) {
		}
		screenY = 0;
		screenX = 0;
		offsetY = 0;
		offsetX = 0;
		setAction(5);
		state = 0;
		prevState = 0;
		active = true;
	}

	public void draw(int x, int y) {		
		x += offsetX;
		y += offsetY;
		
		if (kind >= 0 && kind <= 13) {
			// popupX is fixed on the first call, centring the number over the frame; the timer
			// then climbs 0, 4, 8, 12, 16, 20, so the number rises 4 pixels per call for five
			// calls.
			if (popupTimer < 20) {
				if (popupTimer == 0) {
					popupX = x + (frameWidth - GameCanvas.altFont.stringWidth("-" + popupValue)) / 2;
				}
				popupTimer += 4;
				iApp.game.drawNumber(
					"-" + popupValue, GameCanvas.attackImage, popupX, y - GameCanvas.attackImage.getHeight() -popupTimer, Graphics.VCENTER | Graphics.RIGHT);
			}
			
		}
		// A finished sprite still shows its popup but nothing else.
		if (finished)
			return;
		if (this.animated && GameCanvas.stateTick % 2 == 1) {
			animTicks++;
		}
			
		// Clipping to one cell and shifting the whole sheet shows one frame: frameCol 4 with cols
		// 3 and 40-pixel frames picks column 1 and draws the sheet at x - 40.
		GameCanvas.graphics.setClip(x, y, frameWidth, frameHeight);
		
		// Kind 24 skips column 1 on odd ticks, so that frame blinks.
		if (!(kind == 24 && GameCanvas.stateTick %2 == 1 && frameCol ==1))
		GameCanvas.graphics.drawImage(frameImages[this.state], x
				- (frameCol % this.cols) * frameWidth, y
				- ((this.actionId - 5) % this.rows) * frameHeight,
				Graphics.TOP | Graphics.LEFT);
			
		if (kind ==0 && this.state==3){ 
			GameCanvas.graphics.setClip(x, y - 10, frameWidth, frameHeight);
			GameCanvas.graphics.drawImage(faceImage, x, y - 10,Graphics.TOP | Graphics.LEFT);
			}
		// True only on the call right after the popup started, so the banner flashes for one
		// frame.
		if (kind<=13 && popupTimer == 4){
			int bannerX = x + frameWidth/2;
			int bannerY  = y+frameHeight /2 - GameCanvas.bannerImage.getHeight();
			GameCanvas.graphics.setClip(bannerX,bannerY, GameCanvas.bannerImage.getWidth(), GameCanvas.bannerImage.getHeight());
			GameCanvas.graphics.drawImage(GameCanvas.bannerImage, bannerX,bannerY,Graphics.TOP | Graphics.LEFT);
		}
		// Once the current state has run its course, chain to the next attack or fall back
		if (stateLimit > 0 && animTicks > stateLimit) {
			// Each branch clears GameCanvas.attackLocked; the fall-back branches also clear the
			// pressed flags they consumed. setState may still refuse the change unless scriptMode
			// is 5.
			if (state == 1) {
				if (pressed[1]) {
					setState((byte) 2);
					GameCanvas.attackLocked = false;					
				} else {
					if (kind == 0) {
						setState((byte) 4);
					} else {
						setState((byte) 0);
					}
					pressed[0] = false;
					pressed[4] = false;
					GameCanvas.attackLocked = false;
				}
			} else if (state == 2) {
				if (pressed[2]) {
					setState((byte) 3);
					GameCanvas.attackLocked = false;
				} else {
					setState((byte) 4);
					pressed[1] = false;
					pressed[0] = false;
					pressed[4] = false;
					GameCanvas.attackLocked = false;
				}
			} else if (state == 3) {
				setState((byte) 4);
				pressed[2] = false;
				pressed[1] = false;
				pressed[0] = false;
				pressed[4] = false;
				GameCanvas.attackLocked = false;
			}
		}			

		// Frames advance every third tick in state 0 and every fourth in states 1 to 3; state 4
		// holds its frame and nothing advances while a battle has started.
		if (animated &&state==0 && !GameCanvas.battleStarted){
			if ((GameCanvas.stateTick % 3)==1)
				frameCol = frameCol +1 ;
		}else  if (animated  && state != 4 && !GameCanvas.battleStarted) {
			if ((GameCanvas.stateTick % 4)==1)
				frameCol = frameCol +1 ;
		}
		
		if (kind >= 5) {
			if (kind <= 13) {
				int width = 20;
				// The outline is drawn with a full-screen clip so it is not cut by the frame clip
				// set earlier.
				GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				GameCanvas.graphics.setColor(0);
				GameCanvas.graphics.drawRect(x + (frameWidth - width) / 2 - 1, y - 7, width + 1, 3);
				
				// The clip width scales with health/healthMax, so a 20-pixel bar at half health shows
				// only its first 10 pixels of the gradient; healthMax must be non-zero.
				GameCanvas.graphics.setClip(x + (frameWidth - width)/2, y - 6, health * width / healthMax, 2);
				for (int i=0; i < width; i++){
					// Green grows with i, so the bar runs from red at the left toward yellow; i =
					// 10 of 20 gives green 127.
					GameCanvas.graphics.setColor(255, 255 * i/width , 0);
					GameCanvas.graphics.fillRect(x + (frameWidth - width)/2 + i, y - 6, 1, 2);
					}
					
				
			}
		} else if (kind == 0){
			// textTimer rises by 2 from 0 to 20, so textTimer / 2 - 1 runs 0 to 9 and stays inside
			// textColors.
			if (textTimer < 20) {
				if (textTimer == 0) {
					textX = x + (frameWidth - GameCanvas.altFont.stringWidth(text)) / 2;
				}
				textTimer += 2;
				GameCanvas.graphics.setFont(GameCanvas.altFont);
				GameCanvas.graphics.setColor(textColors[textTimer / 2 - 1]);
				GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				GameCanvas.graphics.drawString(text, GameCanvas.screenWidth / 2, GameCanvas.screenHeight/2 - textTimer, Graphics.HCENTER | Graphics.TOP);
				// Restores smallFont, which the rest of the canvas is left with after this draw.
				GameCanvas.graphics.setFont(GameCanvas.smallFont);
			}
		}
	}

	/**
	 * The change is ignored until the current state has passed its stateLimit, and only when
	 * GameCanvas.scriptMode is 5.
	 */
	public void setState(byte newState) {
		if (animTicks <= stateLimit || GameCanvas.scriptMode != 5) {
			return;
		}
		// Cases below read prevState, which still holds the state being left until the end of this
		// method.
		state = newState;

		switch (state) {
		case 0:
			stateLimit = 0;
			animTicks = 0;
			// Reverses the attack shift unless coming from state 4, whose entry has already
			// reversed it.
			if (prevState != 4) {
				stepX = -stepX;
				stepY = -stepY;
				hitStepX = -hitStepX;
				hitStepY = -hitStepY;
			}
			if (kind == 0) {
				frameCol = 1;
				cols=3;
			} else cols=2;
			break;
		case 2:
			frameCol = 2;
			animTicks = 0;
			if (kind == 0)
				cols=5;
			else cols=2;
			stateLimit = 1;
			break;
		case 1:
			frameCol = 0;
			animTicks = 0;
			if (kind == 0)
				cols=5;
			else cols=2;
			stateLimit = 2;
			// Steps are set only when an attack starts fresh: from state 0 with action 5, the
			// offset moves by (-10, -17) and the hit box by (8, 15).
			if (prevState == 0 || prevState == 4) {
				switch (kind) {
				case 0:
				case 2:
					switch (actionId) {
					case 5:
						stepX = -10;
						stepY = -17;
						hitStepX = 8;
						hitStepY = 15;
						break;
					case 6:
						stepX = -4;
						stepY = -18;
						hitStepX = 8;
						hitStepY = 15;
						break;
					case 7:
						stepX = -14;
						stepY = -10;
						hitStepX = 10;
						hitStepY = 4;
						break;
					case 8:
						stepX = -2;
						stepY = -14;
						hitStepX = 6;
						hitStepY = 2;
						break;
					}
				}
			}
			break;
		case 3:
			frameCol = 3;
			animTicks = 0;
			if (kind == 0)
				cols=5;
			else if (kind == 2)
				cols = 5;
			else cols=2;
			stateLimit = 2;
			break;
		case 4:
			stateLimit = 0;
			animTicks = 0;
			// Going from state 3 to 4 negates the steps and adds them, so an attack begun with
			// (-10, -17) returns the offset to where it started.
			if (prevState != 0) {
				stepX = -stepX;
				stepY = -stepY;
				hitStepX = -hitStepX;
				hitStepY = -hitStepY;
			}
			if (kind == 0) {
				frameCol = 2;
				cols=3;
			} else cols=2;
			break;
		}
		
		if (state == 1 || state==0 || state ==4) {
			this.offsetX += this.stepX;
			this.offsetY += this.stepY;
			this.hitOffsetX += this.hitStepX;
			this.hitOffsetY += this.hitStepY;
		}
		// Frame size is recomputed from the new sheet and column count before the next draw.
		frameWidth = frameImages[state].getWidth() / cols;
		frameHeight = frameImages[state].getHeight() / rows;

		prevState = state;
	}

	/**
	 * The bound is checked before stepping, so the position can pass it by one step: screenY 95,
	 * max 100 and walkSpeed 10 give 105. Horizontal steps are twice as long as vertical ones.
	 */
	public void clampMove(int direction, int minScreenX, int minScreenY,
			int maxScreenX, int maxScreenY) {
		switch (direction) {
		case 1:
			if (screenY < maxScreenY) {
				screenY += walkSpeed;
				nudge(direction);
			}
			break;
		case 2:
			if (screenY > minScreenY) {
				screenY -= walkSpeed;
				nudge(direction);
			}
			break;
		case 3:
			if (screenX < maxScreenX) {
				screenX += 2 * walkSpeed;
				nudge(direction);
			}
			break;
		case 4:
			if (screenX > minScreenX) {
				screenX -= 2 * walkSpeed;
				nudge(direction);
			}
			break;
		}
	}

	/**
	 * Mirrors clampMove's step on the draw offset, so screen position and sprite offset move
	 * together.
	 */
	public void nudge(int direction) {
		switch (direction) {
		case 1:
			offsetY += walkSpeed;
			break;
		case 2:
			offsetY -= walkSpeed;
			break;
		case 3:
			offsetX += 2 * walkSpeed;
			break;
		case 4:
			offsetX -= 2 * walkSpeed;
			break;
		}
	}
	
	/**
	 * Inclusive on all four edges, relative to the sprite offset plus a hit offset that setState
	 * shifts during attacks.
	 */
	public boolean hitBoxContains(int x, int y) {
		if (active && x >= (offsetX + hitOffsetX) 
				&& y >= (offsetY + hitOffsetY)
				&& x <= (offsetX + hitOffsetX + hitWidth)
				&& y <= (offsetY + hitOffsetY + hitHeight)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false whenever GameCanvas.verifyKey17() is true; otherwise tests the full frame
	 * rectangle, edges included.
	 */
	public boolean containsPoint(int x, int y) {
		Object image = null;
		if (GameCanvas.verifyKey17())
			return false;
				
		if (active 
				&& x >= offsetX
				&& y >= offsetY 
				&& x <= (offsetX + frameWidth)
				&& y <= (offsetY + frameHeight)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Actions 1 to 4 set only actionId and keep the previous stepDirections; 5 to 8 also set the
	 * direction pair.
	 */
	public void setAction(int action) {
		switch (action) {
		case 1:
			actionId = 1;
			break;
		case 2:
			actionId = 2;
			break;
		case 3:
			actionId = 3;
			break;
		case 4:
			actionId = 4;
			break;
		case 5:
			actionId = 5;
			stepDirections[0] = 2;
			stepDirections[1] = 4;
			break;
		case 6:
			actionId = 6;
			stepDirections[0] = 2;
			stepDirections[1] = 3;
			break;
		case 7:
			actionId = 7;
			stepDirections[0] = 1;
			stepDirections[1] = 4;
			break;
		case 8:
			actionId = 8;
			stepDirections[0] = 1;
			stepDirections[1] = 3;
			break;
		}		
	}

	// One step along direction d, as far as the canvas's map and actors allow
	public void move(int d) {
		setActionFromKey(d);
		// The unit advances only when the canvas accepts the move for this sprite.
		if (iApp.game.checkMove(this)) {
			iApp.game.advanceUnit(this);
		}
	}

	/**
	 * Diagonal keys 5 to 8 map to actions in reverse order, and then replace the stepDirections that
	 * setAction chose.
	 */
	public void setActionFromKey(int direction) {
		// Keys 1 to 4 swap in pairs: 1 gives action 2, 3 gives action 4. Key 5 gives action 8 but
		// ends with directions 2 and 4, the pair action 5 would set.
		switch (direction) {
		case 1:
			setAction(2);
			break;
		case 2:
			setAction(1);
			break;
		case 3:
			setAction(4);
			break;
		case 4:
			setAction(3);
			break;
		case 5:
			setAction(8);
			stepDirections[0] = 2;
			stepDirections[1] = 4;
			break;
		case 6:
			setAction(7);
			stepDirections[0] = 2;
			stepDirections[1] = 3;
			break;
		case 7:
			setAction(6);
			stepDirections[0] = 1;
			stepDirections[1] = 4;
			break;
		case 8:
			setAction(5);
			stepDirections[0] = 1;
			stepDirections[1] = 3;
			break;
		}
	}
}
