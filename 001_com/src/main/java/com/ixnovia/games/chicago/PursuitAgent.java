/*
 * Moves a sprite that chases the taxi stored as level actor 0, or roams at random while the game
 * state is 5. Each step speeds the sprite up and then picks a direction. It heads straight for the
 * taxi when clearPath finds an unblocked line of tiles, and otherwise lets steer choose a turn at
 * an intersection. moveHeading then turns the heading toward that direction in 15-degree steps and
 * moves the sprite. The static target, timer and health fields are shared by every instance, so a
 * mark that one agent records is seen by all of them.
 */
package com.ixnovia.games.chicago;

import game.ResourceManager;
import game.Sprite;

import java.util.Random;

public class PursuitAgent extends Sprite {
	short speed = 0;
	/**
	 * Heading in degrees, kept in 0..345 by moveHeading. Heading 180 pairs with direction 0, 90
	 * with 1, 0 with 2 and 270 with 3.
	 */
	short heading = 0;
	/**
	 * From the canMove probes, direction 1 moves toward larger x, 3 toward smaller x, 2 toward
	 * larger y and any other value toward smaller y.
	 */
	short direction;
	/**
	 * Action index set by updateHeadingStep, and applied only after a move succeeds.
	 */
	short action;
	/**
	 * Set on reaching an intersection and cleared once the sprite leaves it, so only one random
	 * turn is chosen per arrival.
	 */
	boolean turning = false;
	/**
	 * False after construction; while it stays false, step does nothing beyond the pause check.
	 */
	boolean active;
	public static short targetX;
	public static short targetY;
	public static short targetTimer = 0;
	public static short hitTimer = 0;
	public static short healthPercent = 100;
	public final short minSpeed = 1;
	public final short maxSpeed = 5;
	public final short turnStep = 15;
	public static short markTimer = 1000;
	public static short[][] turnPatterns = { { 9, 9 }, { 10, 10 }, { 10, 9 },
			{ 9, 10 }, { 9, 10 }, { 9, 10 } };

	public PursuitAgent() {
		active = false;
	}

	/**
	 * While paused, each call takes one from Taxi.health and nothing moves. Once active, state 5
	 * selects roaming at speeds up to 3, and any other state selects pursuit at speeds up to
	 * maxSpeed; either way speed rises by one per call.
	 */
	public final void step() {
		Taxi taxi = (Taxi) level.getActor(0);
		if (isPaused()) {
			Taxi.health -= 1;
			return;
		}
		if (ChicagoGame.gameState != 5 && active) {
			if (speed < maxSpeed)
				speed += 1;
			// clearPath also points direction at the taxi whenever the two share a row or column,
			// even if the line between them is blocked. steer changes direction only at an
			// intersection.
			if (clearPath(taxi)) {
				moveHeading();
			} else {
				steer(taxi);
				moveHeading();
			}
		} else if (active) {
			if (speed < minSpeed + 2)
				speed += 1;
			if (isAtIntersection() && !turning) {
				turning = true;
				Random random = new Random();
				short newDirection;
				do {
					// nextInt() % 4 lies in -3..3, so abs gives 0..3. The loop rejects the
					// reverse, (direction + 2) % 4, and any direction that canMove refuses.
					newDirection = (short) Math.abs(random.nextInt() % 4);
				} while (newDirection == (short) ((direction + 2) % 4)
						|| !canMove(newDirection));
				direction = newDirection;
			} else if (!isAtIntersection()) {
				turning = false;
			}
			moveHeading();
		}
	}

	/**
	 * For the current direction, when the taxi's extent passes the matching edge and targetTimer
	 * is zero, records a point on this sprite's edge in the shared targetX and targetY and sets
	 * targetTimer to 2000. While targetTimer is nonzero, no new point is recorded. frameData[1]
	 * and frameData[2] serve here as horizontal and vertical extents.
	 */
	public final void collidesWith(Taxi taxi) {
		short taxiX = taxi.getX();
		short taxiY = taxi.getY();
		short myX = getX();
		short myY = getY();
		switch (direction) {
		case 0:
			if (taxiY + taxi.frameData[2] > myY && targetTimer == 0) {
				targetX = (short) (myX + frameData[1] / 2);
				targetY = (short) (myY + frameData[2]);
				targetTimer = 2000;
			}
			break;
		case 1:
			if (myX + frameData[1] > taxiX && targetTimer == 0) {
				targetX = myX;
				targetY = (short) (myY + frameData[2] / 2);
				targetTimer = 2000;
			}
			break;
		case 2:
			if (myY + frameData[1] > taxiY && targetTimer == 0) {
				targetX = (short) (myX + frameData[1] / 2);
				targetY = myY;
				targetTimer = 2000;
			}
			break;
		case 3:
			if (taxiX + taxi.frameData[1] > myX && targetTimer == 0) {
				targetX = (short) (myX + frameData[1]);
				targetY = (short) (myY + frameData[2] / 2);
				targetTimer = 2000;
			}
			break;
		}
	}

