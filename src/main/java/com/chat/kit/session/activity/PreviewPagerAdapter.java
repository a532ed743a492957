/*
 * ViewPager adapter that makes one full-size ImageView per Uri when the pager asks, loads it with
 * Glide, and removes it when the pager destroys the page; the view itself is the page key. The
 * static toImageUri turns a message into a Uri, used both here and by the chat list in
 * MessageFragment.
 */
package com.chat.kit.session.activity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.chat.kit.R;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.attachment.ImageAttachment;
import com.chat.kit.msg.attachment.MsgAttachment;

import java.io.File;
import java.util.List;

/**
 * Pages of full-size images (one ImageView each, loaded with Glide). A tap on a page goes to
 * the click listener.
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Uri> images;
    private final View.OnClickListener clickListener;

    public PreviewPagerAdapter(Context context, List<Uri> images, View.OnClickListener clickListener) {
        this.context = context;
        this.images = images;
        this.clickListener = clickListener;
    }

    /**
     * Uri of a message's image: its attachment path or else its content; http(s), file and
     * content URIs are kept, a plain path becomes a file URI.
     */
    public static Uri toImageUri(IMMessage message) {
        if (message == null) return null;
        String path = null;
        MsgAttachment attachment = message.getAttachment();
        // Only an ImageAttachment supplies a path; other attachments, or none, fall through to the
        // message content.
        if (attachment instanceof ImageAttachment) {
            path = ((ImageAttachment) attachment).getPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = message.getContent();
        }
        if (TextUtils.isEmpty(path)) return null;
        // A path starting "https" or "content:" is parsed as it is, while "/sdcard/a.jpg" becomes
        // a file Uri for that path; any string beginning with "http" takes the parse branch.
        if (path.startsWith("http") || path.startsWith("file:") || path.startsWith("content:")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity with their own view, because instantiateItem returns the
        // ImageView it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // All pages share one listener, so a tap tells the listener only which view was hit, not
        // which position.
        imageView.setOnClickListener(clickListener);
        Glide.with(context)
                .load(images.get(position))
                .placeholder(R.drawable.chatkit_image_default)
                .error(R.drawable.chatkit_image_download_failed)
                .into(imageView);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
