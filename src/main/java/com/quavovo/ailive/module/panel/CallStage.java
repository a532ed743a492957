/*
 * Abstract Stage that also implements OnCallRouteListener, leaving the listener callbacks and
 * Stage's abstract methods to subclasses.
 */
package com.quavovo.ailive.module.panel;

import android.view.View;

import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.client.rtm.OnCallRouteListener;

public abstract class CallStage extends Stage implements OnCallRouteListener {

	public CallStage(AiData data, AiModule module, View rootView) {
		super(data, module, rootView);
	}
	
}
