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
	private int progressIndecator = 0;
	private Activity activity;
	private boolean isRegister = false;
	private String jasonExceptionMessage;
	private String response;
	private int code;
	private Thread feedsOnlineGetter;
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
				feedsList=getCashedFeeds();
				
	}
};
		feedsOnlineGetter =new Thread()
		{
			public void run() {
				super.run();

				
				RestClient feddsGetterRestClient = new RestClient("http://api.example/feeds");
				
				try {
					feddsGetterRestClient.execute(RestClient.RequestMethod.GET,10000,10000);
					response = feddsGetterRestClient.getResponse();

					if (response != null) {
						try {
							JSONArray jasonArray=new JSONArray(response);

							feedsList=new ArrayList<Feeds>();
							for (int i = 0; i < jasonArray.length(); i++) {
								if(i!=0)
								{
									JSONObject mObject=jasonArray.getJSONObject(i);
									Feeds feedsObject=new Feeds();
									feedsObject.setName(mObject.getString("name"));
									feedsObject.setDate(mObject.getString("date"));
									feedsObject.setPortionNumber(mObject.getInt("portion_number"));
									feedsObject.setNumberOfFinish(mObject.getInt("number_of_finish"));
									
									if(feedsObject.getPortionNumber()==0)
										feedsObject.setPortionNumber(1);
									feedsList.add(feedsObject);
									}
								}
							
						} catch (JSONException e) {
							jasonExceptionMessage=e.getMessage();
							feedsList=null;
							}
					}
				} catch (Exception e) {
					jasonExceptionMessage=e.getMessage();
					
					}finally{
						
						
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
							feedsList=getCashedFeeds();
						}}
				
			}
			
		};
		
		
		//Start Downloading Feeds
		if(KhatemAlQuraanUtil.isNetworkAvailable(activity))
		{
			feedsOnlineGetter.start();
			while (feedsOnlineGetter.isAlive()) {
				publishProgress(progressIndecator++);
			}
		}else{
			feedsOfflineGetter.start();
			while (feedsOfflineGetter.isAlive()) {
				publishProgress(progressIndecator++);
			}
		}

		return feedsList;
	}

	
	
	

 private List<Feeds> getCashedFeeds() {
	List<Feeds> cashedFeedsList=new ArrayList<Feeds>();
	DBHelper dbHelper=new DBHelper(activity);
		try {
			dbHelper.createDataBase();
			dbHelper.openDataBase();
			cashedFeedsList= dbHelper.getAllFeeds();
			dbHelper.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	return cashedFeedsList;
}




@Override
	protected void onPostExecute(List<Feeds> result) {
		super.onPostExecute(result);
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
		if(feedsOnlineGetter!=null)
		feedsOnlineGetter.interrupt();
	}
	
	
}
