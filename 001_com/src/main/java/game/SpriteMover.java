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
		ex.set ((px + pw+-1) / w, (px + pw+-1) % w);
		ey.set ((py + ph+-1) / h, (py + ph+-1) % h);
	}
	
	
	/**
	 * Cells outside the level go to onNoHit, so tileAt is only called with in-range coordinates.
	 */
	public final void processCell (int ts, int ds, int x, int y, boolean fix)
	{
		if (y < 0 || y >= level.height || x < 0 || x >= level.width)
			sprite.onNoHit (ts, ds, x, y, fix);
		else
			sprite.onCollide (ts, ds, x, y, level.tileAt (x, y), fix);
	}

	
	public final void sweepRow (int ts, int ds, int sx, int ex, int y, boolean fix)
	{
		for (int x = sx; x <= ex ; x++)
			processCell (ts, ds, x, y, fix);
	}

	
	public final void sweepColumn (int ts, int ds, int sy, int ey, int x, boolean fix)
	{
		for (int y = sy; y <= ey ; y++)
			processCell (ts, ds, x, y, fix);
	}

	
	// checks the cells on the edges crossed by the last move; returns whether the sprite is still enabled
	public final boolean sweep (boolean fix)
	{
		sprite.enable (1, fix);
		
		// Only an edge whose cell index changed in the last move is swept. A move that stays
		// within the same cells checks nothing. ds codes the edge: 1 left, 2 right, 3 top, 4
		// bottom.
		if (sx.ch < 0)
		{
			// left edge
			sweepColumn (1, 1, sy.w, ey.w, sx.w, fix);
		
		} else if (ex.ch > 0)
		{
			// right edge
			sweepColumn (1, 2, sy.w, ey.w, ex.w, fix);
		}
		
		if (sy.ch < 0)
		{
			// top edge
			sweepRow (1, 3, sx.w, ex.w, sy.w, fix);
			
		} else if (ey.ch > 0)
		{
			// bottom edge
			sweepRow (1, 4, sx.w, ex.w, ey.w, fix);
		}
		
		return sprite.isEnabled (1, fix);
	}
	
	
	// returns whether the sprite is still enabled after the sweep
	public final boolean sweepChecked (boolean fix)
	{
		// Sprite.enable and isEnabled ignore type, so both this call and the one in sweep reset
		// the same flag.
		sprite.enable (0, fix);
		sweep (fix);
		
		return sprite.isEnabled (0, fix);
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
