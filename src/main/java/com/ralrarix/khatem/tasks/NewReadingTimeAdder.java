/*
 * Inserts a new reading-time value into the local database in the background and passes the
 * refreshed list of all reading times to RemindingTimesActivity. A non-cancellable progress dialog
 * covers the work and is dismissed when the result arrives.
 */
package com.ralrarix.khatem.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.ui.RemindingTimesActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewReadingTimeAdder  extends AsyncTask<Void, Integer, List<ReadingTime>>{
	//Variables
	private ProgressDialog progressDialog;
	private Activity activity;
	private String readingTimeValue;
	
	public NewReadingTimeAdder(Activity activity,String readingTimeValue) {
		this.activity=activity;
		this.readingTimeValue=readingTimeValue;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog=new ProgressDialog(activity);
		progressDialog.setMessage("Loading...");
		progressDialog.setIndeterminate(false);
		progressDialog .setCancelable(false);
		progressDialog .show();
		
	}
	
	@Override
	protected List<ReadingTime> doInBackground(Void... params) {
		List<ReadingTime> remindingTimesList=new ArrayList<ReadingTime>();
		DBHelper dbHelper=new DBHelper(activity);
		
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			dbHelper.insertReadingTimeObject(readingTimeValue);
			
		} catch (IOException e) {
			e.printStackTrace();
			
			
		}finally{
			// The list is reloaded in finally, so it runs even when create or open threw
			// IOException. The screen then gets whatever getAllReadingTimes returns.
			remindingTimesList=dbHelper.getAllReadingTimes();
		}
		
		
		
		
		return remindingTimesList;
	}
	
	@Override
	protected void onPostExecute(List<ReadingTime> result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		// For any other activity type the dialog is still dismissed and the result is dropped.
		if(activity instanceof RemindingTimesActivity)
		{
			((RemindingTimesActivity)activity).setData(result);
		}
	}

}
