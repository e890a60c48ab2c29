import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.BeforeClass;

/**
 * Begins behind the start-up protection: the test's own MIDlet leaves what a finished start-up
 * leaves (authLevel 1, 20 decoded strings that are no keys), then makes the game as startServices
 * does. Each test class runs in a JVM of its own.
 */
public abstract class GameTest {
	/**
	 * The first launch sets what start-up would leave and builds the game. Later starts only show
	 * it again.
	 */
	public static class BehindProtection extends iApp {
		protected void startApp() throws MIDletStateChangeException {
			if (launchCount == 0) {
				try {
					set("authLevel", Integer.valueOf(1));
					// Each cell is just its index as text, so none of them can work as a key.
					String[] decoded = new String[20];
					for (int i = 0; i < 20; i++) {
						decoded[i] = String.valueOf(i);
					}
					set("decodedStrings", decoded);
				} catch (Exception e) {
					// startApp may throw only MIDletStateChangeException, so reflection failures
					// are wrapped in it.
					throw new MIDletStateChangeException(e.toString());
				}
				restartGame();
				reshowGame();
				// Counting the launch makes a resumed MIDlet take the else branch and keep the
				// game it has.
				launchCount++;
			} else {
				showGame();
			}
		}
	}

	static GameCanvas game;

	@BeforeClass
	public static void start() throws Exception {
		// With the system class loader, the tests and the MIDlet share the same GameCanvas
		// statics.
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameTest$BehindProtection"});
		game = iApp.game;
	}

	static void set(String name, Object value) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		// The null target works because every field reached this way is static.
		f.set(null, value);
	}

	static Object get(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	// The colour of a pixel of the host's screen as last painted.
	static int pixel(int x, int y) throws Exception {
		Field f = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
		f.setAccessible(true);
		int[] rgb = new int[1];
		((org.microemu.EmulatorContext) f.get(org.microemu.MIDletBridge.getMicroEmulator())).getDisplayComponent().getDisplayImage()
				.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off, so callers compare plain RGB.
		return rgb[0] & 0xFFFFFF;
	}

	interface Condition {
		boolean holds();
	}

	// Polls while the game's own loop runs and the host paints, until the condition holds; fails after 20 s.
	static void waitFor(String what, Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			// The message names the state, script mode and script line, so a hang can be placed.
			assertTrue("timed out waiting for " + what + " in state " + GameCanvas.gameState + ", script mode " + GameCanvas.scriptMode
					+ ", line " + get("scriptLineIndex") + " of " + game.scriptName, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static void waitState(final int state) throws Exception {
		waitFor("state " + state, new Condition() {
			public boolean holds() {
				return GameCanvas.gameState == state;
			}
		});
	}

	// Hands a key event to the game on the host's event thread, between paints, as a device does.
	static void key(final boolean down, final int code) throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// The wait below runs until the event has been handled, so events stay in the order they
		// were sent.
		iApp.display.callSerially(new Runnable() {
			public void run() {
				if (down) {
					game.keyPressed(code);
				} else {
					game.keyReleased(code);
				}
				done.set(true);
			}
		});
		waitFor("the key event", new Condition() {
			public boolean holds() {
				return done.get();
			}
		});
	}

	// Holds the key for two frames of the game's loop, so that processInput sees it, then lets go.
	static void press(int code) throws Exception {
		key(true, code);
		frames(2);
		key(false, code);
	}

	static void frames(int n) throws Exception {
		// Counted from now: at least n more frames pass, however far the current one has got.
		final int until = GameCanvas.frameCount + n;
		waitFor(n + " frames", new Condition() {
			public boolean holds() {
				return GameCanvas.frameCount >= until;
			}
		});
	}

	// Answers message boxes (12) and portrait dialogs (8) with OK until the script is done and play is free.
	static void untilFreePlay() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Free play is state 6 with script mode 5, the script finished.
		while (GameCanvas.gameState != 6 || GameCanvas.scriptMode != 5) {
			assertTrue("no free play: state " + GameCanvas.gameState + ", script mode " + GameCanvas.scriptMode,
					System.currentTimeMillis() < end);
			if (GameCanvas.gameState == 12 || GameCanvas.gameState == 8) {
				press(-5);
			}
			// One frame between checks lets a box's next state show before the next OK.
			frames(1);
		}
	}

	// Walks into whatever stands south-east of tile (col, row) until the state changes to the one given.
	static void bump(int col, int row, int state) throws Exception {
		game.scrollToCenter(col, row);
		key(true, -2);
		waitState(state);
		// The key is released only after the state changes, so the hero keeps walking into the
		// target.
		key(false, -2);
	}

	// A new game, up to free play on the first map.
	static void toFreePlay() throws Exception {
		toTitle(false);
		press(-5);
		waitState(9);
		untilFreePlay();
	}

	// A new game, then the story's way to the second map: the elder, the gate, the portal.
	static void toSecondMap() throws Exception {
		toFreePlay();
		// Each bump waits on the state the encounter opens: 8 a portrait dialog, 12 a message box,
		// 9 loading.
		bump(5, 4, 8);
		untilFreePlay();
		bump(9, 10, 12);
		untilFreePlay();
		bump(11, 18, 9);
		untilFreePlay();
	}

	// From the start to the title menu, with sound switched on or off at the prompt.
	static void toTitle(boolean sound) throws Exception {
		waitState(-2);
		// State -2 is the sound prompt. -6 answers with sound on, -7 with sound off.
		press(sound ? -6 : -7);
		toTitleMenu();
	}

	// Through the loading bar to the title, until its intro has finished and the menu takes keys.
	static void toTitleMenu() throws Exception {
		waitState(4);
		waitFor("the title's intro", new Condition() {
			public boolean holds() {
				return GameCanvas.titleMenuReady;
			}
		});
	}
}
