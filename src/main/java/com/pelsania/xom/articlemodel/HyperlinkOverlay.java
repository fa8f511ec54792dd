package com.pelsania.xom.articlemodel;

/**
 * A tappable area opening {@code url}; the up/down state images are optional article-relative sources.
 */
public class HyperlinkOverlay extends Overlay
{
	public String url;
	public boolean openInExternalBrowser = false;
	/**
	 * Null when the article declares no state image.
	 */
	public String upStateAssetSource;
	public String downStateAssetSource;

	public HyperlinkOverlay(String id)
	{
		super(id);
	}
}
