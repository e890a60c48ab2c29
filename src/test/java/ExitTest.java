import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Job 16: the phone ends the game (destroyApp): the sound setting is kept and the music released.
public class ExitTest extends GameTest {
	@Test
	public void hostEndsTheGame() throws Exception {
		toFreePlay();
		// The host's destroyApp call. toTitle(false) switched sound off, so the stored SND byte
		// must read 0.
		MIDletBridge.getMIDletAccess().destroyApp(true);
		assertNull(game.bgmPlayer);
		assertEquals(0, RecordStore.openRecordStore("SND", false).getRecord(1)[0]);
	}
}
