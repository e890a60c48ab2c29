import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 9: potions picked up go into the quick slots; in play 3/9 select one and # uses it (heal); on
// the items screen one is used through its info popup (20 -> 21). Pickups into the bag are
// EquipmentTest's way in.
public class ItemsTest extends ScreenTest {
	@Test
	public void pickupsSelectAndUse() throws Exception {
		toFreePlay();
		CharacterSprite hero = GameCanvas.player;
		// Two pickups' rewards, as collideActors gives them: small HP potions (+30).
		game.addToQuickSlots((byte) 1);
		game.addToQuickSlots((byte) 1);
		// 70 below full leaves room for both +30 potions to count whole.
		game.addHealth(-70);
		int hp = hero.health;
		// '3' moves the selection on to slot 1, and '9' moves it back to slot 0.
		press('3');
		assertEquals(1, game.selectedItemSlot);
		press('9');
		assertEquals(0, game.selectedItemSlot);
		press('#');
		assertEquals(hp + 30, hero.health);
		assertEquals(0, GameCanvas.quickSlots[0]);
		drawn();
		press(-6);
		untilAtRest("the game menu", game.menuSlider);
		// Two rights from the menu's first entry reach the items screen (20).
		press(-4);
		press(-4);
		press(-5);
		assertEquals(20, GameCanvas.gameState);
		untilAtRest("the items panel", game.itemsPanel);
		drawn();
		press(-4);
		press(-5);
		assertEquals(21, GameCanvas.gameState);
		drawn();
		press(-5); // 使用
		assertEquals(20, GameCanvas.gameState);
		assertEquals(hp + 60, hero.health);
		assertEquals(0, GameCanvas.quickSlots[1]);
		// The used potion leaves both the slot and the screen's page.
		assertEquals(0, GameCanvas.itemPage[1]);
		drawn();
		press(-7);
		assertEquals(15, GameCanvas.gameState);
	}
}
