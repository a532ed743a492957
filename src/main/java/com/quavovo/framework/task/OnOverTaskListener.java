/*
 * Receives the integer id of a timeout that fired.
 */
package com.quavovo.framework.task;

public interface OnOverTaskListener {
	void onOverTime(int id);
}
