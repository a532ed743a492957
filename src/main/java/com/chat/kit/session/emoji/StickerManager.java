package com.chat.kit.session.emoji;

import android.content.res.AssetManager;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sticker sets of the chat input: one folder per set under assets/sticker. Loaded by init(),
 * released by unInit().
 */
public class StickerManager {

    private static final String TAG = "StickerManager";
    private static final String STICKER_DIR = "sticker";

    private static StickerManager instance;

    /**
     * Filled only by init(); it is empty before that and after unInit.
     */
    private final List<String> categories = new ArrayList<>();

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    public static synchronized void unInit() {
        if (instance != null) {
            instance.categories.clear();
            instance = null;
        }
    }

    /**
     * Lists the sticker sets found in the assets.
     */
    public void init() {
        // Cleared first so calling init again does not add the same names twice.
        categories.clear();
        try {
            AssetManager assets = Lite.getContext().getAssets();
            String[] names = assets.list(STICKER_DIR);
            if (names != null) {
                Collections.addAll(categories, names);
            }
        } catch (IOException e) {
            // An I/O failure is logged and leaves the list empty.
            L.e(TAG, "init", e);
        }
    }

    public List<String> getCategories() {
        // The view is backed by the live list, so a later init() changes what earlier callers see.
        return Collections.unmodifiableList(categories);
    }

    /**
     * Asset path of one sticker.
     */
    public String getStickerUri(String category, String name) {
        return "file:///android_asset/" + STICKER_DIR + "/" + category + "/" + name;
    }
}
