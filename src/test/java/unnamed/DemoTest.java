/*
 * Runs the demo build from poker-demo.jad. Tests run in name order because the reset test ends the
 * MIDlet, so it must come after the table test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest {
    @BeforeClass
    public static void boot() {
        Emulator.start("poker-demo.jad");
    }

    @Test
    public void demoEndsWhenTheOpponentsAreOut() {
        Emulator.newTable();
        assertTrue(GameCanvas.demoMode);
        // Code 3001 puts the opponents out, so FIRE plays on to phase 8, where the status line
        // shows string 21 and options 3 and 4 read 0 and 1.
        Emulator.cheat("3001");
        Emulator.playUntil(() -> GameState.phase == 8);
        assertEquals(GameCanvas.regularFont.getString(21), ResourceLoader.buffers[0].toString());
        assertEquals(0, GameCanvas.options[3]);
        assertEquals(1, GameCanvas.options[4]);
    }

    @Test
    public void resetCodeClearsTheSavesAndExits() {
        Emulator.toMain();
        // The score is raised before the reset so the reload can show that it was replaced by the
        // default 100.
        GameCanvas.playerScores[0] = 900;
        Emulator.cheat("9999");
        Emulator.waitFor(() -> GameCanvas.tableView == null);
        assertNotSame(GameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
        // The fields are set again so that only loadProgress, reading the cleared saves, can bring
        // them back to their defaults.
        GameCanvas.playerScores[0] = 0;
        GameCanvas.options[2] = 2;
        GameCanvas.loadProgress(false);
        assertEquals(100, GameCanvas.playerScores[0]);
        assertEquals(0, GameCanvas.options[2] + GameCanvas.options[3] + GameCanvas.options[9] + GameState.wins);
    }
}
