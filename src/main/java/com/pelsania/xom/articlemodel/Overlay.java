package com.pelsania.xom.articlemodel;

import android.graphics.Rect;

import com.pelsania.xom.articlemodel.parser.OverlayType;

/**
 * Base of every interactive element placed over a fixed-layout article. {@code bounds} are in article
 * coordinates (or in the parent's coordinates for a child overlay); {@code type} is set by the reader.
 */
public abstract class Overlay
{
	/**
	 * Final: event bindings address the overlay by this id, so it cannot change after
	 * construction.
	 */
	public final String id;
	public OverlayType type;
	public Rect bounds;

	public Overlay(String id)
	{
		this.id = id;
	}

	@Override
	public String toString()
	{
		// E.g. "VideoOverlay[v1, Rect(0, 0 - 320, 240)]"; bounds prints null when not set.
		return getClass().getSimpleName() + "[" + id + ", " + bounds + "]";
	}
}
