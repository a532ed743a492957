/*
 * Singleton for the app's general key/value cache, using the inherited schema and operations under
 * its own table name.
 */
package com.quavovo.framework.dao;

/**
 * App key/value cache (Lite.kvCache).
 */
public class KeyValueTable extends KeyValueStore {
    private static final String TABLE = "_lite_key_value";
    private static volatile KeyValueTable instance;

    private KeyValueTable() {
    }

    public static KeyValueTable getInstance() {
        // Double-checked locking on a volatile field builds exactly one instance across threads.
        if (instance == null) {
            synchronized (KeyValueTable.class) {
                if (instance == null) {
                    instance = new KeyValueTable();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return TABLE;
    }
}
