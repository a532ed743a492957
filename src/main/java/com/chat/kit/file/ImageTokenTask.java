/*
 * Calls tokenQiniuImPictureBucket with the engine's token URL and a timestamp, and passes the
 * returned uptoken to the engine's setToken. If the HTTP call succeeds but the body code is not
 * 200, it retries once with the time from the response's Date header instead of the device clock.
 */
package com.chat.kit.file;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.cloud.CloudStorage;
import com.quavovo.framework.logger.L;

import java.util.Date;

import okhttp3.Headers;
import retrofit2.Response;

//后台线程获取图片上传 token
class ImageTokenTask extends Thread {
    /**
     * Receives the token; for QImageKoDo, setToken also restarts the token age timer.
     */
    CloudStorage fileZoneEngine;
    String TAG = "";

    public ImageTokenTask(CloudStorage fileZoneEngine) {
        this.fileZoneEngine = fileZoneEngine;
    }

    /**
     * An empty token is never stored. An HTTP failure or any exception leaves the engine's
     * previous token in place.
     */
    @Override
    public void run() {
        String tokenUrl = fileZoneEngine.getTokenUrl();
        final long time = System.currentTimeMillis();
        try{
            Response<JSONObject> response = Lite.api.tokenQiniuImPictureBucket(tokenUrl,time);
            if (response.isSuccessful()) {
                final JSONObject res = response.body();
                int code = res.getInteger("code");
                if(code == 200){
                    JSONObject data = res.getJSONObject("data");
                    if(data != null){
                        String token = data.getString("uptoken");
                        if(!TextUtils.isEmpty(token)){
                            this.fileZoneEngine.setToken(token);
                        }
                        L.i(TAG,"token =1");
                    }
                }else{
                    timeServicePost(tokenUrl,response);
                }
            }else{
                L.i(TAG,"token =0");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Makes exactly one retry, and skips it when the response has no Date header. The retry's
     * outcome is not checked further.
     */
    private void timeServicePost(String tokenUrl, Response<JSONObject> response) {
        try{
            Headers headers = response.headers();
            Date date = headers.getDate("Date");
            if(date != null){
                long time = date.getTime();
                Response<JSONObject> response2 = Lite.api.tokenQiniuImPictureBucket(tokenUrl, time);
                if (response2.isSuccessful()) {
                    final JSONObject res = response2.body();
                    int code = res.getInteger("code");
                    if(code == 200){
                        JSONObject data = res.getJSONObject("data");
                        if(data != null){
                            String token = data.getString("uptoken");
                            if(!TextUtils.isEmpty(token)){
                                this.fileZoneEngine.setToken(token);
                            }
                            L.i(TAG,"token =2");
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
