package com.pelsania.xom.model.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An article's manifest: every file by href, the index file (article.xml or the HTML page), the
 * optional overlays file, and the files kept as shared resources once the article is parsed.
 */
public class ArticleManifestDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	public HashMap<String, Resource> resources = new HashMap<String, Resource>();
	public String indexHRef;
	/** MIME type of the index file, when the manifest names one. */
	public String indexType;
	public String overlaysHRef;
	public Resource[] sharedResources;

	/** True when the index is an HTML page rather than article.xml. */
	public boolean isHtmlIndexType()
	{
		if (indexType != null)
		{
			// A named type wins over the extension: "text/html" means HTML even for an index named
			// article.xml.
			return indexType.toLowerCase().contains("html");
		}
		// With no type and no href, the index counts as article.xml.
		String href = indexHRef == null ? "" : indexHRef.toLowerCase();
		return href.endsWith(".html") || href.endsWith(".htm");
	}
}
