package com.pelsania.xom.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of images shown as frames (a 360 object view); frames keep their declared order.
 */
public class ImageSequenceOverlay extends Overlay
{
	public final List<Asset> assets = new ArrayList<Asset>();
	public boolean autoStart = false;
	public float autoStartDelay = 0f;
	/**
	 * At 12 frames a second, a 36-frame sequence takes 3 seconds per pass.
	 */
	public float framesPerSecond = 12f;
	/**
	 * Unlike the other media overlays, this one loops by default.
	 */
	public boolean loop = true;
	public boolean swipeEnabled = true;
	public boolean reverse = false;

	public ImageSequenceOverlay(String id)
	{
		super(id);
	}
}
