import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.BeforeClass;

/**
 * Begins behind the start-up protection: the test's own MIDlet leaves what a finished start-up
 * leaves (authLevel 1, 20 decoded strings that are no keys), then makes the game as startServices
 * does. Each test class runs in a JVM of its own.
 */
public abstract class GameTest {
	public static class BehindProtection extends iApp {
		protected void startApp() throws MIDletStateChangeException {
			if (launchCount == 0) {
				try {
					set("authLevel", Integer.valueOf(1));
					String[] decoded = new String[20];
					for (int i = 0; i < 20; i++) {
						decoded[i] = String.valueOf(i);
					}
					set("decodedStrings", decoded);
				} catch (Exception e) {
					throw new MIDletStateChangeException(e.toString());
				}
				restartGame();
				reshowGame();
				launchCount++;
			} else {
				showGame();
			}
		}
	}

	static GameCanvas game;

	@BeforeClass
	public static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameTest$BehindProtection"});
		game = iApp.game;
	}

	static void set(String name, Object value) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	interface Condition {
		boolean holds();
	}

	// Polls while the game's own loop runs and the host paints, until the condition holds; fails after 20 s.
	static void waitFor(String what, Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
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

	static void press(int key) throws Exception {
		game.keyPressed(key);
		game.keyReleased(key);
	}
}
