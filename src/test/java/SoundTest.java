import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

// Job 15: sound on and off from the title and the pause menu, and the SND record written on exit.
public class SoundTest extends GameTest {
	@Test
	public void soundOnOffAndRecordOnExit() throws Exception {
		toTitle(true);
		assertEquals(Player.STARTED, game.bgmPlayer.getState());
		// Title: 声音 switches it off, and its label row follows.
		press(-2);
		press(-2);
		press(-5);
		assertEquals(0, GameCanvas.soundOn);
		assertTrue(game.bgmPlayer.getState() != Player.STARTED);
		frames(2);
		assertEquals(36, GameCanvas.titleMenuOffsets[2]);
		// In play, the pause menu's 声音 switches it back on.
		press(-1);
		press(-1);
		press(-5);
		waitState(9);
		untilFreePlay();
		press(-7);
		waitState(11);
		press(-2);
		press(-5);
		assertEquals(1, GameCanvas.soundOn);
		assertEquals(Player.STARTED, game.bgmPlayer.getState());
		// Quit to the title and exit: the setting is stored in SND.
		press(-2);
		press(-2);
		press(-5);
		toTitleMenu();
		press(-1);
		// 退出游戏 ends the MIDlet while the key is down, so no release follows.
		key(true, -5);
		waitFor("the exit", new Condition() {
			public boolean holds() {
				return iApp.instance == null;
			}
		});
		// false: a missing SND store throws rather than being made empty.
		RecordStore snd = RecordStore.openRecordStore("SND", false);
		// 1 in the first byte is the sound left on at the pause menu.
		assertEquals(1, snd.getRecord(1)[0]);
	}
}
