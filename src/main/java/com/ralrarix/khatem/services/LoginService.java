/*
 * Refreshes the locally stored user's profile from a web service on a background worker thread.
 * onHandleIntent reads the user from the database. Only when a network is available and a user was
 * found, it sends the user's email as a GET parameter. It then copies user_id and the space-split
 * name from the JSON reply onto that user and stores it back.
 */
package com.ralrarix.khatem.services;

import android.app.IntentService;
import android.content.Intent;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;
import com.ralrarix.khatem.webservice.RestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends IntentService {

	public LoginService() {
		// The simple class name becomes the name of the worker thread.
		super(LoginService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DBHelper mDbHelper = new DBHelper(getApplicationContext());
		User user = null;
		try {
			mDbHelper.createDataBase();
			mDbHelper.openDataBase();
			user = mDbHelper.getUserInfo();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (KhatemAlQuraanUtil.isNetworkAvailable(getBaseContext())
				&& user != null) {
			RestClient client = new RestClient("https://api.example/get_user");
			client.addParam("user_email", user.getEmail());
			try {
				// Connect and read timeouts are 10000 each; an exception here is dropped, and the
				// code goes on to read whatever response the client holds.
				client.execute(RestClient.RequestMethod.GET, 10000, 10000);
			} catch (Exception e) {
			}
			String response = client.getResponse();
			if (response != null) {
				try {
					JSONObject mainObject = new JSONObject(response);
					String[] names;
					if (mainObject.has("user_id")) {
						user.setUserId(mainObject.getLong("user_id"));
					}
					if (mainObject.has("name")
							&& mainObject.getString("name") != null) {
						names = mainObject.getString("name").split(" ");
						// a name without a space leaves the last name unset
						try {
							user.setFirstName(names[0]);
							user.setLastName(names[1]);
						} catch (Exception e) {
						}
					}
					try {
						// The database is prepared again before the updated user is written back.
						mDbHelper.createDataBase();
						mDbHelper.openDataBase();
						mDbHelper.storeUserInfo(user);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {

				}
			}
		}
	}

}
