package com.ixnovia.games.chicago;

import I.E;
import I.H;
import I.SplashCanvas;

public class Chicago extends E {
	static {
		SplashCanvas.backgroundColor = 0x000000;
		SplashCanvas.showText = true;
		SplashCanvas.barY = 112;
	}

	public static final Class[] primaryClasses = { new F().getClass() };
	public static final Class[] secondaryClasses = { new J().getClass(), new B().getClass(), new C().getClass() };


	private Z.D registry;

	public final void I() {
		this.registry = new Z.D(primaryClasses, secondaryClasses);

		Z.I_2.I(this, 0, 16, 16);
		Z.I_2.I(this, 1, 20, 20);
		Z.I_2.I(this, 2, 20, 20);
		Z.I_2.I(this, 3, 20, 20);
		Z.I_2.I(this, 4, 20, 20);
	}


	public final H Z() {
		return new S(this);
	}

	public final I.Z_2 I(I.C c) {
		// Builds a new registry, separate from the one stored by I().
		Z.D registry = new Z.D(primaryClasses, secondaryClasses);
		registry.I(c);
		return registry;
	}

	public final I.F I(I.Z_2 l) {
		return new D(this, (Z.D)l);
	}
}
