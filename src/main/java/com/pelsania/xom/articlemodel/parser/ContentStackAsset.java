/*
 * Groups the content, scrubber and thumbnail renditions of one asset.
 */
package com.pelsania.xom.articlemodel.parser;

public class ContentStackAsset {
    public AssetRendition content;
    public AssetRendition scrubber;
    public AssetRendition thumbnail;

}
