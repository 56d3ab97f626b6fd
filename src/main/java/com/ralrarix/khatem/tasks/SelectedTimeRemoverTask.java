/*
 * Deletes the reading time matching the given value from the local database in the background,
 * then returns the reading times that remain. When the caller is a RemindingTimesActivity,
 * onPostExecute cancels the alarm behind the supplied PendingIntent and refreshes the screen with
 * the returned list. For any other caller, nothing happens after the deletion.
 */
package com.ralrarix.khatem.tasks;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.AsyncTask;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.ui.RemindingTimesActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectedTimeRemoverTask extends
		AsyncTask<Void, Integer, List<ReadingTime>> {

	private Activity activity;
	private String readingTimeValue;
	private PendingIntent pendingIntent;

	public SelectedTimeRemoverTask(Activity activity, String readingTimeValue,
			PendingIntent pendingIntent) {
		this.activity = activity;
		this.readingTimeValue = readingTimeValue;
		this.pendingIntent = pendingIntent;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<ReadingTime> doInBackground(Void... params) {

		DBHelper dbHelper = new DBHelper(activity);
		List<ReadingTime> readingTimesList = new ArrayList<ReadingTime>();
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			dbHelper.removeReadingTimeObjectByValue(readingTimeValue);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs in finally, so the remaining list is reloaded even when creating or
			// opening the database throws IOException.
			readingTimesList = dbHelper.getAllReadingTimes();
		}

		return readingTimesList;
	}

	@Override
	protected void onPostExecute(List<ReadingTime> result) {
		super.onPostExecute(result);
		if (activity instanceof RemindingTimesActivity) {

			((RemindingTimesActivity) activity).cancelAlarms(pendingIntent);
			((RemindingTimesActivity) activity).setData(result);
		}
	}
}
