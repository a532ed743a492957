/*
 * Base for conversation fragments: it holds the id of the view it is placed into, which
 * BaseMessageActivity reads when adding it, and a back-key hook that declines by default.
 */
package com.chat.kit.session.fragment;

import androidx.fragment.app.Fragment;

/**
 * A fragment of a conversation screen, placed in the container view set by setContainerId().
 */
public abstract class BaseMessageFragment extends Fragment {

    private int containerId;

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    /**
     * @return true when the back key was used up here
     */
    public boolean onBackPressed() {
        return false;
    }
}
