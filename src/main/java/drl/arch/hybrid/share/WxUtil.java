/*
 * Turns a ShareMediaItem into a WeChat SDK request and sends it through the given IWXAPI. A link
 * share sends the page URL with an optional thumbnail; an image share sends the full image as JPEG
 * plus a thumbnail. Both download images with Glide synchronously and shrink thumbnails to fit the
 * SDK limit. They return the result of sendReq, or false when required input is missing.
 */
package drl.arch.hybrid.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享（链接/图片）。图片需下载，须在工作线程调用。
 * 返回false表示发送失败（如图片过大或无法下载）。
 */
public final class WxUtil {
    private static final String TAG = "WxUtil";
    /** 缩略图上限 32KB */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int THUMB_SIZE = 150;
    /** 图片上限 10MB */
    private static final int IMAGE_MAX_BYTES = 10 * 1024 * 1024;

    private WxUtil() {
    }

    /**
     * 分享网页链接
     */
    public static boolean shareWebUrl(int scene, ShareMediaItem item, IWXAPI iwxapi) {
        if (item == null || iwxapi == null || TextUtils.isEmpty(item.getUrl())) {
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = item.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = item.getTitle();
        msg.description = item.getDesc();
        String thumbUrl = !TextUtils.isEmpty(item.getThumbImage()) ? item.getThumbImage() : item.getImg();
        if (!TextUtils.isEmpty(thumbUrl)) {
            Bitmap bitmap = loadBitmap(Lite.getContext(), thumbUrl);
            // A thumbnail that fails to load or to shrink under the limit is simply left out, and
            // the link is still sent.
            if (bitmap != null) {
                msg.thumbData = buildThumb(bitmap);
            }
        }
        return send(iwxapi, "webpage", msg, scene);
    }

    /**
     * 分享图片
     */
    public static boolean shareImage(Context context, int scene, ShareMediaItem item, IWXAPI iwxapi) {
        if (item == null || iwxapi == null || TextUtils.isEmpty(item.getImg())) {
            return false;
        }
        Bitmap bitmap = loadBitmap(context, item.getImg());
        if (bitmap == null) {
            return false;
        }
        byte[] imageData = compress(bitmap, Bitmap.CompressFormat.JPEG, 90);
        // Compressed once at quality 90 with no retry at lower quality, so an image over 10MB
        // fails the share.
        if (imageData == null || imageData.length > IMAGE_MAX_BYTES) {
            L.i(TAG, "shareImage->image too large");
            return false;
        }
        WXImageObject imageObject = new WXImageObject();
        imageObject.imageData = imageData;
        WXMediaMessage msg = new WXMediaMessage(imageObject);
        msg.title = item.getTitle();
        msg.description = item.getDesc();
        Bitmap thumb = bitmap;
        // Reuses the already loaded bitmap unless a different thumbnail address is given and
        // loads; if that load fails, the main image is used.
        if (!TextUtils.isEmpty(item.getThumbImage()) && !TextUtils.equals(item.getThumbImage(), item.getImg())) {
            Bitmap t = loadBitmap(context, item.getThumbImage());
            if (t != null) {
                thumb = t;
            }
        }
        msg.thumbData = buildThumb(thumb);
        return send(iwxapi, "img", msg, scene);
    }

    private static boolean send(IWXAPI iwxapi, String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix plus the current millis gives a distinct transaction id per request.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean ok = iwxapi.sendReq(req);
        L.i(TAG, "sendReq->", type, " scene=", scene, " ok=", ok);
        return ok;
    }

    private static Bitmap loadBitmap(Context context, String url) {
        try {
            Context ctx = context != null ? context.getApplicationContext() : Lite.getContext();
            // submit().get() blocks until the download ends, which is why callers must be off the
            // main thread. The application context keeps the request from following any activity's
            // lifecycle, and any failure, including interruption, yields null.
            return Glide.with(ctx).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            L.e(TAG, "loadBitmap->" + url, e);
            return null;
        }
    }

    /**
     * 缩放并压缩到微信缩略图上限内
     */
    private static byte[] buildThumb(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Only shrinks: 600x400 gives scale 0.25 and a 150x100 thumbnail, while 100x80 keeps scale
        // 1.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(w, h));
        // max(1, …) guards thin images: 3000x10 scales to 150x0.5, which truncates to 0 and is
        // raised to 1.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
        byte[] data = null;
        // Tries qualities 90, 70, 50, 30 and 10 and returns the first result within 32KB.
        for (int quality = 90; quality >= 10; quality -= 20) {
            data = compress(thumb, Bitmap.CompressFormat.JPEG, quality);
            if (data != null && data.length <= THUMB_MAX_BYTES) {
                return data;
            }
        }
        // Reaching here means no quality fitted or compression failed, so this yields null and the
        // message goes without a thumbnail.
        return data != null && data.length <= THUMB_MAX_BYTES ? data : null;
    }

    private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(format, quality, out)) {
            return null;
        }
        return out.toByteArray();
    }
}
