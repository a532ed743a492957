/*
 * Keeps phrase labels from the studentIndex API in Lite.kvCache, stored as a JSON string array
 * under key_cache_phrase, with the fetch time in milliseconds under key_cache_phrase_time. update
 * refetches only when isUpdate finds that timestamp missing or older than thirty minutes, and
 * cacheList reads the array back. firstUpdateAsyn queues a refresh only when no timestamp exists,
 * while updateAsyn always queues one, though update still checks staleness.
 */
package com.chat.kit.common.ui.dialog.compat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quavovo.bean.entity.PhraseEntity;
import com.quavovo.bean.result2.ResultV2;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class PhraseCompat {

    public static void firstUpdateAsyn(){
        String cache = Lite.kvCache.read("key_cache_phrase_time", "");
        if(TextUtils.isEmpty(cache)){
            PhraseCompat.updateAsyn();
        }
    }

    public static void updateAsyn(){
        Lite.task.queueTask(new Runnable() {
            @Override
            public void run() {
                PhraseCompat.update();
            }
        });
    }

    /**
     * Runs the request synchronously, so it belongs on a worker thread. The timestamp is written
     * only after the labels are saved. Any unsuccessful response, null data or exception leaves
     * both keys untouched, so the next call tries again.
     */
    public static void update() {
        boolean isUpdate = isUpdate();
        L.i("PhraseCompat", StringCompat.string(new Object[]{"-->update-->isUpdate=", isUpdate}));
        if(isUpdate){
            try{
                Response<ResultV2<List<PhraseEntity>>> response = Lite.api.studentIndex();
                if (response.isSuccessful()) {
                    ResultV2<List<PhraseEntity>> result = response.body();
                    if (result.isSuccessful()) {
                        List<PhraseEntity> data = result.getData();
                        if(data != null){
                            List<String> labels = new ArrayList<>();
                            for (PhraseEntity phraseEntity : data) {
                                labels.add(phraseEntity.toLabel());
                            }
                            Lite.kvCache.save("key_cache_phrase",JSON.toJSONString(labels));
                            Lite.kvCache.save("key_cache_phrase_time", String.valueOf(System.currentTimeMillis()));
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Never returns null. A missing key, an empty value or JSON that fails to parse all yield an
     * empty list.
     */
    public static List<String> cacheList() {
        List<String> phrases = new ArrayList<>();
        try{
            String message = Lite.kvCache.read("key_cache_phrase", null);
            if (!TextUtils.isEmpty(message)) {
                List<String> array = JSON.parseArray(message, String.class);
                if(array != null && array.size() > 0){
                    phrases.addAll(array);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return phrases;
    }

    /**
     * The stored timestamp must parse as a long. With a timestamp of 1,000,000 and a current time
     * of 2,900,001, the gap of 1,900,001 exceeds 1,800,000 ms (30 minutes), so this returns true.
     * An absent timestamp also returns true.
     */
    public static boolean isUpdate(){
        String s = Lite.kvCache.read("key_cache_phrase_time", "");
        if(!TextUtils.isEmpty(s)){
            long cache = Long.parseLong(s);
            if ((System.currentTimeMillis() - cache) > (1000 * 60 * 30)) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
