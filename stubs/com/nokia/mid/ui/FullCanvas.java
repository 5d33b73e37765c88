/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves:
 * a small working replacement with only what the game calls.
 * FullCanvas is a MIDP 2.0 Canvas in full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
