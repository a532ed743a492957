/*
 * Bridges calls from the hybrid web page to native audio playback and to an offline download store
 * of grade, unit and audio records. Each playback handler finds the hosting CordovaActivity's
 * HybridMediaController, registers the page callback on it, parses the JSON argument and forwards
 * it. It then reports success whether or not anything was forwarded. The download handlers read
 * and write through the DownLoadTable singleton: startDownLoad queues one background task per
 * audio file through downloadStart, and the query handlers then call checkDownloadError to requeue
 * items the table lists as failed. A static URL map shared by these paths marks downloads still in
 * flight, so a failed item is not queued twice.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.bean.entity.AudioGradeList;
import com.quavovo.bean.entity.GradeItem;
import com.quavovo.bean.entity.UnitAudioFile;
import com.quavovo.bean.entity.UnitEntity;
import com.quavovo.framework.Lite;
import com.quavovo.framework.dao.v2.DownLoadTable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.framework.util.string.StringUtil;
import com.quavovo.framework.util.sys.NetworkUtil;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;
import com.quavovo.hybrid.download.MultiDownloader;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.media.HybridMediaController;
import drl.arch.hybrid.media.result.AudioItemResult;
import drl.arch.hybrid.media.result.AudioResult;
import drl.arch.hybrid.ui.CordovaActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.IOUtils;

/**
 * Every handler takes the same (HybridInterface, String, JSCallback) arguments and all state here
 * is static, so queued downloads and the shared downloader live beyond any single page call.
 */
public class MaterialApi implements JsPlugin {

    /**
     * Used as the log tag by every method here.
     */
    public static String RegisterName = "material";

