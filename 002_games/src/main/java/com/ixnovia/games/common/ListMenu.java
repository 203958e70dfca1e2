/*
 * Main menu list whose items are plain labels. Any command on it passes the selected index and its
 * label to the midlet's menuCommand.
 */
package com.ixnovia.games.common;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ListMenu
        extends List
        implements CommandListener {

    private GameOKMIDlet midlet;

    public ListMenu(GameOKMIDlet midlet) {
        super(midlet.getAppName(), IMPLICIT);
        this.midlet = midlet;
        setCommandListener(this);
    }

    /**
     * Returns the index of the first item equal to the label, or -1.
     */
    public int getIndex(String item) {
        for (int i = 0; i < size(); i++) {
            if (item.equals(getString(i))) { return i;
            }
        }
        return -1;
    }

    public boolean delete(String item) {
        int i = getIndex(item);
        if (i < 0) { return false;
        }
        delete(i);
        return true;
    }

    public void deleteItems() {
        // Deleting from the end keeps the remaining indices valid while the list shrinks.
        for (int i = size() - 1; i >= 0; i--) { delete(i);
        }
    }

    public void addItem(String item) {
        append(item, null);
    }

    public void commandAction(Command cmd, Displayable d) {
        int index = getSelectedIndex();
        midlet.menuCommand(index, getString(index));
    }
}
