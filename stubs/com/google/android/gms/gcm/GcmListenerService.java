// Stand-in for Google Play services (com.google.android.gms.gcm): the base of a push message receiver. An
// intent started at the service carries the message: its extras are the data and "from" the sender;
// onMessageReceived runs on a worker thread, as with the real service.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
	public void onMessageReceived(String from, Bundle data) {}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		final Bundle data = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
		final String from = data.getString("from");
		data.remove("from");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					onMessageReceived(from, data);
				}
				finally
				{
					stopSelf(startId);
				}
			}
		}, "GcmListenerService").start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
