/*
 * Runs a three-image welcome slideshow, then hands off to AutomaticAlarmActivity. The index field
 * holds the number of the next image to show: onCreate shows image 1 and leaves index at 2. Each
 * Next click shows the next image and raises index, and at 4 it opens the alarm screen and
 * finishes. Back lowers index and shows the previous image, and only on the first image does it
 * leave the activity.
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralrarix.khatem.R;

public class WelcomeActivity extends Activity implements OnClickListener {

	private ImageView ivNext;
	private int index;
	private ImageView ivWelcomeMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		index = 1;
		ivWelcomeMessage = (ImageView) findViewById(R.id.wlc_message);
		ivWelcomeMessage.setImageResource(R.drawable.img_wlc_msg_1);
		ivNext = (ImageView) findViewById(R.id.next);
		ivNext.setOnClickListener(this);
		index++;
	}

	@Override
	public void onClick(View v) {
		final Animation animMove = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_left_in);
		switch (v.getId()) {
		case R.id.next:
			// With index 2 the screen shows image 2 and index becomes 3; with index 3 it shows
			// image 3 and index becomes 4.
			switch (index) {
			case 2:
				ivWelcomeMessage.startAnimation(animMove);
				ivWelcomeMessage.setImageResource(R.drawable.img_wlc_msg_2);
				index++;
				Log.d("", "" + index);
				break;
			case 3:
				ivWelcomeMessage.startAnimation(animMove);
				ivWelcomeMessage.setImageResource(R.drawable.img_wlc_msg_3);
				index++;
				Log.d("", "" + index);
				break;
			case 4:
				Intent alarmIntent = new Intent(this,
						AutomaticAlarmActivity.class);
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The "from_wlc_page" extra tells the alarm screen it was reached from here;
				// finish() removes the welcome pages from the back stack.
				alarmIntent.putExtra("from_wlc_page", true);
				startActivity(alarmIntent);
				finish();

				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		final Animation animMove = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_right_in);
		// Index 3 means image 2 is showing, so back returns to image 1; index 4 means image 3, so
		// back returns to image 2. At index 2 the default back behaviour closes the activity.
		switch (index) {
		case 3:
			ivWelcomeMessage.startAnimation(animMove);
			ivWelcomeMessage.setImageResource(R.drawable.img_wlc_msg_1);
			index--;
			Log.d("", "" + index);
			break;
		case 4:
			ivWelcomeMessage.startAnimation(animMove);
			ivWelcomeMessage.setImageResource(R.drawable.img_wlc_msg_2);
			index--;
			Log.d("", "" + index);
			break;
		default:
			super.onBackPressed();
			break;
		}
	}
}
