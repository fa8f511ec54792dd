/*
 * Lists the overlay kinds with their text forms and maps such text back to a constant.
 */
package com.pelsania.xom.articlemodel.parser;

public enum OverlayType
{
  AD("ad"),
  APPLICATION("application"),
  AUDIO("audio"),
  BUTTON("button"),
  CONTAINER("container"),
  HYPERLINK("hyperlink"),
  IMAGE("image"),
  IMAGE_PAN("imagepan"),
  IMAGE_SEQUENCE("360"),
  PANORAMA("panorama"),
  SCROLLABLE_FRAME("scrollable frame"),
  SLIDESHOW("slideshow"),
  VIDEO("video"),
  WEBVIEW("webview");

  private String _name;

  OverlayType(String name) {
    this._name = name;
  }

  public String toString() {
    return _name;
  }

  /**
   * Exact, case-sensitive match against each constant's text: "360" gives IMAGE_SEQUENCE,
   * "scrollable frame" needs its space, and null or unmatched text throws
   * IllegalArgumentException.
   */
  static public OverlayType fromString(String value)
  {
    if(value != null)
      for(OverlayType type : values())
        if(value.equals(type.toString()))
          return type;

    throw new IllegalArgumentException("Unknown overlay type");
  }
}
