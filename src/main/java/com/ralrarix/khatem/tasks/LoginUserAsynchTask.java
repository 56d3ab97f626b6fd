/*
 * Looks up an account by e-mail on the server and fills a User with its id and name. On success it
 * stores the user locally and moves RegistrationActivity to the tutorial. A modal, non-cancellable
 * progress dialog appears in onPreExecute and is dismissed on every branch of onPostExecute.
 * doInBackground does not throw: it records failures in errorMsg, taken from the server "msg", or
 * in exceptionMessage. onPostExecute checks errorMsg first, then exceptionMessage, and only when
 * both are empty saves the user and the last read page.
 */
package com.ralrarix.khatem.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.ui.RegistrationActivity;
import com.ralrarix.khatem.webservice.RestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserAsynchTask extends AsyncTask<Void, Integer, User>{
	//Variables
	private ProgressDialog progressDialog;
	private int progressIndicator;
	private Activity activity;
	private String response;
	private String email;
	private String errorMsg,exceptionMessage;
	private int reachedPageNumber;

	
	public LoginUserAsynchTask(Activity activity,String email) {
		this.activity=activity;
		this.email=email;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog=new ProgressDialog(activity);
		progressDialog.setMessage(activity.getResources().getString(R.string.loading));
		progressDialog.setIndeterminate(false);
		progressDialog .setCancelable(false);
		progressDialog .show();
		progressIndicator=0;
		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		progressDialog .setProgress(progressIndicator);
		
	}
	@Override
	protected User doInBackground(Void... params) {
		// The e-mail is set before the request, so the returned User carries it even when the
		// server sends nothing usable.
		User userObject=new User();
		userObject.setEmail(email);
		RestClient userValidationRestClient = new RestClient("http://api.example/get_user");
		userValidationRestClient.addParam("user_email", email);
		try {
			userValidationRestClient.execute(RestClient.RequestMethod.GET,10000,10000);
		} catch (Exception e) {
			exceptionMessage=e.getMessage();
		}
		
		response = userValidationRestClient.getResponse();

		if (response != null) {
			try {
				JSONObject mainObject=new JSONObject(response);
				
				if(mainObject.has("user_id"))
				{
					userObject.setUserId(mainObject.getLong("user_id"));
				}
				
				if(mainObject.has("name")&&mainObject.getString("name")!=null)
				{
					// The name is split on spaces. "Alpha Beta" gives first name Alpha and last
					// name Beta. "Alpha" makes name[1] throw, which is caught, so only the first
					// name is set. Words after the second are dropped.
					String name[]=mainObject.getString("name").split(" ");
					
					try{
					userObject.setFirstName(name[0]);
					userObject.setLastName(name[1]);
					}catch (Exception e) {
						
					}
				}		
		
				// "msg" is read only when last_page_read is absent, so a reply with both is
				// treated as success. reachedPageNumber stays 0 when neither key is present.
				if(mainObject.has("last_page_read"))
				{
					reachedPageNumber=mainObject.getInt("last_page_read");
				}
				else if(mainObject.has("msg"))
				{
					errorMsg= mainObject.getString("msg");
				}
				
			} catch (JSONException e) {
				exceptionMessage=e.getMessage();
				}
		}
		
		
		return userObject;
	}
	
	@Override
	protected void onPostExecute(User result) {
		super.onPostExecute(result);
		
		if(errorMsg!=null&&!errorMsg.equals(""))
		{
			progressDialog.dismiss();
			// That server text, compared without case, is replaced by the localized message; any
			// other message is shown as sent.
			if(errorMsg.equalsIgnoreCase("user not found"))
					Toast.makeText(activity, activity.getResources().getString(R.string.user_not_found), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
		}
		else if(exceptionMessage!=null&&!exceptionMessage.equals(""))
		{
			progressDialog.dismiss();
			Toast.makeText(activity, exceptionMessage, Toast.LENGTH_LONG).show();
		}
		else {
			
			// This success branch runs on the UI thread. It is also reached when the response was
			// null and nothing threw, and then it stores a User that has only its e-mail.
			DBHelper dbHelper=new DBHelper(activity);
			try {
				dbHelper.createDataBase();
				dbHelper.openDataBase();
				dbHelper.storeUserInfo(result);
				
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// The dialog is dismissed and the screen advances even when storing failed with
				// IOException. The casts require the activity to be a RegistrationActivity.
				progressDialog.dismiss();
				
				((RegistrationActivity)activity).saveLastReadPageNumber(reachedPageNumber);
				((RegistrationActivity)activity).startTutorialPage();
			}
		}
		
		
		
	}

}
