/*
 * Loads every saved reading time from the local database off the UI thread and routes the list to
 * the screen that started the task. RemindingTimesActivity displays it, AlarmTypesActivity cancels
 * its manual alarms with it, and SettingsActivity receives it through its response callback. Any
 * other activity gets nothing.
 */
package com.ralrarix.khatem.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.ui.AlarmTypesActivity;
import com.ralrarix.khatem.ui.RemindingTimesActivity;
import com.ralrarix.khatem.ui.SettingsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReadingTimesGetterTask extends
		AsyncTask<Void, Integer, List<ReadingTime>> {

	private Activity activity;

	public ReadingTimesGetterTask(Activity activity) {
		this.activity = activity;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<ReadingTime> doInBackground(Void... params) {

		DBHelper dbHelper = new DBHelper(activity);
		List<ReadingTime> readingTimesList = new ArrayList<ReadingTime>();
		// The database must be created before it is opened. If either step throws IOException, the
		// empty list built above is returned in place of the stored times.
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			readingTimesList = dbHelper.getAllReadingTimes();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return readingTimesList;
	}

	@Override
	protected void onPostExecute(List<ReadingTime> result) {
		super.onPostExecute(result);
		if (activity instanceof RemindingTimesActivity)
			((RemindingTimesActivity) activity).setData(result);
		else if (activity instanceof AlarmTypesActivity)
			((AlarmTypesActivity) activity).cancelManualAlarms(result);
		else if (activity instanceof SettingsActivity)
			((SettingsActivity) activity).fetchingReadingTimesGetterResponse(result);
	}
}
