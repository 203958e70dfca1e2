/*
 * Declares one callback, dataChanged, taking no arguments and returning nothing.
 */
package com.ixnovia.games.wildwest;

interface UpdateListener {
	void dataChanged();
}
