/*
 * Holds the packed resource file's index and shared frame tables in static fields, and the current
 * level and its index in each instance. The constructor records the level and actor classes, reads
 * the file header through loadResources, and becomes the instance the static loaders use to reopen
 * the file. loadEntry reopens the file and copies one entry out. loadLevel parses such an entry as
 * a Level and tells the listener through fire: DCCL first to drop old data, then DCIL once the new
 * level is in. update advances the level and fires DCM.
 */
package game;

import core.Callback;
import core.Component;
import core.ShortArrayIo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ResourceManager extends Component
{
	/**
	 * Compared with the first two bytes of the file; a mismatch is only printed and loading goes
	 * on.
	 */
	public final static byte[]VERSION = {0x3, 0x0};
	
	/**
	 * Byte size and absolute file offset of each entry, both filled by loadResources.
	 */
	private static short[]entrySizes;
	private static int[]entryOffsets;
	public static short baseIndex;
	public static short tileWidth, tileHeight;
	public static short[][]frameData;
	public static short[][][][]sequences;
	public static boolean[][]frameFlags;
	public static String[]names;

	private static ResourceManager instance;
	
	/**
	 * Indexed by the type bytes read from level and sprite streams.
	 */
	private static Class[]level_classes, actor_classes;
	
	public short levelIndex;
	public Level currentLevel;
	public Callback callback;


	public ResourceManager (Class[]levels, Class[]actors)
	{
		try
		{
			// Set before openResourceStream, which takes its class from instance.
			instance = this;
			level_classes = levels;
			actor_classes = actors;
			
			DataInputStream res = openResourceStream ();
			loadResources (res);
			res.close ();
			
		} catch (Exception e)
		{
			// Any failure, a missing file among them, only prints, and the static tables keep
			// whatever they held before.
			System.err.println ("No resources.");
		}
	}


	/**
	 * Entries below baseIndex are not counted.
	 */
	public final static int getCount ()
	{
		return entrySizes.length - baseIndex;
	}


	public final static Sprite createActor (int type)
	{
		try
		{
			// The class needs a no-argument constructor; any failure, an index outside
			// actor_classes among them, gives null.
			return (Sprite)actor_classes [type].newInstance ();
			
		} catch (Throwable e)
		{
			e.printStackTrace ();
			return null;
		}
	}


	public final static Level createLevel (int type)
	{
		try
		{
			return (Level)level_classes [type].newInstance ();
			
		} catch (Throwable e)
		{
			e.printStackTrace ();
			return null;
		}
	}


	/**
	 * The entry offsets count from the start of the file, and the stream is closed here, so every
	 * call needs a freshly opened stream.
	 */
	public final static byte[]readEntry (DataInputStream res, int i)
	{
		try
		{
			res.skipBytes (entryOffsets [i]);
			byte[]data = new byte [entrySizes [i]];
			
			res.readFully (data);
			res.close ();
			res = null;
			return data;
			
		} catch (IOException e)
		{
			e.printStackTrace ();
			return null;
		}
	}
	
	
	public final static byte[]loadEntry (int i)
	{
		return readEntry (instance.openResourceStream (), i);
	}
	
	
	public final static byte[]loadBaseEntry (int i)
	{
		// Index i counts from baseIndex, so 0 means entry baseIndex.
		return loadEntry (baseIndex + i);
	}


	public final void setCallback (Callback callback)
	{
		this.callback = callback;
	}
	
	
	/**
	 * Reads in the same order save writes. A failed Level.read leaves currentLevel null, and DCIL is
	 * still fired.
	 */
	public final void load (DataInputStream dis)
	{
		try
		{
			levelIndex = dis.readShort ();
			currentLevel = Level.read (dis);
			fire ("DCIL");
			
		} catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
	
	
	public final void save (DataOutputStream dos) throws IOException
	{
		dos.writeShort (levelIndex);
		// currentLevel must be set; levelIndex is written first, to match the order load reads.
		currentLevel.save (dos);
	}
	
	
	/**
	 * Clears and fires DCCL first so listeners drop their layers before gc. levelIndex changes
	 * even if reading fails.
	 */
	public final void loadLevel (short i)
	{
		try
		{
			currentLevel = null;
			fire ("DCCL");
			System.gc ();
			
			levelIndex = i;
			
			// Level.read parses an in-memory copy of the entry, since loadEntry has already closed
			// the file stream.
			DataInputStream res = new DataInputStream (new ByteArrayInputStream (loadEntry (i)));
			currentLevel = Level.read (res);
			
			// If Level.read failed, currentLevel is null here and listeners still get DCIL.
			fire ("DCIL");
			
			res.close ();
			
		} catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
	
	
	public final void update ()
	{
		if (currentLevel != null)
		{
			currentLevel.update ();
			// Fired after each level update; GameCanvas.refresh treats any command other than DCCL
			// and DCIL as a plain repaint.
			fire ("DCM");
		}
	}
	

	private DataInputStream openResourceStream ()
	{
		// Each call opens a new stream on the /resources classpath entry, positioned at its start,
		// which readEntry relies on.
		return new DataInputStream (instance.getClass ().getResourceAsStream ("/resources"));
	}

	
	/**
	 * Layout: 2 version bytes, baseIndex, entry count n, n sizes as shorts, entry data, then w, h
	 * and the frame sets. Counts are read as signed bytes.
	 */
	public static final void loadResources (DataInputStream res) throws IOException
	{
		byte[]bytes = new byte [2];
		
		res.readFully (bytes);
		if (bytes [0] != VERSION [0] || bytes [1] != VERSION [1])
			System.err.println ("Resources: Incorect version.");
		
		baseIndex = res.readByte ();
		
		final short n = res.readByte ();
		
		entrySizes = new short [n];
		entryOffsets = new int [n];
		
		int offset = 0;
		
		// The header is the 2 version bytes, the baseIndex byte and the count byte, then 2 bytes
		// per size. With n 3 and sizes 100, 50 and 20 the header is 10 and the offsets come out as
		// 10, 110 and 160.
		final int header = 4 + n * 2;
		
		for (int i = 0 ; i < n ; i++)
		{
			entryOffsets [i] = offset + header;
			
			short size = res.readShort ();
			entrySizes [i] = size;
			offset += size;
		}
		
		// Skips all entry data to reach the tile size and the frame sets stored after it.
		res.skipBytes (offset);
		
		tileWidth = res.readByte ();
		tileHeight = res.readByte ();

		final byte frameSetCount = res.readByte ();
		frameData = new short [frameSetCount][];
		sequences = new short [frameSetCount][][][];
		frameFlags = new boolean [frameSetCount][];
		names = new String [frameSetCount];
		
		for (int i = 0 ; i < frameSetCount ; i++)
		{
			// Per-set values read with byte elements; Sprite.attach reads slots 3 to 8, and
			// GameCanvas reads slots 0 to 2, 9 and 10.
			frameData [i] = ShortArrayIo.readShorts (res, true);
	
			final byte sequenceCount = res.readByte ();
			sequences [i] = new short [sequenceCount][][];
			
			for (int j = 0 ; j < sequenceCount ; j++)
				sequences [i][j] = ShortArrayIo.readShortMatrix (res, true);
			
			byte flagCount = res.readByte ();
			frameFlags [i] = new boolean [flagCount];
			for (int j = 0 ; j < flagCount ; j++)
				frameFlags [i][j] = res.readBoolean ();
			
			names [i] = res.readUTF ();
			
		}
	}

}
