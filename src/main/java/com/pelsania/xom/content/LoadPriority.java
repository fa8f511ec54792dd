package com.pelsania.xom.content;

import com.pelsania.xom.collectionview.controller.WindowLocation;

/**
 * Priority of a render or load task: content nearer the view first, then by the sub-priority of
 * its window, then by content type (placeholders before foregrounds before viewports). Smaller
 * compares first.
 */
public class LoadPriority implements Comparable<LoadPriority>
{
	public enum ContentType
	{
		TILE_BACKGROUND,
		TILE_FOREGROUND,
		TILE_VIEWPORT,
		OVERLAY
	}

	public final ContentType contentType;
	public final int distance;
	public final int subPriority;

	public LoadPriority(ContentType contentType, int distance, int subPriority)
	{
		this.contentType = contentType;
		this.distance = distance;
		this.subPriority = subPriority;
	}

	/**
	 * @param location null for content outside the lifecycle windows (lowest priority)
	 */
	public LoadPriority(ContentType contentType, WindowLocation location)
	{
		// The distance is absolute, so content at the same distance before or after the view ties.
		// A null location gives MAX_VALUE for both fields.
		this(contentType,
				location == null ? Integer.MAX_VALUE : Math.abs(location.getDistanceFromInView()),
				location == null ? Integer.MAX_VALUE : location.getSubPriorityWithinWindow());
	}

	@Override
	public int compareTo(LoadPriority other)
	{
		if (distance != other.distance)
		{
			// Compared with < rather than by subtraction, so MAX_VALUE values cannot overflow the
			// result.
			return distance < other.distance ? -1 : 1;
		}
		if (subPriority != other.subPriority)
		{
			return subPriority < other.subPriority ? -1 : 1;
		}
		// Remaining ties follow the enum's declaration order: TILE_BACKGROUND, TILE_FOREGROUND,
		// TILE_VIEWPORT, OVERLAY.
		return contentType.compareTo(other.contentType);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof LoadPriority))
		{
			return false;
		}
		final LoadPriority other = (LoadPriority) o;
		// This matches compareTo: two priorities are equal exactly when compareTo returns 0.
		return contentType == other.contentType && distance == other.distance && subPriority == other.subPriority;
	}

	@Override
	public int hashCode()
	{
		return (contentType.hashCode() * 31 + distance) * 31 + subPriority;
	}

	@Override
	public String toString()
	{
		return String.format("LoadPriority(%s, %d, %d)", contentType, distance, subPriority);
	}
}
