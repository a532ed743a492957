/*
 * Opens a video player fragment over the current activity and starts file downloads for the hybrid
 * page. Both methods use one static MultiDownloader, which whichever method runs first creates and
 * later calls reuse.
 */
package drl.arch.hybrid.api;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;
import com.quavovo.hybrid.download.MultiDownloader;
import com.quavovo.hybrid.download.OnProgressListener;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.exo.PlayerFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class IjkPlayerApi implements JsPlugin {

    public static String RegisterName = "video";

    public static MultiDownloader downloader;

    public static void playVideo(HybridInterface hybrid, String JsonData, JSCallback callback) {
        L.i(RegisterName, "playVideo()-->", JsonData);
        try {
            // optString gives an empty string for a missing key. A missing video_id therefore
            // lands in the failure branch, while a missing video_url is passed on as empty.
            JSONObject data = new JSONObject(JsonData);
            String video_url = data.optString("video_url");
            String video_id = data.optString("video_id");
            if(downloader == null){
                downloader = new MultiDownloader();
            }
            // The cached local address is only logged, and the fragment below still gets the
            // original video_url.
            String localUrl = downloader.convertCache(video_url);
            L.i(RegisterName, "本地视频文件地址-->" + localUrl);
            if(hybrid != null && hybrid.getActivity() != null && !TextUtils.isEmpty(video_id)){
                // The cast needs the host activity to be a FragmentActivity, and a failed cast is
                // not caught by the JSONException handler below.
                FragmentActivity activity = (FragmentActivity)hybrid.getActivity();
                PlayerFragment playerFragment = new PlayerFragment(video_id, callback.getPort(), video_url);
                playerFragment.setJSCallback(callback);
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fragment_container, playerFragment);
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, but the fragment is lost if the activity is then recreated.
                ft.commitAllowingStateLoss();
                // Success is reported as soon as the transaction is committed, before any playback
                // starts.
                callback.applySuccess("{code:200, event: \"success\"}");
            } else {
                L.i(RegisterName, "参数缺少->");
                callback.applyFail("参数错误");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.i(RegisterName, "解析参数错误");
            L.i(RegisterName, e.getMessage());
            callback.applyFail("解析参数异常");
        }
    }

    /**
     * When JsonData is empty or not valid JSON, download_url stays null and is still handed to the
     * downloader before start.
     */
    public static void cacheFile(HybridInterface hybrid, String JsonData, JSCallback callback){
        L.i(RegisterName, "cacheFile()++ ", JsonData);
        String download_url = null;
        if(!TextUtils.isEmpty(JsonData)){
            try {
                JSONObject data = new JSONObject(JsonData);
                download_url = data.optString("download_url");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(downloader == null){
            downloader = new MultiDownloader();
        }
        downloader.setUrl(download_url);
        // Every handler is empty, so start, progress, completion and cache type are not passed on
        // to the page.
        downloader.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloadProgress(int totalSize, int downloadedSize, int progress) {

            }

            @Override
            public void onDownloadComplete() {

            }

            @Override
            public void onDownloadType(boolean isCache) {

            }
        });
        downloader.start();
    }
}
