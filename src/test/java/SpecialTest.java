import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 11: the special attack: full rage, key 0, the four-digit code, damage to the enemies on screen.
public class SpecialTest extends GameTest {
	@Test
	public void fullRageKeyZeroCodeHitsEnemiesOnScreen() throws Exception {
		toFreePlay();
		game.scrollToCenter(12, 14);
		frames(2);
		// Health before the special, to tell who was hit.
		int[] before = new int[GameCanvas.unitCount];
		for (int i = 0; i < GameCanvas.unitCount; i++) {
			before[i] = GameCanvas.actors[i].health;
		}
		// Rage fills with kills; full at 100.
		game.addRage(100);
		press('0');
		assertTrue(game.codePuzzleActive);
		waitFor("the code's prompt", new Condition() {
			public boolean holds() {
				return game.codeEntryActive;
			}
		});
		for (int i = 0; i < 4; i++) {
			final int entered = i + 1;
			// '0' plus the digit is that digit's key code.
			press('0' + game.specialCode[i]);
			waitFor("digit " + entered + " taken", new Condition() {
				public boolean holds() {
					// Also ends once the special has started, whichever comes first after the last
					// digit.
					return game.codeIndex == entered || game.specialPhase > 0;
				}
			});
		}
		waitFor("the special's end", new Condition() {
			public boolean holds() {
				return !game.codePuzzleActive;
			}
		});
		frames(2);
		// Each enemy on screen when the code ended took three times the hero's attack over its defence.
		int hit = 0;
		for (int i = 0; i < GameCanvas.unitCount; i++) {
			CharacterSprite a = GameCanvas.actors[i];
			// Only enemies whose health changed are checked, since those off screen take nothing.
			if (a.kind >= 5 && a.kind <= 13 && a.health != before[i]) {
				// Attack 30 against defence 10 takes 3 * 20 = 60.
				assertEquals(before[i] - 3 * (GameCanvas.player.attack - a.defense), a.health);
				hit++;
			}
		}
		assertTrue(hit > 0);
		assertTrue(GameCanvas.player.rage == 0);
		// A wrong digit ends the next special without a hit.
		for (int i = 0; i < GameCanvas.unitCount; i++) {
			before[i] = GameCanvas.actors[i].health;
		}
		game.addRage(100);
		press('0');
		waitFor("the code's prompt", new Condition() {
			public boolean holds() {
				return game.codeEntryActive;
			}
		});
		// (d + 1) % 10 always differs from d; 9 becomes 0.
		press('0' + (game.specialCode[0] + 1) % 10);
		waitFor("the special's end", new Condition() {
			public boolean holds() {
				return !game.codePuzzleActive;
			}
		});
		frames(2);
		for (int i = 0; i < GameCanvas.unitCount; i++) {
			// Every actor, the hero too, keeps its health.
			assertEquals(before[i], GameCanvas.actors[i].health);
		}
	}
}
