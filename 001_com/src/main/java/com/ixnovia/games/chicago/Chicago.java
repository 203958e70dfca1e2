package com.ixnovia.games.chicago;

import core.Callback;
import core.Component;
import core.GameMidlet;
import core.GameScreen;
import core.OptionsForm;
import core.SplashCanvas;
import game.GameCanvas;
import game.ResourceManager;

public class Chicago extends GameMidlet {
	static {
		SplashCanvas.backgroundColor = 0x000000;
		SplashCanvas.showText = true;
		SplashCanvas.barY = 112;
	}

	/**
	 * Each listed class is instantiated once when Chicago is initialized, only to obtain its Class
	 * object.
	 */
	public static final Class[] primaryClasses = { new ChicagoGame().getClass() };
	public static final Class[] secondaryClasses = { new Taxi().getClass(), new WanderAgent().getClass(), new PursuitAgent().getClass() };


	private ResourceManager registry;

	public final void loadResources() {
		this.registry = new ResourceManager(primaryClasses, secondaryClasses);

		// Layer 0 gets 16 by 16 and layers 1 to 4 get 20 by 20.
		GameCanvas.initLayer(this, 0, 16, 16);
		GameCanvas.initLayer(this, 1, 20, 20);
		GameCanvas.initLayer(this, 2, 20, 20);
		GameCanvas.initLayer(this, 3, 20, 20);
		GameCanvas.initLayer(this, 4, 20, 20);
	}


	public final OptionsForm initOptions() {
		return new SettingsForm(this);
	}

	public final Component initModel(Callback callback) {
		// Builds a new registry, separate from the one stored by loadResources().
		ResourceManager registry = new ResourceManager(primaryClasses, secondaryClasses);
		registry.setCallback(callback);
		return registry;
	}

	public final GameScreen initGameScreen(Component model) {
		// The cast relies on the model being the ResourceManager returned by initModel.
		return new BarCanvas(this, (ResourceManager) model);
	}
}
