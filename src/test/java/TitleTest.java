import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 2: logo and splash, the sound prompt, the loading bar and the title menu.
public class TitleTest extends GameTest {
	@Test
	public void logoSplashSoundPromptLoadingTitle() throws Exception {
		assertNotNull(game);
		waitState(-2);
		press(-6);
		assertEquals(1, GameCanvas.difficulty3);
		waitState(4);
	}
}
