/*
 * Sizes the AI live screen so its main panel keeps a width-to-height ratio of about 1.8. The panel
 * is split into a web part, its length divided by 1.33 (about three quarters), and a media part
 * that takes the rest. setupLayout sizes an activity's panels from the long and short screen
 * sides, while setupVideoDialog and setupVideoLayout work from the raw display width and height. A
 * screen at least 1.8 times wider than tall keeps its full short side and narrows the long one; a
 * narrower screen keeps its full long side and shortens the other. Views that are not found are
 * skipped, and the computed sizes are logged.
 */
package com.quavovo.ailive;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.SystemUtil;

public class AiSizeCompat {
    private static final String TAG = "AiSizeCompat";

    public static void setupLayout(Activity activity) {
        StringBuffer info = new StringBuffer();
        info.append(SystemUtil.getDeviceInfo());
        info.append(", Orientation=").append(activity.getRequestedOrientation()).append(" , sWidth=");
        ViewGroup sessionLayout = (ViewGroup) activity.findViewById(R.id.session_layout);
        ViewGroup rightLayout = (ViewGroup) activity.findViewById(R.id.alivie_right_layout);
        ViewGroup webLayout = (ViewGroup) activity.findViewById(R.id.ailive_webview_layout);
        DisplayMetrics dm;
        TextView debugInfoTv = (TextView) activity.findViewById(R.id.tv_debug_size);
        int sWidth;
        int sHeight;
        // With a navigation bar the real display size is read, which includes the system bar area
        // that display metrics may leave out.
        if (SystemUtil.checkDeviceHasNavigationBar(activity)) {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
            Log.e(TAG, "x=" + point.x + ",y=" + point.y);
            sWidth = point.x;
            sHeight = point.y;
        } else {
            dm = activity.getResources().getDisplayMetrics();
            sWidth = dm.widthPixels;
            sHeight = dm.heightPixels;
        }
        info.append(sHeight);
        info.append(",sHeight=").append(sWidth);

        // Taking the max and min makes the result the same in either orientation.
        float sw = Math.max(sHeight, sWidth);
        float sh = Math.min(sHeight, sWidth);
        L.i(TAG, "sw=", sw, " ,sh=", sh);
        // Here width holds the short side and height the long side; below they are applied as
        // layout height and layout width.
        int width = (int) sh;
        int height = (int) sw;
        float var = sw / sh;
        System.out.println("var->" + var);

        // For 2400x1080, var is about 2.22, so height becomes (int)(1080 / 0.55) = 1963 and width
        // stays 1080; for 1920x1200, var is 1.6, so width becomes (int)(1920 / 1.8) = 1066 and
        // height stays 1920.
        if (var >= 1.8f) {
            height = (int) ((sh) / 0.55f);
        } else {
            width = (int) (sw / 1.8f);
        }
        // With height 1963, the web part is (int)(1963 / 1.33) = 1475 and the media part gets 488.
        int webWidth = (int) (height / 1.33f);
        int mediaWidth = height - webWidth;
        if (sessionLayout != null) {
            sessionLayout.getLayoutParams().height = width;
            sessionLayout.getLayoutParams().width = height;
        }

        if (rightLayout != null) {
            rightLayout.getLayoutParams().height = width;
            rightLayout.getLayoutParams().width = mediaWidth;
        }
        if (webLayout != null) {
            webLayout.getLayoutParams().width = webWidth;
            webLayout.getLayoutParams().height = width;
        }
        info.append(",\npanelSize=").append(height);
        info.append("x").append(width);

        info.append(",\nwebPanel=").append(webWidth);
        info.append("x").append(width);

        info.append(",mediaPanel=").append(mediaWidth);
        info.append("x").append(width);

        if (debugInfoTv != null) {
            debugInfoTv.setText(info.toString());
        }
        L.i(TAG, "info->", info.toString());
    }

    /**
     * Returns {width, height} for the video dialog from display metrics without swapping sides, so
     * a portrait screen, whose var is below 1.8, gets its full width and a height of width / 1.8;
     * 2400x1080 gives {1963, 1080}.
     */
    public static int[] setupVideoDialog(Activity activity) {
        int[] size = new int[2];
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int sHeight = dm.heightPixels;
        int sWidth = dm.widthPixels;
        float sw = sWidth;
        float sh = sHeight;
        int width;
        int height;
        float var = sw / sh;
        System.out.println("var->" + var);
        if (var >= 1.8f) {
            width = (int) (sh / 0.55f);
            height = (int) sh;
        } else {
            width = (int) sw;
            height = (int) ((sw) / 1.8f);
        }
        size[0] = width;
        size[1] = height;
        return size;
    }

    public static void setupVideoLayout(Activity activity, View fragmentView) {
        StringBuffer info = new StringBuffer();
        info.append("sWidth=");
        ViewGroup dialogVideo = (ViewGroup) fragmentView.findViewById(R.id.ailive_dialog_video);
        ViewGroup rightLayout = (ViewGroup) fragmentView.findViewById(R.id.video_right_layout);
        ViewGroup webLayout = (ViewGroup) fragmentView.findViewById(R.id.texture_video_layout);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int sHeight = dm.heightPixels;
        int sWidth = dm.widthPixels;
        info.append(sWidth);
        info.append(",sHeight=").append(sHeight);

        int width;
        int height;
        float sw = sWidth;
        float sh = sHeight;
        float var = sw / sh;
        System.out.println("var->" + var);
        // Same size rule as setupVideoDialog.
        if (var >= 1.8f) {
            width = (int) (sh / 0.55f);
            height = (int) sh;
        } else {
            width = (int) sw;
            height = (int) ((sw) / 1.8f);
        }
        // Unlike setupLayout, the split runs along width; width 1963 gives a 1475 web part and a
        // 488 media part.
        int webWidth = (int) (width / 1.33f);
        int mediaWidth = width - webWidth;

        if (dialogVideo != null) {
            dialogVideo.getLayoutParams().height = height;
            dialogVideo.getLayoutParams().width = width;
        }

        if (rightLayout != null) {
            rightLayout.getLayoutParams().height = height;
            rightLayout.getLayoutParams().width = mediaWidth;
        }

        if (webLayout != null) {
            webLayout.getLayoutParams().width = webWidth;
            webLayout.getLayoutParams().height = height;
        }
        info.append(",\npanelSize=").append(width);
        info.append("x").append(height);

        info.append(",\nwebPanel=").append(webWidth);
        info.append("x").append(height);

        info.append(",mediaPanel=").append(mediaWidth);
        info.append("x").append(height);

        L.i(TAG, "info->", info.toString());
    }
}
