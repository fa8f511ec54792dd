package com.pelsania.xom.utils;

import android.graphics.Rect;
import android.graphics.RectF;

import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.articlemodel.HorizontalJustification;
import com.pelsania.xom.articlemodel.PdfAsset;
import com.pelsania.xom.articlemodel.ScalingBehavior;
import com.pelsania.xom.articlemodel.VerticalJustification;

/**
 * Geometry of PDF page rendering.
 */
public final class PdfUtils
{
	/** true renders pages synchronously (getPageBitmapSync), false through the asynchronous callback. */
	public static boolean enableMuPDF = false;

	/** The largest bitmap edge a page is rendered at. */
	public static final int MAX_BITMAP_EDGE = 4096;

	private PdfUtils()
	{
	}

	/**
	 * @return the largest zoom at which the whole page still fits in a bitmap of MAX_BITMAP_EDGE
	 * (1 when the page size is unknown)
	 */
	public static float calculateMaxAnchorScalingFactor(PdfAsset asset)
	{
		// For example, a 612 x 792 page gives min(6.69, 5.17) = 5.17.
		if (asset == null || asset.size == null || asset.size.width <= 0 || asset.size.height <= 0)
		{
			return 1f;
		}
		return Math.min((float) MAX_BITMAP_EDGE / asset.size.width, (float) MAX_BITMAP_EDGE / asset.size.height);
	}

	/**
	 * The part of a PDF overlay that shows, in the coordinates of the page rendered at the scale.
	 * The page is fitted into its window by the scaling behavior and placed by the justifications;
	 * what lies outside the window or outside the viewport (window coordinates at the same scale,
	 * ignored when null or empty) is clipped.
	 */
	public static Rect calculateOverlaySrcRectClippedToViewport(Dimension window, Dimension assetSize, Rect viewport,
			ScalingBehavior scalingBehavior, float scale, VerticalJustification verticalJustification,
			HorizontalJustification horizontalJustification)
	{
		float pageWidth = assetSize.width * scale;
		float pageHeight = assetSize.height * scale;
		// A page without area shows nothing. The check also keeps the divisions below from
		// dividing by zero.
		if (pageWidth <= 0 || pageHeight <= 0)
		{
			return new Rect();
		}
		// Without a window the page is its own window, so every behavior draws it 1:1.
		float windowWidth = window != null ? window.width * scale : pageWidth;
		float windowHeight = window != null ? window.height * scale : pageHeight;

		// Size of the page as drawn in the window.
		float drawnWidth = pageWidth;
		float drawnHeight = pageHeight;
		ScalingBehavior behavior = scalingBehavior != null ? scalingBehavior : ScalingBehavior.NONE;
		switch (behavior)
		{
			case FIT:
			case FILL:
				float fx = windowWidth / pageWidth;
				float fy = windowHeight / pageHeight;
				// FIT keeps the whole page inside the window and FILL covers the window. For a 200
				// x 100 page in a 100 x 100 window, FIT uses 0.5 and draws 100 x 50, while FILL
				// uses 1 and draws 200 x 100.
				float factor = behavior == ScalingBehavior.FIT ? Math.min(fx, fy) : Math.max(fx, fy);
				drawnWidth = pageWidth * factor;
				drawnHeight = pageHeight * factor;
				break;
			case STRETCH:
				drawnWidth = windowWidth;
				drawnHeight = windowHeight;
				break;
			default:
				break;
		}

		// A null justification centers the page. Negative space from FILL moves it left or up,
		// e.g. 100 - 200 centered gives left = -50.
		float left = offset(windowWidth - drawnWidth,
				horizontalJustification == HorizontalJustification.LEFT ? 0 : horizontalJustification == HorizontalJustification.RIGHT ? 2 : 1);
		float top = offset(windowHeight - drawnHeight,
				verticalJustification == VerticalJustification.TOP ? 0 : verticalJustification == VerticalJustification.BOTTOM ? 2 : 1);

		RectF visible = new RectF(0, 0, windowWidth, windowHeight);
		// When the viewport does not overlap the window, nothing shows.
		if (viewport != null && !viewport.isEmpty() && !visible.intersect(new RectF(viewport)))
		{
			return new Rect();
		}
		if (!visible.intersect(left, top, left + drawnWidth, top + drawnHeight))
		{
			return new Rect();
		}

		// From window coordinates to those of the page rendered at the scale.
		float sx = pageWidth / drawnWidth;
		float sy = pageHeight / drawnHeight;
		Rect result = new Rect(
				Math.round((visible.left - left) * sx),
				Math.round((visible.top - top) * sy),
				Math.round((visible.right - left) * sx),
				Math.round((visible.bottom - top) * sy));
		// Rounding can push an edge one pixel past the page, so the result is clamped to it.
		result.intersect(0, 0, Math.round(pageWidth), Math.round(pageHeight));
		return result;
	}

	/**
	 * @param position 0 start, 1 center, 2 end
	 */
	private static float offset(float space, int position)
	{
		return position == 0 ? 0 : position == 2 ? space : space / 2;
	}
}
