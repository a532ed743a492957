/*
 * String key-value store contract: save, read with or without a default, integer read, and delete
 * by key or by key prefix.
 */
package com.quavovo.framework.cache;

public interface KVCache {
    void save(String key, String value);

    String read(String key);

    void del(String key);

    String read(String key, String defValue);

    int readToInt(String key, int defInt);

    /**
     * 删除一组Item
     *
     * @param keyPrefix 前缀
     * @return 需要删除的item数量
     */
    int deleteLikeItem(String keyPrefix);
}
