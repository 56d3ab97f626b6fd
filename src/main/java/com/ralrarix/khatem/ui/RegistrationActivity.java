/*
 * Collects name, email, age and gender to register a new user, or only an email to log in, and
 * starts RegisterUserAsynchTask or LoginUserAsynchTask with this activity. onClick checks the
 * fields in a fixed order and stops at the first problem with a toast. Neither task starts without
 * network. The email field is prefilled whenever KhatemAlQuraanUtil.getEmail returns non-null.
 * startTutorialPage and saveLastReadPageNumber are public methods that open WelcomeActivity and
 * store a reached page number in default shared preferences.
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.entities.User;
import com.ralrarix.khatem.tasks.LoginUserAsynchTask;
import com.ralrarix.khatem.tasks.RegisterUserAsynchTask;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

public class RegistrationActivity extends Activity implements View.OnClickListener {

	private EditText etFirstName;
	private EditText etLastName;
	private EditText etEmail;
	private EditText etAge;
	private RadioGroup genderRadioGroup;
	private ImageView btnRegister;
	private ImageView btnLogin;
	private RadioButton male;
	private RadioButton female;
	private TextView tvGenderLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registration);

		etFirstName = (EditText) findViewById(R.id.etFirstName);
		KhatemAlQuraanUtil.setFontStyleForEditText(getApplicationContext(), etFirstName);
		etLastName = (EditText) findViewById(R.id.etLastName);
		KhatemAlQuraanUtil.setFontStyleForEditText(getApplicationContext(), etLastName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		KhatemAlQuraanUtil.setFontStyleForEditText(getApplicationContext(), etEmail);
		etAge = (EditText) findViewById(R.id.etAge);
		KhatemAlQuraanUtil.setFontStyleForEditText(getApplicationContext(), etAge);
		genderRadioGroup = (RadioGroup) findViewById(R.id.genderRadioGroup);
		btnRegister = (ImageView) findViewById(R.id.registerButton);
		btnRegister.setOnClickListener(this);
		btnLogin = (ImageView) findViewById(R.id.loginButton);
		btnLogin.setOnClickListener(this);
		tvGenderLabel = (TextView) findViewById(R.id.genderLabel);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), tvGenderLabel);
		male = (RadioButton) findViewById(R.id.male);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), male);
		female = (RadioButton) findViewById(R.id.female);
		KhatemAlQuraanUtil.setFontStyleForTextViews(getApplicationContext(), female);

		if (KhatemAlQuraanUtil.getEmail(getApplicationContext()) != null)
			etEmail.setText(KhatemAlQuraanUtil.getEmail(getApplicationContext()));

		SharedData sharedData = (SharedData) getApplication();

		// Get tracker.
		Tracker tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
		tracker.setScreenName(getString(R.string.registration_activity));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	public void onClick(View v) {
		// lastName, email and gender start as a single space and age as 0. On the register path,
		// lastName and email are always overwritten. gender keeps the space if the checked
		// button's label matches neither string, and age stays 0 when its field is blank.
		String firstName;
		String lastName = " ";
		String email = " ";
		String gender = " ";
		int age = 0;

		// hide key pad
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for all four fields before either button acts, so it closes even
		// when validation then fails with a toast.
		imm.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etLastName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etAge.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.registerButton:
			// Checks run in this order: first name, last name, email present, email format,
			// network, and the toast names only the first failure. Blankness is judged on trimmed
			// text, but the stored values are the raw text, so surrounding spaces reach the User
			// and the format check.
			if (etFirstName.getText() != null && !etFirstName.getText().toString().trim().equals("")) {
				if (etLastName.getText() != null && !etLastName.getText().toString().trim().equals("")) {
					if (etEmail.getText() != null && !etEmail.getText().toString().trim().equals("")) {
						firstName = etFirstName.getText().toString();
						// This repeats the outer checks and therefore always holds here, so the
						// single-space defaults are replaced.
						if (etLastName.getText() != null && !etLastName.getText().toString().trim().equals(""))
							lastName = etLastName.getText().toString();
						if (etEmail.getText() != null && !etEmail.getText().toString().trim().equals(""))
							email = etEmail.getText().toString();

						int selectedId = genderRadioGroup.getCheckedRadioButtonId();
						RadioButton radioButton = (RadioButton) findViewById(selectedId);

						// Gender is found by comparing the checked button's label with the
						// localized female and male strings. It is then mapped to fixed English
						// values, so the value sent does not depend on the device language.
						if (radioButton.getText().toString().equals(getString(R.string.female)))
							gender = "female";
						else if (radioButton.getText().toString().equals(getString(R.string.male)))
							gender = "male";

						if (etAge.getText() != null && !etAge.getText().toString().trim().equals(""))
							age = Integer.parseInt(etAge.getText().toString().trim());

						if (KhatemAlQuraanUtil.isValidEmail(email)) {
							if (KhatemAlQuraanUtil.isNetworkAvailable(this)) {
								User user = new User(firstName, lastName, email, gender, age);
								RegisterUserAsynchTask registerUserAsynchTask = new RegisterUserAsynchTask(this, user);
								registerUserAsynchTask.execute();
							} else
								Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(getApplicationContext(), getString(R.string.invalid_email_format), Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(getApplicationContext(), getString(R.string.fill_email), Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(getApplicationContext(), getString(R.string.fill_last_name), Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(getApplicationContext(), getString(R.string.fill_first_name), Toast.LENGTH_LONG).show();
			break;
		case R.id.loginButton:
			// Login needs only a non-blank email in a valid format, plus the same network check as
			// registration.
			if (etEmail.getText() != null && !etEmail.getText().toString().trim().equals("")) {
				email = etEmail.getText().toString();
				if (KhatemAlQuraanUtil.isValidEmail(email)) {

					if (KhatemAlQuraanUtil.isNetworkAvailable(this)) {
						LoginUserAsynchTask loginUserAsynchTask = new LoginUserAsynchTask(this, email);
						loginUserAsynchTask.execute();
					} else
						Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(getApplicationContext(), getString(R.string.invalid_email_format), Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(getApplicationContext(), getString(R.string.fill_email), Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	public void startTutorialPage() {
		Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
		// finish removes this screen, so Back from the welcome page does not return here.
		// CLEAR_TOP also clears any activities above an existing WelcomeActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void saveLastReadPageNumber(int lastReadPageNumber) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored under reached_page_number with commit, which writes synchronously, so the value
		// is saved before the method returns.
		editor.putInt("reached_page_number", lastReadPageNumber);
		editor.commit();
	}
}
