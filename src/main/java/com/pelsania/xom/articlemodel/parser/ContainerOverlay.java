/*
 * Holds the settings of an overlay that groups other overlays: layout policy, scroll indicator and
 * visibility flags, state transition duration and default state, plus its child overlays, named
 * states and events. All fields are public and mutable, and the collections are created empty with
 * the object.
 */
package com.pelsania.xom.articlemodel.parser;

import com.pelsania.xom.articlemodel.BindableOverlay;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.articlemodel.OverlayEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class ContainerOverlay extends BindableOverlay
{
  public ContainerOverlay(String id) {
    super(id);
  }

  enum LayoutPolicy {
    NONE("none"),
    SNAP("snap");

    private String _name;

    LayoutPolicy(String name) {
      this._name = name;
    }

    public String toString() {
      return this._name;
    }

    /**
     * Matches exact, case-sensitive text against each constant's string form, so "snap" gives
     * SNAP, while "Snap" or null throws IllegalArgumentException.
     */
    static public LayoutPolicy fromString(CharSequence value)
    {
      if(value != null)
        for(LayoutPolicy lp : values())
          if(lp.toString().contentEquals(value))
            return lp;

      throw new IllegalArgumentException("Unknown container overlay layout type");
    }
  }

  public LayoutPolicy layoutPolicy = LayoutPolicy.NONE;
  public boolean showScrollIndicators = true;
  public boolean hiddenUntilTriggered = false;
  public boolean circularViewEnabled = false;
  public int stateTransitionDuration = 500;
  public String defaultState;

  public final List<Overlay> children = new ArrayList<Overlay>();
  /**
   * LinkedHashMap keeps states in the order they were put.
   */
  public final LinkedHashMap<String, Set<String>> overlayStates = new LinkedHashMap<String, Set<String>>();
  public final List<OverlayEvent> overlayEvents = new ArrayList<OverlayEvent>();
}
