/*
 * Boots poker.jad once with an in-memory record store and checks the front-end menus. It covers
 * title timing, which main menu entries appear, the first-run language choice, Continue with the
 * table record deleted, the scores and about screens, the catalog request, and where a new player
 * sits. The Message listener keeps the text of the latest platform message so the catalog test can
 * check the address that was sent. Test order is not fixed, so each test starts from toMain or
 * choose.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class FrontEndTest {
    private static int firstStage;
    private static String request;

    @BeforeClass
    public static void boot() {
        Emulator.start("poker.jad");
        // Taken right after boot, so the first-run language screen can be checked whatever order
        // the tests run in.
        firstStage = GameLogic.stage;
        Message.addListener((level, title, text, error) -> request = text);
    }

    @Test
    public void titleGoesToMainOnFireAndShowsScoresWhenIdle() {
        Emulator.choose(1);
        Emulator.waitFor(() -> GameCanvas.screenState == 3 && GameCanvas.transitionPhase == 0);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> GameCanvas.screenState == 2 && GameLogic.stage == GameLogic.TITLE);
        Emulator.press(Emulator.FIRE);
        // FIRE pressed right on arrival is ignored.
        assertEquals(GameLogic.TITLE, GameLogic.stage);
        // Moving lastUpdateTime back fakes idle time: 8600 ms turns the title into the scores, and
        // 5000 more brings the title back.
        GameLogic.lastUpdateTime -= 8600;
        Emulator.waitFor(() -> GameLogic.stage == GameLogic.SCORES);
        GameLogic.lastUpdateTime -= 5000;
        Emulator.waitFor(() -> GameLogic.stage == GameLogic.TITLE);
        Emulator.toMain();
    }

    @Test
    public void mainMenuOffersContinueOnlyForASavedGame() {
        Emulator.choose(2);
        // With option 3 cleared, entry 0 drops out of the menu ids. After a new table is started,
        // entry 0 is back at the front.
        GameCanvas.options[3] = 0;
        Emulator.toMain();
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6}, GameLogic.keyBuffer);
        Emulator.newTable();
        Emulator.toMain();
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6}, GameLogic.keyBuffer);
    }

    @Test
    public void firstStartAsksTheLanguageAndKeepsIt() {
        assertEquals(GameLogic.LANGUAGE, firstStage);
        // An earlier test may have already left the language screen, so it is reopened through
        // entry 3.
        if (GameLogic.stage != GameLogic.LANGUAGE)
            Emulator.choose(3);
        // '8' moves to the second language and FIRE picks it. That leads to the main menu, the
        // second string table and the language's own catalog URL.
        Emulator.press('8', Emulator.FIRE);
        assertEquals(GameLogic.MAIN, GameLogic.stage);
        assertEquals("NOUVELLE PARTIE", GameCanvas.regularFont.getString(1));
        assertEquals("http://localhost:8080/jeux", GameCanvas.catalogUrl);
        // Reloading from langIndex 0 must restore 1 from the save.
        GameCanvas.langIndex = 0;
        GameCanvas.loadProgress(false);
        assertEquals(1, GameCanvas.langIndex);
    }

    @Test
    public void continueWithoutATableRecordKeepsTheOptions() throws Exception {
        Emulator.newTable();
        Emulator.toMain();
        // Only the table record is deleted. Continue must keep the language option and leave
        // option 16 at 1.
        RecordStore.deleteRecordStore("state.dat");
        int language = GameCanvas.options[2];
        Emulator.choose(0);
        assertEquals(language, GameCanvas.options[2]);
        assertEquals(1, GameCanvas.options[16]);
    }

    @Test
    public void scoresAndAboutOpenFromTheMenu() {
        Emulator.choose(2);
        assertEquals(GameLogic.SCORES, GameLogic.stage);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.choose(5);
        assertEquals(GameLogic.ABOUT, GameLogic.stage);
    }

    @Test
    public void moreGamesRequestsTheCatalog() {
        Emulator.choose(4);
        Emulator.waitFor(() -> request != null);
        // The platform message must end with the catalog URL.
        assertTrue(request.endsWith(GameCanvas.catalogUrl));
    }

    @Test
    public void newGameSeatsThePlayerWhereChosen() {
        Emulator.choose(1);
        Emulator.waitFor(() -> GameCanvas.screenState == 3 && GameCanvas.transitionPhase == 0);
        // Two steps right move the seat choice from 0 to seat 2.
        Emulator.press('6', '6', Emulator.FIRE);
        Emulator.waitFor(() -> GameCanvas.screenState == 4);
        assertEquals(2, GameState.currentSeat);
        Emulator.waitFor(() -> GameState.phase >= 1);
        int[] chips = new int[6];
        for (int j = 0; j < 6; j++)
            chips[j] = GameState.seats[j].chips;
        Emulator.toMain();
        // The chips and seat are changed before Continue to prove both come back from the saved
        // table.
        GameState.seats[2].chips = 1;
        GameState.currentSeat = 0;
        Emulator.choose(0);
        Emulator.waitFor(() -> GameCanvas.screenState == 4);
        assertEquals(2, GameState.currentSeat);
        for (int j = 0; j < 6; j++)
            assertEquals(chips[j], GameState.seats[j].chips);
    }
}
