package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.common.SharedData;
import com.ralrarix.khatem.custom.ExitCustomDialog;
import com.ralrarix.khatem.custom.ImagePagerAdapter;
import com.ralrarix.khatem.entities.Sora;
import com.ralrarix.khatem.tasks.AchievementAdderTask;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is selected sora page activity used when user select sora from sora activity or when continue reading.
 */
public class SelectedSoraPageActivity extends Activity implements OnClickListener {
	private ViewPager viewPager;
	private List<Integer> data;
	private ImageView ibtnNext;
	private ImageView ibtnBack;
	private ImageView ibtnDone;
	private ImageView ibtnClose;
	private TextView tvPageNumber;
	private TextView tvJuzNumber;
	private TextView tvSoraName;
	private int pageNumber;
	private int reachedPageNumber;
	private int mainPageNumber;
	// Preferences that used to save some information
	private SharedPreferences preferences;
	private int numberOfReadPagesPerDay;
	private ImageView ivShare;
	private File file;
	// Save page ID
	private String pageID;

	private Tracker tracker;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selected_sora_page);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Init preferences that used to get some information from it
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		// Pages are stored in reverse order, so adapter position p holds page 604 - p. Position 0
		// is page 604 and position 603 is page 1.
		data = new ArrayList<Integer>();
		for (int i = 604; i > 0; i--) {
			data.add(i);
		}

		viewPager = (ViewPager) findViewById(R.id.view_pager);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Keeps pageNumber in step with swipes, since the Next and Back buttons are not
				// the only way to move. It also runs part-way through a scroll, so the displayed
				// info can change before the swipe settles.
				pageNumber = data.get(position);
				pageID = "img" + pageNumber;
				if (pageNumber == 1) {
					ibtnBack.setVisibility(View.INVISIBLE);
				} else if (pageNumber == 604) {
					ibtnNext.setVisibility(View.INVISIBLE);
				} else {
					ibtnBack.setVisibility(View.VISIBLE);
					ibtnNext.setVisibility(View.VISIBLE);
				}
				setSoraInfo(pageNumber);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Set button on listeners
		ibtnNext = (ImageView) findViewById(R.id.button_next);
		ibtnNext.setOnClickListener(this);
		ibtnBack = (ImageView) findViewById(R.id.button_back);
		ibtnBack.setOnClickListener(this);
		ibtnDone = (ImageView) findViewById(R.id.button_done);
		ibtnDone.setOnClickListener(this);
		ibtnClose = (ImageView) findViewById(R.id.close);
		ibtnClose.setOnClickListener(this);
		ivShare = (ImageView) findViewById(R.id.button_share);
		ivShare.setOnClickListener(this);
		tvPageNumber = (TextView) findViewById(R.id.pageNumber);
		KhatemAlQuraanUtil.setFontStyleForTextViews(this, tvPageNumber);
		tvJuzNumber = (TextView) findViewById(R.id.juzNumber);
		KhatemAlQuraanUtil.setFontStyleForTextViews(this, tvJuzNumber);
		tvSoraName = (TextView) findViewById(R.id.soraName);
		KhatemAlQuraanUtil.setFontStyleForTextViews(this, tvSoraName);

		// Init number of read pages per day
		numberOfReadPagesPerDay = preferences.getInt("number_of_read_pages", 0);

		// Check if you come to this activity
		// from sora activity or continue reading
		if (getIntent().hasExtra("selected_sora") && getIntent().getExtras().get("selected_sora") != null) {
			final Sora sora = (Sora) getIntent().getExtras().get("selected_sora");
			pageNumber = sora.getPageNumber();
			setPage(pageNumber);
		} else {
			// Get page number which stop in it previous
			pageNumber = preferences.getInt("reached_page_number", 1);
			reachedPageNumber = pageNumber;
			setPage(pageNumber);
		}

		if (pageNumber == 1) {
			ibtnBack.setVisibility(View.INVISIBLE);
		} else if (pageNumber == 604) {
			ibtnNext.setVisibility(View.INVISIBLE);
		}

		// Check if you come from continue reading
		if (getIntent().hasExtra("continue_reading") && getIntent().getBooleanExtra("continue_reading", false)) {
			ibtnDone.setVisibility(View.VISIBLE);
			ibtnClose.setVisibility(View.GONE);
		} else {
			ibtnDone.setVisibility(View.GONE);
			ibtnClose.setVisibility(View.VISIBLE);
		}

		// Save main page number to check if you send achievement or not to server.
		mainPageNumber = pageNumber;

		// Init tracker to show how many users enter to this activity
		final SharedData sharedData = (SharedData) this.getApplication();
		tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
		tracker.setScreenName(this.getString(R.string.selected_sora_activity));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Method of set page for the viewPager.
	 *
	 * @param position {@link Integer} which has the page number to show.
	 */
	private void setPage(final int position) {
		pageID = "img" + position;
		final ImagePagerAdapter adapter = new ImagePagerAdapter(SelectedSoraPageActivity.this, data);
		viewPager.setAdapter(adapter);
		// Converts a page number to its reversed adapter position, e.g. page 1 goes to item 603
		// and page 604 to item 0.
		viewPager.setCurrentItem(604 - position);
		setSoraInfo(position);
	}

	/**
	 * Method of set key information for quraan page.
	 *
	 * @param pageNumber {@link Integer} which has the page number.
	 */
	private void setSoraInfo(final int pageNumber) {
		tvPageNumber.setText(String.valueOf(pageNumber));
		tvJuzNumber.setText(getString(R.string.juzLabel) + " " + KhatemAlQuraanUtil.getJuzNumber(pageNumber));
		tvSoraName.setText(getString(R.string.sura_label) + " " + KhatemAlQuraanUtil.getSuraNameFromPage(
				getApplicationContext(), pageNumber));
	}

	@Override
	public void onClick(View view) {
		final SharedPreferences.Editor editor = preferences.edit();
		long value;

		switch (view.getId()) {
			case R.id.button_back:
				// Check to disable btnBack or add page number to show next page
				if (pageNumber == 1) {
					ibtnBack.setVisibility(View.INVISIBLE);
				} else {
					pageNumber--;
					setPage(pageNumber);
					ibtnNext.setVisibility(View.VISIBLE);
					// Hide back button when page is 1
					if (pageNumber == 1) {
						ibtnBack.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case R.id.button_done:
				// Create event for reading a normal quraan page
				if (KhatemAlQuraanUtil.isNetworkAvailable(getApplicationContext())) {
					value = preferences.getLong("normal_quraan_page_value", 0);
					editor.putLong("normal_quraan_page_value", value + 1);
					editor.commit();
					KhatemAlQuraanUtil.buildEvents(getApplicationContext(), tracker, "Quraan", "Normal Quraan Page ",
							value);
				}

				// Captured before a completed khatma resets pageNumber to 1, so the achievement and
				// the pages read today use the page actually reached.
				final int lastPageNumber = pageNumber;
				// Page 1 itself is counted below, with the screen name.
				if (reachedPageNumber == 1 && pageNumber != 1) {
					value = preferences.getLong("start_quraan_value", 0);
					editor.putLong("start_quraan_value", value + 1);
					editor.commit();
					KhatemAlQuraanUtil.buildEvents(getApplicationContext(), tracker, "Quraan", "started", value + 1);
				}

				// Reaching page 604 counts as finishing the Quraan and restarts the saved position
				// at page 1. Anything past 604 is also reset to 1.
				if (pageNumber <= 604) {
					if (pageNumber == 604) {
						pageNumber = 1;
						editor.putInt("number_of_khetmat", preferences.getInt("number_of_khetmat", 0) + 1);
						editor.putString("tracker_screen_view", getString(R.string.selected_sora_activity));
						editor.commit();
						KhatemAlQuraanUtil.buildEvents(this, tracker, "Quraan", "finished",
								preferences.getInt("number_of_khetmat", 0));
					} else if (pageNumber == 1) {
						value = preferences.getLong("start_quraan_value", 0);
						editor.putLong("start_quraan_value", value + 1);
						editor.putString("tracker_screen_view", getString(R.string.selected_sora_activity));
						editor.commit();
						KhatemAlQuraanUtil.buildEvents(this, tracker, "Quraan", "started", value + 1);
					}
				} else {
					pageNumber = 1;
				}

				// Start advertisement time service
				if (KhatemAlQuraanUtil.isNetworkAvailable(getApplicationContext())) {
					KhatemAlQuraanUtil.startAdsService(this);
				}

				KhatemAlQuraanUtil.SaveCurrentDateAndTime(preferences);

				// Calculate number of read pages per day
				if (lastPageNumber - mainPageNumber > 0) {
					numberOfReadPagesPerDay += (lastPageNumber - mainPageNumber);
				}
				// The stored count is left untouched when nothing has been read.
				if (numberOfReadPagesPerDay > 0) {
					editor.putInt("number_of_read_pages", numberOfReadPagesPerDay);
				}
				editor.putInt("reached_page_number", pageNumber);
				editor.commit();

				// Send achievement only if the user moved beyond the starting page
				if (lastPageNumber > mainPageNumber) {
					if (preferences.getBoolean("send_achievements", true)) {
						final AchievementAdderTask achievementAdderTask = new AchievementAdderTask(
								SelectedSoraPageActivity.this, lastPageNumber);
						achievementAdderTask.execute();
					} else {
						Toast.makeText(this, getResources().getString(R.string.page_is_saved_msg)
								+ " " + pageNumber, Toast.LENGTH_LONG).show();
						finish();
					}
				} else {
					Toast.makeText(this.getApplicationContext(),
							getString(R.string.page_is_saved_msg) + " " + pageNumber, Toast.LENGTH_LONG).show();
					finish();
				}

				break;
			case R.id.button_next:
				// Check to disable btnNext or add page number to show next page
				if (pageNumber < 604) {

					pageNumber++;
					ibtnBack.setVisibility(View.VISIBLE);
					setPage(pageNumber);
					// Hide next button when page is 604
					if (pageNumber == 604) {
						ibtnNext.setVisibility(View.INVISIBLE);
					}
				} else {
					ibtnNext.setVisibility(View.INVISIBLE);
				}
				break;

			case R.id.button_share:

				value = preferences.getLong("share_value", 0);
				editor.putLong("share_value", value + 1);
				editor.commit();
				KhatemAlQuraanUtil.buildEvents(this, tracker, "Quraan", "shared", value + 1);
				this.share();
				break;
			case R.id.close:

				// Create event for reading a normal quraan page
				if (KhatemAlQuraanUtil.isNetworkAvailable(getApplicationContext())) {
					value = preferences.getLong("normal_quraan_page_value", 0);
					editor.putLong("normal_quraan_page_value", value + 1);
					editor.commit();
					KhatemAlQuraanUtil.buildEvents(getApplicationContext(), tracker, "Quraan", "Normal Quraan Page ",
							value);

					// Start advertisement time service
					KhatemAlQuraanUtil.startAdsService(this);
				}

				// Show custom dialog to save page number
				// or not depending on user choice
				final ExitCustomDialog exitCustomDialog = new ExitCustomDialog(this, pageNumber);
				// The dialog cannot be cancelled, so the user has to choose whether to save the
				// page.
				exitCustomDialog.setCancelable(false);
				exitCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				exitCustomDialog.show();
				break;
		}
	}

	/**
	 * Re-encodes the current page asset as a JPEG at quality 100 into a temporary file, then
	 * offers it through a chooser. pageID must already name the shown page, e.g. "img12".
	 */
	void share() {
		// Load the current page image from assets
		final AssetManager am = this.getAssets();
		try {
			final InputStream stream = am.open("quraan_pages/" + pageID + ".jpg");
			final Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			final Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");

			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			// The file is kept in a field so onActivityResult can delete it after the chooser
			// returns.
			file = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");

			FileOutputStream fo;
			try {
				file.createNewFile();
				fo = new FileOutputStream(file);
				try {
					fo.write(bytes.toByteArray());
				} finally {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.where_u_reach_msg_1) + " " + pageNumber + " "
					+ getString(R.string.share_text));
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Request code 1 is not checked in onActivityResult. Any result removes the temporary
			// file.
			startActivityForResult(Intent.createChooser(share, "Share Image"), 1);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Remove the temporary shared image
		try {
			// Failures while deleting are ignored; the file is only a temporary copy.
			if (this.file != null && file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		// Show custom dialog to save page number
		// or not depending on user choice
		final ExitCustomDialog exitCustomDialog = new ExitCustomDialog(this, pageNumber);
		exitCustomDialog.setCancelable(false);
		exitCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		exitCustomDialog.show();
	}
}
