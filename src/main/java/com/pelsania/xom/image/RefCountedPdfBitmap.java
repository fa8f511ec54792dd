package com.pelsania.xom.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A rendered PDF page or part of one: the bitmap plus where it lies in the scaled page
 * (viewport), the zoom it was rendered at and the page's crop box.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap
{
	private Rect _viewport = null;
	private float _scalingFactor = 1.f;
	private Rect _cropBox = null;

	public RefCountedPdfBitmap(Bitmap bitmap)
	{
		super(bitmap);
	}

	RefCountedPdfBitmap(Shared shared)
	{
		super(shared);
	}

	@Override
	public RefCountedPdfBitmap toPdf()
	{
		// super.toPdf() retains and wraps the same Shared. The viewport, zoom and crop box belong
		// to each object, not to Shared, so they are copied here.
		final RefCountedPdfBitmap copy = super.toPdf();
		copy.setViewport(_viewport);
		copy.setScalingFactor(_scalingFactor);
		copy.setCropBox(_cropBox);
		return copy;
	}

	public Rect getViewport()
	{
		return _viewport;
	}

	public void setViewport(Rect viewport)
	{
		// Takes a copy, so a later change to the caller's Rect does not move this viewport.
		_viewport = viewport == null ? null : new Rect(viewport);
	}

	public float getScalingFactor()
	{
		return _scalingFactor;
	}

	public void setScalingFactor(float scalingFactor)
	{
		_scalingFactor = scalingFactor;
	}

	public void setCropBox(Rect cropBox)
	{
		_cropBox = cropBox == null ? null : new Rect(cropBox);
	}
}
