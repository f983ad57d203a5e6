/*
 * Boots the full game from poker.jad once and checks start-up through the emulator. It covers the
 * white logo frame, the saved language choosing the string table, a hide and show holding the game
 * until FIRE, and the debug codes. All tests share one running MIDlet, so state left by one test
 * can be seen by the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BootTest {
    @BeforeClass
    public static void boot() {
        Emulator.start("poker.jad");
    }

    @Test
    public void bootShowsTheLogoThenTheFrontEnd() {
        assertEquals(0xFFFFFF, Emulator.logoPixel);
        // The logo pixel was white, and at the front end the same pixel is not.
        assertNotEquals(0xFFFFFF, Emulator.pixel());
        assertTrue(GameCanvas.options[1] == 1 && GameCanvas.langCodes.length == 2);
    }

    @Test
    public void savedLanguagePicksTheStrings() {
        assertEquals("PLAYER", GameCanvas.regularFont.getString(488));
        GameCanvas.options[2] = 2;
        // After a save and a reset of langIndex to 0, loadProgress must take the language from the
        // record, so the reloaded fonts return the second table's string.
        GameCanvas.saveProgress(false);
        GameCanvas.langIndex = 0;
        GameCanvas.loadProgress(false);
        GameCanvas.loadFonts();
        assertEquals("JOUEUR", GameCanvas.regularFont.getString(488));
    }

    @Test
    public void resumeHoldsTheGameUntilFire() {
        Emulator.toMain();
        Emulator.canvas.hideNotify();
        Emulator.canvas.showNotify();
        // While the game is held, '8' must not move the menu cursor. After FIRE releases it, the
        // same key moves the cursor to 1.
        Emulator.press('8');
        assertTrue(GameCanvas.hidden && GameCanvas.splashShown);
        assertEquals(0, GameCanvas.actionIndex);
        Emulator.press(Emulator.FIRE);
        assertFalse(GameCanvas.hidden || GameCanvas.splashPending);
        assertEquals(GameLogic.MAIN, GameLogic.stage);
        Emulator.press('8');
        assertEquals(1, GameCanvas.actionIndex);
    }

    @Test
    public void debugCodesShowFrameRateAndMemory() {
        Emulator.choose(5);
        // A code typed before the '#1938' unlock does nothing. After the unlock, the later codes
        // turn both displays on.
        Emulator.type("#2005");
        assertFalse(GameCanvas.showFps);
        Emulator.type("#1938#2005#2006#2007");
        assertTrue(GameCanvas.showFps && GameCanvas.showMemoryInfo);
    }
}
