/*
 * Adapts a list of Sora entries to rows that show each entry's name and its page number. Rows are
 * inflated once and then recycled by the list view. A null list produces no rows, and getView then
 * returns whatever view it was given.
 */
package com.ralrarix.khatem.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.entities.Sora;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.List;

public class SowarsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Sora> mSowarsList = null;

	public SowarsListAdapter(Context context, List<Sora> sowarsList) {
		mContext = context;
		mSowarsList = sowarsList;

	}

	@Override
	public int getCount() {
		return ((null != mSowarsList) ? mSowarsList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return ((null != mSowarsList) ? mSowarsList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (null == mSowarsList)
			return view;

		// Inflating with a null parent ignores the parent's layout params; recycled views are only
		// refilled.
		if (null == view) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.row_sowars_list, null);
		}
		final TextView soraName = (TextView) view.findViewById(R.id.soraName);
		KhatemAlQuraanUtil.setFontStyleForTextViews(mContext, soraName);
		soraName.setText(mSowarsList.get(position).getName());

		final TextView soraPageNumber = (TextView) view
				.findViewById(R.id.soraPageNumber);
		KhatemAlQuraanUtil.setFontStyleForTextViews(mContext, soraPageNumber);
		// setText with a raw int would be read as a string resource id, so the page number is
		// converted with String.valueOf first.
		soraPageNumber.setText(String.valueOf(mSowarsList.get(position)
				.getPageNumber()));

		return view;

	}

}
