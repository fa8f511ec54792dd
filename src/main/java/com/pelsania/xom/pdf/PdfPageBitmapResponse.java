package com.pelsania.xom.pdf;

import android.graphics.Rect;

import com.pelsania.xom.image.RefCountedPdfBitmap;

/**
 * Result of a page render. status: 0 ok, 1 invalid page, 5 timed out, 6 cancelled, 7 out of
 * memory.
 */
public class PdfPageBitmapResponse
{
	/**
	 * -1 means not yet set.
	 */
	public int status = -1;
	public int pageNum = -1;
	public RefCountedPdfBitmap refPdfBitmap;
	public Rect cropBox;
}
