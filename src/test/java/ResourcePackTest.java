import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

// The pack format the game's data rests on: the index, text entries and getEntryBytes's compressed form.
public class ResourcePackTest extends GameTest {
	@BeforeClass
	public static void idle() throws Exception {
		// The sound prompt waits for a key; nothing in the game's loop reads packs or scripts there.
		waitState(-2);
	}

	@Test
	public void indexLookup() throws Exception {
		// 13 bytes: the size field holds a CR (0x0D), which must not end the entry.
		ResourcePack p = PackBytes.pack(new String[] {"a.s", "bb.txt", "c"},
				new byte[][] {new byte[13], new byte[5], new byte[3]});
		assertEquals(0, p.indexOf("/a.s"));
		assertEquals(1, p.indexOf("/bb.txt"));
		assertEquals(2, p.indexOf("/c"));
		// The request's first character is skipped, whatever it is; the request is trimmed.
		assertEquals(1, p.indexOf("xbb.txt"));
		assertEquals(2, p.indexOf("  /c "));
		assertEquals(-1, p.indexOf("bb.txt"));
		// Names match whole and case-sensitively.
		assertEquals(-1, p.indexOf("/BB.txt"));
		assertEquals(-1, p.indexOf("/bb"));
		assertEquals(-1, p.indexOf("/bb.txtx"));
		assertEquals(-1, p.indexOf("/d"));
		// Offsets are the running sum of the sizes.
		assertArrayEquals(new int[] {0, 13, 18}, p.entryOffsets);
	}

	@Test
	public void getTextAndScriptLines() throws Exception {
		ResourcePack p = PackBytes.pack(new String[] {"t.txt", "n.txt", "t.s"}, new byte[][] {
				// BOM, 'a', U+00E9 (2 bytes), U+4E2D (3 bytes), '!'
				PackBytes.bytes(0xEF, 0xBB, 0xBF, 'a', 0xC3, 0xA9, 0xE4, 0xB8, 0xAD, '!'),
				"xyz".getBytes("UTF-8"),
				// CR LF, a blank line, padding, a CR-only end and a last line with no CR.
				"\uFEFF:a=1\r\n\r\n  :b=a+1  \r:c=b*3".getBytes("UTF-8")});
		assertEquals("a\u00e9\u4e2d!", p.getText("/t.txt"));
		// The first character is dropped whether or not it is a BOM.
		assertEquals("yz", p.getText("/n.txt"));

		// loadText splits the text on CR and drops blank lines; the game's loop runs the lines.
		game.clearVariables();
		// The script is looked up in currentPack, so the test pack goes there before the command.
		GameCanvas.currentPack = p;
		game.executeCommand("1/t.s");
		waitFor("the script's end", new Condition() {
			public boolean holds() {
				// Script mode 5 is the finished script, as in untilFreePlay.
				return GameCanvas.scriptMode == 5;
			}
		});
		assertEquals(1, game.getVariableValue("a"));
		assertEquals(2, game.getVariableValue("b"));
		// c = b * 3 = 6 shows that the line after the CR-only end was split off and run.
		assertEquals(6, game.getVariableValue("c"));
	}

	@Test
	public void getBytes2RawAndCompressed() throws Exception {
		byte[] plain = PackBytes.bytes(1, 2, 3, 4, 5);
		// It starts 0A 0B 0C, but the fourth byte is 2E, not 21.
		byte[] sigB = PackBytes.bytes(0x0A, 0x0B, 0x0C, 0x2E, 'A', 'B');
		// The third byte is 0D, not 0C.
		byte[] near = PackBytes.bytes(0x0A, 0x0B, 0x0D, 0x21, 'A');
		// 0A 0B 0C 21, then LZSS: flags 0x17 = literal a, b, c, a reference, literal X. The reference
		// EE F3 is window offset 0xFEE (where writing starts, so the 'a') and 5 + 1 = 6 bytes, which
		// overlap the bytes it writes.
		byte[] lz = PackBytes.bytes(0x0A, 0x0B, 0x0C, 0x21, 0x17, 'a', 'b', 'c', 0xEE, 0xF3, 'X');
		ResourcePack p = PackBytes.pack(new String[] {"plain", "sigB", "near", "lz"},
				new byte[][] {plain, sigB, near, lz});
		// Without the exact header the entry comes back as it is stored.
		assertArrayEquals(plain, p.getEntryBytes("/plain"));
		assertArrayEquals(sigB, p.getEntryBytes("/sigB"));
		assertArrayEquals(near, p.getEntryBytes("/near"));
		// abc, then six bytes from offset 0xFEE that copy abc twice, then X: 3 + 6 + 1 = 10.
		// ISO-8859-1 maps each byte to one character.
		assertEquals("abcabcabcX", new String(p.getEntryBytes("/lz"), "ISO-8859-1"));
	}
}
