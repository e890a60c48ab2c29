import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// Job 14: saving from the pause menu writes ROLE; continue on the title brings the game back.
public class SaveTest extends GameTest {
	@Test
	public void saveThenContinue() throws Exception {
		toSecondMap();
		CharacterSprite hero = GameCanvas.player;
		// A known tile, so the restored position can be checked.
		game.scrollToCenter(6, 5);
		int x = hero.offsetX, y = hero.offsetY;
		// These values differ from a new game's, so continue must read them back from ROLE.
		hero.level = 3;
		hero.experience = 77;
		hero.attack = 15;
		hero.defense = 6;
		// Pause, down to 保存游戏, OK: the saving box writes the record and play resumes.
		press(-7);
		waitState(11);
		press(-2);
		press(-2);
		press(-5);
		waitState(32);
		waitState(6);
		assertEquals(1, RecordStore.openRecordStore("ROLE", false).getNumRecords());
		// Quit to the title, then 旧的回忆.
		press(-7);
		waitState(11);
		// One up, then OK, reaches 退出游戏 and goes back to the title.
		press(-1);
		press(-5);
		toTitleMenu();
		// Down to 旧的回忆, the title's second entry.
		press(-2);
		press(-5);
		waitState(9);
		untilFreePlay();
		hero = GameCanvas.player;
		assertEquals(3, game.getVariable("gs"));
		assertEquals("/1.pak", game.currentPakPath);
		assertEquals("/11.s", game.scriptName);
		assertEquals("/boss1.map", game.mapEntry);
		assertEquals(x, hero.offsetX);
		assertEquals(y, hero.offsetY);
		assertEquals(3, hero.level);
		assertEquals(77, hero.experience);
		assertEquals(15, hero.attack);
		assertEquals(6, hero.defense);
		// And the hero walks after continue.
		key(true, -4);
		frames(4);
		key(false, -4);
		// -4 walks right, so x must grow.
		assertEquals(1, Integer.signum(hero.offsetX - x));
	}
}
