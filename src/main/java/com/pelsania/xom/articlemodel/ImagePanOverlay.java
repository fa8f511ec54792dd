package com.pelsania.xom.articlemodel;

import android.graphics.Rect;

/**
 * An image larger than the overlay that the reader pans and zooms; {@code initialViewport} is the part
 * of the image (image coordinates) shown first, null for the top-left corner.
 */
public class ImagePanOverlay extends Overlay
{
	/**
	 * Its size can exceed the overlay bounds; the rest is reached by panning.
	 */
	public Asset asset;
	public Rect initialViewport;

	public ImagePanOverlay(String id)
	{
		super(id);
	}
}
