/*
 * Loads a bitmap from a URL off the UI thread, then hides the progress bar and shows the result in
 * the given ImageView. A null or empty URL skips loading, and both that case and any failure show
 * the default launcher drawable instead.
 */
package com.ralrarix.khatem.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralrarix.khatem.R;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;

public class ImageFromURLLoaderTask extends AsyncTask<Void, Integer, Bitmap>{

	private ImageView icon;
	private ProgressBar progressBar;
	private String url;
	
	public ImageFromURLLoaderTask(ImageView icon,ProgressBar progressBar,String url){
		this.icon=icon;
		this.progressBar=progressBar;
		this.url=url;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		Bitmap result = null;
		try {
			// The empty-string check keeps loadImage from being called with no address; result
			// then stays null.
			if(url!=null&&!url.equals(""))
				result= KhatemAlQuraanUtil.loadImage(url);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		
		
		return result;
	}


	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// Show loaded image bitmap to UI.
		progressBar.setVisibility(View.GONE);
		icon.setVisibility(View.VISIBLE);
		if (result != null) {
			icon.setImageBitmap(result);
		} else {
			// This fallback covers a skipped load, a thrown exception and a null return from
			// loadImage.
			icon.setImageResource(R.drawable.ic_launcher_2);
		}
	}

}
