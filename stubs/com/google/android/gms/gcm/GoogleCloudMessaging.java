// Stand-in for Google Play services (com.google.android.gms.gcm): the messaging scope name.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
