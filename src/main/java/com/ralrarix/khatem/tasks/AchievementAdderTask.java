/*
 * Reports a read page to the server in the background and tells the user whether it was recorded.
 * The constructor keeps the context, and also keeps it as activity when it is an Activity; that
 * one cast decides which UI path runs at the end. doInBackground reads the stored user from the
 * local database, sends user_id, status and page_number as a GET request, and sets isAdded only
 * when the JSON reply carries code 200. onPostExecute then either dismisses the dialog, shows a
 * toast and finishes a SelectedSoraPageActivity, or for any other context shows a toast and stops
 * QuraanPlayerService.
 */
package com.ralrarix.khatem.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.services.QuraanPlayerService;
import com.ralrarix.khatem.ui.SelectedSoraPageActivity;
import com.ralrarix.khatem.webservice.RestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementAdderTask extends AsyncTask<Void, Integer, Boolean>{
	//Variable
	private Context context;
	private ProgressDialog progressDialog;
	private int progressIndicator;
	private long pageNumber;
	private Activity activity;
	private boolean isAdded=false;
	private String response;
	private int code;
	
	/**
	 * When the context is not an Activity, for example a service, the failed cast is swallowed and
	 * activity stays null, which later selects the non-activity branch.
	 */
	public AchievementAdderTask(Context context,long pageNumber){
		this.context=context;
		this.pageNumber=pageNumber;
		
		try{
		this.activity=(Activity)context;
		}catch(Exception e){
		}
		}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created only for SelectedSoraPageActivity, so progressDialog stays null
		// otherwise; onProgressUpdate and onPostExecute repeat the same check before touching it.
		if(activity!=null&&activity instanceof SelectedSoraPageActivity){
			progressDialog=new ProgressDialog(context);
		progressDialog.setMessage(activity.getResources().getString(R.string.loading));
		progressDialog.setIndeterminate(false);
		progressDialog .setCancelable(false);
		progressDialog .show();
		progressIndicator=0;
		}
		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(activity!=null&&activity instanceof SelectedSoraPageActivity)
		progressDialog .setProgress(progressIndicator);
		
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		
		int status;
		User userObject = null;
		DBHelper dbHelper=new DBHelper(context);
		
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
		
			userObject=dbHelper.getUserInfo();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// The database is closed before any request is sent. The request runs only when a user
			// was read, so an IOException or a missing user leaves the result false.
			dbHelper.close();
			if(userObject!=null)
				{
				
				RestClient achievementAdderRestClient=new RestClient("http://api.example/add_achievement");
				achievementAdderRestClient.addParam("user_id",  String.valueOf(userObject.getUserId()));
				if(pageNumber==1){
				}
				// For page 604 the status sent is "2"; for any other page, including 1, it is "0".
				if(pageNumber==604)
					status=2;
				else status=0;
				
				
				achievementAdderRestClient.addParam("status", String.valueOf(status));
				achievementAdderRestClient.addParam("page_number", String.valueOf(pageNumber));
				
				try {
					// Both timeouts are 10000. Exceptions are ignored here, and the response read
					// next alone decides the outcome.
					achievementAdderRestClient.execute(RestClient.RequestMethod.GET,10000,10000);
				} catch (Exception e) {
				}
				
				response = achievementAdderRestClient.getResponse();
				if(response!=null)
				{
					try {
						JSONObject mainObject=new JSONObject(response);
						
						if(mainObject.has("code"))
						{
							code=mainObject.getInt("code");
							
							// Only code 200 marks success. A missing code, any other code or an
							// unparsable body leaves isAdded false.
							if(code==200)
								isAdded=true;
							else
								mainObject.getString("msg");
						}
						
					} catch (JSONException e) {
						}
				}
				}
		}
		return isAdded;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// For example, success on page 5 gives the saved-page message followed by " 5"; any
		// failure gives the server error text.
		String message=result?context.getResources().getString(R.string.page_is_saved_msg)+" "+pageNumber:context.getResources().getString(R.string.server_error);
		if(activity!=null&&activity instanceof SelectedSoraPageActivity)
		{
			progressDialog.dismiss();
			Toast.makeText(activity,message, Toast.LENGTH_LONG).show();
			activity.finish();
		}
		else{
			// A context that is not a SelectedSoraPageActivity gets the toast and then stops the
			// player service.
			Toast.makeText(context,message, Toast.LENGTH_LONG).show();
			Intent serviceIntent=new Intent(context,QuraanPlayerService.class);
		   context.stopService(serviceIntent );
		}
		
	}

}
