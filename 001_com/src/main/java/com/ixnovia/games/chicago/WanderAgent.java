/*
 * Moves a sprite around the tile map at speeds up to 3. It picks a random direction at each
 * intersection, never reversing, and travels straight along that axis in between. When a move is
 * refused it turns clockwise and calls retreatFrame.
 */
package com.ixnovia.games.chicago;

import game.ResourceManager;
import game.Sprite;

import java.util.Random;

public class WanderAgent extends Sprite {
	short direction = 0;
	short speed = 0;
	boolean turning = false;
	/**
	 * Kept as a field so one generator supplies every turn choice this sprite makes.
	 */
	Random random = new Random();

	public final void step() {
		if (isPaused())
			return;
		if (speed < 3)
			speed += 1;
		// turning stays true while the sprite is on intersection tiles, so the choice is made once
		// per arrival. The loop rejects the reverse direction and any direction that canMove
		// refuses.
		if (isAtIntersection() && !turning) {
			turning = true;
			short newDirection;
			do {
				newDirection = (short) Math.abs(random.nextInt() % 4);
			} while (newDirection == (short) ((direction + 2) % 4)
					|| !canMove(newDirection));
			direction = newDirection;
		} else if (!isAtIntersection()) {
			turning = false;
		}
		moveByDirection();
	}

	public final void moveByDirection() {
		short deltaX = 0;
		short deltaY = 0;
		if (direction == 0) {
			deltaX = 0;
			deltaY = (short) -speed;
		} else if (direction == 1) {
			deltaX = speed;
			deltaY = 0;
		} else if (direction == 2) {
			deltaX = 0;
			deltaY = speed;
		} else if (direction == 3) {
			deltaX = (short) -speed;
			deltaY = 0;
		}
		if (mover.tryMove(deltaX, deltaY, true)) {
			// The action index is the direction itself, 0 to 3.
			setCurrentAction(direction);
			move(deltaX, deltaY);
		} else {
			direction += 1;
			direction = (short) (direction % 4);
			retreatFrame();
		}
	}

	public final boolean canMove(short direction) {
		if (direction == 1) {
			for (int i = 1; i <= 3; ++i) {
				if (!mover.tryMove(
						ResourceManager.tileWidth * i, 0,
						true)) {
					return false;
				}
			}
			return true;
		}
		if (direction == 3) {
			for (int i = 1; i <= 3; ++i) {
				if (!mover.tryMove(-ResourceManager.tileWidth * i, 0, true)) {
					return false;
				}
			}
			return true;
		}
		if (direction == 2) {
			for (int i = 1; i <= 3; ++i) {
				if (!mover.tryMove(0, ResourceManager.tileWidth * i, true)) {
					return false;
				}
			}
			return true;
		}
		for (int i = 1; i <= 3; ++i) {
			if (!mover.tryMove(0, -ResourceManager.tileWidth * i, true)) {
				return false;
			}
		}
		return true;
	}

	// Tile 5 under both corners marks an intersection
	public final boolean isAtIntersection() {
		int startTile = level.tileAt(mover.getStartX().getWhole(), mover.getStartY().getWhole());
		int endTile = level.tileAt(mover.getEndX().getWhole(), mover.getEndY().getWhole());
		if (startTile == 5 && endTile == 5) {
			return true;
		}
		return false;
	}

	public final void onCollide(int type, int edge, int x, int y, int cell,
			boolean check) {
		// Tiles 10..36, 39..40 and 43..96 disable the sprite on contact, but only while it is
		// moving.
		if (cell >= 10 && cell <= 36 || cell >= 39 && cell <= 40
				|| cell >= 43 && cell <= 96) {
			if (speed != 0) {
				enabled = false;
			}
		}
	}
}
