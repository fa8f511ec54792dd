// Stand-in for the mobile analytics library (com.adobe.mobile): the visitor id service.
package com.adobe.mobile;

import java.util.UUID;

public final class Visitor
{
	private static final String _marketingCloudId = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()));

	private Visitor() {}

	public static String getMarketingCloudId()
	{
		return _marketingCloudId;
	}
}
