/*
 * MIDlet that gives the common framework a DRGame model and a DRCanvas screen.
 */
package com.ixnovia.games.digirun;

import com.ixnovia.games.common.DataModel;
import com.ixnovia.games.common.DataModelSettings;
import com.ixnovia.games.common.GameOKMIDlet;
import com.ixnovia.games.common.GameScreen;
import com.ixnovia.games.common.Options;

public class DigiRun extends GameOKMIDlet {

    static DigiRun instance;

    public DigiRun() {
        DigiRun.instance = this;
    }

    public static String myGetString(String key) {
        return DigiRun.instance.getString(key);
    }

    public DataModel initModel(final DataModelSettings dataModelSettings) {
        return new DRGame(dataModelSettings);
    }

    public Options initOptions() {
        return null;
    }

    public GameScreen initGameScreen(final DataModel dataModel) {
        // GameOKMIDlet.initApp registers the screen as the model's listener.
        return new DRCanvas(this);
    }
}
