/*
 * Builds a developer panel that is shown only when AppConf.debug is set and that imitates web-page
 * commands by assembling a JSON object with a "type" key and handing it, its text and the same
 * type string to route.onRouteHtmlToAppReceiveCommand. A load button preloads sound effects from
 * the downloader's sound list into the module's Audio, and the returned ids are stored and spread
 * over the sound buttons by updateSoundButton, after which each sound button toggles its effect.
 * In debug mode the stage also listens for sound levels from the route and shows the latest value.
 * onDestroy detaches the click listeners it set and drops the sound button list.
 */
package com.quavovo.ailive.module.panel.impl;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.R;
import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.media.Audio;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.panel.Stage;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.compat.ViewsCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.result.SoundItem;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;

import java.util.ArrayList;
import java.util.List;

public class DebugStageImpl extends Stage implements View.OnClickListener, OnAudioFrameListener {

    private View mView;

    /**
     * 调试面板
     */
    private View debug_body_layout;

    private View show_debug;
    private View show_tips;
    private View show_action_tips;
    private View layout_color;
    private View start_audiolevel;
    private View stop_audiolevel;
    private TextView tv_audio_level;

    private View play_music;
    private View stop_music;
    private View play_video;
    private View play_svga_excellent;
    private View play_svga_missed;
    private View play_svga_nicetry;
    private View btn_test_svga_play_min;

    private View btn_test_load_sound;
    private View btn_test_release_sound;
    private View btn_test_stop_sound;
    /**
     * Holds the sound buttons in ids_sounds order, skipping any not found; index i here pairs with
     * index i in soundIds.
     */
    private List<View> btn_sound_list = new ArrayList<>();

    /**
     * Fifteen button ids, so at most fifteen preloaded effects can get a button.
     */
    int[] ids_sounds = new int[]{
            R.id.btn_test_sound_1,
            R.id.btn_test_sound_2,
            R.id.btn_test_sound_3,
            R.id.btn_test_sound_4,
            R.id.btn_test_sound_5,

            R.id.btn_test_sound_6,
            R.id.btn_test_sound_7,
            R.id.btn_test_sound_8,
            R.id.btn_test_sound_9,
            R.id.btn_test_sound_10,

            R.id.btn_test_sound_11,
            R.id.btn_test_sound_12,
            R.id.btn_test_sound_13,
            R.id.btn_test_sound_14,
            R.id.btn_test_sound_15};

    public DebugStageImpl(AiData data, AiModule module, View layout) {
        super(data, module, layout);
    }

    /**
     * Background colors cycled by the layout-color button.
     */
    private int[] colors = new int[]{Color.WHITE, Color.YELLOW, Color.RED, Color.GREEN};
    /**
     * Starts at 0, but the first tap increments before use, so it shows yellow; after green (index
     * 3) it wraps to white.
     */
    private int colorIndex = 0;

