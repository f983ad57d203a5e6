/*
 * Boots poker.jad once and starts a new table before each test, with the player at seat 0, then
 * plays through the emulator. It covers a full hand, the player busting and being busted, the
 * leave prompt, the hold after a hide and show, and the table debug codes. The six seats' chips
 * plus the pot add up to 6000, which totalChips checks after play. Debug codes go through
 * Emulator.cheat, which holds the table first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TableTest {
    @BeforeClass
    public static void boot() {
        Emulator.start("poker.jad");
    }

    @Before
    public void sit() {
        Emulator.newTable();
    }

    private static int totalChips() {
        int total = GameState.pot;
        for (int j = 0; j < 6; j++)
            total += GameState.seats[j].chips;
        return total;
    }

    @Test
    public void aHandPlaysOutToTheShowdown() {
        // The sum of outcomes minus handsPlayed must grow by exactly one over the hand.
        int counted = GameState.wins + GameState.losses + GameState.pushes - GameState.handsPlayed;
        boolean[] seen = new boolean[8];
        for (int i = 0; GameState.phase != 7; i++) {
            assertTrue(i < 400);
            seen[GameState.phase] = true;
            // On the player's own turn in phases 3 to 6, while the seat is still in, the left
            // badge is 135 with no bet to meet and empty once a bet has been made.
            if (GameState.turnSeat == 0 && GameState.phase >= 3 && GameState.phase <= 6 && GameState.seats[0].state == 0)
                assertEquals(GameState.hasBet ? 0 : 135, InputHandler.keyAt(0));
            Emulator.press(Emulator.FIRE);
        }
        // Every phase from 1 to 6 must have come up before showdown phase 7.
        for (int p = 1; p <= 6; p++)
            assertTrue("phase " + p, seen[p]);
        assertEquals(6000, totalChips());
        assertEquals(0, GameState.pot);
        assertEquals(counted + 1, GameState.wins + GameState.losses + GameState.pushes - GameState.handsPlayed);
        boolean named = false;
        // The status line must end with one of the hand names, string ids 22 to 30.
        for (int id = 22; id <= 30; id++)
            named |= ResourceLoader.buffers[0].toString().endsWith(GameCanvas.regularFont.getString(id));
        assertTrue(ResourceLoader.buffers[0].toString(), named);
    }

    @Test
    public void theBustedPlayerEntersTheHighScores() {
        // The score recorded in the top slot once 3002 busts the player is expected to be this
        // 500.
        GameState.chips = 500;
        Emulator.cheat("3002");
        Emulator.playUntil(() -> GameState.phase == 8);
        assertEquals(0, GameCanvas.options[3]);
        assertEquals(500, GameCanvas.playerScores[0]);
        assertEquals(GameState.playerName, GameCanvas.playerNames[0]);
        assertEquals(GameCanvas.regularFont.getString(9), ResourceLoader.buffers[0].toString());
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> GameCanvas.screenState == 2);
    }

    @Test
    public void bustingTheOpponentsWinsTheTable() {
        Emulator.cheat("3001");
        // After 3001, play goes on until option 4 reads 2 at phase 3, where the pot holds 60.
        Emulator.playUntil(() -> GameCanvas.options[4] == 2 && GameState.phase == 3);
        assertEquals(60, GameState.pot);
        // Without the pot, the seats hold 6000 - 60 = 5940.
        assertEquals(6000 - 60, totalChips() - GameState.pot);
    }

    @Test
    public void theMenuAsksBeforeLeavingTheTable() {
        // 137 is Menu in the right soft slot. The first right soft press opens the prompt with 136
        // in the left slot, the second closes it, and right then left leaves for the front end.
        Emulator.waitFor(() -> InputHandler.keyAt(1) == 137);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(1, GameState.action);
        assertEquals(136, InputHandler.keyAt(0));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(0, GameState.action);
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> GameCanvas.screenState == 2);
    }

    @Test
    public void hiddenTheTableStaysLockedUntilFire() {
        Emulator.canvas.hideNotify();
        Emulator.canvas.showNotify();
        assertTrue(GameCanvas.stateLocked && GameCanvas.wasPaused);
        long clock = AppConfig.lastTime;
        // While the table is held, movement keys change nothing, not even AppConfig.lastTime.
        Emulator.press('8', '2', '2', '2');
        assertEquals(clock, AppConfig.lastTime);
        assertEquals(0, GameState.action);
        Emulator.press(Emulator.FIRE);
        assertFalse(GameCanvas.stateLocked || GameCanvas.wasPaused);
    }

    @Test
    public void tableCodesActOnTheTable() {
        // Codes 2008 and 2009 together set option 15 and the debug overlay. 3003 doubles seat 0's
        // chips and 3004 halves them again.
        Emulator.cheat("2008");
        Emulator.cheat("2009");
        assertTrue(GameCanvas.options[15] == 1 && GameState.showDebugInfo);
        int chips = GameState.seats[0].chips;
        Emulator.cheat("3003");
        assertEquals(2 * chips, GameState.seats[0].chips);
        Emulator.cheat("3004");
        assertEquals(chips, GameState.seats[0].chips);
        String name = GameState.seats[1].skin;
        // 7771 swaps seat 1's skin for the font string at its skinIndex. 7773 and 7779 set the
        // colour and card set to 1. 7777 writes the string at frameBase + 1 into text box buffer
        // 2.
        Emulator.cheat("7771");
        assertNotEquals(name, GameState.seats[1].skin);
        assertEquals(GameCanvas.regularFont.getString(GameState.seats[1].skinIndex), GameState.seats[1].skin);
        Emulator.cheat("7773");
        Emulator.cheat("7779");
        assertTrue(GameState.colorIndex == 1 && GameState.cardSetIndex == 1);
        Emulator.cheat("7777");
        assertEquals(GameCanvas.regularFont.getString(GameState.seats[0].frameBase + 1), ResourceLoader.buffers[2].toString());
    }
}
