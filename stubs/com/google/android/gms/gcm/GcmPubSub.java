// Stand-in for Google Play services (com.google.android.gms.gcm): topic subscription, kept per token in memory.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class GcmPubSub
{
	private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");
	private static GcmPubSub _instance;
	private final Set<String> _subscriptions = new HashSet<>();

	public static synchronized GcmPubSub getInstance(Context context)
	{
		if (_instance == null)
		{
			_instance = new GcmPubSub();
		}
		return _instance;
	}

	public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException
	{
		if (registrationToken == null || registrationToken.isEmpty())
		{
			throw new IllegalArgumentException("Invalid registration token");
		}
		if (topic == null || !TOPIC.matcher(topic).matches())
		{
			throw new IllegalArgumentException("Invalid topic name: " + topic);
		}
		// Only records the token and topic pair in memory, whereas the real call sends a blocking
		// request to the server and can throw IOException.
		_subscriptions.add(registrationToken + " " + topic);
	}

	public synchronized boolean isSubscribed(String registrationToken, String topic)
	{
		return _subscriptions.contains(registrationToken + " " + topic);
	}
}
