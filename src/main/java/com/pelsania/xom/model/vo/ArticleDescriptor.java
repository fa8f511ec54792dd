package com.pelsania.xom.model.vo;

import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.articlemodel.TileData;

import java.util.Map;

/**
 * An article. From the delivery service: "isLegacyFolio", "isServedFromPhoneGap", "isMigrated"
 * (booleans), "width", "height" (ints), "articleText", and the links "contentUrl" (the folder of
 * its files) and "manifest" (its manifest, else contentUrl + "manifest.xml"). From parsing its
 * article.xml or Folio.xml: isParsed, tileDatas and overlays, which are kept in memory only.
 */
public class ArticleDescriptor extends EntityDescriptor
{
	private static final long serialVersionUID = 1L;

	public boolean isLegacyFolio;
	public boolean isServedFromPhoneGap;
	public boolean isMigrated;
	public int width;
	public int height;
	public String articleText;
	public boolean isParsed;
	public transient Iterable<TileData> tileDatas;
	public transient Iterable<Overlay> overlays;

	public ArticleDescriptor()
	{
		entityType = DescriptorTypes.ARTICLE;
	}

	@Override
	protected void read(Map<String, Object> json)
	{
		// Each member keeps its current value when absent, so a later fill overrides only what it
		// names.
		isLegacyFolio = bool(json, "isLegacyFolio", isLegacyFolio);
		isServedFromPhoneGap = bool(json, "isServedFromPhoneGap", isServedFromPhoneGap);
		isMigrated = bool(json, "isMigrated", isMigrated);
		// Read as a long and cast: 1.9 becomes 1, and values past the int range wrap.
		width = (int) number(json, "width", width);
		height = (int) number(json, "height", height);
		articleText = string(json, "articleText", articleText);
	}

	public String getContentHref()
	{
		return getLinkHref("contentUrl");
	}

	public String getManifestHref()
	{
		String href = getLinkHref("manifest");
		String content = getContentHref();
		if (href == null && content != null)
		{
			// Either form gives one slash: "/c/a" and "/c/a/" both give "/c/a/manifest.xml". The
			// result is null when neither link exists.
			href = content.endsWith("/") ? content + "manifest.xml" : content + "/manifest.xml";
		}
		return href;
	}
}
