/*
 * Turns key presses into bits of a mask so the game can read each key once per frame. keyPressed
 * ORs each press into pendingKeys under the class lock. beginFrame moves that mask into frameKeys
 * and clears it, so pressed and readDigit see one fixed set of keys for the whole frame. A press
 * that arrives mid-frame waits for the next beginFrame. Separately, the two-slot actions array
 * holds the ids that drawInput draws as the left and right badges.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class InputHandler extends Canvas {
    // Key bits: left soft 1, right soft 2, '0' 64, '*' and '#' 128, '1'..'9' 256 << (digit - 1).
    // The game actions share the keypad bits: UP '2', LEFT '4', FIRE '5', RIGHT '6', DOWN '8'.
    private static int pendingKeys;
    private static int frameKeys;
    private static final int[] actions = new int[2];

    public void keyPressed(int key) {
        int bit = 0;
        // Digits map as follows: '0' (48) gives 64, '1' (49) gives 256 << 0 = 256, '5' (53) gives
        // 256 << 4 = 4096, and '9' (57) gives 256 << 8 = 65536.
        if (key >= 48 && key <= 57)
            bit = key == 48 ? 64 : 256 << (key - 49);
        else if (key == -6)
            bit = 1;
        else if (key == -7 || key == 7)
            bit = 2;
        else if (key == 42 || key == 35)
            bit = 128;
        else
            try {
                // Any other code goes through getGameAction. A code with no listed action leaves
                // bit at 0 and adds nothing. An IllegalArgumentException from an invalid code ends
                // the same way.
                switch (getGameAction(key)) {
                    case UP:
                        bit = 512;
                        break;
                    case LEFT:
                        bit = 2048;
                        break;
                    case FIRE:
                        bit = 4096;
                        break;
                    case RIGHT:
                        bit = 8192;
                        break;
                    case DOWN:
                        bit = 32768;
                        break;
                }
            } catch (IllegalArgumentException _ex) {
            }
        // The lock is the one the static synchronized beginFrame holds, so an OR can't land
        // between its copy and its clear and be lost.
        synchronized (InputHandler.class) {
            pendingKeys |= bit;
        }
    }

    public static synchronized void beginFrame() {
        frameKeys = pendingKeys;
        pendingKeys = 0;
    }

    public static int pressed(int mask) {
        return frameKeys & mask;
    }

    public static int readDigit() {
        // '0' is checked first and also shares the no-digit result of 0, so a caller can't tell
        // them apart. When several digits are down, the lowest digit wins.
        if ((frameKeys & 64) != 0)
            return 0;
        for (int d = 1; d <= 9; d++)
            if ((frameKeys & 256 << (d - 1)) != 0)
                return d;
        return 0;
    }

    public static synchronized void resetInput() {
        pendingKeys = 0;
        frameKeys = 0;
        // A reset also drops a Menu press that GameState.tick has not yet taken.
        KeyState.rightSoftPressed = false;
    }

    public static void queueAction(int id, int slot) {
        actions[slot] = id;
    }

    public static void clearActions() {
        actions[0] = 0;
        actions[1] = 0;
    }

    public static int keyAt(int slot) {
        return actions[slot];
    }

    public static void drawInput(Graphics g) {
        GameCanvas.drawBadge(g, true, keyAt(0));
        GameCanvas.drawBadge(g, false, keyAt(1));
    }
}
