/*
 * Turns a Retrofit response body into the target type with fastjson. It reads the whole body as
 * UTF-8, drops any text before the first brace, and rewrites empty-array values to null. If
 * parsing then fails, it re-serializes the parsed JSON through PropertyFilterImpl so empty-array
 * fields are left out, and parses again.
 */
package com.quavovo.network.converter;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

/**
 * FastJson  转换器
 *
 * @param <T>
 */

public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;

    public FastJsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        BufferedSource bufferedSource = Okio.buffer(responseBody.source());
        String tempStr = bufferedSource.readUtf8();
        bufferedSource.close();
        if (!TextUtils.isEmpty(tempStr)) {
            // For example, 'abc{"a":1}' is cut to '{"a":1}'; a body with no brace at all is kept
            // whole.
            int jsonStart = tempStr.indexOf("{");
            if (jsonStart >= 0) {
                tempStr = tempStr.substring(jsonStart);
            }
            // 空数组替换为 null
            if (tempStr.indexOf(":[]") > -1) {
                Log.i("JSON", "replaceAll length=" + tempStr.length());
                // Textual rewrite: '{"list":[]}' becomes '{"list":null}'.
                tempStr = tempStr.replaceAll(":\\[\\]", ":null");
                Log.i("JSON", "new length=" + tempStr.length());
            }
        }
        try {
            // An empty body is parsed as '{}' instead.
            if (TextUtils.isEmpty(tempStr))
                tempStr = new JSONObject().toJSONString();
            return JSON.parseObject(tempStr, type);
        } catch (Exception e) {
            // 去掉空数组字段后重新解析
            T t = JSON.parseObject(JSON.toJSONString(JSON.parseObject(tempStr), new PropertyFilterImpl()), type);
            e.printStackTrace();
            return t;
        }

    }
}
