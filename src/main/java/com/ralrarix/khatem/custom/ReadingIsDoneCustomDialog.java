/*
 * Shows a title-less dialog with a title, a message and a single done image. Tapping done
 * schedules a repeating wake-up broadcast to KhetmehReceiver that carries the member count given
 * at construction, then closes the dialog. The activity and the member count are kept from the
 * constructor and read only when the button is clicked.
 */
package com.ralrarix.khatem.custom;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.receivers.KhetmehReceiver;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.Calendar;

public class ReadingIsDoneCustomDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Activity activity;
	private ImageView done;
	/**
	 * Put into the broadcast intent under the members_number extra each time done is tapped.
	 */
	private int membersNumber;

	public ReadingIsDoneCustomDialog(Activity activity, int membersNumber) {
		super(activity);
		this.activity = activity;
		this.membersNumber = membersNumber;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because calling it after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reading_done);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(activity.getResources().getString(
				R.string.finish_reading_warning_title));
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvTitle);

		TextView tvMessage = (TextView) findViewById(R.id.message);
		tvMessage
				.setText(activity.getResources().getString(
						R.string.finish_reading_warning_message));
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvMessage);

		done = (ImageView) findViewById(R.id.done);

		done.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.done:
			// Schedule an hourly repeating broadcast starting now
			Intent intent = new Intent(activity, KhetmehReceiver.class);
			intent.putExtra("members_number", membersNumber);
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending
			// broadcast, so tapping done again replaces the old extras with the newest member
			// count.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,
					0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			Calendar calendar = Calendar.getInstance();
			AlarmManager alarm = (AlarmManager) activity
					.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP wakes the device if it is asleep, and INTERVAL_HOUR spaces later
			// broadcasts 3,600,000 ms apart.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR,
					pendingIntent);
			dismiss();
			break;
		default:
			break;
		}

	}
}
