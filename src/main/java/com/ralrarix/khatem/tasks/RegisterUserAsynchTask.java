/*
 * Sends the user's details to a remote registration service. On success it stores the user, with
 * the server-assigned id, in the local database and moves the registration screen on to its
 * tutorial page. onPreExecute shows a loading dialog that cannot be cancelled. doInBackground
 * parses the JSON reply into the fields isRegister, userId and errorMsg, and onPostExecute reads
 * those fields rather than its Boolean argument.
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

public class RegisterUserAsynchTask extends AsyncTask<Void, Integer, Boolean> {

	private Activity activity;
	private ProgressDialog progressDialog;
	private int progressIndicator;
	private User user;
	/**
	 * Holds the text of the last request or parsing exception. The toast shows it only when
	 * errorMsg is null.
	 */
	private String exceptionMessage;
	private boolean isRegister;
	private String response;
	private int code;
	private String errorMsg;
	private long userId;

	public RegisterUserAsynchTask(Activity activity, User user) {
		isRegister = false;
		this.activity = activity;
		this.user = user;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressIndicator = 0;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		progressDialog.setProgress(progressIndicator);
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		RestClient client = new RestClient("http://api.example/register");
		// With a null user no parameters are added, but the request is still sent.
		if (user != null) {
			client.addParam("First_name", user.getFirstName());
			client.addParam("Last_name", user.getLastName());
			client.addParam("email", user.getEmail());
			client.addParam("gender", user.getGender());
			client.addParam("age",
					String.valueOf(user.getAge()));
		}
		try {
			client.execute(RestClient.RequestMethod.GET, 10000, 10000);
		} catch (Exception e) {
			exceptionMessage = e.getMessage();
		}

		response = client.getResponse();

		if (response != null) {
			try {
				JSONObject mainObject = new JSONObject(response);

				// Success needs both code 200 and a user_id. For example, {"code":200} without
				// user_id leaves isRegister false and errorMsg null, so the toast falls back to
				// exceptionMessage or the generic error.
				if (mainObject.has("code")) {
					code = mainObject.getInt("code");
					if (code != 200) {
						errorMsg = mainObject.getString("msg");
					} else {

						if (mainObject.has("user_id")) {
							userId = mainObject.getLong("user_id");
							isRegister = true;

						}

					}

				} else if (mainObject.has("msg")) {
					// A reply with no code but with a msg is treated as a failure carrying that
					// message.
					errorMsg = mainObject.getString("msg");
				}

			} catch (JSONException e) {
				exceptionMessage = e.getMessage();
			}
		}
		return isRegister;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (isRegister) {
			
			DBHelper dbHelper = new DBHelper(activity);
			try {
				
				dbHelper.createDataBase();
				dbHelper.openDataBase();
				user.setUserId(userId);
				dbHelper.storeUserInfo(user);
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// This runs in finally, so the dialog closes and the tutorial opens even if saving
				// the user fails. The cast below requires the caller to be a RegistrationActivity.
				progressDialog.dismiss();
				((RegistrationActivity) activity).startTutorialPage();
			}

		} else {
			progressDialog.dismiss();
			// The message is chosen in order: the server's msg, then the exception text, then the
			// generic server_error string.
			Toast.makeText(activity, errorMsg != null ? errorMsg : exceptionMessage != null ? exceptionMessage : activity.getString(R.string.server_error), Toast.LENGTH_LONG).show();

		}
	}
}
