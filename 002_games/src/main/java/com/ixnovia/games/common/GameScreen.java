/*
 * Base for the game canvas: model changes trigger a repaint, game over is forwarded to the midlet,
 * and soft keys fall back to the main menu.
 */
package com.ixnovia.games.common;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen
        extends DeviceCanvas
        implements DataChangedListener {

    public GameScreen(GameOKMIDlet midlet) {
        super(midlet);
    }

    public abstract void paint(Graphics g);

    public void notifyDataChanged(Object data) {
        repaint();
    }

    public void notifyGameOver(long score, String name) {
        super.midlet.notifyGameOver(score, name);
    }

    public abstract void newGame();

    public void keyPressed(int keyCode) {
        if (softKeyPressed(keyCode)) { return; }
    }
}
