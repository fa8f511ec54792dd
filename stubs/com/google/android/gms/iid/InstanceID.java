// Stand-in for Google Play services (com.google.android.gms.iid): an app instance id kept in the app's
// preferences, and a token per sender and scope derived from it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
	private final Context _context;

	private InstanceID(Context context)
	{
		_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context);
	}

	public String getId()
	{
		SharedPreferences prefs = _context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
			prefs.edit().putString("id", id).apply();
		}
		return id;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
	{
		if (authorizedEntity == null || authorizedEntity.trim().isEmpty())
		{
			throw new IOException("INVALID_SENDER");
		}
		if (scope == null || scope.isEmpty())
		{
			throw new IOException("INVALID_SCOPE");
		}
		// The token is derived locally, so an equal id, sender and scope give an equal token; the
		// real method requests it from the server.
		String seed = getId() + ":" + authorizedEntity + ":" + scope;
		return getId() + ":APA91" + UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString().replace("-", "");
	}
}
