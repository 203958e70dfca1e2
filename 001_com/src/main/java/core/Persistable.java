/*
 * State that the record store writes and reads back; the later name of the common framework's
 * Persistent.
 */
package core;

import com.ixnovia.games.common.Persistent;

public interface Persistable extends Persistent {
}
