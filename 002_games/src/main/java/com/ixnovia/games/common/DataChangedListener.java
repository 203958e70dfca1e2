/*
 * Callbacks a data model uses to report changes and game end.
 */
package com.ixnovia.games.common;

public interface DataChangedListener {
    void notifyDataChanged(Object paramObject);

    void notifyGameOver(long paramLong, String paramString);
}
