/*
 * Runs a fixed 176x208 game loop on its own thread. Each pass runs updateGame and then repaints.
 * paint composes the frame into an off-screen image and copies it to the screen. A screen-state
 * machine loads images, fonts and saved data in steps, then moves from the startup screens to the
 * GameLogic screens (2 and 3) and the GameState screen (4). Options, high scores and game state
 * are saved to records and read back. Static flags such as screenDirty, backgroundDirty, hidden,
 * stateLocked and the splash flags are shared between the loop thread, the platform's show and
 * hide callbacks and the painter. Screen changes go through setScreenState, because it does
 * per-state setup; beginTransition does the same change behind a block animation.
 */
package unnamed;

import com.iplay.winatholdem.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Extends InputHandler so key events feed the shared input state, and is Runnable so the same
 * instance is the body of the game thread.
 */
public final class GameCanvas extends InputHandler implements Runnable {
    public static MIDlet midlet;
    /**
     * run loops while this is non-null, so clearing it in stopThread ends the loop at its next
     * check.
     */
    public static Thread gameThread;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * drawBackground tiles only while this is set; paint sets it after a full clear and resets it
     * at the end of each completed frame.
     */
    public static boolean backgroundDirty;
    /**
     * Asks the next paint to fill the whole back buffer with the dark backdrop, which in turn
     * forces the background to be retiled.
     */
    public static boolean screenDirty;
    /**
     * Set by hideNotify or showNotify while screen 4 is shown and no load is running.
     */
    public static boolean stateLocked = false;
    /**
     * hideNotify sets this only on the hide that first sets stateLocked; showNotify clears it only
     * while stateLocked is false.
     */
    public static boolean wasPaused = false;
    public static boolean hidden = false;
    public static boolean showMemoryInfo = false;
    private static StringBuffer memoryText = new StringBuffer();
    public static boolean showFps = false;
    /**
     * Start of the current one-second counting window used by updateFps.
     */
    private long lastFpsTime;
    private int frameCount;
    private static int fps;
    /**
     * Last value written into fpsText, so the text is rebuilt only when fps changes.
     */
    private int lastFps;
    private static StringBuffer fpsText = new StringBuffer();
    public static BitmapFont regularFont;
    public static BitmapFont largeFont;
    public static BitmapFont[] fonts;
    public static Random random = new Random();
    /**
     * Set by the arming key; while set, digit presses build cheatCode until it reaches four
     * digits.
     */
    private boolean cheatArmed;
    private int cheatCode;
    public static TableView tableView;
    public static int actionIndex;
    /**
     * Created on first paint at the canvas size; each frame is drawn here and shown with a single
     * drawImage.
     */
    public Image backBuffer;
    public Graphics screenGraphics;

    public static boolean ready = false;
    /**
     * Repeats are ignored, so a held key gives only its first press.
     */
    public final void keyRepeated(int i) {
    }

    /**
     * Keys -7 and 7 also raise KeyState.rightSoftPressed when InputHandler.keyAt(1) reports 137;
     * the key still goes to the base handler afterwards.
     */
    public final void keyPressed(int key) {
        switch (key) {
            case -7:
            case 7:
                if (InputHandler.keyAt(1) == 137) {
                    System.out.println("Set Pseudo: RIGHT ");
                    KeyState.rightSoftPressed = true;
                }
                break;
            default:
                break;
        }
        super.keyPressed(key);
    }

    /**
     * Size changes are ignored; layout keeps the 176x208 size set in the constructor and in run.
     */
    public final void sizeChanged(int width, int height) {
    }

    public static String catalogUrl;
    public static String spareText;
    public static String midletName;
    public static String midletVersion;

    public static boolean featureEnabled = true;
    public static String[] playerNames = new String[10];
    public static int[] playerScores = new int[10];
    public static boolean demoMode = false;
    /**
     * 0 and 1 are the startup loading screens, 2 and 3 are driven by GameLogic, and 4 is driven by
     * GameState.
     */
    public static int screenState;
    public static int animTarget;
    public static int animFrame;
    /**
     * Shared settings. In this class, index 5 is demo mode and 6 records whether a catalog URL
     * exists. Index 4 is the level, 2 is the stored language plus one, and 1 tells whether more
     * than one language applies. Indices 16, 3, 2, 9 and 0 are persisted.
     */
    public static int options[] = new int[19];
    /**
     * True when the last loadProgress call found its record.
     */
    public static boolean stateLoaded = false;
    public static int langIndex = 0;
    public static String[] langLabels = null;
    public static String[] langCodes = null;
    public static boolean statesInitialized = false;
    public static boolean pausedDrawn = false;

    /**
     * True only when the platform property starts with one given prefix; a missing property makes
     * startsWith throw NullPointerException, which is caught and gives false.
     */
    private static boolean isNokia6600() {
        try {
            String s = System.getProperty("microedition.platform");
            return s.startsWith("Nokia6600/3");
        } catch (NullPointerException _ex) {
        } catch (IllegalArgumentException _ex) {
        }
        return false;
    }

