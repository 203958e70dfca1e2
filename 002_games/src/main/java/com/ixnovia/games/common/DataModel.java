/*
 * Base for game state that persists through data streams and reports changes and game end to a
 * single listener. Each fire method does nothing until a listener is set.
 */
package com.ixnovia.games.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class DataModel implements Persistent {
    private DataChangedListener listener;

    public abstract void save(DataOutputStream output) throws IOException;

    public abstract void load(DataInputStream input) throws IOException;

    /**
     * Only one listener is kept, so setting another replaces the previous one.
     */
    public void setDataChangedListener(DataChangedListener listener) { this.listener = listener; }

    protected void fireDataChanged(Object data) {
        if (listener != null) {
            listener.notifyDataChanged(data);
        }
    }

    protected void fireGameOver(long score, String name) {
        if (listener != null) {
            listener.notifyGameOver(score, name);
        }
    }
}
