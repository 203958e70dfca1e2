/*
 * MIDlet that gives the common framework a WWGame model and a WWCanvas screen, registering the
 * canvas as the model's change listener.
 */
package com.ixnovia.games.wildwest;

import com.ixnovia.games.common.DataModel;
import com.ixnovia.games.common.DataModelSettings;
import com.ixnovia.games.common.GameOKMIDlet;
import com.ixnovia.games.common.GameScreen;
import com.ixnovia.games.common.Options;

public class ww extends GameOKMIDlet {
	
	static ww instance;
	public ww() {
        ww.instance = this;
	}
	 public static void quitApp() {
	        ww.instance.destroyApp(true);
	        ww.instance.notifyDestroyed();
	        ww.instance = null;
	        }
	
	 @Override
	    public DataModel initModel(final DataModelSettings dataModelSettings) {
	        // The WWGame constructor stores itself as the singleton, so WWGame.getGame(), which
	        // the canvas and painter read, returns this model unless another WWGame is built
	        // later.
	        return new WWGame();
	    }

	    
	    public Options initOptions() {
	        return null;
	    }

	   
	    public GameScreen initGameScreen(final DataModel dataModel) {// Create the canvas and register it as the model's listener.
	        final WWCanvas canvas = new WWCanvas(this);
	        dataModel.setDataChangedListener(canvas);
	        return canvas;
	    }
}
