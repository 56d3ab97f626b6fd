/*
 * Shows a splash screen with text in a custom font, replays a pending analytics event when the
 * network is up, and after a four-second delay picks the next screen from the local database and
 * saved preferences. The delayed runnable reads the stored user and reading times. It sends the
 * user to registration when no user is found, to the welcome screen when no reminder type is saved
 * or a predefined-time reminder has no reading times, and to the wall otherwise. Before routing a
 * known user, checkIfAppIsUpdated records the app version and may start the login service.
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.services.LoginService;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends Activity 
{
	
	private TextView tvText1,tvText2;
	
	private SharedPreferences preferences;
	
	/**
	 * Delay in milliseconds before routing runs, so 4000 is four seconds.
	 */
	private long splashTime = 4000;
	
	/**
	 * Assigned on every branch of the delayed runnable's finally block before it is started.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.activity_splash_screen);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/ae_Mashq.ttf");
        
        // An EXIT extra of true closes the splash before views, analytics or the delayed routing
        // are set up, so no next screen is started.
        if(getIntent().getBooleanExtra("EXIT", false))
        {
            finish();
            return;
        }
        
        tvText1 = (TextView) findViewById(R.id.text1);
        tvText1.setTypeface(typeFace);
        
        tvText2 = (TextView) findViewById(R.id.text2);
        tvText2.setTypeface(typeFace);
        
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        
        Log.e("", "" + density);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		final SharedPreferences.Editor editor = preferences.edit();
		
		SharedData sharedData = (SharedData) getApplication();
		
		if(KhatemAlQuraanUtil.isNetworkAvailable(getApplicationContext()))
		{
    		// The pending-event flag is only read while online, so offline launches leave it set
    		// for a later launch.
    		if(preferences.getBoolean("rebuild_events", false))
    		{
    			Tracker tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
    			tracker.setScreenName(preferences.getString("tracker_screen_view", ""));
    			
    			// Any action_id other than started or finished sends no event, but the flag below
    			// is still cleared.
    			if(preferences.getString("action_id", null) != null && preferences.getString("action_id", null).equals("started"))
    			{
    				long startQuraanValue = preferences.getLong("start_quraan_value", 0);
    				
    				// The stored start value is reported plus one, e.g. a stored 2 is sent as 3.
    				KhatemAlQuraanUtil.buildEvents(this, tracker, "Quraan", "started", startQuraanValue + 1);
    			}
    			else if(preferences.getString("action_id", null) != null && preferences.getString("action_id", null).equals("finished"))
    			{
    				KhatemAlQuraanUtil.buildEvents(this, tracker, "Quraan", "finished", preferences.getInt("number_of_khetmat", 0));
    			}
    			
    			// Clearing the flag after the attempt keeps the same event from being sent again
    			// on the next launch.
    			editor.putBoolean("rebuild_events", false);
    			editor.commit();
    		}
		}
		
		 Handler handler = new Handler();
	        
	        // The handler runs the runnable on this thread after splashTime, while the splash
	        // stays visible.
	        handler.postDelayed(new Runnable() 
	        {	
				@Override
				public void run() 
				{
					// A splash left before the delay routes nowhere.
					if(isFinishing()) return;
					User user = null;
					List<ReadingTime> list = new ArrayList<ReadingTime>();
					
					DBHelper dbHelper = new DBHelper(getApplicationContext());
					
					try 
					{
						// The database must be created and opened before the user and reading-time
						// queries can run.
						dbHelper.createDataBase();
						dbHelper.openDataBase();
						user = dbHelper.getUserInfo();
						list = dbHelper.getAllReadingTimes();
					} 
					catch (IOException e) 
					{
						
						// An IOException leaves user null, so the finally block routes to
						// registration.
						e.printStackTrace();
					}
					finally
					{
						// Routing sits in finally so a next screen is started even after a
						// database error.
						if(user == null)
						{
							intent = new Intent(getApplicationContext() , RegistrationActivity.class);
						}
						else
						{
							checkIfAppIsUpdated(user);
							
							if(preferences.getString("reminder_type", null) == null)
							{	
								intent = new Intent(getApplicationContext(), WelcomeActivity.class);
							}
							else if(preferences.getString("reminder_type", null).equals(getString(R.string.pre_defined_time)))
							{
								// A predefined-time reminder needs at least one stored reading
								// time before the wall is shown.
								if(list != null && !list.isEmpty())
								{
									intent = new Intent(getApplicationContext(), WallActivity.class);
								}
								else
								{
									intent = new Intent(getApplicationContext(), WelcomeActivity.class);
								}
							}
							else
							{
								intent = new Intent(getApplicationContext(), WallActivity.class);
							}
						}
						
						// finish() right after starting keeps the splash out of the back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					
				}
			}, splashTime);
	}
	
	private void checkIfAppIsUpdated(User user)
	{
		// The stored version defaults to 0, so on the first run any real version counts as newer
		// and is saved.
		int currentVersion = KhatemAlQuraanUtil.getAppVersion(getApplicationContext());
		
		int previousVersion = preferences.getInt("pre_app_version", 0);
		
		// A blank or whitespace-only first name also rewrites the version, even when it has not
		// changed.
		if(currentVersion > previousVersion || (user.getFirstName() == null || user.getFirstName().trim().equals("")))
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("pre_app_version", currentVersion);
			editor.commit();
			
			// A missing first name is fetched again through the login service
			if(user.getFirstName() == null || user.getFirstName().trim().equals(""))
			{
				Intent intent = new Intent(this, LoginService.class);
				startService(intent);
			}
		}
	}
}