    /**
     * Reads application properties, seeds the options array and enters screen 0; fonts and images
     * are loaded later by updateGame.
     */
    public GameCanvas(MIDlet midlet2) {
        midlet = midlet2;
        screenWidth = 176;
        screenHeight = 208;
        midletName = midlet2.getAppProperty("MIDlet-Name");
        midletVersion = midlet2.getAppProperty("MIDlet-Version");
        midlet2.getAppProperty("MIDlet-Vendor");
        catalogUrl = midlet.getAppProperty("UNITYGAMECATALOGURL");
        // On the matching device the catalog URL is dropped, so options[6] becomes 0.
        if (isNokia6600())
            catalogUrl = null;
        options[6] = catalogUrl != null ? 1 : 0;
        String s1 = midlet.getAppProperty("UNITYDEMOMODE");
        // Demo mode is on only when the property is exactly "Y"; a missing or different value
        // gives 0.
        options[5] = (s1 == null || !s1.equals("Y")) ? 0 : 1;
        options[8] = 0;
        // Demo mode forces level 1; otherwise the level comes from AppConfig.defaultLevel.
        if (options[5] == 0)
            options[4] = AppConfig.defaultLevel;
        else
            options[4] = 1;
        options[7] = 1;
        // Fills every slot of ResourceLoader.buffers with a new empty StringBuffer.
        for (int j = 0; j < ResourceLoader.buffers.length; j++)
            ResourceLoader.buffers[j] = new StringBuffer();

        GameLogic.init(
                700,
                2500,
                8600,
                5000);



        // State 0 setup sets animTarget to 32 and restarts animFrame at 0.
        setScreenState(0);
    }

    /**
     * A thread is created only when none is recorded, so repeated calls while one runs do nothing.
     */
    public final synchronized void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * The thread is not interrupted; it finishes its current update, paint and sleep before seeing
     * the null and leaving.
     */
    public static synchronized void stopThread() {
        gameThread = null;
        System.gc();
    }

    /**
     * Full-screen mode and the fixed size are set on the game thread before the first update.
     */
    public final void run() {
        setFullScreenMode(true);
        screenWidth = 176;
        screenHeight = 208;
        // Any Throwable that escapes an update or repaint leaves the loop, which ends the thread.
        try {
            while (gameThread != null) {
                long startTime = System.currentTimeMillis();
                updateGame();
                repaint();
                serviceRepaints();
                // Aims for 70 ms per frame but always sleeps at least 30 ms. A 20 ms frame sleeps
                // 50 ms; a 55 ms frame gives max(30, 15), so it sleeps 30 ms.
                long yieldMillis = Math.max(30, 70L - (System.currentTimeMillis() - startTime));
                if (yieldMillis > 0)
                    try {
                        Thread.sleep(yieldMillis);
                    }
                    catch (Throwable _ex) {
                    }
            }
        }
        catch (Throwable _ex) {
        }
    }

    /**
     * Releases and clears the table view and sets hidden, which makes updateGame skip every pass
     * until showNotify runs.
     */
    public final void hideNotify() {
        if (tableView != null) {
            tableView.release();
            tableView.clear();
        }
        hidden = true;
        // Only a running screen-4 game with no load in progress is locked here.
        if (screenState == 4 && ResourceLoader.loadIndex < 0) {
            if (!stateLocked)
                wasPaused = true;
            stateLocked = true;
            screenDirty = true;
        }
    }

    /**
     * On the startup screens, screens 1 to 3, the GameLogic main stage, or during a load, this
     * only marks the pause message as pending. It returns early if the message is already up;
     * paint calls it again once a key dismisses the message, with splashShown cleared so the rest
     * runs.
     */
    public final void showNotify() {
        if (regularFont != null && ((screenState == 2 && GameLogic.stage == GameLogic.MAIN) || (screenState == 3) || (screenState == 0) || (screenState == 1) || (ResourceLoader.loadIndex >= 0))) {
            splashPending = true;
            if (splashShown)
                return;
        }
        // Restarts both timing baselines at the current time.
        GameLogic.lastUpdateTime = System.currentTimeMillis();
        AppConfig.lastTime = System.currentTimeMillis();
        // Reassigns each of the six seats to its own index after the hide released the view.
        if (tableView != null)
            for (int j = 0; j < 6; j++)
                tableView.setSeat(j, j);

        // Resume work runs once per hide, since hidden is cleared here; input is reset so keys
        // held across the hide are dropped.
        if (hidden) {
            hidden = false;
            screenDirty = true;
            InputHandler.resetInput();
            if (screenState == 4 && ResourceLoader.loadIndex < 0)
                stateLocked = true;
            if (!stateLocked)
                wasPaused = false;
            // On screen 3, unless the first keyBuffer entry is 37 or 13, the selection returns to
            // seat 0 and actionIndex to 0.
            if (tableView != null && GameLogic.keyBuffer != null &&
                    screenState == 3 && GameLogic.keyBuffer[0] != 37 && GameLogic.keyBuffer[0] != 13) {
                actionIndex = 0;
                tableView.selectSeat(0);
            }
        }
    }

    private static final String[] PORTRAIT_LABELS = {
            "Switch to Portait",
            "Passe en mode portrait",
            "Passa a display verticale",
            "Ins Hochformat wechseln",
            "Cambiar a vertical"
    };
    /**
     * Set by showNotify; while set, paint shows only the pause message on the qualifying screens.
     */
    public static boolean splashPending = false;
    /**
     * One-shot request, consumed by the next paint, to treat the message as already dismissed.
     */
    public static boolean skipSplash = false;
    /**
     * True while the pause message is drawn and waiting for a key.
     */
    public static boolean splashShown = false;

