/*
 * Supplies Retrofit with converters built on fastjson. Every request body is serialized to UTF-8
 * JSON bytes, String responses are read raw, and any other response type is delegated to
 * FastJsonResponseBodyConverter. The private constructor makes create() the only way to get an
 * instance, and no state is kept between conversions.
 */
package com.quavovo.network.converter;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converters on fastjson: request bodies are written as JSON, responses are read by the
 * tolerant FastJsonResponseBodyConverter; a String response is handed over as its raw text.
 */
public class FastJsonConverterFactory extends Converter.Factory {

    /**
     * Parsed once and shared by every request body this factory produces.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    private FastJsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // This is an exact class comparison, so only a plain String type takes the raw path.
        // Parameterized or other types go to the JSON converter.
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    try {
                        return value.string();
                    } finally {
                        // Closing in finally releases the body even when reading it fails partway.
                        value.close();
                    }
                }
            };
        }
        return new FastJsonResponseBodyConverter<>(type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // A converter is returned for every type and annotation, so this factory claims all
        // request bodies. Retrofit never consults converter factories added after it for request
        // bodies.
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                return RequestBody.create(MEDIA_TYPE, JSON.toJSONBytes(value));
            }
        };
    }
}
