/*
 * Callbacks a data model uses to report changes and game end.
 */
package com.ixnovia.games.common;

public interface DataChangedListener {
    void notifyDataChanged(Object data);

    void notifyGameOver(long score, String name);
}
