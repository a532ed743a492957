/*
 * Builds an alert-style dialog entirely in code: a centred message above equal-width cancel and
 * exit buttons on a white rounded card. Cancel, back and outside taps only dismiss it. Only the
 * exit button runs the listener, which can be set or replaced any time before the click.
 */
package drl.arch.hybrid.exo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import drl.arch.hybrid.R;

/**
 * 退出视频播放确认框：取消 / 退出。退出时先关闭对话框再调用 setExitListener 设置的回调。
 */
public class ExitDialog extends Dialog {

    private View.OnClickListener exitListener;

    public ExitDialog(Activity activity) {
        super(activity);
        // Back press and outside taps close the dialog the same way the cancel button does,
        // without calling exitListener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(buildView(activity));
    }

    public void setExitListener(View.OnClickListener exitListener) {
        this.exitListener = exitListener;
    }

    private View buildView(Activity activity) {
        int pad = dp(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is half the others because the button row already adds a full pad of top
        // padding.
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(activity, 8));
        root.setBackground(bg);

        TextView message = new TextView(activity);
        message.setText(R.string.video_exit_tips);
        message.setTextColor(0xFF333333);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setGravity(Gravity.CENTER);
        root.addView(message, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);

        Button cancel = new Button(activity);
        cancel.setText(R.string.video_exit_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Zero width with weight 1 on both buttons splits the row equally, whatever the label
        // lengths.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        Button exit = new Button(activity);
        exit.setText(R.string.video_exit_ok);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is read at click time, so with no listener set, exit behaves like
                // cancel.
                if (exitListener != null) {
                    exitListener.onClick(v);
                }
            }
        });
        buttons.addView(exit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Converts dp to pixels, rounding to nearest: 20dp at density 1.33 is 26.6, plus 0.5 gives
     * 27.1, truncated to 27.
     */
    private static int dp(Activity activity, int v) {
        return (int) (v * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
