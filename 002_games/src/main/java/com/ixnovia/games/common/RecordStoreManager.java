/*
 * Keeps all persisted data in one record store, one record per kind, with OPTIONS, SAVED_GAME and
 * HIGH_SCORES passed directly as record IDs. open must run before any other call. An empty record
 * means nothing is saved.
 */
package com.ixnovia.games.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreManager {

    public static final String NAME = "game";
    public static final int OPTIONS = 1;
    public static final int SAVED_GAME = 2;
    public static final int HIGH_SCORES = 3;
    private static final int LAST_STORE_ID = 3;
    private RecordStore store;

    private void createRecords(int from, int to) throws RecordStoreException {
        byte[] data = new byte[0];
        for (int i = from; i < to; i++)
            store.addRecord(data, 0, data.length);
    }

    public void open() throws RecordStoreException {
        store = RecordStore.openRecordStore(NAME, true);
        int count = store.getNumRecords();
        // A store with fewer than LAST_STORE_ID records is padded with empty ones, so the fixed
        // IDs can be read and written.
        if (count < LAST_STORE_ID) {
            createRecords(count, LAST_STORE_ID);
        }
    }

    /**
     * Returns false when p is null, when the record is empty, or when p's read fails. In the last
     * case the error is printed and p may hold partly read state.
     */
    public boolean load(int id, Persistent p) throws RecordStoreException, IOException {
        if (p == null) {
            return false;
        }
        byte[] data = store.getRecord(id);
        if ((data == null) || (data.length == 0)) {
            return false;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            p.load(dis);
            dis.close();
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes an empty record instead of deleting it, so the ID stays usable and load reports
     * nothing saved.
     */
    public void remove(int id) throws RecordStoreException {
        byte[] data = new byte[0];
        store.setRecord(id, data, 0, data.length);
    }

    /**
     * p is serialized fully in memory before one setRecord call replaces the record.
     */
    public boolean save(int id, Persistent p) throws RecordStoreException, IOException {
        if (p == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        p.save(dos);
        byte[] data = out.toByteArray();
        store.setRecord(id, data, 0, data.length);
        dos.close();
        return true;
    }

    public void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
            }
            catch (RecordStoreException e) {
            }
            store = null;
        }
    }
}
