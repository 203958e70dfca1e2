package game;

/**
 * A cell index and an offset inside that cell; change records whether the last add crossed into
 * another cell.
 */
public class Fraction
{
	short whole, remainder, change;


	public final void set (int whole, int remainder)
	{
		this.whole = (short)whole;
		this.remainder = (short)remainder;
		change = 0;
	}


	/**
	 * mod must be positive. E.g. 2:14 plus 5 with mod 16 gives 3:3(+).
	 */
	public final void add (int delta, int mod)
	{
		remainder += delta;
		change = 0;
		
		while (remainder < 0)
		{
			remainder += mod;
			
			whole--;
			change = -1;
		}
		
		while (remainder >= mod)
		{
			remainder -= mod;
			
			whole++;
			change = 1;
		}
	}


	public final String toString ()
	{
		return "" + whole + ":" + remainder + (change == 0 ? "" : change < 0 ? "(-)" : "(+)");
	}


	public final short getWhole ()
	{
		return whole;
	}


}
