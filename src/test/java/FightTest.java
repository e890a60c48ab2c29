import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 7: enemies chase and shoot; a kill gives experience and a level-up whose effect ends; a defeat.
public class FightTest extends GameTest {
	@Test
	public void chaseShootKillAndDefeat() throws Exception {
		toFreePlay();
		// The archer (kind 5) on the south field chases the hero and shoots at him.
		CharacterSprite archer = null;
		// If there are several kind-5 actors, the last one in actors is kept.
		for (int i = 0; i < GameCanvas.unitCount; i++) {
			if (GameCanvas.actors[i].kind == 5) {
				archer = GameCanvas.actors[i];
			}
		}
		game.scrollToCenter(12, 14);
		final CharacterSprite a = archer;
		// Manhattan distance now. The chase must bring it below this.
		final int distance = Math.abs(a.offsetX - GameCanvas.player.offsetX) + Math.abs(a.offsetY - GameCanvas.player.offsetY);
		waitFor("the archer's shot and chase", new Condition() {
			public boolean holds() {
				boolean shot = false;
				for (int i = 0; i < GameCanvas.effectCount; i++) {
					// Cells below effectCount may be null.
					shot |= GameCanvas.effects[i] != null && GameCanvas.effects[i].kind == 8;
				}
				return shot && Math.abs(a.offsetX - GameCanvas.player.offsetX) + Math.abs(a.offsetY - GameCanvas.player.offsetY) < distance;
			}
		});
		// A kill, as a landed blow ends it: experience from the victim, then the level-up ring.
		CharacterSprite hero = GameCanvas.player;
		int level = hero.level, experience = hero.experience;
		archer.finished = true;
		game.awardKill(archer);
		// The experience gained equals the victim's attack.
		assertEquals(experience + archer.attack, hero.experience);
		assertEquals(level + 1, hero.level);
		assertTrue(game.animating);
		waitFor("the level-up effect's end", new Condition() {
			public boolean holds() {
				return !game.animating && !game.bottomBarVisible;
			}
		});
		// The keys are back: the hero walks again.
		int x = hero.offsetX;
		// -3 walks left, so offsetX must drop within four frames.
		key(true, -3);
		frames(4);
		key(false, -3);
		assertTrue(hero.offsetX < x);
		// A defeat, as a lethal blow on the hero opens it: 战斗失败, then back to the title.
		game.openMessageDialog(0);
		assertEquals(13, GameCanvas.gameState);
		// The box is the text's width plus 18.
		assertEquals(GameCanvas.smallFont.stringWidth("战斗失败") + 18, GameCanvas.dialogWidth);
		// The defeat goes through state 31 before the title (4).
		waitState(31);
		waitState(4);
	}
}
