/*
 * Singleton key/value table that uses the inherited schema and operations under its own table
 * name.
 */
package com.quavovo.framework.dao;

/**
 * Marks of work already done (e.g. log events sent), by key.
 */
public class CacheTable extends KeyValueStore {
    private static final String TABLE = "_lite_cache";
    private static volatile CacheTable instance;

    private CacheTable() {
    }

    public static CacheTable getInstance() {
        // Double-checked locking on a volatile field builds exactly one instance across threads.
        if (instance == null) {
            synchronized (CacheTable.class) {
                if (instance == null) {
                    instance = new CacheTable();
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
