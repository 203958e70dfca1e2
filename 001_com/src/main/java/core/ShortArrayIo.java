/*
 * Writes and reads short arrays, and arrays of them, as a signed short length followed by the
 * elements, with -1 standing for null. The reader must get the same bytes flag the writer used,
 * because that flag picks one-byte or two-byte elements.
 */
package core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShortArrayIo
{
	public final static void writeShorts (DataOutputStream stream, short[]shorts, boolean bytes) throws IOException
	{
		if (shorts == null)
		{
			stream.writeShort (-1);
			
		} else
		{
			stream.writeShort (shorts.length);
			
			// With bytes true each value is written as its low 8 bits, so values outside -128..127
			// come back changed; for example 200 is read back as -56.
			for (int i = 0 ; i < shorts.length ; i++)
				if (bytes)
					stream.writeByte (shorts [i]);
				else
					stream.writeShort (shorts [i]);
		}
	}
	
	
	public final static short[]readShorts (DataInputStream stream, boolean bytes) throws IOException
	{
		short count = stream.readShort ();
		
		if (count < 0)
		{
			return null;
			
		} else
		{
			short[]shorts = new short[count];
			
			for (int i = 0 ; i < shorts.length ; i++)
				if (bytes)
					shorts [i] = stream.readByte ();
				else
					shorts [i] = stream.readShort ();
			
			return shorts;
		}
	}

	
	public final static void writeShortMatrix (DataOutputStream stream, short[][]shorts, boolean bytes) throws IOException
	{
		if (shorts == null)
		{
			stream.writeShort (-1);
			
		} else
		{
			stream.writeShort (shorts.length);
			
			// Each row carries its own length header, so rows may differ in length or be null.
			for (int i = 0 ; i < shorts.length ; i++)
				writeShorts (stream, shorts [i], bytes);
		}
	}
	
	
	public final static short[][]readShortMatrix (DataInputStream stream, boolean bytes) throws IOException
	{
		short count = stream.readShort ();
		
		if (count < 0)
		{
			return null;
			
		} else
		{
			short[][]shorts = new short [count][];
			
			for (int i = 0 ; i < shorts.length ; i++)
				shorts [i] = readShorts (stream, bytes);
			
			return shorts;
		}
	}
	
	
}
