import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;

/**
 * The menu and screen tests' own helpers. The host paints on its own thread and prints what paint
 * throws to System.err, so that stream is copied here to tell whether the screens were drawn.
 */
public abstract class ScreenTest extends GameTest {
	static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

	@BeforeClass
	public static void watchPaint() {
		final PrintStream err = System.err;
		// Every byte still goes to the real stream, so failures print as before.
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				err.write(b);
				synchronized (errors) {
					errors.write(b);
				}
			}
		}, true));
	}

	// Lets the host paint a few frames of the screen now shown and fails on anything paint threw.
	static void drawn() throws Exception {
		frames(3);
		String trace;
		synchronized (errors) {
			trace = errors.toString("UTF-8");
		}
		// Only traces through GameCanvas.paint count. The copy is never cleared, so an earlier
		// paint failure also fails later calls.
		int at = trace.indexOf("at GameCanvas.paint(");
		assertEquals("paint threw in state " + GameCanvas.gameState, "", at < 0 ? "" : trace.substring(0, trace.indexOf('\n', at)));
	}

	static void untilAtRest(final String what, final AnimatedSprite panel) throws Exception {
		waitFor(what + " at rest", new Condition() {
			public boolean holds() {
				return panel.atRest;
			}
		});
	}
}
