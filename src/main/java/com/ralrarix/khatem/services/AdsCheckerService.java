/*
 * Each start command launches a fresh AdsCheckerTask with this service as its context and returns
 * at once; nothing here can be bound.
 */
package com.ralrarix.khatem.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralrarix.khatem.tasks.AdsCheckerTask;

/**
 * Runs AdsCheckerTask, which reads the server's ads settings and stops this service once an ad
 * is closed, or when no ad has loaded five seconds after the request.
 */
public class AdsCheckerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new AdsCheckerTask(this).execute();
		// START_NOT_STICKY keeps the system from recreating the service after killing it, so an
		// interrupted check is not rerun.
		return START_NOT_STICKY;
	}
}
