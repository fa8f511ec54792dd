package com.pelsania.xom.operation.article;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.io.IOException;

/**
 * Downloads the article's manifest.json (next to its manifest), which lists the shared resources
 * the article links to, into the article root.
 */
public class ManifestJsonDownloadOperation extends ManifestXmlDownloadOperation
{
	public static final String MANIFEST_JSON = "manifest.json";

	public ManifestJsonDownloadOperation(Article article, Collection sharedResourcesCollection, DpsDownloadManager downloadManager,
			ThreadUtils threadUtils, SettingsService settingsService) throws IOException
	{
		// Reuses the manifest download with the fixed name and a null part, so no download flag is
		// set. Callers judge presence by the file in the article root.
		super(article, MANIFEST_JSON, null, downloadManager, threadUtils, settingsService);
	}
}
