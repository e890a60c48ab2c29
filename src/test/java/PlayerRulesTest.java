import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Level-ups, equipment and the bag and quick slots, on the player of a new game.
public class PlayerRulesTest extends GameTest {
	static CharacterSprite p;

	@BeforeClass
	public static void toGameMenu() throws Exception {
		toFreePlay();
		// In the game menu nothing moves or hurts the player while the tests change him.
		press(-6);
		// Waiting for state 15 makes sure the menu is open before any test runs.
		waitState(15);
		p = GameCanvas.player;
	}

	@Before
	public void emptyInventory() {
		// The bag and slots are shared statics, so each test starts from empty ones.
		Arrays.fill(GameCanvas.equippedItems, (byte) 0);
		Arrays.fill(GameCanvas.bagItems, (byte) 0);
		Arrays.fill(GameCanvas.quickSlots, (byte) 0);
	}

	@Test
	public void levelUpCostAndLevelUp() throws Exception {
		// levelUpCost(n) is the experience needed to leave level n. At level 2, 39 falls short and
		// 40 is enough.
		assertEquals(0, game.levelUpCost(1));
		assertEquals(40, game.levelUpCost(2));
		assertEquals(100, game.levelUpCost(3));
		assertEquals(1080, game.levelUpCost(10));
		assertEquals(1760, game.levelUpCost(12));

		// A weapon (+3 attack) is worn; its bonus must stay counted once.
		GameCanvas.equippedItems[1] = 1;
		p.level = 2;
		p.experience = 39;
		p.health = 1;
		p.mana = 1;
		int gaugeMax = p.healthMax, cooldownMax = p.manaMax, attack = p.attack, defense = p.defense;
		int points = game.skillPoints;
		// Below the cost, levelUp returns false and changes nothing.
		assertFalse(game.levelUp(p.level));
		assertEquals(2, p.level);
		assertEquals(40, p.nextLevelExp);
		assertEquals(attack, p.attack);
		assertEquals(gaugeMax, p.healthMax);
		assertEquals(points, game.skillPoints);

		p.experience = 40;
		assertTrue(game.levelUp(p.level));
		assertEquals(3, p.level);
		assertEquals(points + 4, game.skillPoints);
		// From level 2 the gains are 20 + 20 * 2 / 10 = 24 healthMax and 10 + 2 = 12 manaMax, with
		// integer division.
		assertEquals(gaugeMax + 20 + 20 * 2 / 10, p.healthMax);
		assertEquals(cooldownMax + 10 + 10 * 2 / 10, p.manaMax);
		assertEquals(attack + 1, p.attack);
		assertEquals(defense + 1, p.defense);
		// A level-up refills health and mana to the new maxima.
		assertEquals(p.healthMax, p.health);
		assertEquals(p.manaMax, p.mana);
		// With armour on (+10 healthMax), the refill reaches the maximum the armour gives.
		GameCanvas.equippedItems[0] = 2;
		// 1000 is well above the cost at level 3, so another level comes.
		p.experience = 1000;
		p.health = 1;
		assertTrue(game.levelUp(p.level));
		assertEquals(p.healthMax, p.health);
	}

