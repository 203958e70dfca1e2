/*
 * Test helper: runs a MIDlet in microemu's headless host, as the README starts it, and acts as its
 * user through the host's display (keys, menu choices).
 */
package com.ixnovia.games.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

public class Emulator {

    /** Starts the MIDlet of the JAD, or restarts it on the same record store, and returns it. */
    public static MIDlet start(String jad, String midletClass) {
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", jad, midletClass});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor(SplashScreen.class);
        return MIDletBridge.getCurrentMIDlet();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to five seconds for a screen of the type to show, and returns it. */
    public static Displayable waitFor(Class type) {
        for (int i = 0; i < 100; i++) {
            Displayable d = MIDletBridge.getCurrentMIDlet() == null ? null : current();
            if (type.isInstance(d)) {
                return d;
            }
            sleep(50);
        }
        fail("no " + type.getName() + " showed, current is " + current());
        return null;
    }

    /** Ends the splash with a key and returns the main menu. */
    public static ListMenu menu() {
        key(-5);
        return (ListMenu) waitFor(ListMenu.class);
    }

    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    /** Waits until the host has dispatched the events queued so far (keys go through its queue). */
    public static void settle() {
        final CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
    }

    /** Picks the menu entry with the label, as the select key does. */
    public static void choose(String label) {
        ListMenu menu = (ListMenu) waitFor(ListMenu.class);
        int index = menu.getIndex(label);
        if (index < 0) {
            fail("no menu entry " + label);
        }
        menu.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, menu);
    }

    /** The labels of the menu's entries, in order. */
    public static String[] entries() {
        ListMenu menu = (ListMenu) waitFor(ListMenu.class);
        String[] entries = new String[menu.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = menu.getString(i);
        }
        return entries;
    }

    /** Opens the form of the menu entry, checks its title, and leaves it by the close command. */
    public static void openAndClose(GameOKMIDlet midlet, String label) {
        choose(label);
        Form form = (Form) waitFor(Form.class);
        assertEquals(label, form.getTitle());
        display().commandAction(midlet.cmdClose, form);
    }

    public static boolean hasEntry(String label) {
        return ((ListMenu) waitFor(ListMenu.class)).getIndex(label) >= 0;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
