/*
 * Builds the device's default WebView-style User-Agent by filling the system's hidden
 * web_user_agent string template with the OS release, locale, model and build ID. If any step
 * throws, it falls back to the JVM http.agent system property.
 */
package com.quavovo.framework.retrofit;

import android.R;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

import java.net.URLEncoder;
import java.util.Locale;

public final class UserAgentCompat {
    /*
     * 获取系统默认UA
     */
    public static final String getDefaultUserAgent() {
        Context context = Lite.getContext();
        String ua = null;
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            StringBuffer buffer = new StringBuffer();
            String version = Build.VERSION.RELEASE;
            // An empty release string is replaced by "1.0" so the version slot is never blank.
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                // default to "1.0"
                buffer.append("1.0");
            }
            buffer.append("; ");
            // Language and country are lowercased and joined with a hyphen, so a US English locale
            // yields "en-us".
            String language = locale.getLanguage();
            if (language != null) {
                buffer.append(language.toLowerCase());
                String country = locale.getCountry();
                if (country != null) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase());
                }
            } else {
                // default to "en"
                buffer.append("en");
            }
            // add the model for the release build
            if ("REL".equals(Build.VERSION.CODENAME)) {
                // The model is added only when the OS codename is "REL", and it is URL-encoded so
                // spaces and symbols stay header-friendly.
                String model = Build.MODEL;
                if (model.length() > 0) {
                    buffer.append("; ");
                    buffer.append(URLEncoder.encode(model, "utf-8"));
                }
            }
            // After the ID, the buffer becomes the first format argument of the web_user_agent
            // template, and the web_user_agent_target_content string becomes the second.
            String id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }
            // 使用系统资源中的 WebView UA 模板
            ua = String.format(context.getResources()
                            .getText(Resources.getSystem()
                                    .getIdentifier("web_user_agent", R.string.class.getSimpleName(), "android")).toString(), buffer,
                    context.getResources()
                            .getText(Resources.getSystem()
                                    .getIdentifier("web_user_agent_target_content", R.string.class.getSimpleName(), "android"))
                            .toString());
        } catch (Exception e) {
            // Looking up hidden system strings by name can fail, for example when getIdentifier
            // returns 0 and getText throws. Both Exception and Error fall back to the http.agent
            // property, which may itself be null.
            ua = System.getProperty("http.agent");
        } catch (Error e) {
            ua = System.getProperty("http.agent");
        }
        L.i("HTTP", "DefaultUserAgent->", ua);
        return ua;
    }
}
