/*
 * Level data: a tile grid, a list of actor sprites, a name and a description, plus a byte stream
 * form. read takes a type byte, lets ResourceManager build the matching subclass and fills it
 * through readBody; save writes the same fields in the same order. update steps each visible actor
 * and then tests each visible pair for overlap, passing hits to checkPair.
 */
package game;

import core.ShortArrayIo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Level
{
	public int formatVersion = 1;
	public byte typeIndex;
	public short width, height;
	public short[][]tiles;
	public String name, description;
	
	short[]imap = new short [128];

	private Sprite[]actors;
	
	
	/**
	 * Counts the bars first to size the array at bars plus one, then cuts between them; for
	 * example "a||b" gives "a", "" and "b", and a string without bars gives itself as one field.
	 */
	public final static String[]splitBars (String s)
	{
		int n = 1;
		int i = 0;
		
		while (true)
		{
			i = s.indexOf ("|", i);
			if (i < 0) break;
			i++;
			n++;
		}
		
		String[]fields = new String [n];
		i = 0;
		for (int j = 0 ; j < n ; j++)
		{
			int k = s.indexOf ("|", i);
			
			if (k < 0)
			{
				fields [j] = s.substring (i);
				break;
			}
			
			fields [j] = s.substring (i, k);
			
			i = k + 1;
		}
		return fields;
	}


	public final void setData (short[][]tiles, Sprite[]actors)
	{
		this.tiles = tiles;
		// Width comes from the first row and height from the row count, so tiles needs at least
		// one row.
		width = (short)this.tiles [0].length;
		height = (short)this.tiles.length;
		
		// Rebuilds imap with imap.length + 1 entries, each mapping to its own index.
		createIdentityMap (imap.length);
		
		this.actors = actors;
	}
	
	
	public final void createIdentityMap (int size)
	{
		imap = new short [size + 1];
		
		for (int i = 0 ; i < size + 1 ; i++)
			imap [i] = (short)i;
	}

	
	public final void replaceTile (short t1, short t2)
	{
		for (int y = 0 ; y < tiles.length ; y++)
		{
			short[]t = tiles [y];
			
			for (int x = 0 ; x < t.length ; x++)
				if (t [x] == t1)
					t [x] = t2;
		}
	}
	
	
	public final Sprite getActor (int i)
	{
		return actors [i];
	}
	
	
	public final int tileAt (int x, int y)
	{
		// Tiles are stored row first, so y picks the row and x the column.
		return tiles [y][x];
	}
	
	
	public final int actorCount ()
	{
		return actors.length;
	}
	
	
	public final void checkPair (Sprite a, Sprite b)
	{
	}
	
	
	public void checkCollisions ()
	{
		// Only pairs with i < j are tested, so each pair is checked once and no actor is tested
		// against itself.
		for (int i = 0 ; i < actors.length ; i++)
		{
			Sprite a = actors [i];
			
			if (a.isVisible ())
			{
				for (int j = i + 1; j < actors.length ; j++)
				{
					Sprite b = actors [j];
					
					if (b.isVisible ())
						if (a.collidesWith (b))
							checkPair (a, b);
				}
			}
		}
	}
	
	
	public final void updateSprites ()
	{
		for (int i = 0 ; i < actors.length ; i++)
		{
			Sprite a = actors [i];
			
			if (a.isVisible ())
				a.step ();
		}
	}
	
	
	public void update ()
	{
		updateSprites ();
		checkCollisions ();
	}
	
	
	public final void save (DataOutputStream dos) throws IOException
	{
		dos.writeByte (typeIndex);
		dos.writeShort (formatVersion);
		ShortArrayIo.writeShortMatrix (dos, tiles, true);
		// The actor count is written as a short, ahead of the actors, so readBody can size its
		// array before reading them.
		dos.writeShort (actors.length);
		for (int i = 0 ; i < actors.length ; i++)
			actors [i].save (dos);
		
		dos.writeUTF (name);
		dos.writeUTF (description);
	}
	
	
	public final void readBody (DataInputStream dis) throws IOException
	{
		formatVersion = dis.readShort ();
		short[][]tiles = ShortArrayIo.readShortMatrix (dis, true);
		
		// setData stores this array before it is filled, and the loop below fills it in place, so
		// the level ends up holding the read actors.
		Sprite[]actors = new Sprite [dis.readShort ()];
		
		setData (tiles, actors);
		
		for (int i = 0 ; i < actors.length ; i++)
			actors [i] = Sprite.readSprite (dis, this);

		name = dis.readUTF ();
		description = dis.readUTF ();
	}
	
	
	/**
	 * Returns null on any failure. An unknown type gives a null from createLevel, which fails on
	 * the next line and is caught here.
	 */
	public final static Level read (DataInputStream dis)
	{
		try
		{
			byte type = dis.readByte (); 
			Level level = ResourceManager.createLevel (type);
			level.typeIndex = type;
			level.readBody (dis);
			return level;
			
		} catch (Exception e)
		{
			e.printStackTrace ();
			return null;
		}
	}
	
	
}