    /**
     * The JSON argument is only logged; the panel is hidden only when the host is a
     * CordovaActivity with a controller, and success is reported in every case.
     */
    public static void hideMediaPanel(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "hideMediaPanel->", json);
        Activity activityRef = h5Interface.getActivity();
        if (activityRef != null) {
            if (activityRef instanceof CordovaActivity) {
                HybridMediaController ref = ((CordovaActivity) activityRef).webMediaController();
                if (ref != null) {
                    ref.hideUI();
                }
            }
        }
        jsonCallback.applySuccess();
    }

    /**
     * Takes the same AudioResult input and URL resolution as playAudioList, but hands the result
     * to showUI rather than start.
     */
    public static void showMediaPanel(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "showMediaPanel->", json);
        Activity activityRef = h5Interface.getActivity();
        if (activityRef != null) {
            if (activityRef instanceof CordovaActivity) {
                HybridMediaController ref = ((CordovaActivity) activityRef).webMediaController();
                if (ref != null) {
                    // The callback is registered before parsing, so it is set on the controller
                    // even when the argument parses to nothing.
                    ref.setJsCallback(jsonCallback);
                    // As in playAudioList, an empty or "null" argument parses to null and is
                    // skipped.
                    AudioResult mResult = JSON.parseObject(json, AudioResult.class);
                    if (mResult != null) {
                        List<String> alurl = checkListUrl(mResult.getDomain(), mResult.getList(), mResult.getUrlType());
                        int index = mResult.getPlayIndex();
                        ref.showUI(foramtFileUrl(alurl), mResult.getNameList(), index, mResult.isLoop(), mResult.getPlayType(), mResult.getEnableInfo());
                    }
                }
            }
        }
        jsonCallback.applySuccess();
    }

    /**
     * Builds the playable list in two stages, checkListUrl and then foramtFileUrl, and starts it
     * on the controller; a null parse result leaves playback untouched.
     */
    public static void playAudioList(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "playAudioList->", json);
        Activity activityRef = h5Interface.getActivity();
        if (activityRef != null) {
            if (activityRef instanceof CordovaActivity) {
                HybridMediaController ref = ((CordovaActivity) activityRef).webMediaController();
                if (ref != null) {
                    ref.setJsCallback(jsonCallback);
                    AudioResult mResult = JSON.parseObject(json, AudioResult.class);
                    if (mResult != null) {
                        // Domain and urlType decide how raw entries become URLs; foramtFileUrl
                        // then maps each one against the audio storage directory that
                        // downloadStart writes into.
                        List<String> alurl = checkListUrl(mResult.getDomain(), mResult.getList(), mResult.getUrlType());
                        int index = mResult.getPlayIndex();
                        // playIndex is passed unchanged, so it indexes the list as returned by
                        // checkListUrl, which may have dropped empty entries.
                        ref.start(foramtFileUrl(alurl), mResult.getNameList(), index, mResult.isLoop(), mResult.getPlayType(), mResult.getEnableInfo());
                    }
                }
            }
        }
        jsonCallback.applySuccess();
    }

    /**
     * Unlike the other handlers, an empty argument is a valid request here: it pauses without a
     * list.
     */
    public static void pauseAudioList(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "pauseAudioList->", json);
        Activity activityRef = h5Interface.getActivity();
        if (activityRef != null) {
            if (activityRef instanceof CordovaActivity) {
                HybridMediaController ref = ((CordovaActivity) activityRef).webMediaController();
                if (ref != null) {
                    ref.setJsCallback(jsonCallback);
                    if (TextUtils.isEmpty(json)) {
                        // With no argument the controller gets null lists and index -1, and the
                        // VideoEnd event carries an empty JSON object.
                        ref.pause(null, null, -1, null);
                        jsonCallback.applyHandlerName("VideoEnd", new JSONObject().toJSONString());
                    } else {
                        AudioResult mResult = JSON.parseObject(json, AudioResult.class);
                        if (mResult != null) {
                            List<String> urls = checkListUrl(mResult.getDomain(), mResult.getList(), mResult.getUrlType());
                            int index = mResult.getPlayIndex();
                            ref.pause(foramtFileUrl(urls), mResult.getNameList(), index, null);
                            // The parsed request is echoed back in the VideoEnd event, which fires
                            // before the final success callback.
                            jsonCallback.applyHandlerName("VideoEnd", JSON.toJSONString(mResult));
                        }
                    }
                }
            }
        }
        jsonCallback.applySuccess();
    }

    /**
     * Plays one clip; its URL goes through the shared downloader's convertCache first, and the
     * parsed loop, seek, info and delay settings go to startAudio.
     */
    public static void playAudio(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "playAudio->", json);
        Activity activityRef = h5Interface.getActivity();
        if (activityRef != null) {
            if (activityRef instanceof CordovaActivity) {
                HybridMediaController ref = ((CordovaActivity) activityRef).webMediaController();
                if (ref != null) {
                    ref.setJsCallback(jsonCallback);
                    AudioItemResult mResult = JSON.parseObject(json, AudioItemResult.class);
                    // playAudio is the only method here that creates the shared downloader, on its
                    // first call.
                    if (downloader == null) {
                        downloader = new MultiDownloader();
                    }

                    // The URL is read only after mResult is null-checked.
                    if (mResult != null) {
                        // startAudio receives the value returned by convertCache, not the URL the
                        // page sent.
                        String url = downloader.convertCache(mResult.getUrl());
                        L.i(RegisterName, url);
                        ref.startAudio(url, mResult.getAudioId(), mResult.isLoop(), mResult.getSeekTime(), mResult.getEnableInfo(), mResult.getDelayEnd());
                    }
                }
            }
        }
        jsonCallback.applySuccess();
    }

    /**
     * Forwards the URL and audio id as sent, without convertCache.
     */
    public static void pauseAudio(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "pauseAudio->", json);
        Activity activityRef = h5Interface.getActivity();
        if (activityRef != null) {
            if (activityRef instanceof CordovaActivity) {
                HybridMediaController ref = ((CordovaActivity) activityRef).webMediaController();
                if (ref != null) {
                    ref.setJsCallback(jsonCallback);
                    AudioItemResult mResult = JSON.parseObject(json, AudioItemResult.class);
                    if (mResult != null) {
                        ref.pauseAudio(mResult.getUrl(), mResult.getAudioId());
                    }
                }
            }
        }
        jsonCallback.applySuccess();
    }

    /**
     * Same flow as pauseAudio, but calls stopAudio on the controller.
     */
    public static void stopAudio(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "stopAudio->", json);
        Activity activityRef = h5Interface.getActivity();
        if (activityRef != null) {
            if (activityRef instanceof CordovaActivity) {
                HybridMediaController ref = ((CordovaActivity) activityRef).webMediaController();
                if (ref != null) {
                    ref.setJsCallback(jsonCallback);
                    AudioItemResult mResult = JSON.parseObject(json, AudioItemResult.class);
                    if (mResult != null) {
                        ref.stopAudio(mResult.getUrl(), mResult.getAudioId());
                    }
                }
            }
        }
        jsonCallback.applySuccess();
    }

    /**
     * Same flow as pauseAudio; the URL is forwarded without convertCache.
     */
    public static void playResumeStartAudio(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "playResumeStartAudio->", json);
        Activity activityRef = h5Interface.getActivity();
        if (activityRef != null) {
            if (activityRef instanceof CordovaActivity) {
                HybridMediaController ref = ((CordovaActivity) activityRef).webMediaController();
                if (ref != null) {
                    ref.setJsCallback(jsonCallback);
                    AudioItemResult mResult = JSON.parseObject(json, AudioItemResult.class);
                    if (mResult != null) {
                        ref.playResumeStartAudio(mResult.getUrl(), mResult.getAudioId());
                    }
                }
            }
        }
        jsonCallback.applySuccess();
    }

    public static void seekTo(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "seekTo->", json);
        Activity activityRef = h5Interface.getActivity();
        if (activityRef != null) {
            if (activityRef instanceof CordovaActivity) {
                HybridMediaController ref = ((CordovaActivity) activityRef).webMediaController();
                if (ref != null) {
                    ref.setJsCallback(jsonCallback);
                    // An empty argument skips parsing; getIntValue yields 0 for missing keys, so
                    // {"progress":30} seeks with max 0 and seekTime 0.
                    JSONObject jsn = TextUtils.isEmpty(json) ? null : JSON.parseObject(json);
                    if (jsn != null) {
                        ref.seekTo(
                                jsn.getIntValue("progress"),
                                jsn.getIntValue("max"),
                                jsn.getIntValue("seekTime"));
                    }
                }
            }
        }
        jsonCallback.applySuccess();
    }

    /**
     * Null or empty input is returned as the same instance; otherwise a new list of equal size is
     * built, each entry mapped by DownLoadTable.foramtFileUri against the audio storage directory.
     */
    public static List<String> foramtFileUrl(final List<String> source) {
        if (source == null || source.isEmpty()) {
            return source;
        }
        List<String> dest = new ArrayList<>();
        String pp = StorageUtil.getDirectoryByDirType(StorageType.TYPE_AUDIO);
        for (String sourceTemp : source) {
            dest.add(DownLoadTable.foramtFileUri(pp, sourceTemp));
        }
        return dest;
    }

    /**
     * Returns a new list in every case; the caller's list is not changed.
     */
    private static List<String> checkListUrl(String mDomain, List<String> list, String urlType) {
        // With no domain, every urlType branch produces a plain copy, so entries pass through
        // unchanged, empty ones included.
        if (TextUtils.isEmpty(mDomain)) {
            ArrayList<String> lists = new ArrayList();
            if (TextUtils.isEmpty(urlType)) {
                lists = new ArrayList<>(list);
            } else if (TextUtils.equals(urlType, "file")) {
                int size1 = list.size();
                for (int i = 0; i < size1; i++) {
                    lists.add(list.get(i));
                }
            } else if (TextUtils.equals(urlType, "http")) {
                lists = new ArrayList<>(list);
            } else {
                lists = new ArrayList<>(list);
            }
            return lists;
        } else {
            ArrayList<String> lists = new ArrayList();
            int size = list.size();
            if (TextUtils.isEmpty(urlType)) {
                for (int i = 0; i < size; i++) {
                    String temp = list.get(i);
                    if (!TextUtils.isEmpty(temp)) {
                        if (temp.startsWith("http://")) {
                            lists.add(temp);
                        } else {
                            lists.add(StringCompat.string(mDomain, temp));
                        }
                    }
                }
            } else if (TextUtils.equals(urlType, "file")) {
                int size1 = list.size();
                for (int i = 0; i < size1; i++) {
                    lists.add(list.get(i));
                }
            } else if (TextUtils.equals(urlType, "http")) {
                for (int i = 0; i < size; i++) {
                    String temp = list.get(i);
                    if (!TextUtils.isEmpty(temp)) {
                        if (temp.startsWith("http://")) {
                            lists.add(temp);
                        } else {
                            lists.add(StringCompat.string(mDomain, temp));
                        }
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    String temp = list.get(i);
                    if (!TextUtils.isEmpty(temp)) {
                        if (temp.startsWith("http://")) {
                            lists.add(temp);
                        } else {
                            lists.add(StringCompat.string(mDomain, temp));
                        }
                    }
                }
            }
            return lists;
        }
    }

    /**
     * Returns the table's download records with code 200.
     */
    public static void queryDownLoad(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "queryDownLoad->", json);
        DownLoadTable lite = DownLoadTable.getInstance();
        // The reply is sent before checkDownloadError runs, so it reflects the table before any
        // failed item is requeued.
        jsonCallback.call(jsonCallback, 200, null, lite.queryDownload());
        checkDownloadError();
    }

    /**
     * Walks grade, then unit, then audio file, skipping any level whose list is null, and queues
     * every file found.
     */
    public static void startDownLoad(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "startDownLoad->", json);
        if (!TextUtils.isEmpty(json)) {
            DownLoadTable lite = DownLoadTable.getInstance();
            AudioGradeList coupon2audios = JSON.parseObject(json, AudioGradeList.class);
            if (coupon2audios != null) {
                List<GradeItem> grade_list = coupon2audios.getGrade_list();
                if (grade_list != null) {
                    for (GradeItem item : grade_list) {
                        List<UnitEntity> units = item.getUnit_list();
                        if (units != null) {
                            for (UnitEntity en : units) {
                                List<UnitAudioFile> files = en.getAudio_list();
                                if (files != null) {
                                    for (UnitAudioFile file : files) {
                                        // Each file is queued as a first attempt: isRetry false
                                        // makes downloadStart save the row as queued, and
                                        // retryCount 1 allows one retry.
                                        downloadStart(lite, false, 1,
                                                item.getGradename(), item.getGradeid(),
                                                en.getUnit_name(), en.getMaterial_id(),
                                                file.getName(), file.getAudio_id(),
                                                file.getUrl(),
                                                0, item.getGrade_order(), en.getUnit_order());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Code 200 is sent even for an empty argument or when nothing was queued; the downloads
        // finish later on the task queue.
        jsonCallback.call(jsonCallback, 200, null);
    }

    public static void queryUnitList(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "queryUnitList->", json);
        DownLoadTable lite = DownLoadTable.getInstance();
        // Reply is sent first, then failed downloads are requeued, as in queryDownLoad.
        List<GradeItem> mItems = lite.readGradeAsUnitList();
        jsonCallback.call(jsonCallback, 200, null, mItems);
        L.i(RegisterName, "queryUnitList-result->", JSON.toJSONString(mItems));
        checkDownloadError();
    }

    public static void queryAudioList(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "queryAudioList->", json);
        JSONObject jsn = TextUtils.isEmpty(json) ? null : JSON.parseObject(json);
        if (jsn != null) {
            String gradeid = null;
            String material_id = null;
            if (jsn.containsKey("gradeid")) {
                gradeid = jsn.getString("gradeid");
            }
            if (jsn.containsKey("material_id")) {
                material_id = jsn.getString("material_id");
            }
            // Both ids are required; if either is missing or empty, the reply is code 0 with no
            // data.
            if (TextUtils.isEmpty(gradeid) || TextUtils.isEmpty(material_id)) {
                jsonCallback.call(jsonCallback, 0, null);
            } else {
                DownLoadTable lite = DownLoadTable.getInstance();
                List<UnitAudioFile> mItems = lite.readUnitAsAudioList(material_id, gradeid);
                L.i(RegisterName, "queryAudioList-result->", JSON.toJSONString(mItems));
                jsonCallback.call(jsonCallback, 200, null, mItems);
            }
        } else {
            jsonCallback.call(jsonCallback, 0, null);
        }
        // Runs on every path, including the code 0 replies.
        checkDownloadError();
    }

    /**
     * Unlike the query handlers, this does not requeue failed downloads.
     */
    public static void deleteUnitList(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "deleteUnitList->", json);
        JSONObject jsn = TextUtils.isEmpty(json) ? null : JSON.parseObject(json);
        if (jsn != null) {
            String material_id = null;
            if (jsn.containsKey("unit_id")) {
                // The "unit_id" value is what deleteGradeUnit receives.
                material_id = jsn.getString("unit_id");
            }
            if (TextUtils.isEmpty(material_id)) {
                jsonCallback.call(jsonCallback, 0, null);
            } else {
                DownLoadTable lite = DownLoadTable.getInstance();
                lite.deleteGradeUnit(material_id);
                jsonCallback.call(jsonCallback, 200, null);
            }
        } else {
            jsonCallback.call(jsonCallback, 0, null);
        }
    }

    /**
     * Created lazily by playAudio; being static, it is reused by every later call.
     */
    public static MultiDownloader downloader;
    /**
     * Keys are URLs of downloads that are queued or running; the stored value is always 0 and only
     * key presence matters. downloadStart adds a key and removes it on success or when retries run
     * out, and checkDownloadError skips any URL still present.
     */
    private static Map<String, Integer> mDownLoadListUrl = new HashMap<>();

    /**
     * Saves the item as queued unless this is a retry, then queues a worker that fetches the URL
     * into a file in the audio directory and marks the row done. On failure the worker calls this
     * method again while the retry budget lasts.
     */
    static void downloadStart(final DownLoadTable mLite, final boolean isRetry, final int retryCount,
                              final String gradename, final String gradeid,
                              final String unit_name, final String material_id,
                              final String audio_name, final String audio_id,
                              final String mDownloadUrl, final int errorState,
                              final int grade_order, final int unit_order) {
        if (mLite != null) {
            // If the table returns any row id other than -1 for this item, nothing is saved or
            // queued. Retries pass through this check too.
            int mId = mLite.hasItemDownLoadError(String.valueOf(gradeid), unit_name, audio_id, material_id);
            if (mId != -1) {
                return;
            }
        }

        // The file name is the MD5 of the URL, so a given URL always maps to the same path and a
        // later download overwrites it.
        String mSt = StringUtil.makeMd5(mDownloadUrl);
        Lite.getContext();
        final String rl = StorageUtil.getDirectoryByDirType(StorageType.TYPE_AUDIO);
        File dir = new File(rl);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String mFilePath = new File(rl, mSt).toString();
        // Worked trace: a first call with retryCount 1 gives retryTimer 2, which is below 3, so a
        // failure retries with retryCount 2; that gives retryTimer 3, so a second failure stops.
        // That makes at most two attempts per call chain.
        final int retryTimer = retryCount + 1; //下载失败了2次后就不管了

        // Retries skip the save, so a failing item is inserted once per chain rather than once per
        // attempt.
        if (mLite != null && !isRetry) {
            mLite.save(gradename, gradeid, unit_name, material_id, audio_name,
                    audio_id, mDownloadUrl, mFilePath, DownLoadTable.STATE_QUEUED, grade_order, unit_order);
        }

        if (!TextUtils.isEmpty(mDownloadUrl)) {
            // Marked before the task is queued, so a checkDownloadError call made meanwhile will
            // not queue the same URL again.
            mDownLoadListUrl.put(mDownloadUrl, 0);
        }

        // The fetch runs off the calling thread on Lite.task's queue; a retry queues a new task
        // from inside this one.
        Lite.task.queueTask(new Runnable() {
            @Override
            public void run() {
                InputStream mInputStream = null;
                FileOutputStream mOutputStream = null;
                BufferedInputStream mOriginBin = null;
                try {
                    // no-cache makes each attempt fetch from the network instead of an HTTP cache
                    // entry.
                    CacheControl cc = new CacheControl.Builder().noCache().build();
                    Request request = new Request.Builder().url(mDownloadUrl)
                            .cacheControl(cc).build();
                    OkHttpClient client = RetrofitCompat.buildOKHttpClient();
                    okhttp3.Response response = client.newCall(request).execute();
                    // A non-2xx status is turned into an IOException so it takes the same retry
                    // path as a network failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("http " + response.code());
                    }
                    mInputStream = response.body().byteStream();

                    File mFile = new File(mFilePath);
                    // A file left by an earlier attempt at the same URL is deleted and recreated
                    // rather than appended to.
                    if (mFile.exists()) {
                        //文件已经下载完成
                        mFile.delete();
                    }
                    mFile.createNewFile();
                    mOutputStream = new FileOutputStream(mFile);

                    mOriginBin = new BufferedInputStream(mInputStream);
                    IOUtils.copy(mOriginBin, mOutputStream);
                    mOutputStream.flush();
                    mOutputStream.close();
                    mOriginBin.close();
                    mInputStream.close();

                    // The row is marked done only after the whole body has been copied and the
                    // streams closed.
                    if (mLite != null) {
                        mLite.updateState(String.valueOf(gradeid), unit_name, audio_id, material_id, DownLoadTable.STATE_DONE);
                    }
                    mDownLoadListUrl.remove(mDownloadUrl);
                    L.i(RegisterName, "downloadStart-->DownLoad OK ", mDownloadUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (retryTimer < 3) {
                        downloadStart(mLite, true, retryTimer,
                                gradename, gradeid, unit_name, material_id,
                                audio_name, audio_id, mDownloadUrl, 2,
                                grade_order, unit_order);
                    } else {
                        // Once the budget is spent the URL is unmarked, so a later
                        // checkDownloadError call may queue it again.
                        mDownLoadListUrl.remove(mDownloadUrl);
                    }
                } catch (Exception e) {
                    // Any other exception marks the row as failed before the same retry rule
                    // applies.
                    e.printStackTrace();
                    if (mLite != null) {
                        mLite.updateState(String.valueOf(gradeid), unit_name, audio_id, material_id, DownLoadTable.STATE_ERROR);
                    }
                    if (retryTimer < 3) {
                        downloadStart(mLite, true, retryTimer,
                                gradename, gradeid, unit_name, material_id,
                                audio_name, audio_id, mDownloadUrl, 2,
                                grade_order, unit_order);
                    } else {
                        mDownLoadListUrl.remove(mDownloadUrl);
                    }
                }
            }
        });
    }

    /**
     * Only when the network is connected, requeues every record the table reports as failed,
     * except URLs still in the in-flight map.
     */
    private static void checkDownloadError() {
        L.i(RegisterName, "checkDownloadError");
        if (NetworkUtil.isNetworkConnected(Lite.getContext())) {
            DownLoadTable lite = DownLoadTable.getInstance();
            List<DownLoadTable.MeterialFile> mItems = lite.readDownLoadError();
            if (mItems != null && !mItems.isEmpty()) {
                L.i(RegisterName, "checkDownloadError-Count:", Integer.valueOf(mItems.size()));
                for (DownLoadTable.MeterialFile item : mItems) {
                    L.i(RegisterName, "checkDownloadError-url:", item.url);
                    if (!mDownLoadListUrl.containsKey(item.url)) {
                        // Requeued as a first attempt: the row is saved again as queued and gets a
                        // fresh two-attempt budget.
                        downloadStart(lite, false, 1,
                                item.groupName, item.groupId, item.unitName, item.mid,
                                item.audioName, item.audioId, item.url, 0,
                                item.grade_order, item.unit_order);
                    }
                }
            }
        }
    }
}
