// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas in full-screen
// mode whose soft key codes are the ones that microemu's default device sends. That device has two
// soft keys; its select key (-5) is FIRE, so the third soft key is a code that it never sends.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;
    public static final int KEY_SOFTKEY3 = Integer.MIN_VALUE;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
