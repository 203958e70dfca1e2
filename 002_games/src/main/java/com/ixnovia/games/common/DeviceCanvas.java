/*
 * Full-screen canvas base that sends each of the three soft keys to its own overridable handler,
 * and each handler defaults to showing the midlet's main menu.
 */
package com.ixnovia.games.common;

import com.nokia.mid.ui.FullCanvas;

public abstract class DeviceCanvas extends FullCanvas {
    protected GameOKMIDlet midlet;

    public DeviceCanvas(GameOKMIDlet midlet) {
        this.midlet = midlet;
    }

    protected boolean defaultSoftKey() {
        midlet.showMainMenu();
        return true;
    }

    protected boolean softKey1() {
        return defaultSoftKey();
    }

    protected boolean softKey2() {
        return defaultSoftKey();
    }

    protected boolean softKey3() {
        return defaultSoftKey();
    }

    /**
     * Returns true when the key was a soft key and was handled. Any other code gives false, so the
     * caller can process it further.
     */
    protected boolean softKeyPressed(int keyCode) {
        if (keyCode == KEY_SOFTKEY1) {
            return softKey1();
        }
        if (keyCode == KEY_SOFTKEY2) {
            return softKey2();
        }
        if (keyCode == KEY_SOFTKEY3) {
            return softKey3();
        }
        return false;
    }
}
