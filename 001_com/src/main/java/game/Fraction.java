package game;

/**
 * A cell index w and an offset r inside that cell; ch records whether the last add crossed into
 * another cell.
 */
public class Fraction
{
	short w, r, ch;


	public final void set (int whole, int remainder)
	{
		w = (short)whole;
		r = (short)remainder;
		ch = 0;
	}


	/**
	 * mod must be positive. E.g. 2:14 plus 5 with mod 16 gives 3:3(+).
	 */
	public final void add (int delta, int mod)
	{
		r += delta;
		ch = 0;
		
		while (r < 0)
		{
			r += mod;
			
			w--;
			ch = -1;
		}
		
		while (r >= mod)
		{
			r -= mod;
			
			w++;
			ch = 1;
		}
	}


	public final String toString ()
	{
		return "" + w + ":" + r + (ch == 0 ? "" : ch < 0 ? "(-)" : "(+)");
	}


	public final short getWhole ()
	{
		return w;
	}


}
