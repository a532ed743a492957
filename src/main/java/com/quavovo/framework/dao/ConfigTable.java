/*
 * Singleton key/value table for config values that shares the inherited schema and operations
 * under its own table name.
 */
package com.quavovo.framework.dao;

/**
 * Remote config values, one row per top-level config key.
 */
public class ConfigTable extends KeyValueStore {
    private static final String TABLE = "_lite_config";
    private static volatile ConfigTable instance;

    private ConfigTable() {
    }

    public static ConfigTable getInstance() {
        // Double-checked locking on a volatile field builds exactly one instance across threads.
        if (instance == null) {
            synchronized (ConfigTable.class) {
                if (instance == null) {
                    instance = new ConfigTable();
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
