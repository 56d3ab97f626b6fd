/*
 * Loads the feed list for the wall screen, from the server when the network is available and from
 * the local database cache otherwise. doInBackground builds two worker threads that both write the
 * shared feedsList field. It starts one of them and waits for it to end while publishing an
 * increasing counter. The online thread parses the JSON array and stores a non-empty result in the
 * database, or falls back to the cache when the list is null or empty. onPostExecute hands the
 * list to WallActivity, with an empty list in place of null, and onCancelled interrupts the online
 * thread.
 */
package com.ralrarix.khatem.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ralrarix.khatem.db.DBHelper;
import com.ralrarix.khatem.entities.Feeds;
import com.ralrarix.khatem.ui.WallActivity;
import com.ralrarix.khatem.util.KhatemAlQuraanUtil;
import com.ralrarix.khatem.webservice.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedsGetterTask extends AsyncTask<Void, Integer, List<Feeds>> {
	//Variables
	private ProgressDialog progressDialog;
	private int progressIndicator = 0;
	private Activity activity;
	private boolean isRegister = false;
	private String exceptionMessage;
	private String response;
	private int code;
	private Thread feedsOnlineGetter;
	/**
	 * Written by the worker threads and returned by doInBackground; the value left by the thread
	 * that ran is the result.
	 */
	public List<Feeds> feedsList=null;
	public FeedsGetterTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected List<Feeds> doInBackground(Void... params) {
		
	final	Thread feedsOfflineGetter=	new Thread(){
			public void run() {
				super.run();
				feedsList=getCachedFeeds();
				
	}
};
		feedsOnlineGetter =new Thread()
		{
			public void run() {
				super.run();

				
				RestClient feedsGetterRestClient = new RestClient("http://api.example/feeds");
				
				try {
					feedsGetterRestClient.execute(RestClient.RequestMethod.GET,10000,10000);
					response = feedsGetterRestClient.getResponse();

					if (response != null) {
						try {
							JSONArray jsonArray=new JSONArray(response);

							feedsList=new ArrayList<Feeds>();
							for (int i = 0; i < jsonArray.length(); i++) {
								// Index 0 of the array is skipped; only entries from index 1 on
								// become feeds.
								if(i!=0)
								{
									JSONObject jsonObject=jsonArray.getJSONObject(i);
									Feeds feedsObject=new Feeds();
									feedsObject.setName(jsonObject.getString("name"));
									feedsObject.setDate(jsonObject.getString("date"));
									feedsObject.setPortionNumber(jsonObject.getInt("portion_number"));
									feedsObject.setNumberOfFinish(jsonObject.getInt("number_of_finish"));
									
									// A portion number of 0 is stored as 1, so
									// {"portion_number":0} becomes 1.
									if(feedsObject.getPortionNumber()==0)
										feedsObject.setPortionNumber(1);
									feedsList.add(feedsObject);
									}
								}
							
						} catch (JSONException e) {
							// A JSON error in any entry discards the partly built list, so the
							// finally block falls back to the cache.
							exceptionMessage=e.getMessage();
							feedsList=null;
							}
					}
				} catch (Exception e) {
					exceptionMessage=e.getMessage();
					
					}finally{
						
						
						// This also runs after a network exception. In that case feedsList is
						// still null and the cache is read. If opening the database throws, the
						// error is printed and close is skipped.
						if(feedsList!=null&&!feedsList.isEmpty()){
							
							DBHelper dbHelper=new DBHelper(activity);
							try {
								dbHelper.createDataBase();
								dbHelper.openDataBase();
								dbHelper.storeFeeds(feedsList);
								dbHelper.close();
								
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else
						{
							feedsList=getCachedFeeds();
						}}
				
			}
			
		};
		
		
		//Start Downloading Feeds
		if(KhatemAlQuraanUtil.isNetworkAvailable(activity))
		{
			feedsOnlineGetter.start();
			// The background thread polls isAlive and publishes progressIndicator as 0, 1, 2 and
			// so on. It returns only after the chosen thread has ended, so feedsList holds that
			// thread's final value.
			while (feedsOnlineGetter.isAlive()) {
				publishProgress(progressIndicator++);
			}
		}else{
			feedsOfflineGetter.start();
			while (feedsOfflineGetter.isAlive()) {
				publishProgress(progressIndicator++);
			}
		}

		return feedsList;
	}

	
	
	

 /**
  * Returns an empty list when opening the database throws IOException; otherwise it returns
  * whatever getAllFeeds gives.
  */
 private List<Feeds> getCachedFeeds() {
	List<Feeds> cachedFeedsList=new ArrayList<Feeds>();
	DBHelper dbHelper=new DBHelper(activity);
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cachedFeedsList= dbHelper.getAllFeeds();
			dbHelper.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	return cachedFeedsList;
}




@Override
	protected void onPostExecute(List<Feeds> result) {
		super.onPostExecute(result);
		// Null is replaced so that setFeedsData always receives a list.
		if(result==null)
		{
			result=new ArrayList<Feeds>();
		}
		
			if(activity instanceof WallActivity)
				((WallActivity) activity).setFeedsData(result);
			
		
		
		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Only the online thread is interrupted; the offline thread is left to finish.
		if(feedsOnlineGetter!=null)
		feedsOnlineGetter.interrupt();
	}
	
	
}
