/*
 * Lists app entries with a name, a description, an icon, a main image and a details button that
 * opens the entry's link through the hosting activity. getView caches views in a ViewHolder and
 * sizes the main image from the width passed in. On each bind it hides both images, shows their
 * progress bars, and hands each image view with its bar to the ImageLoader created with the
 * adapter. Clicks come back to the adapter itself, which reads the row position stored in the
 * button's tag.
 */
package com.ralrarix.khatem.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.entities.OurAppInfo;
import com.ralrarix.khatem.tasks.ImageLoader;
import com.ralrarix.khatem.ui.OurAppsActivity;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

import java.util.ArrayList;
import java.util.List;

public class OurAppsListAdapter extends BaseAdapter implements View.OnClickListener {

	private List<OurAppInfo> mListAppInfo;
	private Context mContext;
	/**
	 * Being static, the inflater is shared by all instances and replaced each time an adapter is
	 * constructed.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private int width;

	public OurAppsListAdapter(Activity context, List<OurAppInfo> list, int width) {
		this.mContext = context;
		this.mListAppInfo = list;
		this.width = width;

		// A null list becomes an empty one, so the null checks in getCount and getItem never
		// trigger after construction, and getView can index the list directly.
		if (mListAppInfo == null)
			mListAppInfo = new ArrayList<OurAppInfo>();

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(mContext);

	}

	@Override
	public int getCount() {
		return mListAppInfo != null ? mListAppInfo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListAppInfo != null ? mListAppInfo.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		OurAppInfo entry = mListAppInfo.get(position);

		ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.row_our_apps_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) vi.findViewById(R.id.appName);
			KhatemAlQuraanUtil.setFontStyleForTextViews(mContext, holder.name);
			holder.description = (TextView) vi.findViewById(R.id.appDescription);
			KhatemAlQuraanUtil.setFontStyleForTextViews(mContext, holder.description);
			holder.ivViewDetails = (ImageView) vi
					.findViewById(R.id.viewDetails);
			holder.ivViewDetails.setOnClickListener(this);
			holder.ivIcon = (ImageView) vi.findViewById(R.id.appIcon);
			holder.ivMainImage = (ImageView) vi.findViewById(R.id.appMainImage);
			
			// Main image height follows the given width
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) ((width * 0.488)));
			holder.ivMainImage.setLayoutParams(layoutParams);
			
			holder.iconProgressBar = (ProgressBar) vi
					.findViewById(R.id.progressbar);
			holder.mainProgressBar = (ProgressBar) vi
					.findViewById(R.id.progressbar2);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.name.setText(entry.getName());
		holder.description.setText(entry.getDescription());
		holder.ivViewDetails.setTag(position);
		// Each bind hides both images and shows both progress bars before loading, since a
		// recycled row would otherwise still show the previous entry's images.
		holder.ivIcon.setVisibility(View.GONE);
		holder.ivMainImage.setVisibility(View.GONE);
		holder.iconProgressBar.setVisibility(View.VISIBLE);
		holder.mainProgressBar.setVisibility(View.VISIBLE);
		imageLoader.DisplayImage(entry.getIconLink(), holder.ivIcon,
				holder.iconProgressBar);
		imageLoader.DisplayImage(entry.getMainImageLink(), holder.ivMainImage,
				holder.mainProgressBar);

		return vi;
	}

	@Override
	public void onClick(View view) {
		// This reads back the position set as the tag in getView. The context must be an
		// OurAppsActivity, or the cast throws.
		Integer selectedAppPosition = Integer
				.parseInt(view.getTag().toString());
		((OurAppsActivity) mContext).startBrowser(mListAppInfo.get(selectedAppPosition).
				getAppLink());	
	}

	public static class ViewHolder {
		public TextView name;
		public TextView description;
		public ImageView ivViewDetails;
		public ImageView ivIcon;
		public ImageView ivMainImage;
		private ProgressBar iconProgressBar;
		private ProgressBar mainProgressBar;
	}

}
