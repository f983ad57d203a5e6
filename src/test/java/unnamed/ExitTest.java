/*
 * Boots the game, sets the last high-score name, and picks main menu entry 6. The MIDlet must end,
 * and a reload must bring the name back, which shows the exit saved it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitSavesAndEndsTheMidlet() {
        Emulator.start("poker.jad");
        Emulator.toMain();
        GameCanvas.playerNames[9] = "LAST";
        Emulator.choose(6);
        Emulator.waitFor(() -> GameCanvas.tableView == null);
        assertNotSame(GameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
        // Clearing the name first leaves the reload as the only way it can come back.
        GameCanvas.playerNames[9] = null;
        GameCanvas.loadProgress(false);
        assertEquals("LAST", GameCanvas.playerNames[9]);
    }
}
