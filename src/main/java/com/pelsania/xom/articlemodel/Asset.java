package com.pelsania.xom.articlemodel;

import android.net.Uri;

/**
 * One displayable file of an article. {@code source} is the href relative to the article root (as the
 * manifest lists it); {@code uri} is the file on the device, made from the article root and the source.
 */
public abstract class Asset
{
	/**
	 * Not set by the constructor; it stays null unless assigned later.
	 */
	public String id;
	public String source;
	public Uri uri;
	public Dimension size;

	protected Asset(String source, Uri uri, Dimension size)
	{
		this.source = source;
		this.uri = uri;
		this.size = size;
	}

	@Override
	public String toString()
	{
		// E.g. "RasterAsset[tiles/0.jpg, 256x256]"; an unknown size prints as null.
		return getClass().getSimpleName() + "[" + source + ", " + size + "]";
	}
}
