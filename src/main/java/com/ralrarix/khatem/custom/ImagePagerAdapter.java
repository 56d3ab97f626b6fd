/*
 * Supplies ViewPager pages from a list of page numbers. instantiateItem builds an ImageView,
 * decodes the matching jpg from the app's assets into it and adds it to the container, and
 * destroyItem removes it again. The ImageView itself is the page key, which is why
 * isViewFromObject compares by identity.
 */
package com.ralrarix.khatem.custom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Shows one mushaf page per position: position p shows quraan_pages/img{pages.get(p)}.jpg.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<Integer> pages;

	public ImagePagerAdapter(Context context, List<Integer> pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		try {
			// Position and page number differ: with pages [5, 6], position 1 opens
			// quraan_pages/img6.jpg. A failed open leaves the ImageView empty, but it is still
			// added and returned.
			InputStream stream = context.getAssets().open("quraan_pages/img" + pages.get(position) + ".jpg");
			imageView.setImageBitmap(BitmapFactory.decodeStream(stream));
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
