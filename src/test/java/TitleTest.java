import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

// Job 2: logo and splash, the sound prompt, the loading bar and the title menu.
public class TitleTest extends GameTest {
	@Test
	public void logoSplashSoundPromptLoadingTitle() throws Exception {
		waitFor("the splash", new Condition() {
			public boolean holds() {
				return GameCanvas.frameCount >= 40;
			}
		});
		assertEquals(1, GameCanvas.gameState);
		assertNotNull(GameCanvas.jumpImage);
		assertNotNull(GameCanvas.menuImage);
		waitState(-2);
		press(-6);
		assertEquals(1, GameCanvas.difficulty3);
		assertEquals(Player.STARTED, game.bgmPlayer.getState());
		assertEquals(31, GameCanvas.gameState);
		waitState(4);
		// The loading step released the logo and brought in the title's images from /ma.pak.
		assertTrue(GameCanvas.jumpImage == null && GameCanvas.backgroundImages[3] != null);
	}
}
