/*
 * Starts QuraanPlayerService when fired, the same action AutomaticAlarmReceiver takes, so manual
 * and automatic alarms share one playback path.
 */
package com.ralrarix.khatem.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrarix.khatem.services.QuraanPlayerService;

public class ManualAlarmReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, QuraanPlayerService.class);
		context.startService(serviceIntent);
	}

}
