/*
 * Contract for state that the record store writes to data streams and reads back.
 */
package com.ixnovia.games.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistent {
    void save(DataOutputStream dos) throws IOException;

    void load(DataInputStream dis) throws IOException;
}
