/*
 * Gets a media manifest, either handed in through downloadAsync or fetched from url. It downloads
 * every remote sound, audio, image, svga and video URL that has no local file yet into a temp
 * directory, and then serves those files back to a WebView. Each URL maps to a file named by
 * formatFileKey, so hasCache, convertCache and both intercept methods find files by the same key.
 * run does the work once start or downloadAsync posts it and reports through OnProgressListener;
 * stop and destroy clear the running flag that the download loops check between items. The sound
 * maps filled during run back convertSound, getSoundList and searchItem.
 */
package com.quavovo.hybrid.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quavovo.bean.result.Result;
import com.quavovo.framework.Lite;
import com.quavovo.framework.compat.CacheCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.file.FileUtil;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.framework.util.string.MD5;
import com.quavovo.hybrid.result.AiMediaResult;
import com.quavovo.hybrid.result.SoundItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadImpl implements Downloader, Runnable {
    private String TAG = "Downloader";
    private String url;
    private boolean running = false;
    private AiMediaResult aiMediaResult;
    private OnProgressListener onProgressListener;
    /**
     * Both maps are keyed by sound id and point to local files; run rebuilds soundItems and adds
     * to soundMap, and destroy replaces both.
     */
    private Map<Integer, SoundItem> soundItems = new HashMap<Integer, SoundItem>();
    private Map<Integer, String> soundMap = new HashMap<Integer, String>();
    /**
     * Lower-case extensions whose requests the intercept methods may answer from local files.
     */
    private List<String> mineType = new ArrayList<>();
    private String path;

    public DownloadImpl() {
        // Every download is written into this temp directory, and every cache check resolves names
        // against it.
        path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP);
        L.i(TAG, "new() path->", path);
        mineType.add("jpeg");
        mineType.add("jpg");
        mineType.add("png");
        mineType.add("svga");
        mineType.add("mp3");
        mineType.add("mp4");
        mineType.add("m4a");
    }

    @Override
    public void destroy() {
        L.i(TAG, "destory");
        soundItems.clear();
        soundMap.clear();
        soundMap = new HashMap<Integer, String>();
        soundItems = new HashMap<Integer, SoundItem>();
        running = false;
        onProgressListener = null;
    }

    private String getDownLoadPath() {
        return path;
    }

    @Override
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    public void setUrl(String url) {
        L.i(TAG, "setUrl->", url);
        this.url = url;
    }

    @Override
    public String convertCache(String url) {
        L.i(TAG, "convert-url->", url);
        // Returns the local file path when the URL's key file exists, otherwise the URL unchanged,
        // so callers can use the result either way.
        File file = new File(getDownLoadPath(), formatFileKey(url));
        if (file.exists()) {
            return file.toString();
        }
        return url;
    }

    @Override
    public String convertSound(int sid) {
        L.i(TAG, "makeLocalFile-mediaId->", sid);
        // Gives null until run has mapped that sid from a sound list item.
        return soundMap.get(sid);
    }

    @Override
    public List<SoundItem> getSoundList() {
        // Returns a new list built from the map values, so callers can't change the map through
        // it.
        return new ArrayList<SoundItem>(soundItems.values());
    }

    @Override
    public SoundItem searchItem(int sid) {
        return soundItems.get(sid);
    }

    /**
     * Only a GET request whose lower-cased URL extension is listed and whose key file exists gets
     * a response streamed from disk; in every other case it returns null, and the WebView then
     * loads the request itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String ext = FileUtil.getExtensionName(url);
        String extName = ext.toLowerCase();
        WebResourceResponse webResourceResponse = null;
        if (mineType.contains(extName)) {
            String keyFile = formatFileKey(url);
            if (request.getMethod().equalsIgnoreCase("get") && hasCache(keyFile)) {
                L.i(TAG, StringCompat.string(new String[]{"shouldInterceptRequest->url=", url, " extName=", extName}));
                File file = new File(getDownLoadPath(), keyFile);
                if (file.exists()) {
                    String mineTypeStr = null;
                    if (MimeTypeMap.getSingleton() != null) {
                        // The MIME type comes from the extension as written in the URL; if none is
                        // found, the response is built with a null type.
                        mineTypeStr = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    }
                    try {
                        // The open stream goes into the response for the WebView to read, so it
                        // isn't closed here.
                        FileInputStream inputStream = new FileInputStream(file);
                        webResourceResponse = new WebResourceResponse(mineTypeStr, "UTF-8", inputStream);
                        L.i(TAG, StringCompat.string(new String[]{"shouldInterceptRequest: loadCache,mineType=", mineTypeStr, ",extName=", ext}));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return webResourceResponse;
    }

    /**
     * Same steps as the android.webkit version, for the com.tencent.smtt WebView types.
     */
    @Override
    public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        String url = request.getUrl().toString();
        String ext = FileUtil.getExtensionName(url);
        String extName = ext.toLowerCase();
        com.tencent.smtt.export.external.interfaces.WebResourceResponse webResourceResponse = null;
        if (mineType.contains(extName)) {
            String keyFile = formatFileKey(url);
            if (request.getMethod().equalsIgnoreCase("get") && hasCache(keyFile)) {
                L.i(TAG, StringCompat.string(new String[]{"shouldInterceptRequest->url=", url, " extName=", extName}));
                File file = new File(getDownLoadPath(), keyFile);
                if (file.exists()) {
                    String mineTypeStr = null;
                    if (MimeTypeMap.getSingleton() != null) {
                        mineTypeStr = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    }
                    try {
                        FileInputStream inputStream = new FileInputStream(file);
                        webResourceResponse = new com.tencent.smtt.export.external.interfaces.WebResourceResponse(mineTypeStr, "UTF-8", inputStream);
                        L.i(TAG, StringCompat.string(new String[]{"shouldInterceptRequest: loadCache,mineType=", mineTypeStr, ",extName=", ext}));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return webResourceResponse;
    }

    @Override
    public void start() {
        L.i(TAG, "start");
        // Posting is skipped while a run is marked running; run sets that flag itself once it
        // begins.
        if (!running) {
            Lite.task.post(this);
        }
    }

    @Override
    public void downloadAsync(AiMediaResult aiMediaResult) {
        L.i(TAG, "downloadAsync");
        // A manifest set here makes run use it instead of fetching from url; unlike start, this
        // posts without checking running, and because run is synchronized, overlapping runs on one
        // instance take turns.
        this.aiMediaResult = aiMediaResult;
        Lite.task.post(this);
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
        // This only clears the flag, so the download loops return after the item in progress.
        running = false;
    }

    /**
     * Sends a made-up progress value on the DOWNLOAD_MAX scale, with percentage equal to the value
     * divided by 10; for example, 250 gives 25 and 1000 gives 100.
     */
    private void postVirtualProgress(final float initialProgress, final OnProgressListener onProgressListener) {
        if (onProgressListener != null) {
            final int maxProgress = DOWNLOAD_MAX;
            final int percentage = (int) (initialProgress / 10);
            final int progress = (int) initialProgress;
            L.i2(TAG, "postVirtualProgress->progress=", initialProgress, ",percentage=", percentage);
            // The listener is called through Lite.task.ui rather than directly from run.
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    onProgressListener.onDownloadProgress(progress, percentage, maxProgress);
                }
            });
        }
    }

    /**
     * Picks one of three branches from the number of files still to fetch, then calls
     * onDownloadComplete and resets the flags, even after an exception.
     */
    @Override
    public synchronized void run() {
        L.i(TAG, "run++");
        running = true;
        downloadComplete = false;
        if (onProgressListener != null)
            onProgressListener.onDownloadStart();
        try {
            // soundItems is rebuilt on each run, while soundMap keeps entries from earlier runs
            // unless destroy replaced it.
            soundItems.clear();
            AiMediaResult aiMediaResult = this.aiMediaResult;
            if (aiMediaResult == null) {
                // With no manifest handed in, it is fetched from url and parsed.
                aiMediaResult = downloadList();
            }
            int maxCount = maxCount(aiMediaResult);
            L.i(TAG, "download max=", maxCount);
            downCount = 0;
            // Nothing is left to download, so the type is reported as true, cached sounds are
            // mapped, and progress is simulated in 40 steps of 25 up to 1000, about 100 ms apart,
            // or roughly four seconds.
            if(maxCount == 0) {
                if (onProgressListener != null)
                    onProgressListener.onDownloadType(true);
                loadSoundList(aiMediaResult.getSound());
                int initialProgress = 0;
                while (initialProgress < DOWNLOAD_MAX) {
                    initialProgress += 25;
                    L.i2(TAG, "virtual progress=", initialProgress);
                    postVirtualProgress(initialProgress, onProgressListener);
                    // wait is allowed here because run is synchronized; it releases the monitor
                    // for up to 100 ms between steps.
                    wait(100);
                }
            }else if(aiMediaResult != null) {
                if (onProgressListener != null)
                    onProgressListener.onDownloadType(false);
                // downCount is set to 1 before the lists are processed, and each counted item
                // pre-increments it.
                downCount ++;
                // Files are fetched in the order sound, audio, image, svga, video, and each list
                // returns early once running is false.
                downloadSoundList(onProgressListener, maxCount, aiMediaResult.getSound());
                downloadImageList(onProgressListener, maxCount, aiMediaResult.getAudio());
                downloadImageList(onProgressListener, maxCount, aiMediaResult.getImage());
                downloadImageList(onProgressListener, maxCount, aiMediaResult.getSvga());
                downloadImageList(onProgressListener, maxCount, aiMediaResult.getVideo());
                // postDownloadProgress posts nothing for a count of 1, so a single-file download
                // gets simulated progress afterwards instead.
                if(maxCount == 1) {
                    int initialProgress = 0;
                    while (initialProgress < DOWNLOAD_MAX) {
                        initialProgress += 25;
                        L.i2(TAG, "virtual progress=", initialProgress);
                        postVirtualProgress(initialProgress, onProgressListener);
                        wait(100);
                    }
                }
            }else {
                // This branch reports the type as true and simulates progress without mapping any
                // sounds.
                if (onProgressListener != null)
                    onProgressListener.onDownloadType(true);
                int initialProgress = 0;
                while (initialProgress < DOWNLOAD_MAX) {
                    initialProgress += 25;
                    L.i2(TAG, "virtual progress=", initialProgress);
                    postVirtualProgress(initialProgress, onProgressListener);
                    wait(100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (onProgressListener != null)
            onProgressListener.onDownloadComplete();
        aiMediaResult = null;
        downloadComplete = true;
        running = false;
        downCount = 0;
        L.i(TAG, "run--");
    }

    /**
     * A URL is downloaded only when RetrofitCompat.readUrlHttpStatus reports exactly 200; any
     * exception counts as not standard.
     */
    private boolean isStandard(String url) {
        try {
            int code = RetrofitCompat.readUrlHttpStatus(url);
            L.i2(TAG, "isStandard->url=", url, " ,result code=", code);
            return code == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Treats an empty path as a repeat so it is never counted; otherwise it returns true only when
     * the path is already in the list.
     */
    private boolean isRepeat(List<String> paths, String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        if (paths.isEmpty()) {
            return false;
        }
        if (paths.contains(path)) {
            return true;
        }
        return false;
    }

    /**
     * Counts distinct http URLs that have no key file yet, across all five lists. For example, one
     * uncached URL listed under both image and video counts once, while cached or non-http entries
     * count zero. The result sets the progress scale for the run.
     */
    private int maxCount(AiMediaResult aiMediaResult) {
        List<String> paths = new ArrayList<>();
        List<SoundItem> sound = aiMediaResult.getSound();
        List<String> audio = aiMediaResult.getAudio();
        List<String> image = aiMediaResult.getImage();
        List<String> video = aiMediaResult.getVideo();
        List<String> svga = aiMediaResult.getSvga();
        int count = 0;
        if (sound != null && !sound.isEmpty()) {
            int count1 = 0;
            for (SoundItem item : sound) {
                if (isStartHttp(item.getPath())) {
                    if (!hasCache(formatFileKey(item.getPath())) && !isRepeat(paths, item.getPath())) {
                        paths.add(item.getPath());
                        count1++;
                    }
                }
            }
            count += count1;
        }
        if (audio != null && !audio.isEmpty()) {
            int count1 = 0;
            for (String audioUrl : audio) {
                if (isStartHttp(audioUrl)) {
                    if (!hasCache(formatFileKey(audioUrl)) && !isRepeat(paths, audioUrl)) {
                        paths.add(audioUrl);
                        count1++;
                    }
                }
            }
            count += count1;
        }
        if (image != null && !image.isEmpty()) {
            int count1 = 0;
            for (String imageUrl : image) {
                if (isStartHttp(imageUrl)) {
                    if (!hasCache(formatFileKey(imageUrl)) && !isRepeat(paths, imageUrl)) {
                        paths.add(imageUrl);
                        count1++;
                    }
                }
            }
            count += count1;
        }
        if (video != null && !video.isEmpty()) {
            int count1 = 0;
            for (String videoUrl : video) {
                if (isStartHttp(videoUrl)) {
                    if (!hasCache(formatFileKey(videoUrl)) && !isRepeat(paths, videoUrl)) {
                        paths.add(videoUrl);
                        count1++;
                    }
                }
            }
            count += count1;
        }
        if (svga != null && !svga.isEmpty()) {
            int count1 = 0;
            for (String svgaUrl : svga) {
                if (isStartHttp(svgaUrl)) {
                    if (!hasCache(formatFileKey(svgaUrl)) && !isRepeat(paths, svgaUrl)) {
                        paths.add(svgaUrl);
                        count1++;
                    }
                }
            }
            count += count1;
        }
        return count;
    }

    /**
     * Matches any string that begins with http, which includes https.
     */
    private boolean isStartHttp(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith("http");
    }

    /**
     * Downloads each uncached http URL whose status check passes and records it through
     * CacheCompat.updateFileCache; the item counts toward progress even when the check fails, so
     * downCount still moves forward.
     */
    private void downloadImageList(OnProgressListener onProgressListener, int maxCount, List<String> images) {
        L.i(TAG, "downloadImageList");
        if (!running) {
            return;
        }
        if (images == null || images.isEmpty()) {
            return;
        }
        for (String image : images) {
            if (!TextUtils.isEmpty(image) && image.startsWith("http")) {
                String keyFile = formatFileKey(image);
                if (!hasCache(keyFile)) {
                    if (isStandard(image)) {
                        // The file is saved under the key name inside path, which is the name
                        // hasCache later looks for.
                        String file = FileUtil.downloadFile(image, path, keyFile);
                        CacheCompat.updateFileCache(keyFile, file);
                    }
                    postDownloadProgress(onProgressListener, ++downCount, maxCount);
                }
                if (!running) {
                    return;
                }
            }
        }
    }

    /**
     * Maps only sounds whose key file already exists; unlike downloadSoundList, it doesn't check
     * whether the path starts with http.
     */
    private void loadSoundList(List<SoundItem> soundList) {
        if (soundList == null) {
            return;
        }
        for (SoundItem sound : soundList) {
            if (TextUtils.isEmpty(sound.getPath())) {
                continue;
            }
            String keyFile = formatFileKey(sound.getPath());
            if(hasCache(keyFile)) {
                File file = new File(getDownLoadPath(), keyFile);
                soundMap.put(sound.getSid(), file.toString());
                SoundItem item = new SoundItem();
                item.setPath(file.toString());
                item.setSid(sound.getSid());
                soundItems.put(sound.getSid(), item);
                L.i(TAG, "put->sid=", sound.getSid(), ",file=", file);
            }
        }
    }

    /**
     * Works like downloadImageList but also records each sound's local file by sid; a sound that
     * is already cached is mapped from its existing file without counting toward progress.
     */
    private void downloadSoundList(OnProgressListener onProgressListener, final int maxCount, List<SoundItem> soundList) {
        L.i(TAG, "downloadSoundList");
        if (!running) {
            return;
        }
        if (soundList == null || soundList.isEmpty()) {
            return;
        }
        for (SoundItem sound : soundList) {
            if (!TextUtils.isEmpty(sound.getPath()) && sound.getPath().startsWith("http")) {
                String keyFile = formatFileKey(sound.getPath());
                if (!hasCache(keyFile)) {
                    if (isStandard(sound.getPath())) {
                        String file = FileUtil.downloadFile(sound.getPath(), path, keyFile);
                        // A download that returns an empty path leaves the sid unmapped, though
                        // the cache update still gets that result.
                        if(!TextUtils.isEmpty(file)) {
                            soundMap.put(sound.getSid(), file);
                            L.i(TAG, "put->sid=", sound.getSid(), ",file=", file);
                            SoundItem item = new SoundItem();
                            item.setPath(file);
                            item.setSid(sound.getSid());
                            soundItems.put(sound.getSid(), item);
                        }
                        CacheCompat.updateFileCache(keyFile, file);
                    }
                    postDownloadProgress(onProgressListener, ++downCount, maxCount);
                } else {
                    File file = new File(getDownLoadPath(), keyFile);
                    soundMap.put(sound.getSid(), file.toString());
                    L.i(TAG, "put->sid=", sound.getSid(), ",file=", file);
                    SoundItem item = new SoundItem();
                    item.setPath(file.toString());
                    item.setSid(sound.getSid());
                    soundItems.put(sound.getSid(), item);
                }
                if (!running) {
                    return;
                }
            }
        }
    }

    /**
     * Scales downCount/count onto DOWNLOAD_MAX; for example, 3 of 4 gives progress 750 and
     * percentage 75. A count of 0 or 1 posts nothing, which also avoids dividing by zero.
     */
    private void postDownloadProgress(final OnProgressListener onProgressListener
            , final int downCount, int count) {
        if (onProgressListener != null && count > 1) {
            final int maxProgress = DOWNLOAD_MAX;
            final int progress = (int) (maxProgress * ((float) downCount / count));
            final int percentage = (int) (((float) downCount / count) * 100);
            L.i(TAG, "onDownloadProgress->progress=", progress, ",percentage=", percentage, " downCount=", (float)downCount, ",count=", count, ",maxProgress=", maxProgress);
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    onProgressListener.onDownloadProgress(progress, percentage, maxProgress);
                }
            });
        }
    }

    /**
     * Returns the data of the JSON Result read from url, or null when url is empty or parsing
     * yields null.
     */
    private AiMediaResult downloadList() {
        L.i(TAG, "downloadList");
        if (!TextUtils.isEmpty(url)) {
            String result = RetrofitCompat.readHttpResult(url);
            L.i(TAG, "result=", result);
            Result<AiMediaResult> aiMediaResultResult = JSON.parseObject(result, new TypeReference<Result<AiMediaResult>>() {
            });
            if (aiMediaResultResult != null) {
                return aiMediaResultResult.getData();
            }
        }
        return null;
    }

    private String formatFileKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("https")) {
            url = url.substring("https".length());
        } else if (url.startsWith("http")) {
            url = url.substring("http".length());
        }
        return MD5.getStringMD5(url);
    }

    /**
     * True when a file with that name exists in the download directory.
     */
    private boolean hasCache(String fileName) {
        File file = new File(getDownLoadPath(), fileName);
        if (file.exists()) {
            L.i(TAG, StringCompat.string(new String[]{"hasCache->Local File:", file.toString()}));
            return Boolean.TRUE;
        } else {
            L.i(TAG, StringCompat.string(new String[]{"hasCache->No Local Cache"}));
        }
        return Boolean.FALSE;
    }

    /**
     * Counts the items handled so far in the current run; run sets it to 0 at the end.
     */
    private int downCount;
    /**
     * Top of the progress scale sent to listeners with every progress value.
     */
    private final int DOWNLOAD_MAX = 1000;
    /**
     * Set false when run starts and true only after onDownloadComplete has been called.
     */
    private boolean downloadComplete;

    public boolean isDownloadComplete() {
        return downloadComplete;
    }
}
