/*
 * Gallery picking as an input action: onClick opens PickImageHelper with a request code built from
 * this action's index, and onActivityResult accepts only that same code with RESULT_OK, turns each
 * selected Uri into a File and hands it to onPicked. Subclasses supply the orientation and what to
 * do with each file.
 */
package com.chat.kit.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.andremion.louvre.home.GalleryActivity;
import com.chat.kit.R;
import com.chat.kit.common.picker.PickImageHelper;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.framework.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * An action that picks images from the gallery and hands each picked file to onPicked().
 */
public abstract class PickImageAction extends BaseAction {

    private static final String TAG = "PickImageAction";
    private static final int PICK_IMAGE_REQUEST = 4;
    private static final int MAX_SELECT = 9;

    private final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    protected abstract boolean isLandscape();

    protected abstract void onPicked(File file);

    @Override
    public void onClick() {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = R.string.choose;
        option.isLandscape = isLandscape();
        option.multiSelect = multiSelect;
        option.multiSelectMaxCount = multiSelect ? MAX_SELECT : 1;
        PickImageHelper.pickImage(getActivity(), makeRequestCode(PICK_IMAGE_REQUEST), option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment routes results by the upper byte only, so other low-byte codes of this
        // action can arrive here; comparing the full code and RESULT_OK drops them, along with
        // cancelled picks.
        if (requestCode != makeRequestCode(PICK_IMAGE_REQUEST) || resultCode != Activity.RESULT_OK) {
            return;
        }
        List<Uri> selection = GalleryActivity.getSelection(data);
        if (selection == null) return;
        for (Uri uri : selection) {
            // A Uri that yields no file is skipped, so onPicked runs once per usable image, in
            // selection order.
            File file = toFile(uri);
            if (file != null) {
                onPicked(file);
            }
        }
    }

    /**
     * A file: URI (or plain path) is used as it is; a content: URI is copied to a temp file.
     */
    private File toFile(Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a plain file path; getPath then returns that path
        // unchanged.
        if (scheme == null || "file".equals(scheme)) {
            return new File(uri.getPath());
        }
        Activity activity = getActivity();
        if (activity == null) return null;
        // A content Uri has no usable file path, so its bytes are copied into a new uniquely named
        // .jpg in the temp storage directory.
        String path = StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            // A null stream ends with no file handed on; try-with-resources closes whatever
            // streams were opened in every case.
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new File(path);
        } catch (Exception e) {
            L.e(TAG, "copy picked image", e);
            return null;
        }
    }
}
