/*
 * Abstract model that loads and saves itself through data streams and passes commands to at most
 * one Refreshable listener; fire does nothing until setListener has supplied one.
 */
package core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Component extends com.ixnovia.games.common.DataModel
	implements Persistable
{
	private Refreshable listener;
	
	
	public abstract void load (DataInputStream dis);
	public abstract void save (DataOutputStream dos) throws IOException;
	
	
	public final void setListener (Refreshable listener)
	{
		this.listener = listener;
	}
	
	
	protected final void fire (Object command)
	{
		if (listener != null)
			listener.refresh (command);
	}
	
	
}
