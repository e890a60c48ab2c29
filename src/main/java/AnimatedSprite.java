/*
 * Moves a menu or panel sprite onto the screen along one axis, holds it idle until a confirm key,
 * then sends it back off the far side and hands control on. The constructor picks the axis and
 * direction from the signs of the velocities. Each update adds velocity to position and
 * acceleration to velocity, and snaps to the limit to go idle. While the sprite is idle, onKey
 * reverses the motion, and for type 1 it also moves a five-slot selection. paint draws by type
 * through the shared GameCanvas graphics, and a finished sprite writes endCode into
 * GameCanvas.gameState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	public int posX;
	public int posY;
	public int range;
	public static final int LINE_HEIGHT;

	static {
		LINE_HEIGHT = GameCanvas.lineHeight;
	}

	public static final int LINE_HEIGHT_TWICE;

	static {
		// Static initializers run in text order, so LINE_HEIGHT is already set when this line
		// doubles it.
		LINE_HEIGHT_TWICE = LINE_HEIGHT * 2;
	}

	public Image[] frames;
	public int frameTick;
	public int velocityX, velocityY;
	public int accelX, accelY;
	public int limitX;
	public int limitY;
	public byte type = 0;

	public static byte STATE_NONE = 0;
	public static byte STATE_ACTIVE = 1;

	public byte defaultState = STATE_NONE;
	/**
	 * Motion state: -1 and 1 are vertical, -2 and 2 are horizontal, and 0 is idle at the limit;
	 * targetState keeps the entering direction, and the exit runs with its negation.
	 */
	public byte state = -1;
	public byte targetState = state;
	public boolean atRest = false;
	public boolean finished = false;
	/**
	 * Written into GameCanvas.gameState once the sprite has fully left the screen.
	 */
	public byte endCode = 6;
	public int selection;
	public boolean paused = false;

	public AnimatedSprite(Image[] f, String[] msg, int fx, int fy, int tx,
			int ty, int vx, int vy, int n, byte sprType) {
		frames = f;
		posX = fx;
		posY = fy;
		limitX = tx;
		limitY = ty;
		velocityX = vx;
		velocityY = vy;
		range = n;
		type = sprType;

		if (velocityY < 0) {
			accelY = -3;
		} else if (velocityY > 0) {
			accelY = 20;
			state = STATE_ACTIVE;
			targetState = STATE_ACTIVE;
		}

		// Horizontal motion is decided last, so a nonzero velocityX overrides any vertical state
		// set above.
		if (velocityX < 0) {
			accelX = -20;
			state = -2;
			targetState = -2;
		} else if (velocityX > 0) {
			accelX = 20;
			state = 2;
			targetState = 2;
		}
	}

	public void update() {
		if (finished)
			return;
		switch (state) {
		case 1:
		case -1:
			posY += velocityY;
			velocityY += accelY;

			// Target -1 entered upward, so its exit runs downward and ends once posY passes
			// screenHeight plus range.
			if (targetState == -1) {
				if (state == targetState) {
					if (posY < limitY) {
						posY = limitY;
						state = STATE_NONE;
					}
				} else {
					if (posY > GameCanvas.screenHeight + range) {
						posY = GameCanvas.screenHeight + range;
						finished = true;
						GameCanvas.gameState = endCode;
					}
				}
			} else {
				// Entering downward, for example with velocityY 5 and accelY 20 from posY 0, gives
				// posY 5, 30, 75 and so on; the first posY past limitY is clamped to it and the
				// sprite goes idle.
				if (state == targetState) {
					if (posY > limitY) {
						posY = limitY;
						state = STATE_NONE;
					}
				} else {
					if (posY < -range) {
						posY = -range;
						finished = true;
						GameCanvas.gameState = endCode;
					}
				}
			}
			break;
		case -2:
		case 2:
			posX += velocityX;
			velocityX += accelX;
			if (targetState == -2) {
				if (state == targetState) {
					if (posX < limitX) {
						posX = limitX;
						state = STATE_NONE;
					}
				} else {
					if (posX > GameCanvas.screenWidth) {
						posX = GameCanvas.screenWidth;
						finished = true;
						GameCanvas.gameState = endCode;
					}
				}
			} else {
				if (state == targetState) {
					if (posX > limitX) {
						posX = limitX;
						state = STATE_NONE;
					}
				} else {
					if (posX < -GameCanvas.screenWidth) {
						posX = -GameCanvas.screenWidth;
						finished = true;
						GameCanvas.gameState = endCode;
					}
				}
			}
			break;
		// Idle state. frameTick drives the blink in paint. atRest lets onKey act from here
		// on.
		case 0:
			frameTick++;
			atRest = true;
			break;
		default:
			break;
		}
	}

	public void onKey(int key) {
		if (finished)
			return;

		if (atRest) {
			switch (GameCanvas.mapKeyCode(key)) {
			case -5:
				// 反向移出
				atRest = false;
				// Negating the state and both accelerations sends the sprite back the way it came
				// from rest; for example, target -2 becomes state 2 with accelX 20.
				state = (byte) -targetState;
				velocityX = velocityY = 0;
				accelY = -accelY;
				accelX = -accelX;
				break;
			}

			if (type == 1) {
				switch (GameCanvas.mapKeyCode(key)) {
				// Mapped codes -3 and -4 cycle selection through 0..4, wrapping at both ends.
				case -3:
					selection--;
					if (selection < 0) {
						selection = 4;
					}
					break;
				case -4:
					selection++;
					if (selection > 4) {
						selection = 0;
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public void paint() {
		if (finished)
			return;
		GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);
		switch (type) {
		case 1: {
			// The clip narrows to the first frame's bounds, so the cursor at posY + 18 shows only
			// inside that image.
			GameCanvas.graphics.setClip(posX, posY, frames[0].getWidth(),
					frames[0].getHeight());
			GameCanvas.graphics.drawImage(frames[0], posX, posY,
					Graphics.LEFT | Graphics.TOP);

			int distance = 36;
			int lx = 0;
			for (int i = 0; i < 5; i++) {
				// The cursor shifts one pixel every two ticks; for example, selection 2 at
				// frameTick 3 draws at posX + 72 + 1.
				lx = posX + i * distance;
				lx += (frameTick / 2) % 2;
				if (i == selection)
					GameCanvas.graphics.drawImage(GameCanvas.menuCursorImage, lx,
							posY + 18, Graphics.LEFT | Graphics.TOP);
			}
		}
			break;
		case 2: {
			iApp.game.drawTiledPanel(frames, posX, posY, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
		}
			break;
		default:
			break;
		}
	}
}
