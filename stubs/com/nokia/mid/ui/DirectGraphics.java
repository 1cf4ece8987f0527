package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API, which no registry serves: draws an image with a manipulation,
 * of which 8192 mirrors it horizontally.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;

    /**
     * Nokia's interface declares many more methods.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
