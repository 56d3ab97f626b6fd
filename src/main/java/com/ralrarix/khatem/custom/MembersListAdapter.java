/*
 * Fills member rows with a name, a page number and a status icon from a list of member records.
 * There is no holder cache: each getView looks up and styles the three views again, whether the
 * row is new or recycled.
 */
package com.ralrarix.khatem.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.entities.MemberData;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.List;

public class MembersListAdapter extends BaseAdapter {

	private List<MemberData> mMembersList;
	private Context mContext;

	public MembersListAdapter(Context context, List<MemberData> list) {
		this.mContext = context;
		this.mMembersList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, and getView then returns the convert view unchanged.
		return mMembersList != null ? mMembersList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMembersList != null ? mMembersList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (mMembersList != null) {

			if (vi == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				vi = mInflater.inflate(R.layout.row_members_list, null);
			}
			TextView tvName = (TextView) vi.findViewById(R.id.name);
			KhatemAlQuraanUtil.setFontStyleForTextViews(mContext, tvName);	
			tvName.setText(mMembersList.get(position).getName());
			
			TextView tvPageNumber = (TextView) vi.findViewById(R.id.soraPageNumber);
			KhatemAlQuraanUtil.setFontStyleForTextViews(mContext, tvPageNumber);	
			tvPageNumber.setText(String.valueOf(mMembersList.get(position).getPageNumber()));
			
			ImageView ivStatus = (ImageView) vi.findViewById(R.id.status);
			// Only status 1 shows the finished icon; every other value, including 0, shows the
			// inactive one. Setting one of the two on every bind keeps recycled rows from showing
			// a stale icon.
			if(mMembersList.get(position).getStatus()==1)
				ivStatus.setImageResource(R.drawable.ic_finished);
			else
				ivStatus.setImageResource(R.drawable.ic_inactive);
		}
		return vi;
	}

}
