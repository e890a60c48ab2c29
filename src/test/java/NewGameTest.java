import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 4: a new game runs var.s and start.s, loads the stage and reaches free play.
public class NewGameTest extends GameTest {
	@Test
	public void newGameReachesFreePlay() throws Exception {
		toTitle(false);
		press(-5);
		waitState(9);
		untilFreePlay();
		assertEquals("/0.pak", game.currentPakPath);
	}
}
