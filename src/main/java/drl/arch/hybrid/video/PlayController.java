/*
 * Declares the contract for an on-screen controller driven by an ExoPlayer Player. It is created
 * with an activity, given its view and player, shows and hides itself, and tracks prepared,
 * loading, screen-button and enable states through methods named like those of SuperVideoView.
 */
package drl.arch.hybrid.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.google.android.exoplayer2.Player;

public interface PlayController {

    void create(Activity activity);

    void setView(View view);

    void setOnHideListener(OnHideListener listener);

    void setVerticalScreen(boolean verticalScreen);

    boolean enableAutoHide();

    boolean isPrepared();

    void show();

    void hide();

    boolean isShow();

    void updateEnd();

    void updateUI();

    void onConfigurationChanged(Configuration newConfig);

    void setScreenListener(ScreenListener screenListener);

    void showButtonScreen();

    void setPrepared(boolean prepared);

    void hideButtonScreen();

    void hideLoading();

    void showLoading();

    void setPlayer(Player player);

    void setEnable(boolean enable);

    void setSeekBarEnable(boolean enable);
}
