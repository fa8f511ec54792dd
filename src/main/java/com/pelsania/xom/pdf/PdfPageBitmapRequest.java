package com.pelsania.xom.pdf;

import android.graphics.Rect;

import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.articlemodel.HorizontalJustification;
import com.pelsania.xom.articlemodel.ScalingBehavior;
import com.pelsania.xom.articlemodel.VerticalJustification;

/**
 * What to render of a PDF page. pageNum is 0-based; srcRect is the part of the page, scaled by
 * zoomLevel from its declared size, that the bitmap must cover.
 */
public class PdfPageBitmapRequest
{
	public String filePath;
	public int pageNum;
	/**
	 * Multiplies the page size in pixels; at 1 the page renders at its declared size.
	 */
	public float zoomLevel = 1.f;
	public float anchorZoomLevel = 1.f;
	public ScalingBehavior scalingBehavior;
	public Rect srcRect;
	public Rect viewportRect;
	/**
	 * Used only when both width and height are positive; otherwise the page box is used.
	 */
	public Dimension declaredSize;
	public Dimension windowSize;
	public HorizontalJustification horizontalJustification;
	public VerticalJustification verticalJustification;
	public boolean isOverlay;
}
