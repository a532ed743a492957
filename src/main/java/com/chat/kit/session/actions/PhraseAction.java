/*
 * Adds a common-phrases entry to the input panel. On click it loads the phrase_list string array
 * from the activity's resources and shows it in a PhraseDialog. The chosen phrase is written into
 * the container's input box, then the dialog closes. Nothing happens when there is no activity or
 * it has no resources.
 */
package com.chat.kit.session.actions;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import com.chat.kit.R;
import com.chat.kit.common.ui.dialog.PhraseDialog;

import java.util.Arrays;
import java.util.List;

/**
 * 常用语
 */
public class PhraseAction extends BaseAction {

    /**
     * When true, the dialog uses the phrase_full_dialog theme instead of phrase_dialog.
     */
    private boolean fullScreen;

    /**
     * Used only to pass on to the dialog through setWebrtc.
     */
    private boolean webrtc;

    public PhraseAction(boolean fullScreen, boolean webrtc) {
        super(R.drawable.chatkit_message_plus_phrase_selector, R.string.input_panel_phrase);
        this.fullScreen = fullScreen;
        this.webrtc = webrtc;
    }

    @Override
    public void onClick() {
        if (getActivity() != null) {
            Resources resources = getActivity().getResources();
            if (resources != null) {
                List phrases = Arrays.asList(resources.getStringArray(R.array.phrase_list));

                int theme = R.style.phrase_dialog;
                if (fullScreen) {
                    theme = R.style.phrase_full_dialog;
                }
                final PhraseDialog mPhraseDialog = new PhraseDialog(getActivity(), theme);
                mPhraseDialog.setSubTitle(getActivity().getString(R.string.action_title_phrase));
                mPhraseDialog.setData(phrases);
                mPhraseDialog.setWebrtc(webrtc);
                mPhraseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The phrase is read back from the dialog's own data at the clicked
                        // position. It is put into the input box, not sent.
                        String text = mPhraseDialog.getData().get(i);
                        getContainer().proxy.setInputText(text);
                        mPhraseDialog.dismiss();
                    }
                });
                mPhraseDialog.show();
            }
        }
    }
}
