/*
 * Downloads the media files a list names into a temporary directory, stores each one under an
 * MD5-based name, and serves those files back to WebView requests. run() takes a preloaded
 * AiMediaResult, or fetches and parses one from url, and counts the http entries that are not
 * cached. It then splits images, audio and svga across several DownLoadTask jobs plus one video
 * job, and downloads sounds itself. If building the jobs throws OutOfMemoryError, it downloads
 * everything one list after another instead. All downloads share one AtomicInteger to report
 * progress on a 0–1000 scale, and a timed fake progress is shown when there is nothing or only one
 * item to fetch. Completion is reported once run() has finished and taskCache is empty,
 * coordinated through runPending under the taskCache lock.
 */
package com.quavovo.hybrid.download;

import android.os.Build;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MultiDownloader implements Downloader, Runnable, OnDownLoadListener {
    private String TAG = "MultiDownloader";
    /**
     * Set by run and cleared by stop, destroy and the end of run. The sequential download loops
     * break when it turns false, and start skips posting while it is true.
     */
    private boolean running=false;
    private OnProgressListener onProgressListener;
    /**
     * Maps a sound id to a SoundItem whose path is the local file. It is cleared at the start of
     * every run and refilled from the cache or from fresh downloads.
     */
    private Map<Integer, SoundItem> soundItems = new HashMap<>();
    /**
     * Maps a sound id to a local file path, read by convertSound. It is not cleared when a run
     * starts, so entries from earlier runs remain.
     */
    private Map<Integer, String> soundMap = new HashMap<>();
    /**
     * Lowercase extensions that shouldInterceptRequest may answer from the local cache.
     */
    private List<String> mineType = new ArrayList<>();
    private String url,path;
    private AiMediaResult aiMediaResult;
    private long taskStartTime;
    /*分任务执行*/
    List<DownLoadTask> taskCache = Collections.synchronizedList(new ArrayList<DownLoadTask>());
    /*run() 仍在执行(声音下载等)时为true*/
    private volatile boolean runPending;

    /*记录当前下载完成数量*/
    private AtomicInteger downCount=new AtomicInteger(0);
    /**
     * Scale for every progress value, so 1000 means finished and progress is per mille.
     */
    private final int DOWNLOAD_MAX = 1000;
    //当前的下载是否已经完成
    private boolean downloadComplete;
    public MultiDownloader() {
        // Every cached file sits directly in this directory under the name formatFileKey gives it.
        path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP);
        L.i(TAG, "new() path->",path);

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
        L.i(TAG, "destroy");
        soundItems.clear();
        soundMap.clear();
        soundMap=null;
        soundItems=null;
        running = false;
        onProgressListener=null;
        // The jobs are told to quit and removed under the lock that onDownloadTaskComplete also
        // takes. The listener was cleared just above, so a job that reports back afterwards has
        // nobody to notify.
        if(taskCache!=null){
            synchronized (taskCache) {
                for (DownLoadTask task:taskCache) {
                    task.quit();
                }
                taskCache.clear();
            }
        }
    }

    private String getDownLoadPath(){
        return path;
    }

    @Override
    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
    }

    @Override
    public void setUrl(String url) {
        L.i(TAG, "setUrl->",url);
        this.url = url;
    }

    @Override
    public String convertCache(String url) {
        L.i(TAG, "convert-url->",url);
        // Uses the same key as the download code, so a URL finds its cached file. When nothing is
        // on disk, the original URL is returned unchanged.
        File file = new File(getDownLoadPath(),formatFileKey(url));
        return file.exists()?file.toString():url;
    }

    @Override
    public String convertSound(int mediaId) {
        L.i(TAG, "makeLocalFile-mediaId->",mediaId);
        // Returns null for ids that loadSoundList or downloadSoundList never recorded.
        return soundMap.get(mediaId);
    }

    @Override
    public List<SoundItem> getSoundList() {
        // Returns a new list, so changes the caller makes do not touch soundItems.
        return new ArrayList<>(soundItems.values());
    }

    @Override
    public SoundItem searchItem(int soundId) {
        return soundItems.get(soundId);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null return leaves the request to the WebView's normal network load. A response is
        // built only for a GET of a listed extension whose cached file exists.
        WebResourceResponse response = null;
        String url = request.getUrl().toString();
        String extName = FileUtil.getExtensionName(url);
        // The lowercase form is used only for the list check; the MIME lookup below uses extName
        // in its original case.
        String extensionName = extName.toLowerCase();

        if (mineType.contains(extensionName)) {
            String keyName=formatFileKey(url);
            if (request.getMethod().equalsIgnoreCase("get")
                    && hasCache(keyName)) {

                L.i(TAG, StringCompat.string("shouldInterceptRequest->url=",url," extName=",extensionName));
                File file = new File(getDownLoadPath(),keyName);
                if (file.exists()) {
                    String mimeType = null;
                    if (MimeTypeMap.getSingleton() != null) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);
                    }
                    try {
                        FileInputStream fis;
                        fis = new FileInputStream(file);
                        // The open stream becomes the response body. If opening fails, the
                        // exception is printed and null is returned, so the page falls back to the
                        // network.
                        response = new WebResourceResponse(mimeType, "UTF-8", fis);
                        L.i(TAG, StringCompat.string("shouldInterceptRequest: loadCache,mineType=", mimeType,",extName=",extName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return response;
    }

    @Override
    public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        // Same steps as the method above, written for the second WebView library's request and
        // response types.
        com.tencent.smtt.export.external.interfaces.WebResourceResponse response = null;
        String url = request.getUrl().toString();
        String extName = FileUtil.getExtensionName(url);
        String extensionName = extName.toLowerCase();

        if (mineType.contains(extensionName)) {
            String keyName=formatFileKey(url);
            if (request.getMethod().equalsIgnoreCase("get")
                    && hasCache(keyName)) {

                L.i(TAG, StringCompat.string("shouldInterceptRequest->url=",url," extName=",extensionName));
                File file = new File(getDownLoadPath(),keyName);
                if (file.exists()) {
                    String mimeType = null;
                    if (MimeTypeMap.getSingleton() != null) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);
                    }
                    try {
                        FileInputStream fis;
                        fis = new FileInputStream(file);
                        response = new com.tencent.smtt.export.external.interfaces.WebResourceResponse(mimeType, "UTF-8", fis);
                        L.i(TAG, StringCompat.string("shouldInterceptRequest: loadCache,mineType=", mimeType,",extName=",extName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return response;
    }

    @Override
    public void start() {
        L.i(TAG, "start");
        // A start during an active run is ignored, but downloadAsync below posts without this
        // check.
        if(!running) {
            Lite.task.post(this);
        }
    }

    @Override
    public void downloadAsync(AiMediaResult result) {
        L.i(TAG, "downloadAsync");
        // A non-null result here makes run skip the network request for the list.
        this.aiMediaResult=result;
        Lite.task.post(this);
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
        // Only the sequential loops inside run read this flag. DownLoadTask jobs stop through
        // their own isRunning state.
        running = false;
    }


    private void postVirtualProgress(float progress,OnProgressListener copy) {
        if (copy != null) {
            //反馈下载进度(千分比)
            final int percentage= (int) (progress/10);
            int progress1= (int) (progress);
            L.i2(TAG, "postVirtualProgress->progress=",progress,",percentage=",percentage);

            final int finalProgress = progress1;
            final OnProgressListener finalCopy = copy;
            // The listener captured here is the one handed in, so a later change to the field does
            // not redirect a callback that is already queued.
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    if (finalCopy != null) {
                        finalCopy.onDownloadProgress(finalProgress, percentage, DOWNLOAD_MAX);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void run() {
        L.i(TAG, "run++" );
        running =true;
        taskStartTime = System.currentTimeMillis();
        downloadComplete=false;
        // Stays true until the final block, so jobs that finish while sounds are still downloading
        // here do not report completion early.
        runPending = true;
        if(onProgressListener!=null) {
            onProgressListener.onDownloadStart();
        }

        try {
            soundItems.clear();
            AiMediaResult aiResult;
            if(this.aiMediaResult != null ) {//存在预加载内容，
                //预加载内容
                aiResult=aiMediaResult;
            }else {
                //1, 请求下载资源列表数据
                aiResult = downloadList();
            }
            //2, 检查文件资源，区分已有的、未有的
            int totalCount = maxCount(aiResult);
            L.i(TAG, "download max=", totalCount);

            //3, 下载未有资源
            downCount.set(0);
            // totalCount counts only uncached http URLs. Zero means everything is already local,
            // so sounds are mapped from the cache and a fake progress runs. Its 40 steps of 25,
            // each followed by a 100 ms wait, reach 1000 after about 4 seconds.
            if(totalCount==0) {
                if(onProgressListener!=null) {
                    onProgressListener.onDownloadType(true);
                }
                loadSoundList(aiResult.getSound());
                //模拟下载过程，完成后出回调->onDownloadComplete
                int progress=0;
                while (progress<DOWNLOAD_MAX){
                    progress+=25;
                    L.i2(TAG, "virtual progress=", progress);
                    postVirtualProgress(progress, onProgressListener);
                    this.wait(100);
                }

            }else  if( aiResult != null ) {
                if(onProgressListener!=null) {
                    onProgressListener.onDownloadType(false);
                }
                try{
                    // makeMultiTask only queues the jobs and returns. Their progress arrives
                    // through downloadImageListTask and their completion through
                    // onDownloadTaskComplete.
                    makeMultiTask(aiResult,totalCount);
                }catch (OutOfMemoryError e){
                    L.e(TAG,e);
                    //退化为.单线程下载.
                    downloadImageList(onProgressListener, totalCount, aiResult.getAudio());
                    downloadImageList(onProgressListener, totalCount, aiResult.getImage());
                    downloadImageList(onProgressListener, totalCount, aiResult.getSvga());
                    downloadImageList(onProgressListener, totalCount, aiResult.getVideo());
                }

                // Sounds are never part of the job split. They are downloaded here while the jobs
                // may still be working, and each one also records a sound id to local file
                // mapping.
                downloadSoundList(onProgressListener, totalCount, aiResult.getSound());

                //如果只有一个待下载项,则模拟进度
                if(totalCount==1) {
                    int progress = 0;
                    while (progress < DOWNLOAD_MAX) {
                        progress += 25;
                        L.i2(TAG, "virtual progress=", progress);
                        postVirtualProgress(progress, onProgressListener);
                        this.wait(100);
                    }
                }

            }else {
                //无列表任务
                if(onProgressListener!=null) {
                    onProgressListener.onDownloadType(true);
                }
                //模拟下载过程，完成后出回调->onDownloadComplete
                int progress=0;
                while (progress<DOWNLOAD_MAX){
                    progress+=25;
                    L.i2(TAG, "virtual progress=", progress);
                    postVirtualProgress(progress, onProgressListener);
                    this.wait(100);
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed; the completion block below still runs.
            e.printStackTrace();
        }

        // This takes the same lock as onDownloadTaskComplete, so clearing runPending and checking
        // the cache happen as one step. Either this block sees an empty cache and reports
        // completion, or the last job to remove itself reports it.
        synchronized (taskCache) {
        runPending = false;
        if (onProgressListener != null) {
            if(taskCache.isEmpty()){//全部DownloadTask完成后,才回调onDownloadComplete()
                downloadComplete=true;
                endTaskTime();
                onProgressListener.onDownloadComplete();
                reset();
            }
        }
        }
        running = false;
        L.i(TAG, "run--");
    }
    void endTaskTime(){
        long end=System.currentTimeMillis();
        // Elapsed milliseconds since run began, logged as whole seconds.
        long timer=end-taskStartTime;
        L.i(TAG, "downLoad timer=",timer/1000," 秒");
    }
    /*多线程 构建多个任务并投递执行,汇报进度*/
    private void makeMultiTask(AiMediaResult aiResult,  int maxCount) throws OutOfMemoryError {
        List<String> list=new ArrayList<>();
        List<String> audio = aiResult.getAudio();
        List<String> svga = aiResult.getSvga();
        List<String> video = aiResult.getVideo();
        List<String> image= aiResult.getImage();
        // Uses two jobs on older SDKs and four from API 28. One job is kept for video, so the
        // other items are split across taskCount-1 jobs.
        int taskCount=2;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){//28,9.0
            taskCount=4;//分4个任务进行下载
        }

        L.i(TAG, "makeMultiTask->taskCount=",taskCount," , maxCount=",maxCount);

        int taskNewCount=0;
        //1>把image+audio+svga,放进一个List,均分为(taskCount-1)个子Task
        if(image!=null && !image.isEmpty()){
            list.addAll(image);
        }
        if(audio!=null && !audio.isEmpty()){
            list.addAll(audio);
        }
        if(svga!=null && !svga.isEmpty()){
            list.addAll(svga);
        }
        if (!list.isEmpty()) {
            int size= list.size();
            // Example: 10 items with taskCount 4 give a group of 3, making jobs of 3, 3 and 3 plus
            // a tail job of 1. Fewer items than taskCount-1 give a group of 0, and then every item
            // becomes its own job.
            int group=size/(taskCount-1);
            L.i(TAG, "makeMultiTask-> new Task , image+audio+svga count=", size," ,group=",group);

            List<String> subList=  new ArrayList<>();
            for (String item : list) {
                subList.add(item);
                if(subList.size()>=group){
                    int DownLoadCount= subList.size();
                    // Each job receives maxCount, the total across all kinds, so progress from
                    // parallel jobs and from sounds shares one scale.
                    DownLoadTask downLoadTask = new DownLoadTask(this, subList, maxCount);
                    downLoadTask.setOnDownLoadListener(MultiDownloader.this);
                    // Each task is added to taskCache before it is posted, so a task that
                    // finishes very fast is already in the cache when it calls
                    // onDownloadTaskComplete.
                    taskCache.add(downLoadTask);
                    Lite.task.post(downLoadTask);
                    subList.clear();
                    taskNewCount++;
                    L.i(TAG, "makeMultiTask-> new Task , DownLoadCount=", DownLoadCount);
                }
            }

            // Items left over after the last full group become one more job.
            if(!subList.isEmpty()){//不够整数的尾部内容
                int DownLoadCount= subList.size();
                DownLoadTask downLoadTask = new DownLoadTask(this, subList, maxCount);
                downLoadTask.setOnDownLoadListener(MultiDownloader.this);
                taskCache.add(downLoadTask);
                Lite.task.post(downLoadTask);
                subList.clear();
                taskNewCount++;
                L.i(TAG, "makeMultiTask-> new Task , DownLoadCount=", DownLoadCount);
            }
            // Emptied so the same list can collect the videos.
            list.clear();
        }

        //2> 最后再处理视频video
        if(video!=null && !video.isEmpty()){
            list.addAll(video);
        }

        if (!list.isEmpty()) {
            int DownLoadCount= list.size();
            // All videos go into a single job, however many there are.
            DownLoadTask downLoadTask = new DownLoadTask(this, list, maxCount);
            downLoadTask.setOnDownLoadListener(MultiDownloader.this);
            taskCache.add(downLoadTask);
            Lite.task.post(downLoadTask);
            list.clear();
            taskNewCount++;
            L.i(TAG, "makeMultiTask-> new Task , VideoCount=", DownLoadCount);
        }
        L.i(TAG, "makeMultiTask----- taskNewCount=",taskNewCount);

    }

    /*根据链接的网络状态，决定是否需要下载*/
    public boolean isStandard(String url){
        // Only a status of exactly 200 passes. Any exception while reading the status leaves the
        // result false.
        boolean standard=false;
        int code=-1;
        try {
            code = RetrofitCompat.readUrlHttpStatus(url);
            L.i2(TAG, "isStandard->url=",url," ,result code=",code);
          if(code==200){
            standard=true;
          }
        }catch (Exception e){
        }
        return standard;
    }

    private boolean isRepeat(List<String> cacheList,String url){
        // An empty URL is treated as a repeat, so it is never counted.
        if(TextUtils.isEmpty(url))return true;
        if(cacheList.isEmpty())return false;
        if(cacheList.contains(url)){
            return true;
        }
        return false;
    }

    /*
     * 检查文件资源，区分本地已有的和未有的
     *
     * 返回未有的数量.
     *
     * */
    private int maxCount(AiMediaResult aiResult) {
        // Each distinct http URL with no cached file is counted once, across sound, audio, image,
        // video and svga. Example: image [A, B] and video [A] with nothing cached give 2.
        int maxCount=0;
        List<String> cacheList=new ArrayList<>();
        List<SoundItem> sound = aiResult.getSound();
        List<String> audio = aiResult.getAudio();
        List<String> image= aiResult.getImage();
        List<String> video = aiResult.getVideo();
        List<String> svga = aiResult.getSvga();
        if (sound != null && !sound.isEmpty()) {
            for (SoundItem item:sound){
                //网络地址且本地无缓存
                if (isStartHttp(item.getPath()) && !hasCache(formatFileKey(item.getPath()))) {
                    if(!isRepeat(cacheList,item.getPath())){
                        cacheList.add(item.getPath());
                        maxCount++;
                    }
                }
            }
        }
        if (audio != null && !audio.isEmpty()) {
            for (String path:audio){
                //网络地址且本地无缓存
                if (isStartHttp(path) && !hasCache(formatFileKey(path))) {
                    if(!isRepeat(cacheList,path)){
                        cacheList.add(path);
                        maxCount++;
                    }
                }
            }
        }

        if (image != null && !image.isEmpty()) {
            for (String path:image){
                //网络地址且本地无缓存
                if (isStartHttp(path) && !hasCache(formatFileKey(path))) {
                    if(!isRepeat(cacheList,path)){
                        cacheList.add(path);
                        maxCount++;
                    }
                }
            }
        }

        if (video != null && !video.isEmpty()) {
            for (String path:video){
                //网络地址且本地无缓存
                if (isStartHttp(path) && !hasCache(formatFileKey(path))) {
                    if(!isRepeat(cacheList,path)){
                        cacheList.add(path);
                        maxCount++;
                    }
                }
            }
        }
        if (svga != null && !svga.isEmpty()) {
            for (String path:svga){
                //网络地址且本地无缓存
                if (isStartHttp(path) && !hasCache(formatFileKey(path))) {
                    if(!isRepeat(cacheList,path)){
                        cacheList.add(path);
                        maxCount++;
                    }
                }
            }
        }
        return maxCount;
    }

    private boolean isStartHttp(String url){
        // The "http" prefix also matches "https".
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    private void downloadImageList( OnProgressListener listener, int max, List<String> audio) {
        L.i(TAG, "downloadImageList" );
        // running is checked before the loop and after each item, so a stop takes effect between
        // downloads.
        if (!running) return;
        if (audio != null && !audio.isEmpty()) {
            for (String item : audio) {
                if (!TextUtils.isEmpty(item) && item.startsWith("http")) {
                    String keyName= formatFileKey(item);
                    if (!hasCache(keyName)) {
                        // When the status check fails, nothing is saved, but the item still counts
                        // as done so the counter can reach max.
                        if(isStandard(item)) {
                            String bakPath = FileUtil.downloadFile(item, path, keyName);
                            CacheCompat.updateFileCache(keyName, bakPath);
                        }
                        downCount.incrementAndGet();
                        postDownloadProgress(listener, downCount.get(), max);
                    }
                    if (!running) {
                        break;
                    }
                }
            }
        }
    }

    //For MultiTask
    public void downloadImageListTask(DownLoadTask task, List<String> audio, final int max) {
        L.i(TAG, "downloadImageListTask" );
        if (audio != null && !audio.isEmpty()) {
            for (String item : audio) {
                // Stops as soon as this job is no longer running. The downloader's own running
                // flag is not consulted here.
                if(!task.isRunning()) return;

                if (!TextUtils.isEmpty(item) && item.startsWith("http")) {
                    String keyName= formatFileKey(item);
                    if (!hasCache(keyName)) {
                        if(isStandard(item)) {
                            String bakPath = FileUtil.downloadFile(item, path, keyName);
                            CacheCompat.updateFileCache(keyName, bakPath);
                        }
                        downCount.incrementAndGet();
                        // Uses the field listener and the shared atomic counter, so jobs running
                        // in parallel advance one common progress count.
                        postDownloadProgress(onProgressListener, downCount.get(), max);
                    }
                }
            }
        }
    }

    private void loadSoundList(List<SoundItem> audio) {
        // Used only when nothing needs downloading. It maps ids only for sounds whose file is
        // already cached and skips the rest.
        if (audio == null) {
            return;
        }
        for (SoundItem item : audio) {
            if (TextUtils.isEmpty(item.getPath())) {
                continue;
            }
            //下载文件后,会缓存文件名,长度为32的key
            String keyName= formatFileKey(item.getPath());
            //已有缓存的,记录sid和file
            if (hasCache(keyName)) {
                // The path is the cache directory plus the key, the same file hasCache just found.
                File file=new File(getDownLoadPath(),keyName);
                soundMap.put(item.getSid(),file.toString());
                SoundItem soundItem=new SoundItem();
                soundItem.setPath(file.toString());//设置本地sound文件路径
                soundItem.setSid(item.getSid());
                soundItems.put(item.getSid(),soundItem);
                L.i(TAG, "put->sid=",item.getSid(), ",file=" ,file );
            }
        }
    }

    private void downloadSoundList(OnProgressListener listener, final int max, List<SoundItem> audio) {
        L.i(TAG, "downloadSoundList" );
        if (!running) return;
        if (audio != null && !audio.isEmpty()) {
            for (SoundItem item : audio) {
                if (!TextUtils.isEmpty(item.getPath()) && item.getPath().startsWith("http")) {
                    //下载文件后,会缓存文件名,长度为32的key
                    String keyName= formatFileKey(item.getPath());
                    String file;
                    //每次下载,都记录sid和file
                    if (!hasCache(keyName)) {
                        if(isStandard(item.getPath())) {
                            String bakPath = FileUtil.downloadFile(item.getPath(), path, keyName);
                            // The mapping is recorded only when downloadFile returned a non-empty
                            // path. A failed or skipped download leaves that id unmapped for this
                            // run.
                            if (!TextUtils.isEmpty(bakPath)) {
                                file=bakPath;
                                soundMap.put(item.getSid(),file);
                                L.i(TAG, "put->sid=", item.getSid(), ",file=" , file);
                                SoundItem soundItem=new SoundItem();
                                soundItem.setPath(bakPath);//设置本地sound文件路径
                                soundItem.setSid(item.getSid());
                                soundItems.put(item.getSid(),soundItem);
                            }
                            CacheCompat.updateFileCache(keyName, bakPath);
                        }
                        downCount.incrementAndGet();
                        postDownloadProgress(listener, downCount.get(), max);
                    } else {
                        File file1=new File(getDownLoadPath(),keyName);
                        soundMap.put(item.getSid(),file1.toString());
                        L.i(TAG, "put->sid=",item.getSid(), ",file=" ,file1 );
                        SoundItem soundItem=new SoundItem();
                        soundItem.setPath(file1.toString());//设置本地sound文件路径
                        soundItem.setSid(item.getSid());
                        soundItems.put(item.getSid(),soundItem);
                    }

                    if (!running) {
                        break;
                    }
                }
            }
        }
    }

    private void postDownloadProgress(final OnProgressListener listener, final int downCount,
                                      int count) {
        //动态回调下载进度(千分比)
        if (listener != null && count > 1) {
            float progressf= (float) downCount/count;
            // Example: 3 done out of 8 gives progressf 0.375, progress 375 of 1000 and a
            // percentage of 37.
            final int progress = (int) (DOWNLOAD_MAX *progressf);
            final int maxProgress = DOWNLOAD_MAX;
            final int percentage= (int) (progressf*100);
            L.i(TAG, "onDownloadProgress->progress=",progress,",percentage=",percentage,
                    " downCount=",(float) downCount,",count=",count,",maxProgress=",maxProgress);
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadProgress(progress, percentage, maxProgress);
                }
            });
        }
    }

    private AiMediaResult downloadList() {
        // 网络接口获取列表res
        L.i(TAG, "downloadList" );
        // Returns null when url is empty or the parse yields null. Otherwise it returns the data
        // inside the Result wrapper.
        if (!TextUtils.isEmpty(url)) {
            String result = RetrofitCompat.readHttpResult(url);
            L.i(TAG, "result=", result);
            Result<AiMediaResult> parseResult = JSON.parseObject(result, new TypeReference<Result<AiMediaResult>>() {
            });
            if(parseResult != null) {
                return parseResult.getData();
            }
        }
        return null;
    }

    /*去掉http/https前缀后,取MD5作为缓存文件名*/
    public String formatFileKey(String url) {
        if(TextUtils.isEmpty(url))return null;
        String keyName;
        if(url.startsWith("https")){
            keyName=MD5.getStringMD5(url.substring(5));
        }else if(url.startsWith("http")){
            keyName=MD5.getStringMD5(url.substring(4));
        }else{
            keyName= MD5.getStringMD5(url);
        }

        return keyName;
    }

    /**
     * 本地缓存是否存在
     */
    public boolean hasCache(String keyName) {
        File file=new File(getDownLoadPath(),keyName);
        // Only existence is checked, not the file's size or contents.
        if (file.exists()) {
            L.i(TAG, StringCompat.string("hasCache->Local File:",file.toString()));
            return true;
        }
        L.i(TAG, StringCompat.string("hasCache->No Local Cache"));
        return false;
    }

    public boolean isDownloadComplete(){
        // Set true when completion is reported and set back to false at the start of each run.
        return downloadComplete;
    }

    private void reset() {
        if(downCount!=null) {
            // Zeroes the shared counter so the next run's progress starts from 0.
            downCount.set(0);
        }
    }

    @Override
    public void onDownloadTaskComplete(DownLoadTask downLoadTask) {
        if(taskCache!=null) {
            synchronized (taskCache) {
            // Called by each DownLoadTask when it finishes.
            taskCache.remove(downLoadTask);
            // The last task to finish, once run() is done, fires onDownloadComplete once and
            // resets downCount for the next run.
            if (taskCache.isEmpty() && !runPending) {
                downloadComplete = true;
                endTaskTime();
                if (onProgressListener != null) {
                    onProgressListener.onDownloadComplete();
                }
                reset();
            }
            }
        }
    }

}
