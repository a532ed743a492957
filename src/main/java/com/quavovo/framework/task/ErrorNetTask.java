/*
 * One-shot runnable that asks the given activity to show its network error view if the device has
 * no connection when it runs.
 */
package com.quavovo.framework.task;

import com.quavovo.framework.Lite;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.util.sys.NetworkUtil;

/** 网络未连接，提示故障 */
public class ErrorNetTask implements Runnable {

	private BaseFragmentActivity activity;

	public ErrorNetTask(BaseFragmentActivity _activity) {
		activity = _activity;
	}

	@Override
	public void run() {
		if (activity != null
				&& !NetworkUtil.isNetworkConnected(Lite.getContext())) {
			activity.showNetwrokError(false, Boolean.TRUE);
		}
		// The reference is cleared after the first run, so any later run does nothing.
		activity = null;
	}

}
