/*
 * Runs the menu screens as a small state machine over the stage constants. setNext switches the
 * stage, fills keyBuffer with that stage's entries, resets the cursor GameCanvas.actionIndex and
 * restarts the lastUpdateTime timer. Each frame, update sets the soft-key labels, reads
 * InputHandler, moves the cursor and passes the chosen entry to choose, which starts play, changes
 * settings or opens another stage. draw renders whichever stage is current, using the same
 * keyBuffer and cursor. init has to be called first, because the title, idle and score timers and
 * the blink period are read from its values.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class GameLogic {
    public static final int TITLE = 10;
    public static final int SCORES = 11;
    public static final int ABOUT = 12;
    public static final int LANGUAGE = 13;
    public static final int SEATS = 14;
    public static final int MAIN = 15;
    public static int stage;
    // The entries of the current stage: string ids, language indices or seats.
    public static int[] keyBuffer = new int[0];
    /**
     * The time of the last stage change or key press. The title delay, the idle timeout and the
     * score timeout are all measured from it.
     */
    public static long lastUpdateTime;
    /**
     * Set when Continue loads saved progress, just before the transition into play.
     */
    public static boolean skipReset = false;
    public static boolean resetPending = false;
    private static int blinkTime;
    private static int titleTime;
    private static int idleTime;
    private static int scoresTime;
    // Scores shown from the idle title go back to it on their own.
    private static boolean fromTitle;

    public static void init(int blink, int title, int idle, int scores) {
        blinkTime = blink;
        titleTime = title;
        idleTime = idle;
        scoresTime = scores;
    }

    /**
     * Passing -1 picks the starting stage: LANGUAGE when options[1] is 1 and options[2] is still
     * 0. choose stores a language as index + 1, so 0 means none has been chosen yet.
     */
    public static void setNext(int s) {
        if (s == -1)
            s = GameCanvas.options[1] == 1 && GameCanvas.options[2] == 0 ? LANGUAGE : TITLE;
        // Read before stage is overwritten, so fromTitle records the stage being left.
        fromTitle = stage == TITLE;
        stage = s;
        lastUpdateTime = System.currentTimeMillis();
        GameCanvas.actionIndex = 0;
        GameCanvas.screenDirty = true;
        if (s == MAIN) {
            // Entries 0 to 6 are both the string ids drawn for the menu lines and the cases that
            // choose tests. Entry 0 needs options[3] != 0, entry 3 needs options[1] == 1 and entry
            // 4 needs options[6] == 1. For example, options[3] = 0, options[1] = 1 and options[6]
            // = 0 give {1, 2, 3, 5, 6}.
            int[] entries = new int[7];
            int n = 0;
            for (int id = 0; id <= 6; id++)
                if ((id != 0 || GameCanvas.options[3] != 0) && (id != 3 || GameCanvas.options[1] == 1)
                        && (id != 4 || GameCanvas.options[6] == 1))
                    entries[n++] = id;
            keyBuffer = new int[n];
            System.arraycopy(entries, 0, keyBuffer, 0, n);
        } else if (s == LANGUAGE || s == SEATS) {
            // For these stages an entry is its own index: a seat from 0 to 5, or a position in
            // langLabels.
            keyBuffer = new int[s == SEATS ? 6 : GameCanvas.langLabels.length];
            for (int i = 0; i < keyBuffer.length; i++)
                keyBuffer[i] = i;
            if (s == SEATS)
                GameCanvas.tableView.selectSeat(0);
        }
    }

    public static void update() {
        long now = System.currentTimeMillis();
        // While screenState is 3, the stage is forced to seat selection whatever it was.
        if (GameCanvas.screenState == 3 && stage != SEATS)
            setNext(SEATS);
        // Select on the menus, Back off MAIN and TITLE.
        InputHandler.clearActions();
        // The labels are rebuilt every frame: soft-key slot 0 gets 136 and slot 1 gets 134. The
        // checks below read those slots through keyAt.
        if (stage == MAIN || stage == LANGUAGE || stage == SEATS)
            InputHandler.queueAction(136, 0);
        if (stage != MAIN && stage != TITLE)
            InputHandler.queueAction(134, 1);
        // Input waits while a transition runs, and for titleTime after TITLE is entered, but the
        // labels above are still queued.
        if (GameCanvas.transitionPhase != 0 || stage == TITLE && now - lastUpdateTime < titleTime)
            return;
        // Any key pressed restarts the idle timer.
        if (InputHandler.pressed(-1) != 0)
            lastUpdateTime = now;
        // An entry is chosen by the 4096 key, or by key bit 1 while slot 0 holds 136.
        boolean choose = InputHandler.pressed(4096) != 0 || InputHandler.pressed(1) != 0 && InputHandler.keyAt(0) == 136;
        if (stage == TITLE) {
            if (choose)
                setNext(MAIN);
            else if (now - lastUpdateTime > idleTime)
                setNext(SCORES);
        } else if (InputHandler.pressed(2) != 0 && InputHandler.keyAt(1) == 134) {
            if (stage == SEATS)
                GameCanvas.beginTransition(2);
            else
                setNext(MAIN);
        } else if (stage == SCORES) {
            // Scores reached from the menu stay up until Back; only scores reached from the idle
            // title time out.
            if (fromTitle && now - lastUpdateTime > scoresTime)
                setNext(TITLE);
        } else if (stage != ABOUT) {
            // The seat picker uses different key masks for next and previous than the list menus
            // do.
            int next = stage == SEATS ? 8192 : 32768;
            int previous = stage == SEATS ? 2048 : 512;
            int step = InputHandler.pressed(next) != 0 ? 1 : InputHandler.pressed(previous) != 0 ? -1 : 0;
            // Adding the length keeps the sum non-negative before the modulo, so the cursor wraps
            // around. For example, with 5 entries, index 0 and step -1: (0 - 1 + 5) % 5 = 4.
            // keyBuffer must not be empty here, since the modulo divides by its length.
            GameCanvas.actionIndex = (GameCanvas.actionIndex + step + keyBuffer.length) % keyBuffer.length;
            if (stage == SEATS)
                GameCanvas.tableView.selectSeat(keyBuffer[GameCanvas.actionIndex]);
            if (choose)
                choose(keyBuffer[GameCanvas.actionIndex]);
        }
    }

    /**
     * entry is a seat in SEATS, a language index in LANGUAGE, and otherwise a MAIN string id.
     */
    private static void choose(int entry) {
        if (stage == SEATS) {
            GameState.currentSeat = entry;
            GameCanvas.beginTransition(4);
        } else if (stage == LANGUAGE) {
            GameCanvas.langIndex = entry;
            // Stored as index + 1 so that 0 keeps meaning no choice, which setNext(-1) tests.
            GameCanvas.options[2] = entry + 1;
            // The fonts are reloaded before saving, so the new language's strings are in place
            // when MAIN is drawn.
            GameCanvas.loadFonts();
            GameCanvas.saveProgress(false);
            setNext(MAIN);
        } else if (entry == 0) {
            // Continue: loads the saved progress and sets skipReset, then enters play through
            // transition 4, the same path a chosen seat takes.
            GameCanvas.readDemoMode();
            GameCanvas.loadProgress(true);
            skipReset = true;
            GameCanvas.beginTransition(4);
        } else if (entry == 1) {
            // New game: a fresh start with options[9] set, then transition 3.
            GameCanvas.readDemoMode();
            GameCanvas.startNewGame();
            GameCanvas.options[9] = 1;
            GameCanvas.beginTransition(3);
        } else if (entry == 2) {
            setNext(SCORES);
        } else if (entry == 3) {
            setNext(LANGUAGE);
        } else if (entry == 4) {
            // If the request fails with ConnectionNotFoundException, the error is ignored and the
            // menu stays as it is.
            try {
                GameCanvas.midlet.platformRequest(GameCanvas.catalogUrl);
            } catch (ConnectionNotFoundException _ex) {
            }
        } else if (entry == 5) {
            setNext(ABOUT);
        } else {
            // Entry 6, or any id not matched above: saves progress and disposes the table view.
            GameCanvas.saveProgress(false);
            GameCanvas.disposeTableView();
        }
    }

    // Draws s at x, y: align 0 from x, 1 centred on x, 2 ending at x.
    static void text(Graphics g, BitmapFont font, int x, int y, String s, int align) {
        // Uses the shared buffer 1, which every call overwrites. The shift divides measure * align
        // by two. For example, a width of 40 starts at x - 20 for align 1 and at x - 40 for align
        // 2.
        StringBuffer sb = ResourceLoader.buffers[1];
        sb.setLength(0);
        sb.append(s);
        font.drawText(g, x - (font.measure(sb) * align >> 1), y, sb);
    }

    /**
     * With screenState 3, the table is drawn with string 7 over it and nothing else.
     */
    public static void draw(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        BitmapFont font = GameCanvas.regularFont;
        int middle = GameCanvas.screenWidth >> 1;
        long now = System.currentTimeMillis();
        if (GameCanvas.screenState == 3) {
            GameCanvas.tableView.draw(g);
            font.drawGlyph(g, middle, 83, 7);
            return;
        }
        // Image 3 is centred, drawn lower on the title than on the two list menus.
        if (stage == TITLE || stage == MAIN || stage == LANGUAGE)
            g.drawImage(ResourceLoader.images[3], middle - (ResourceLoader.images[3].getWidth() >> 1), stage == TITLE ? 30 : 6, 20);
        if (stage == TITLE) {
            text(g, GameCanvas.largeFont, middle, 90, GameCanvas.midletName, 1);
            // The prompt shows only once titleTime has passed, then blinks: for example, with
            // blinkTime 500 it is on for 0–499 ms and off for 500–999 ms.
            if (now - lastUpdateTime >= titleTime && now / blinkTime % 2 == 0)
                font.drawGlyph(g, middle, 150, 60);
        } else if (stage == SCORES) {
            GameCanvas.largeFont.drawGlyph(g, middle, 20, 2);
            // Ten rows: names left-aligned at x 10, scores right-aligned to 10 pixels from the
            // right edge.
            for (int i = 0; i < 10; i++) {
                text(g, font, 10, 40 + i * font.lineHeight, GameCanvas.playerNames[i], 0);
                text(g, font, GameCanvas.screenWidth - 10, 40 + i * font.lineHeight, String.valueOf(GameCanvas.playerScores[i]), 2);
            }
        } else if (stage == ABOUT) {
            text(g, GameCanvas.largeFont, middle, 80, GameCanvas.midletName, 1);
            text(g, font, middle, 110, font.getString(20) + " " + GameCanvas.midletVersion, 1);
        } else {
            for (int i = 0; i < keyBuffer.length; i++) {
                // Rows are lineHeight + 4 apart. The cursor row gets image 4 behind it and the
                // highlight style.
                int y = 56 + i * (font.lineHeight + 4);
                if (i == GameCanvas.actionIndex) {
                    g.drawImage(ResourceLoader.images[4], middle - (ResourceLoader.images[4].getWidth() >> 1), y - 2, 20);
                    font.setStyle(1);
                }
                text(g, font, middle, y, stage == LANGUAGE ? GameCanvas.langLabels[keyBuffer[i]] : font.getString(keyBuffer[i]), 1);
                // The style is reset after every row so only the cursor row is highlighted. The
                // style also selects which cached glyph strip is used.
                font.setStyle(0);
            }
        }
    }
}