    /**
     * Every frame is composed in backBuffer under a clip of the fixed screen size and then copied
     * to the real Graphics at the top-left. Early returns still copy the buffer, so the last image
     * stays visible.
     */
    public final void paint(Graphics g) {
        // Sized by getWidth and getHeight, while drawing stays clipped to screenWidth by
        // screenHeight.
        if (backBuffer == null) {
            backBuffer = Image.createImage(getWidth(), getHeight());
        }
        screenGraphics = g;
        Graphics offscreen = backBuffer.getGraphics();
        offscreen.setClip(0, 0, screenWidth, screenHeight);
        // A full clear paints the backdrop colour and marks the background for retiling in this
        // same frame.
        if (screenDirty) {
            offscreen.setColor(0x06041E);
            offscreen.setClip(0, 0, screenWidth, screenHeight);
            offscreen.fillRect(0, 0, screenWidth, screenHeight);
            screenDirty = false;
            backgroundDirty = true;
        }
        // The screen test matches showNotify, so the message appears only where showNotify would
        // have made it pending.
        if (((screenState == 2 && GameLogic.stage == GameLogic.MAIN) || (screenState == 3) || (screenState == 0) || (screenState == 1) || (ResourceLoader.loadIndex >= 0))
                && splashPending && !skipSplash) {
            InputHandler.beginFrame();
            offscreen.setColor(0x06041E);
            offscreen.setClip(0, 0, screenWidth, screenHeight);
            offscreen.fillRect(0, 0, screenWidth, screenHeight);
            offscreen.setColor(0xFFFFFF);
            try {
                regularFont.setStyle(1);
                // Draws font entry 60 centred on the screen.
                regularFont.drawGlyph(offscreen, screenWidth >> 1, screenHeight >> 1, 60);
                regularFont.unload();
            }
            catch (Exception _ex) {
            }
            // Until a key in mask 4096 is pressed, the frame holds only the message and the rest
            // of paint is skipped.
            int pressedMask = InputHandler.pressed(4096);
            if (pressedMask == 0) {
                // Keep the message up until the key is pressed.
                splashShown = true;
                screenGraphics.drawImage(backBuffer, 0, 0, 20);
                return;
            } else {
                // splashShown is cleared before calling showNotify so that call does not return
                // early and performs the resume steps; the flags are then set to mark the message
                // as done.
                splashShown = false;
                showNotify();
                splashPending = false;
                splashShown = true;
                pausedDrawn = true;
            }
        }
        // Consumes the skip request and leaves the flags as if the message had been dismissed.
        if (skipSplash) {
            skipSplash = false;
            splashPending = false;
            splashShown = true;
        }
        // During a load, only the loading display is drawn; the transition, fps and memory
        // overlays are skipped.
        if (ResourceLoader.loadIndex >= 0) {
            ResourceLoader.drawLoading(offscreen);
            screenGraphics.drawImage(backBuffer, 0, 0, 20);
            return;
        }
        switch (screenState) {
            case 0:
            case 1: {
                // Until image 0 exists, the buffer is copied unchanged. After that, the logo is
                // centred on white; for example a 100-pixel-wide logo gives (176 - 100) >> 1 = 38.
                if (ResourceLoader.images[0] != null) {
                    offscreen.setColor(0xFFFFFF);
                    offscreen.fillRect(0, 0, screenWidth, screenHeight);
                    int logoX = screenWidth - ResourceLoader.images[0].getWidth() >> 1;
                    int logoY = screenHeight - ResourceLoader.images[0].getHeight() >> 1;
                    offscreen.drawImage(ResourceLoader.images[0], logoX, logoY, 20);
                    ResourceLoader.drawAnimation(offscreen, animTarget, animFrame);
                } else {
                    screenGraphics.drawImage(backBuffer, 0, 0, 20);
                    return;
                }
                break;
            }
            // No break, so state 3 continues into the state 2 drawing.
            case 3: {
                drawBackground(offscreen);
            }
            case 2: {
                drawBackground(offscreen);
                GameLogic.draw(offscreen);
                InputHandler.drawInput(offscreen);
                break;
            }
            case 4: {
                GameState.draw(offscreen);
                InputHandler.drawInput(offscreen);
                break;
            }
        }
        // Overlays are drawn after the screen content so they sit on top.
        drawTransition(offscreen);
        if (showFps)
            drawFps(offscreen);
        if (showMemoryInfo)
            drawMemory(offscreen);
        // Reached only by full frames, so frames that return early leave backgroundDirty set.
        backgroundDirty = false;
        screenGraphics.drawImage(backBuffer, 0, 0, 20);
    }

    /**
     * Called from updateGame, so it counts updates rather than paints. Once more than 1000 ms have
     * passed, the count becomes fps and a new window starts. The update that closes a window is
     * not counted.
     */
    private void updateFps() {
        if (System.currentTimeMillis() - lastFpsTime > 1000L) {
            lastFpsTime = System.currentTimeMillis();
            fps = frameCount;
            frameCount = 0;
        } else {
            frameCount++;
        }
    }

