package com.pelsania.xom.articlemodel;

import android.net.Uri;

/**
 * A video; {@code source} is article-relative (null for a streamed url), {@code uri} is what is played.
 */
public class VideoOverlay extends Overlay
{
	public String source;
	public Uri uri;
	/**
	 * Defaults: no auto start, no loop, controls shown, inline play.
	 */
	public boolean autoStart = false;
	public float autoStartDelay = 0f;
	public boolean loop = false;
	public boolean showControls = true;
	public boolean playInline = true;

	public VideoOverlay(String id)
	{
		super(id);
	}
}
