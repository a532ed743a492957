/*
 * Abstract contract for a sound-effect player tied to one AiModule, which subclasses reach through
 * getModule. Effects are addressed by integer ids: they are preloaded singly from a path or in
 * bulk from SoundItem lists, then played, stopped, queried and unloaded, and dispose releases the
 * player.
 */
package com.quavovo.ailive.media;

import com.quavovo.ailive.module.AiModule;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.hybrid.result.SoundItem;

import java.util.List;

public abstract class Audio implements Disposable {
    public final String TAG = "AudioEffect";
    private final AiModule module;

    public Audio(AiModule module) {
        this.module = module;
    }

    protected AiModule getModule() {
        return module;
    }

    public abstract void init();

    public abstract void unloadEffect();

    public abstract void playEffect(int i);

    public abstract void stopEffect(int i);

    public abstract void stopAllEffect();

    public abstract boolean isPlaying(int i);

    /**
     * 预加载音效
     */
    public abstract void preloadEffectInside(int id, String playUrl);

    public abstract List<Integer> preloadEffect(List<SoundItem> list);
}
