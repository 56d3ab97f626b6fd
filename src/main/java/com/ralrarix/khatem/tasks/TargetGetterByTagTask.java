/*
 * Looks up one Target by tag in the local database off the UI thread and passes it to
 * AlarmTypesActivity.setAlarm.
 */
package com.ralrarix.khatem.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.Target;
import com.ralrarix.khatem.ui.AlarmTypesActivity;

import java.io.IOException;

public class TargetGetterByTagTask extends AsyncTask<Void, Integer, Target> {

	private Activity activity;
	private String tag;

	public TargetGetterByTagTask(Activity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Target doInBackground(Void... params) {

		// The target stays null if database setup throws, and that null is passed on to setAlarm.
		Target target = null;
		DBHelper dbHelper = new DBHelper(activity);
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			target = dbHelper.getTargetByTag(tag);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return target;
	}

	@Override
	protected void onPostExecute(Target result) {
		// The cast is made without a check, so this task must be started from an
		// AlarmTypesActivity.
		super.onPostExecute(result);

		((AlarmTypesActivity) activity).setAlarm(result);
	}
}
