/*
 * Keeps one process-wide audio controller for AudioEntity items on top of BaseAudioControl.
 * getInstance creates it lazily and dstroyInstance tears it down. startPlayAudioDelay wraps an
 * entity in an AudioPlayable and hands it to startAudio. setOnPlayListener installs a player
 * listener: on completion it checks the list-play state stored by setPlayNext, and on interruption
 * or error it clears that state. The fields mIsNeedPlayNext, mAdapter and mItem hold that state,
 * and only setPlayNext writes them, always all three together.
 */
package com.quavovo.framework.media.audio;

import android.content.Context;

import com.quavovo.framework.media.entity.AudioEntity;
import com.quavovo.framework.media.entity.AudioPlayable;
import com.quavovo.framework.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.List;

public class CoreAudioControl extends BaseAudioControl<AudioEntity> {
    /**
     * The single instance. It is null before the first getInstance call and again after
     * dstroyInstance.
     */
    private static CoreAudioControl mMessageAudioControl;

    private boolean mIsNeedPlayNext = false;
    private BaseMultiItemFetchLoadAdapter mAdapter;
    private AudioEntity mItem = null;


    // 构造：创建对象
    private CoreAudioControl(Context context) {
        super(context);
    }

    // 销毁：销毁单例对象
    public static void dstroyInstance() {
        // Releases the player first, then drops the reference so the next getInstance builds a
        // fresh controller.
        if (mMessageAudioControl != null) {
            mMessageAudioControl.dstroy();
            mMessageAudioControl = null;
        }
    }

    // 加载：加载单例对象
    public static CoreAudioControl getInstance(Context pContext) {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each making an instance. The
        // context is used only on the creating call and ignored afterwards.
        if (mMessageAudioControl == null) {
            synchronized (CoreAudioControl.class) {
                if (mMessageAudioControl == null) {
                    mMessageAudioControl = new CoreAudioControl(pContext);
                }
            }
        }
        return mMessageAudioControl;
    }

    @Override
    protected void setOnPlayListener(Playable playable, AudioControlListener audioControlListener1) {
        audioControlListener = audioControlListener1;
        // The listener is built with the player and playable that are current at this moment.
        BasePlayerListener mBasePlayerListener = new BasePlayerListener(currentAudioPlayer, playable ) {
            @Override
            public void onInterrupt() {
                if (!checkAudioPlayerValid()) return;

                super.onInterrupt();

                // An interrupted or failed item ends list play, so a later completion does not
                // move on to another item.
                cancelPlayNext();
            }

            @Override
            public void onError(int what, String msg) {
                if (!checkAudioPlayerValid()) return;

                super.onError(what, msg);

                cancelPlayNext();
            }

            @Override
            public void onCompletion() {
                if (!checkAudioPlayerValid()) return;

                resetAudioController(listenerPlayingPlayable);

                // List play runs only when setPlayNext stored a true flag, an adapter and an item.
                // Otherwise, or when playNextAudio returns false, the listener gets onEndPlay.
                boolean isSuccess = false;
                if (mIsNeedPlayNext && mAdapter != null && mItem != null) {
                    //列表播放模式
                    isSuccess = playNextAudio(mAdapter, mItem);
                }

                if (!isSuccess && audioControlListener != null) {
                    //播放临时消息之前的消息或者单独播放
                    audioControlListener.onEndPlay(currentPlayable);
                }
            }
        };
        mBasePlayerListener.setAudioControlListener(audioControlListener1);
        this.currentAudioPlayer.setOnPlayListener(mBasePlayerListener);
    }

    @Override
    public AudioEntity getPlayingAudio() {
        // Returns the entity only while audio is playing and the current playable is an
        // AudioPlayable; every other case yields null.
        if (isPlayingAudio() && AudioPlayable.class.isInstance(currentPlayable)) {
            return ((AudioPlayable) currentPlayable).getMessage();
        }
        return null;
    }

    @Override
    public void dstroy() {
        if (currentAudioPlayer != null) {
            currentAudioPlayer.destroy();
        }
    }

    // 播放：指定延时的播放
    @Override
    public void startPlayAudioDelay(long pDelayTime, AudioEntity pItem, AudioControlListener listener, int playMode) {
        // Always passes true for auto-start, so the item starts by itself after pDelayTime.
        startPlayAudio(pItem, listener, playMode, true, pDelayTime);
    }

    // 播放：开始播放
    private void startPlayAudio(AudioEntity item, AudioControlListener listener, int playMode, boolean mAutoStart, long pDelayTime) {
        AudioPlayable audioPlayable = new AudioPlayable(item);
        startAudio(audioPlayable, listener, playMode, mAutoStart, pDelayTime);
    }

    // 查找当前项后不播放下一个，总是取消列表播放并返回 false
    private boolean playNextAudio(BaseMultiItemFetchLoadAdapter adapter, AudioEntity currentItem) {
        final List list = adapter.getData();
        for (int i = 0; i < list.size(); i++) {
            final AudioEntity itemInList = (AudioEntity) list.get(i);
            if (itemInList.equals(currentItem)) {
                //相等
                break;
            }
        }

        cancelPlayNext();
        return false;
    }

    private void cancelPlayNext() {
        setPlayNext(false, null, null);
    }

    // 接口：设置自动播放下一个音频
    public void setPlayNext(boolean isNeedPlayNext, BaseMultiItemFetchLoadAdapter adapter, AudioEntity item) {
        // Passing false with a null adapter and item, as cancelPlayNext does, turns list play off.
        this.mIsNeedPlayNext = isNeedPlayNext;
        this.mAdapter = adapter;
        this.mItem = item;
    }

    @Override
    public void stopAudio(boolean pIsTimeout) {
        super.stopAudio(pIsTimeout);
    }
}
