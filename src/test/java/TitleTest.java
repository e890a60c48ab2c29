import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

// Job 2: logo and splash, the sound prompt, the loading bar and the title menu.
public class TitleTest extends GameTest {
	@Test
	public void logoSplashSoundPromptLoadingTitle() throws Exception {
		// /logo.png, then /sp.png, in the middle of the screen.
		waitFor("the logo", new Condition() {
			public boolean holds() {
				return GameCanvas.frameCount >= 10;
			}
		});
		// (120, 160) is the middle of the 240 by 320 screen.
		assertEquals(0x2040a0, pixel(120, 160));
		waitFor("the splash", new Condition() {
			public boolean holds() {
				return GameCanvas.frameCount >= 45;
			}
		});
		assertEquals(0xe0e0ff, pixel(120, 160));
		assertEquals(1, GameCanvas.gameState);
		waitState(-2);
		// Answering the prompt with this key turns sound on.
		press(-6);
		assertEquals(1, GameCanvas.soundOn);
		assertEquals(Player.STARTED, game.bgmPlayer.getState());
		assertEquals(31, GameCanvas.gameState);
		waitState(4);
		// The loading step released the logo and brought in the title's images from /ma.pak.
		assertTrue(GameCanvas.bootLogoImage == null && GameCanvas.backgroundImages[3] != null);
	}
}
