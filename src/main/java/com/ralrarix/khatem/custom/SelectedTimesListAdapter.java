/*
 * Adapts a list of ReadingTime entries to rows that each show a time value next to a delete image.
 * The adapter itself is the click listener for every delete image. The row position stored as the
 * image's tag is read back on click, and the matching entry is handed to the host's
 * removeSelectedRow, so the context must be a RemindingTimesActivity. A null list yields no rows.
 */
package com.ralrarix.khatem.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.ui.RemindingTimesActivity;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.List;

public class SelectedTimesListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context mContext;
	private List<ReadingTime> mReadingTimesList = null;

	public SelectedTimesListAdapter(Activity context,
			List<ReadingTime> readingTimesList) {
		mContext = context;
		mReadingTimesList = readingTimesList;
	}

	@Override
	public int getCount() {
		return ((null != mReadingTimesList) ? mReadingTimesList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return ((null != mReadingTimesList) ? mReadingTimesList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id shifts when earlier entries are
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (null == mReadingTimesList)
			return view;
		final ReadingTime readingTime = mReadingTimesList.get(position);
		// A recycled row is reused as it is; only its text, listener and tag are refreshed below.
		if (null == view) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.row_times_list, null);
		}
		final TextView tvSelectedTime = (TextView) view
				.findViewById(R.id.selectedTime);
		KhatemAlQuraanUtil.setFontStyleForTextViews(mContext, tvSelectedTime);
		tvSelectedTime.setText(readingTime.getTimeValue());

		ImageView ivDelete = (ImageView) view.findViewById(R.id.delete);

		ivDelete.setOnClickListener(this);

		// The row position is read back in onClick
		ivDelete.setTag(position);

		return view;
	}

	@Override
	public void onClick(View v) {

		// The tag is the boxed row position, so toString and parseInt give it back unchanged; for
		// example, the third row's delete image yields 2, and entry 2 of the list is passed to the
		// host.
		Integer selectedTimePosition = Integer.parseInt(v.getTag().toString());
		((RemindingTimesActivity) mContext)
				.removeSelectedRow(mReadingTimesList.get(selectedTimePosition));
	}

}
