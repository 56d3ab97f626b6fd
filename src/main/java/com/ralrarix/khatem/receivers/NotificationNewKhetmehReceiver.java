/*
 * Handles a tap relayed from a notification: opens MembersListActivity, cancels the notification
 * whose id came in the notificationId extra, then collapses system dialogs.
 */
package com.ralrarix.khatem.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrarix.khatem.ui.MembersListActivity;

public class NotificationNewKhetmehReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to 0 when the extra is missing, which would cancel the notification with id 0.
		int id = intent.getIntExtra("notificationId", 0);
		
		Intent membersIntent = new Intent(context, MembersListActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
		membersIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(membersIntent);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.sendBroadcast(it);
		
	}

}
