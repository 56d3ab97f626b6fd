package com.ralrarix.khatem.common;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralrarix.khatem.R;
import com.ralrarix.khatem.entities.MemberData;
import com.ralrarix.khatem.entities.OurAppInfo;
import com.ralrarix.khatem.entities.ReadingTime;
import com.ralrarix.khatem.entities.Sora;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Application subclass that keeps the lists shared between screens for as long as the process
 * lives. Nothing here is persisted, so every value is lost when the process is killed.
 */
public class SharedData extends Application {
	
	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	public static int GENERAL_TRACKER = 0;
	
	// Saving sowar list while the application lifecycle
	private List<Sora> sowarsList = new ArrayList<Sora>();
	
	// Saving reading times list while the application lifecycle
	private List<ReadingTime> readingTimesList = new ArrayList<ReadingTime>();
	
	// Saving our apps list while the application lifecycle
	private List<OurAppInfo> ourAppsList = new ArrayList<OurAppInfo>();
	
	// Saving members list while the application lifecycle
	private List<MemberData> membersList = new ArrayList<MemberData>();
	
	// Saving Ads checker while the application lifecycle
	private boolean startAdsChecker;

	/**
	 * A count of users cannot be negative, so -1 means no count has been set yet.
	 */
	private int numberOfActiveUsers=-1;
	
	/**
	 * This is a plain HashMap, so it should only be read or written under getTracker's lock.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 *
	 * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
	 * storing them all in Application object helps ensure that they are created only once per
	 * application instance.
	 */
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	}
	
	/**
	 * Synchronized so that two threads asking for the same name cannot both create a tracker; each
	 * name maps to exactly one tracker per application instance. APP_TRACKER is built from
	 * PROPERTY_ID, GLOBAL_TRACKER from global_tracker, and any other name from ecommerce_tracker.
	 */
	public synchronized Tracker getTracker(TrackerName trackerName) {
		if (!mTrackers.containsKey(trackerName)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = (trackerName == TrackerName.APP_TRACKER) ? analytics.newTracker(PROPERTY_ID)
			: (trackerName == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
			: analytics.newTracker(R.xml.ecommerce_tracker);
			mTrackers.put(trackerName, tracker);
		}
		return mTrackers.get(trackerName);
	}
	
	/**
	 * Getters hand out the live list rather than a copy, so changes a caller makes are seen by
	 * every screen. Setters replace the whole reference.
	 */
	public List<Sora> getSowarsList() {
		return sowarsList;
	}

	public void setSowarsList(List<Sora> sowarsList) {
		this.sowarsList = sowarsList;
	}
	
	public List<ReadingTime> getReadingTimesList() {
		return readingTimesList;
	}

	public void setReadingTimesList(List<ReadingTime> readingTimesList) {
		this.readingTimesList = readingTimesList;
	}

	public List<OurAppInfo> getOurAppsList() {
		return ourAppsList;
	}

	public void setOurAppsList(List<OurAppInfo> ourAppsList) {
		this.ourAppsList = ourAppsList;
	}

	public boolean isStartAdsChecker() {
		return startAdsChecker;
	}

	public void setStartAdsChecker(boolean startAdsChecker) {
		this.startAdsChecker = startAdsChecker;
	}

	public List<MemberData> getMembersList() {
		return membersList;
	}

	public void setMembersList(List<MemberData> membersList) {
		this.membersList = membersList;
	}

	public int getNumberOfActiveUsers() {
		return numberOfActiveUsers;
	}

	public void setNumberOfActiveUsers(int numberOfActiveUsers) {
		this.numberOfActiveUsers = numberOfActiveUsers;
	}

}
