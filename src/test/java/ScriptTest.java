import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 5: the script commands, as the story runs them.
public class ScriptTest extends GameTest {
	/**
	 * Returns the first of the first unitCount actors with this kind, or null if none has it.
	 */
	static CharacterSprite find(int kind) {
		for (int i = 0; i < GameCanvas.unitCount; i++) {
			if (GameCanvas.actors[i].kind == kind) {
				return GameCanvas.actors[i];
			}
		}
		return null;
	}

	@Test
	public void storyCommands() throws Exception {
		toTitle(false);
		press(-5);
		waitState(9);
		// '2' caption on the loading screen, then '3' map and '4' spawns; ';gs=0' chose the elder's place.
		waitState(12);
		assertEquals("第一章　西岐郊外", game.subtitleText);
		assertEquals("/a.map", game.mapEntry);
		CharacterSprite elder = find(1);
		// Centred on tile column 7 of 16-pixel tiles: with a frame 24 wide, offsetX is 112 - 12 =
		// 100.
		assertEquals(7 * 16 - elder.frameWidth / 2, elder.offsetX);
		assertNotNull(find(20));
		// 'C' message box, then a '9' portrait dialog, then the '?' subtitle.
		press(-5);
		waitState(8);
		assertEquals("勇士！请到这边来一下。", game.speechLines[0]);
		untilFreePlay();
		assertEquals("去和村长谈谈", game.subtitleText);
		// The elder's script: a dialog of more than one page, ':gs=1', then 'E' walks him two tiles up-right.
		bump(5, 4, 8);
		assertTrue(game.speechLines.length > 2);
		// The press that follows comes only once the page has been typed out.
		pageTypedOut();
		press(-5);
		assertEquals(8, GameCanvas.gameState);
		// A page of more than two lines: the press moves the top line to 2, and the dialog stays
		// open.
		assertEquals(2, game.speechTopLine);
		int x = elder.offsetX, y = elder.offsetY;
		untilFreePlay();
		assertEquals(1, game.getVariable("gs"));
		assertTrue(elder.offsetX > x && elder.offsetY < y);
		// Again: ':talk=talk+1', the ';gs=1' block, and '=end' jumps over the last dialog.
		bump((elder.offsetX + elder.frameWidth) / 16 - 2, elder.offsetY / 16, 8);
		assertEquals("石碑就在南边石墙的缺口处。", game.speechLines[0]);
		pageTypedOut();
		press(-5);
		// This also ends on a new dialog (state 8), so the check on state 6 fails if '=end' did
		// not skip the last dialog.
		waitFor("the script's end", new Condition() {
			public boolean holds() {
				return GameCanvas.scriptMode == 5 || GameCanvas.gameState == 8;
			}
		});
		assertEquals(6, GameCanvas.gameState);
		assertEquals(1, game.getVariable("talk"));
		// The trigger cell opens the portal; its script '0' and '1' take the hero to the second map.
		bump(9, 10, 12);
		untilFreePlay();
		bump(11, 18, 9);
		untilFreePlay();
		assertEquals("/1.pak", game.currentPakPath);
		assertEquals("/boss1.map", game.mapEntry);
		assertEquals(3, game.getVariable("gs"));
		// With every enemy down, the stage's own check runs the ending, whose 'G' goes back to the title.
		for (int i = 0; i < GameCanvas.unitCount; i++) {
			if (GameCanvas.actors[i].kind >= 5 && GameCanvas.actors[i].kind <= 13) {
				GameCanvas.actors[i].finished = true;
			}
		}
		waitState(8);
		assertEquals("妖王已除，西岐总算可以安宁了。", game.speechLines[0]);
		untilTitle();
	}

	static void pageTypedOut() throws Exception {
		waitFor("the page typed out", new Condition() {
			public boolean holds() {
				return game.dialogEnded;
			}
		});
	}

	/**
	 * Presses through message (12) and dialog (8) states so the ending's pages go on; fails after
	 * 30 seconds.
	 */
	static void untilTitle() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (GameCanvas.gameState != 4) {
			assertTrue(System.currentTimeMillis() < end);
			if (GameCanvas.gameState == 12 || GameCanvas.gameState == 8) {
				press(-5);
			}
			frames(1);
		}
	}
}
