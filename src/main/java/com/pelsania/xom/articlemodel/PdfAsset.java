package com.pelsania.xom.articlemodel;

import android.net.Uri;

/**
 * One page of a PDF file; {@code pageIndex} is 1-based.
 */
public class PdfAsset extends Asset
{
	/**
	 * Always overwritten by the constructor; page 1 is the first page.
	 */
	public int pageIndex = 1;

	public PdfAsset(String source, Uri uri, Dimension size, int pageIndex)
	{
		super(source, uri, size);
		this.pageIndex = pageIndex;
	}

	@Override
	public String toString()
	{
		// E.g. "PdfAsset[tiles/0.pdf, 1024x1024]#1".
		return super.toString() + "#" + pageIndex;
	}
}
