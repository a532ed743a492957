/*
 * Plays short sound effects through a lazily created ZegoAudioPlayer, keyed by integer sound ids.
 * init copies bundled mp3 assets and preloads them under fixed ids 1 to 11. preloadEffect swaps in
 * server sounds whose ids start at IN_APP_SID. Sounds over the preload limit, or below that id in
 * a server list, are only recorded as paths in unPreloadMap. The player's callbacks keep
 * playingList current for isPlaying, and the object registers with ViewState so pause and resume
 * reach the player.
 */
package com.quavovo.ailive.media;

import android.util.ArrayMap;

import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.state.ViewState;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.clean.StatePresenter;
import com.quavovo.framework.compat.AssetsCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.hybrid.result.SoundItem;
import com.zego.zegoavkit2.audioplayer.IZegoAudioPlayerCallback;
import com.zego.zegoavkit2.audioplayer.ZegoAudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class AudioImpl extends Audio implements IZegoAudioPlayerCallback, StatePresenter {
    //播放器
    private ZegoAudioPlayer player;
    //预加载数量
    private int preloadCount = 0;
    //最大预加载数
    private final int PRELOAD_MAX_COUNT = 15;
    //服务端音效的最小ID
    private final int IN_APP_SID = 20;
    //没有预加载的存放容器
    private ArrayMap<String, String> unPreloadMap = new ArrayMap<>();
    //已经预加载ID存放容器
    private List<Integer> perloadList = new ArrayList<>();
    //正在播放的音效id
    List<String> playingList = new ArrayList<>();


    public AudioImpl(AiModule module) {
        super(module);
        ViewState.getInstance().addStatePresenter(this);
    }

    @Override
    public void init() {
        // The asset copy runs inside a Runnable posted to Lite.task, and each copied path is
        // matched by file-name suffix to a fixed id; files matching none of the names are ignored.
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                List<String> paths = AssetsCompat.copyFilesFromAssets("svga", StorageUtil.getDirectoryByDirType(StorageType.TYPE_HCACHE));
                // A null result from the copy means no built-in sound gets preloaded.
                if (paths == null) {
                    return;
                }
                for (String path : paths) {
                    if (path.endsWith("excellent.mp3")) {
                        preloadEffectInside(1, path);
                    } else if (path.endsWith("missed.mp3")) {
                        preloadEffectInside(2, path);
                    } else if (path.endsWith("nicetry.mp3")) {
                        preloadEffectInside(3, path);
                    } else if (path.endsWith("click.mp3")) {
                        preloadEffectInside(4, path);
                    } else if (path.endsWith("excellent2.mp3")) {
                        preloadEffectInside(5, path);
                    } else if (path.endsWith("excellent3.mp3")) {
                        preloadEffectInside(6, path);
                    } else if (path.endsWith("nicetry2.mp3")) {
                        preloadEffectInside(7, path);
                    } else if (path.endsWith("goodjob.mp3")) {
                        preloadEffectInside(8, path);
                    } else if (path.endsWith("unbelivable.mp3")) {
                        preloadEffectInside(9, path);
                    } else if (path.endsWith("veryclose.mp3")) {
                        preloadEffectInside(10, path);
                    } else if (path.endsWith("wonderful.mp3")) {
                        preloadEffectInside(11, path);
                    }
                }
            }
        });

    }

    /**
     * Lazy creation shared by the play and preload calls; the callback is set here so onPlayEffect
     * and onPlayEnd reach this object.
     */
    private void buildPlayer() {
        if (player == null) {
            player = new ZegoAudioPlayer();
            player.setCallback(this);
        }
    }


    @Override
    public void playEffect(int sid) {
        L.i(TAG, "playEffect");
        buildPlayer();
        // Only sounds recorded in unPreloadMap have a path there; for an id that was preloaded
        // this returns null, and the player receives just the sid.
        String path = readUnPreload(sid);
        player.playEffect(path, sid, 0, false);
    }

    @Override
    public void stopEffect(int id) {
        L.i(TAG, "stopEffect");
        if (player != null) {
            player.stopEffect(id);
        }
    }

    @Override
    public boolean isPlaying(int id) {
        // An id counts as playing only between a successful onPlayEffect and its onPlayEnd.
        return playingList.contains(String.valueOf(id));
    }

    @Override
    public void pause() {
        L.i(TAG, "pause");
        if (player != null) {
            player.pauseAll();
        }
    }

    /**
     * Only unregisters from ViewState; releasing the player is left to dispose.
     */
    @Override
    public void destroy() {
        ViewState.getInstance().removeStatePresenter(this);
    }

    @Override
    public void resume() {
        L.i(TAG, "resume");
        if (player != null) {
            player.resumeAll();
        }

    }

    @Override
    public void stopAllEffect() {
        L.i(TAG, "stopAllEffect");
        if (player != null) {
            player.stopAll();
        }
    }

    @Override
    public void preloadEffectInside(int sid, String path) {
        L.i(TAG, "preloadEffectInside");
        buildPlayer();
        // The sound goes to the player while preloadCount is 15 or less; after 16 earlier
        // preloads, the path is only stored under its "sid-" key for playEffect.
        if (preloadCount > PRELOAD_MAX_COUNT) {
            String key = StringCompat.string("sid-", sid);
            unPreloadMap.put(key, path);
        } else {
            player.preloadEffect(path, sid);
            perloadList.add(new Integer(sid));
            preloadCount++;
        }
    }

    /**
     * 预加载音效
     */
    @Override
    public List<Integer> preloadEffect(List<SoundItem> effectList) {
        buildPlayer();
        L.i(TAG, "preloadEffect");
        List<Integer> preloadIdList = new ArrayList<>();
        // A null list changes nothing and returns an empty list. Otherwise each earlier server
        // preload (id above 20) is unloaded and perloadList is emptied, built-in ids included,
        // while preloadCount keeps its value.
        if (effectList != null) {
            for (Integer integer : perloadList) {
                //id大于特定值才做卸载操作
                if (integer.intValue() > IN_APP_SID) {
                    player.unloadEffect(integer);
                }
            }
            perloadList.clear();

            for (SoundItem soundItem : effectList) {
                // Example: on a first call after init preloaded all 11 built-ins, preloadCount
                // starts at 11, so only the first 4 items with sid 20 or more are preloaded; later
                // items and any with sid below 20 go to unPreloadMap.
                if (preloadCount < PRELOAD_MAX_COUNT && soundItem.getSid() >= IN_APP_SID) {
                    player.preloadEffect(soundItem.getPath(), soundItem.getSid());
                    perloadList.add(new Integer(soundItem.getSid()));
                    preloadIdList.add(Integer.valueOf(soundItem.getSid()));
                    preloadCount++;
                } else {
                    String key = StringCompat.string("sid-", soundItem.getSid());
                    unPreloadMap.put(key, soundItem.getPath());
                }
            }
        }
        // Holds only the ids actually preloaded in this call.
        return preloadIdList;

    }

    /**
     * 读未预加载部分
     */
    String readUnPreload(int id) {
        String key = StringCompat.string("sid-", id);
        return unPreloadMap.get(key);
    }


    /**
     * 卸载所有音效
     */
    @Override
    public void unloadEffect() {
        L.i(TAG, "unloadEffect");
        // Walks a copy of perloadList, unloading each id and dropping any matching "sid-" path;
        // perloadList and preloadCount keep their values.
        List<Integer> tmp = new ArrayList<>(perloadList);
        for (Integer id : tmp) {
            player.unloadEffect(id);
            String key = StringCompat.string("sid-", id);
            unPreloadMap.remove(key);
        }

    }

    @Override
    public void dispose() {
        L.i(TAG, "dispose");
        // The callback is detached before the player is destroyed, and nulling player lets
        // buildPlayer create a fresh one on the next play or preload.
        if (player != null) {
            player.setCallback(null);
            player.destroyAudioPlayer();
        }
        unPreloadMap.clear();
        player = null;
    }


    @Override
    public void onPlayEffect(int id, int errorCode) {
        L.i(TAG, "onPlayEffect->id=", id, ",error=", errorCode);
        // Only a zero error code marks the id as playing.
        if (errorCode == 0) {
            playingList.add(String.valueOf(id));
        }
    }


    @Override
    public void onPlayEnd(int id) {
        L.i(TAG, "onPlayEnd->id=", id);
        playingList.remove(String.valueOf(id));
    }

    @Override
    public void onPreloadEffect(int id, int errorCode) {
        L.i(TAG, "onPreloadEffect->id=", id, ",error=", errorCode);
    }

    @Override
    public void onPreloadComplete(int id) {
        L.i(TAG, "onPreloadComplete->id=", id);
    }

    /**
     * Empty: a stop from ViewState leaves the player untouched.
     */
    @Override
    public void stop() {
    }

}
