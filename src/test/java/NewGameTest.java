import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 4: a new game runs var.s and start.s, loads the stage with its loading bar and reaches free play.
public class NewGameTest extends ScreenTest {
	@Test
	public void newGameReachesFreePlay() throws Exception {
		toTitle(false);
		press(-5);
		waitState(9);
		// State 9 is the loading screen. Drawing here covers the loading bar.
		drawn();
		untilFreePlay();
		// var.s brought in the story's variables; start.s opened the stage pack and its script.
		assertEquals(0, game.getVariable("gs"));
		assertEquals("/0.pak", game.currentPakPath);
		assertEquals("/01.s", game.scriptName);
		// The map and its tileset, and the loading bar's count of script lines.
		assertEquals("/a.map", game.mapEntry);
		assertEquals(20, game.mapCols);
		assertNotNull(game.tilesetImage);
		assertTrue(game.loadProgress > 0);
		// The play screen and its HUD draw.
		drawn();
	}
}
