/*
 * Marker type for settings handed to a model when it is created.
 */
package com.ixnovia.games.common;

public interface DataModelSettings {
}
