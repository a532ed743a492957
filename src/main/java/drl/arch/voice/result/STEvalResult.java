/*
 * Subclass of the Chivox EvalResult whose setText and setRecFilePath overrides only pass their
 * values on to the parent setters.
 */
package drl.arch.voice.result;

import com.chivox.aiengine.EvalResult;

public class STEvalResult extends EvalResult {

    @Override
    public void setText(String mText) {
        super.setText(mText);
    }

    @Override
    public void setRecFilePath(String mRecFilePath) {
        super.setRecFilePath(mRecFilePath);
    }

}
