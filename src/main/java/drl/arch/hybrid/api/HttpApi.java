/*
 * Queues HTTP requests from the hybrid page on two HttpTask worker threads and turns JSON
 * parameters into an OkHttp form body or a string map. asynPost creates both workers on its first
 * call. Static fields keep them for every later call, and a shared flag switches requests between
 * them.
 */
package drl.arch.hybrid.api;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.DataUtil;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.NetworkUtil;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.api.task.HttpTask;
import drl.arch.hybrid.cordova.JSCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;

public class HttpApi implements JsPlugin{

    public static String TAG = "OKHTTP-API";
    public static String RegisterName = "okhttp";

    private static HttpTask mFirstTask;    //工作线程1
    private static HttpTask mSecondTask;
    // 交替分配请求到两个工作线程
    private static AtomicBoolean mFirst = new AtomicBoolean(false);

    /**
     * Returns null when params is null or has no keys. Otherwise the body starts with an apptime
     * field and then has one field per key, skipping keys whose value reads as null, so {a:1,
     * b:null} gives apptime and a=1.
     */
    public static FormBody buildFormBody(JSONObject params){
        FormBody.Builder builder = null;
        if(null != params){
            Set<String> set = params.keySet();
            if(set != null && set.size() > 0){
                builder = new FormBody.Builder();
                builder.add("apptime", DataUtil.makeTimeDay());
                for(String key: set){
                    String value = params.getString(key);
                    if(value != null)
                        builder.add(key, value);
                }
            }
        }
        if(null != builder){
            return builder.build();
        }
        return null;
    }

    /**
     * Unlike buildFormBody, this keeps null values as entries, adds no apptime, and returns an
     * empty map instead of null when params is null.
     */
    public static Map<String, String> buildMap(JSONObject params){
        Map<String, String> requestMap = new HashMap<>(10);
        if(null != params){
            Set<String> set = params.keySet();
            for(String key: set){
                String value = params.getString(key);
                requestMap.put(key, value);
            }
        }
        return requestMap;
    }

    public static void asynPost(HybridInterface hybrid, final String params, JSCallback callback){
        // The hid built from "I" and the current millisecond time goes to the worker with the
        // request, so two calls in the same millisecond share one hid.
        String hid = StringCompat.string("I", System.currentTimeMillis());
        L.i(TAG, " ASYN POST->", params, " , HID=", hid);
        // Network state is only logged, and the request is queued whatever it reports.
        boolean networkStatus = NetworkUtil.isNetworkConnected(Lite.getContext());
        L.i(TAG, StringCompat.string(" Network->", networkStatus));
        // A failed creation or start is swallowed, which leaves the field null so that the next
        // call tries again.
        if(null == mFirstTask){
            try {
                mFirstTask = new HttpTask("HttpTask-1");
                mFirstTask.start();
            } catch (Exception e){

            } catch (OutOfMemoryError e){

            }
        }
        if(null == mSecondTask){
            try {
                mSecondTask = new HttpTask("HttpTask-2");
                mSecondTask.start();
            } catch (Exception e){

            } catch (OutOfMemoryError e){

            }
        }
        // mFirst starts false, so the first request goes to HttpTask-2 and sets the flag, and the
        // second goes to HttpTask-1 and clears it, giving 2,1,2,1. When the second worker is
        // missing, its turn falls to the first.
        if(mFirst.get()){
            mFirstTask.postTask(params, callback, hid);
            mFirst.set(false);
        } else {
            if(null != mSecondTask){
                mSecondTask.postTask(params, callback, hid);
            } else {
                mFirstTask.postTask(params, callback, hid);
            }
            mFirst.set(true);
        }
    }
}
