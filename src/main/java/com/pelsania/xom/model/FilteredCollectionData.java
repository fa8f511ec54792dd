package com.pelsania.xom.model;

import com.pelsania.xom.entitlement.ContentVisibilityResponse;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The restricted content visibility a FilteredCollection was made with: entity id to visible, and
 * the hash that names this visibility state.
 */
public class FilteredCollectionData implements Serializable
{
	/**
	 * Instances are stored serialized in the filteredCollectionData column. An incompatible change
	 * to this class stops stored rows from being read.
	 */
	private static final long serialVersionUID = 1L;

	private final HashMap<String, Boolean> _visibilityMap;
	private final String _visibilityHash;

	public FilteredCollectionData(HashMap<String, Boolean> visibilityMap, String visibilityHash)
	{
		// The map is kept as given, not copied.
		_visibilityMap = visibilityMap;
		_visibilityHash = visibilityHash;
	}

	/** The data of a visibility response; null when there is no response. */
	public static FilteredCollectionData from(ContentVisibilityResponse response)
	{
		return response == null ? null : new FilteredCollectionData(response.contentVisibilityMap, response.hash);
	}

	public HashMap<String, Boolean> getVisibilityMap()
	{
		return _visibilityMap;
	}

	public String getVisibilityHash()
	{
		return _visibilityHash;
	}

	/** False only for an entity the map marks as not visible. */
	public boolean isVisible(String entityId)
	{
		// A null map, a null id or an id missing from the map all count as visible. Only an
		// explicit false hides an entity.
		Boolean visible = _visibilityMap == null || entityId == null ? null : _visibilityMap.get(entityId);
		return visible == null || visible;
	}
}
