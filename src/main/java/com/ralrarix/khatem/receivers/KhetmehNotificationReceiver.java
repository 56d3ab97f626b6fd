/*
 * Posts the khetmeh reminder notification when fired: the app name is the title,
 * khetmeh_notification_text is the body, and tapping it opens WallActivity. On Honeycomb and later
 * it uses NotificationCompat with a big-text style. Older devices get the deprecated Notification
 * constructor and setLatestEventInfo, which the class-level suppression covers.
 */
package com.ralrarix.khatem.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.ui.WallActivity;

@SuppressWarnings("deprecation")
public class KhetmehNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		
		NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
		notificationStyle.setBigContentTitle(context.getResources().getString(R.string.app_name));
	    notificationStyle.bigText(context.getResources().getString(R.string.khetmeh_notification_text));
		
		Intent hookIntent = new Intent(context, WallActivity.class);
		hookIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code is the millisecond clock cast to int, so it differs between calls and
		// may be negative after truncation.
		PendingIntent pendingHookIntent = PendingIntent.getActivity(context,
				(int)System.currentTimeMillis()/* Request code */,
				hookIntent /* Intent to be fired */,
				0);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
 			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
 			builder.setStyle(notificationStyle);
			 notification = builder.setContentIntent(pendingHookIntent)
			.setSmallIcon(R.drawable.ic_launcher)
			.setWhen(System.currentTimeMillis())
			.setContentTitle(context.getResources().getString(R.string.app_name))
			.setContentText(context.getResources().getString(R.string.khetmeh_notification_text)).build();			
			// FLAG_AUTO_CANCEL removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;	
			// The fixed id 0 replaces any earlier notification posted with id 0 instead of adding
			// another.
			nm.notify(0, notification);
		}else{
			notification = new Notification(R.drawable.ic_launcher, 
					context.getResources().getString(R.string.app_name),
					System.currentTimeMillis());
			notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name),
				    context.getResources().getString(R.string.khetmeh_notification_text), pendingHookIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(0, notification);
		}	 
	}
}
