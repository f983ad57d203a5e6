/*
 * Checks GameState.bestHand and GameState.award directly, without the emulator. cards parses names
 * like "Th" into suit * 13 + rank, and best scores a hand. emptyTable runs before each test: it
 * loads the English strings for the status line, sets all six seats to state 1 with no chips, and
 * empties the pot. In these tests a seat with state 0 is in the hand and state 1 is out of it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The showdown's rules: hand ranking and how the pot is shared. */
public class RankTest {
    private static int[] cards(String text) {
        String[] names = text.split(" ");
        int[] cards = new int[names.length];
        for (int i = 0; i < names.length; i++)
            cards[i] = "cdhs".indexOf(names[i].charAt(1)) * 13 + "23456789TJQKA".indexOf(names[i].charAt(0));
        return cards;
    }

    private static int best(String text) {
        // The number of names is passed as the card count, so both five-card and seven-card hands
        // can be scored.
        return GameState.bestHand(cards(text), text.split(" ").length);
    }

    @Before
    public void emptyTable() {
        GameCanvas.regularFont = new BitmapFont(1, "/fontregular.font");
        GameCanvas.regularFont.loadStrings("/en.utf8", 3);
        ResourceLoader.buffers[0] = new StringBuffer();
        for (int j = 0; j < 6; j++) {
            GameState.seats[j].state = 1;
            GameState.seats[j].chips = 0;
        }
        GameState.pot = 0;
        GameState.currentSeat = 0;
    }

    private static void seat(int j, int state, int put, String hole) {
        GameState.seats[j].state = state;
        GameState.seats[j].put = put;
        GameState.seats[j].cards = cards(hole);
        // Each stake is added to the pot, so the pot always equals the sum of the seats' puts.
        GameState.pot += put;
    }

    private static void board(String text) {
        System.arraycopy(cards(text), 0, GameState.board, 0, 5);
        GameState.boardCount = 5;
    }

    @Test
    public void categoriesRankFromStraightFlushToHighCard() {
        String[] hands = {"9h Th Jh Qh Kh", "9c 9d 9h 9s 2c", "9c 9d 9h 2s 2c", "2h 5h 9h Jh Kh", "5c 6d 7h 8s 9c",
                "9c 9d 9h 2s 3c", "9c 9d 2h 2s 3c", "9c 9d 2h 4s 3c", "Ac Qd 9h 4s 3c"};
        for (int i = 0; i < hands.length; i++)
            assertEquals(hands[i], 8 - i, best(hands[i]) >> 20);
        for (int i = 1; i < hands.length; i++)
            assertTrue(best(hands[i - 1]) > best(hands[i]));
    }

    @Test
    public void theAceLowStraightIsLowestAndKickersDecide() {
        assertEquals(4, best("Ac 2d 3h 4s 5c") >> 20);
        // A-2-3-4-5 is a straight that ranks below the 6-high one. The aces hands are decided by
        // the first kicker, K over Q. Suits never change a score.
        assertTrue(best("Ac 2d 3h 4s 5c") < best("2d 3h 4s 5c 6c"));
        assertTrue(best("Ac Ad Kh 4s 3c") > best("Ac Ad Qh Js Tc"));
        assertTrue(best("Kc Kd 4h 4s Ac") > best("Kc Kd 3h 3s Ac"));
        assertEquals(best("Ac Ad Kh 4s 3c"), best("As Ah Kd 4c 3d"));
    }

    @Test
    public void theBestFiveOfSevenCount() {
        // Two extra kings don't beat the flush, and extra cards beside a straight don't change its
        // score.
        assertEquals(best("2h 5h 9h Jh Kh"), best("2h 5h 9h Jh Kh Kc Kd"));
        assertEquals(best("3c 4d 5h 6s 7c"), best("3c 4d 5h 6s 7c Kd 2h"));
    }

    @Test
    public void tiesSplitThePotAndTheOddChipGoesToTheFirst() {
        board("Tc Jd Qh Ks Ac");
        seat(0, 0, 50, "2c 3d");
        seat(1, 0, 50, "2d 3h");
        seat(2, 1, 51, "4c 5d");
        int pushes = GameState.pushes;
        GameState.award();
        // The pot is 151. Seats 0 and 1 tie on the board's straight, and seat 2 is out. 151 / 2
        // gives 75 each, and the odd chip goes to seat 0, the first seat.
        assertEquals(76, GameState.seats[0].chips);
        assertEquals(75, GameState.seats[1].chips);
        assertEquals(pushes + 1, GameState.pushes);
        assertEquals("SPLIT STRAIGHT", ResourceLoader.buffers[0].toString());
    }

    @Test
    public void anAllInSeatWinsOnlyWhatItCovered() {
        board("2c 7d 9h Js Kc");
        seat(0, 0, 20, "Kd Kh");
        seat(1, 0, 100, "Ac Ad");
        seat(2, 0, 100, "3c 4d");
        int wins = GameState.wins;
        GameState.award();
        // Seat 0's three kings cover only 20 from each of three seats, so it wins 60. The other 80
        // + 80 go to seat 1's aces, which beat seat 2, for 160, leaving no pot.
        assertEquals(60, GameState.seats[0].chips);
        assertEquals(160, GameState.seats[1].chips);
        assertEquals(0, GameState.seats[2].chips + GameState.pot);
        assertEquals(wins + 1, GameState.wins);
    }

    @Test
    public void theLastSeatInTakesThePot() {
        GameState.boardCount = 0;
        seat(1, 0, 20, "2c 3d");
        seat(2, 1, 40, "Ac Ad");
        seat(0, 1, 10, "Kc Kd");
        int losses = GameState.losses;
        GameState.award();
        // Seat 1 is the only seat still in, so it takes the whole 70 without a board. Seat 0, the
        // player, folded and counts a loss.
        assertEquals(70, GameState.seats[1].chips);
        assertEquals(losses + 1, GameState.losses);
    }
}
