/*
 * Describes one overlay asset: kind (raster unless set), id, tag, source and size.
 */
package com.pelsania.xom.articlemodel.parser;

import com.pelsania.xom.articlemodel.Dimension;

class OverlayAsset
{
  public AssetType type = AssetType.RASTER;
  public String id;
  public String tag;
  public String source;
  public Dimension size;
}