	// Ids are equipStatTable rows + 1: 1 weapon +3 attack, 2 armour +10 healthMax +2 defense, 3 slot 2
	// +5 healthMax +1 defense, 6 weapon +9 attack with look 1, needing level 3.
	@Test
	public void equipAndUnequipWithFullBag() throws Exception {
		byte[] bag = GameCanvas.bagItems;
		byte[] worn = GameCanvas.equippedItems;
		// Every cell holds 3 except the three under test, so the bag is full.
		Arrays.fill(bag, (byte) 3);
		bag[3] = 6;
		bag[4] = 2;
		bag[5] = 1;
		// Positions 0, 1 and 2 are bag cells 3, 4 and 5. readBagBlock(3) fills bagPage from them.
		GameCanvas.bagBase = 3;
		game.readBagBlock(3);
		p.level = 2;
		int gaugeMax = p.healthMax, defense = p.defense, attack = p.attack, y = p.offsetY;

		// Below the level needed: refused, nothing moves.
		assertFalse(equip(0));
		assertEquals(0, worn[1]);
		assertEquals(6, bag[3]);
		assertEquals(attack, p.attack);

		assertTrue(equip(1));
		assertEquals(2, worn[0]);
		assertEquals(0, bag[4]);
		assertEquals(0, GameCanvas.bagPage[1]);
		assertEquals(gaugeMax + 10, p.healthMax);
		assertEquals(defense + 2, p.defense);
		assertTrue(equip(2));
		assertEquals(1, worn[1]);
		assertEquals(0, bag[5]);
		assertEquals(attack + 3, p.attack);

		// Full bag: a swap still works, the worn weapon takes the new one's place.
		bag[4] = bag[5] = 3;
		game.readBagBlock(3);
		p.level = 3;
		assertTrue(equip(0));
		assertEquals(6, worn[1]);
		// The swap puts the old weapon (1) into the new one's cell and into its page cell.
		assertEquals(1, bag[3]);
		assertEquals(1, GameCanvas.bagPage[0]);
		// Only the new weapon's +9 counts. The old +3 was taken off.
		assertEquals(attack + 9, p.attack);
		assertEquals(1, p.weaponLook);

		// Full bag: nothing can be taken off.
		assertFalse(game.unequipItem(1));
		assertEquals(6, worn[1]);
		assertEquals(attack + 9, p.attack);

		// One free cell: the weapon goes there and its bonuses go.
		bag[10] = 0;
		assertTrue(game.unequipItem(1));
		assertEquals(0, worn[1]);
		assertEquals(6, bag[10]);
		assertEquals(attack, p.attack);
		assertEquals(0, p.weaponLook);
		// The armour cannot come off, because the weapon refilled the bag's only free cell.
		assertFalse(game.unequipItem(0));
		assertEquals(2, worn[0]);
		assertEquals(gaugeMax + 10, p.healthMax);
		// The weapon's look is not the player's place on the map.
		assertEquals(y, p.offsetY);
	}

	@Test
	public void quickSlotsAndBagWhenFull() throws Exception {
		byte[] slots = GameCanvas.quickSlots;
		// Items go into the first empty slot, in order.
		assertTrue(game.addToQuickSlots((byte) 3));
		assertTrue(game.addToQuickSlots((byte) 4));
		assertEquals(3, slots[0]);
		assertEquals(4, slots[1]);
		Arrays.fill(slots, (byte) 1);
		slots[7] = 0;
		assertTrue(game.addToQuickSlots((byte) 5));
		assertEquals(5, slots[7]);
		// Full: the first slot is overwritten, the rest stay.
		byte[] before = slots.clone();
		assertTrue(game.addToQuickSlots((byte) 6));
		before[0] = 6;
		assertArrayEquals(before, slots);

		byte[] bag = GameCanvas.bagItems;
		game.addToBag((byte) 2);
		assertEquals(2, bag[0]);
		Arrays.fill(bag, (byte) 1);
		// The only free cell is filled, wherever it lies.
		bag[9] = 0;
		game.addToBag((byte) 7);
		assertEquals(7, bag[9]);
		// Full: the oldest item drops out, the rest move up and the new one goes last.
		byte[] expected = new byte[bag.length];
		for (int i = 0; i < bag.length; i++) {
			bag[i] = (byte) (i + 1);
			expected[i] = (byte) (i + 2);
		}
		expected[bag.length - 1] = 99;
		game.addToBag((byte) 99);
		assertArrayEquals(expected, bag);
	}

	// As the equipment screen does it: the cursor on bag cell bagBase + position.
	private static boolean equip(int position) {
		GameCanvas.bagCursor = GameCanvas.bagBase + position;
		return game.equipItem(position);
	}
}
