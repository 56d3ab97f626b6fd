/*
 * Restores the reminder alarm when this receiver fires. For the automatic alert it calls
 * setAutomaticAlarm. For the pre-defined time it loads every stored reading time from the database
 * and passes them to setManualAlarm. Both paths are skipped when is_alarm_enabled is false, and a
 * missing reminder_type does nothing.
 */
package com.ralrarix.khatem.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String reminderType = preferences.getString("reminder_type", null);
		if(reminderType != null 
                && reminderType.equals(context.getResources().getString(R.string.automatic_alert))){

            // is_alarm_enabled defaults to true, so an unset preference still schedules.
            if(preferences.getBoolean("is_alarm_enabled", true))
                KhatemAlQuraanUtil.setAutomaticAlarm(context);

        }else if(reminderType != null 
                && reminderType.equals(context.getResources().getString(R.string.pre_defined_time))){

            DBHelper myDbHelper = new DBHelper(context);
            // Starts empty, so if a database step throws IOException, setManualAlarm is still
            // called, with no reading times.
            List<ReadingTime> readingTimesList = new ArrayList<ReadingTime>();
            try{
                myDbHelper.createDataBase();
                myDbHelper.openDataBase();
                readingTimesList = myDbHelper.getAllReadingTimes();
            }catch (IOException e) {
                e.printStackTrace();
            }

            if(preferences.getBoolean("is_alarm_enabled", true))
                KhatemAlQuraanUtil.setManualAlarm(context, readingTimesList);

        }
	}
}
