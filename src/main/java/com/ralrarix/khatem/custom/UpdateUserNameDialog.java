/*
 * Shows a title-less dialog for editing the user's first and last name. On creation it takes the
 * shared application state, builds a service communicator from it, prefills both fields from the
 * user record in the local database and reports a screen view to analytics. On update with a
 * network available, both fields must be non-blank before the names are passed to the
 * communicator; a blank field or no network shows a long toast instead. Every click ends by
 * closing the dialog.
 */
package com.ralrarix.khatem.custom;

import android.app.Activity;
import android.app.Dialog;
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

public class UpdateUserNameDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Activity activity;
	private ImageView btnUpdate, btnBack;
	private EditText etFirstName, etLastName;
	private SharedData sharedData;
	private ServiceCommunicator serviceCommunicator;
	private TextView tvTitleLabel, tvFirstNameLabel, tvLastNameLabel;

	public UpdateUserNameDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update_user_name);
		
		// The application object must be a SharedData, since it supplies both the communicator's
		// state and the analytics tracker used below.
		sharedData = ((SharedData) activity.getApplication());
		serviceCommunicator = new ServiceCommunicator(activity, sharedData);

		tvTitleLabel = (TextView) findViewById(R.id.title);
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvTitleLabel);

		etFirstName = (EditText) findViewById(R.id.etFirstName);
		KhatemAlQuraanUtil.setFontStyleForEditText(activity, etFirstName);
		etLastName = (EditText) findViewById(R.id.etLastName);
		KhatemAlQuraanUtil.setFontStyleForEditText(activity, etLastName);

		tvFirstNameLabel = (TextView) findViewById(R.id.firstNameLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvFirstNameLabel);

		tvLastNameLabel = (TextView) findViewById(R.id.lastNameLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvLastNameLabel);

		btnUpdate = (ImageView) findViewById(R.id.updateButton);
		btnUpdate.setOnClickListener(this);

		btnBack = (ImageView) findViewById(R.id.back);
		btnBack.setOnClickListener(this);

		// Prefill the fields with the stored user name
		DBHelper dbHelper = new DBHelper(activity);
		User user = null;
		// createDataBase runs before openDataBase each time the dialog is created. An IOException
		// from either is only printed, which leaves user null and the fields empty.
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			user = dbHelper.getUserInfo();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Closing happens after the catch, so the helper is also closed after an IOException.
		dbHelper.close();
		// Only non-blank stored names are copied in; a null or blank name leaves the field as the
		// layout defines it.
		if (user != null) {
			if (user.getFirstName() != null
					&& !user.getFirstName().trim().equals(""))
				etFirstName.setText(user.getFirstName());
			if (user.getLastName() != null
					&& !user.getLastName().trim().equals(""))
				etLastName.setText(user.getLastName());
		}
		Tracker tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
		tracker.setScreenName(activity.getResources().getString(
				R.string.update_username_activity));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.updateButton:
			// Validation runs only when online. The first name is checked before the last name, so
			// with both blank only the first-name toast appears.
			if (KhatemAlQuraanUtil.isNetworkAvailable(activity)) {
				if (etFirstName.getText() == null
						|| etFirstName.getText().toString().trim().equals("")) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.fill_first_name), Toast.LENGTH_LONG)
							.show();
				} else if (etLastName.getText() == null
						|| etLastName.getText().toString().trim().equals("")) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.fill_last_name), Toast.LENGTH_LONG)
							.show();
				} else {
					serviceCommunicator.updateUsername(etFirstName.getText()
							.toString(), etLastName.getText().toString());
				}
			} else {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.no_internet_connection),
						Toast.LENGTH_LONG).show();
			}
			// The dialog closes after every update attempt, including one that failed validation,
			// so the user has to reopen it to correct a blank field.
			dismiss();
			break;
		case R.id.back:
			dismiss();
			break;
		default:
			break;
		}
		// This runs after the switch for every click, so each branch's own dismiss is followed by
		// a second call on an already dismissed dialog.
		dismiss();
	}
}
