package com.pelsania.xom.articlemodel;

import android.net.Uri;

/**
 * A bitmap image (png, jpg...) decoded as a whole.
 */
public class RasterAsset extends Asset
{
	/**
	 * Adds nothing to Asset; the class itself marks the asset kind.
	 */
	public RasterAsset(String source, Uri uri, Dimension size)
	{
		super(source, uri, size);
	}
}
