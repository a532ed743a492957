/*
 * Static helpers that query the device and the app's environment: brand and model strings, screen
 * size class, runtime permission checks, probes that open the camera or microphone to see whether
 * they really work, navigation-bar detection and hiding, and a terms-of-service flag kept as a
 * file in the cache directory. Most methods read platform state through Lite.getContext() rather
 * than a passed-in context. Most probes catch their own exceptions and return a fixed fallback, so
 * callers get a boolean or string rather than an exception. The terms flag is written by
 * acceptTermsOfService and read by isAgree.
 */
package com.quavovo.framework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavovo.framework.Lite;
import com.quavovo.framework.util.string.MD5;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemUtil {

    /**
     * @return 是否是UI线程
     */
    public static boolean isMainThread() {
        // A thread with no Looper gets null from myLooper(), which never equals the main looper,
        // so such threads report false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * is pad
     * @return check result
     */
    public static boolean isPad() {
        int screenLayout = Lite.getContext().getResources().getConfiguration().screenLayout;
        // The size bits are ordered small, normal, large, xlarge, so the >= test counts both large
        // and xlarge layouts as a pad.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Get device name (brand name-model)
     * @return device name
     */
    public static final String getPhoneName() {
        // Spaces become hyphens and brand and model are joined by a hyphen, e.g. brand "Foo Bar"
        // and model "X 1" give "Foo-Bar-X-1"; with an empty brand the result starts with "-".
        StringBuffer buffer = new StringBuffer();
        try {
            String model = Build.MODEL;
            String brand = Build.BRAND;
            if(!TextUtils.isEmpty(brand)){
                buffer.append(brand.replaceAll(" ", "-"));
            }
            if(!TextUtils.isEmpty(model)) {
                buffer.append("-");
                buffer.append(model.replaceAll(" ", "-"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
    /**
     * 获取设备信息(品牌、机型信息version)
     * @return 设备信息
     */
    public static final String getDeviceName() {
        StringBuffer buffer = new StringBuffer();
        try {
            String model = android.os.Build.MODEL;
            String brand = android.os.Build.BRAND;
            if(!TextUtils.isEmpty(brand)){
                buffer.append(brand.replaceAll(" ", "-"));
            }
            if(!TextUtils.isEmpty(model)) {
                buffer.append("-");
                buffer.append(model.replaceAll(" ", "-"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The release text is appended through StringCompat after a leading " Android "
            // literal, separated from the hyphenated brand-model part.
            buffer.append(StringCompat.string(" Android ", android.os.Build.VERSION.RELEASE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }

    /**
     * 获取设备信息(品牌、机型信息version)
     * @return 设备信息
     */
    public static final String getDeviceInfo() {
        StringBuffer buffer = new StringBuffer();
        try {
            String model = android.os.Build.MODEL;
            String brand = android.os.Build.BRAND;
            if(!TextUtils.isEmpty(brand)){
                buffer.append(brand.replaceAll(" ", "-"));
            }
            if(!TextUtils.isEmpty(model)) {
                buffer.append("-");
                buffer.append(model.replaceAll(" ", "-"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Every dot is stripped from the appended "-"-prefixed release, so the whole string
            // stays hyphen-joined with no periods.
            buffer.append(StringCompat.string("-", android.os.Build.VERSION.RELEASE).replaceAll("\\.", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }

    /**
     * Get system version
     * @return 系统版本
     * */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Uses the caller's context, while the single-argument overload below always uses
     * Lite.getContext().
     */
    public static boolean checkPermission(Context context, String permission) {
        int permissionState = ContextCompat.checkSelfPermission(context, permission);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查是否有相应的执行权限
     *
     * @param permission 需要的权限名
     *
     * @return 是否有该项执行权限
     */
    public static boolean checkPermission(String permission) {
        return ActivityCompat.checkSelfPermission(Lite.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission() {
        // For the hard-coded brand below API 26 this reports false without asking the permission
        // system at all.
        if ("vivo".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT < 26) {
            return false;
        }
        return checkPermission(Manifest.permission.CAMERA);
    }

    public static boolean hasAudioPermission() {
        // Same brand and API-level short-circuit as the camera check, applied to microphone
        // permission.
        if ("vivo".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT < 26) {
            return false;
        }
        return checkPermission(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean getVivoBgStartPermissionStatus(Context context) {
        // Defaults to true, so a missing row, a failed query or any exception all leave the status
        // as granted.
        boolean state = true;
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/recode_audio");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[] {
                Lite.getContext().getPackageName()
        };
        try {
            Cursor cursor = Lite.getContext().getContentResolver().query(uri, null, selection, selectionArgs, null);
            // Only the first row is read; its pkgname matches the app's own package through the
            // selection argument.
            if (cursor.moveToFirst()) {
                // State is true only when the stored "currentstate" value is 1.
                int currentState = cursor.getInt(cursor.getColumnIndex("currentstate"));
                state = (currentState == 1);
            }
            Log.e("vivo", cursor.getString(cursor.getColumnIndex("pkgname")) + "====state=====>" + state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public static boolean isHasVivoAudioPermission() {
        AudioRecord audio = null;
        boolean isHasPermission = false;
        try {
            // 44100 Hz stereo 16-bit PCM, with the platform minimum buffer size for that format.
            int bufferSize = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

            audio = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            try {
                audio.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Permission is inferred from whether the recorder actually entered
            // AudioRecord.RECORDSTATE_RECORDING; the IllegalStateException from startRecording is
            // caught just above so this check still runs.
            isHasPermission = audio.getRecordingState() == 3;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the constructor threw, in which case audio is still null here; stop
            // throws on a recorder that failed to initialize, so that case is caught here and
            // release still runs.
            try {
                audio.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audio.release();
            return isHasPermission;
        }
    }

    public static boolean isHasVivoCameraPermission() {
        Field hasPermissionField = null;
        Camera camera = null;
        try {
            camera = Camera.open();
            // Reads the private mHasPermission field of the opened Camera by reflection; this
            // works only where that field exists.
            hasPermissionField = camera.getClass().getDeclaredField("mHasPermission");
            hasPermissionField.setAccessible(true);
            Boolean result = (Boolean) hasPermissionField.get(camera);
            camera.release();
            return result.booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
            }
            // Any failure, whether opening the camera or the reflective read, is reported as
            // permission granted, after releasing a camera that did open.
            return true;
        }
    }

    public static boolean isMeiZuCameraCanUse() {
        Camera camera = null;
        boolean canUse = true;
        try {
            // Usability is tested by opening the camera and writing its own parameters back; any
            // exception on that path marks it unusable.
            camera = Camera.open();
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        // Release happens outside the try so that a camera opened before a later step threw is
        // still freed.
        if (camera != null) {
            camera.release();
        }
        return canUse;
    }

    public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean hasNavigationBar=false;
        try {
            Resources rs = activity.getResources();
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                // Starts from the framework's config_showNavigationBar boolean resource; a missing
                // resource (id 0) leaves false.
                hasNavigationBar = rs.getBoolean(id);
            }
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // The qemu.hw.mainkeys system property, read through the hidden SystemProperties
            // class, overrides the resource: "1" means hardware keys so no bar, "0" forces a bar,
            // and any other value keeps the resource result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    public static void hideNavigationBar(Window window) {
        View decorView = window.getDecorView();
        // The LAYOUT_* flags lay the content out as if the bars were already hidden, so the view
        // does not shift when they hide; IMMERSIVE keeps them hidden while the user interacts.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public static boolean isAgree() {
        final File cacheDir = Lite.getContext().getCacheDir();
        // Agreement is stored only as the presence of a file in the cache directory, named by the
        // MD5 of a fixed key; clearing the cache clears agreement.
        File cacheFile = new File(cacheDir, MD5.getStringMD5("ACCEPT_TERMS_OF_SERVICE_V1"));
        if (!cacheFile.exists()) {
            return false;
        } else {
            return true;
        }
    }

    public static void acceptTermsOfService() {
        final File cacheFile = Lite.getContext().getCacheDir();
        // File creation is posted as a Runnable to Lite.task, so isAgree sees the agreement only
        // once that Runnable has run.
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                File cacheFile2 = new File(cacheFile, MD5.getStringMD5("ACCEPT_TERMS_OF_SERVICE_V1"));
                if (!cacheFile2.exists()) {
                    try {
                        cacheFile2.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static String wifiInfo() {
        return "WifiInfo=null";
    }
}
