/*
 * Defines the speech engine contract and a process-wide singleton around it. install lazily
 * creates an STVoiceEngine, getInstance installs and returns it, init prepares the context and
 * starts initEngine while the engine is not ready, and destroy tears it down so that the next
 * getInstance builds a new one. The base class also holds the context, the Activity used by
 * subclasses, the init callback and the audio folder path, and offers storage helpers for work
 * resources.
 */
package drl.arch.voice.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.chivox.aiengine.RetValue;
import com.quavovo.framework.Lite;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.file.FileUtil;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import drl.arch.logger.TLog;
import drl.arch.voice.InitCallBackListener;
import drl.arch.voice.OnVoiceListener;

import java.io.File;

public abstract class VoiceEngine {
    private Context mContext;
    protected String TAG = "VoiceEngine";
    protected InitCallBackListener initCallBackListener;
    private Activity mActivity;

    /**
     * 是否上传录音到服务器
     */
    public static boolean isUpDateService() {
        // True only when the flag read via ApolloCompat equals "open"; the default "close" or any
        // other value gives false.
        return "open".equals(ApolloCompat.readConf("openChishengUploadAudioFile", "close"));
    }

    /**
     * Set by install and cleared by destroy.
     */
    private static VoiceEngine INSTANCE;

    public static VoiceEngine getInstance() {
        install();
        return INSTANCE;
    }


    public static void install() {
        L.i("VoiceEngine", "install+++");
        if (INSTANCE == null) {
            INSTANCE = new STVoiceEngine();
        }
    }

    /**
     * Does nothing before install or once the engine reports ready. Exceptions from init or
     * initEngine are printed and swallowed, so failures here are not reported to the caller.
     */
    public static void init() {
        L.i("VoiceEngine", "init+++");
        if (INSTANCE != null && !INSTANCE.isInit()) {
            try {
                INSTANCE.init(Lite.getContext());
                INSTANCE.initEngine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void destroy() {
        L.i("VoiceEngine", "destroy+++");
        if (INSTANCE != null) {
            // onDestroy runs before the reference is cleared; a later getInstance then builds a
            // fresh engine.
            INSTANCE.onDestroy();
            INSTANCE = null;
        }
        TLog.comment();
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Subclasses that call this get the audio folder path and a posted FileUtil.forceDelete on
        // that same folder.
        this.mContext = context.getApplicationContext();
        String basePath = StorageUtil.getDirectoryByDirType(StorageType.TYPE_AUDIO);
        File audioFolder = new File(basePath);
        if (!audioFolder.exists()) {
            audioFolder.mkdir();
        }
        recordPath = audioFolder.toString();
        L.i(TAG, "recordPath->", recordPath);
        // Without Lite.task no delete is scheduled.
        if (Lite.task != null) {
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    FileUtil.forceDelete(recordPath);
                    L.i(TAG, "forceDelete->", recordPath);
                }
            });
        }
    }

    /**
     * STVoiceEngine hands this Activity to EngineSetting in initEngine, so it should be set before
     * initEngine runs.
     */
    public final void setActivity(Activity activity) {
        mActivity = activity;
    }

    public final Activity getActivity() {
        return mActivity;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * STVoiceEngine's init callbacks read this field when initialisation ends, and its onDestroy
     * clears it.
     */
    public void setInitCallBackListener(InitCallBackListener initCallBackListener) {
        this.initCallBackListener = initCallBackListener;
    }

    /**
     * 是否初始化成功
     */
    private boolean init;
    /**
     * STVoiceEngine overrides this pair with its own flag.
     */
    public boolean isInit() {
        return init;
    }

    public void setInit(boolean b) {
        init = b;
    }

    public abstract void initEngine();

    public abstract void recordStart(String coreType, String text, JSONObject params, OnVoiceListener listener);

    /**
     * 停止录音
     */
    public abstract void recordStop();

    /**
     * 开始录音送入评测
     */
    public abstract void recordStartFeed(String coreType, String text, JSONObject params, OnVoiceListener listener);

    /**
     * 停止送入录音，结束编码
     */
    public abstract RetValue recordStopFeed();

    /**
     * 送入录音数据
     */
    public abstract RetValue recordFeed(byte[] buffer, int length);

    public abstract void setRecordState(boolean state);

    public abstract boolean isRecordState();

    /**
     * The default does nothing; the static destroy calls it.
     */
    public void onDestroy() {
    }

    /**
     * 录音存放地址
     */
    private String recordPath;

    public String getRecordPath() {
        return recordPath;
    }

    public void closeRecordFile() {
    }

    /**
     * Prefers Android/data/<package>/files on mounted external storage and creates it if needed.
     * If storage is not mounted or the folder cannot be created, the internal files directory is
     * returned.
     */
    public File getFilesDir(Context context) {
        File appFilesDir = null;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {//判断外部存储是否可用
            appFilesDir = new File(
                    Environment.getExternalStorageDirectory(),
                    "Android/data/"
                            + context.getApplicationInfo().packageName + "/files");
            if (!appFilesDir.exists()) {
                appFilesDir.mkdirs();
            }
        }
        if (appFilesDir != null && appFilesDir.exists()) {
            return appFilesDir;
        } else {
            return context.getFilesDir();
        }
    }

    public String getWorkResource(Context context) {
        // Appends /resource to that folder without creating it.
        String workResDir = StringCompat.string(getFilesDir(context).getAbsolutePath(), "/resource");
        L.i(TAG, "getWorkResource-->", workResDir);
        return workResDir;
    }

    public abstract String getEngineCore();

    public abstract String getEngineType();

    public static boolean isOffLine() {
        // Returns true in every case.
        return true;
    }
}
