/*
 * Maps H5 app ids to pages bundled in the app's assets under webapp. install reads the enabled id
 * list from the APP_H5_IN item and stores, in a static map, an asset URI for each listed id whose
 * folder exists. getAssetH5Uri and hasAssetH5Uri call install lazily when the map is empty.
 * getAssetH5Uri returns the asset page only when the target folder holds an index.html, and
 * otherwise returns the caller's default URI. ConfigManagerImpl calls install again after each
 * sync.
 */
package com.quavovo.framework.conf;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quavovo.framework.Lite;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用 h5路由
 */
public class LinkCompat {

    private static Map<String, String> linkAssetsUri = new HashMap<>(10);


    public static String getAssetH5Uri(String h5appId, String uri, String index) {
        L.i("LinkCompat", StringCompat.string("getAssetH5Uri->"
                , "h5appId=", h5appId
                , ",default=", uri
                , ", index=", index));
        if(TextUtils.isEmpty(h5appId)) {
            return uri;
        }

        if(linkAssetsUri.isEmpty()) {
            install();
        }

        String value = linkAssetsUri.get(h5appId);
        if(TextUtils.isEmpty(value)) {
            return uri;
        }
        // An empty index always fails this check, so it also returns the default.
        if(!existsIndex(value, index)) {
            return uri;
        }
        // Avoids a doubled slash: folder ".../webapp/10123456/" with index "/home/index.html"
        // yields ".../webapp/10123456/home/index.html".
        if(!TextUtils.isEmpty(index) && value.endsWith("/") && index.startsWith("/")) {
            return StringCompat.string(value, index.substring(index.indexOf("/") + 1));
        }
        return StringCompat.string(value, index);
    }

    public static boolean hasAssetH5Uri(String h5appId) {
        if(TextUtils.isEmpty(h5appId)) {
            return false;
        }
        if(linkAssetsUri.isEmpty()) {
            install();
        }
        return linkAssetsUri.containsKey(h5appId);
    }

    public static boolean isTypeAsset(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("file:///android_asset");
    }

    public static boolean isTypeUrl(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("http");
    }

    /**
     * Asset URIs also start with "file:", so this returns true for them too; test isTypeAsset
     * first to tell the two apart.
     */
    public static boolean isTypeFile(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("file:");
    }

    private static boolean existsIndex(String uri, String index) {
        L.i("LinkCompat", "existsIndex->", uri);
        if(TextUtils.isEmpty(index)) {
            return false;
        }

        AssetManager assetManager = Lite.getContext().getAssets();
        boolean exists = false;

        try {
            // Turns the folder URI into an asset path and drops everything after the last slash.
            // For a folder URI ending in "/", that removes only the slash, so "webapp/10123456/"
            // becomes "webapp/10123456".
            String path = uri.replaceAll("file:///android_asset/", "");
            int idx = path.lastIndexOf("/");
            if(idx != -1) {
                path = path.substring(0, idx);
            }
            if(!TextUtils.isEmpty(index)) {
                // The first index segment names a subfolder unless it is the page itself:
                // "/home/index.html" checks "webapp/10123456/home", while "index.html" checks the
                // app folder.
                String[] values = (index.startsWith("/") ? index.substring(1) : index).split("/");
                if(values != null && !values[0].startsWith("index.html")) {
                    path = StringCompat.string(path, "/", values[0]);
                }
            }
            String[] list = assetManager.list(path);
            if(list != null) {
                for (String item : list) {
                    if (item.equals("index.html")) {
                        exists = true;
                        break;
                    }
                }
            }
            L.i("LinkCompat", "existsIndex->", exists, " path=", path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exists;
    }

    public static void install() {
        L.i("LinkCompat", "install");
        String initH5 = "";
        if(EnvMode.isEnvProduction()) {
            // Outside production the default list is empty, so no ids are mapped unless the item
            // is stored.
            initH5 = "10000000,10000100,10000110,10000200,10000120";
        }

        String redAppId = ApolloCompat.readConf(ConfigNames.APP_H5_IN, initH5);
        if(TextUtils.isEmpty(redAppId)) {
            L.i("LinkCompat", "enableItem->none");
            // An empty list clears the map. Otherwise entries are only ever added, so an id
            // dropped from a non-empty list stays mapped.
            if(null != linkAssetsUri && !linkAssetsUri.isEmpty()) {
                linkAssetsUri.clear();
            }
            return;
        }

        List<String> h5AppIds = new ArrayList<>();
        String[] values = redAppId.split(",");
        if(values != null) {
            h5AppIds.addAll(Arrays.asList(values));
            L.i("LinkCompat", "enableItem->enable");

            AssetManager assetManager = Lite.getContext().getAssets();
            try {
                if(null != Lite.api) {
                    Lite.api.getApiType();
                }
                String path = "webapp";
                String[] list = assetManager.list(path);
                L.i("LinkCompat", StringCompat.string("path=", path
                        , ",list->", list != null
                        , ",list-size=", list.length));
                if(list != null) {
                    for (String item : list) {
                        L.i("LinkCompat", StringCompat.string("path->", item));
                        // Only asset folders that are both listed and shaped like an app id (eight
                        // characters starting with "10") are mapped.
                        if(h5AppIds.contains(item) && isH5AppId(item)) {
                            linkAssetsUri.put(item, StringCompat.string("file:///android_asset/webapp/"
                                    , item, "/"));
                        }
                    }
                }
                Map<String, String> items = new HashMap<>(linkAssetsUri);
                for(String id : items.keySet()) {
                    L.i("LinkCompat", StringCompat.string("read id->", id, ",uri=", items.get(id)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isH5AppId(String item) {
        if(TextUtils.isEmpty(item)) {
            return false;
        }
        return item.startsWith("10") && item.length() == 8;
    }

}
