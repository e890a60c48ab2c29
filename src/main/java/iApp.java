/*
 * Runs the game as a MIDlet. The first startApp creates a GameCanvas and starts its thread, and
 * later calls only put the shared canvas back on the display. initGame sets the static game,
 * display and instance, which other classes share. exitApp and an unconditional destroy save the
 * sound setting and release music unless GameCanvas.gameMode is 3.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class iApp extends MIDlet {
	public static GameCanvas game;
	public static Display display;
	public static iApp instance;

	public static int launchCount = 0;

	protected void startApp() throws MIDletStateChangeException {
		if (launchCount == 0)
		// 第一次运行
		{
			new GameCanvas(this).startThread();
			launchCount++;
		} else
		// 第二次或更多次运行
		{
			showGame();
		}

	}

	protected void pauseApp() {
	};

	protected void destroyApp(boolean unconditional) {
		if (unconditional && GameCanvas.gameMode != 3) {
			game.saveSoundSetting();
			game.releaseMusic();
		}
	};

	public static void exitApp() {
		if (GameCanvas.gameMode != 3) {
			game.saveSoundSetting();
			game.releaseMusic();
		}
		// Passing false makes destroyApp skip its own save, so the save above runs only once.
		instance.destroyApp(false);
		instance.notifyDestroyed();
		instance = null;
	}

	public void initGame() {
		instance = this;
		game = new GameCanvas();
		display = Display.getDisplay(this);
	}

	public void showGame() throws MIDletStateChangeException {
		display.setCurrent(game);
	}

	public void restartGame() {
		initGame();
	}

	public void reshowGame() throws MIDletStateChangeException {
		showGame();
	}
}
