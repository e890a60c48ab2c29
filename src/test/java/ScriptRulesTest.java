import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The script's conditions, assignments and arguments, and the map's enemies.
public class ScriptRulesTest extends GameTest {
	@BeforeClass
	public static void toGameMenu() throws Exception {
		toFreePlay();
		// In the game menu no script runs.
		press(-6);
		waitState(15);
	}

	@Before
	public void emptyTable() {
		// The variable table is shared, so each test starts with it empty.
		game.clearVariables();
	}

	@Test
	public void conditionsAndLogic() throws Exception {
		// Names are stored as given. Lookups ignore case, so B is found as b.
		game.addVariableEntry("a", 3);
		game.addVariableEntry("B", 5);
		assertTrue(game.evalLogic("a<5"));
		assertFalse(game.evalLogic("a<3"));
		assertTrue(game.evalLogic("a=3"));
		assertFalse(game.evalLogic("a=4"));
		assertTrue(game.evalLogic("a>2"));
		assertFalse(game.evalLogic("a>3"));
		assertTrue(game.evalLogic("a!4"));
		assertFalse(game.evalLogic("a!3"));
		// ] is >= and [ is <=.
		assertTrue(game.evalLogic("a]3"));
		assertFalse(game.evalLogic("a]4"));
		assertTrue(game.evalLogic("a[3"));
		assertFalse(game.evalLogic("a[2"));
		// Either side may name a variable, in any case; an unknown one reads -1.
		assertTrue(game.evalLogic("a<b"));
		assertFalse(game.evalLogic("A>b"));
		// zz is unknown, so it reads -1.
		assertTrue(game.evalLogic("zz<0"));
		assertTrue(game.evalLogic("zz=-1"));
		// A variable holding -1 is still a variable.
		game.addVariableEntry("m", -1);
		assertTrue(game.evalLogic("a>m"));
		// No operator: false.
		assertFalse(game.evalLogic("a"));
		// && and ||, with the space the cut before the operator needs.
		assertTrue(game.evalLogic("a=3 && b=5"));
		assertFalse(game.evalLogic("a=3 && b=4"));
		assertFalse(game.evalLogic("a=4 && b=5"));
		assertTrue(game.evalLogic("a=4 || b=5"));
		assertTrue(game.evalLogic("a=3 || b=4"));
		assertFalse(game.evalLogic("a=4 || b=4"));
	}

	@Test
	public void assignments() throws Exception {
		// An unknown name is created.
		assertEquals(-1, game.findVariableIndex("x"));
		game.executeCommand(":x=7");
		int x = game.findVariableIndex("x");
		assertTrue(x >= 0);
		assertEquals(7, game.getVariableValue("x"));
		// A variable operand, spaces around the parts.
		game.executeCommand(": y = x ");
		assertEquals(7, game.getVariableValue("y"));
		game.executeCommand(":x=x+5");
		assertEquals(12, game.getVariableValue("x"));
		game.executeCommand(":y=x-2");
		assertEquals(10, game.getVariableValue("y"));
		game.executeCommand(":z=x*y");
		assertEquals(120, game.getVariableValue("z"));
		game.executeCommand(":z=z/7");
		// 120 / 7 = 17, integer division.
		assertEquals(17, game.getVariableValue("z"));
		game.executeCommand(":z=z%5");
		// 17 % 5 = 2.
		assertEquals(2, game.getVariableValue("z"));
		game.executeCommand(":y=100-z");
		assertEquals(98, game.getVariableValue("y"));
		// A counter below zero is still a variable on either side.
		game.executeCommand(":m=0-1");
		game.executeCommand(":z=m+5");
		assertEquals(4, game.getVariableValue("z"));
		game.executeCommand(":z=5*m");
		assertEquals(-5, game.getVariableValue("z"));
		// Division by zero gives 0 instead of throwing.
		game.executeCommand(":z=9/0");
		assertEquals(0, game.getVariableValue("z"));
		// A known name in another case is the same variable, not a new one.
		game.executeCommand(":X=3");
		assertEquals(x, game.findVariableIndex("x"));
		assertEquals(3, game.getVariableValue("x"));
		game.executeCommand(":w=1");
		// After the reset, x, y, z and m took entries 0 to 3, so w is entry 4.
		assertEquals(4, game.findVariableIndex("w"));
	}

	@Test
	public void arguments() throws Exception {
		game.addVariableEntry("n", 12);
		game.addVariableEntry("m", -1);
		// The first character is the command. The comma-separated arguments after it count from 1
		// and are trimmed, so the trailing space goes.
		String spawn = "4 20,u_l,3,14,npc.s,hello there ";
		assertEquals("20", game.getArg(spawn, 1));
		assertEquals("u_l", game.getArg(spawn, 2));
		assertEquals("npc.s", game.getArg(spawn, 5));
		// String arguments are taken as they are, inner spaces and all.
		assertEquals("hello there", game.getArg(spawn, 6));
		// A command with no arguments gives null.
		assertNull(game.getArg("H", 1));
		assertEquals(3, game.getIntArg(spawn, 3));
		assertEquals(14, game.getIntArg(spawn, 4));
		// An int argument may name a variable, in any case, even one holding -1.
		assertEquals(12, game.getIntArg("8n,4", 1));
		assertEquals(12, game.getIntArg("8 4, N", 2));
		assertEquals(-1, game.getIntArg("8m,4", 1));
		// A number after a comma and a space.
		assertEquals(4, game.getIntArg("8 3, 4", 2));
	}

	@Test
	public void mapEnemiesAtTheStageEnd() throws Exception {
		// With 'D' on, the stage's end ('7') turns a cell above the tileset into an enemy of kind
		// value - (tileCount + 1), facing one of the four ways a sprite is drawn.
		int units = GameCanvas.unitCount;
		// By the rule above, a value of tileCount + 1 + 7 gives kind 7.
		game.objectTiles[3][5] = (byte) (game.tileCount + 1 + 7);
		Random random = GameCanvas.random;
		// The draw's largest value picks the last facing.
		GameCanvas.random = new Random() {
			public int nextInt() {
				return -2;
			}
		};
		try {
			game.executeCommand("Dtrue");
			game.executeCommand("7");
		} finally {
			// The shared Random is put back even when a command throws, so later draws are not
			// pinned.
			GameCanvas.random = random;
		}
		// The new enemy is appended at the old unitCount.
		CharacterSprite enemy = GameCanvas.actors[units];
		assertEquals(7, enemy.kind);
		assertEquals(8, enemy.actionId);
	}
}
