/*
 * Flattens ResItems entries into strings by pairing each entry's name with each of its items. It
 * does this for all entries, or only for those whose talk time lies within five minutes of now,
 * and it can check whether any entry falls in that window.
 */
package com.quavovo.framework.retrofit;

import com.quavovo.bean.entity.ResItems;
import com.quavovo.framework.util.DataUtil;
import com.quavovo.framework.util.StringCompat;

import java.util.ArrayList;
import java.util.List;

public class ResItemCompat {

    public static List<String> buildFiveUrlList(List<ResItems> resItems){
        List<String> urls = new ArrayList<>();
        for (ResItems i : resItems) {
            List<String> s = i.getItem();
            long talktime = DataUtil.foramtPHPTime(i.getTalktime());
            // The window is 5*60*1000 = 300000 ms on either side of the current time because abs
            // is taken, so a talk time four minutes in the future also passes.
            if((Math.abs(talktime-System.currentTimeMillis()))<=5*60*1000) {
                if(s!=null&&!s.isEmpty()) {
                    urls.addAll(buildUrl(i.getName(),s));
                }
            }
        }
        return urls;
    }

    public static List<String> buildUrlList(List<ResItems> resItems){
        List<String> urls = new ArrayList<>();
        for (ResItems i : resItems) {
            List<String> s = i.getItem();
            if(s!=null&&!s.isEmpty()) {
                urls.addAll(buildUrl(i.getName(), s));
            }
        }
        return urls;
    }

    private static List<String> buildUrl(String index, List<String> items){
        List<String> urls = new ArrayList<>();
        for (String item : items) {
            // For a name "a" with items ["x","y"] this yields two strings, one per item, each
            // built by StringCompat.string from the name and then the item.
            urls.add(StringCompat.string(new String[]{index, item}));
        }
        return urls;
    }
    public static boolean inFiveMinutes(List<ResItems> resItems) {
        // Null or empty input yields false without touching DataUtil.
        if(resItems != null && !resItems.isEmpty()) {
            for (ResItems i : resItems) {
                long talktime = DataUtil.foramtPHPTime(i.getTalktime());
                if (Math.abs(talktime - System.currentTimeMillis()) <= 5 * 60 * 1000)
                    return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }else{
            return Boolean.FALSE;
        }
    }
}
