/*
 * Tracks the active network and signals listeners when it changes. The constructor records the
 * current network and registers a connectivity receiver. Each broadcast runs
 * onConnectivityChanged, which dispatches a PropertyChange only when the connected state or
 * network type differs from the last recorded network. isOnline asks the system service afresh on
 * each call.
 */
package com.pelsania.xom.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Network state. The changed signal carries the old and the new active NetworkInfo (either may be
 * null) whenever connectivity changes.
 */
@Singleton
public class NetworkUtils
{
	private final Context _context;
	private final SignalFactory.SignalImpl<PropertyChange<NetworkUtils>> _networkChangedSignal;
	private NetworkInfo _lastNetworkInfo;

	@Inject
	public NetworkUtils(Context context, SignalFactory signalFactory)
	{
		_context = context;
		_networkChangedSignal = signalFactory.createSignal();
		// Recording the starting network here means a broadcast that reports the unchanged state
		// dispatches nothing.
		_lastNetworkInfo = getActiveNetworkInfo();
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				onConnectivityChanged();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public Signal<PropertyChange<NetworkUtils>> getNetworkChangedSignal()
	{
		return _networkChangedSignal;
	}

	/**
	 * @return true when the active network is connected
	 */
	public boolean isOnline()
	{
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public NetworkInfo getActiveNetworkInfo()
	{
		ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * Dispatches the change when the connected state or the network type differs from the last seen.
	 */
	void onConnectivityChanged()
	{
		NetworkInfo newInfo = getActiveNetworkInfo();
		NetworkInfo oldInfo;
		// The read, compare and store are locked so that two broadcasts handled at once cannot
		// both dispatch one change; the log and the dispatch run after the lock is released.
		synchronized (this)
		{
			oldInfo = _lastNetworkInfo;
			if (isSame(oldInfo, newInfo))
			{
				return;
			}
			_lastNetworkInfo = newInfo;
		}
		DpsLog.d(DpsLogCategory.UTILS, "Network changed: %s -> %s", oldInfo, newInfo);
		_networkChangedSignal.dispatch(new PropertyChange<NetworkUtils>(this, "activeNetworkInfo", oldInfo, newInfo));
	}

	private static boolean isSame(NetworkInfo a, NetworkInfo b)
	{
		if (a == null || b == null)
		{
			// Two nulls count as unchanged (still offline); null against a network is a change.
			return a == b;
		}
		// Other details are ignored, e.g. a connected Wi-Fi network replaced by another connected
		// Wi-Fi network dispatches nothing, while Wi-Fi to mobile does.
		return a.isConnected() == b.isConnected() && a.getType() == b.getType();
	}
}
