/*
 * Supplies the HTTP layer for the update library's HttpManager. asyncGet and asyncPost both run a
 * Retrofit version check through VersionApi.checkVersion with a fixed package string, serialize
 * the Result<VersionData> body back to JSON with fastjson and hand that string to the callback.
 * download streams a file with OkHttp into a directory prepared by isExistDir. All network work
 * runs inside runnables posted to Lite.task, and download sends progress and errors back through a
 * Handler on the application's main looper.
 */
package com.cytetor.quavovo.util;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.cytetor.core.util.Value;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.ralberen.Lite;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.VersionData;
import com.ralberen.remote.api.VersionApi;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;

/**
 * VersionCompat installs an instance with setHttpManager, so the string passed to onResponse here
 * is the json its parseJson receives.
 */
public class UpdateAppHttpUtil  implements HttpManager {
    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {
        // A fresh Call is built on every request because a Retrofit Call can be executed only
        // once. It is created on the calling thread but run synchronously with execute inside the
        // posted runnable.
        final Call<Result<VersionData>> call = RetrofitCompat.buildApkApi(RalbeRenApplicon.getInstance(), VersionApi.class)
                .checkVersion("com.joy.joytalk");
        Lite.task.postRunnable(new Runnable() {
            @Override
            public void run() {
                 try{
                     Response<Result<VersionData>> response = call.execute();
                     if(response.isSuccessful()){
                         Result<VersionData> result = response.body();
                         // On a 2xx reply with a null body, neither onResponse nor onError is
                         // called, so the caller gets no callback at all.
                         if(result != null){
                             // Re-serializing the parsed Result gives the string form that
                             // parseJson in VersionCompat reads back with a TypeReference for
                             // Result<VersionData>.
                             String r = JSON.toJSONString(result);
                             if(callBack != null){
                                 callBack.onResponse(r);
                             }
                         }
                     }else if(callBack != null){
                         // A non-2xx status becomes error text such as "HTTP 404" rather than an
                         // exception.
                         callBack.onError("HTTP " + response.code());
                     }
                 }catch(Exception e){
                     e.printStackTrace();
                     if(callBack != null){
                         // Failures thrown by execute, for network or conversion errors, are
                         // passed through Value.exceptionString and delivered as the error text.
                         callBack.onError(Value.exceptionString(e));
                     }
                 }

            }
        });
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callBack) {
        // This follows the same flow as asyncGet and issues the same checkVersion call, so both
        // methods give the same results.
        final Call<Result<VersionData>> call = RetrofitCompat.buildApkApi(RalbeRenApplicon.getInstance(), VersionApi.class)
                .checkVersion("com.joy.joytalk");
        Lite.task.postRunnable(new Runnable() {
            @Override
            public void run() {
                try{

                    Response<Result<VersionData>> response = call.execute();
                    if(response.isSuccessful()){
                        Result<VersionData> result = response.body();
                        if(result != null){
                            String r = JSON.toJSONString(result);
                            if(callBack != null){
                                callBack.onResponse(r);
                            }
                        }
                    }else if(callBack != null){
                        callBack.onError("HTTP " + response.code());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(callBack != null){
                        callBack.onError(Value.exceptionString(e));
                    }
                }

            }
        });
    }

    @Override
    public void download(@NonNull final String url, @NonNull final String path, @NonNull final String fileName, @NonNull final FileCallback callback) {

        // A new OkHttpClient is created for each download, and the request is a plain GET of url.
        final OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();
        if(callback != null){
            // onBefore fires on the calling thread before the transfer is posted. The later
            // progress and error callbacks go through mHandler instead.
            callback.onBefore();
        }

        // The Handler is bound to the main looper so that progress and error callbacks made from
        // the runnable reach the main thread.
        final Handler mHandler = new Handler(RalbeRenApplicon.getInstance().getMainLooper());
        Lite.task.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    okhttp3.Response response = okHttpClient.newCall(request).execute();
                    if(!response.isSuccessful()){
                        // The response is closed before throwing so that its body is released. The
                        // catch below then reports the "HTTP <code>" message through onError.
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    byte[] buf = new byte[2048];
                    int len = 0;
                    // isExistDir creates path if needed and returns its absolute form, which
                    // becomes the parent directory of fileName.
                    String newPath = isExistDir(path,fileName);
                    InputStream is = response.body().byteStream();
                    long total = response.body().contentLength();
                    File file = new File(newPath, fileName);
                    try {
                        file.createNewFile();
                    } catch (Exception ignored) {
                        // opening the stream below reports any real failure
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    long sum = 0l;
                    long curProgress = -1;
                    // The loop reads up to 2048 bytes at a time until read returns -1, appending
                    // each chunk to the file and adding its length to sum.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        float sumFloat = sum;
                        final float progress = sumFloat  / total;
                        long itemProgress = (long)(progress * 100);
                        // Progress is posted only when the whole percentage changes, and the
                        // starting curProgress of -1 makes the first chunk always post. With total
                        // 10000, the first 2048 bytes give progress 0.2048 and itemProgress 20;
                        // the next chunk reaches 4096 and 40 and posts again. This limits the
                        // posts to at most 101 per download.
                        if(itemProgress != curProgress){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // progress is final within each iteration, so every posted
                                    // runnable reports the fraction from its own chunk.
                                    callback.onProgress(progress, total);
                                }
                            });
                            curProgress = itemProgress;
                        }
                    }
                    fos.flush();
                    fos.close();
                    // onResponse is called directly on the worker thread after the stream is
                    // flushed and closed, not through mHandler.
                    callback.onResponse(file);

                }catch (final Exception e){
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any failure, including the HTTP status exception above, reaches
                            // onError on the main thread.
                            callback.onError(Value.exceptionString(e));
                        }
                    });
                }
            }
        });

    }


    /**
     * Calls mkdirs on path and returns the absolute path of that directory. mkdirs returns false
     * both when the directory already exists and when it cannot be made.
     */
    static final String isExistDir(String path,String saveDir) {

        // 下载位置
        File downloadFile = new File(path);
        if (!downloadFile.mkdirs()) {
            try {
                downloadFile.createNewFile();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    static String getNameFromUrl(String url) {
        // Keeps the text after the last slash, so "a/b/app.apk" gives "app.apk". With no slash,
        // lastIndexOf returns -1 and the whole url is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
