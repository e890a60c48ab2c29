import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 13: the pause menu (right soft key in play) resumes, and refuses to save in the tutorial
// (/0.pak, /01.s), where a new game starts. Its 声音 and 退出游戏 (31 -> 4) take the paths of
// SoundTest and SaveTest.
public class PauseMenuTest extends ScreenTest {
	@Test
	public void resumeAndSaveRefusedInTheTutorial() throws Exception {
		toFreePlay();
		press(-7);
		assertEquals(11, GameCanvas.gameState);
		drawn();
		press(-5); // 返回游戏
		assertEquals(6, GameCanvas.gameState);
		press(-7);
		// Two downs from 返回游戏 reach 保存游戏.
		press(-2);
		press(-2);
		press(-5); // 保存游戏
		assertEquals(12, GameCanvas.gameState);
		assertEquals("请您先完成训练关再保存游戏吧。", game.messageLines[0]);
		drawn();
		// OK on the box goes straight back to play, not to the pause menu.
		press(-5);
		assertEquals(6, GameCanvas.gameState);
	}
}
