import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 6: walking the four diagonals, walls, scrolling, trigger cells and NPC scripts.
public class WalkTest extends GameTest {
	/**
	 * One frame after the release so it is taken before the next key.
	 */
	static void hold(int key, int n) throws Exception {
		key(true, key);
		frames(n);
		key(false, key);
		frames(1);
	}

	@Test
	public void walk() throws Exception {
		toFreePlay();
		CharacterSprite p = GameCanvas.player;
		// In order: up-left, up-right, down-right, down-left, as the signs below require.
		int[] keys = {-1, -4, -2, -3};
		int[][] signs = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
		for (int i = 0; i < 4; i++) {
			int x = p.offsetX, y = p.offsetY;
			hold(keys[i], 4);
			assertEquals(signs[i][0], Integer.signum(p.offsetX - x));
			assertEquals(signs[i][1], Integer.signum(p.offsetY - y));
		}
		// Up-left into the corner until the wall stops the hero.
		hold(-1, 40);
		int x = p.offsetX, y = p.offsetY;
		hold(-1, 4);
		assertTrue(x == p.offsetX && y == p.offsetY);
		// Down-right across the screen's middle scrolls the view.
		hold(-2, 80);
		assertTrue(game.offsetX < 0);
		// Into the elder: his script opens a portrait dialog, and its end sets gs.
		game.scrollToCenter(5, 4);
		// Held until the dialog opens, then released.
		key(true, -2);
		waitState(8);
		key(false, -2);
		untilFreePlay();
		assertEquals(1, game.getVariable("gs"));
		// The gap in the stone wall is a trigger cell: its script shows a message and sets gs.
		game.scrollToCenter(9, 10);
		key(true, -2);
		waitState(12);
		key(false, -2);
		untilFreePlay();
		assertEquals(2, game.getVariable("gs"));
	}
}
