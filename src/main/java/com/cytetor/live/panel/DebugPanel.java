/*
 * Implements a debug-only panel with two jobs: test buttons that push RTC and head-visibility
 * events through LiveRtcApi, and four seek bars that set the position and size of a video layout
 * elsewhere in the window. createView finds and wires every view but leaves the panel hidden.
 * acceptView later shows it only when AppConf.debug is true, so createView must run first. Bar
 * changes flow through updateVideoSizeInfo, which writes the layout params and a text readout. The
 * mStartTracking flag, shared by the three SeekBar callbacks, holds back updates while a finger is
 * dragging.
 */
package com.cytetor.live.panel;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.R;
import com.cytetor.live.hybrid.api.LiveRtcApi;
import com.cytetor.live.module.Data;
import com.cytetor.rtc.listener.IRtcVideoListener;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.clean.DestroyException;
import com.quavovo.framework.compat.ViewsCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class DebugPanel extends Panel implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private View show_debug, debug_body_layout, debug_grid_layout, debug_video_xy, debug_video_wh;
    /**
     * rts_phone_video_layout is looked up from the window's root view rather than inside mView,
     * and it is the only view whose geometry this panel changes.
     */
    private View rts_phone_video_layout, mView;
    private String TAG = "DebugPanel";
    /**
     * Holds the eight test buttons wired in createView so that onDestroy can pass them to
     * ViewsCompat.destroy as a group.
     */
    private List<View> mViewList = new ArrayList<>();
    private SeekBar seekBarX, seekBarY, seekBarWidth, seekBarHeight;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while it is set,
     * onProgressChanged skips the layout update.
     */
    private boolean mStartTracking = false;
    private TextView tv_debug_video_size;

    @Override
    public void acceptView() {
        L.i(TAG, "acceptView");
        if (mView != null) {
            if (AppConf.debug) {
                mView.setVisibility(View.VISIBLE);
            } else {
                mView.setVisibility(View.GONE);
            }
        }
    }

    public DebugPanel(Data data, com.cytetor.live.module.Module module, View rootView) {
        super(data, module, rootView);
    }

    @Override
    public void acceptLive() {
        L.i(TAG, "acceptLive");
    }

    @Override
    public void onDestroy() throws DestroyException {
        super.onDestroy();
        ViewsCompat.destroy(show_debug, debug_body_layout,
                mView);
        ViewsCompat.destroy(mViewList);
    }

    @Override
    public void createView() {
        L.i(TAG, "createView");
        // The panel starts GONE whatever the build type; only acceptView can make it visible.
        mView = findViewById(R.id.debug_layout);
        if (mView != null) {
            mView.setVisibility(View.GONE);
            debug_body_layout = mView.findViewById(R.id.debug_body_layout);
            debug_video_xy = ViewsCompat.fsol(mView, R.id.debug_video_xy, null);
            debug_video_wh = ViewsCompat.fsol(mView, R.id.debug_video_wh, null);
            show_debug = ViewsCompat.fsol(mView, R.id.btn_test_show_debug, this);
            // The button ids whose clicks are all routed to onClick below, where each id selects a
            // branch.
            Integer[] ids = new Integer[]{R.id.btn_test_video_to_audio, R.id.btn_test_audio_to_video,
                    R.id.btn_test_show_all_head, R.id.btn_test_hide_all_head,
                    R.id.btn_test_show_student_head, R.id.btn_test_hide_student_head,
                    R.id.btn_test_show_teacher_head, R.id.btn_test_hide_teacher_head};
            debug_grid_layout = ViewsCompat.find(mView, R.id.debug_grid_layout);
            List<View> mViewList1 = ViewsCompat.fsoLAsList(mView, this, ids);
            if (!mViewList1.isEmpty()) {
                mViewList.addAll(mViewList1);
            }
            tv_debug_video_size = ViewsCompat.find(mView, R.id.tv_debug_video_size);
            // Searched from mView's root view because the video layout sits outside the debug
            // layout; if it is absent, updateVideoSizeInfo only updates the text.
            rts_phone_video_layout = ViewsCompat.find(mView.getRootView(), R.id.include_rts_phone_video_layout);
            seekBarX = ViewsCompat.find(mView, R.id.seekbar_video_x);
            seekBarY = ViewsCompat.find(mView, R.id.seekbar_video_y);
            seekBarWidth = ViewsCompat.find(mView, R.id.seekbar_video_w);
            seekBarHeight = ViewsCompat.find(mView, R.id.seekbar_video_h);
            if (seekBarX != null) {
                // The x bar ranges from 0 to the screen height, and the y bar below ranges from 0
                // to the screen width; their progress becomes left and top margins.
                seekBarX.setMax(ScreenUtil.screenHeight);
                seekBarX.setOnSeekBarChangeListener(this);
            }
            if (seekBarY != null) {
                seekBarY.setMax(ScreenUtil.screenWidth);
                seekBarY.setOnSeekBarChangeListener(this);
            }
            // The width bar's maximum and starting progress are the same 200dp converted value, so
            // it starts at full size and can only be dragged smaller.
            int min = ScreenUtil.dip2px(200f);
            if (seekBarWidth != null) {
                seekBarWidth.setMax(min);
                seekBarWidth.setProgress(min);
                seekBarWidth.setOnSeekBarChangeListener(this);
            }
            if (seekBarHeight != null) {
                // The height bar ranges up to the shorter screen side and starts there; for
                // example, a 1080 by 2340 screen gives a maximum and initial height of 1080.
                seekBarHeight.setMax(Math.min(ScreenUtil.screenHeight, ScreenUtil.screenWidth));
                seekBarHeight.setProgress(seekBarHeight.getMax());
                seekBarHeight.setOnSeekBarChangeListener(this);
            }
            if (debug_video_xy != null) {
                debug_video_xy.setVisibility(View.VISIBLE);
            }
            if (debug_video_wh != null) {
                debug_video_wh.setVisibility(View.VISIBLE);
            }
            // Applying the initial bar values here means the video layout takes the debug geometry
            // as soon as the view is created in a debug build, not only after the first drag.
            if (AppConf.debug) {
                updateVideoSizeInfo();
            }
        }
    }

    private void updateVideoSizeInfo() {
        // A missing bar counts as 0, so that dimension gets a margin or size of 0 instead of
        // failing.
        int offsetX = seekBarX != null ? seekBarX.getProgress() : 0;
        int offsetY = seekBarY != null ? seekBarY.getProgress() : 0;
        int offsetW = seekBarWidth != null ? seekBarWidth.getProgress() : 0;
        int offsetH = seekBarHeight != null ? seekBarHeight.getProgress() : 0;
        showDebugVideoSize(StringCompat.string("x=", offsetX, " y=", offsetY,
                " width=", offsetW, " height=", offsetH));
        if (rts_phone_video_layout != null) {
            // The cast assumes the video layout's parent gives it RelativeLayout params; the four
            // bar values replace the left margin, top margin, width and height, and
            // setLayoutParams applies them.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rts_phone_video_layout.getLayoutParams();
            layoutParams.leftMargin = offsetX;
            layoutParams.topMargin = offsetY;
            layoutParams.width = offsetW;
            layoutParams.height = offsetH;
            rts_phone_video_layout.setLayoutParams(layoutParams);
            L.i2(TAG, "updateVideo->x=", offsetX, ",y=", offsetY);
        }
    }

    private void showDebugVideoSize(String sizeInfo) {
        // The label is shown on first use and is not hidden again here; its visibility is checked
        // first so it is set only when it changes.
        if (tv_debug_video_size != null) {
            tv_debug_video_size.setText(sizeInfo);
            if (tv_debug_video_size.getVisibility() != View.VISIBLE) {
                tv_debug_video_size.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.btn_test_show_debug) {
            // Toggles the body; each time it opens, the grid of test buttons is shown only when
            // the x bar is at 5 or below, for example x=3 shows the grid and x=6 hides it.
            if (debug_body_layout.getVisibility() == View.GONE) {
                debug_body_layout.setVisibility(View.VISIBLE);
                int offsetX = seekBarX != null ? seekBarX.getProgress() : 0;
                if (debug_grid_layout.getVisibility() != (offsetX > 5 ? View.GONE : View.VISIBLE)) {
                    debug_grid_layout.setVisibility(offsetX > 5 ? View.GONE : View.VISIBLE);
                }
            } else {
                debug_body_layout.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.btn_test_video_to_audio) {
            // Sends a videoToAudio event to the web side with local video on and remote video off,
            // then tells the RTC video listener that the remote stream became audio-only.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("videoLocal", true);
            jsonObject.put("videoRemote", false);
            final JSONObject jsonObject1 = LiveRtcApi
                    .buildSendJSONObject("videoToAudio", getData().isPad, jsonObject);
            LiveRtcApi.onRtcEventToWeb(jsonObject1);
            if (getModule() != null && getModule().rtcEngine != null) {
                IRtcVideoListener rtcVideoListener = getModule().rtcEngine.getRtcVideoListener();
                if (rtcVideoListener != null) {
                    rtcVideoListener.onRemoteToAudioOnly(11,
                            true);
                }
            }
        } else if (viewId == R.id.btn_test_audio_to_video) {
            // Mirrors the branch above: both video flags are true and the RTC listener is told
            // audio-only is false.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("videoLocal", true);
            jsonObject.put("videoRemote", true);
            final JSONObject jsonObject1 = LiveRtcApi
                    .buildSendJSONObject("audioToVideo", getData().isPad, jsonObject);
            LiveRtcApi.onRtcEventToWeb(jsonObject1);
            if (getModule() != null && getModule().rtcEngine != null) {
                IRtcVideoListener rtcVideoListener = getModule().rtcEngine.getRtcVideoListener();
                if (rtcVideoListener != null) {
                    rtcVideoListener.onRemoteToAudioOnly(11,
                            false);
                }
            }
        } else if (viewId == R.id.btn_test_show_all_head) {
            // The six head buttons differ only in the event name; each builds an event with no
            // payload and passes its JSON text to LiveRtcApi.onWebEventToApp, with null for the
            // other two arguments.
            JSONObject object = LiveRtcApi
                    .buildSendJSONObject("showAllHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, object.toJSONString(), null);
        } else if (viewId == R.id.btn_test_hide_all_head) {
            JSONObject object = LiveRtcApi
                    .buildSendJSONObject("hideAllHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, object.toJSONString(), null);
        } else if (viewId == R.id.btn_test_show_student_head) {
            JSONObject object = LiveRtcApi
                    .buildSendJSONObject("showStudentHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, object.toJSONString(), null);
        } else if (viewId == R.id.btn_test_hide_student_head) {
            JSONObject object = LiveRtcApi
                    .buildSendJSONObject("hideStudentHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, object.toJSONString(), null);
        } else if (viewId == R.id.btn_test_show_teacher_head) {
            JSONObject object = LiveRtcApi
                    .buildSendJSONObject("showTeacherHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, object.toJSONString(), null);
        } else if (viewId == R.id.btn_test_hide_teacher_head) {
            JSONObject object = LiveRtcApi
                    .buildSendJSONObject("hideTeacherHead", getData().isPad, null);
            LiveRtcApi.onWebEventToApp(null, object.toJSONString(), null);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        L.i2(TAG, "onProgressChanged->fromUser=", fromUser);
        // Only user changes made outside a drag apply at once, such as a tap on the track; while a
        // drag is in progress, the update waits for onStopTrackingTouch.
        if (fromUser) {
            if (!mStartTracking) {
                updateVideoSizeInfo();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        L.i2(TAG, "onStartTrackingTouch");
        mStartTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears the flag before updating, so the layout takes the final position reached by the
        // drag in a single update.
        L.i2(TAG, "onStopTrackingTouch");
        mStartTracking = false;
        updateVideoSizeInfo();
    }
}
