// Stand-in for the receiver of Amazon's ADM client library, which no registry here serves. It hands
// each intent from ADM to the app's handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<?> handlerClass;

	public ADMMessageReceiver(Class<?> handlerClass) {
		this.handlerClass = handlerClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, handlerClass));
	}
}
