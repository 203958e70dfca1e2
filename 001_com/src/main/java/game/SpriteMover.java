package game;

/**
 * Keeps the sprite's collision box as cell index plus offset, so a sweep can tell when an edge
 * enters a new cell.
 */
public class SpriteMover
{
	private Fraction sx = new Fraction (), ex = new Fraction (), sy = new Fraction (), ey = new Fraction ();
	private Sprite sprite;
	private int w, h;
	Level level;
	
	
	public SpriteMover (Level level, Sprite sprite, int w, int h)
	{
		this.level = level;
		this.sprite = sprite;
		this.w = w;
		this.h = h;
	}


	/**
	 * The end fraction marks the last pixel inside the box. E.g. px=20, pw=16, w=16 gives start
	 * 1:4 and end 2:3.
	 */
	public final void updateBounds (int px, int py, int pw, int ph)
	{
		sx.set (px / w, px % w);
		sy.set (py / h, py % h);
		ex.set ((px + pw - 1) / w, (px + pw - 1) % w);
		ey.set ((py + ph - 1) / h, (py + ph - 1) % h);
	}
	
	
	/**
	 * Cells outside the level go to onNoHit, so tileAt is only called with in-range coordinates.
	 */
	public final void processCell (int type, int edge, int x, int y, boolean check)
	{
		if (y < 0 || y >= level.height || x < 0 || x >= level.width)
			sprite.onNoHit (type, edge, x, y, check);
		else
			sprite.onCollide (type, edge, x, y, level.tileAt (x, y), check);
	}

	
	public final void sweepRow (int type, int edge, int sx, int ex, int y, boolean check)
	{
		for (int x = sx; x <= ex ; x++)
			processCell (type, edge, x, y, check);
	}

	
	public final void sweepColumn (int type, int edge, int sy, int ey, int x, boolean check)
	{
		for (int y = sy; y <= ey ; y++)
			processCell (type, edge, x, y, check);
	}

	
	// checks the cells on the edges crossed by the last move; returns whether the sprite is still enabled
	public final boolean sweep (boolean check)
	{
		sprite.enable (1, check);
		
		// Only an edge whose cell index changed in the last move is swept. A move that stays
		// within the same cells checks nothing. The edge code is 1 left, 2 right, 3 top, 4
		// bottom.
		if (sx.change < 0)
		{
			// left edge
			sweepColumn (1, 1, sy.whole, ey.whole, sx.whole, check);
		
		} else if (ex.change > 0)
		{
			// right edge
			sweepColumn (1, 2, sy.whole, ey.whole, ex.whole, check);
		}
		
		if (sy.change < 0)
		{
			// top edge
			sweepRow (1, 3, sx.whole, ex.whole, sy.whole, check);
			
		} else if (ey.change > 0)
		{
			// bottom edge
			sweepRow (1, 4, sx.whole, ex.whole, ey.whole, check);
		}
		
		return sprite.isEnabled (1, check);
	}
	
	
	// returns whether the sprite is still enabled after the sweep
	public final boolean sweepChecked (boolean check)
	{
		// Sprite.enable and isEnabled ignore type, so both this call and the one in sweep reset
		// the same flag.
		sprite.enable (0, check);
		sweep (check);
		
		return sprite.isEnabled (0, check);
	}
	

	public final void moveX (int delta)
	{
		sx.add (delta, w);
		ex.add (delta, w);
	}
	

	public final void moveY (int delta)
	{
		sy.add (delta, h);
		ey.add (delta, h);
	}
	
	
	public final void move (int dx, int dy)
	{
		moveX (dx);
		moveY (dy);
	}
	
	
	/**
	 * Moves, sweeps, then moves back if blocked or if check is set. With check set this is only a
	 * probe, but ch is left as set by the move back.
	 */
	public final boolean tryMove (int dx, int dy, boolean check)
	{
		move (dx, dy);
		boolean result = sweepChecked (check);
		
		if (!result || check)
			move (-dx, -dy);
		
		return result;
	}


	public final Fraction getStartX ()
	{
		return sx;
	}
	

	public final Fraction getEndX ()
	{
		return ex;
	}


	public final Fraction getStartY ()
	{
		return sy;
	}


	public final Fraction getEndY ()
	{
		return ey;
	}


	public final String toString ()
	{
		return "{[" + sx + ";" + sy + "][" + ex + ";" + ey + "]} w=" + w + " h=" + h;
	}
	
	
}
