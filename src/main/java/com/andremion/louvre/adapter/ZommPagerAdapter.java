/*
 * Pages a ViewPager through a list of image URL strings: each page inflates a layout, loads its
 * URL with Glide and is represented by a ViewHolder, which the adapter returns as the page key.
 * The error drawable and the progress flag are read only when a page is bound, so they should be
 * set before the pager creates pages; later changes reach only pages created afterwards. Every
 * load reports failures through ErrorRequestListener.
 */
package com.andremion.louvre.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.andremion.louvre.R;
import com.andremion.louvre.util.ProgressBarTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * The {@link PagerAdapter} used to display images loaded from URLs
 */
public class ZommPagerAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;
    private final Activity mActivity;
    /**
     * Stays -1 until the pager reports a primary page through setPrimaryItem.
     */
    private int mCurrentPosition = -1;

    private int placeholder;
    private int error;
    private boolean showProgress = false;


    /**
     * May be null, in which case getCount reports zero pages.
     */
    List<String> urls;

    public ZommPagerAdapter(Activity activity, List<String> urls) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        this.urls = urls;
    }

    @Override
    public int getCount() {
        if (urls != null)
            return urls.size();
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, so the view is added to the container explicitly only
        // after the image load has been started.
        View itemView = mInflater.inflate(R.layout.page_item_imageview, container, false);
        ViewHolder holder = new ViewHolder(itemView);
        onViewBound(holder, position, urls.get(position));
        container.addView(holder.itemView);
        // The holder, not the view, is the page key; isViewFromObject and destroyItem both unwrap
        // it to reach the view.
        return holder;
    }

    private void onViewBound(ViewHolder viewHolder, int position, String url) {
        // The transition name is built from the URL, so a view elsewhere that builds its name from
        // the same URL and string resource can share an element transition with this page.
        String transitionName = viewHolder.imageView.getContext()
                .getString(R.string.activity_gallery_image_transition, url.toString());
        ViewCompat.setTransitionName(viewHolder.imageView, transitionName);

        // If setError was never called, error is 0.
        RequestOptions options =  new RequestOptions().
                fitCenter().
                error(error);

        // With progress enabled, the image is delivered through ProgressBarTarget, which is given
        // both the image view and the page's progress bar.
        if (showProgress) {
            Glide.with(mActivity)
                    .load(url)
                    .apply(options)
                    .listener(new ErrorRequestListener())
                    .into(new ProgressBarTarget(viewHolder.imageView, viewHolder.progressBar));
        } else {
            Glide.with(mActivity).
                    load(url)
                    .apply(options)
                    .listener(new ErrorRequestListener())
                    .into(viewHolder.imageView);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object item) {
        // Only keys created by instantiateItem update the current position.
        if (item instanceof ViewHolder) {
            mCurrentPosition = position;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object item) {
        return item instanceof ViewHolder && view.equals(((ViewHolder) item).itemView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object item) {
        // The cast relies on the item being a key returned by instantiateItem.
        container.removeView(((ViewHolder) item).itemView);
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
    }

    public void setError(int error) {
        this.error = error;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    private static class ViewHolder {

        final View itemView;
        final ImageView imageView;
        final ProgressBar progressBar;

        ViewHolder(View itemView) {
            this.itemView = itemView;
            // Both views are looked up by id in the inflated page layout.
            this.imageView = (ImageView) itemView.findViewById(R.id.image);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
