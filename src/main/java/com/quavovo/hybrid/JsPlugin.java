package com.quavovo.hybrid;

// Javascript插件标识接口，目前没有任何方法
public interface JsPlugin {
}
