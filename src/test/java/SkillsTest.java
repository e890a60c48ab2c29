import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 8: on the skills screen a skill is learned and upgraded with points through its info popup
// (23 -> 19, acting on key release); in play 1/7 select a skill and * casts it for MP.
public class SkillsTest extends ScreenTest {
	@Test
	public void learnUpgradeSelectAndCast() throws Exception {
		toFreePlay();
		game.skillPoints = 3; // the points level-ups give
		press(-6);
		untilAtRest("the game menu", game.menuSlider);
		// Two lefts from the status icon (0) wrap to 4, then 3.
		press(-3);
		press(-3);
		press(-5);
		assertEquals(23, GameCanvas.gameState);
		untilAtRest("the skills panel", game.skillsPanel);
		drawn();
		// The first OK opens the info popup (19); the next acts on it.
		press(-5);
		assertEquals(19, GameCanvas.gameState);
		drawn();
		press(-5); // 学习: costs skillStats[0][3] = 1 point
		assertEquals(23, GameCanvas.gameState);
		assertEquals(1, game.skillLevels[0]);
		assertEquals(1, game.learnedSkillCount);
		// 3 points less the 1 spent.
		assertEquals(2, game.skillPoints);
		press(-5);
		press(-5); // 升级 to level 2 costs 2 points
		assertEquals(23, GameCanvas.gameState);
		assertEquals(2, game.skillLevels[0]);
		// 2 points less the 2 for level 2 leaves none.
		assertEquals(0, game.skillPoints);
		press(-5);
		press(-5); // no points left: 技能点不够！
		assertEquals(34, GameCanvas.gameState);
		drawn();
		press(-5);
		assertEquals(23, GameCanvas.gameState);
		assertEquals(2, game.skillLevels[0]);
		press(-7);
		untilAtRest("the game menu", game.menuSlider);
		press(-7);
		waitState(6);
		press('1');
		assertEquals(1, game.selectedSkillSlot);
		press('7');
		assertEquals(0, game.selectedSkillSlot);
		CharacterSprite hero = GameCanvas.player;
		int mp = hero.mana;
		press('*');
		assertEquals(mp - GameCanvas.skillStats[0][1], hero.mana);
		drawn();
		// Skill 5's fan at level 3 has all five of its shots: the game's loop and the screen go on.
		untilFreePlay();
		game.skillLevels[5] = 3;
		// Full mana, so the cast is not held back by what the first one spent.
		hero.mana = hero.manaMax;
		game.selectedSkillSlot = 5;
		press('*');
		frames(10);
		drawn();
	}
}
