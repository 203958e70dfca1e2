/*
 * Labels looked up by key in the "key: value" lines of /data.sc.
 */
package com.ixnovia.games.chicago;

public final class Texts {
    public static String get(String key) {
        return BarCanvas.readEntry(key);
    }
}
