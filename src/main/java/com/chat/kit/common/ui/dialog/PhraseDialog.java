/*
 * Full-screen dialog that lists phrase strings in a ListView through PhraseAdapter, with a toolbar
 * showing subTitle and a back button that dismisses it. onCreate reads subTitle, the item click
 * listener and the webrtc flag once, so the setters must run before the dialog is first shown.
 * When webrtc is set, onCreate starts a background refresh through PhraseCompat and swaps the
 * cached phrases into mdata on the UI thread.
 */
package com.chat.kit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chat.kit.R;
import com.chat.kit.common.ui.dialog.compat.PhraseCompat;
import com.quavovo.dialog.adapter.PhraseAdapter;
import com.quavovo.framework.Lite;
import com.quavovo.framework.toolbar.ToolbarViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PhraseDialog extends Dialog {

    String TAG = "PhraseDialog";
    ListView mListView;
    PhraseAdapter mPhraseAdapter;
    ToolbarViewHelper mToolbarViewHelper;
    View mView;
    /**
     * The list handed to the adapter in onCreate; setData and updateAdapter replace its contents,
     * never the reference.
     */
    List<String> mdata = new ArrayList<>();
    private String subTitle;
    private AdapterView.OnItemClickListener onItemClickListener;
    private boolean webrtc = false;

    public PhraseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Copies the elements into mdata; a null list throws from addAll.
     */
    public void setData(List<String> data) {
        mdata.clear();
        mdata.addAll(data);
    }

    /**
     * Returns a snapshot, so callers cannot change the adapter's backing list.
     */
    public List<String> getData() {
        return new ArrayList<>(mdata);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(getContext(), R.layout.pop_windows_phrase_list, null);
        setContentView(mView);
        mListView = (ListView) mView.findViewById(R.id.phrase_list);
        mToolbarViewHelper = ToolbarViewHelper.build(mView);
        mToolbarViewHelper.setTitle(subTitle);
        mToolbarViewHelper.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Stretching the window to match parent in both directions makes the dialog fill the
        // screen regardless of theme size.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        mPhraseAdapter = new PhraseAdapter(getContext(), mdata);
        mListView.setAdapter(mPhraseAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        if(webrtc){
            makeData();
        }
    }

    /**
     * PhraseCompat.update only hits the network when the cached phrases are missing or older than
     * thirty minutes. The cache is then read either way, so stale phrases still show.
     */
    private void makeData(){
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                PhraseCompat.update();
                List<String> list = PhraseCompat.cacheList();
                updateAdapter(list);
            }
        });
    }

    /**
     * Does nothing before onCreate has built the list view. An empty list leaves the current
     * phrases in place, so an empty or unreadable cache never blanks the dialog.
     */
    void updateAdapter(final List<String> list){
        if(mListView != null){
            // The list is changed on the UI thread because the adapter reads it there. It goes
            // through the main handler: a View.post from this worker thread while the dialog's
            // first layout attaches the list can be lost.
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    if (!list.isEmpty()) {
                        mdata.clear();
                        mdata.addAll(list);
                        if(mPhraseAdapter != null){
                            mPhraseAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isWebrtc() {
        return webrtc;
    }

    /**
     * Only has an effect when called before onCreate, the sole place the flag is read.
     */
    public void setWebrtc(boolean webrtc) {
        this.webrtc = webrtc;
    }
}
