/*
 * Keeps one shared ViewState that passes lifecycle calls on to registered StatePresenter
 * subscribers. Callers get it through getInstance, register with addStatePresenter and then call
 * resume, pause, stop or destroy on it. Each of these maps to a type code, and notifyListener
 * calls the matching method on every registered presenter. release disposes the list and drops the
 * instance, so the next getInstance builds a fresh, empty one.
 */
package com.quavovo.ailive.state;

import com.quavovo.framework.app.clean.StatePresenter;
import com.quavovo.framework.disposable.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * *****************************************************************************
 * ViewState:界面显示状态统一管理，并通过订阅者模式通知相应订阅者
 *        *****************************************************************************
 */
public class ViewState implements Disposable, StatePresenter {
    /**
     * Created lazily by getInstance and cleared by release.
     */
    private static ViewState INSTANCE = null;
    private List<StatePresenter> presenterList = new ArrayList<>();


    public static ViewState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ViewState();
        }

        return INSTANCE;
    }

    /**
     * The subscriber list is cleared before the reference is dropped, so a later getInstance
     * starts with no presenters.
     */
    public static void release() {
        if (INSTANCE != null) {
            INSTANCE.dispose();
            INSTANCE = null;
        }
    }

    private ViewState() {
    }

    public void addStatePresenter(StatePresenter statePresenter) {
        presenterList.add(statePresenter);
    }

    public void removeStatePresenter(StatePresenter statePresenter) {
        presenterList.remove(statePresenter);
    }

    @Override
    public void dispose() {
        presenterList.clear();
        presenterList = null;
    }

    /**
     * Type codes passed from the four lifecycle overrides to notifyListener; any other value
     * notifies nobody.
     */
    final int TYPE_RESUME = 1;
    final int TYPE_PAUSE = 2;
    final int TYPE_STOP = 3;
    final int TYPE_DESTROY = 4;

    /**
     * Once dispose has nulled the list, notifications are silently ignored.
     */
    protected void notifyListener(int type) {
        if (presenterList == null) {
            return;
        }

        // Iterates over a copy, so a presenter that adds or removes itself inside its callback
        // does not change the list being walked.
        List<StatePresenter> temp = new ArrayList<>(presenterList);
        if (type == TYPE_RESUME) {
            for (StatePresenter presenter : temp) {
                presenter.resume();
            }
        } else if (type == TYPE_PAUSE) {
            for (StatePresenter presenter : temp) {
                presenter.pause();
            }
        } else if (type == TYPE_STOP) {
            for (StatePresenter presenter : temp) {
                presenter.stop();
            }
        } else if (type == TYPE_DESTROY) {
            for (StatePresenter presenter : temp) {
                presenter.destroy();
            }
        }


    }

    @Override
    public void resume() {
        notifyListener(TYPE_RESUME);
    }

    @Override
    public void pause() {
        notifyListener(TYPE_PAUSE);
    }

    @Override
    public void stop() {
        notifyListener(TYPE_STOP);
    }

    @Override
    public void destroy() {
        notifyListener(TYPE_DESTROY);
    }
}
