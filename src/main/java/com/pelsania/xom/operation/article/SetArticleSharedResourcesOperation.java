package com.pelsania.xom.operation.article;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.joins.ArticleSharedResource;
import com.pelsania.xom.model.vo.Resource;
import com.pelsania.xom.model.vo.SharedResourceDescriptor;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Links an article to the shared resources its manifest.json names. Each symbolic link resource's
 * href is the path in the article where the shared resource appears; its last segment names the
 * shared resource of the article's publication, whose manifest is delivered at
 * /publication/{publication}/sharedResource/{name}/manifest.json (URN urn:{publication}:sharedResource:{name}).
 */
public class SetArticleSharedResourcesOperation extends Operation<OperationProgress>
{
	@Inject
	EntityFactory _entityFactory;

	private final Article _article;

	public SetArticleSharedResourcesOperation(Article article)
	{
		super(true);
		_article = article;
	}

	@Override
	protected void doWork() throws Throwable
	{
		// The publication the article belongs to, from its href and URN
		String selfHref = _article.getSelfHref();
		String entityId = _article.getEntityId();
		// Example: selfHref "/publication/p/article/a" gives publicationHref "/publication/p", and
		// entityId "urn:p:article:a" gives publicationUrn "urn:p:". The colon is kept so
		// "sharedResource:" can follow it directly. With no match the prefixes fall back to "" and
		// "urn:".
		int hrefEnd = selfHref.indexOf("/article/");
		int idEnd = entityId == null ? -1 : entityId.indexOf(":article:");
		String publicationHref = hrefEnd < 0 ? "" : selfHref.substring(0, hrefEnd);
		String publicationUrn = idEnd < 0 ? "urn:" : entityId.substring(0, idEnd + 1);
		List<ArticleSharedResource> links = new ArrayList<>();
		for (Resource link : _article.getManifestJson().sharedResources)
		{
			// A trailing slash is dropped so the last segment is the name and not empty. Example:
			// "x/fonts/" gives "x/fonts", so the name is "fonts". A path with no slash becomes the
			// name whole, because lastIndexOf gives -1 and adding one gives 0.
			String path = link.href.endsWith("/") ? link.href.substring(0, link.href.length() - 1) : link.href;
			String name = path.substring(path.lastIndexOf('/') + 1);
			SharedResourceDescriptor desc = new SharedResourceDescriptor();
			desc.entityId = publicationUrn + "sharedResource:" + name;
			desc.selfHref = publicationHref + "/sharedResource/" + name + "/" + SharedResourceJsonDownloadOperation.MANIFEST_JSON;
			// Links naming the same resource in one publication map to the same entity id. The
			// cast relies on the factory building a SharedResource from this descriptor type.
			SharedResource sharedResource = (SharedResource) _entityFactory.getOrCreateEntity(desc);
			sharedResource.persist();
			// The path is relative to the article root. It is paired with the shared resource's
			// own root.
			links.add(new ArticleSharedResource(_article, sharedResource, new File(_article.getRoot(), path), sharedResource.getRoot()));
		}
		// All links are replaced in one call after the loop. If an earlier step throws, the
		// article's links are not set.
		_article.setArticleSharedResources(_key, this, links);
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
}
