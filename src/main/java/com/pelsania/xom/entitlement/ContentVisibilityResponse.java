package com.pelsania.xom.entitlement;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The entitlement service's answer on which restricted content the user may see: a visibility flag
 * per content entity id, a hash naming that set, and when it was given (timestamp) and for how long
 * it holds (duration), both in milliseconds.
 */
public class ContentVisibilityResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * These public fields and serialVersionUID make up the serialized form.
	 */
	public HashMap<String, Boolean> contentVisibilityMap;
	public String hash;
	public long timestamp;
	public long duration;

	public ContentVisibilityResponse()
	{
	}

	/** False only for content the map marks as not visible. */
	public boolean isVisible(String entityId)
	{
		// Unknown ids and a missing map count as visible.
		final Boolean visible = contentVisibilityMap == null ? null : contentVisibilityMap.get(entityId);
		return visible == null || visible;
	}
}
