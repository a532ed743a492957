package drl.arch.hybrid.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.quavovo.framework.Lite;

import drl.arch.hybrid.R;

/**
 * Shows a full-screen bottom share menu with two WeChat targets: a chat session and the moments
 * timeline. setShareData decides which target is visible, and setIwxapi supplies the API object
 * that each click uses. A click hands the share to Lite.task, calls WxUtil according to the item's
 * type, and posts toasts or the loading callback back through the root view. The clickED flag
 * ignores further clicks until the posted task has finished.
 */
public class ShareWxDialog extends Dialog implements View.OnClickListener {

    View mView, view_wx, view_friends;
    /**
     * These hold View visibility constants. The default 0 equals View.VISIBLE, so both targets
     * show when setShareData was never called.
     */
    int showContact = 0;
    int showCirte = 0;
    ShareData data;

    private IWXAPI iwxapi;
    private ShowLoadListener showLoadListener;

    boolean clickED = false;

    public ShareWxDialog(Context context) {
        this(context, R.style.dialog_bottom_full);

    }

    public ShareWxDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setShowLoadListener(ShowLoadListener showLoadListener) {
        this.showLoadListener = showLoadListener;
    }

    public void setShareData(ShareData data) {
        this.data = data;
        // A null data, or a null item for a target, hides that target. setShareData must be called
        // before the first show, because onCreate applies these values only once.
        if (data == null || data.getShare_person() == null) {
            this.showContact = View.GONE;
        } else {
            this.showContact = View.VISIBLE;
        }

        if (data == null || data.getShare_moments() == null) {
            this.showCirte = View.GONE;
        } else {
            this.showCirte = View.VISIBLE;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView = View.inflate(getContext(), R.layout.pop_windows_share_menu, null));
        view_wx = mView.findViewById(R.id.view_wx);
        view_friends = mView.findViewById(R.id.view_friends);

        view_wx.setVisibility(showContact);
        view_friends.setVisibility(showCirte);

        // Touches first go to the child views. An ACTION_UP that reaches this listener above
        // pop_layout's top closes the menu: with a top of 800, y=300 dismisses and y=900 does not.
        // Returning true consumes every touch that reaches it.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        view_wx.setOnClickListener(this);
        view_friends.setOnClickListener(this);


        // Fills the screen so that the area above the menu can receive the dismiss touches.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {

        // Ignores further clicks until the posted task clears clickED in its finally block.
        if (clickED) {
            return;
        }
        clickED = true;

        int id = v.getId();

        if (id == R.id.view_wx) {
            // iwxapi must have been set through setIwxapi before any click, since it is used here
            // without a null check.
            if (iwxapi.isWXAppInstalled()) {
                Lite.task.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception, such as a null item, is dropped; finally still clears the
                        // flag so the menu can be used again.
                        try {
                            actonShareImpl(SendMessageToWX.Req.WXSceneSession, data.getShare_person());
                            //分享朋友
                        } catch (Exception e) {
                        } finally {
                            clickED = false;
                        }
                    }
                });
            } else {
                Toast.makeText(getContext(), R.string.no_has_weixin, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.view_friends) {
            if (iwxapi.isWXAppInstalled()) {
                Lite.task.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            actonShareImpl(SendMessageToWX.Req.WXSceneTimeline, data.getShare_moments());
                        } catch (Exception e) {
                        } finally {
                            clickED = false;

                        }
                    }
                });
                //分享朋友圈
            } else {
                Toast.makeText(getContext(), R.string.no_has_weixin, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Type 0 shares a web page and type 1 shares an image; any other type does nothing. Toasts and
     * the loading callback go through mView.post so they run on the UI thread.
     */
    void actonShareImpl(final int scene, ShareMediaItem item) {
        int type = item.getType();
        if (type == 0) {
            boolean b = WxUtil.shareWebUrl(scene, item, iwxapi);

            // On failure with mView present, it shows a toast and returns without calling
            // showLoadDialog. With mView null, it falls through, and the next step also needs
            // mView, so nothing happens.
            if (!b) {
                if (mView != null) {
                    mView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "图片过大", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
            }
            if (mView != null && showLoadListener != null) {
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadListener.showLoadDialog();
                    }
                });
            }
        } else if (1 == type) {
            // Same flow as type 0, except WxUtil.shareImage also receives the dialog's Context.
            boolean b = WxUtil.shareImage(getContext(), scene, item, iwxapi);
            if (!b) {
                if (mView != null) {
                    mView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "图片过大", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
            }
            if (mView != null && showLoadListener != null) {
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadListener.showLoadDialog();
                    }
                });
            }

        }
    }

    public void setIwxapi(IWXAPI iwxapi) {
        this.iwxapi = iwxapi;
    }

}
