/*
 * Shows one assigned Quran page image from the app assets and lets the user mark it as read or
 * share it. onCreate takes the page number from the intent, sets the image and the page, juz and
 * sura labels, and shows a reading warning dialog that cannot be cancelled. The Done button is
 * gated by its view tag: it starts as Disabled, and startTimerToEnableSubmitButton switches it to
 * Enabled after 45 seconds. Marking it done increments a stored counter, logs an analytics event
 * and reports the page through ServiceCommunicator, whose FINISH READING requests are cancelled on
 * pause and destroy. Sharing writes a temporary JPEG to external storage, and onActivityResult
 * deletes it.
 */
package com.ralrarix.khatem.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import com.ralrarix.khatem.custom.ReadingWarningCustomDialog;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;
import com.ralrarix.khatem.webservice.ServiceCommunicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AssignedPageActivity extends Activity implements OnClickListener{
	
	private PhotoView photoView;
	private ImageView ibtnDone;
	/**
	 * Filled in onCreate with page numbers 604 down to 1, in descending order.
	 */
	private List <Integer> data;
	private TextView tvPageNumber;
	private TextView tvJuzNumber;
	private TextView tvSoraName;
	private ImageView ivShare;
	private SharedPreferences preferences;
	private ServiceCommunicator serviceCommunicator;
	private File file;
	private String pageID;
	private int pageNumber;
	private int mainPageNumber;
	private Tracker tracker;
	/**
	 * Delay in milliseconds (45 seconds) before the Done button is enabled.
	 */
	private static long TIME = 45000;
	private Handler handler;
	private Runnable runnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_assigned_page);
		
		// Keeps the display on while the user reads the page.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedData sharedData = (SharedData)AssignedPageActivity.this.getApplication();
		serviceCommunicator = new ServiceCommunicator(AssignedPageActivity.this, sharedData);
		
		data = new ArrayList<Integer>();
		for(int i=604;i>0;i--){
			data.add(i);
		}
		
		photoView = (PhotoView)findViewById(R.id.photo_view);

		ibtnDone = (ImageView) findViewById(R.id.button_done);
		ibtnDone.setOnClickListener(this);
		// onClick checks this tag, not the image, to decide whether Done is accepted.
		ibtnDone.setTag("Disabled");
		ibtnDone.setImageResource(R.drawable.ic_done_disabled);
		
		ivShare = (ImageView) findViewById(R.id.button_share);
		ivShare.setOnClickListener(this);
		
		tvPageNumber = (TextView) findViewById(R.id.pageNumber);
		KhatemAlQuraanUtil.setFontStyleForTextViews(AssignedPageActivity.this, tvPageNumber);
		tvJuzNumber = (TextView) findViewById(R.id.juzNumber);
		KhatemAlQuraanUtil.setFontStyleForTextViews(AssignedPageActivity.this, tvJuzNumber);
		tvSoraName = (TextView) findViewById(R.id.soraName);
		KhatemAlQuraanUtil.setFontStyleForTextViews(AssignedPageActivity.this, tvSoraName);
		
		// Without this extra, no page, labels or mainPageNumber are set, and pageNumber stays at
		// 0.
		if (getIntent().hasExtra("assigned_page_number") && getIntent().getExtras().get("assigned_page_number") != null) {
			pageNumber = (Integer)getIntent().getExtras().get("assigned_page_number");
			mainPageNumber = pageNumber; //to use it while we finish reading to inform the server that this page is read by user
			setPage(pageNumber);
		}
		
		//Sending a Screen View With Google Anlytics
		tracker = sharedData.getTracker(SharedData.TrackerName.APP_TRACKER);
		tracker.setScreenName(getString(R.string.assigned_page_activity));
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
		 
	    ReadingWarningCustomDialog readingWarningCustomDialog = new ReadingWarningCustomDialog(AssignedPageActivity.this);
	    readingWarningCustomDialog.setCancelable(false);
	    readingWarningCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    readingWarningCustomDialog.show();
	}
	
	
	private void setPage(int pageNumber){		
		// Page 12 gives pageID img12, read from quraan_pages/img12.jpg; share reuses the same
		// pageID.
		pageID=("img"+pageNumber);
		try {
			Drawable d = Drawable.createFromStream(getAssets().open("quraan_pages/"+ pageID + ".jpg"), null);
			photoView.setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable asset falls back to the launcher icon, and the labels are
			// still filled in below.
			photoView.setImageResource(R.drawable.ic_launcher);
		}
		
		setSoraInfo(pageNumber);
	}
	
	private void setSoraInfo(int pageNumber){
		tvPageNumber.setText(String.valueOf(pageNumber));
		
		tvJuzNumber.setText(getString(R.string.juzLabel) + " " + KhatemAlQuraanUtil.getJuzNumber(pageNumber));
		
		tvSoraName.setText(getString(R.string.sura_label) + " " + KhatemAlQuraanUtil.getSuraNameFromPage(getApplicationContext(), pageNumber)); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_done:
			if(ibtnDone.getTag().equals("Enabled")){
				// The ads service and the completion report each check connectivity separately.
				if(KhatemAlQuraanUtil.isNetworkAvailable(AssignedPageActivity.this)){
					KhatemAlQuraanUtil.startAdsService(AssignedPageActivity.this);
				}
				if(KhatemAlQuraanUtil.isNetworkAvailable(getApplicationContext())){
					// This is a read-increment-write of a running count: a stored 4 becomes 5, and
					// 5 is also the value sent with the analytics event.
					long finishCircleQuraanPageValue = preferences.getLong("circle_quraan_page_value", 0);
					Editor edit = preferences.edit();
					edit.putLong("circle_quraan_page_value", ++finishCircleQuraanPageValue);
					edit.commit();
					
					int prevkhetmehNumber = preferences.getInt("khetmeh_number", 0);
					// Falls back to khetmeh_number when next_khetmeh_number was never stored.
					int currentkhetmehNumber = preferences.getInt("next_khetmeh_number", prevkhetmehNumber);
					KhatemAlQuraanUtil.buildEvents(getApplicationContext(), tracker, "Quraan", "Circle Quraan Page "+ currentkhetmehNumber, finishCircleQuraanPageValue);
					serviceCommunicator.finishReading(mainPageNumber);
				}else{
					// Without a network nothing is counted or sent.
					Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
				}
				
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.reading_warning_message_2), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button_share:
			// Uses the same counting pattern as above for share taps; the count is raised before
			// sharing starts, so it also counts attempts whose file write fails.
			long shareValue = preferences.getLong("invite_your_friends_value", 0);
			Editor edit2 = preferences.edit();
			edit2.putLong("invite_your_friends_value", ++shareValue);
			edit2.commit();
			KhatemAlQuraanUtil.buildEvents(AssignedPageActivity.this, tracker, "Quraan", "Invite Your Friends", shareValue);
			share();
			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    	// Asks the communicator to drop requests tagged FINISH READING whenever the screen leaves
    	// the foreground; onDestroy repeats this.
    	serviceCommunicator.cancelRequestByTag("FINISH READING");
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Both are null unless the timer was started; removing the callback stops a pending enable
		// from running against this destroyed activity's views.
		if(handler != null && runnable != null){
			handler.removeCallbacks(runnable);
		}
		serviceCommunicator.cancelRequestByTag("FINISH READING");
	}
    
    public void startTimerToEnableSubmitButton(){
		handler = new Handler();
		runnable = new Runnable() {
			
			int i=0;
			@Override
			public void run() {
				// Switches the tag that onClick checks and swaps in the enabled icon.
				ibtnDone.setTag("Enabled");
				ibtnDone.setImageResource(R.drawable.ic_done);
			}
		};
		// Runs once, on the looper of the thread that called this method, after TIME (45000 ms).
		handler.postDelayed(runnable, TIME);
	}
    
    
	@Override
	public void onBackPressed() {
		// Warns that the reading will be ignored; super then closes the activity.
		Toast.makeText(getApplicationContext(), getString(R.string.khetmeh_will_be_ignored), Toast.LENGTH_LONG).show();
		super.onBackPressed();
	}
    
    void share() {     
        //Copy the page image to external storage and share it
        AssetManager assetManager = getAssets();  
        try {  
              
            InputStream istr = assetManager.open("quraan_pages/" + pageID + ".jpg");  
             
            // Decodes the asset and re-encodes it as JPEG at quality 100, so the bytes can be
            // written out as a standalone file.
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            Intent share = new Intent(Intent.ACTION_SEND);  
            share.setType("image/jpeg");  
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();  
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);  
            // Uses a fixed file name in the external storage root, so each share overwrites the
            // previous temporary copy.
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");  
              
            try {  
                  file.createNewFile();  
                  FileOutputStream fo = new FileOutputStream(file);  
                  try {
                        fo.write(bytes.toByteArray());  
                  } finally {
                        fo.close();
                  }
            } catch (IOException e) {  
                  e.printStackTrace();  
                  // If writing the file fails, no share chooser is opened.
                  return;
            }  
             
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.halaqa_share_text1) + " " + pageNumber + " " + getString(R.string.halaqa_share_text2)); // message to insert into the share  
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));  
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
            // Request code 1; the result callback is used only to delete the temporary file once
            // the chooser returns.
            startActivityForResult(Intent.createChooser(share, "Share Image"), 1);  
              
        } catch (IOException e1) {  
              e1.printStackTrace();  
        }  
          
  }  
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	try{
    		// Deletes the temporary share file for any request or result code; exceptions raised
    		// during deletion are ignored.
    		if (file != null && file.exists()) {  
    			file.delete();  
    		} 
    	}catch(Exception e){}
    }  
	
}
