/*
 * Base for the options form: a titled form with the shared close command, which returns to the
 * main menu on any command. It is persisted through the record store and handed to the model
 * factory as its settings. Subclasses add the items and their storage format.
 */
package com.ixnovia.games.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public abstract class Options
        extends Form
        implements CommandListener, Persistent, DataModelSettings {

    public static final String OPTIONS_TITLE = "options.title";
    private GameOKMIDlet midlet;

    public Options(GameOKMIDlet midlet) {
        super(midlet.getString(OPTIONS_TITLE));
        this.midlet = midlet;
        addCommand(midlet.cmdClose);
        setCommandListener(this);
    }

    public abstract void save(DataOutputStream dos)
            throws IOException;

    public abstract void load(DataInputStream dis)
            throws IOException;

    public void commandAction(Command cmd, Displayable d) {
        midlet.showMainMenu();
    }
}