	public final boolean clearPath(Taxi taxi) {
		// Positions become tile coordinates after a small offset, 5 pixels or 6 for this sprite's
		// row; e.g. with tileWidth 16, an x of 27 gives column 2. Only a shared column or row is
		// scanned, so a diagonal placement returns false.
		int taxiCol = (taxi.getX() + 5) / ResourceManager.tileWidth;
		int taxiRow = (taxi.getY() + 5) / ResourceManager.tileHeight;
		int myCol = (getX() + 5) / ResourceManager.tileWidth;
		int myRow = (getY() + 6) / ResourceManager.tileHeight;
		if (taxiCol == myCol) {
			return scanColumn(myRow, taxiRow, myCol);
		}
		if (taxiRow == myRow) {
			return scanRow(myCol, taxiCol, myRow);
		}
		return false;
	}

	/**
	 * Scans rows from the smaller index up to, but not including, the larger one. Before scanning
	 * it sets direction to 2 when the taxi is lower on the map or 0 when higher. Tiles 10..36,
	 * 39..40 and 43 upward block; e.g. tile 37 passes and tile 40 fails.
	 */
	public final boolean scanColumn(int top, int bottom, int col) {
		if (top == bottom) {
			return true;
		}
		int start;
		int end;
		if (top < bottom) {
			start = top;
			end = bottom;
			direction = 2;
		} else {
			start = bottom;
			end = top;
			direction = 0;
		}
		for (int i = start; i < end; ++i) {
			int tile = level.tileAt(col, i);
			boolean clear = true;
			if (tile > 9 && tile < 37) {
				clear = false;
			}
			if (tile > 38 && tile < 41) {
				clear = false;
			}
			if (tile > 42) {
				clear = false;
			}
			if (!clear) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same scan as scanColumn but along a row, setting direction 1 when the taxi has the larger
	 * column and 3 when it has the smaller one.
	 */
	public final boolean scanRow(int min, int max, int row) {
		if (min == max) {
			return true;
		}
		int start;
		int end;
		if (min < max) {
			start = min;
			end = max;
			direction = 1;
		} else {
			start = max;
			end = min;
			direction = 3;
		}
		for (int i = start; i < end; ++i) {
			int tile = level.tileAt(i, row);
			boolean clear = true;
			if (tile > 9 && tile < 37) {
				clear = false;
			}
			if (tile > 38 && tile < 41) {
				clear = false;
			}
			if (tile > 42) {
				clear = false;
			}
			if (!clear) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Does nothing away from an intersection. In each quadrant around the taxi offset it picks the
	 * axis with the larger distance, and only if canMove allows it; e.g. dx 40 and dy 10 select 1,
	 * while dx and dy both -20 select 3. When dx or dy is zero no branch fires and direction stays
	 * as it is.
	 */
	public final void steer(Taxi taxi) {
		int dx = taxi.getX() - getX();
		int dy = taxi.getY() - getY();
		if (!isAtIntersection()) {
			return;
		}
		if (dx > 0 && dy > 0) {
			if (dx >= dy) {
				if (canMove((short) 1)) {
					direction = 1;
				}
			} else {
				if (canMove((short) 2)) {
					direction = 2;
				}
			}
		}
		if (dx < 0 && dy > 0) {
			if (dy >= Math.abs(dx)) {
				if (canMove((short) 2)) {
					direction = 2;
				}
			} else {
				if (canMove((short) 3)) {
					direction = 3;
				}
			}
		}
		if (dx < 0 && dy < 0) {
			if (dx <= dy) {
				if (canMove((short) 3)) {
					direction = 3;
				}
			} else {
				if (canMove((short) 0)) {
					direction = 0;
				}
			}
		}
		if (dx > 0 && dy < 0) {
			if (dx <= Math.abs(dy)) {
				if (canMove((short) 0)) {
					direction = 0;
				}
			} else {
				if (canMove((short) 1)) {
					direction = 1;
				}
			}
		}
	}

	/**
	 * Probes tryMove one, two and three tiles ahead and fails on the first refusal.
	 */
	public final boolean canMove(short direction) {
		if (direction == 1) {
			for (int i = 1; i <= 3; ++i) {
				if (!mover.tryMove(ResourceManager.tileWidth * i, 0,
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

	/**
	 * Each call turns heading 15 degrees the shorter way toward its direction's heading. For
	 * example, direction 1 from 180 steps down to 165, while from 300 it steps up through 345,
	 * wraps to 0 and then climbs to 90.
	 */
	public final void moveHeading() {
		short deltaX = 0;
		short deltaY = 0;
		if (direction == 0) {
			if (heading < 180)
				heading += 15;
			if (heading > 180)
				heading -= 15;
		}
		if (direction == 1) {
			if (heading < 90)
				heading += 15;
			else if (heading > 90 && heading <= 270)
				heading -= 15;
			else if (heading > 90 && heading > 270)
				heading += 15;
		}
		if (direction == 2) {
			if (heading >= 180 && heading < 360)
				heading += 15;
			else if (heading < 180 && heading > 0)
				heading -= 15;
		}
		if (direction == 3) {
			if (heading > 270)
				heading -= 15;
			else if (heading >= 90 && heading < 270)
				heading += 15;
			else if (heading < 90 && heading < 270)
				heading -= 15;
		}
		// Headings that reach 360 become 0, and negative ones from direction 3, such as -15,
		// become 345.
		if (heading >= 360)
			heading -= 360;
		else if (heading < 0)
			heading = (short) (360 + heading);
		// Trig values are multiplied by speed and divided by 1000 before being cut to short.
		deltaX = (short) (Trig.sin(heading) * speed / 1000);
		deltaY = (short) (Trig.cos(heading) * speed / 1000);
		updateHeadingStep();
		if (mover.tryMove(deltaX, deltaY, true)) {
			setCurrentAction(action);
			move(deltaX, deltaY);
		} else {
			// When the move is refused, direction turns to the next value clockwise and heading
			// snaps straight to that direction's heading instead of easing toward it.
			direction += 1;
			direction = (short) (direction % 4);
			if (direction == 1 || direction == 3)
				heading = (short) (direction * 90);
			else if (direction == 0)
				heading = 180;
			else
				heading = 0;
			retreatFrame();
		}
	}

	// Picks the action frame matching the heading, in 15 degree steps
	public final void updateHeadingStep() {
		int quadrant = 0;
		int mod = 0;
		int frame = 0;
		// quadrant is heading / 90 and mod is the remainder within it. For example, heading 105
		// gives quadrant 1, mod 15, frame 1 and action 7, and heading 270 gives action 18. A
		// heading off the 15-degree grid leaves frame at 0.
		quadrant = heading / 90;
		if (heading >= 90) {
			mod = heading % (90 * quadrant);
		} else {
			mod = heading;
		}
		if (mod == 0) {
			frame = 0;
		} else if (mod == 15) {
			frame = 1;
		} else if (mod == 30) {
			frame = 2;
		} else if (mod == 45) {
			frame = 3;
		} else if (mod == 60) {
			frame = 4;
		} else if (mod == 75) {
			frame = 5;
		} else if (mod == 90) {
			frame = 6;
		}
		action = (short) (frame + 6 * quadrant);
	}

	public final void retreatFrame() {
		super.retreatFrame();
	}

	/**
	 * Bounds are inclusive and come from frameData offsets 3 to 8 added to the sprite position.
	 */
	public final boolean containsPoint(int x, int y) {
		short x1 = getX();
		short y1 = getY();
		return x >= x1 + frameData[5]
				&& x <= x1 + frameData[3] + frameData[7] && y >= y1 + frameData[6]
				&& y <= y1 + frameData[4] + frameData[8];
	}

	/**
	 * In state 5, the same tiles that block scanColumn and scanRow, capped at 96, disable a moving
	 * sprite. In other states only tiles 32..36, 43..93 and 95..96 do. A sprite with speed 0 is
	 * never disabled.
	 */
	public final void onCollide(int type, int edge, int x, int y,
			int tile, boolean check) {
		if (ChicagoGame.gameState == 5) {
			if (tile >= 10 && tile <= 36 || tile >= 39 && tile <= 40
					|| tile >= 43 && tile <= 96) {
				if (speed != 0)
					enabled = false;
			}
		} else if (tile >= 32 && tile <= 36 || tile >= 43 && tile <= 93
				|| tile >= 95 && tile <= 96) {
			if (speed != 0)
				enabled = false;
		}
	}
}
