/*
 * Receives evaluation results and errors tagged with a token and an engine name, and can be
 * disposed.
 */
package drl.arch.voice;

import com.chivox.aiengine.EvalResult;
import com.quavovo.framework.disposable.Disposable;

public interface OnVoiceListener extends Disposable {
    void setEngineName(String engineName);
    void onEvalResult(String token, EvalResult result, String engine);
    void onError(String token, EvalResult error, String engine);
}
