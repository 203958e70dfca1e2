package core;

import com.ixnovia.games.common.SplashScreen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends SplashScreen implements Runnable {
	public static final String[] splashImageNames = { "pub.logo", "dev.logo", "splash.screen" };
	public static boolean showText = false;
	public static Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int backgroundColor = 0xffffff;
	public static int barY = 0;
	public static String copyrightText = "Example Soft Ltd.";
	private Image splashImage = null;
	private String caption = "";


	public SplashCanvas(GameMidlet midlet) {
		super(midlet);
	}


	public final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();

		if (this.splashImage != null) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(this.splashImage, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
		}

		if (showText) {
			g.setFont(textFont);
			// XOR with 0xffffff inverts each color channel, so a black background gives white
			// text.
			g.setColor(backgroundColor ^ 0xffffff);
			g.drawString(copyrightText, getWidth() / 2, getHeight() - 1, Graphics.BOTTOM | Graphics.HCENTER);
		}

		// Skipping the bar while total is zero also avoids dividing by zero below.
		if (this.total > 0) {
			int by = h * 3 / 4;
			int bx = w / 4;
			int bh = 3;
			int bw = w - bx * 2;
			// For example, with width 176, bx is 44 and bw is 88, so progress 1 of 4 fills 22
			// pixels.
			int dw = bw * this.progress / this.total;
			// A barY of zero keeps the default of three quarters down the screen.
			if (barY != 0) {
				by = barY;
			}
			g.setColor(0x000000);
			// The outline sits one pixel outside the filled area on every side.
			g.drawRect(bx - 1, by - 1, bw + 1, bh + 1);
			g.setColor(0xff6600);
			g.fillRect(bx, by, dw, bh);
			g.setColor(0xffffff);
			g.fillRect(bx + dw, by, bw - dw, bh);
		}
	}


	int progress;
	int total;

	public final void setProgress(int value, int max) {
		this.progress = value;
		this.total = max;
		repaint();
	}

	private boolean skipRequested = false;

	public final void keyPressed(int keyCode) {
		this.skipRequested = true;
	}

	// Shows each available splash image for up to 3 seconds; a key press skips to the next one.
	public final void run() {
		for (int i = 0; i < 3; i++) {
			this.splashImage = super.midlet.getImageByKey(splashImageNames[i]);

			if (this.splashImage != null) {
				repaint();
				// An interrupt only ends the current 100 ms sleep early, and the wait loop carries
				// on.
				for (int j = 0; j < 30 && !this.skipRequested; j++) {
					try {
						Thread.sleep(100L);
					}
					catch (InterruptedException e) {}
				}
				// Clearing the flag stops a press made during one image from also skipping the
				// next image.
				this.skipRequested = false;
			}
		}
		// Dropping the last image before gc lets its memory be reclaimed before initApp runs.
		this.splashImage = null;
		System.gc();
		super.midlet.initApp();
	}
}
