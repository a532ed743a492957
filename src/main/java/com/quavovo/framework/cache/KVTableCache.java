/*
 * Implements the key-value cache on the KeyValueTable singleton, forwarding each call directly;
 * only readToInt adds logic, turning stored text into an int.
 */
package com.quavovo.framework.cache;

import android.text.TextUtils;

import com.quavovo.framework.dao.KeyValueTable;

public class KVTableCache implements KVCache {
    KeyValueTable table = KeyValueTable.getInstance();

    public void save(String key, String value) {
        table.writeItem(key, value);
    }

    public String read(String key) {
        return table.readItem(key, null);
    }

    public void del(String key) {
        table.deleteItem(key);
    }

    @Override
    public String read(String key, String defValue) {
        return table.readItem(key, defValue);
    }

    @Override
    public int readToInt(String key, int defInt) {
        // The default is passed as text so a missing key yields defInt's own text, e.g. 5 becomes
        // "5" and parses back to 5; empty or non-numeric values such as "abc" also fall back to
        // defInt.
        String defString = String.valueOf(defInt);
        String intString = read(key, defString);
        if (TextUtils.isEmpty(intString)) {
            return defInt;
        } else {
            try {
                return Integer.parseInt(intString);
            } catch (Exception e) {
                return defInt;
            }
        }
    }

    /**
     * 删除一组Item
     *
     * @param keyPrefix 前缀
     * @return 需要删除的item数量
     */
    @Override
    public int deleteLikeItem(String keyPrefix) {
        return table.deleteLikeItem(keyPrefix);
    }
}
