/*
 * Presenter for the upload list screen. create sets the action bar title, makes both back controls
 * finish the activity, and puts the state layout into its animated progress state. It then hands
 * the RecyclerView and state layout to an UpFileView, which destroy tears down before the base
 * class releases the activity. Network changes are only logged, and most lifecycle hooks are
 * empty. A private helper writes sample upload records through FileDBKit.
 */
package com.norbevio.lib_upload_file.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lufficc.stateLayout.StateLayout;
import com.norbevio.lib_upload_file.R;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.norbevio.lib_upload_file.db.FileDBKit;
import com.norbevio.lib_upload_file.ui.UpFileView;
import com.norbevio.lib_upload_file.db.UpFileStatus;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.clean.DestroyException;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.sys.NetworkUtil;

public class UpLoadFilePresenter extends FileBasePresenter {

    private final String TAG = getClass().getSimpleName();
    private StateLayout mStateLayout;
    private UpFileView mUpFileView;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onNetworkStatus() {
        L.i(TAG, "onNetworkStatus " + "+++++++++++++++++++++");
        // Connectivity is checked and logged only; nothing on screen reacts to it.
        boolean isNetworkStatus = NetworkUtil.isNetworkConnected(Lite.getContext());
        L.i(TAG, "network status----->" + isNetworkStatus);
        L.i(TAG, "onNetworkStatus " + "-------------------");
    }

    @Override
    public void create(Bundle savedInstanceState) {
        L.i(TAG, "create " + "+++++++++++++++++++++");
        RelativeLayout backLayout = findViewById(R.id.layout_actionbar_back);
        ImageView backImage = findViewById(R.id.btn_actionbar_back);
        TextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.upload_title));
        // The back layout and the back image each carry the same listener, so a tap on either one
        // closes the screen.
        backLayout.setOnClickListener(v -> finishActivity());
        backImage.setOnClickListener(v -> finishActivity());
        mStateLayout = findViewById(R.id.stateLayout);
        mStateLayout.setShouldPlayAnim(true);
        // The progress view stays up until other code switches the state layout to a different
        // view.
        mStateLayout.showProgressView();
        mStateLayout.setClickable(false);
        RecyclerView fileRv = findViewById(R.id.list_rv);

        // The views are looked up through the base class's activity, so init must have run before
        // create.
        mUpFileView = new UpFileView(getActivity(), fileRv, mStateLayout);
        L.i(TAG, "create " + "-----------------------");
    }

    private void loadData() {
        // 七牛测试上传 key
        String secret = "65295/rtc_record_screen/android_joy_680/2021-08-30/13_12_05_RV1-680-joy-xiaomi-mi-6-9_demoadmin_65295_112211_1630300213_1630300224_81_" + System.currentTimeMillis() + "1630300325246.mp4";
        // 文件存放地址
        String fileLocalPath1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/test.mp4";
        String fileLocalPath2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/test1.mp4";
        String fileLocalPath33 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/test2.mp4";
        String fileLocalPath3 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/test3.mp4";
        // bean0 and bean00 differ only in their local path: the first points at test.mp4 and the
        // second at test3.mp4, both in the public Downloads directory.
        FileRecordBean bean0 = new FileRecordBean("1160", "1234",
                "65295", "2021-08-31_01_00_00.mp3",
                "test.mp4", fileLocalPath1,
                System.currentTimeMillis() / 1000, 1234,
                "200", secret, 0,
                2, "AI");
        FileRecordBean bean00 = new FileRecordBean("1160", "1234",
                "65295", "2021-08-31_01_00_00.mp3",
                "test.mp4", fileLocalPath3,
                System.currentTimeMillis() / 1000, 1234,
                "200", secret, 0,
                2, "AI");
        // insertData returns a long id, which is logged here.
        long firstId = FileDBKit.insertData(bean0);
        FileDBKit.insertData(bean00);
        L.i("zzz", "插入第一个:" + firstId);
        FileRecordBean bean = new FileRecordBean("11601",
                "1234",
                "65295",
                "2021-08-31_02_00_00.mp3",
                "test1.mp4",
                fileLocalPath2,
                System.currentTimeMillis() / 1000,
                1234,
                "200",
                secret,
                0,
                2,
                "AI");
        long id = FileDBKit.insertData(bean);
        L.i("zzz", "插入第二个：" + id);
        // The third bean object is reused for the fourth insert after its name, lesson id,
        // progress, local name, state, key and path are changed.
        bean.filename = "2021-09-01_11_00_00.mp3";
        bean.lessonId = "11602";
        bean.progress = 0;
        bean.locationFileName = "test2.mp4";
        bean.state = UpFileStatus.WAITING;
        bean.uploadKey = secret;
        bean.realFilePath = fileLocalPath33;
        FileDBKit.insertData(bean);
        L.i("zzz", "插入第三个：" + id);
    }

    @Override
    public void destroy() throws DestroyException {
        L.i(TAG, "destroy" + " +++++++++++++++++++++");
        // mUpFileView is dereferenced without a check, so destroy requires create to have run.
        // super.destroy comes last, so the activity is still held while UpFileView tears down.
        mUpFileView.onDestroy();
        mUpFileView = null;
        mStateLayout = null;
        super.destroy();
        L.i(TAG, "destroy" + " ---------------------");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void logout() {
        L.i(TAG, "logout " + "+++++++++++++++++++++");

        // This finishes the activity directly, skipping the logging in finishActivity.
        getActivity().finish();

        L.i(TAG, "logout " + "---------------------");
    }

    @Override
    public void onConfigurationChanged() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