    /**
     * Draws the count at the top-left on a black box as wide as the text and one line high.
     */
    private void drawFps(Graphics g) {
        if (lastFps != fps) {
            lastFps = fps;
            fpsText.setLength(0);
            fpsText.append(fps);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        int width = regularFont.measure(fpsText);
        g.setColor(0);
        g.fillRect(0, 0, width, regularFont.lineHeight);
        regularFont.drawText(g, 0, 0, fpsText);
    }

    /**
     * Draws two right-aligned lines on black: used memory (total minus free) and, below it, free
     * memory. Both are cast to int.
     */
    private static void drawMemory(Graphics g) {
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        memoryText.setLength(0);
        memoryText.append((int) (totalMemory - freeMemory));
        int width = regularFont.measure(memoryText);
        g.setColor(0);
        g.fillRect(screenWidth - width, 0, width, regularFont.lineHeight);
        regularFont.drawText(g, screenWidth - width, 0, memoryText);
        memoryText.setLength(0);
        memoryText.append((int) freeMemory);
        width = regularFont.measure(memoryText);
        g.fillRect(screenWidth - width, regularFont.lineHeight, width, regularFont.lineHeight);
        regularFont.drawText(g, screenWidth - width, regularFont.lineHeight, memoryText);
    }

    /**
     * The key in mask 128 arms entry and zeroes the code. Each later press in mask 130880 appends
     * InputHandler.readDigit() as a decimal digit. For example 1, 9, 3, 8 gives 1, 19, 193, 1938,
     * and at four digits the code is checked and entry is disarmed. A leading 0 needs a fifth
     * digit to reach 1000.
     */
    private void handleCheats() {
        if ((InputHandler.pressed(128) != 0)) {
            cheatArmed = true;
            cheatCode = 0;
            return;
        }
        if (cheatArmed) {
            int mask = InputHandler.pressed(130880);
            if (mask == 0)
                return;
            cheatCode = cheatCode * 10 + InputHandler.readDigit();
            if (cheatCode >= 1000) {
                cheatArmed = false;
                // 1938 toggles debugUnlocked even while locked; every other code is ignored unless
                // it is unlocked.
                if (cheatCode == 1938) {
                    debugUnlocked = !debugUnlocked;
                    return;
                }
                if (!debugUnlocked)
                    return;
                switch (cheatCode) {
                    case 2005:
                        showFps = !showFps;
                        return;
                    case 2006:
                        showMemoryInfo = !showMemoryInfo;
                        return;
                    case 2007:
                        System.gc();
                        return;
                    case 2008:
                        // Flips options[15] between 0 and 1; any other value becomes 1.
                        options[15] = options[15] == 1 ? 0 : 1;
                        screenDirty = true;
                        return;
                    case 2009:
                        GameState.showDebugInfo = !GameState.showDebugInfo;
                        screenDirty = true;
                        return;
                    // Every other occupied seat (state not -1) loses all chips and is set to state
                    // 2 with acted cleared.
                    case 3001:
                        for (int j = 0; j < 6; j++)
                            if ((j != GameState.currentSeat) && (GameState.seats[j].state != -1)) {
                                GameState.seats[j].chips = 0;
                                GameState.seats[j].state = 2;
                                GameState.seats[j].acted = false;
                            }
                        screenDirty = true;
                        return;
                    case 3002:
                        GameState.seats[GameState.currentSeat].chips = 0;
                        GameState.seats[GameState.currentSeat].state = 2;
                        screenDirty = true;
                        return;
                    case 3003:
                        if (GameState.seats != null)
                            GameState.seats[GameState.currentSeat].chips += GameState.seats[GameState.currentSeat].chips;
                        screenDirty = true;
                        return;
                    case 3004:
                        if (GameState.seats != null)
                            GameState.seats[GameState.currentSeat].chips = GameState.seats[GameState.currentSeat].chips >> 1;
                        screenDirty = true;
                        return;
                    // Accepted but has no effect.
                    case 3333: {
                        break;
                    }
                    // Advances each other seat's skinIndex within the inclusive range
                    // seatLimits[j][0] to seatLimits[j][1], wrapping to the low end. The skin
                    // string is reloaded from the font for the new index.
                    case 7771:
                        for (int j = 0; j < 6; j++)
                            if (j != GameState.currentSeat) {
                                GameState.seats[j].skinIndex++;
                                if (GameState.seats[j].skinIndex > GameState.seatLimits[j][1])
                                    GameState.seats[j].skinIndex = GameState.seatLimits[j][0];
                                GameState.seats[j].skin = regularFont.getString(GameState.seats[j].skinIndex);
                            }
                        screenDirty = true;
                        return;
                    case 7773:
                        // Addition binds before the mask, so the index cycles 0 to 15 and 15 wraps
                        // to 0.
                        GameState.colorIndex = GameState.colorIndex + 1 & 0xF;
                        screenDirty = true;
                        return;
                    case 7777: {
                        // sparkleIndex cycles 0 to 26. Frames above 132 are pulled back by 28; for
                        // example frameBase 120 plus 20 gives 140, drawn as 112.
                        sparkleIndex = (sparkleIndex + 1) % 27;
                        int frame = GameState.seats[GameState.currentSeat].frameBase + sparkleIndex;
                        if (frame > 132)
                            frame -= 28;
                        int x = GameState.layouts[1].left + GameState.layouts[1].width + (regularFont.lineHeight << 1);
                        int width = screenWidth - 16;
                        int height = regularFont.lineHeight * 6;
                        ResourceLoader.drawSprite(2, x, width, height, frame, regularFont);
                        screenDirty = true;
                        return;
                    }
                    case 7779:
                        GameState.cardSetIndex++;
                        if (GameState.cardSetIndex >= GameState.cardSets.length)
                            GameState.cardSetIndex = 0;
                        screenDirty = true;
                        return;
                    // Resets the saved options and statistics and fills all ten score entries with
                    // the default name and 100. Both records are saved, then disposeTableView ends
                    // the application.
                    case 9999: {
                        options[3] = 0;
                        options[2] = 0;
                        options[16] = 1;
                        options[0] = 0;
                        options[9] = 0;
                        resetGameState();
                        for (int j = 0; j < 10; j++) {
                            playerNames[j] = "DANIEL NEGREANU";
                            playerScores[j] = 100;
                        }
                        saveProgress(true);
                        saveProgress(false);
                        disposeTableView();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Needs a non-null tableView and a midlet that is a GameMidlet; releases the view and then
     * calls exit.
     */
    public static void disposeTableView() {
        tableView.release();
        tableView.clear();
        tableView = null;
        System.gc();
        ((GameMidlet) midlet).exit();
    }
    public static boolean debugUnlocked = false;
    /**
     * Current step of code 7777, kept between entries.
     */
    public static int sparkleIndex;
    /**
     * Background tile offset in pixels, used on both axes.
     */
    private static int scrollOffset = 0;
    public static int nextState = -1;
    /**
     * 0 means no transition, 1 means squares are growing and 2 means they are shrinking.
     */
    public static int transitionPhase = 0;
    /**
     * Side length of each transition square, from 0 to 20 pixels.
     */
    private static int transitionSize = 0;

    /**
     * Does nothing while hidden. During a load, it only advances the loader and asks for a full
     * redraw. Otherwise it scrolls the background, reads debug codes, advances any transition and
     * then runs the current screen state.
     */
    private void updateGame() {
        if (hidden) {
            return;
        }
        InputHandler.beginFrame();
        if (ResourceLoader.loadIndex >= 0) {
            ResourceLoader.tick();
            screenDirty = true;
            return;
        }
        // The offset climbs by one pixel each update from minus the tile width, and on reaching 0
        // it is reset. With a 32-pixel tile it runs -32, -31, ..., -1, -32, so the background
        // loops every tile.
        if (ResourceLoader.images[42] != null) {
            if (scrollOffset <= 0) {
                scrollOffset++;
                screenDirty = true;
                if (scrollOffset >= 0)
                    scrollOffset = -ResourceLoader.images[42].getWidth();
            }
        }
        handleCheats();
        if (transitionPhase == 1 || transitionPhase == 2)
            updateTransition();
        switch (screenState) {
            case 0:
                // Each update does one startup step and advances animFrame: logo and tile images,
                // then the table view, then saved options, languages and fonts. Once fonts exist
                // it moves to state 1.
                if (ResourceLoader.images[0] == null) {
                    ResourceLoader.loadResource(0);
                    ResourceLoader.loadResource(42);
                    animFrame++;
                } else if (tableView == null) {
                    tableView = new TableView();
                    tableView.setCount(6);
                    for (int j = 0; j < 6; j++)
                        tableView.setSeat(j, j);
                    animFrame++;
                } else if (regularFont == null) {
                    // Order matters: loadProgress sets langIndex from options[2], loadLanguages
                    // fills langCodes, and loadFonts reads langCodes[langIndex].
                    loadProgress(false);
                    loadLanguages();
                    loadFonts();
                    animFrame++;
                } else {
                    setScreenState(1);
                }
                break;
            // State 1 has no setup, so animFrame keeps counting from where state 0 left it, with
            // animTarget still 32. It loads one batch, counts up to 16 (animTarget >> 1), loads
            // the badge batch, counts to 32, then enters state 2.
            case 1:
                screenDirty = true;
                if (animFrame < 1) {
                    animFrame++;
                    screenDirty = true;
                } else if (ResourceLoader.images[3] == null) {
                    ResourceLoader.loadResource(3);
                    ResourceLoader.loadResource(4);
                    ResourceLoader.loadResource(5);
                    ResourceLoader.loadResource(13);
                    ResourceLoader.loadResource(30);
                    animFrame++;
                } else if (animFrame < animTarget >> 1) {
                    animFrame++;
                } else if (ResourceLoader.images[8] == null) {
                    // These are exactly the images drawBadge can draw, so badges rely on this
                    // state having finished.
                    ResourceLoader.loadResource(8);
                    ResourceLoader.loadResource(35);
                    ResourceLoader.loadResource(37);
                    ResourceLoader.loadResource(36);
                    ResourceLoader.loadResource(9);
                    ResourceLoader.loadResource(10);
                    ResourceLoader.loadResource(33);
                    ResourceLoader.loadResource(34);
                    animFrame++;
                } else if (animFrame < animTarget) {
                    animFrame++;
                } else {
                    setScreenState(2);
                }
                break;
            // States 2 and 3 are both updated by GameLogic; state 4 is updated by GameState.
            case 2:
            case 3:
                GameLogic.update();
                break;
            case 4:
                GameState.tick();
                break;
        }
        if (showFps)
            updateFps();
    }

    /**
     * Returns 0 at once when saving is disabled or when an IOException occurs; otherwise it
     * returns the value from ResourceLoader.writeRecord. The field order must match loadProgress
     * exactly. Options are written as single bytes, so values outside -128 to 127 are cut to their
     * low eight bits.
     */
    public static int saveProgress(boolean saveState) {
        if (AppConfig.saveDisabled)
            return 0;
        ByteArrayOutputStream buffer = null;
        DataOutputStream output = null;
        int result = 0;
        try {
            if (saveState) {
                buffer = new ByteArrayOutputStream();
                output = new DataOutputStream(buffer);
                GameState.save(output);
            } else {
                buffer = new ByteArrayOutputStream();
                output = new DataOutputStream(buffer);
                output.writeByte((byte) options[16]);
                output.writeByte((byte) options[3]);
                output.writeByte((byte) options[2]);
                output.writeByte((byte) options[9]);
                output.writeByte((byte) options[0]);
                for (int i = 0; i < 10; i++)
                    output.writeInt(playerScores[i]);

                for (int i = 0; i < 10; i++)
                    output.writeUTF(playerNames[i]);

                // The profile block is present only when options[9] is 1; that value is itself
                // saved earlier in the record, so the reader knows whether to expect it.
                if (options[9] == 1) {
                    output.writeUTF(GameState.playerName);
                    output.writeInt(GameState.handsPlayed);
                    output.writeInt(GameState.wins);
                    output.writeInt(GameState.losses);
                    output.writeInt(GameState.pushes);
                    output.writeInt(GameState.colorIndex);
                    output.writeInt(GameState.musicVolume);
                    output.writeInt(GameState.sfxVolume);
                    output.writeInt(GameState.chips);
                }
            }
            String recordName = saveState ? "state.dat" : "options.dat";
            result = ResourceLoader.writeRecord(recordName, buffer);
        } catch (IOException _ex) {
        }
        try {
            if (buffer != null)
                buffer.close();
        } catch (IOException _ex) {
        }
        try {
            if (output != null)
                output.close();
        } catch (IOException _ex) {
        }
        return result;
    }

    /**
     * Reads state.dat into GameState or options.dat into the option slots, scores, names and
     * optional profile. A missing options record installs defaults; a missing state record leaves
     * GameState as it was. GameState.loaded is set at the end in every case, including after an
     * IOException.
     */
    public static void loadProgress(boolean loadState) {
        ByteArrayInputStream resource = null;
        try {
            String resourceName = loadState ? "state.dat" : "options.dat";
            resource = ResourceLoader.openResource(resourceName);
            stateLoaded = resource != null;
            if (stateLoaded) {
                DataInputStream dataInput = new DataInputStream(resource);
                if (loadState) {
                    // GameState is reset before loading only while statesInitialized is false.
                    if (!statesInitialized)
                        GameState.reset();
                    GameState.load(dataInput);
                } else {
                    options[16] = dataInput.readByte();
                    options[3] = dataInput.readByte();
                    options[2] = dataInput.readByte();
                    options[9] = dataInput.readByte();
                    options[0] = dataInput.readByte();
                    // 0 means no stored language; n selects langIndex n - 1, so 3 picks language
                    // 2.
                    if (options[2] > 0) {
                        langIndex = options[2] - 1;
                    }

                    for (int i = 0; i < 10; i++)
                        playerScores[i] = dataInput.readInt();

                    for (int i = 0; i < 10; i++)
                        playerNames[i] = dataInput.readUTF();

                    if (options[9] == 1) {
                        GameState.playerName = dataInput.readUTF();
                        GameState.handsPlayed = dataInput.readInt();
                        GameState.wins = dataInput.readInt();
                        GameState.losses = dataInput.readInt();
                        GameState.pushes = dataInput.readInt();
                        GameState.colorIndex = dataInput.readInt();
                        GameState.musicVolume = dataInput.readInt();
                        GameState.sfxVolume = dataInput.readInt();
                        GameState.chips = dataInput.readInt();
                    }
                }
            } else if (!loadState) {
                options[3] = 0;
                options[2] = 0;
                options[16] = 1;
                options[0] = 0;
                for (int i = 0; i < 10; i++) {
                    playerNames[i] = "DANIEL NEGREANU";
                    playerScores[i] = 100;
                }
            }
        }
        catch (IOException _ex) {
        }
        try {
            if (resource != null)
                resource.close();
        }
        catch (IOException _ex) {
        }
        GameState.loaded = true;
    }

    /**
     * Only records the target; the state actually changes halfway through the animation, in
     * updateTransition.
     */
    public static void beginTransition(int targetState) {
        nextState = targetState;
        transitionPhase = 1;
    }

    /**
     * Changes state and runs that state's setup. Leaving the startup screens drops image 0, and
     * screen 4 prepares GameState and enters phase 0.
     */
    public static void setScreenState(int state) {
        screenState = state;
        switch (screenState) {
            case 0:
                animTarget = 32;
                animFrame = 0;
                break;
            case 2:
                ResourceLoader.images[0] = null;
                GameLogic.setNext(-1);
                break;
            case 3:
                ResourceLoader.images[0] = null;
                System.gc();
                break;
            case 4:
                // The reset is skipped when GameLogic has a reset pending or asked to skip one.
                // skipReset is cleared either way, so a skip applies only once.
                if (!GameLogic.resetPending && !GameLogic.skipReset)
                    GameState.reset();
                GameLogic.skipReset = false;
                GameState.prepare();
                GameState.setPhase(0);
                break;
        }
    }

    /**
     * Maps ids 134 to 140 to icon images, and 139 and 140 share one; any other id draws nothing. A
     * left badge uses frame image 33 at x = -1, and a right one uses image 34 flush with the right
     * edge. Both sit on the bottom edge.
     */
    public static void drawBadge(Graphics g, boolean left, int badgeId) {
        g.setClip(0, 0, screenWidth, screenHeight);
        int imgIdx;
        switch (badgeId) {
            case 134:
                imgIdx = 8;
                break;
            case 135:
                imgIdx = 35;
                break;
            case 136:
                imgIdx = 37;
                break;
            case 137:
                imgIdx = 36;
                break;
            case 138:
                imgIdx = 9;
                break;
            case 139:
                imgIdx = 10;
                break;
            case 140:
                imgIdx = 10;
                break;
            default:
                return;
        }

        int badgeWidth = GameState.badgeWidth;
        int badgeHeight = GameState.badgeHeight;
        int badgeY = screenHeight - badgeHeight;
        int badgeX;
        if (left) {
            badgeX = -1;
        } else {
            badgeX = screenWidth - badgeWidth;
        }
        int frameIndex = left ? 33 : 34;
        g.drawImage(ResourceLoader.images[frameIndex], badgeX, badgeY, 20);
        // Subtraction binds before >> here, so the icon is centered within the badge width.
        int iconX = badgeX + (badgeWidth - ResourceLoader.images[imgIdx].getWidth() >> 1);
        // The icon is bottom-aligned with the screen, like the badge frame.
        int iconY = screenHeight - ResourceLoader.images[imgIdx].getHeight();
        g.drawImage(ResourceLoader.images[imgIdx], iconX, iconY, 20);
    }

    /**
     * Phase 1 grows the squares by 2 per update: 2, 4, ..., 20, then 22 on the 11th update, which
     * is clamped to 20 and switches state. Phase 2 shrinks them back: 18, ..., 0, then -2, which
     * ends the transition. screenDirty is set only on these two changes.
     */
    private static void updateTransition() {
        switch (transitionPhase) {
            case 1: {
                transitionSize += 2;
                if (transitionSize > 20) {
                    transitionSize = 20;
                    setScreenState(nextState);
                    transitionPhase = 2;
                } else {
                    return;
                }
                break;
            }
            case 2: {
                transitionSize -= 2;
                if (transitionSize < 0) {
                    transitionSize = 0;
                    transitionPhase = 0;
                    // The action queue is rebuilt after the transition. 138 goes in slot 0 only
                    // when a game is in progress with a non-zero pot and no load is running; 137
                    // goes in slot 1.
                    InputHandler.clearActions();
                    if (GameState.inProgress && ResourceLoader.loadIndex < 0 && GameState.pot != 0)
                        InputHandler.queueAction(138, 0);
                    InputHandler.queueAction(137, 1);
                } else {
                    return;
                }
                break;
            }
            default:
                return;
        }
        screenDirty = true;
    }

    /**
     * Splits the screen into 20-pixel cells and draws a black square of size transitionSize
     * centred in each. Size 8 gives an offset of (20 - 8) >> 1 = 6, and size 20 covers every cell.
     */
    private static void drawTransition(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (transitionPhase == 0)
            return;
        g.setColor(0);
        for (int cellX = 0; cellX < screenWidth; cellX += 20) {
            for (int cellY = 0; cellY < screenHeight; cellY += 20) {
                int x = cellX + (20 - transitionSize >> 1);
                int y = cellY + (20 - transitionSize >> 1);
                g.fillRect(x, y, transitionSize, transitionSize);
            }
        }
    }

    /**
     * Tiles image 42 from scrollOffset on both axes, and widens the covered span by the same
     * amount so the far edges stay filled. With offset -32 and width 176, x runs from -32 to below
     * 176. It needs image 42 loaded.
     */
    public static void drawBackground(Graphics g) {
        if (backgroundDirty) {
            int startX = scrollOffset;
            int startY = scrollOffset;
            int drawWidth = screenWidth - scrollOffset;
            int drawHeight = screenHeight - scrollOffset;
            for (int x = startX; x < startX + drawWidth; x += ResourceLoader.images[42].getWidth()) {
                for (int y = startY; y < startY + drawHeight; y += ResourceLoader.images[42].getHeight()) {
                    g.drawImage(ResourceLoader.images[42], x, y, 20);
                }
            }
        }
    }

    /**
     * Needs langCodes and langIndex to be set. Strings load from "/" plus the lower-cased language
     * code plus ".utf8"; for example code "EN" reads /en.utf8. The large font shares the regular
     * font's strings, and localization runs only outside demo mode when AppConfig enables it.
     */
    public static void loadFonts() {
        fonts = new BitmapFont[2];
        BitmapFont.clearCache();
        regularFont = new BitmapFont(1, "/fontregular.font");
        regularFont.loadStrings(new StringBuffer().append("/").append(langCodes[langIndex].toLowerCase()).append(".utf8").toString(), 3);
        fonts[0] = regularFont;
        largeFont = new BitmapFont(2, "/fontlarge.font");
        largeFont.shareStrings(regularFont, 3);
        fonts[1] = largeFont;
        if (options[5] == 0 && AppConfig.localizationEnabled) {
            Localization.apply(midlet, langCodes[langIndex]);
        }
    }

    private static void loadLanguages() {
        InputStream stream = null;
        try {
            stream = midlet.getClass().getResourceAsStream("/langs.utf8");
            DataInputStream input = new DataInputStream(stream);
            // The file holds a label and a code for every language.
            short count = input.readShort();
            // The count covers both strings of each entry, so the count is halved; a count of 10
            // gives 5 languages.
            langLabels = new String[count / 2];
            langCodes = new String[count / 2];
            for (int i = 0; i < count / 2; i++) {
                langLabels[i] = input.readUTF();
                langCodes[i] = input.readUTF();
            }
            // options[1] becomes 1 only with more than one language and the community property
            // either absent or exactly "IPC"; otherwise it becomes 0.
            String community = midlet.getAppProperty("OPERATORCOMMUNITY");
            if (langLabels.length > 1 && community == null) {
                options[1] = 1;
            } else if (langLabels.length > 1 && community != null && community.equals("IPC")) {
                options[1] = 1;
            } else {
                options[1] = 0;
            }
        } catch (IOException _ex) {
        }
        try {
            if (stream != null)
                stream.close();
        } catch (IOException _ex) {
        }
    }

    /**
     * Scans from the last slot up and keeps the smallest index whose score is strictly lower than
     * the new one. Lower entries move down one place and the last entry is dropped. Only the score
     * is written; the name at that slot is not. With scores 500, 400, 300, a score of 350 returns
     * 2 and 300 moves to slot 3. A score that beats no entry, or only ties, returns -1.
     */
    public static int insertScore(int score) {
        int position = 10;
        for (int i = 9; i >= 0; i--) {
            if (score > playerScores[i]) {
                position = i;
            }
        }
        if (position <= 9) {
            for (int i = 9; i > position; i--) {
                playerScores[i] = playerScores[i - 1];
                playerNames[i] = playerNames[i - 1];
            }
            playerScores[position] = score;
            return position;
        }
        return -1;
    }

    /**
     * Clears the win, loss, push and chip counts, sets both volumes to 50 and resets the colour;
     * playerName and handsPlayed are left alone.
     */
    public static void resetGameState() {
        GameState.chips = 0;
        GameState.losses = 0;
        GameState.pushes = 0;
        GameState.wins = 0;
        GameState.sfxVolume = 50;
        GameState.musicVolume = 50;
        GameState.colorIndex = 0;
    }

    /**
     * Applies the same "Y" test as the constructor, but sets demoMode instead of options[5].
     */
    public static void readDemoMode() {
        String s = midlet.getAppProperty("UNITYDEMOMODE");
        demoMode = s != null && s.equals("Y");
    }

    /**
     * Needs regularFont to be loaded, because the default player name is font string 488.
     */
    public static void startNewGame() {
        AppConfig.prepareSession();
        GameState.playerName = regularFont.getString(488);
        options[3] = 2;
        options[4] = 1;
        resetGameState();
    }

    /**
     * Rebuilds the action queue from GameState. 137 goes in slot 1 unless the phase is 8. When not
     * animating, the first matching case adds its actions; the all-in case clears the queue again,
     * so only 138 and 134 remain. A full redraw follows.
     */
    public static void updateTableActions() {
        InputHandler.clearActions();
        if (GameState.phase != 8)
            InputHandler.queueAction(137, 1);
        if (!GameState.animating) {
            if (GameState.action == 1) {
                InputHandler.queueAction(136, 0);
                InputHandler.queueAction(134, 1);
            } else if (GameState.action == 5) {
                InputHandler.queueAction(138, 0);
                InputHandler.queueAction(140, 1);
            } else if (GameState.dealing || GameState.paused || GameState.inProgress || GameState.action == 6)
                InputHandler.queueAction(138, 0);
            else if (GameState.allIn) {
                InputHandler.clearActions();
                InputHandler.queueAction(138, 0);
                InputHandler.queueAction(134, 1);
            } else if (GameState.action == 2 || GameState.action == 4 || GameState.action == 3)
                InputHandler.queueAction(134, 1);
            else if (GameState.phase != 8 && GameState.turnSeat == GameState.currentSeat
                    && GameState.phase >= 4 && !GameState.hasBet
                    && GameState.action != 2 && GameState.action != 4 && GameState.action != 3)
                InputHandler.queueAction(135, 0);
        }
        screenDirty = true;
    }
}
