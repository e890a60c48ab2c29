import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// Job 12: the game menu (left soft key in play) opens the status and task screens, and each closes back.
public class StatusTaskTest extends ScreenTest {
	@Test
	public void statusAndTaskScreensOpenAndCloseBack() throws Exception {
		toFreePlay();
		press(-6);
		assertEquals(15, GameCanvas.gameState);
		untilAtRest("the game menu", game.menuSlider);
		press(-5);
		assertEquals(16, GameCanvas.gameState);
		untilAtRest("the status panel", game.statusPanel);
		drawn();
		press(-7);
		assertEquals(15, GameCanvas.gameState);
		untilAtRest("the game menu", game.menuSlider);
		// Closing the status screen drops its panel.
		assertNull(game.statusPanel);
		// Left goes round from the status icon (0) to the task icon (4).
		press(-3);
		assertEquals(4, game.menuSlider.selection);
		press(-5);
		assertEquals(24, GameCanvas.gameState);
		// Opening the task screen puts the current quest's text in helpText[0].
		assertEquals(GameCanvas.questTexts[game.questIndex], GameCanvas.helpText[0]);
		untilAtRest("the task panel", game.taskPanel);
		drawn();
		press(-7);
		assertEquals(15, GameCanvas.gameState);
		untilAtRest("the game menu", game.menuSlider);
		press(-7);
		waitState(6);
		drawn();
		// Leaving the menu for play drops the slider.
		assertNull(game.menuSlider);
	}
}
