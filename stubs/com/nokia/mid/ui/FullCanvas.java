package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API, which no registry serves: a Canvas that covers the whole screen,
 * done with MIDP 2.0 full-screen mode.
 */
public abstract class FullCanvas extends Canvas {

    /**
     * Unlike Nokia's FullCanvas, addCommand here does not throw.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
