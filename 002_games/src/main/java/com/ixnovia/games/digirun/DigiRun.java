/*
 * MIDlet that gives the common framework a DRGame model and a DRCanvas screen, registering the
 * canvas as the model's change listener.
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
        final DRCanvas canvas = new DRCanvas(this);
        dataModel.setDataChangedListener(canvas);
        return canvas;
    }
}
