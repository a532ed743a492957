/*
 * Runnable that clears Glide's disk cache through GlideCompat when run.
 */
package com.quavovo.framework.compat;

import com.quavovo.framework.Lite;

public class ClearDiskTask implements Runnable{
	@Override
	public void run() {
		GlideCompat.clearDiskCache(Lite.getContext());
	}
}
