/*
 * Shows a dialog with one image and a close view, with optional enter and exit animations on the
 * content view. The image loads in onCreate from imageUrl, and tapping it forwards the dialog to
 * the OnPositiveListener. When animation is on, dismiss only starts the exit animation; the real
 * dismissal runs after the animation ends, through callDismiss, which calls Dialog's own dismiss.
 * show skips showing when the dialog is already visible or when the owning Activity is both
 * finishing and destroyed.
 */
package drl.arch.hybrid.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.quavovo.dialog.AnimationLoader;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.R;
import com.quavovo.framework.compat.GlideCompat;

public class ShareDialog extends Dialog implements View.OnClickListener {

    View tv_close;
    /**
     * Called directly from the close view's click handler; it is separate from Dialog's own
     * OnDismissListener.
     */
    DialogInterface.OnDismissListener onDismissListener;

    ImageView simpleDraweeView;
    View mDialogView;

    private AnimationSet mAnimIn;
    private AnimationSet mAnimOut;
    private boolean mIsShowAnim;

    private OnPositiveListener onPositiveListener;

    /**
     * Used when setImageUrl is not called. It is read only in onCreate, so a change after the
     * dialog is first created does not reload the image.
     */
    private String imageUrl = "http://img2.cache.netease.com/photo/0001/2017-04-28/CJ45TBS419BR0001.jpg";

    public ShareDialog(Context context) {
        this(context, R.style.color_dialog);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Runs in the constructor, so the animations and the exit listener exist before any show or
     * dismiss.
     */
    private void init() {
        mAnimIn = AnimationLoader.getInAnimation(getContext());
        mAnimOut = AnimationLoader.getOutAnimation(getContext());
        initAnimListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(getContext(), drl.arch.hybrid.R.layout.layout_dialog_share, null));
        // The animations target the window's content frame, not the decor view, so the dialog's
        // window background does not animate.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        simpleDraweeView = (ImageView) mDialogView.findViewById(drl.arch.hybrid.R.id.sdv_image);
        tv_close = mDialogView.findViewById(drl.arch.hybrid.R.id.tv_close);

        if (!TextUtils.isEmpty(imageUrl)) {
            GlideCompat.showImage(simpleDraweeView, imageUrl, drl.arch.hybrid.R.drawable.image_placeholder);
        }

        simpleDraweeView.setOnClickListener(this);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With animation on, the listener below fires right away while the exit animation
                // is still running.
                dismiss();
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(ShareDialog.this);
                }
            }
        });
    }

    public void setCloseListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the dialog starts, so the enter animation plays on every show when
        // enabled.
        startWithAnimation(mIsShowAnim);
    }

    /**
     * Reaches Dialog.dismiss directly; calling this class's dismiss here would start the exit
     * animation again.
     */
    private void callDismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        Context context = getContext();
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Skips only when already showing, or when the Activity is both finishing and
                // destroyed; any other Context is shown without checks.
                if (isShowing() || (activity.isFinishing() && activity.isDestroyed())) {
                    return;
                } else {
                    super.show();
                }
            } else {
                super.show();
            }
        }else {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // setAnimationEnable also decides how the dialog closes: instantly, or after mAnimOut
        // ends.
        dismissWithAnimation(mIsShowAnim);
    }

    private void startWithAnimation(boolean isShowAnimation) {
        if (isShowAnimation) {
            mDialogView.startAnimation(mAnimIn);
        }
    }

    private void dismissWithAnimation(boolean isShowAnimation) {
        if (isShowAnimation) {
            mDialogView.startAnimation(mAnimOut);
        } else {
            super.dismiss();
        }
    }

    private void initAnimListener() {
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closes through a post, after the animation callback has returned, rather than
                // inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        callDismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (onPositiveListener != null) {
            onPositiveListener.onClick(this);
        }
    }


    /**
     * Returns this so it can be chained before show(); it affects both the enter and the exit
     * path.
     */
    public ShareDialog setAnimationEnable(boolean enable) {
        mIsShowAnim = enable;
        return this;
    }

    public void setOnPositiveListener(OnPositiveListener l) {
        onPositiveListener = l;
    }

}
