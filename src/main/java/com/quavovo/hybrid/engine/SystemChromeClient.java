/*
 * Adapts the platform WebChromeClient to a HybridInterface host. It logs console, progress and
 * title events, hides the host's loading view once progress reaches 100, and reports titles that
 * look like error pages through showError. Page permission requests go to
 * WebResCompat.askPermission with grant and deny callbacks. File upload takes two steps:
 * onShowFileChooser stores the page's callback in mUploadMessage and starts a picker with
 * WebResCompat.FILE_CHOOSER_RESULT_CODE, and the host must then pass its activity result to
 * onActivityResult, which delivers the chosen Uris and clears the callback. JS prompts are
 * answered with whatever promptOnJsPrompt returns, an empty string by default.
 */
package com.quavovo.hybrid.engine;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.compat.WebResCompat;

public class SystemChromeClient extends WebChromeClient {

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Pending callback set by onShowFileChooser; onActivityResult answers it with the picker
     * result and then sets it back to null.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    private HybridInterface hybridInterface;

    public SystemChromeClient(HybridInterface hi) {
        this.hybridInterface = hi;
    }

    /**
     * Returns null when no HybridInterface was supplied, so callers must expect a null activity.
     */
    public Activity getActivity() {
        if (hybridInterface != null) {
            Activity activity = hybridInterface.getActivity();
            return activity;
        } else {
            return null;
        }
    }

    protected HybridInterface getHybridInterface() {
        return this.hybridInterface;
    }


    //网页请求的资源，用户同意后才授予
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        L.i(TAG, "onPermissionRequest->request=", request);

        if (request != null) {
            // Grant passes back exactly the resources the page asked for, and deny declines the
            // whole request.
            WebResCompat.askPermission(getActivity(), request.getOrigin(),
                    () -> request.grant(request.getResources()), request::deny);
        }
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        // Older overload; it logs in the form message(source:line).
        L.i("console", message, "(" + sourceID, ":", lineNumber, ")");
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
        // Any report of 100 hides loading, so hideLoading may be called more than once for the
        // same page.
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
            boolean http = title.startsWith("http");
            if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开")) {
                error = true;
            }

            if (error && hybridInterface != null && !http) {
                // The message is built by passing the title, a comma and the original URL to
                // StringCompat.string.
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
        // Returning true tells the WebView that the prompt was handled here, so the page gets the
        // value from promptOnJsPrompt instead of a dialog.
        if (result != null) {
            result.confirm(promptOnJsPrompt(url, message, defaultValue));
        } else {
            result.confirm();
        }
        return true;
    }

    /**
     * Hook for subclasses to answer a JS prompt.
     */
    public String promptOnJsPrompt(String url, String message, String defaultValue) {
        return "";
    }

    /**
     * The host activity must forward its own results here. Only FILE_CHOOSER_RESULT_CODE is
     * handled; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        L.i(TAG, "onActivityResult->requestCode=", requestCode, " resultCode=:", resultCode, " data=", data);

        if (requestCode == WebResCompat.FILE_CHOOSER_RESULT_CODE) {

            // With no pending callback, for example after a second delivery, the result is
            // dropped.
            if (null == mUploadMessage) {
                return;
            }

            // Stays null on cancel or missing data, which tells the WebView that no file was
            // chosen.
            Uri[] result = null;

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = null;
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // A multiple selection arrives as ClipData, and each item's Uri fills the
                    // array in order.
                    if (clipData != null) {
                        result = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            uri = item.getUri();
                            result[i] = uri;
                        }
                    }

                    // A non-null data string replaces any ClipData array with a one-element array,
                    // so a result with a data Uri and three clip items yields one Uri.
                    if (dataString != null) {
                        result = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            mUploadMessage.onReceiveValue(result);
            // Cleared so a later result without a new chooser request is dropped at the check
            // above.
            mUploadMessage = null;
        }

    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        L.i(TAG, "onShowFileChooser-->filePathCallback=", filePathCallback, " FileChooserParams=", fileChooserParams);
        // Replaces any earlier pending callback without answering it.
        mUploadMessage = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_PICK);
        String acceptTypes="*/*";
        if(fileChooserParams!=null){
            String[] types = fileChooserParams.getAcceptTypes();
            StringBuffer sbtypes=new StringBuffer();
            // Joins the types with commas, so {"image/png","image/jpeg"} becomes
            // "image/png,image/jpeg".
            for(int i=0;i<types.length;i++){
                if(sbtypes.length()>0){
                    sbtypes.append(",");
                }
                sbtypes.append(types[i]);
            }
            acceptTypes=sbtypes.toString();
        }
        if (TextUtils.isEmpty(acceptTypes)) {
            intent.setType("image/*");
        } else if (acceptTypes.contains(",")) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes.split("\\s*,\\s*"));
        } else {
            intent.setType(acceptTypes);
        }

        Intent chooser = Intent.createChooser(intent, "File Browser");
        Activity a = getActivity();
        // With no activity the picker never opens and mUploadMessage stays pending, yet the method
        // still returns true.
        if(a!=null){
            a.startActivityForResult(chooser, WebResCompat.FILE_CHOOSER_RESULT_CODE);
        }
        return true;
    }
}
