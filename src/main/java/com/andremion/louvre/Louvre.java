package com.andremion.louvre;

import android.app.Activity;
import android.content.Intent;

import com.andremion.louvre.home.GalleryActivity;

/**
 * Opens the image picker ({@link GalleryActivity}) for a result. The picked images come back to
 * the activity's onActivityResult with the request code; read them with
 * {@link GalleryActivity#getSelection(Intent)}.
 */
public class Louvre {

    private final Activity mActivity;
    private int mRequestCode;
    private int mMaxSelection = 1;
    private String[] mMediaTypeFilter;
    private boolean mLandscape;
    private boolean mFullScreen;
    private String mExitAction;

    private Louvre(Activity activity) {
        mActivity = activity;
    }

    public static Louvre init(Activity activity) {
        return new Louvre(activity);
    }

    public Louvre setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /** Most images that can be picked. */
    public Louvre setMaxSelection(int maxSelection) {
        mMaxSelection = maxSelection;
        return this;
    }

    /** MIME types to list, e.g. "image/jpeg"; none lists every image. */
    public Louvre setMediaTypeFilter(String... mediaTypeFilter) {
        mMediaTypeFilter = mediaTypeFilter;
        return this;
    }

    public Louvre setLandscape(boolean landscape) {
        mLandscape = landscape;
        return this;
    }

    public Louvre setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        return this;
    }

    /** A local broadcast action that closes the picker. */
    public Louvre setExitAction(String exitAction) {
        mExitAction = exitAction;
        return this;
    }

    public void open() {
        Intent intent = new Intent(mActivity, GalleryActivity.class);
        intent.putExtra(GalleryActivity.EXTRA_MAX_SELECTION, mMaxSelection);
        intent.putExtra(GalleryActivity.EXTRA_MEDIA_TYPE_FILTER, mMediaTypeFilter);
        intent.putExtra(GalleryActivity.EXTRA_LANDSCAPE, mLandscape);
        intent.putExtra(GalleryActivity.EXTRA_FULLSCREEN, mFullScreen);
        intent.putExtra(GalleryActivity.EXTRA_EXIT_ACTION, mExitAction);
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
