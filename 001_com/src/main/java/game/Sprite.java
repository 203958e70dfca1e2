/*
 * Actor that plays frame sequences from the shared resource tables, moving by each frame's dx and
 * dy when its SpriteMover finds the target cells passable. entries lists sequence indices, shifted
 * by frameOffset, to play in turn; entry is the position in that list and frame the position in
 * the current sequence. step plays one frame. When a sequence ends, advanceFrame picks the next
 * entry, and a blocked move calls retreatFrame. While entries is null the sprite waits for a
 * pending action from takePending.
 */
package game;

import core.ShortArrayIo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Sprite
{
	public byte typeIndex;
	private short frameSetIndex;
	private boolean visible = true;
	private short x, y;
	public String name;
	
	/**
	 * single is a one-slot list that playAction reuses, so entries starts out as a one-entry list
	 * naming sequence 0.
	 */
	private short[]single = {0};
	private short[]entries = single;
	/**
	 * current takes the third value of the last frame played.
	 */
	private short entry, frame, current;
	
	public String text;
	public Level level;
	public SpriteMover mover;
	
	public short[]frameData;
	public short[][][]sequences;
	public boolean[]frameFlags;
	
	private short[][]sequence;
	private short w, h;
	private short ox, oy;
	/**
	 * The collision box is at x + ox, y + oy and measures w + mw by h + mh, all from frameData
	 * slots 3 to 8.
	 */
	private short mw, mh;
	
	public boolean enabled = true;
	private boolean paused = false;
	
	public boolean looping = false;
	
	public int frameOffset = 0;
	
	
	/**
	 * Must run after load, since it indexes the shared tables by frameSetIndex and seeds the
	 * mover's cells from x and y.
	 */
	public final void attach (Level l)
	{
		level = l;
		
		frameData = ResourceManager.frameData [frameSetIndex];
		sequences = ResourceManager.sequences [frameSetIndex];
		frameFlags = ResourceManager.frameFlags [frameSetIndex];
		// Repeated now that sequences is set, so updateSequence can pick the current sequence.
		setActions (entries, entry, frame);
		
		w = frameData [3];
		h = frameData [4];
		
		ox = frameData [5];
		oy = frameData [6];
		
		mw = frameData [7];
		mh = frameData [8];
		
		mover = new SpriteMover (l, this, ResourceManager.tileWidth, ResourceManager.tileHeight);
		
		updateMover ();		
	}
	

	public final short getFrameSetIndex ()
	{
		return frameSetIndex;
	}


	public final short getX ()
	{
		return x;
	}


	public final short getY ()
	{
		return y;
	}


	public final void setVisible (boolean b)
	{
		visible = b;
	}


	public final boolean isVisible ()
	{
		return visible;
	}


	public final boolean overlaps (short pcx, short pcy, short dw, short dh)
	{
		// The comparisons are strict, so boxes that only touch do not overlap: a box from 0 with
		// size 10 and one starting at 10 give 10 > 10, which is false.
		return x + ox + w + mw > pcx && y + oy + h + mh > pcy &&
				x + ox < pcx + dw && y + oy < pcy + dh;
	}
	
	
	public final boolean collidesWith (Sprite s2)
	{
		return overlaps ((short)(s2.x + s2.ox), (short)(s2.y + s2.oy), (short)(s2.w + s2.mw), (short)(s2.h + s2.mh));
	}


	public final void move (short dx, short dy)
	{
		// Shifts the mover's cells directly, with no collision sweep.
		mover.move (dx, dy);
		x += dx;
		y += dy;
	}
	
	
	public final void updateMover ()
	{
		mover.updateBounds (x + ox, y + oy, w + mw, h + mh);
	}


	public final void updateSequence ()
	{
		if (entries != null)
			sequence = sequences [entries [entry] + frameOffset];
	}
	

	public final void setActions (short[]entries, short entry, short frame)
	{
		this.entries = entries;
		this.entry = entry;
		this.frame = frame;
		
		updateSequence ();
	}


	public final void playAction (short entry, short frame)
	{
		// Writes into the shared single array, so the entries list becomes just this one action.
		single [0] = entry;
		setActions (single, (short)0, frame);
	}
	

	public final void setCurrentAction (short current)
	{
		this.current = current;
	}
	

	public final short getCurrentAction ()
	{
		return current;
	}
	
	
	public final void enable (int type, boolean check)
	{
		enabled = true;
	}
	
	
	public void onCollide (int type, int edge, int x, int y, int tile, boolean check)
	{
		// Once a flagged tile is hit, enabled stays false for the rest of the sweep; frameFlags is
		// indexed by the tile value.
		if (enabled)
			enabled = !frameFlags [tile];
	}
	
	
	public void onNoHit (int type, int edge, int x, int y, boolean check)
	{
		// A cell outside the level blocks the move.
		enabled = false;
	}
	
	
	public final boolean isEnabled (int type, boolean check)
	{
		return enabled;
	}


	short pending;
	boolean req, ca;


	/**
	 * Marks a request and returns pending, or -1 when ca is set; a negative result means no action
	 * is waiting.
	 */
	public final short takePending ()
	{
		req = true;
		if (ca) pending = -1;
		return pending;
	}
	
	
	public final void startPending ()
	{
		{
			short p = takePending ();
			if (p < 0) return;
			playAction (p, (short)0);
		}
	}

	
	public final void applyPending ()
	{
		short p = takePending ();
		// With nothing pending, entries becomes null, so the next step calls startPending instead
		// of playing a frame.
		if (p < 0) entries = null;
		else
			playAction (p, (short)0);
	}


	public final boolean canMove (short[][]sequence)
	{
		// Tests the first frame's offset with check true, so the mover is moved back whatever the
		// result.
		short[]first = sequence [0];
		
		return mover.tryMove (first [0], first [1], true);
	}
	
	
	public void advanceFrame (int entry)
	{
		if (!looping)
		{
			// The next entry wraps around; for 3 entries, entry 2 tries entry 0. If that move is
			// blocked, entry stays put and the current sequence plays again.
			short try_entry = (short)((entry + 1) % entries.length);
			
			if (canMove (sequences [entries [try_entry] + frameOffset]))
			{
				this.entry = try_entry;
				updateSequence ();
			}
			
		} else
		{
			// Looping mode walks the entries in order; past the last it returns to 0 and then
			// takes any pending action.
			this.entry++;
			
			if (this.entry >= entries.length)
			{
				this.entry = 0;
				updateSequence ();
				applyPending ();
			} else
				updateSequence ();
		}
	}


	public void retreatFrame ()
	{
		// Outside looping mode this steps back one entry with wrap-around (entry 0 of 3 goes to 2)
		// and restarts at frame 0. In looping mode it clears entries, which leaves the sprite
		// waiting for a pending action.
		if (!looping)
		{
			frame = 0;
			entry = (short)((entry + entries.length - 1) % entries.length);
			
			updateSequence ();
			
		} else
			entries = null;
	}


	public void step ()
	{
		{
			if (entries == null)
			{
				startPending ();
				
			} else
			
			if (!paused)
			{
				short f [] = sequence [frame];
				
				short nx = f [0];
				short ny = f [1];
				
				// With check false a passing move stays applied in the mover, and x and y follow
				// it here.
				if (mover.tryMove (nx, ny, false))
				{
					x += nx;
					y += ny;
					
					current = f [2];
					
					if (++frame >= sequence.length)
					{
						frame = 0;
						advanceFrame (entry);
					}
					
				} else
					retreatFrame ();
				
			}
		}
	}


	public void save (DataOutputStream dos) throws IOException
	{
		// typeIndex goes first because readSprite reads it to pick the class before calling load.
		// entries, entry, frame and current are written as single bytes.
		dos.writeByte (typeIndex);
		dos.writeShort (frameSetIndex);
		dos.writeBoolean (visible);
		dos.writeShort (x);
		dos.writeShort (y);
		ShortArrayIo.writeShorts (dos, entries, true);
		dos.writeByte (entry);
		dos.writeByte (frame);
		dos.writeByte (current);
		dos.writeUTF (name);
	}


	public void load (DataInputStream dis) throws IOException
	{
		// Starts at frameSetIndex, since readSprite has already read the type byte.
		frameSetIndex = dis.readShort ();
		visible = dis.readBoolean ();
		x = dis.readShort ();
		y = dis.readShort ();
		entries = ShortArrayIo.readShorts (dis, true);
		entry = dis.readByte ();
		frame = dis.readByte ();
		current = dis.readByte ();
		name = dis.readUTF ();
	}


	public static final Sprite readSprite (DataInputStream dis, Level level)
	{
		try
		{
			byte type = dis.readByte (); 
			// An unknown type gives null here, which fails on the next line and makes this method
			// return null.
			Sprite sprite = ResourceManager.createActor (type);
			sprite.typeIndex = type;
			sprite.load (dis);
			sprite.attach (level);
			
			return sprite;
			
		} catch (Exception e)
		{
			e.printStackTrace ();
			return null;
		}
	}


	public final boolean isPaused ()
	{
		return paused;
	}


	public final void setPaused (boolean paused)
	{
		this.paused = paused;
	}


}
