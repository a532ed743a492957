/*
 * Shows a lesson's courseware slides as images in a zoomable pager. The lesson entity comes from
 * the intent and supplies the file name. runApi asks Lite.api for the list of image URLs and
 * replaces the contents of mImages on the UI thread. updateUI then moves the StateLayout between
 * its progress, error, empty and content views and preloads every image. setupView hands mImages
 * to the pager adapter and keeps the toolbar title at "position/count". onDestroy clears Glide's
 * memory cache and, in a posted task, its disk cache.
 */
package com.cytetor.quavovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.andremion.louvre.adapter.ZommPagerAdapter;
import com.bumptech.glide.Glide;
import com.cytetor.quavovo.R;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.bean.entity.AttendClassEntity;
import com.quavovo.bean.result.ImageResult;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.BaseActivity;
import com.quavovo.framework.compat.GlideCompat;
import com.quavovo.framework.compat.StatusBarCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.framework.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

public class PPTImagesActivity extends BaseActivity {

    AttendClassEntity data;
    StateLayout mStateLayout;
    ViewPagerFixed pager;

    private ZommPagerAdapter mAdapter;
    List<String> mImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setSystemUiVisibility(this);
        setContentView(R.layout.activity_preview_image_zoomable);
        buildToolbar();
        mStateLayout = findViewById(R.id.stateLayout);

        Intent intent = getIntent();
        // The entity is optional. Without it data stays null and runApi uses a built-in default
        // file name.
        if (intent.hasExtra("AttendClassEntity")) {
            data = intent.getParcelableExtra("AttendClassEntity");
        }
        // When the remote switch "app_saved_finish" is on (default off), an activity recreated
        // from saved state closes at once. The entity has already been read, but no listeners,
        // views or requests have been set up.
        if (savedInstanceState != null && ApolloCompat.enable(
                "app_saved_finish", false)) {
            finish();
            return;
        }
        // The empty and error views both retry the whole request, which first shows the progress
        // view again.
        mStateLayout.setEmptyAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runApi();
            }
        });
        mStateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runApi();
            }
        });

        // mImages is handed to the adapter here. runApi later changes only the list's contents and
        // never replaces the field.
        setupView();
        runApi();
    }

    void runApi() {
        if (mStateLayout != null) {
            mStateLayout.showProgressView();
        }
        final String pptFileName = data != null ? data.getLesson_snotename() : "mj/mj4/03_15_2017_ MG1_11A (Feb) (Rowan revision) edited Feb 3rd edit.pptx";
        post(new Runnable() {
            @Override
            public void run() {
                // b marks an error, and msg starts as the localized load-failure text. With a null
                // result, b stays false and msg keeps that text, so updateUI shows the empty view
                // with it. An exception sets b, and the error view shows whatever msg held at that
                // point.
                boolean b = false;
                String msg = Lite.getContext().getString(R.string.error_ppt_load_not);
                try {
                    L.i("ppt->", pptFileName);
                    ImageResult result = (ImageResult) Lite.api.studentCoursewaresList(pptFileName).body();
                    if (result != null) {
                        msg = result.getErrmsg();
                        // Any one of these counts as success: errcode "0", errcode "200" or code
                        // "200". For example, errcode "500" with code "200" still succeeds.
                        boolean success1 = TextUtils.equals(result.getErrcode(), String.valueOf(0));
                        boolean success2 = TextUtils.equals(result.getErrcode(), String.valueOf(200));
                        boolean success3 = TextUtils.equals(result.getCode(), String.valueOf(200));
                        if (success1 || success2 || success3) {
                            // This local data shadows the entity field; the image list replaces
                            // mImages entirely on success, on the UI thread and in the same task
                            // that tells the adapter. A missing list throws here and is caught.
                            final List<String> data = new ArrayList<>(result.getData());
                            // This fill task is queued before updateUI's task through the same
                            // runOnUiThread path, so mImages is already replaced when updateUI
                            // reads its size.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mImages.clear();
                                    mImages.addAll(data);
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            // Clearing msg means a success with an empty list shows the plain
                            // empty view, not the server message.
                            msg = null;
                        } else {
                            // An unrecognised code is treated as an error, and the server's errmsg
                            // becomes the error text.
                            b = true;
                            // Here data is the lesson entity field, logged as JSON, because the
                            // local list exists only inside the success branch.
                            if (data != null) {
                                L.i("PPTImages", JSON.toJSON(data));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    b = true;
                } finally {
                    // The finally block runs on every path, including exceptions. The UI is
                    // updated only if the activity is still alive.
                    if (!ActivityUtil.isDestroyed(PPTImagesActivity.this)) {
                        updateUI(b, msg);
                    }
                }
            }
        });
    }

    void updateUI(final boolean error, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error) {
                    if (mStateLayout != null) {
                        if (TextUtils.isEmpty(msg)) {
                            mStateLayout.showErrorView();
                        } else {
                            mStateLayout.showErrorView(msg);
                        }

                    }
                } else {
                    // Each URL is passed to GlideCompat.download ahead of display. The destroyed
                    // check is repeated for every image because the activity can be destroyed
                    // partway through the loop.
                    if (mImages.size() > 0) {
                        for (String imgUrl : mImages) {
                            if (!ActivityUtil.isDestroyed(PPTImagesActivity.this)) {
                                GlideCompat.download(PPTImagesActivity.this, imgUrl, null);
                            }
                        }

                        if (mStateLayout != null) {
                            mStateLayout.showContentView();
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            if (pager != null) {
                                // The title is refreshed because the count has just changed, for
                                // example from "0/0" to "1/12".
                                setActionBarTitle(pager.getCurrentItem(), mAdapter.getCount());
                            }
                        }
                    } else {
                        if (mStateLayout != null) {
                            if (TextUtils.isEmpty(msg)) {
                                mStateLayout.showEmptyView();
                            } else {
                                mStateLayout.showEmptyView(msg);
                            }
                        }
                    }
                }

            }
        });
    }

    protected void setupView() {

        pager = findViewById(R.id.pager);

        // Init the pager adapter
        mAdapter = new ZommPagerAdapter(this, mImages);
        mAdapter.setError(R.drawable.image_placeholder);
        mAdapter.setPlaceholder(R.drawable.image_placeholder);
        mAdapter.setShowProgress(Boolean.TRUE);
        pager.setAdapter(mAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every page change rewrites the title, so it follows swipes.
                setActionBarTitle(position, mAdapter.getCount());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });

        // Set the Title
        setActionBarTitle(pager.getCurrentItem(), mAdapter.getCount());
    }

    /**
     * Positions are zero-based, so with 5 slides position 0 shows "1/5". With no slides, position
     * 0 shows "0/0" rather than "1/0".
     */
    protected void setActionBarTitle(int position, int count) {

        StringBuffer title = new StringBuffer();
        if (count > 0) {
            title.append(position + 1);
        } else {
            title.append(position);
        }
        title.append("/").append(count);

        getToolbarHelper().setTitle(title.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The memory cache is cleared directly, while clearing the disk cache is posted as a
        // separate task. Both use Glide's app-wide instance, so these images are not kept after
        // the screen closes.
        Glide.get(this).clearMemory();
        post(new Runnable() {
            @Override
            public void run() {
                Glide.get(Lite.getContext()).clearDiskCache();
            }
        });
    }
}
