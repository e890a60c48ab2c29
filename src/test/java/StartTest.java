import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Job 1: iApp started in the host ends at the start-up protection, whose data block is not shipped.
public class StartTest {
	@Test
	public void iAppEndsAtTheProtection() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "iApp"});
		// Destroyed: the host has gone back to its launcher, and no game canvas was made.
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof iApp);
		// A game canvas here would mean the start went past the protection.
		assertNull(iApp.game);
	}
}
