/*
 * Shows a message's image full screen in a view pager and can save the current page to local
 * storage. start() turns an IMMessage into a Uri extra, and onCreate puts that Uri as the only
 * entry in the list behind the pager. Saving runs on a background task and is named by the MD5 of
 * the image URL. The file is either copied as it is or re-encoded as PNG, and the result is
 * reported by a toast on the UI thread. A receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.chat.kit.session.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.chat.kit.R;
import com.chat.kit.msg.IMMessage;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.app.receiver.ExitActivityReceiver;
import com.quavovo.framework.compat.BroadcastCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.file.FileUtil;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.framework.util.string.MD5;
import com.quavovo.framework.view.ViewPagerFixed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;

public class WatchMessagePictureActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Key under which start() stores the image Uri and onCreate reads it back.
     */
    private static final String INTENT_EXTRA_IMAGE = "INTENT_EXTRA_IMAGE";
    private ViewPagerFixed imageViewPager;
    private PagerAdapter adapter;
    private Uri message;
    /**
     * Backs the pager; onClick indexes it with the pager's current item, so the two must stay in
     * the same order.
     */
    private List<Uri> imageMsgList = new ArrayList<>();
    private ExitActivityReceiver mExitActivityReceiver;

    /**
     * A null message only logs and opens nothing. Otherwise the message is converted to a Uri by
     * PreviewPagerAdapter.toImageUri before being put in the intent.
     */
    public static void start(Context context, IMMessage message) {
        if (message != null) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_EXTRA_IMAGE, PreviewPagerAdapter.toImageUri(message));
            intent.setClass(context, WatchMessagePictureActivity.class);
            context.startActivity(intent);
        } else {
            L.i("WatchMessage", "NO IMAGE DATA");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatkit_watch_picture_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If the activity was started without this extra, message is null and becomes a null list
        // entry. onClick then skips it.
        message = getIntent().getParcelableExtra(INTENT_EXTRA_IMAGE);
        // Looked up here and null-checked below, so a layout without tv_save_pic simply has no
        // save action.
        saveView = findViewById(R.id.tv_save_pic);
        buildToolbar();
        getToolbarHelper().setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run before queryImageMessages, because setViewPagerAdapter needs imageViewPager to
        // be set.
        findViews();
        queryImageMessages();
        if (saveView != null) {
            saveView.setOnClickListener(this);
        }

        // 注册结束会话广播
        mExitActivityReceiver = new ExitActivityReceiver(this);

        // Listens for the end-lesson action. The matching unregister is in onDestroy.
        BroadcastCompat.registerReceiver(mExitActivityReceiver,
                new IntentFilter(CoreAction.getActionEndLession()));
    }

    private void findViews() {
        imageViewPager = (ViewPagerFixed) findViewById(R.id.view_pager_image);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
            int oritentation = getResources().getConfiguration().orientation;
        }
    }

    private void queryImageMessages() {
        imageMsgList.add(this.message);
        Collections.reverse(imageMsgList);
        setViewPagerAdapter();
    }

    /**
     * *********************** 图片浏览 ***********************
     */

    private void setViewPagerAdapter() {
        // The activity is also passed in as the adapter's click listener.
        adapter = new PreviewPagerAdapter(this,
                imageMsgList, this);
        imageViewPager.setAdapter(adapter);
    }

    private int getImageResOnLoading() {
        return R.drawable.chatkit_image_default;
    }

    private int getImageResOnFailed() {
        return R.drawable.chatkit_image_download_failed;
    }

    private View saveView;
    /**
     * Set when a save starts and cleared on the UI thread once its toast is shown. While it is
     * true, every click is ignored, so saves never overlap.
     */
    boolean doClick = false;

    @Override
    public void onClick(View v) {
        if (doClick) return;
        if (v.getId() == R.id.tv_save_pic) {
            if (imageMsgList != null && imageMsgList.size() > 0) {
                Uri uri = imageMsgList.get(imageViewPager.getCurrentItem());
                if (uri != null) {
                    doClick = true;
                    showToast("图片保存中...", Toast.LENGTH_LONG);
                    String url = uri.toString();
                    String extensionName = FileUtil.getExtensionName(url);
                    String saveName, savePath;
                    // The condition comes down to a non-empty extension of at most six characters.
                    // For example, if getExtensionName returns "jpg", the bytes are copied to
                    // MD5(url).jpg. An empty or seven-character extension takes the branch that
                    // re-encodes the image as PNG.
                    if (!TextUtils.isEmpty(extensionName) && (TextUtils.isEmpty(extensionName) || extensionName.length() <= 6)) {
                        // The name comes from the whole URL, so saving the same image again
                        // targets the same path.
                        saveName = StringCompat.string(MD5.getStringMD5(url), ".", extensionName);
                        savePath = StorageUtil.getWritePath(saveName);
                        L.i("IMAGE", "url-->" + url);
                        L.i("IMAGE", "saveName-->" + saveName);
                        L.i("IMAGE", "extName-->" + extensionName);
                        L.i("IMAGE", "savePath-->" + savePath);
                        saveImageHaveExtNameImpl2(uri, savePath);
                    } else {
                        saveName = StringCompat.string(MD5.getStringMD5(url), ".png");
                        savePath = StorageUtil.getWritePath(saveName);
                        L.i("IMAGE", "url-->" + url);
                        L.i("IMAGE", "saveName-->" + saveName);
                        L.i("IMAGE", "extName-->" + extensionName);
                        L.i("IMAGE", "savePath-->" + savePath);
                        saveImageNoHaveExtNameImpl(uri, savePath);
                    }
                }
            }
        }
    }

    /**
     * Loads the image through Glide as a Bitmap and writes it as a PNG at the given path. It
     * reports success or failure on the UI thread.
     */
    private void saveImageNoHaveExtNameImpl(final Uri uri, final String localSavePath) {
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                boolean saveResult = false;

                FutureTarget<Bitmap> future = Glide.with(WatchMessagePictureActivity.this)
                        .asBitmap()
                        .load(uri)
                        .submit();
                try {
                    // get() blocks until Glide finishes, which is why this work runs inside the
                    // posted task and not on the UI thread.
                    final Bitmap bitmap = future.get();
                    if (bitmap != null) {
                        final File file = new File(localSavePath);
                        // Removes an earlier save of the same image so the new PNG replaces it.
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream fos = new FileOutputStream(file);

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();

                        saveResult = true;
                    }
                    // Releases the Glide request. This is reached only when get() and the write
                    // did not throw.
                    Glide.with(WatchMessagePictureActivity.this).clear(future);
                } catch (OutOfMemoryError memoryError) {
                    memoryError.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Copied into a final local so the UI-thread Runnable can capture it;
                    // saveResult is still false if anything above threw.
                    final boolean saved = saveResult;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (saved) {
                                showToast(StringCompat.string("保存成功,", localSavePath), Toast.LENGTH_LONG);
                            } else {
                                showToast("保存失败", Toast.LENGTH_LONG);
                            }
                            // Cleared after both outcomes, which makes the save button usable
                            // again.
                            doClick = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the image's bytes unchanged to the given path. If the Uri's path names an existing
     * local file, that file is copied directly. Otherwise Glide fetches the image as a file and
     * that file is copied.
     */
    private void saveImageHaveExtNameImpl2(final Uri uri, final String localSavePath) {
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                String imagePath = uri.getPath();

                boolean saveResult = false;
                try {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        FileUtils.copyFile(imageFile, new File(localSavePath));
                        saveResult = true;
                    } else {
                        FutureTarget<File> target = Glide.with(WatchMessagePictureActivity.this)
                                .asFile()
                                .load(uri)
                                .submit();
                        // get() blocks this background thread until Glide has the file ready.
                        FileUtils.copyFile(target.get(), new File(localSavePath));
                        saveResult = true;
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    final boolean saved = saveResult;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (saved) {
                                showToast(StringCompat.string("保存成功,", localSavePath), Toast.LENGTH_LONG);
                            } else {
                                showToast("保存失败", Toast.LENGTH_LONG);
                            }
                            doClick = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * ************************ 生命周期 *****************************
     */

    @Override
    protected void onDestroy() {
        // Detaches the adapter from the pager before the activity is torn down.
        imageViewPager.setAdapter(null);
        super.onDestroy();
        if (mExitActivityReceiver != null) {
            BroadcastCompat.unregisterReceiver(mExitActivityReceiver);
            // Nulled after unregistering, so the same receiver is never unregistered twice.
            mExitActivityReceiver = null;
        }
    }
}
