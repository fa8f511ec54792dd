/*
 * Holds the settings of an overlay that shows a sequence of assets: cross-fade, auto-start,
 * looping, tap and swipe behaviour, and auto-play timing. It also holds the assets, keyed by
 * string in insertion order, and a layout of display bounds and buttons. Each button carries
 * bounds plus target, selected and default ids.
 */
package com.pelsania.xom.articlemodel.parser;

import android.graphics.Rect;

import com.pelsania.xom.articlemodel.Asset;
import com.pelsania.xom.articlemodel.Overlay;

import java.util.LinkedHashMap;
import java.util.List;

class SlideshowOverlay extends Overlay
{
  public SlideshowOverlay(String id) {
    super(id);
  }

  public boolean crossFadeImages = true;
  public float crossFadeImageDelay = 0.5f;
  public boolean defaultSelected = true;
  public boolean autoStart = false;
  public float autoStartDelay = 0f;
  public int loopCount = -1;
  public boolean reverseImageOrder = false;
  public boolean tapEnabled = true;
  public boolean swipeEnabled = true;
  public boolean swipeStop = false;
  public float autoTransitionDuration = 2;
  public boolean autoPlayStopAtLast = false;

  public LinkedHashMap<String, Asset> assets;
  public SlideshowOverlay.Layout layout;

  static final class Layout {
    public Rect displayBounds;
    public List<SlideshowOverlay.Button> buttons;
  }

  static final class Button {
    public Rect bounds;
    public String targetId;
    public boolean stopEnabled;
    public String selectedId;
    public String defaultId;
  }
}
