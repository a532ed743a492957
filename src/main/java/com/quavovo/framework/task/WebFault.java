package com.quavovo.framework.task;

/** web任务失败自动回调 */
public class WebFault implements Runnable {

	/**
	 * Timeouts in milliseconds: 10 s local, 25 s online.
	 */
	public static final int TIME_OUT_LOCAL = 10 * 1000;

	public static final int TIME_OUT_ONLINE = 25 * 1000;

	private ResultCallback call;
	private boolean enable = false;

	public WebFault() {

	}

	/**
	 * Reports failure when fired while enabled; the callback is dropped after one
	 * run.
	 */
	@Override
	public void run() {
		if (enable && call != null) {
			call.onFailure(-1, "timeout");
		}
		call = null;
		System.gc();
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setCall(ResultCallback call) {
		this.call = call;
	}

}
