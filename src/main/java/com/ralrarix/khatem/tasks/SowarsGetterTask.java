/*
 * Loads the sora list from the local database while a loading dialog that cannot be cancelled is
 * shown, and caches the list in SharedData. It then either hands the list to SowarListActivity for
 * display or, when started from RemindingTimesActivity, launches the given intent. onPostExecute
 * always dismisses the dialog before using the result.
 */
package com.ralrarix.khatem.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.Sora;
import com.ralrarix.khatem.ui.RemindingTimesActivity;
import com.ralrarix.khatem.ui.SowarListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SowarsGetterTask extends AsyncTask<Void, Integer, List<Sora>> {

	private Activity activity;
	private ProgressDialog progressDialog;
	private Intent intent;
	private SharedData sharedData;
	private boolean isFinish;

	public SowarsGetterTask(Activity activity, Intent intent,
			SharedData sharedData, boolean isfinish) {
		this.activity = activity;
		this.intent = intent;
		this.sharedData = sharedData;
		this.isFinish = isfinish;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected List<Sora> doInBackground(Void... params) {

		DBHelper dbHelper = new DBHelper(activity);
		List<Sora> sowarsList = new ArrayList<Sora>();
		// On IOException the empty list is returned, so an empty list is cached and shown.
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			sowarsList = dbHelper.getSowars();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sowarsList;
	}

	@Override
	protected void onPostExecute(List<Sora> result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		sharedData.setSowarsList(result);
		if (activity instanceof SowarListActivity)
			((SowarListActivity) activity).setData(result);
		else if (activity instanceof RemindingTimesActivity) {

			// SharedData already holds the list when the intent starts. When isFinish is true, the
			// current screen is closed after the launch.
			activity.startActivity(intent);
			if (isFinish)
				activity.finish();
		}
	}
}
