/*
 * The midlet base of the later framework, on GameOKMIDlet: its splash shows a progress bar while
 * loadResources runs, and its model is a Component whose commands reach the game screen.
 */
package core;

import com.ixnovia.games.common.DataModel;
import com.ixnovia.games.common.DataModelSettings;
import com.ixnovia.games.common.SplashScreen;

public abstract class GameMidlet extends com.ixnovia.games.common.GameOKMIDlet {
    private SplashCanvas splash;

    public abstract void loadResources();

    public abstract Component initModel(Callback callback);

    public abstract GameScreen initGameScreen(Component model);

    public SplashScreen initSplashScreen() {
        return splash = new SplashCanvas(this);
    }

    public void reportProgress(int value, int max) {
        if (splash != null) {
            splash.setProgress(value, max);
        }
    }

    public void initApp() {
        loadResources();
        super.initApp();
    }

    public final DataModel initModel(DataModelSettings settings) {
        return initModel((Callback) settings);
    }

    public final com.ixnovia.games.common.GameScreen initGameScreen(DataModel model) {
        GameScreen screen = initGameScreen((Component) model);
        ((Component) model).setListener(screen);
        return screen;
    }
}
