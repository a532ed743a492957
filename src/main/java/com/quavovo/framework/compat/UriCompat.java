/*
 * Builds URI strings and Uri objects. It adds asset scheme prefixes, composes android.resource
 * URIs from the package name and a resource id, and resolves relative avatar and audio paths
 * against base URLs from EnvApi. Values starting with "http" are returned unchanged. Empty input
 * yields null, the input itself, an empty string or an empty Uri, depending on the method.
 */
package com.quavovo.framework.compat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quavovo.framework.env.EnvApi;

/*
 * 加载资源文件工具
 */
public class UriCompat {
    /**
     * attach id head constant
     */
    public static final String ANDROID_RESOURCE = "android.resource://";
    public static final String FOREWARD_SLASH = "/";


    /**
     * 获取AssetsUri字符串
     */
    public static String formatAssets(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (uri.startsWith("asset:///")) {
            return uri;
        }
        return toString("asset:///", uri);
    }

    /**
     * 获取 glide 使用 AssetsUri 字符串
     */
    public static String formatGlideAssets(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (uri.startsWith("file:///android_asset/")) {
            return uri;
        }
        return toString("file:///android_asset/", uri);
    }

    /**
     * 将一个字符串格式化成Uri类型
     */
    public static Uri parase(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            return Uri.parse(uri);
        }
        return null;
    }



    /**
     * 将多个字符串组成一个字符串
     */
    public static String toString(String... src) {
        // A null array gives an empty string; StringBuffer appends a null element as the text
        // "null".
        StringBuffer sb = new StringBuffer();
        if (src != null) {
            for (String str : src) {
                sb.append(str);
            }
        }

        return sb.toString();
    }

    /**
     * 获取Uri对象
     */
    public static Uri buildTeacherAvatarDefault(Context context, int id) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + FOREWARD_SLASH + id);
    }

    /**
     * 获取Uri对象
     */
    public static Uri buildDrawable(Context context, int id) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + FOREWARD_SLASH + id);
    }

    /**
     * 获取老师头像对象
     */
    public static Uri parseTeacherAvatarUri(Uri defaul, String avatar) {
        // An empty avatar returns the supplied default as it is, which may itself be null.
        if (TextUtils.isEmpty(avatar)) {
            return defaul;
        }
        return Uri.parse(parseTeacherAvatar(avatar));
    }

    /**
     * 获取老师头像对象
     */
    public static Uri parseTeacherAvatarUri(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            // Empty input gives an empty Uri, not null.
            return Uri.parse("");
        }
        return Uri.parse(parseTeacherAvatar(avatarUrl));
    }

    /**
     * 获取老师头像url
     */
    public static String parseTeacherAvatar(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            return avatarUrl;
        }
        // The "http" prefix test also accepts https. Otherwise a slash is inserted only when the
        // base does not end with one and the path does not start with one; if both have one, the
        // result contains two slashes. Example: base "a" and path "b.png" give "a/b.png".
        if (avatarUrl.startsWith("http")) {
            return avatarUrl;
        }
        String serverUrl = EnvApi.SERVER_ATTACHMENT_URL;
        StringBuffer stringBuffer = new StringBuffer();
        if (serverUrl.endsWith(FOREWARD_SLASH) ||avatarUrl.startsWith(FOREWARD_SLASH)){
            stringBuffer.append(serverUrl).append(avatarUrl);
        }else{
            stringBuffer.append(serverUrl).append(FOREWARD_SLASH).append(avatarUrl);
        }
        return stringBuffer.toString();
    }
    /**
     * 获取老师音频访问URL
     */
    public static String parseTeacherAudio(String audioUrl) {
        // Unlike parseTeacherAvatar, empty input returns an empty string here.
        if (TextUtils.isEmpty(audioUrl)) {
            return "";
        }
        if (audioUrl.startsWith("http")) {
            return audioUrl;
        }

        String serverUrl = EnvApi.SERVER_AUDIO_URL;
        StringBuffer stringBuffer = new StringBuffer();
        // The first and last branches both concatenate directly, so a slash is added only when
        // neither side has one. Example: base "a/" with "/b.mp3" gives "a//b.mp3", and "a" with
        // "b.mp3" gives "a/b.mp3".
        if(serverUrl.endsWith(FOREWARD_SLASH) && audioUrl.startsWith(FOREWARD_SLASH)){
            stringBuffer.append(serverUrl).append(audioUrl);
        }else if(!serverUrl.endsWith(FOREWARD_SLASH) && !audioUrl.startsWith(FOREWARD_SLASH)){
            stringBuffer.append(serverUrl).append(FOREWARD_SLASH).append(audioUrl);
        }else{
            stringBuffer.append(serverUrl).append(audioUrl);
        }
        return stringBuffer.toString();
    }
}
