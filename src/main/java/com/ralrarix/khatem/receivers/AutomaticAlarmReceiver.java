/*
 * When fired, starts QuraanPlayerService with an intent carrying no action or extras, leaving all
 * playback work to that service.
 */
package com.ralrarix.khatem.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralrarix.khatem.services.QuraanPlayerService;

public class AutomaticAlarmReceiver extends BroadcastReceiver {

	private SharedPreferences preferences;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, QuraanPlayerService.class);
		context.startService(serviceIntent);
	}

}
