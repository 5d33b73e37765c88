/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves:
 * a small working replacement with only what the game calls.
 * drawImage draws the whole image rotated counter-clockwise (90, 180, 270) and then
 * flipped (8192 horizontally, 16384 vertically), through MIDP 2.0 Graphics.drawRegion
 * with the matching Sprite transform, inside the Graphics' current clip.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {

    // Sprite transform, by rotation (0, 90, 180, 270) and flip bits (1 horizontal, 2 vertical)
    private static final int[][] TRANSFORMS = {
        {0, 2, 1, 3},
        {6, 7, 4, 5},
        {3, 1, 2, 0},
        {5, 4, 7, 6}
    };

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int flips = (manipulation >> 13) & 3;
        int rotation = (manipulation & 0x1fff) % 360 / 90;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[rotation][flips], x, y, anchor);
    }
}
