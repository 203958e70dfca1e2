/*
 * Runs the game screen: a background thread repaints every 50 ms and reports the game's end to the
 * parent once, while number keys go to the shared DRGame instance. A DRGame must already exist,
 * since the loop reaches it through DRGame.getGame().
 */
package com.ixnovia.games.digirun;

import com.ixnovia.games.common.GameOKMIDlet;
import com.ixnovia.games.common.GameScreen;

import javax.microedition.lcdui.Graphics;

public class DRCanvas extends GameScreen implements Runnable {

	private DRPainter painter = new DRPainter();

	private boolean notifiedAboutGameOver;
	private boolean gameOverConfirmed;

	public DRCanvas(GameOKMIDlet parent) {
		super(parent);
		painter.init();

		new Thread(this).start();
	}

    public void keyPressed(int keyCode) {
		getGameAction(keyCode);

		// When softKeyPressed returns true the key is fully handled here.
		if (softKeyPressed(keyCode))
			return;

		// any key after the game has ended confirms the game over screen
		if (!DRGame.getGame().isGameInProgress()) {
			gameOverConfirmed = true;
			return;
		}

		switch (keyCode) {
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM7:
		case KEY_NUM8:
		case KEY_NUM9:
			// Subtracting KEY_NUM0 turns the key code into its digit, so KEY_NUM5 becomes 5, the
			// form handleKey expects.
			DRGame.getGame().handleKey(keyCode - KEY_NUM0);
			break;
		}

		repaint();
		serviceRepaints();
    }

    public void paint(Graphics g) {
		painter.paint(g);
    }

    public void run() {
	try {
		for (;;) {
			repaint();
			serviceRepaints();

			// The game must have ended and a key must have confirmed the result box;
			// notifiedAboutGameOver stops notifyGameOver from firing on every later pass.
			if (!DRGame.getGame().isGameInProgress() && !notifiedAboutGameOver && gameOverConfirmed) {
				notifiedAboutGameOver = true;
				notifyGameOver(0, DRGame.getGame().getTime());
			}

			try {
				// sleep before a new repaint
				Thread.sleep(50);
			} catch (InterruptedException ex) {
			}
		}

	} catch (Exception ex) {
		ex.printStackTrace();
	}
    }

    public void newGame() {
		DRGame.getGame().startNewGame();
		// Clearing both flags lets the run loop report the next game's end.
		notifiedAboutGameOver = false;
		gameOverConfirmed = false;
    }
}
