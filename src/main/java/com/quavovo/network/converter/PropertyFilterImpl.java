/*
 * A fastjson property filter that leaves out every property whose value is an empty JSONArray and
 * lets all other properties through.
 */
package com.quavovo.network.converter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.PropertyFilter;

public class PropertyFilterImpl implements PropertyFilter {
    @Override
    public boolean apply(Object object, String name, Object value) {
        boolean jsonArray = value instanceof JSONArray;
        if (jsonArray && (((JSONArray) value).size() <= 0)) {
            return false;
        } else {
            return true;
        }
    }
}
