/*
 * Starts one ImageFromURLLoaderTask per DisplayImage call; the context passed to the constructor
 * is neither stored nor used.
 */
package com.ralrarix.khatem.tasks;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Loads an image from its URL into an ImageView, with the progress bar shown until it arrives.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView, ProgressBar progressBar) {
		new ImageFromURLLoaderTask(imageView, progressBar, url).execute();
	}
}
