/*
 * Binds PermissionItem rows into a generated binding, showing icon, name and description. The icon
 * is tinted through a color matrix built from the filter color, and the divider is hidden on the
 * last row. Both colors are read at bind time, so set them before rows are bound.
 */
package me.weyye.hipermission.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.databinding.PermissionAdapterInfoItemBinding;

import java.util.List;

import me.weyye.hipermission.PermissionItem;

public class PermissionRvAdapter extends BaseRvAdapter<PermissionItem, PermissionAdapterInfoItemBinding> {
    private int mTextColor;
    private int mFilterColor;

    public PermissionRvAdapter(Context context, List<PermissionItem> list) {
        super(context, list);
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setFilterColor(int filterColor) {
        mFilterColor = filterColor;
    }

    @Override
    public BaseViewHolder<PermissionAdapterInfoItemBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<>(PermissionAdapterInfoItemBinding.inflate(getLayoutInflater(), parent, false));
    }

    @Override
    public void onBindItemViewData(PermissionAdapterInfoItemBinding binding, PermissionItem permissionItem, int position) {
        int filterB = Color.blue(mFilterColor);
        int filterG = Color.green(mFilterColor);
        int filterR = Color.red(mFilterColor);
        ImageView icon = binding.icon;
        // Row-major 4x5 matrix where each output channel is the input channel plus an offset,
        // clamped to 0–255. With filter color 0xFFFF4081 the offsets are R+255, G+64, B+129. The
        // default filter color 0 adds nothing to the color channels.
        float[] mColorMatrix = new float[20];
        //R
        mColorMatrix[0] = 1;
        mColorMatrix[1] = 0;
        mColorMatrix[2] = 0;
        mColorMatrix[3] = 0;
        mColorMatrix[4] = filterR;
        //G
        mColorMatrix[5] = 0;
        mColorMatrix[6] = 1;
        mColorMatrix[7] = 0;
        mColorMatrix[8] = 0;
        mColorMatrix[9] = filterG;
        //B
        mColorMatrix[10] = 0;
        mColorMatrix[11] = 0;
        mColorMatrix[12] = 1;
        mColorMatrix[13] = 0;
        mColorMatrix[14] = filterB;
        //A
        mColorMatrix[15] = 0;
        mColorMatrix[16] = 0;
        mColorMatrix[17] = 0;
        mColorMatrix[18] = 1;
        mColorMatrix[19] = 1;
        //Set ColorMatrixColorFilter
        icon.setColorFilter(new ColorMatrixColorFilter(mColorMatrix));
        TextView name = binding.tvName;
        // A zero color counts as unset, so the layout's own text color stays.
        if (mTextColor != 0x0) name.setTextColor(mTextColor);
        icon.setImageResource(permissionItem.PermissionIconRes);
        name.setText(permissionItem.PermissionName);
        binding.tvDesc.setText(permissionItem.desc);
        int size = getItemCount();
        // The divider is hidden only on the final row; with 3 items, position 2 gives 3 == size,
        // so it is GONE.
        binding.viewLine.setVisibility(position + 1 == size ? View.GONE : View.VISIBLE);
    }
}
