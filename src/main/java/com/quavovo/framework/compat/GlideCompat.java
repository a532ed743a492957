/*
 * Wraps Glide image loading into ImageViews behind a set of static helpers. Each helper builds one
 * request from the view's context with some mix of placeholder, error image, decode format, cache
 * policy and circle or rounded-corner transform. Several overloads turn a null Uri into a drawable
 * Uri for the placeholder via UriCompat.buildDrawable, so the request still loads an image.
 * Listener-based helpers change the view's scale type only after a successful load and return
 * false, so Glide still sets the image itself. The class also formats asset URLs and clears the
 * disk cache.
 */
package com.quavovo.framework.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

public class GlideCompat {

    /**
     * Tag for every log call in this class.
     */
    private static String TAG = "GlideCompat";

    /**
     * Returns null for empty input; a url that already has the prefix comes back unchanged.
     */
    public static String formatAssets(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        if (!imageUrl.startsWith("file:///android_asset/")) {
            return StringCompat.string("file:///android_asset/", imageUrl);
        }
        return imageUrl;
    }

    public static void showImage(ImageView imageView, Uri uri) {
        L.i(TAG, "showImageIcon->",uri);
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }

    public static void showImage(ImageView imageView, String url) {
        // dontAnimate is set here, unlike the Uri overload above.
        Glide.with(imageView.getContext()).load(url).dontAnimate().into(imageView);
    }

    public static void showImage(ImageView imageView, String url, Drawable placeholder) {
        // Without a placeholder, the request uses Glide's defaults and no format option.
        if (placeholder != null) {
            Glide.with(imageView.getContext()).load(url).apply(new RequestOptions().placeholder(placeholder).format(DecodeFormat.PREFER_ARGB_8888)).into(imageView);
        } else {
            Glide.with(imageView.getContext()).load(url).into(imageView);
        }
    }

