package com.pelsania.xom.articlemodel.parser;

import com.pelsania.xom.articlemodel.Dimension;

/**
 * One rendition of a legacy content stack entry, as read from Folio.xml (see FolioXmlReader).
 */
public class AssetRendition
{
	public AssetType type = AssetType.RASTER;
	public String source;
	public Dimension size;
	/**
	 * One-based page number; readRendition raises any value below 1 to 1.
	 */
	public int pageIndex = 1;
}
