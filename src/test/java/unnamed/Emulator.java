/*
 * Drives the real MIDlet without a screen. start boots it with an in-memory record store and the
 * given JAD, waits for screenState 1, samples the logo pixel, then waits for screenState 2. Every
 * other helper works by calling canvas.keyPressed with a key code and sleeping 200 ms so each key
 * lands in its own frame. It also polls game statics through waitFor, which fails after 30
 * seconds. toMain returns to the main menu from any screen, and choose, newTable and most tests
 * begin with it.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator's headless emulator inside the test JVM and drives it by keys. */
final class Emulator {
    static final int FIRE = '5';
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static GameCanvas canvas;
    static int logoPixel;

    static void start(String jad) {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "target/" + jad,
                "com.iplay.winatholdem.GameMidlet"});
        waitFor(() -> GameCanvas.screenState == 1);
        // Gives the canvas time to paint the logo before its pixel is read.
        sleep(200);
        // The current displayable is cast to GameCanvas, so this only works once the canvas is on
        // screen.
        canvas = (GameCanvas) Display.getDisplay(GameCanvas.midlet).getCurrent();
        logoPixel = pixel();
        waitFor(() -> GameCanvas.screenState == 2);
    }

    static int pixel() {
        int[] rgb = new int[1];
        // Reads the one pixel at (1, 1) of the back buffer and drops its alpha byte.
        canvas.backBuffer.getRGB(rgb, 0, 1, 1, 1, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses each key in its own frame. */
    static void press(int... keys) {
        for (int key : keys) {
            // The handler runs on the test thread. The sleep gives the game's frames time to pick
            // up the press.
            canvas.keyPressed(key);
            sleep(200);
        }
    }

    static void type(String keys) {
        // Each char is passed as its key code, so '#' is 35 and '0' to '9' are 48 to 57, the codes
        // keyPressed decodes.
        for (int i = 0; i < keys.length(); i++)
            press(keys.charAt(i));
    }

    /** Goes to the main menu from anywhere in the game. */
    static void toMain() {
        waitFor(() -> GameCanvas.transitionPhase == 0);
        // A held table is released with FIRE first. At phase 8, FIRE leaves the end screen.
        // Otherwise the right soft key opens the leave prompt unless it is already up (action 1),
        // and the left soft key confirms.
        if (GameCanvas.screenState == 4 && GameCanvas.stateLocked)
            press(FIRE);
        if (GameCanvas.screenState == 4 && GameState.phase == 8)
            press(FIRE);
        else if (GameCanvas.screenState == 4)
            press(GameState.action == 1 ? LEFT_SOFT : RIGHT_SOFT, LEFT_SOFT);
        // Screen 3, the seat choice, is left with the right soft key.
        if (GameCanvas.screenState == 3)
            press(RIGHT_SOFT);
        waitFor(() -> GameCanvas.screenState == 2 && GameCanvas.transitionPhase == 0);
        if (GameLogic.stage == GameLogic.SCORES || GameLogic.stage == GameLogic.ABOUT)
            press(RIGHT_SOFT);
        if (GameLogic.stage == GameLogic.LANGUAGE)
            press(FIRE);
        if (GameLogic.stage == GameLogic.TITLE) {
            // The title takes FIRE only after 2600 ms have passed since lastUpdateTime.
            waitFor(() -> System.currentTimeMillis() - GameLogic.lastUpdateTime > 2600);
            press(FIRE);
        }
        waitFor(() -> GameLogic.stage == GameLogic.MAIN && GameCanvas.transitionPhase == 0);
    }

    /** Chooses main menu entry stringId. */
    static void choose(int stringId) {
        toMain();
        // Steps down with '8' until the highlighted entry's string id is stringId. More than 8
        // steps fails the test.
        for (int i = 0; GameLogic.keyBuffer[GameCanvas.actionIndex] != stringId; i++) {
            assertTrue("no entry " + stringId, i < 8);
            press('8');
        }
        press(FIRE);
    }

    /** Types a debug code, unlocking them first, while the table is held. */
    static void cheat(String code) {
        // A hide and show pair holds a running table first, so the typed keys don't play the hand.
        if (GameCanvas.screenState == 4 && !GameCanvas.stateLocked) {
            canvas.hideNotify();
            canvas.showNotify();
        }
        // '#1938' unlocks the codes once; each code is then typed as '#' followed by its digits.
        if (!GameCanvas.debugUnlocked)
            type("#1938");
        type("#" + code);
    }

    /** Presses FIRE, which calls, checks and skips the waits, until the condition holds. */
    static void playUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // Gives up after 400 presses.
            assertTrue("not reached", i < 400);
            press(FIRE);
        }
    }

    /** Starts a new game and sits the player at seat 0. */
    static void newTable() {
        toMain();
        choose(1);
        waitFor(() -> GameCanvas.screenState == 3 && GameCanvas.transitionPhase == 0);
        press(FIRE);
        // Waits for the table screen and for phase to move past 0.
        waitFor(() -> GameCanvas.screenState == 4 && GameState.phase >= 1);
    }
}
