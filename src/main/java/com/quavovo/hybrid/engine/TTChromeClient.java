/*
 * Mirrors the platform client for the WebView SDK imported here, with the same host handling of
 * permissions, console logging, progress-driven hideLoading, error-title detection and JS prompts.
 * It also supports the older single-file openFileChooser path next to onShowFileChooser, so it
 * keeps two pending callbacks: mUploadMessage for one Uri and mUploadCallbackAboveL for a Uri
 * array. Both pickers start with WebResCompat.FILE_CHOOSER_RESULT_CODE. The host must forward its
 * activity result to onActivityResult, which routes it to whichever callback is pending,
 * preferring the array callback.
 */
package com.quavovo.hybrid.engine;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.compat.WebResCompat;

public class TTChromeClient extends WebChromeClient {

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Set by openFileChooser and answered with a single Uri.
     */
    private ValueCallback<Uri> mUploadMessage;   //openFileChooser 使用
    /**
     * Set by onShowFileChooser and answered with a Uri array in onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;   //onShowFileChooser 使用
    /**
     * Protected so subclasses can reach the host directly.
     */
    protected HybridInterface hybridInterface;

    public TTChromeClient(HybridInterface hi) {
        this.hybridInterface = hi;
    }

    //网页请求的资源，用户同意后才授予
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        super.onPermissionRequest(request);

        L.i(TAG, "onPermissionRequest->", request);

        if (request != null) {
            // Passes a null activity when no host was supplied; a grant returns exactly the
            // resources the page requested.
            WebResCompat.askPermission(hybridInterface != null ? hybridInterface.getActivity() : null,
                    request.getOrigin(), () -> request.grant(request.getResources()), request::deny);
        }
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        L.i("console",
                "[", consoleMessage.messageLevel(), "] ",
                consoleMessage.message(),
                "(", consoleMessage.sourceId(), ":", consoleMessage.lineNumber(), ")");
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        L.i(TAG, "progress---->", view.getUrl(), " progress:", newProgress);
        super.onProgressChanged(view, newProgress);
        // Every report of 100 or more calls hideLoading again.
        if (newProgress >= 100) {
            //进度为100%，就表示加载完成了
            if (hybridInterface != null) {
                hybridInterface.hideLoading();
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        L.i(TAG, "onReceivedTitle->title=", title, " ,url=", view.getOriginalUrl());

        if (!TextUtils.isEmpty(title)) {
            boolean error = false;
            // Titles that start with "http" are never reported, even when they contain "404" or
            // "500". The other markers match as substrings anywhere in the title.
            boolean http = title.startsWith("http");
            if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开")) {
                error = true;
            }

            if (error && hybridInterface != null && !http) {
                String erro_str = StringCompat.string(title, ",", view.getOriginalUrl());
                hybridInterface.showError(erro_str);
            }
        }
    }

    /**
     * 处理Js prompt消息
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        L.i(TAG, "onJsPrompt-->url:", url);
        L.i(TAG, "onJsPrompt-->message:", message);
        L.i(TAG, "onJsPrompt-->defaultValue:", defaultValue);
        // Returning true tells the WebView that the prompt was answered here with
        // promptOnJsPrompt's value.
        if (result != null) {
            result.confirm(promptOnJsPrompt(url, message, defaultValue));
        } else {
            result.confirm();
        }
        return true;
    }

    /**
     * Hook for subclasses; by default every prompt is answered with an empty string.
     */
    public String promptOnJsPrompt(String url, String message, String defaultValue) {
        return "";
    }

    /**
     * Routes a picker result to the pending callback. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WebResCompat.FILE_CHOOSER_RESULT_CODE) {

            if (null == this.mUploadMessage && null == this.mUploadCallbackAboveL) {
                return;
            }

            Uri result = null;

            // This single Uri is used only on the openFileChooser path.
            if (resultCode == Activity.RESULT_OK && null != data) {
                result = data.getData();
            }

            // The array callback takes priority, so if both are pending, mUploadMessage stays set
            // after this call.
            if (this.mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (this.mUploadMessage != null) {
                this.mUploadMessage.onReceiveValue(result);
                this.mUploadMessage = null;
            }
        }

    }

    /**
     * Checks the request code and the pending array callback again, so a call with neither in
     * place does nothing.
     */
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {

        if (requestCode != WebResCompat.FILE_CHOOSER_RESULT_CODE || this.mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (data != null && null != data) {
                Uri uri = null;
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // A multiple selection fills the array from ClipData in item order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        uri = item.getUri();
                        results[i] = uri;
                    }
                }

                // A non-null data string replaces the ClipData array with one parsed Uri.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        // A null value here means that nothing was chosen.
        this.mUploadCallbackAboveL.onReceiveValue(results);
        this.mUploadCallbackAboveL = null;
    }


    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        L.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
        // Replaces any earlier pending single callback without answering it.
        this.mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_PICK);

        if (TextUtils.isEmpty(acceptType)) {
            intent.setType("image/*");
        } else {
            intent.setType(acceptType);
        }

        // Dereferences hybridInterface without a check, so this path needs a host to have been
        // supplied.
        Activity a = hybridInterface.getActivity();
        if (null != a) {
            // Starts the pick intent directly, without the chooser wrapper that onShowFileChooser
            // uses.
            a.startActivityForResult(intent, WebResCompat.FILE_CHOOSER_RESULT_CODE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        L.i(TAG, "onShowFileChooser-->filePathCallback=", filePathCallback, " FileChooserParams=", fileChooserParams);

        // Replaces any earlier pending array callback without answering it.
        mUploadCallbackAboveL = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_PICK);

        String acceptType = "*/*";
        if (fileChooserParams != null) {
            String[] types = fileChooserParams.getAcceptTypes();
            StringBuffer sbtypes = new StringBuffer();
            for (int i = 0; i < types.length; i++) {
                if (sbtypes.length() > 0) {
                    sbtypes.append(",");
                }
                sbtypes.append(types[i]);
            }
            acceptType = sbtypes.toString();
            if (types.length > 1) {
                acceptType = "*/*";
                intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            }
        }
        if (!TextUtils.isEmpty(acceptType)) {
            intent.setType(acceptType);
        } else {
            intent.setType("image/*");
        }

        Intent chooser = Intent.createChooser(intent, "File Browser");
        // Needs a non-null host. With no activity the picker never opens, the callback stays
        // pending, and true is still returned.
        Activity a = hybridInterface.getActivity();
        if (null != a) {
            a.startActivityForResult(chooser, WebResCompat.FILE_CHOOSER_RESULT_CODE);
        }


        return true;
    }

}
