/*
 * Bound Android service that gives each client a binder holding this service and logs when the
 * app's task is removed. onCreate does nothing, and START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package com.baijiayun.brtcui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class KillNotificationsService extends Service {

	private final IBinder mBinder = new KillBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d("Debug","KillNotificationsService.onTaskRemoved(): [] begin");
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/**
	 * Lets a bound client reach the running Service through the public service field.
	 */
	public class KillBinder extends Binder {
		public final Service service;
		public KillBinder(Service service) {
			this.service = service;
		}
	}
}