    /**
     * 显示小图------不需要该特效
     */
    public static void showImageIcon(ImageView imageView, String url) {
        L.i(TAG, "showImageIcon->", url);
        // PREFER_ARGB_8888 asks Glide to decode with full 8-bit alpha rather than a smaller
        // format.
        Glide.with(imageView.getContext()).load(url).apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).dontAnimate()).into(imageView);
    }

    /**
     * 显示小图------不需要该特效
     */
    public static void showImageIcon(ImageView imageView, String url, Drawable placeholderDrawable) {
        L.i(TAG, "showImageIcon->", url);
        // A null placeholder falls back to a format-only request, without the dontAnimate of the
        // two-argument overload.
        if(placeholderDrawable!=null){
            Glide.with(imageView.getContext())
                    .load(url)
                    .apply(new RequestOptions().placeholder(placeholderDrawable).format(DecodeFormat.PREFER_ARGB_8888))
                    .into(imageView);
        }else{
            Glide.with(imageView.getContext()).load(url).apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)).into(imageView);
        }
    }

    public static void showImage(ImageView imageView, String url, int placeholderResourceId) {
        L.i(TAG, "showImage->", url);
        // No error image is set here.
        Glide.with(imageView.getContext()).load(url).apply(new RequestOptions().placeholder(placeholderResourceId)).into(imageView);
    }

    public static void showImageAi(ImageView imageView, String url, int placeholderResourceId) {
        L.i(TAG, "showImageAi->", url);
        // DiskCacheStrategy.NONE keeps this image out of the disk cache; the memory cache is still
        // used.
        Glide.with(imageView.getContext()).load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(placeholderResourceId)).into(imageView);
    }

    /**
     * 清除磁盘缓存
     */
    public static void clearDiskCache(Context context){
        // Glide expects clearDiskCache to run on a background thread; ClearDiskTask offers this
        // call as a Runnable.
        L.i(TAG, "clearDiskCache");
        Glide.get(context).clearDiskCache();
    }

    public static void showImage(ImageView imageView, Uri uri, int placeholderResourceId) {
        // A null uri is swapped for the placeholder's drawable Uri, so the placeholder also
        // becomes the loaded image.
        if (uri == null) {
            uri = UriCompat.buildDrawable(Lite.getContext(), placeholderResourceId);
        }
        Glide.with(imageView.getContext()).load(uri).apply(new RequestOptions().placeholder(placeholderResourceId)).into(imageView);
    }

    public static void showImage(ImageView imageView, Uri uri, int placeholderResourceId, int errorResourceId) {
        // There is no null-uri substitution here; the error resource covers failed loads.
        Glide.with(imageView.getContext()).load(uri).apply(new RequestOptions().placeholder(placeholderResourceId).error(errorResourceId)).into(imageView);
    }

    public static void showImage(ImageView imageView, int resourceId) {
        // Loads a drawable resource id directly through Glide.
        Glide.with(imageView.getContext()).load(resourceId).into(imageView);
    }

    /**
     * 充满，居中显示
     */
    public static void showImageScaleTypeFitCenter(final ImageView imageView, String url) {
        // onLoadFailed returns false, so Glide goes on with its normal failure handling.
        Glide.with(imageView.getContext()).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Runs only on success, so a failed load leaves the scale type unchanged.
                // Returning false lets Glide still put the drawable into the view.
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return false;
            }
        }).into(imageView);
    }
    /**
     * 充满，xy轴缩放
     */
    public static void showImageScaleTypeXY(final ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Same pattern as the fit-center helper, with FIT_XY stretching the image to the
                // view on both axes.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return false;
            }
        }).into(imageView);
    }

    public static void showImageCircle(ImageView imageView, String url, int placeholderResourceId) {
        // CircleCrop crops the loaded image to a circle; the placeholder is shown untransformed.
        Glide.with(imageView.getContext()).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholderResourceId)).into(imageView);
    }

    public static void showImageCircle(ImageView imageView, Uri uri, int placeholderResourceId) {
        // Only this overload checks imageView for null; a null view just logs.
        if (imageView != null) {
            // The placeholder, cropped to a circle, is loaded as a thumbnail, so a round version
            // shows until the main image arrives.
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(imageView.getContext()).load(placeholderResourceId).apply(RequestOptions.bitmapTransform(new CircleCrop()));
            if (uri == null) {
                uri = UriCompat.buildDrawable(Lite.getContext(), placeholderResourceId);
            }
            // The main load also circle-crops and uses the same resource as its placeholder.
            Glide.with(imageView.getContext()).load(uri).thumbnail(thumbnailRequest).apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholderResourceId)).into(imageView);
        } else {
            L.i(TAG, "imageView=NULL");
        }
    }

    public static void showImageHeadCircle(ImageView imageView, Uri uri, int placeholderResourceId) {
        // Same as showImageCircle with a Uri, but without the null check on imageView.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(imageView.getContext()).load(placeholderResourceId).apply(RequestOptions.bitmapTransform(new CircleCrop()));
        if (uri == null) {
            uri = UriCompat.buildDrawable(Lite.getContext(), placeholderResourceId);
        }
        Glide.with(imageView.getContext()).load(uri).thumbnail(thumbnailRequest).apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholderResourceId)).into(imageView);
    }

    public static void showImageHeadCircleStroke(ImageView imageView, Uri uri) {
        // Circle-crops with no placeholder and no null-uri handling.
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }

    /**
     * 圆形头像，按指定宽高加载
     *
     * @param imageView
     * @param uri
     */
    public static void showImageHeadCircleStroke(ImageView imageView, Uri uri, int placeholderResourceId, int width, int height) {
        if (uri == null) {
            uri = UriCompat.buildDrawable(Lite.getContext(), placeholderResourceId);
        }
        // override fixes the decode size to width by height pixels, and the placeholder doubles as
        // the error image.
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholderResourceId).error(placeholderResourceId).override(
                        width,
                        height
                ))
                .into(imageView);
    }

    /**
     * 展示PPT图片
     * @param imageView
     * @param uri
     */
    public static void showImagePPT(ImageView imageView, Uri uri) {
        // Clearing first cancels any earlier request on this view and releases its image before
        // the new load starts.
        Glide.with(imageView).clear(imageView);
        // DiskCacheStrategy.ALL caches both the source data and the decoded result.
        Glide.with(imageView.getContext()).load(uri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
    }

    /**
     * 加载没内存、硬盘缓存的图片
     */
    public static void showImageCircleNotCache(ImageView imageView, String url, int placeholderResourceId) {
        // The separate apply calls merge into one set of options: no disk cache, no memory cache,
        // a placeholder and a circle crop.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .apply(new RequestOptions().skipMemoryCache(true))
                .apply(new RequestOptions().placeholder(placeholderResourceId))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }
    public static void showImageRoundScaleTypeXY(final ImageView imageView, String url, int placeholderResourceId, int radios) {
        // RoundedCorners rounds the corners by radios pixels; FIT_XY is set only after a
        // successful load.
        Glide.with(imageView.getContext()).load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radios)))
                .apply(new RequestOptions().placeholder(placeholderResourceId))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        return false;
                    }
                })
                .into(imageView);
    }


    public static void showImageRound(ImageView imageView, String url, int placeholderResourceId, int radios) {
        // The placeholder also serves as the error image here, unlike the Uri overload below.
        Glide.with(imageView.getContext()).load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(radios)).placeholder(placeholderResourceId).error(placeholderResourceId)).into(imageView);
    }

    public static void showImageRound(ImageView imageView, Uri uri, int placeholderResourceId, int radios) {
        // Rounded corners with a placeholder but no error image.
        Glide.with(imageView.getContext()).load(uri).apply(RequestOptions.bitmapTransform(new RoundedCorners(radios)).placeholder(placeholderResourceId)).into(imageView);
    }

    /**
     * 只对聊天记录上的圆角有力
     * @param imageView
     * @param path
     * @param radios
     */
    public static void showImageChatRound(ImageView imageView, Uri path,int radios) {
        // Rounded corners only, with no placeholder or error image.
        Glide.with(imageView.getContext()).load(path).apply(RequestOptions.bitmapTransform(new RoundedCorners(radios))).into(imageView);
    }

    public static void download(Context context, String url, RequestListener listener) {
        L.i(TAG, StringCompat.string("download->url:", url));
        if (listener != null) {
            Glide.with(context).load(url).listener(listener);
        } else {
            Glide.with(context).load(url);
        }
    }

    public static void preload(Context context, String url) {
        L.i(TAG, StringCompat.string("preload->url:", url));
    }
}
