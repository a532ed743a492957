/*
 * Fetches a lesson card page address from a card API on a background task and keeps a
 * ready-to-launch Intent for a hybrid web activity in static state. openCardCollecting launches
 * that Intent later, but only if a card was saved and the local clock minute falls in one of two
 * windows. HAS and card_intent are shared by all three entry points: runApiAsyn with _save true
 * sets them, and both openCardCollecting and clear reset them. runApiAsyn must have finished its
 * request before openCardCollecting is called, or nothing opens and the state is simply discarded.
 */
package com.cytetor.live.card;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.env.EnvApi;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

import drl.arch.hybrid.api.PageOption;

import java.util.Calendar;

import retrofit2.Response;

public class CardCompat {

    /**
     * Set true only by runApiAsyn after a successful response when saving; every
     * openCardCollecting call and clear set it back to false.
     */
    private static boolean HAS = false;

    /**
     * Template built by runApiAsyn; openCardCollecting starts a copy of it and then drops it.
     */
    private static Intent card_intent;

    public static boolean isEndOfCourse() {

        L.i("CardCompat", "isEndOfCourse");

        // Uses the device's default time zone, so the windows follow local wall-clock minutes.
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        L.i("CardCompat", "minute=" + minute);

        // Calendar.MINUTE is 0–59, so the windows are minutes 23–30 and 53–59; for example, 10:27
        // returns true and 10:31 returns false.
        if (minute >= 23 && minute <= 30) {
            return true;
        }

        if (minute >= 53 && minute <= 60) {
            return true;
        }

        return false;

    }

    /**
     * Launches the saved card at most once, then always discards the saved state. A card that
     * arrives outside the time window is lost, not kept for a later call. Synchronized on the
     * class, so overlapping calls run one after another.
     */
    public static synchronized void openCardCollecting(Activity activity) {

        L.i("CardCompat", StringCompat.string(" openCardCollecting-->HAS=", HAS));

        if (HAS && null != card_intent && isEndOfCourse()) {

            try {
                // Starts a copy, so the launch does not depend on the template that is set to null
                // just below.
                Intent intent = new Intent(card_intent);
                HAS = false;
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                String description = StringCompat.exceptionString(e);
                String message = StringCompat.string(card_intent, " ", description);
                Lite.reportEvent(LogEventCompat.buildError("CardError", message));
            } catch (Exception e) {
                String description = StringCompat.exceptionString(e);
                String message = StringCompat.string(card_intent, " ", description);
                Lite.reportEvent(LogEventCompat.buildError("CardError", message));
            }

        }

        // Runs whether or not a launch happened, including when the time check failed.
        HAS = false;
        card_intent = null;

    }

    public static void clear() {

        L.i("CardCompat", "clear");

        HAS = false;
        card_intent = null;

    }

    /**
     * Returns at once without a request when there is no account. Otherwise it posts the request
     * to Lite.task and returns before the request completes. With _save false a valid response is
     * only logged, and the saved state is left as it is.
     */
    public static void runApiAsyn(final String lesson_id, final String student_id, final boolean _save) {

        L.i("CardCompat", StringCompat.string("runApiAsyn-START->HAS=", HAS));

        // EnvMode.envUri picks between the test and production card hosts.
        final String _apiHost = EnvMode.envUri(EnvApi.URL_CARD_TEST, EnvApi.URL_CARD);

        final AccountItem _account = AccountCompat.getAccountItem();
        if (null == _account) {
            return;
        }

        Lite.task.post(new Runnable() {
            @Override
            public void run() {

                try {

                    // This call blocks, which is why it runs inside the posted task; any exception
                    // here, including a network failure, is caught below and only printed.
                    Response<JSONObject> response = Lite.api.lesionLotCard(_apiHost, lesson_id, student_id, _account.getUniacid());
                    L.i("CardCompat", StringCompat.string("code=", response.code()));
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = response.body();
                        if (null != jsonObject) {
                            L.i("CardCompat", jsonObject.toJSONString());
                            int code = jsonObject.getIntValue("code");
                            // Needs the HTTP call to succeed, the body "code" to be 200, and the
                            // data to have state 200 and a non-empty url; if any of these fails,
                            // the saved state is untouched.
                            if (code == 200) {
                                jsonObject = jsonObject.getJSONObject("data");
                                if (null != jsonObject) {
                                    String url = jsonObject.getString("url");
                                    int state = jsonObject.getIntValue("state");
                                    if (!TextUtils.isEmpty(url) && state == 200) {

                                        if (_save) {

                                            // HAS is set before card_intent is assigned below, and
                                            // openCardCollecting needs both to be set before it
                                            // launches anything.
                                            HAS = true;

                                            // These defaults are set before readPageData, so
                                            // fields in the response data can override them.
                                            PageOption option = new PageOption();
                                            option.hideTitleBar = true;
                                            option.swipeBack = false;
                                            option.canGoBack = false;

                                            PageOption.readPageData(jsonObject, option);

                                            Intent intent = new Intent();
                                            // Only "landscape" selects HybridHorizontalActivity;
                                            // "portrait", a missing value or any other value uses
                                            // HybridWebActivity.
                                            if (TextUtils.equals(option.screen, "portrait")) {
                                                intent.setClassName(AppConf.pkg, "drl.arch.hybrid.ui.HybridWebActivity");
                                            } else if (TextUtils.equals(option.screen, "landscape")) {
                                                intent.setClassName(AppConf.pkg, "drl.arch.hybrid.ui.HybridHorizontalActivity");
                                            } else {
                                                intent.setClassName(AppConf.pkg, "drl.arch.hybrid.ui.HybridWebActivity");
                                            }

                                            intent.putExtra(Keys.KEY_URL, url);
                                            intent.putExtra(Keys.KEY_CAN_GOBACK, option.canGoBack);
                                            intent.putExtra(Keys.KEY_HIDE_TITLEBAR, option.hideTitleBar);
                                            intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, option.titleBarColor);
                                            intent.putExtra(Keys.KEY_STATUS_BAR_COLOR, option.statusbarColor);
                                            intent.putExtra(Keys.KEY_SWIPE_BACK, option.swipeBack);

                                            if (!TextUtils.isEmpty(option.title)) {
                                                intent.putExtra(Keys.KEY_TITLE, option.title);
                                            }

                                            // CLEAR_TOP reuses an existing instance of the target
                                            // activity and finishes the activities above it.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            card_intent = intent;

                                        }

                                        L.i("CardCompat", StringCompat.string(" runApiAsyn--url:", url));

                                    }
                                }
                            }
                        }
                    } else {
                        L.i("CardCompat", StringCompat.string(" runApiAsyn--error:", response.errorBody().string()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                L.i("CardCompat", StringCompat.string(" runApiAsyn-END->HAS=", HAS));

            }
        });

    }

}
