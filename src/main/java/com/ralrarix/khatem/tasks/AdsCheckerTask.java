/*
 * Fetches a remote configuration list and, when it enables full-screen ads, loads an interstitial
 * ad and shows it after a delay. doInBackground scans the JSON array for two named entries. It
 * returns true only when the ad flag is 1, and in that case the family flag sets isFamilyAds.
 * onPostExecute, on the UI thread, calls startAds, which builds the ad, requests it and posts a
 * runnable on a Handler to run after TIME milliseconds. The runnable shows the ad if it has loaded
 * and otherwise stops AdsCheckerService; when a shown ad is closed the service is stopped too.
 */
package com.ralrarix.khatem.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.services.AdsCheckerService;
import com.ralrarix.khatem.webservice.RestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsCheckerTask  extends AsyncTask<Void, Integer, Boolean>{

	private boolean isFamilyAds;
	private InterstitialAd mInterstitialAd;
	private Context activity;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Delay in milliseconds before showing the ad: 5000 is five seconds.
	 */
	private static long TIME=5000; 
	
	public AdsCheckerTask(Context activity){
		this.activity=activity;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}



	@Override
	protected Boolean doInBackground(Void... params) {
		boolean startAds=false;
		int adsValueConfig=0,familyAdsValueConfig=0;
		RestClient adsConfigGetter=new RestClient("http://api.example/get_athkar_config");
		 String response=null;

		
		try {
			adsConfigGetter.execute(RestClient.RequestMethod.GET,10000,10000);
			response = adsConfigGetter.getResponse();
			
			if(response!=null)
			{
				try {
					JSONArray jsonArray=new JSONArray(response);
					
					for (int i = 0; i < jsonArray.length(); i++) {
						// Index 0 is skipped, so only entries from index 1 on are read. A later
						// entry with the same name overwrites an earlier one.
						if(i!=0)
						{
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							// If an entry has no "name", getString throws JSONException, which
							// ends the loop and keeps only the values already read.
							if(jsonObject.getString("name")!=null&&jsonObject.getString("name").equals("khatem_full_add_config"))
								adsValueConfig=jsonObject.getInt("value");
							if(jsonObject.getString("name")!=null&&jsonObject.getString("name").equals("khatem_family_ads_only"))
								familyAdsValueConfig=jsonObject.getInt("value");
							
							}
						}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// For example, ads 1 and family 0 return true with isFamilyAds false. Ads 0 returns false
		// and leaves isFamilyAds at its default of false.
		if(adsValueConfig==1)
		{
			startAds=true;
		if(familyAdsValueConfig==1)
			isFamilyAds=true;
		else isFamilyAds=false;
		}

		return startAds;
	}
	

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if(result)
		{
			startAds(isFamilyAds);
		}
	}

	
	private void requestNewInterstitial(boolean isFamilyAd) {
		  AdRequest  adRequest;
		  
		   if(isFamilyAd)
		   {
			   Bundle extras = new Bundle();
				  // Family requests carry the AdMob network extra "is_designed_for_families";
				  // other requests are built with no extras.
				  extras.putBoolean("is_designed_for_families", true);
				  adRequest = new AdRequest.Builder()
				      .addNetworkExtrasBundle(AdMobAdapter.class, extras)
				      .build();
		   }
		   else
			adRequest = new AdRequest.Builder().build();
		   
		   
		    mInterstitialAd.loadAd(adRequest);
		     
		  }


	private void startAds(final boolean isFamilyAd)
	{
		
		// This runs from onPostExecute on the main thread. The Handler created below binds to the
		// looper of the calling thread, so the runnable also runs on the main thread.
		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId(activity.getResources().getString(R.string.interstitial_ad_unit_id));
		requestNewInterstitial(isFamilyAd);
		
		
	
		
		runnable = new Runnable(){
		   public void run() {
			   
		   if(mInterstitialAd.isLoaded()){
					mInterstitialAd.show();
				}
		   else activity.stopService(new Intent(activity,AdsCheckerService.class));
			

		   // The listener is attached inside the runnable, after show has been called.
		   mInterstitialAd.setAdListener(new AdListener() {
			   @Override
			    public void onAdClosed() {
				   // On close, another ad is requested and any pending runnable is removed before
				   // the service is stopped.
				   requestNewInterstitial(isFamilyAd);
				   handler .removeCallbacks(runnable); 
				  
				   Intent serviceIntent=new Intent(activity,AdsCheckerService.class);
	 			   activity.stopService(serviceIntent );
			   }
				});
		   
		   }
		   };
		   
		   
		    handler = new Handler(); 
		    handler.postDelayed(runnable, TIME); 
	}
}
