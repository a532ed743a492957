/*
 * Prepares the upload record for one AI recording. The constructor builds a FileRecordBean from
 * the lesson data and derives its display name, local file name and upload key from the lesson
 * start time. It also places the file in the AI video storage directory. The recorder writes to
 * the path from getRealFileName. createTask then stores the duration and status and hands the bean
 * to the UpLoadManager singleton.
 */
package com.norbevio.lib_upload_file.record;

import com.norbevio.lib_upload_file.UpLoadManager;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AIRecordFiles {

    private final String TAG = getClass().getSimpleName();

    private FileRecordBean mRecordBean;

    public AIRecordFiles(String teacherId, String userId, String lessonId, long lessonStartTime) {
        L.i(TAG, "AIRecordFiles " + "++++++++++++++++++++++");

        mRecordBean = new FileRecordBean(lessonId, teacherId,
                userId, lessonStartTime,
                0, 2, "AI");
        String path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_AI_VIDEO);
        // This must run before the next line, because it sets locationFileName, which the save
        // path is built from.
        genarateQiNiuKey(teacherId, userId, lessonId, lessonStartTime);

        File saveFile = new File(path, mRecordBean.locationFileName);
        mRecordBean.realFilePath = saveFile.toString();
        L.i(TAG, "file lesson name：" + mRecordBean.lessonId);
        L.i(TAG, "file save path：" + mRecordBean.realFilePath);

        L.i(TAG, "AIRecordFiles " + "------------------------");
    }

    /**
     * timeStamp is the lesson start time in seconds.
     */
    private void genarateQiNiuKey(String teacherId, String uid, String lessonId, long timeStamp) {
        L.i(TAG, "genarateQiNiuKey " + "++++++++++++++++++++++");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Seconds are multiplied by 1000 to get milliseconds; for example, a timeStamp of 1000
        // becomes 1,000,000 ms. SimpleDateFormat uses the device's default time zone, so the date
        // and time parts follow local time.
        String format = sdf.format(new Date(timeStamp * 1000));
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH_mm_ss");
        String timeuse = sdf2.format(new Date(timeStamp * 1000));

        // 设置录制文件展示的 名称
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mRecordBean.filename = sdf1.format(new Date(timeStamp * 1000));
        // 设置手机型号
        String os = SystemUtil.getDeviceInfo().toLowerCase().replaceAll(" ", "-");
        // 设置文件 本地 保存名称

        mRecordBean.locationFileName = System.currentTimeMillis() / 1000 + ".mp4";

        // 设置 上传的 key
        mRecordBean.uploadKey = uid + "/rtc_record_screen/android_"
                + Lite.appConf.getSplashTheme()
                +"_" + AppConf.vCode + "/" + format
                + "/" + timeuse + "_RV1_"
                + AppConf.vCode + "_"
                + Lite.appConf.getSplashTheme()
                + "_" + os + "_" + teacherId
                + "_" + uid + "_" + lessonId
                + "_" + timeStamp + "/" + mRecordBean.locationFileName;
        L.i(TAG, "show lesson：" + mRecordBean.locationFileName);
        L.i(TAG, "secret:" + mRecordBean.uploadKey);

        L.i(TAG, "genarateQiNiuKey " + "----------------------------");
    }

    /**
     * 获取文件存储路径
     * @return 路径，包含文件名的所有
     */
    public String getRealFileName() {
        return mRecordBean.realFilePath;
    }

    /**
     * 创建上传项
     * @param duration ai录播视频的时长
     */
    public void createTask(long duration) {
        L.i(TAG, "createTask " + "++++++++++++++++++++++++++++");

        // The duration and the "200" status are filled in only now. The bean passed to the manager
        // therefore carries the final recording data, not the values from construction.
        mRecordBean.recodeTime = duration;
        mRecordBean.recordStatus = "200";
        L.i(TAG, "create task bean：" + mRecordBean.toString());
        UpLoadManager.getInstance().createTask(mRecordBean);

        L.i(TAG, "createTask " + "----------------------------");
    }
}
