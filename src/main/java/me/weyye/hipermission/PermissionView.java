/*
 * A frame layout that inflates the request-dialog binding into itself and fills its title,
 * message, list and single button. Styling comes from two sources, a style resource and a filter
 * colour. Both are kept in fields so they can be pushed into whichever list adapter is set. Every
 * setter that touches adapter colours calls applyAdapterColors, so setAdapter, setStyleId and
 * setFilterColor may be called in any order.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.flyco.tablayout.R;
import com.flyco.tablayout.databinding.DialogRequestPermissionBinding;

import me.weyye.hipermission.adapter.PermissionRvAdapter;

/**
 * Content of the permission request dialog: title, message, the list of permissions and one
 * button that starts the request.
 */
public class PermissionView extends FrameLayout {

    /**
     * Created once in the constructor and written through by every setter; inflating with attach
     * true makes the inflated root a child of this view.
     */
    private final DialogRequestPermissionBinding mBinding;
    private PermissionRvAdapter mAdapter;
    /**
     * Stays 0 until a style is read, and is also 0 when the style gives no item text colour; that
     * 0 is still passed to the adapter.
     */
    private int mItemTextColor;
    private int mFilterColor;

    public PermissionView(Context context) {
        super(context);
        mBinding = DialogRequestPermissionBinding.inflate(LayoutInflater.from(context), this, true);
        // The list needs a layout manager before it can lay out any rows.
        mBinding.rvList.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setTitle(String title) {
        mBinding.tvTitle.setText(title);
    }

    public void setMsg(String msg) {
        mBinding.tvDesc.setText(msg);
    }

    public void setAdapter(PermissionRvAdapter adapter) {
        mAdapter = adapter;
        applyAdapterColors();
        mBinding.rvList.setAdapter(adapter);
    }

    /**
     * Reads the PermissionView attributes of the given style: background, title, message, item
     * and button colours, button background.
     */
    public void setStyleId(int styleId) {
        // A style id of 0 or below is ignored, leaving every earlier colour and background in
        // place.
        if (styleId <= 0) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(styleId, R.styleable.PermissionView);
        try {
            // Each attribute is applied only when the style has it, so a style can override some
            // parts and keep the layout's defaults for the others.
            if (a.hasValue(R.styleable.PermissionView_PermissionBackground)) {
                mBinding.getRoot().setBackground(a.getDrawable(R.styleable.PermissionView_PermissionBackground));
            }
            if (a.hasValue(R.styleable.PermissionView_PermissionTitleColor)) {
                mBinding.tvTitle.setTextColor(a.getColor(R.styleable.PermissionView_PermissionTitleColor, 0));
            }
            if (a.hasValue(R.styleable.PermissionView_PermissionMsgColor)) {
                mBinding.tvDesc.setTextColor(a.getColor(R.styleable.PermissionView_PermissionMsgColor, 0));
            }
            if (a.hasValue(R.styleable.PermissionView_PermissionButtonTextColor)) {
                mBinding.gotoSettings.setTextColor(a.getColor(R.styleable.PermissionView_PermissionButtonTextColor, 0));
            }
            if (a.hasValue(R.styleable.PermissionView_PermissionButtonBackground)) {
                mBinding.gotoSettings.setBackground(a.getDrawable(R.styleable.PermissionView_PermissionButtonBackground));
            }
            mItemTextColor = a.getColor(R.styleable.PermissionView_PermissionItemTextColor, 0);
        } finally {
            // The typed array is recycled even if reading an attribute throws.
            a.recycle();
        }
        // Runs after recycle, since it only reads the stored fields.
        applyAdapterColors();
    }

    /** Colour added to the permission icons. */
    public void setFilterColor(int filterColor) {
        mFilterColor = filterColor;
        applyAdapterColors();
    }

    public void setBtnOnClickListener(OnClickListener listener) {
        mBinding.gotoSettings.setOnClickListener(listener);
    }

    private void applyAdapterColors() {
        if (mAdapter != null) {
            mAdapter.setTextColor(mItemTextColor);
            mAdapter.setFilterColor(mFilterColor);
            // A full refresh, so rows that are already bound pick up the new colours.
            mAdapter.notifyDataSetChanged();
        }
    }
}
