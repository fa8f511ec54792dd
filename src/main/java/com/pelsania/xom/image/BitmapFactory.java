package com.pelsania.xom.image;

import android.graphics.Bitmap;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes reference-counted bitmaps from files and from bitmaps handed over by the PDF library.
 */
@Singleton
public class BitmapFactory
{
	@Inject
	public BitmapFactory()
	{
	}

	/**
	 * @return the decoded image, or null when the file is missing or not an image
	 */
	public RefCountedBitmap decodeFile(String path)
	{
		final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		// Asks for four bytes per pixel, so a 100x50 image usually takes 100 * 50 * 4 = 20000
		// bytes.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		final Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
		// A null result means the file is missing or cannot be decoded. Both end up as a warning
		// and a null return, never an exception.
		if (bitmap == null)
		{
			DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "Could not decode image: %s", path);
			return null;
		}
		return new RefCountedBitmap(bitmap);
	}

	/**
	 * Copies the bitmap, so the result does not share pixels with the given one (which its owner
	 * may recycle).
	 */
	public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap)
	{
		// The copy is made immutable. A null result means the copy could not be made.
		final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		if (copy == null)
		{
			// This throws rather than returning null, so callers never get a PDF bitmap without
			// pixels.
			throw new OutOfMemoryError("Could not copy the page bitmap");
		}
		return new RefCountedPdfBitmap(copy);
	}
}
