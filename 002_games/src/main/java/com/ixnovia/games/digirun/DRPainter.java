/*
 * Draws each frame on a 128x128 layout: background, elapsed time, a letter tile for every placed
 * code along a winding street, the player sprite and, after the game ends, a result box. Tile and
 * sprite coordinates come from two lookup tables indexed by street position, with entries up to
 * 23, matching the 24-code length of DRGame. init must run before paint, since it loads the
 * images.
 */
package com.ixnovia.games.digirun;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DRPainter {

    private Image bg;
	private Image chars;
	private Image pleft, pright, pup;

	public void init() {
		try {

			bg = Image.createImage("/bg.png");

			chars = Image.createImage("/chars.png");

			pleft = Image.createImage("/pleft.png");
			pright = Image.createImage("/pright.png");
			pup = Image.createImage("/pup.png");
		} catch (IOException e) {
			System.out.println("error in painter init : " + e);
		}

	}

	public void destroy() {
		bg = null;
	}

    public void paint(Graphics g) {

		g.drawImage(bg, 0, 0, Graphics.LEFT | Graphics.TOP);

		DRGame game = DRGame.getGame();

		int[] usedCodes = game.getUsedCodes();
		int lastCode = -1;
		// lastCode stays -1 while no code is placed.
		if (usedCodes.length > 0)
			lastCode = usedCodes[usedCodes.length - 1];

		if (game.getCharCheat()) {
			// With the cheat on, the newest code is drawn as its letter, code 0 as 'A'.
			g.drawString(((char) (lastCode + 65)) + "", 0, 30, Graphics.LEFT | Graphics.TOP);
		}

		g.setColor(0xffffff);
		g.drawString(game.getTime(), 4, 2, Graphics.LEFT | Graphics.TOP);

		g.setColor(0x000000);

		for (int i = 0; i < usedCodes.length; i++) {
			paintChar(g, i, usedCodes[i]);
		}

		// Positions 8 and 16 use the upward sprite, 9 to 15 the left-facing one, and every other
		// position, including -1 and 0, the right-facing one.
		if (game.getPlayerPos() >= 8 && game.getPlayerPos() <= 16) {

			if (game.getPlayerPos() == 8 || game.getPlayerPos() == 16) {
				g.drawImage(pup, getPosX(game.getPlayerPos()), getPosY(game.getPlayerPos()), Graphics.LEFT | Graphics.TOP);
			} else if (game.getPlayerPos() > 8 && game.getPlayerPos() < 16) {
				g.drawImage(pleft, getPosX(game.getPlayerPos()), getPosY(game.getPlayerPos()), Graphics.LEFT | Graphics.TOP);
			}

		} else {
			g.drawImage(pright, getPosX(game.getPlayerPos()), getPosY(game.getPlayerPos()), Graphics.LEFT | Graphics.TOP);
		}

		if (!DRGame.getGame().isGameInProgress())
			paintGameIsOver(g);
	}

	private void paintChar(Graphics g, int streetPos, int streetCode) {
		// clip to a single 14x14 cell of the character strip
		g.setClip(getPosX(streetPos), getPosY(streetPos), 14, 14);
		// Shifting the strip left 14 pixels per code puts that code's cell under the clip; e.g.
		// code 3 at x 42 draws the strip at 0, so strip pixels 42..55 show.
		g.drawImage(chars, getPosX(streetPos) - (14 * streetCode), getPosY(streetPos), Graphics.LEFT | Graphics.TOP);
		// Restoring the full 128x128 clip keeps later drawing from being cut to this cell.
		g.setClip(0, 0, 128, 128);
	}

    private void paintGameIsOver(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(14, 30, 100, 45);

        g.setColor(0x336666);
        g.drawRect(14, 30, 100, 45);

		g.drawString(DigiRun.myGetString("gameOver"), 30, 35, Graphics.LEFT | Graphics.TOP);

		g.drawString(DigiRun.myGetString("time"), 20, 55, Graphics.LEFT | Graphics.TOP);

        Font f = Font.getDefaultFont();
        // Right-aligns the time to end at x 98, inside the box's right edge at 114, using the
        // default font's width.
        g.drawString("" + DRGame.getGame().getTime(), 98 - f.stringWidth("" + DRGame.getGame().getTime()), 55, Graphics.LEFT | Graphics.TOP);
    }

	private int getPosX(int streetPos) {

		// Position 0 has no case and takes the default x of 14, left of position 1 at 28; -1, the
		// start before any key, sits at x 0.
		switch (streetPos) {
		case -1:
			return 0*14;
		case 1:
			return 2*14;
		case 2:
			return 3*14;
		case 3:
			return 4*14;
		case 4:
			return 5*14;
		case 5:
			return 6*14;
		case 6:
			return 7*14-1;
		case 7:
			return 7*14+13;
		case 8:
			return 7*14+13;
		case 9:
			return 7*14+2;
		case 10:
			return 6*14+2;
		case 11:
			return 5*14+2;
		case 12:
			return 3*14+16;
		case 13:
			return 2*14+16;
		case 14:
			return 2*14+3;
		case 15:
			return 2*14-11;
		case 16:
			return 0*14+3;
		case 17:
			return 0*14+3;
		case 18:
			return 2*14-11;
		case 19:
			return 2*14+3;
		case 20:
			return 2*14+16;
		case 21:
			return 3*14+16;
		case 22:
			return 5*14+2;
		case 23:
			return 6*14+2;
		default:
			return 1*14;
		}
	}

	private int getPosY(int streetPos) {
		// Position -1 and any position above 23 take the default y of 97, the same row as
		// positions 0 and 1.
		switch (streetPos) {
		case 0:
			return 97;
		case 1:
			return 97;
		case 2:
			return 95;
		case 3:
			return 95;
		case 4:
			return 97;
		case 5:
			return 97;
		case 6:
			return 97;
		case 7:
			return 97;
		case 8:
			return 97-13;
		case 9:
			return 97-28;
		case 10:
			return 97-32;
		case 11:
			return 97-32;
		case 12:
			return 97-30;
		case 13:
			return 97-28;
		case 14:
			return 97-30;
		case 15:
			return 97-27;
		case 16:
			return 97-32;
		case 17:
			return 97-46;
		case 18:
			return 97-52;
		case 19:
			return 97-54;
		case 20:
			return 97-53;
		case 21:
			return 97-54;
		case 22:
			return 97-51;
		case 23:
			return 97-51;
		default:
			return 97;
		}
	}
}
