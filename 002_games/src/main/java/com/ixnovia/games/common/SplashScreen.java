/*
 * Shows the image named by the splash.screen property, centered, while its thread waits up to
 * three seconds. Then it drops the image and runs the midlet's initialization on that thread.
 */
package com.ixnovia.games.common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen
        extends DeviceCanvas
        implements Runnable {

    public static final String SPLASH_SCREEN = "splash.screen";
    private Image img;

    public SplashScreen(GameOKMIDlet midlet) {
        super(midlet);
        img = midlet.getImageByKey(SPLASH_SCREEN);
    }

    public void paint(Graphics g) {
        if (img == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        g.setColor(16777215);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.drawImage(img, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    // Any key ends the splash wait early
    public void keyPressed(int keyCode) {
        // notify wakes run only if run is already waiting on this monitor.
        synchronized (this) {
            notify();
        }
    }

    public void run() {
        // Without an image there is no wait, and initialization starts at once.
        if (img != null) {
            synchronized (this) {
                try {
                    wait(3000L);
                }
                catch (InterruptedException e) {
                }
            }
        }
        img = null;
        System.gc();
        super.midlet.initApp();
    }
}