    @Override
    public void createView() {

        mView = findViewById(R.id.debug_layout);
        if (mView != null) {

            // Only debug mode shows the panel and subscribes to sound levels; the buttons below
            // are still looked up either way.
            if (AppConf.debug) {
                mView.setVisibility(View.VISIBLE);
                getModule().route.setDebugOnAudioFrameListener(this);
            } else {
                mView.setVisibility(View.GONE);
            }

            debug_body_layout = mView.findViewById(R.id.debug_body_layout);
            tv_audio_level = (TextView) mView.findViewById(R.id.tv_debug_audiolevel);

            // Each call passes the panel, a button id and this stage as click listener; the
            // returned views are kept so onDestroy can hand them to ViewsCompat.destroy.
            show_debug = ViewsCompat.fsol(mView, R.id.btn_test_show_debug, this);
            show_tips = ViewsCompat.fsol(mView, R.id.btn_test_show_tips, this);
            show_action_tips = ViewsCompat.fsol(mView, R.id.btn_test_show_action_tips, this);
            layout_color = ViewsCompat.fsol(mView, R.id.btn_layout_color, this);
            start_audiolevel = ViewsCompat.fsol(mView, R.id.btn_test_start_audiolevel, this);
            stop_audiolevel = ViewsCompat.fsol(mView, R.id.btn_test_stop_audiolevel, this);

            play_music = ViewsCompat.fsol(mView, R.id.btn_test_play_music, this);
            stop_music = ViewsCompat.fsol(mView, R.id.btn_test_stop_music, this);
            play_video = ViewsCompat.fsol(mView, R.id.btn_test_play_video, this);
            play_svga_excellent = ViewsCompat.fsol(mView, R.id.btn_test_svga_play_excellent, this);
            play_svga_missed = ViewsCompat.fsol(mView, R.id.btn_test_svga_play_missed, this);
            play_svga_nicetry = ViewsCompat.fsol(mView, R.id.btn_test_svga_play_nicetry, this);
            btn_test_svga_play_min = ViewsCompat.fsol(mView, R.id.btn_test_svga_play_min, this);

            btn_test_load_sound = ViewsCompat.fsol(mView, R.id.btn_test_load_sound, this);
            btn_test_release_sound = ViewsCompat.fsol(mView, R.id.btn_test_release_sound, this);
            btn_test_stop_sound = ViewsCompat.fsol(mView, R.id.btn_test_stop_sound, this);

            for (int i = 0; i < ids_sounds.length; i++) {

                // Sound buttons get soundListener rather than this stage, so their taps play or
                // stop effects instead of reaching onClick.
                View btn_sound = ViewsCompat.fsol(mView, ids_sounds[i], soundListener);
                if (btn_sound != null) {
                    btn_sound_list.add(btn_sound);
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The list is nulled afterwards, and this check keeps a second onDestroy from failing on
        // it.
        if (btn_sound_list != null) {

            for (int i = 0, size = btn_sound_list.size(); i < size; i++) {
                btn_sound_list.get(i).setOnClickListener(null);
            }
            btn_sound_list.clear();
            btn_sound_list = null;
        }

        ViewsCompat.destroy(btn_test_load_sound,
                btn_test_release_sound,
                btn_test_stop_sound,
                show_debug, show_tips, show_action_tips, layout_color,
                start_audiolevel,
                stop_audiolevel);
        ViewsCompat.destroy(play_music, stop_music, play_video,
                play_svga_excellent,
                play_svga_missed,
                play_svga_nicetry,
                btn_test_svga_play_min);

        soundListener = null;
    }

    @Override
    public void onClick(View v) {
        int i1 = v.getId();
        if (i1 == R.id.btn_test_show_tips) {
            // Prefixing the current time makes each tap show a different tip text.
            String title = StringCompat.string(System.currentTimeMillis(), "-test");
            getModule().views.showStatusTips(title, null, null, null);
        } else if (i1 == R.id.btn_layout_color) {
            View view1 = findViewById(R.id.ailve_home_layout);
            if (view1 != null) {
                colorIndex++;
                if (colorIndex >= colors.length) {
                    colorIndex = 0;
                }
                int color = colors[colorIndex];
                view1.setBackgroundColor(color);
            }
        } else if (i1 == R.id.btn_test_show_action_tips) {
            String title = "课程时间:xxxx";
            getModule().views.showStatusTips(title, "exit", null, "#66000000");
        } else if (i1 == R.id.btn_test_start_audiolevel) {
            JSONObject json = new JSONObject();
            json.put("type", "15");
            // The JSON text, the object and the type string all carry the same type, so the route
            // sees a command shaped like one from the page.
            getModule().route.onRouteHtmlToAppReceiveCommand(json.toJSONString(), json, "15");
        } else if (i1 == R.id.btn_test_stop_audiolevel) {
            JSONObject json = new JSONObject();
            json.put("type", "16");
            getModule().route.onRouteHtmlToAppReceiveCommand(json.toJSONString(), json, "16");
        } else if (i1 == R.id.btn_test_show_debug) {
            if (debug_body_layout.getVisibility() == View.GONE) {
                debug_body_layout.setVisibility(View.VISIBLE);
            } else {
                debug_body_layout.setVisibility(View.GONE);
            }

        } else if (i1 == R.id.btn_test_load_sound) {
            // Loading runs only while nothing is loaded: it disables itself, enables release,
            // stores the effect ids and then shows one button per id.
            if (!loadSound) {
                v.setEnabled(false);
                List<SoundItem> soundList = getModule().downloader.getSoundList();
                soundIds = getModule().audio.preloadEffect(soundList);
                btn_test_release_sound.setEnabled(true);

                loadSound = true;
                updateSoundButton();
            }

        } else if (i1 == R.id.btn_test_release_sound) {
            // Release always unloads and disables itself, but re-enables load only if a load had
            // happened; clearing soundIds makes updateSoundButton hide every sound button.
            v.setEnabled(false);
            getModule().audio.unloadEffect();
            if (loadSound) {
                btn_test_load_sound.setEnabled(true);
                loadSound = false;
            }

            if (soundIds != null) {
                soundIds.clear();
                updateSoundButton();
            }
        } else if (i1 == R.id.btn_test_stop_sound) {
            getModule().audio.stopAllEffect();
        } else if (i1 == R.id.btn_test_play_music) {
            JSONObject json = new JSONObject();
            json.put("type", "35");
            JSONObject data = new JSONObject();
            data.put("url", "https://static.example/Unit_1_Letter_Chant.mp3");
            data.put("mediaId", "https://static.example/Unit_1_Letter_Chant.mp3");
            json.put("data", data);

            String jsonText = json.toJSONString();
            getModule().route.onRouteHtmlToAppReceiveCommand(jsonText, json, "35");
        } else if (i1 == R.id.btn_test_stop_music) {
            JSONObject json = new JSONObject();
            json.put("type", "36");

            String jsonText = json.toJSONString();
            getModule().route.onRouteHtmlToAppReceiveCommand(jsonText, json, "36");
        } else if (i1 == R.id.btn_test_play_video) {
            JSONObject json = new JSONObject();
            json.put("type", "37");
            JSONObject data = new JSONObject();
            data.put("url", "http://static.example/Dialogue_Vedio.mp4");
            data.put("mediaId", "http://static.example/Dialogue_Vedio.mp4");
            json.put("data", data);

            String jsonText = json.toJSONString();
            getModule().route.onRouteHtmlToAppReceiveCommand(jsonText, json, "37");
            debug_body_layout.setVisibility(View.GONE);
        } else if (i1 == R.id.btn_test_svga_play_excellent
                || i1 == R.id.btn_test_svga_play_missed
                || i1 == R.id.btn_test_svga_play_nicetry) {
            // The media id comes from the tapped button's tag; with no String tag set, url and
            // mediaId are sent as null.
            String mediaID = (String) v.getTag();
            JSONObject json = new JSONObject();
            json.put("type", "40");
            JSONObject data = new JSONObject();
            data.put("url", mediaID);
            data.put("mediaId", mediaID);
            json.put("data", data);

            String jsonText = json.toJSONString();
            getModule().route.onRouteHtmlToAppReceiveCommand(jsonText, json, "40");
            debug_body_layout.setVisibility(View.GONE);
        } else if (i1 == R.id.btn_test_svga_play_min) {
            JSONObject json = new JSONObject();
            json.put("type", "11");
            JSONObject data = new JSONObject();
            // Each tap adds 5, so the score sent is 5, then 10, then 15.
            totalScore += 5;
            data.put("totalScore", totalScore);
            json.put("data", data);

            String jsonText = json.toJSONString();
            getModule().route.onRouteHtmlToAppReceiveCommand(jsonText, json, "11");
            debug_body_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 总积分
     */
    private int totalScore = 0;

    private void updateSoundButton() {
        // With 15 buttons and 4 ids, the first 4 are shown, enabled and tagged with ids 0 to 3,
        // and the other 11 are hidden and disabled.
        if (soundIds == null) {
            return;
        }
        int btn_count = btn_sound_list.size();
        int asset_count = soundIds.size();
        for (int i = 0; i < btn_count; i++) {
            View v = btn_sound_list.get(i);
            if (i < asset_count) {
                Integer tag = soundIds.get(i);
                v.setEnabled(true);
                v.setTag(tag);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setEnabled(false);
                v.setVisibility(View.GONE);
            }
        }

    }

    private List<Integer> soundIds = new ArrayList<>();

    private boolean loadSound = false;
    private View.OnClickListener soundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the effect id set by updateSoundButton; untagged buttons ignore taps, and
            // tagged ones stop the effect if it plays and play it otherwise.
            Integer tag = (Integer) v.getTag();
            Audio audio = getModule().audio;
            if (tag != null) {
                boolean playing = audio.isPlaying(tag);
                if (playing) {
                    audio.stopEffect(tag);
                } else {
                    audio.playEffect(tag);
                }
            }
        }
    };

    void updateAudioLevel(final ZegoSoundLevelInfo info) {
        if (tv_audio_level != null) {
            // The level is written through Lite.task.ui, using the info object captured from the
            // callback.
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    tv_audio_level.setText(String.valueOf(info.soundLevel));
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void acceptLive() {

    }

    @Override
    public void acceptView() {

    }

    /**
     * Receives sound levels only after createView registered this stage in debug mode.
     */
    @Override
    public void onSoundLevel(ZegoSoundLevelInfo info) {
        updateAudioLevel(info);
    }

    @Override
    public void onAudioFrame(byte[] bytes) {

    }
}
