package com.pelsania.xom.analytics.metrics;

/**
 * A search: term, refined term, result count and the one-based position of the chosen result.
 */
public class SearchMetrics extends Metrics
{
	public SearchMetrics()
	{
		super("dps.search.");
	}

	public String getSearchTerm()
	{
		return (String) getData("term");
	}

	public void setSearchTerm(String term)
	{
		setData("term", term);
	}

	public void setSearchPosition(int position)
	{
		setData("position", position);
	}

	public void resetSearchPosition()
	{
		// A null value removes the key, so the position drops out of the tracker map.
		setData("position", null);
	}

	public void setSearchResultCount(int count)
	{
		setData("resultCount", count);
	}

	public void resetSearchResultCount()
	{
		setData("resultCount", null);
	}

	@Override
	public String getPageName()
	{
		// A fixed name, not the term, unlike the base rule of title, else name.
		return "Search Results";
	}
}
