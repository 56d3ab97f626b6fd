/*
 * Lets the user correct their first and last name and send them to the server. onCreate reads the
 * stored user from the local database to prefill the fields, applies fonts and reports a screen
 * view to the app tracker. A tap on the update button checks the network, then the first name,
 * then the last name, and shows a toast for the first failing check. When all checks pass, both
 * names go to ServiceCommunicator.updateUsername. Pausing or destroying the screen cancels
 * requests under the tag "UPDATE USER NAME".
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;
import com.ralrarix.khatem.webservice.ServiceCommunicator;

import java.io.IOException;

public class UpdateUsernameActivity extends Activity implements View.OnClickListener
{
	private EditText etFirstName;
	
	private EditText etLastName;
	
	/**
	 * Built once in onCreate with this activity and the application's shared data, and reused for
	 * the update call and its cancellation.
	 */
	private ServiceCommunicator serviceCommunicator;
	
	private SharedData sharedData;
	
	private TextView tvFirstNameLabel,tvLastNameLabel;
	
	private ImageView btnUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_update_username);
		
		sharedData = (SharedData) getApplication();
		
		serviceCommunicator = new ServiceCommunicator(this, sharedData);
		
		etFirstName = (EditText) findViewById(R.id.etFirstName);
		KhatemAlQuraanUtil.setFontStyleForEditText(getApplicationContext(), etFirstName);
		
		etLastName = (EditText) findViewById(R.id.etLastName);
		KhatemAlQuraanUtil.setFontStyleForEditText(getApplicationContext(), etLastName);
		
		tvFirstNameLabel = (TextView) findViewById(R.id.firstNameLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(this, tvFirstNameLabel);
		
		tvLastNameLabel = (TextView) findViewById(R.id.lastNameLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(this, tvLastNameLabel);
		
		btnUpdate = (ImageView) findViewById(R.id.updateButton);
		btnUpdate.setOnClickListener(this);
		
		User user = null;
		
		DBHelper dbHelper = new DBHelper(this);
		
		try 
		{
			// The database must be created and opened before the user can be read.
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			user = dbHelper.getUserInfo();
		} 
		catch (IOException e) 
		{
			// An IOException leaves user null, so both fields stay empty for the user to fill in.
			e.printStackTrace();
		}
		dbHelper.close();
		
		// Only stored names that are not blank are copied in, so a whitespace-only name shows as
		// an empty field.
		if(user != null)
		{
			if(user.getFirstName() != null && !user.getFirstName().trim().equals(""))
			{
				etFirstName.setText(user.getFirstName());
			}
			
			if(user.getLastName() != null && !user.getLastName().trim().equals(""))
			{
				etLastName.setText(user.getLastName());
			}
		}
		
		// The screen view is sent each time onCreate runs, including when the activity is
		// recreated.
		Tracker tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
		tracker.setScreenName(getString(R.string.update_username_activity));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.updateButton:
				
				if(KhatemAlQuraanUtil.isNetworkAvailable(getApplicationContext()))
				{
					// Names are checked trimmed but sent as typed, so a name with surrounding
					// spaces passes and is sent with those spaces.
					if(etFirstName.getText() != null && !etFirstName.getText().toString().trim().equals(""))
					{
						if(etLastName.getText() != null && !etLastName.getText().toString().trim().equals(""))
						{
							// Nothing here disables the button, so each further valid tap calls
							// updateUsername again.
							serviceCommunicator.updateUsername(etFirstName.getText().toString(), etLastName.getText().toString());
						}
						else
						{
							Toast.makeText(getApplicationContext(), getString(R.string.fill_last_name), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.fill_first_name), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
				}
				
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Cancelling on pause drops an update that is still pending once the screen is no longer
		// in front.
		serviceCommunicator.cancelRequestByTag("UPDATE USER NAME");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Repeats the same cancellation when the activity is destroyed.
		serviceCommunicator.cancelRequestByTag("UPDATE USER NAME");
	}
}
