package com.pelsania.xom.analytics.metrics;

import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.joins.CollectionElement;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set of analytics values. Keys are short names set by the callers; the map handed to the tracker
 * carries them under this kind's prefix, e.g. "dps.collection.type". Null values are never stored.
 */
public abstract class Metrics
{
	private final String _prefix;
	/**
	 * ConcurrentHashMap rejects null keys and values, which is why setData removes a key instead
	 * of storing null.
	 */
	private final Map<String, Object> _data = new ConcurrentHashMap<>();

	protected Metrics(String prefix)
	{
		_prefix = prefix;
	}

	/** Stores the value under the key; a null value removes the key. */
	public void setData(String key, Object value)
	{
		if (value == null)
		{
			_data.remove(key);
		}
		else
		{
			_data.put(key, value);
		}
	}

	public Object getData(String key)
	{
		return _data.get(key);
	}

	public void clearMetrics()
	{
		_data.clear();
	}

	/** The page name reported with a state: the title, else the name, of what these metrics describe. */
	public String getPageName()
	{
		Object title = _data.get("title");
		// The title wins over the name; the result is null when neither is set.
		return title != null ? title.toString() : (String) _data.get("name");
	}

	public Map<String, Object> getMapForObject()
	{
		// A new map on each call, so later setData or clearMetrics calls do not change a map
		// already handed out.
		Map<String, Object> map = new HashMap<>();
		for (Map.Entry<String, Object> entry : _data.entrySet())
		{
			map.put(_prefix + entry.getKey(), entry.getValue());
		}
		return map;
	}

	/** Name and title of a content element (nothing for null). */
	protected void setContent(ContentElement<?> element)
	{
		if (element != null)
		{
			setData("name", element.getName());
			setData("title", element.getTitle());
		}
	}

	/** Name, title and one-based position of a collection element's content (nothing for null). */
	protected void setElement(CollectionElement element)
	{
		if (element != null)
		{
			setContent(element.getContentElement());
			// The index is taken as zero-based: index 0 reports position 1.
			setData("position", element.getIndex() + 1);
		}
	}
}
