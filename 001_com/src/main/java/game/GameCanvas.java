/*
 * Game screen that draws the current level as a stack of tiled sprite layers and scrolls the view
 * to keep one layer in sight. buildLayers turns resources.currentLevel into a tile layer at index
 * 0 plus one layer per actor. refresh reacts to DCCL by dropping the layers and to DCIL by
 * rebuilding them before it repaints. On its first call after a rebuild, paintWorld takes layer 0
 * as the background and layer 1 as the focus, then scrolls, translates and clips before painting.
 */
package game;

import core.GameMidlet;
import core.GameScreen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends GameScreen
{
	public static Font font = Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int[][]colors =
		{
			{0xFF000000, 0xFFFFFFFF, 0x0003}
		};

	public ResourceManager resources;

	protected TiledSprite[]layers;
	protected TiledSprite background, focus;
	/**
	 * ox, oy place the view on screen and dx, dy are its size. sx, sy hold the scroll offset, and
	 * cx, cy the margin that computeScroll keeps around the focus.
	 */
	public int cx, cy, ox, oy, sx, sy, dx, dy;


	public static final void initLayer (GameMidlet midlet, int baseIndex, int cellWidth, int cellHeight)
	{
		TiledSprite.loadFrames (midlet, baseIndex, cellWidth, cellHeight);
	}


	public GameCanvas (GameMidlet midlet, ResourceManager m)
	{
		super (midlet);
		
		resources = m;
		ox = 0;
		oy = 0;
		// The view runs from the origin to the screen's right and bottom edges.
		dx = getWidth () - ox;
		dy = getHeight () - oy;
	}
	
	
	public final void clearLayers ()
	{
		focus = null;
		background = null;
		layers = null;
		System.gc ();
	}
	

	public final void buildLayers ()
	{
		clearLayers ();
		
		Level level = resources.currentLevel;
		
		if (level == null) return;
		
		// One slot per actor plus the tile layer at index 0, so actor i sits at index i + 1.
		TiledSprite[]result = new TiledSprite [level.actorCount () + 1];
		
		result [0] = new TiledSprite (level.tiles, level.imap, midlet, (short)0, ResourceManager.tileWidth, ResourceManager.tileHeight);
		
		for (int i = 0 ; i < level.actorCount () ; i++)
		{
			Sprite s = level.getActor (i);
			
			short[]f = s.frameData;
			TiledSprite layer = new TiledSprite (s, midlet, f [0], f [1], f [2]);
			layer.setPosition (f [9], f [10]);
			
			result [i + 1] = layer;
		}
		
		// This needs at least one actor, since slot 1 exists only then; layer 1 is also the one
		// paintWorld follows.
		result [1].color = 0xFF;
		layers = result;
		
		resources.currentLevel = level;
		System.gc ();
	}
	
	
	/**
	 * Returns the new scroll offset on one axis. Content smaller than the view (cd < dx) is
	 * centred with a negative offset. Otherwise the view shifts so the focus span p..p+cw keeps cx
	 * pixels on each side, clamped to x..x+cd. Example: dx 100, cd 300, x 0, cx 20, cw 16, sx 0
	 * and p 90 give z + cx = 126, so zz becomes 126 and the result is 26.
	 */
	public final int computeScroll (int p, int cw, int sx, int dx, int x, int cd, int cx)
	{
		if (cd < dx)
		{
			return (cd - dx) / 2;
		}
		
		if (p < sx + cx) sx = p - cx;
		
		if (sx < x) sx = x;
		
		int z = p + cw;

		int zz = sx + dx;
		
		if (z + cx > zz)
			zz = z + cx;
		
		if (zz > x + cd)
			zz = x + cd;
		
		return zz - dx;
	}
	
	
	public final void updateScroll ()
	{
		sx = computeScroll (focus.getScreenX (), focus.cellWidth, sx, dx, background.x, background.cellWidth, cx);
		sy = computeScroll (focus.getScreenY (), focus.cellHeight, sy, dy, background.y, background.cellHeight, cy);
	}

	
	public void paintHud (Graphics g)
	{
	}
		
	
	public void paintBackdrop (Graphics g)
	{
	}
	
	
	public final void paintLayer (Graphics g, int i)
	{
		TiledSprite layer = layers [i];
		layer.paint (g);
	}
	
	
	public final void paintWorld (Graphics g)
	{
		g.setClip (0, 0, getWidth (), getHeight ());
		
		if (focus == null)
		{
			background = layers [0];
			focus = layers [1];
			
			// Margins that would centre the focus cell in the view.
			cx = (dx - focus.cellWidth) / 2;
			cy = (dy - focus.cellHeight) / 2;
		}
		
		updateScroll ();
		
		int tx = g.getTranslateX ();
		int ty = g.getTranslateY ();
		
		// Moves the origin so world point (sx, sy) lands at screen point (ox, oy), cancelling any
		// translation already on g.
		g.translate (ox - sx - tx, oy - sy - ty);
		
		int cx = g.getClipX ();
		int cy = g.getClipY ();
		
		int cw = g.getClipWidth ();
		int ch = g.getClipHeight ();
		
		// Narrows the clip to the dx by dy view; the clip saved just above is put back at the end.
		g.clipRect (cx + ox, cy + oy, dx, dy);

		paintLayer (g, 0);
		

		// Actors are painted from last to first, so lower indices, the focus at 1 among them, end
		// up on top. paintBackdrop runs right after the last actor.
		for (int i = layers.length - 1 ; i > 0 ; i--)
		{
			paintLayer (g, i);
			
			if (i == layers.length - 1) paintBackdrop (g);
		}
		
		paintHud (g);
		
		g.setClip (cx, cy, cw, ch);
		// Puts the translation back to the tx, ty saved before painting.
		g.translate (tx - g.getTranslateX (), ty - g.getTranslateY ());
	}
	
	
	public void paint (Graphics g)
	{
		g.setFont (font);
		if (layers != null)
			paintWorld (g);
	}
	
	
	public void refresh (Object command)
	{
		// Commands are matched by reference; string literals are interned, so the literals fired
		// by ResourceManager match. DCCL returns without repainting.
		if (command == "DCCL")
		{
			clearLayers ();
			return;
		}
		
		
		if (command == "DCIL")
			buildLayers ();

		
		repaint ();
		serviceRepaints ();
	}
	
	
	public void update ()
	{
		// Each call reloads entry 0 through ResourceManager, which fires DCCL and then DCIL into
		// refresh when this canvas is its listener.
		resources.loadLevel ((short)0);
	}
	
	
}
