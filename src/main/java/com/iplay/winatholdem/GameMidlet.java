package com.iplay.winatholdem;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public final class GameMidlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // The canvas is created once. The first start is no resume, so its message is skipped.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            GameCanvas.skipSplash = true;
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startThread();
    }

    protected void pauseApp() {
        GameCanvas.stopThread();
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.stopThread();
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
