package com.pelsania.xom.collectionview.controller;

import android.net.Uri;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.vo.ArticleManifestDescriptor;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells HTML articles from fixed-layout ones and finds an HTML article's start page.
 */
@Singleton
public class ArticleViewUtils
{
	@Inject
	public ArticleViewUtils()
	{
	}

	/**
	 * An article whose manifest names an HTML index (and that is not a legacy folio).
	 */
	public boolean isHtmlArticle(ContentElement<?> contentElement)
	{
		// Anything that is not an Article, null included, is never treated as HTML.
		if (!(contentElement instanceof Article))
		{
			return false;
		}
		Article article = (Article) contentElement;
		ArticleManifestDescriptor manifest = article.getManifest();
		// A legacy folio is not HTML even when its manifest names an HTML index.
		return !article.isLegacyFolioFormat() && manifest != null && manifest.isHtmlIndexType();
	}

	/**
	 * A native HTML article (not one migrated from a fixed-layout folio), which fills its frame.
	 */
	public boolean isJupiterHtmlArticle(Article article)
	{
		return isHtmlArticle(article) && !article.isMigrated();
	}

	/**
	 * The file URI of the article's index page inside its downloaded folder.
	 */
	public Uri getHtmlArticleUri(Article article)
	{
		ArticleManifestDescriptor manifest = article.getManifest();
		// Returns null when there is no manifest or it names no index, so callers must handle
		// null.
		if (manifest == null || manifest.indexHRef == null)
		{
			return null;
		}
		// The index href is resolved against the article's root, so it must be relative to the
		// downloaded folder.
		return Uri.fromFile(new File(article.getRoot(), manifest.indexHRef));
	}
}
