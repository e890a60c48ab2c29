import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 10: equip and unequip on the equipment screen through the info popup, the stats they change,
// and the level a piece needs ("等级不够！").
public class EquipmentTest extends ScreenTest {
	/**
	 * Each test class starts in a fresh JVM, so the hero is level 1 here and the 铁剑's level-2
	 * requirement blocks it.
	 */
	@Test
	public void equipUnequipAndLevelRequirement() throws Exception {
		toFreePlay();
		assertEquals(1, GameCanvas.player.level);
		// Two pickups into the bag, as collideActors gives them.
		game.addToBag((byte) 1); // 木剑: weapon slot 1, attack +3, level 1
		game.addToBag((byte) 5); // 铁剑: weapon, needs level 2
		int attack = GameCanvas.player.attack;
		int y = GameCanvas.player.offsetY;
		// -6 opens the game menu. The menu slides in, so no key goes to it until it is at rest.
		press(-6);
		untilAtRest("the game menu", game.menuSlider);
		press(-4);
		press(-5);
		assertEquals(17, GameCanvas.gameState);
		untilAtRest("the equipment panel", game.equipPanel);
		drawn();
		// Four downs take the cursor to 4, the bag row's first cell, which holds the 木剑.
		for (int i = 0; i < 4; i++) {
			press(-2);
		}
		assertEquals(4, GameCanvas.equipCursor); // the bag row, on its first cell
		press(-5);
		assertEquals(18, GameCanvas.gameState);
		drawn();
		press(-5); // 装备
		assertEquals(17, GameCanvas.gameState);
		assertEquals(1, GameCanvas.equippedItems[1]);
		assertEquals(0, GameCanvas.bagItems[0]);
		assertEquals(attack + 3, GameCanvas.player.attack);
		// Right to the next bag cell, the 铁剑. At level 1 the popup's 装备 leads to state 30 instead
		// of wearing it.
		press(-4);
		press(-5);
		press(-5); // 装备 refused
		assertEquals(30, GameCanvas.gameState);
		drawn();
		press(-5);
		assertEquals(17, GameCanvas.gameState);
		// The refused sword stays in its bag cell.
		assertEquals(5, GameCanvas.bagItems[1]);
		// Up from the bag row to slot 3, then to the weapon slot, and take the sword off.
		press(-1);
		press(-1);
		press(-1);
		assertEquals(1, GameCanvas.equipCursor);
		press(-5);
		assertEquals(18, GameCanvas.gameState);
		drawn();
		press(-5); // 卸下
		assertEquals(17, GameCanvas.gameState);
		assertEquals(0, GameCanvas.equippedItems[1]);
		assertEquals(1, GameCanvas.bagItems[0]);
		assertEquals(attack, GameCanvas.player.attack);
		assertEquals(y, GameCanvas.player.offsetY); // the hero stays where he stood
		drawn();
		// -7 leaves the panel for the game menu (15).
		press(-7);
		assertEquals(15, GameCanvas.gameState);
	}
}
