/*
 * Shows a yes/no exit prompt in the shared two-button dialog layout and acts on the reader's
 * choice. The constructor keeps the context and the page the reader is on. onCreate fills in the
 * title, message and button images and makes the dialog the click listener. onClick then either
 * leaves, by finishing the sora page screen or stopping the player service, or records progress by
 * saving the time and page number and starting an achievement task.
 */
package com.ralrarix.khatem.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.services.QuraanPlayerService;
import com.ralrarix.khatem.tasks.AchievementAdderTask;
import com.ralrarix.khatem.ui.SelectedSoraPageActivity;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

public class ExitCustomDialog extends Dialog implements
	android.view.View.OnClickListener {

	private ImageView yes, no;
	private int pageNumber;
	private Activity activity;
	private Context context;
	private SharedPreferences preferences;

	public ExitCustomDialog(Context context, int pageNumber) {
		super(context);
		this.context = context;
		this.pageNumber = pageNumber;
		// If the context is not an Activity, the cast throws and the exception is swallowed.
		// activity then stays null, which sends the "no" path to stopping the service.
		try {
			activity = (Activity) context;
		} catch (Exception e) {

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// onClick needs these preferences. This always holds, because the buttons only get their
		// listener later in this method.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		setContentView(R.layout.dialog_sadaqa_jareya);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(context.getResources().getString(
				R.string.exit_dialog_title));
		KhatemAlQuraanUtil.setFontStyleForTextViews(context, tvTitle);

		TextView tvMessage = (TextView) findViewById(R.id.message);
		tvMessage.setText(context.getResources()
				.getString(R.string.exit_message));
		KhatemAlQuraanUtil.setFontStyleForTextViews(context, tvMessage);

		no = (ImageView) findViewById(R.id.negativeButton);  
		no.setImageResource(R.drawable.btn_no);
		
		yes = (ImageView) findViewById(R.id.positiveButton);
		yes.setImageResource(R.drawable.btn_yes);

		no.setOnClickListener(this);
		yes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.negativeButton:
			if (activity != null && activity instanceof SelectedSoraPageActivity) {
				activity.finish();
			} else {
				Intent intent = new Intent(context, QuraanPlayerService.class);
				context.stopService(intent);
			}
			dismiss();
			break;
		case R.id.positiveButton:
			dismiss();
			KhatemAlQuraanUtil.SaveCurrentDateAndTime(preferences);
			SharedPreferences.Editor edit = preferences.edit();
			// commit writes synchronously, so the page is stored before the achievement task
			// starts.
			edit.putInt("reached_page_number", pageNumber);
			edit.commit();

			AchievementAdderTask adderTask = new AchievementAdderTask(context,
					pageNumber);
			adderTask.execute();

			break;
		default:
			break;
		}
	}
}
