/*
 * Asks whether to join reading at a given page and names the sora that page belongs to, using the
 * same two-button dialog layout as the exit prompt. "Back" only closes the dialog. "Read now"
 * opens the assigned page screen with the page number as an extra, then closes.
 */
package com.ralrarix.khatem.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.ui.AssignedPageActivity;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

public class JoiningGroupsCustomDialog extends Dialog implements
		android.view.View.OnClickListener {

	private ImageView yes, no;
	private int pageNumber;
	private Activity activity;

	public JoiningGroupsCustomDialog(Activity activity, int pageNumber) {
		super(activity);
		this.activity = activity;
		this.pageNumber = pageNumber;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sadaqa_jareya);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(activity.getResources().getString(
				R.string.do_you_want_to_join));
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvTitle);
		TextView tvMessage = (TextView) findViewById(R.id.message);
		// The sora name is looked up from the page number. The message then reads: join text,
		// page, from-sora text and sora name, each separated by a single space.
		String soraName = KhatemAlQuraanUtil.getSuraNameFromPage(activity
				.getApplicationContext(), pageNumber);
		tvMessage.setText(new StringBuilder(activity.getResources().getString(
				R.string.join_message)).append(" ").append(pageNumber).append(
				" ").append(
				activity.getResources().getString(R.string.from_sora))
				.append(" ").append(soraName).toString());
		KhatemAlQuraanUtil.setFontStyleForTextViews(activity, tvMessage);

		no = (ImageView) findViewById(R.id.negativeButton);
		no.setImageResource(R.drawable.btn_back);

		yes = (ImageView) findViewById(R.id.positiveButton);
		yes.setImageResource(R.drawable.btn_read_now);

		yes.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.negativeButton:
			dismiss();
			break;
		case R.id.positiveButton:
			Intent intent = new Intent(activity, AssignedPageActivity.class);
			intent.putExtra("assigned_page_number", pageNumber);
			// CLEAR_TOP finishes any activities above an existing instance of the assigned page
			// screen in the task before the intent reaches it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			dismiss();
			break;

		default:
			break;
		}
	}
}
