package com.pelsania.xom.articlemodel;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio clip with its play and pause button images; {@code source} is article-relative (null when
 * streamed), {@code uri} is what is played.
 */
public class AudioOverlay extends Overlay
{
	public String source;
	public Uri uri;
	public boolean autoStart = false;
	public float autoStartDelay = 0f;
	public boolean loop = false;
	/**
	 * Both lists are final and start empty; they are filled in place.
	 */
	public final List<Asset> playAssets = new ArrayList<Asset>();
	public final List<Asset> pauseAssets = new ArrayList<Asset>();

	public AudioOverlay(String id)
	{
		super(id);
	}
}
