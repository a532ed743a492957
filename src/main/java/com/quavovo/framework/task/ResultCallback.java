package com.quavovo.framework.task;

/**
 * 接口返回代理
 */

public interface ResultCallback {

	/**
	 * API请求成功代理
	 *
	 */

	void onSuccess();

	/**
	 * API请求失败代理
	 */
	void onFailure(int error, String msg);

}
