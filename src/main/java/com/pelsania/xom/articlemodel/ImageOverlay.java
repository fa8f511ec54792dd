package com.pelsania.xom.articlemodel;

/**
 * A still image (raster or PDF page) fitted into the overlay bounds; the thumbnail is optional.
 */
public class ImageOverlay extends Overlay
{
	public Asset asset;
	public Asset thumbnail;
	/**
	 * Used when the article declares none: FIT, centred both ways.
	 */
	public ScalingBehavior scalingBehavior = ScalingBehavior.FIT;
	public HorizontalJustification horizontalJustification = HorizontalJustification.CENTER;
	public VerticalJustification verticalJustification = VerticalJustification.CENTER;

	public ImageOverlay(String id)
	{
		super(id);
	}
}
