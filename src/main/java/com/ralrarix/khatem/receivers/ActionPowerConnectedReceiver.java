/*
 * Each time it fires, runs a one-time alarm migration picked by the version number that
 * KhatemAlQuraanUtil.getAppVersion returns. For version 7 it reschedules the automatic reminder
 * alarm, if the user chose the automatic alert. For versions 9, 10 and 11 it schedules the khetmeh
 * notification alarm for three hours ahead. Each branch sets its own preference flag once it has
 * run, so later broadcasts skip it.
 */
package com.ralrarix.khatem.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import org.joda.time.DateTime;

public class ActionPowerConnectedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		  int currentAppVersion = KhatemAlQuraanUtil.getAppVersion(context);
		  // Only versions 7, 9, 10 and 11 have a branch; any other version falls through without
		  // touching alarms or preferences.
		  if(currentAppVersion == 7){			  		      
		      // The empty-string default makes a missing reminder_type fail the comparison instead
		      // of throwing.
		      if(preferences.getString("reminder_type", "").equals(context.getResources().getString(R.string.automatic_alert)) && !preferences.getBoolean("is_alarm_updated", false)){
		          Intent automaticReceiverIntent = new Intent(context, AutomaticAlarmReceiver.class);
		          // Same target class and request code 0; FLAG_CANCEL_CURRENT cancels any existing
		          // matching PendingIntent and makes a fresh one before cancelAlarms and
		          // setAutomaticAlarm run.
		          PendingIntent automaticPendingIntent = PendingIntent.getBroadcast(context, 0, automaticReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		          KhatemAlQuraanUtil.cancelAlarms(context, automaticPendingIntent);
		          KhatemAlQuraanUtil.setAutomaticAlarm(context);
		          SharedPreferences.Editor edit = preferences.edit();
		          // Set only after rescheduling, so the step repeats on later broadcasts until it
		          // gets this far; commit writes synchronously.
		          edit.putBoolean("is_alarm_updated", true);
		          edit.commit();
		      }
		  }else if(currentAppVersion == 9){
		      if(!preferences.getBoolean("is_Khetmeh_notification_shown", false)){		          
	              // Hour of day three hours from now, wrapping past midnight: at 22:30 it gives 1.
	              int hour = new DateTime().plusHours(3).getHourOfDay();
	              Log.d("Hour", hour + ""); 
		          Intent khetmehNotificationReceiverIntent = new Intent(context, KhetmehNotificationReceiver.class);
                  PendingIntent khetmehNotificationPendingIntent = PendingIntent.getBroadcast(context, 0, khetmehNotificationReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);                  
                  // Unlike the 10 and 11 branches, this one does not call cancelAlarms first;
                  // FLAG_CANCEL_CURRENT above still replaces a matching PendingIntent.
                  KhatemAlQuraanUtil.setKhetmehNotificationAlarm(khetmehNotificationPendingIntent, context, hour);                                                      
                  SharedPreferences.Editor edit = preferences.edit();
                  edit.putBoolean("is_Khetmeh_notification_shown", true);
                  edit.commit();
              }
		  }else if(currentAppVersion == 10){
              // Each version has its own flag, so an install upgraded from 9 still schedules again
              // even though is_Khetmeh_notification_shown is already true.
              if(!preferences.getBoolean("is_Khetmeh_notification_shown_v_10", false)){
                  int hour = new DateTime().plusHours(3).getHourOfDay();
                  Log.d("Hour", hour + ""); 
                  Intent khetmehNotificationReceiverIntent = new Intent(context, KhetmehNotificationReceiver.class);
                  PendingIntent khetmehNotificationPendingIntent = PendingIntent.getBroadcast(context, 0, khetmehNotificationReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                  KhatemAlQuraanUtil.cancelAlarms(context, khetmehNotificationPendingIntent);
                  KhatemAlQuraanUtil.setKhetmehNotificationAlarm(khetmehNotificationPendingIntent, context, hour);                                                      
                  SharedPreferences.Editor edit = preferences.edit();
                  edit.putBoolean("is_Khetmeh_notification_shown_v_10", true);
                  edit.commit();
              }
          }else if(currentAppVersion == 11){
              if(!preferences.getBoolean("is_Khetmeh_notification_shown_v_11", false)){
                  int hour = new DateTime().plusHours(3).getHourOfDay();
                  Log.d("Hour", hour + ""); 
                  Intent khetmehNotificationReceiverIntent = new Intent(context, KhetmehNotificationReceiver.class);
                  PendingIntent khetmehNotificationPendingIntent = PendingIntent.getBroadcast(context, 0, khetmehNotificationReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                  KhatemAlQuraanUtil.cancelAlarms(context, khetmehNotificationPendingIntent);
                  KhatemAlQuraanUtil.setKhetmehNotificationAlarm(khetmehNotificationPendingIntent, context, hour);                                                      
                  SharedPreferences.Editor edit = preferences.edit();
                  edit.putBoolean("is_Khetmeh_notification_shown_v_11", true);
                  edit.commit();
              }              
          }
	}
}
