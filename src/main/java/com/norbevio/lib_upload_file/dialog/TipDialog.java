/*
 * Shows a confirm dialog with a message and two buttons, three quarters of the screen wide over a
 * transparent window background. The setters only store the message, button texts and listener.
 * onCreate copies them into the views, and it runs on the first show, so set them before showing.
 * Either button dismisses the dialog and then calls the matching listener method if one is set.
 * showDialog wraps these steps in one call.
 */
package com.norbevio.lib_upload_file.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.norbevio.lib_upload_file.R;

public class TipDialog extends AppCompatDialog {

    private String message;

    /**
     * Both default to the upload_file_cancel and upload_file_sure strings read in the constructor,
     * and the setters replace them.
     */
    private String cancelStr, sureStr;

    private TipDialogListenerImp dialogListener;

    public TipDialog(@NonNull Context context) {
        super(context);
        sureStr = context.getResources().getString(R.string.upload_file_sure);
        cancelStr = context.getResources().getString(R.string.upload_file_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip, null);
        setContentView(view);

        Window window = getWindow();
        // 设置宽度为屏宽75%
        Display display = window.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // For example, a display 1080 pixels wide gives 810, and the int cast drops any fraction.
        attributes.width = (int) (width * 0.75f);
        window.setAttributes(attributes);

        window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView contentDialog = findViewById(R.id.content_tv);
        contentDialog.setText(message);

        TextView cancelTv = findViewById(R.id.cancel_tv);
        cancelTv.setText(cancelStr);

        // The dialog is dismissed before the listener runs, so it is already closed by the time
        // onCancel starts.
        cancelTv.setOnClickListener(v -> {
            dismiss();
            if (dialogListener != null) {
                dialogListener.onCancel();
            }
        });

        TextView sureTv = findViewById(R.id.sure_tv);
        sureTv.setText(sureStr);

        sureTv.setOnClickListener(v -> {
            dismiss();
            if (dialogListener != null) {
                dialogListener.onSure();
            }
        });
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
    }

    public void setSureStr(String sureStr) {
        this.sureStr = sureStr;
    }


    public void setDialogListener(TipDialogListenerImp dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * No-op adapter, so callers can override just onCancel or just onSure. It is also the type
     * setDialogListener accepts, so listeners must extend it rather than the abstract base.
     */
    public static class TipDialogListenerImp extends TipDialogListener {

        @Override
        public void onCancel() {

        }

        @Override
        public void onSure() {

        }
    }

    public static abstract class TipDialogListener {

        public abstract void onCancel();

        public abstract void onSure();
    }

    /**
     * The cancel button keeps its resource default text, because no cancel string is passed here.
     */
    public static void showDialog(Context context, String message, String sureStr, TipDialogListenerImp listener) {
        TipDialog dialog = new TipDialog(context);
        dialog.setMessage(message);
        dialog.setSureStr(sureStr);
        dialog.setDialogListener(listener);
        dialog.show();
    }

}
