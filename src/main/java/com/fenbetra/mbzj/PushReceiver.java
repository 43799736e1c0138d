/*
 * Reads the title, msg and ext extras of each alarm broadcast. For the daily-push action the
 * service is restarted with SERVICE_ACTION_PUSH even when getInstance returned null. In that case
 * the push is not posted but the next one is still armed. Other actions only post.
 */
package com.fenbetra.mbzj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms PushService arms: posts the notification through the running service and,
 * for a daily push, has the service arm the next one.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The notification goes through the service, so it is posted only once the service exists.
		PushService service = PushService.getInstance();
		if (service != null) {
			service.pushNotification(intent.getStringExtra("title"), intent.getStringExtra("msg"),
					intent.getStringExtra("ext"));
		}
		if (PushService.RECEIVER_ACTION_PUSH.equals(intent.getAction())) {
			Intent next = new Intent(context, PushService.class);
			next.setAction(PushService.SERVICE_ACTION_PUSH);
			context.startService(next);
		}
	}
}
