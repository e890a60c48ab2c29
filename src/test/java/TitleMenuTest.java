import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 3: the title menu. 继续游戏 without a ROLE record shows the notice (101) and goes back to the
// menu; 帮助 and 关于 show their texts (3) and close on the right soft key or OK. The other entries
// take the paths of other tests: 开始游戏 every test that plays, 声音 and 退出游戏 SoundTest, 继续游戏
// with a save SaveTest.
public class TitleMenuTest extends ScreenTest {
	@Test
	public void continueWithoutASaveHelpAbout() throws Exception {
		toTitle(false);
		press(-2);
		press(-5); // 继续游戏
		// Assumes no ROLE record is left from another test.
		assertEquals(101, GameCanvas.gameState);
		drawn();
		// The notice goes back to the menu without a key press.
		waitState(4);
		press(-2);
		press(-2);
		press(-5); // 帮助
		assertEquals(3, GameCanvas.gameState);
		assertEquals("按键帮助：", GameCanvas.helpText[1]);
		drawn();
		// Help closes on the right soft key; about, below, on OK, so both ways are covered.
		press(-7);
		assertEquals(4, GameCanvas.gameState);
		press(-2);
		press(-5); // 关于
		assertEquals(3, GameCanvas.gameState);
		assertEquals("关于游戏：", GameCanvas.helpText[1]);
		drawn();
		press(-5);
		assertEquals(4, GameCanvas.gameState);
	}
}
