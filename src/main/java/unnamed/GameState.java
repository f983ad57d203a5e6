/*
 * Plays a six-seat fixed-limit hold'em table kept entirely in static state. tick runs each frame:
 * it handles the leave prompt and the player's turn from input, and otherwise calls step every
 * STEP_MILLIS. step moves through the phases: 0 new hand, 1 blinds, 2 deal, 3 to 6 the four
 * betting rounds, 7 showdown hold and 8 end of game. act, advance and award carry the betting and
 * payout, using rankFive and bestHand to score hands. Messages go through
 * ResourceLoader.buffers[0], and draw renders the whole table from the same fields. save and load
 * must read and write the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState {
    /**
     * One of the six seats, reused from hand to hand and never reallocated.
     */
    public static final class Seat {
        // -1 empty, 0 in the hand, 1 folded, 2 out of chips.
        public int state = -1;
        public int chips;
        // Put in during this betting round, and during the whole hand.
        public int bet;
        /**
         * The whole-hand stake. award uses it to split side pots and consumes it layer by layer.
         */
        int put;
        public boolean acted;
        /**
         * Cards are 0 to 51: card % 13 indexes RANKS and card / 13 indexes SUITS. For example, 25
         * is rank 12 and suit 1, which draws as "Ad".
         */
        public int[] cards = new int[2];
        // The string id of the seat's name, and the name.
        public int skinIndex;
        public String skin;
        public int frameBase;
    }

    public static final class Layout {
        public int left;
        public int top;
        public int width;
        public int height;

        Layout(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Values passed to act; decide returns one of them.
     */
    private static final int FOLD = 0;
    private static final int CALL = 1;
    private static final int RAISE = 2;
    /**
     * The delay between automatic steps, timed against AppConfig.lastTime.
     */
    private static final int STEP_MILLIS = 500;
    private static final String RANKS = "23456789TJQKA";
    private static final String SUITS = "cdhs";
    /**
     * Felt colours chosen by colorIndex, which must stay below 16.
     */
    private static final int[] FELT = {0x0A5A2A, 0x0A4A5A, 0x5A1A1A, 0x2A2A6A, 0x4A3A1A, 0x1A5A4A, 0x5A2A5A, 0x3A3A3A,
            0x0A6A1A, 0x1A3A6A, 0x6A3A0A, 0x2A4A2A, 0x4A1A3A, 0x0A3A3A, 0x5A5A1A, 0x1A1A3A};

    // The six seat boxes on 176x208.
    public static Layout[] layouts = {new Layout(60, 162, 56, 26), new Layout(0, 104, 56, 26),
            new Layout(0, 36, 56, 26), new Layout(60, 2, 56, 26), new Layout(120, 36, 56, 26),
            new Layout(120, 104, 56, 26)};
    // The soft-key badge size.
    public static int badgeWidth = 44;
    public static int badgeHeight = 16;
    public static Seat[] seats = new Seat[6];
    /**
     * Each seat's two candidate name string ids, {100 + 2j, 101 + 2j}; reset picks one at random,
     * for example 104 or 105 for seat 2.
     */
    public static int[][] seatLimits = new int[6][];
    /**
     * Image indices of the two face-up card sets; cardSetIndex picks one.
     */
    public static int[] cardSets = {6, 7};
    public static int cardSetIndex;
    public static int colorIndex;
    public static int currentSeat;
    /**
     * -1 means no seat is to act.
     */
    public static int turnSeat = -1;
    public static int phase;
    /**
     * 1 while the leave-the-table prompt is shown, otherwise 0; every setPhase clears it.
     */
    public static int action;
    public static int pot;
    public static boolean inProgress;
    public static boolean dealing;
    public static boolean paused;
    public static boolean animating;
    public static boolean allIn;
    public static boolean hasBet;
    public static String playerName;
    /**
     * Counters for the player: award adds to them after every hand.
     */
    public static int handsPlayed;
    public static int wins;
    public static int losses;
    public static int pushes;
    /**
     * The player's total winnings over all hands, not the stack; it is the score entered at game
     * over.
     */
    public static int chips;
    public static int musicVolume = 50;
    public static int sfxVolume = 50;
    public static boolean showDebugInfo;
    public static boolean loaded;
    private static int dealer;
    private static int currentBet;
    /**
     * Raises in the current betting round, capped at 3 by act and decide.
     */
    private static int raises;
    /**
     * A shuffled permutation of 0..51; deckIndex is the next card to deal.
     */
    private static int[] deck = new int[52];
    private static int deckIndex;
    static int[] board = new int[5];
    static int boardCount;

    static {
        for (int j = 0; j < 6; j++) {
            seats[j] = new Seat();
            // Runs once at class load, so the seats exist before reset or load touches them.
            seatLimits[j] = new int[]{100 + 2 * j, 101 + 2 * j};
        }
    }

    public static void reset() {
        // A new table at the level: every seat in with 1000 chips and a name from its range.
        for (int j = 0; j < 6; j++) {
            Seat s = seats[j];
            s.state = 0;
            s.chips = 1000;
            s.skinIndex = seatLimits[j][0] + GameCanvas.random.nextInt(2);
            name(j);
        }
        // The dealer starts at a random seat; newHand moves it to the next live seat before the
        // blinds are posted.
        dealer = GameCanvas.random.nextInt(6);
        GameCanvas.statesInitialized = true;
    }

    /**
     * The player's seat shows playerName and every other seat shows the string of its skinIndex,
     * so the fonts' string table must already be loaded.
     */
    private static void name(int j) {
        Seat s = seats[j];
        s.frameBase = s.skinIndex;
        s.skin = j == currentSeat ? playerName : GameCanvas.regularFont.getString(s.skinIndex);
    }

    public static void prepare() {
        ResourceLoader.load(cardSets);
    }

    /**
     * Restarting the step clock makes the first automatic step of the new phase wait a full
     * STEP_MILLIS.
     */
    public static void setPhase(int p) {
        phase = p;
        action = 0;
        AppConfig.lastTime = System.currentTimeMillis();
    }

    /**
     * Written order: level, player seat, dealer, then state, chips and skinIndex for each seat.
     * load reads exactly this order.
     */
    public static void save(DataOutputStream output) throws IOException {
        output.writeInt(GameCanvas.options[4]);
        output.writeInt(currentSeat);
        output.writeInt(dealer);
        for (int j = 0; j < 6; j++) {
            output.writeInt(seats[j].state);
            output.writeInt(seats[j].chips);
            output.writeInt(seats[j].skinIndex);
        }
    }

    public static void load(DataInputStream input) throws IOException {
        GameCanvas.options[4] = input.readInt();
        currentSeat = input.readInt();
        dealer = input.readInt();
        for (int j = 0; j < 6; j++) {
            seats[j].state = input.readInt();
            seats[j].chips = input.readInt();
            seats[j].skinIndex = input.readInt();
        }
        // Names are rebuilt only after every seat and currentSeat are read, since name depends on
        // both.
        for (int j = 0; j < 6; j++)
            name(j);
    }

    /**
     * Called once per frame.
     */
    public static void tick() {
        if (GameCanvas.stateLocked) {
            // Nothing moves until FIRE or Continue.
            if (InputHandler.pressed(4096) != 0 || InputHandler.pressed(1) != 0 && InputHandler.keyAt(0) == 138) {
                GameCanvas.stateLocked = false;
                GameCanvas.wasPaused = false;
                GameCanvas.screenDirty = true;
            }
            return;
        }
        boolean fire = InputHandler.pressed(4096) != 0;
        boolean left = InputHandler.pressed(1) != 0;
        boolean back = InputHandler.pressed(2) != 0 && InputHandler.keyAt(1) == 134;
        boolean next = fire || left && InputHandler.keyAt(0) == 138;
        // Packs phase, turnSeat and action into one int to detect a change. turnSeat runs from -1
        // to 5 and action is 0 or 1, so each phase spans less than 64 and values never collide.
        // For example, phase 3, seat 2, action 0 gives 208.
        int before = phase * 64 + turnSeat * 8 + action;
        int actions = raises;
        // The right soft key, or Back while the player is all in, opens the leave prompt.
        if (KeyState.rightSoftPressed || back && allIn && action == 0) {
            KeyState.rightSoftPressed = false;
            action = 1;
        } else if (action == 1) {
            // LEAVE THE TABLE?: Yes leaves to the menu, No goes back to the hand.
            if (fire || left) {
                GameCanvas.saveProgress(false);
                GameCanvas.beginTransition(2);
            } else if (back)
                action = 0;
        } else if (phase == 8) {
            // After game over, any continue key leaves through transition 2.
            if (next)
                GameCanvas.beginTransition(2);
        } else if (phase == 7) {
            // The showdown stays on screen until the player continues, then a new hand starts.
            if (next)
                setPhase(0);
        } else if (phase >= 3 && turnSeat == currentSeat && canAct(turnSeat)) {
            // The player's turn: FIRE checks or calls, '2' raises, '8' folds, the Check soft key checks.
            if (fire || left && InputHandler.keyAt(0) == 135)
                act(turnSeat, CALL);
            else if (InputHandler.pressed(512) != 0)
                act(turnSeat, RAISE);
            else if (InputHandler.pressed(32768) != 0)
                act(turnSeat, FOLD);
        } else if (next || System.currentTimeMillis() - AppConfig.lastTime >= STEP_MILLIS) {
            // Every other case, including the player's turn when they cannot act, runs one
            // automatic step, either on a continue key or once STEP_MILLIS has passed.
            AppConfig.lastTime = System.currentTimeMillis();
            step();
        }
        // The flags and soft keys are refreshed only when the phase, turn, prompt or raise count
        // changed.
        if (before != phase * 64 + turnSeat * 8 + action || actions != raises) {
            Seat player = seats[currentSeat];
            boolean playerTurn = phase >= 3 && phase <= 6 && turnSeat == currentSeat && canAct(turnSeat);
            // allIn means the player is still in the hand with no chips, so the hand runs on
            // without waiting for them.
            allIn = phase >= 1 && phase <= 6 && player.state == 0 && player.chips == 0;
            inProgress = phase <= 6 && !playerTurn && !allIn;
            dealing = phase == 2;
            paused = phase >= 7;
            hasBet = currentBet > 0;
            if (turnSeat >= 0)
                GameCanvas.tableView.selectSeat(turnSeat);
            else
                GameCanvas.tableView.release();
            GameCanvas.updateTableActions();
        }
    }

    /**
     * step dispatches on phase. In the betting phases, the seat to act plays by decide; if no seat
     * can act, advance is called from the dealer.
     */
    private static void step() {
        if (phase == 0)
            newHand();
        else if (phase == 1) {
            // Blinds 10L and 20L; turnSeat holds the big blind until the deal.
            int small = nextLive(dealer);
            turnSeat = nextLive(small);
            // options[4] is the level, and the blinds scale with it: for example, level 2 gives a
            // big blind of 40 and a small blind of 20. bet caps both at the seat's chips.
            currentBet = 20 * GameCanvas.options[4];
            bet(seats[small], currentBet >> 1);
            bet(seats[turnSeat], currentBet);
            setPhase(2);
        } else if (phase == 2) {
            // An inside-out shuffle: each i is placed at a random k from 0 to i and the card at k
            // moves to i, which yields a random permutation of 0..51.
            for (int i = 0; i < 52; i++) {
                int k = GameCanvas.random.nextInt(i + 1);
                deck[i] = deck[k];
                deck[k] = i;
            }
            deckIndex = 0;
            // Two passes, so every live seat gets its first card before any seat gets its second.
            for (int c = 0; c < 2; c++)
                for (int j = 0; j < 6; j++)
                    if (seats[j].state == 0)
                        seats[j].cards[c] = deck[deckIndex++];
            setPhase(3);
            raises = 0;
            // The first round opens after the big blind. The big blind has not acted, so nextToAct
            // comes back to it even when no one raised.
            turnSeat = nextToAct(turnSeat);
        } else if (turnSeat >= 0 && canAct(turnSeat))
            act(turnSeat, decide(turnSeat));
        else
            advance(dealer);
    }

    /**
     * Seats at zero chips are marked out (state 2) before anything else.
     */
    private static void newHand() {
        for (int j = 0; j < 6; j++)
            if (seats[j].chips == 0 && seats[j].state != -1)
                seats[j].state = 2;
        // Counts the opponents not marked out.
        int others = 0;
        for (int j = 0; j < 6; j++)
            if (j != currentSeat && seats[j].state != 2)
                others++;
        if (seats[currentSeat].state == 2 || others == 0 && GameCanvas.demoMode) {
            // GAME OVER, or DEMO OVER: the score enters the table and no game is left to continue.
            GameCanvas.options[3] = 0;
            int position = GameCanvas.insertScore(chips);
            if (position >= 0)
                GameCanvas.playerNames[position] = playerName;
            GameCanvas.saveProgress(false);
            status(GameCanvas.regularFont.getString(seats[currentSeat].state == 2 ? 9 : 21));
            turnSeat = -1;
            setPhase(8);
            return;
        }
        // The player outlasted every opponent: the level rises and a full new table is seated.
        if (others == 0) {
            GameCanvas.options[4]++;
            reset();
            status(GameCanvas.regularFont.getString(10) + " " + GameCanvas.regularFont.getString(11) + " " + GameCanvas.options[4]);
        }
        GameCanvas.saveProgress(true);
        GameCanvas.saveProgress(false);
        // Seats that are out stay out; every other seat, folded or not, rejoins, and all stakes
        // are cleared.
        for (int j = 0; j < 6; j++) {
            Seat s = seats[j];
            if (s.state != 2)
                s.state = 0;
            s.bet = 0;
            s.put = 0;
            s.acted = false;
        }
        pot = 0;
        boardCount = 0;
        currentBet = 0;
        dealer = nextLive(dealer);
        turnSeat = -1;
        handsPlayed++;
        setPhase(1);
    }

    /**
     * Searches clockwise from the seat after from, for example 5, 0, 1, 2, 3, 4 when from is 4. It
     * returns from itself when no seat is in the hand.
     */
    private static int nextLive(int from) {
        for (int k = 1; k <= 6; k++)
            if (seats[(from + k) % 6].state == 0)
                return (from + k) % 6;
        return from;
    }

    private static boolean canAct(int j) {
        return seats[j].state == 0 && seats[j].chips > 0;
    }

    /**
     * Returns the first seat after from that can act and either has not acted or is below the
     * current bet, or -1 when the round is complete. Seats with no chips are skipped, so an all-in
     * seat never acts again.
     */
    private static int nextToAct(int from) {
        for (int k = 1; k <= 6; k++) {
            int j = (from + k) % 6;
            if (canAct(j) && (!seats[j].acted || seats[j].bet < currentBet))
                return j;
        }
        return -1;
    }

    /**
     * The amount is capped at the seat's chips, so a short stack goes all in. put tracks the
     * whole-hand stake for side pots.
     */
    private static void bet(Seat s, int amount) {
        amount = Math.min(amount, s.chips);
        s.chips -= amount;
        s.bet += amount;
        s.put += amount;
        pot += amount;
    }

    private static int betSize() {
        // Fixed limit: the big blind before and on the flop, twice that on the turn and river.
        return (phase >= 5 ? 40 : 20) * GameCanvas.options[4];
    }

    /**
     * A raise counts only under the cap of 3 and when the seat has more chips than the call costs;
     * otherwise it falls through to a call. The status word is 13 for a fold, 16 for a raise, 14
     * when nothing was owed and 15 otherwise; 19 replaces it when the seat ends with no chips.
     */
    private static void act(int j, int choice) {
        Seat s = seats[j];
        int word = 15;
        if (choice == FOLD) {
            s.state = 1;
            word = 13;
        } else if (choice == RAISE && raises < 3 && s.chips > currentBet - s.bet) {
            raises++;
            currentBet += betSize();
            word = 16;
        } else if (currentBet == s.bet)
            word = 14;
        // A folded seat pays nothing. Otherwise the seat pays up to currentBet, which a raise has
        // already increased: for example, at level 1 in phase 3, currentBet 20 and bet 0, a raise
        // makes currentBet 40 and the seat pays 40.
        if (s.state == 0)
            bet(s, currentBet - s.bet);
        s.acted = true;
        status(s.skin + " " + GameCanvas.regularFont.getString(s.chips == 0 && s.state == 0 ? 19 : word));
        advance(j);
    }

    private static int live() {
        // The seats still in the hand.
        int live = 0;
        for (int j = 0; j < 6; j++)
            if (seats[j].state == 0)
                live++;
        return live;
    }

    /**
     * from is the seat that just acted, or the dealer when no seat could act.
     */
    private static void advance(int from) {
        if (live() <= 1) {
            // All but one folded: the pot goes to that seat.
            award();
            turnSeat = -1;
            // Phase 0 starts the next hand on the following step, with no showdown hold.
            setPhase(0);
            return;
        }
        turnSeat = nextToAct(from);
        if (turnSeat >= 0)
            return;
        // After the last round, the pot is paid at showdown and phase 7 waits for the player.
        if (phase == 6) {
            award();
            setPhase(7);
            return;
        }
        // The round is over: the next street, dealt from the deck.
        setPhase(phase + 1);
        // Phase 4 deals three board cards and phases 5 and 6 deal one each, taken from the deck
        // after the hole cards.
        int cards = phase == 4 ? 3 : 1;
        for (int c = 0; c < cards; c++)
            board[boardCount++] = deck[deckIndex++];
        for (int j = 0; j < 6; j++) {
            seats[j].bet = 0;
            seats[j].acted = false;
        }
        currentBet = 0;
        raises = 0;
        // Each later round opens with the first eligible seat after the dealer.
        turnSeat = nextToAct(dealer);
    }

    private static int decide(int j) {
        // Strength from the cards (0 to about 24), weighed against the bet to call with a random draw.
        Seat s = seats[j];
        int strength;
        if (boardCount == 0) {
            int a = s.cards[0] % 13;
            int b = s.cards[1] % 13;
            // For example, two aces (rank 12) give 4 + 12 / 4 = 7. Unsuited ranks 0 and 1 give (0
            // + 1) / 8 = 0.
            strength = a == b ? 4 + a / 4 : (a + b) / 8 + (s.cards[0] / 13 == s.cards[1] / 13 ? 1 : 0);
        } else
            strength = (handScore(j) >> 20) * 3;
        int draw = strength + GameCanvas.random.nextInt(10);
        if (draw >= 12 && raises < 3)
            return RAISE;
        // A check is always taken when it is free. Otherwise the draw must reach 4 plus the number
        // of bet sizes owed: for example, owing 40 with a bet size of 20 needs a draw of 6 or
        // more.
        if (currentBet == s.bet || draw >= 4 + (currentBet - s.bet) / betSize())
            return CALL;
        return FOLD;
    }

    /**
     * Combines the hole cards with the board dealt so far. With fewer than five cards in total,
     * bestHand returns -1.
     */
    static int handScore(int j) {
        int[] cards = new int[7];
        cards[0] = seats[j].cards[0];
        cards[1] = seats[j].cards[1];
        System.arraycopy(board, 0, cards, 2, boardCount);
        return bestHand(cards, boardCount + 2);
    }

    /**
     * Tries every subset of the n cards as a bitmask and ranks only those with exactly five. For
     * example, 7 cards give 128 masks, of which 21 are ranked. It returns -1 when n is below 5.
     */
    static int bestHand(int[] cards, int n) {
        // The best five of n cards.
        int best = -1;
        int[] five = new int[5];
        for (int mask = 0; mask < 1 << n; mask++) {
            int k = 0;
            for (int i = 0; i < n; i++)
                if ((mask >> i & 1) != 0) {
                    if (k < 5)
                        five[k] = cards[i];
                    k++;
                }
            if (k == 5)
                best = Math.max(best, rankFive(five));
        }
        return best;
    }

    static int rankFive(int[] five) {
        // Category (0 high card .. 8 straight flush) << 20, then the ranks by count and rank, 4 bits each.
        int[] count = new int[13];
        int ranks = 0;
        boolean flush = true;
        for (int i = 0; i < 5; i++) {
            count[five[i] % 13]++;
            ranks |= 1 << five[i] % 13;
            flush &= five[i] / 13 == five[0] / 13;
        }
        int straight = -1;
        // A straight is five consecutive rank bits, with top as its highest rank.
        for (int top = 12; top >= 4 && straight < 0; top--)
            if ((ranks >> top - 4 & 31) == 31)
                straight = top;
        // 0x100F sets bits 0 to 3 and bit 12, that is ranks 2 to 5 plus the ace, which scores as a
        // straight topped by rank 3.
        if (ranks == 0x100F)
            straight = 3;
        int key = 0;
        int pattern = 0;
        // Ranks are listed by count, then by rank, both descending. For example, K K 7 7 2 gives
        // key 0xB50 and pattern 221, which is category 2.
        for (int n = 4; n >= 1; n--)
            for (int r = 12; r >= 0; r--)
                if (count[r] == n) {
                    key = key << 4 | r;
                    pattern = pattern * 10 + n;
                }
        int category = pattern == 41 ? 7 : pattern == 32 ? 6 : pattern == 311 ? 3 : pattern == 221 ? 2 : pattern == 2111 ? 1 : 0;
        // Straights score by their top card alone. A flush without a straight takes category 5
        // with the full key.
        if (straight >= 0)
            return (flush ? 8 : 4) << 20 | straight;
        return (flush ? 5 : category) << 20 | key;
    }

    static void award() {
        // Each layer of the pot, up to the smallest stake still in, goes to the best hands that
        // covered it; ties split it, the odd chip to the first seat.
        int[] score = new int[6];
        // Seats out of the hand score -1. If only one seat is live, it scores 0 without evaluating
        // its cards.
        int live = live();
        for (int j = 0; j < 6; j++)
            score[j] = seats[j].state != 0 ? -1 : live > 1 ? handScore(j) : 0;
        int won = 0;
        boolean shared = false;
        boolean first = true;
        while (pot > 0) {
            // The layer goes up to the smallest stake among live seats that still have chips in.
            // When no live stake remains, the level stays at MAX_VALUE and the remaining chips,
            // from folded seats, go to the best live hand. For example, with A at 100, B all in at
            // 50 and C folded at 20, the first layer is 50 + 50 + 20 = 120, shared between A and B
            // by score; the remaining 50 goes to A.
            int level = Integer.MAX_VALUE;
            for (int j = 0; j < 6; j++)
                if (seats[j].state == 0 && seats[j].put > 0)
                    level = Math.min(level, seats[j].put);
            int best = -1;
            int count = 0;
            int layer = 0;
            for (int j = 0; j < 6; j++) {
                layer += Math.min(seats[j].put, level);
                if (score[j] >= 0 && (seats[j].put >= level || level == Integer.MAX_VALUE) && score[j] >= best) {
                    count = score[j] > best ? 1 : count + 1;
                    best = score[j];
                }
            }
            // Stops when no seat is eligible or no chips are left to pay.
            if (count == 0 || layer == 0)
                break;
            int odd = layer % count;
            for (int j = 0; j < 6; j++) {
                Seat s = seats[j];
                if (score[j] == best && (s.put >= level || level == Integer.MAX_VALUE)) {
                    // The first winner found takes the odd chips, and odd is then cleared for the
                    // others.
                    s.chips += layer / count + odd;
                    if (j == currentSeat) {
                        won += layer / count + odd;
                        shared |= count > 1;
                    }
                    if (first)
                        status(count > 1 ? GameCanvas.regularFont.getString(18) : s.skin + " " + GameCanvas.regularFont.getString(17));
                    odd = 0;
                }
                s.put -= Math.min(s.put, level);
            }
            // The first layer's status message gets the winning category's string, 22 + category,
            // appended.
            if (first && live > 1)
                status(ResourceLoader.buffers[0].toString() + " " + GameCanvas.regularFont.getString(22 + (best >> 20)));
            first = false;
            pot -= layer;
        }
        // Anything a break left unpaid is discarded.
        pot = 0;
        // The player's result is a loss when they won nothing (a fold included), a push when they
        // split a layer, and a win otherwise.
        if (won == 0)
            losses++;
        else if (shared)
            pushes++;
        else
            wins++;
        chips += won;
    }

    private static void status(String text) {
        ResourceLoader.buffers[0].setLength(0);
        ResourceLoader.buffers[0].append(text);
    }

    private static void drawCard(Graphics g, int card, int x, int y, boolean faceUp) {
        // Image 13 is the card back; a face-up card gets its rank and suit letters drawn over the
        // card image.
        Image image = ResourceLoader.images[faceUp ? cardSets[cardSetIndex] : 13];
        if (image != null)
            g.drawImage(image, x, y, 20);
        if (faceUp) {
            // Red suits in the highlight colour.
            GameCanvas.regularFont.setStyle(card / 13 == 1 || card / 13 == 2 ? 1 : 0);
            GameLogic.text(g, GameCanvas.regularFont, x, y + 3, RANKS.charAt(card % 13) + SUITS.substring(card / 13, card / 13 + 1), 0);
            GameCanvas.regularFont.setStyle(0);
        }
    }

    public static void draw(Graphics g) {
        int width = GameCanvas.screenWidth;
        int middle = width >> 1;
        BitmapFont font = GameCanvas.regularFont;
        g.setClip(0, 0, width, GameCanvas.screenHeight);
        g.setColor(FELT[colorIndex]);
        g.fillRect(0, 0, width, GameCanvas.screenHeight);
        GameCanvas.tableView.draw(g);
        for (int j = 0; j < 6; j++) {
            Seat s = seats[j];
            Layout box = layouts[j];
            if (s.state == -1)
                continue;
            GameLogic.text(g, font, box.left + 3, box.top + 2, s.skin, 0);
            GameLogic.text(g, font, box.left + 3, box.top + 14, s.state == 0 && s.chips == 0 && phase <= 7 ? font.getString(19) : String.valueOf(s.chips), 0);
            if (j == dealer)
                g.drawImage(ResourceLoader.images[30], box.left + box.width - 9, box.top + box.height - 9, 20);
            // Boxes in the right column (left 120) put their cards and bets at x 94, inside the
            // screen; the other boxes put them to the right of the box.
            int x = box.left == 120 ? 94 : box.left + box.width + 2;
            if (s.state == 0 && phase >= 3)
                for (int c = 0; c < 2; c++)
                    drawCard(g, s.cards[c], x + c * 13, box.top + 2, j == currentSeat || phase == 7 || GameCanvas.options[15] == 1);
            if (s.bet > 0 && phase <= 6)
                GameLogic.text(g, font, x, box.top + 19, String.valueOf(s.bet), 0);
        }
        for (int c = 0; c < boardCount && phase >= 3; c++)
            drawCard(g, board[c], middle - 35 + c * 14, 68, true);
        GameLogic.text(g, font, middle, 88, font.getString(12) + " " + pot, 1);
        GameLogic.text(g, font, middle, 134, ResourceLoader.buffers[0].toString(), 1);
        // The hint line shows only on the player's turn, with no prompt open.
        if (phase >= 3 && phase <= 6 && turnSeat == currentSeat && canAct(currentSeat) && action == 0)
            GameLogic.text(g, font, middle, 148, "5 " + font.getString(currentBet == seats[currentSeat].bet ? 14 : 15)
                    + (raises < 3 ? " 2 " + font.getString(16) : "") + " 8 " + font.getString(13), 1);
        if (showDebugInfo)
            GameLogic.text(g, font, middle, 104, "P" + phase + " T" + turnSeat + " D" + deckIndex, 1);
        // Buffer 2 may hold several lines, drawn from ResourceLoader.spriteTop.
        if (ResourceLoader.buffers[2].length() > 0)
            font.drawText(g, 8, ResourceLoader.spriteTop, ResourceLoader.buffers[2]);
        if (action == 1 || GameCanvas.stateLocked) {
            g.setColor(0);
            g.fillRect(8, 80, width - 16, 24);
            // The box shows string 8 for the leave prompt and string 60 while the table is locked.
            font.drawGlyph(g, middle, 92, action == 1 ? 8 : 60);
        }
    }
}
