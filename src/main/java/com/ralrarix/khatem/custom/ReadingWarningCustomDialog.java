/*
 * Shows a title-less warning dialog that reuses the sadaqa jareya layout, with its two image
 * buttons re-skinned as exit-group and continue-reading. Choosing exit closes the dialog and
 * finishes the host activity. Choosing continue closes it and asks the host to start its
 * submit-button timer, so the host must be an AssignedPageActivity.
 */
package com.ralrarix.khatem.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.ui.AssignedPageActivity;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

public class ReadingWarningCustomDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Activity activity;
	private ImageView no, yes;

	public ReadingWarningCustomDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is shared with the sadaqa jareya dialog, and only the texts and button images
		// set below differ.
		setContentView(R.layout.dialog_sadaqa_jareya);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(activity.getResources().getString(
				R.string.reading_warning_title));
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvTitle);

		TextView tvMessage = (TextView) findViewById(R.id.message);
		tvMessage.setText(activity.getResources().getString(
				R.string.reading_warning_message));
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvMessage);

		no = (ImageView) findViewById(R.id.negativeButton);
		no.setImageResource(R.drawable.btn_exit_the_group);

		yes = (ImageView) findViewById(R.id.positiveButton);
		yes.setImageResource(R.drawable.btn_continue_reading);

		yes.setOnClickListener(this);
		no.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.negativeButton:
			// The dialog is dismissed before its owning activity is finished.
			dismiss();
			activity.finish();
			break;

		case R.id.positiveButton:
			dismiss();
			((AssignedPageActivity) activity).startTimerToEnableSubmitButton();
			break;
		default:
			break;
		}

	}
}
