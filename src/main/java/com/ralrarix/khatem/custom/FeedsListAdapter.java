/*
 * Binds feed entries into rows that show a name, a relative age, a juz label and a ribbon chosen
 * by portion number. getView reuses rows through a ViewHolder and formats the age with
 * getTimeDiffValue. For entries flagged as the logged-in user's record, it starts a fade-in
 * animation that every row shares. The animation listener counts starts and, together with the
 * isStopFlash flag, decides when that flashing ends. Once the flag is set, nothing in this adapter
 * clears it.
 */
package com.ralrarix.khatem.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.entities.Feeds;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.List;

public class FeedsListAdapter extends BaseAdapter {

	private List<Feeds> mFeedsList;
	private Context mContext;
	/**
	 * One Animation instance serves all rows, so repeatCount counts starts on any row, not per
	 * row.
	 */
	private Animation animation;
	private Handler animHandler;
	private Runnable flashView;
	private Runnable stopFlash;
	private boolean isStopFlash;
	private int repeatCount = 0;

	public FeedsListAdapter(Activity context, List<Feeds> list) {
		this.mContext = context;
		this.mFeedsList = list;

		animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				repeatCount++;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Flashing only stops on an end seen while the count is exactly 2. For example,
				// starts on two rows followed by an end set the flag. A third start before any end
				// moves the count to 3, and this check no longer matches.
				if (repeatCount == 2) {
					isStopFlash = true;
				}
			}
		});

	}

	@Override
	public int getCount() {
		// A null list shows as zero rows rather than failing.
		return mFeedsList != null ? mFeedsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mFeedsList != null ? mFeedsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (mFeedsList != null) {
			Feeds entry = mFeedsList.get(position);

			ViewHolder holder;
			// New rows are inflated, and their views are looked up and styled once and then cached
			// in the tag. Recycled rows reuse that holder.
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				vi = mInflater.inflate(R.layout.row_feeds_list, null);
				holder = new ViewHolder();
				holder.name = (TextView) vi.findViewById(R.id.name);
				KhatemAlQuraanUtil.setFontStyleForTextViews(mContext,
						holder.name);
				holder.tvDate = (TextView) vi.findViewById(R.id.date);
				KhatemAlQuraanUtil
						.setFontStyleForTextViews(mContext, holder.tvDate);
				holder.portionNumber = (TextView) vi
						.findViewById(R.id.portionNumber);
				KhatemAlQuraanUtil.setFontStyleForTextViews(mContext,
						holder.portionNumber);
				holder.ivRibbon = (ImageView) vi.findViewById(R.id.ribbon);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			holder.name.setText(entry.getName());
			holder.tvDate.setText(getTimeDiffValue(entry.getDate()));
			holder.portionNumber.setText(new StringBuilder(mContext
					.getResources().getString(R.string.juzLabel)).append(" ")
					.append(entry.getPortionNumber()).toString());

			// Portions of 10 and below get one ribbon, 11 to 29 another, and exactly 30 the
			// full-Quran ribbon. A value above 30 sets nothing, so the row keeps the image it was
			// last bound with.
			if (entry.getPortionNumber() <= 10) {
				holder.ivRibbon.setImageResource(R.drawable.ic_less_than_10_jozo2_ribbon);
			} else if (entry.getPortionNumber() > 10
					&& entry.getPortionNumber() < 30) {
				holder.ivRibbon.setImageResource(R.drawable.ic_less_than_20_jozo2_ribbon);
			} else if (entry.getPortionNumber() == 30) {
				holder.ivRibbon.setImageResource(R.drawable.ic_full_quran_ribbon);
			}

			// Rows for the user's own record animate only until isStopFlash is set. Binding any
			// other entry sets it, so once such a row is shown, no later bind flashes.
			if (entry.isLoggedInUserRecordFound() && !isStopFlash) {
				// Clearing first lets the shared animation restart on a recycled row.
				vi.clearAnimation();

				vi.startAnimation(animation);

			} else {
				isStopFlash = true;
				vi.clearAnimation();
			}
		}
		return vi;
	}

	// Blinks the given view for a few seconds, then stops the flashing
	private void flashTheRecord(final View view) {

		stopFlash = new Runnable() {

			@Override
			public void run() {
				view.clearAnimation();
				isStopFlash = true;
			}
		};

		flashView = new Runnable() {

			@Override
			public void run() {
				Animation anim = new AlphaAnimation(1, 0);
				anim.setDuration(1000);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(3);
				anim.setRepeatMode(Animation.REVERSE);

				view.startAnimation(anim);

				Handler h = new Handler();
				h.postDelayed(stopFlash, 3000);
			}
		};
		animHandler = new Handler();
		animHandler.post(flashView);

	}

	// Input is a comma separated list: years, months, days, hours, minutes, seconds
	private String getTimeDiffValue(String dateTime) {
		String formated = "";
		try {
			// Each of the six comma parts must begin with its number and then a space, with no
			// space after the comma. For example, "0 y,2 m,5 d,3 h,1 m,9 s" yields the from
			// string, " 2 ", then the month string. The first unit from years down to minutes with
			// a value above zero wins. If all of those are zero, the seconds count is used, even
			// when it is 0.
			if (dateTime != null && !dateTime.equals("")) {
				String[] dateTimeArr = dateTime.split(",");
				String years = dateTimeArr[0];
				String months = dateTimeArr[1];
				String days = dateTimeArr[2];
				String hours = dateTimeArr[3];
				String minutes = dateTimeArr[4];
				String seconds = dateTimeArr[5];

				String[] arrYears = years.split(" ");
				String[] arrMonths = months.split(" ");
				String[] arrDays = days.split(" ");
				String[] arrHours = hours.split(" ");
				String[] arrMinutes = minutes.split(" ");
				String[] arrSeconds = seconds.split(" ");

				if (Integer.parseInt(arrYears[0]) > 0)
					formated = new StringBuilder(mContext.getResources()
							.getString(R.string.from)).append(" ")
							.append(arrYears[0]).append(" ")
							.append(mContext.getResources().getString(R.string.year)).toString();
				else if (Integer.parseInt(arrMonths[0]) > 0)
					formated = new StringBuilder(mContext.getResources()
							.getString(R.string.from)).append(" ")
							.append(arrMonths[0]).append(" ")
							.append(mContext.getResources().getString(R.string.month)).toString();
				else if (Integer.parseInt(arrDays[0]) > 0)
					formated = new StringBuilder(mContext.getResources()
							.getString(R.string.from)).append(" ")
							.append(arrDays[0]).append(" ")
							.append(mContext.getResources().getString(R.string.day)).toString();
				else if (Integer.parseInt(arrHours[0]) > 0)
					formated = new StringBuilder(mContext.getResources()
							.getString(R.string.from)).append(" ")
							.append(arrHours[0]).append(" ")
							.append(mContext.getResources().getString(R.string.hour)).toString();
				else if (Integer.parseInt(arrMinutes[0]) > 0)
					formated = new StringBuilder(mContext.getResources()
							.getString(R.string.from)).append(" ")
							.append(arrMinutes[0]).append(" ")
							.append(mContext.getResources().getString(R.string.minute)).toString();
				else
					formated = new StringBuilder(mContext.getResources()
							.getString(R.string.from)).append(" ")
							.append(arrSeconds[0]).append(" ")
							.append(mContext.getResources().getString(R.string.seconds)).toString();
			}
		} catch (Exception e) {
			// Fewer than six parts, a leading space or a non-numeric count throws before any
			// assignment, and the method returns an empty string.
			e.printStackTrace();
		}
		return formated;

	}

	/**
	 * Caches a row's views so recycled rows skip the lookups and font setup.
	 */
	public static class ViewHolder {
		public TextView name;
		public TextView tvDate;
		public TextView portionNumber;
		public ImageView ivRibbon;
	}

}
