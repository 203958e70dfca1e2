/*
 * Settings handed to a model when it is built; the later name of DataModelSettings.
 */
package core;

import com.ixnovia.games.common.DataModelSettings;

public interface Callback extends DataModelSettings {
}
