/*
 * Evaluation result that copies token, last flag, type, text and data from another result,
 * skipping a null one. It can also be given an error code and message or a recording file path.
 */
package drl.arch.voice.engine;

import com.chivox.aiengine.EvalResult;
import com.chivox.aiengine.RetValue;

public class AiEvalResult extends EvalResult{
    public AiEvalResult(){}
    public AiEvalResult(EvalResult item){
        if(item != null){
            this.setTokenId(item.tokenId());
            this.setIsLast(item.isLast());
            this.setType(item.type());
            this.setText(item.text());
            this.setData(item.data());
        }
    }

    public void setRetValue(RetValue retValue){
        if(retValue != null){
            this.setTextAsError(retValue.errId, retValue.error);
        }
    }

    public void setAudioFile(String file){
        this.setRecFilePath(file);
    }
}
