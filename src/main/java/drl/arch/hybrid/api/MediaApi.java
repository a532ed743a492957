/*
 * Plays a teacher's audio clip from the web page in a native AudioPanel overlay. playTeacherAudio
 * parses the teacher entry and, when it has no audio, shows an error toast and returns. Otherwise
 * it builds the avatar and audio URIs, registers the panel with the hosting CordovaActivity and
 * shows it over the page's home layout.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quavovo.bean.entity.TeachersEntity;
import com.quavovo.framework.Lite;
import com.quavovo.framework.compat.UriCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.media.AudioPanel;
import drl.arch.hybrid.ui.CordovaActivity;

public class MediaApi implements JsPlugin {

    public static String RegisterName = "media";

    public static void playTeacherAudio(HybridInterface h5Interface, String json, JSCallback jsonCallback) {
        L.i(RegisterName, "playTeacherAudio->", json);
        TeachersEntity mResult = JSON.parseObject(json, TeachersEntity.class);
        final Activity activityRef = h5Interface.getActivity();
        // When there is no audio, the toast appears only if an activity is present, and success is
        // still reported.
        if (TextUtils.isEmpty(mResult.getAudio())) {
            if (activityRef != null) {
                Toast.makeText(activityRef, R.string.player_error_v2, Toast.LENGTH_LONG).show();
            }
            jsonCallback.applySuccess();
            return;
        }
        // The default avatar resource is passed alongside the entity's avatar value.
        Uri head = UriCompat.parseTeacherAvatarUri(
                UriCompat.buildTeacherAvatarDefault(Lite.getContext(), R.mipmap.ic_user_avator)
                , mResult.getAvatar());

        String url = UriCompat.parseTeacherAudio(mResult.getAudio());
        AudioPanel mPanel = new AudioPanel(activityRef, url, head);

        // Registering the panel through addDisposable ties it to the hosting CordovaActivity; any
        // other host skips this step.
        if (activityRef != null) {
            if (activityRef instanceof CordovaActivity) {
                ((CordovaActivity) activityRef)
                        .addDisposable(mPanel);
            }
        }

        View homeLayout = activityRef.findViewById(R.id.home_layout);
        // If the layout has no home_layout view, the panel is anchored to the window's decor view.
        if (homeLayout == null) {
            homeLayout = activityRef.getWindow().getDecorView();
        }
        mPanel.show(homeLayout);
        jsonCallback.applySuccess();
    }
}
