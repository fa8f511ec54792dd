package com.pelsania.xom.articlemodel.parser;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.vo.ArticleManifestDescriptor;
import com.pelsania.xom.model.vo.Resource;
import com.pelsania.xom.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads an article's manifest.xml: which file is the article index (article.xml, or an HTML page),
 * the optional overlays file, and every resource of the article.
 * <pre>
 * &lt;manifest&gt;
 *   &lt;index href="article.xml" type="application/vnd.adobe.article+xml"/&gt;     (type text/html for HTML)
 *   &lt;overlays href="overlays.xml"/&gt;                                        (optional)
 *   &lt;resources&gt;
 *     &lt;resource href="tiles/0.pdf" type="application/pdf" length="1234" md5="..."/&gt;
 *   &lt;/resources&gt;
 * &lt;/manifest&gt;
 * </pre>
 * Resources are keyed by href (a repeated href replaces the earlier one); the index and overlays
 * files are resources too.
 */
@Singleton
public class ArticleManifestXmlReader
{
	@Inject
	public ArticleManifestXmlReader()
	{
	}

	/**
	 * The stream is closed. Every failure is an ArticleReaderException; a manifest without an index
	 * href fails too.
	 */
	public ArticleManifestDescriptor readManifestXml(InputStream manifestXml) throws ArticleReaderException
	{
		try
		{
			ArticleManifestDescriptor manifest = new ArticleManifestDescriptor();
			// Only creates the map when the descriptor has none yet.
			if (manifest.resources == null)
				manifest.resources = new HashMap<String, Resource>();
			XmlPullParser parser = BaseXmlParser.createParser(manifestXml);
			// Any other root element fails the read.
			OverlayXmlParser.requireRoot(parser, "manifest");
			// The depth of the root; only its direct children are visited below.
			int depth = parser.getDepth();
			while (OverlayXmlParser.nextChild(parser, depth))
			{
				String name = parser.getName();
				if ("index".equals(name))
				{
					manifest.indexHRef = OverlayXmlParser.attr(parser, "href");
					manifest.indexType = OverlayXmlParser.attr(parser, "type");
					OverlayXmlParser.skip(parser);
				}
				else if ("overlays".equals(name))
				{
					manifest.overlaysHRef = OverlayXmlParser.attr(parser, "href");
					OverlayXmlParser.skip(parser);
				}
				else if ("resources".equals(name))
				{
					int resourcesDepth = parser.getDepth();
					while (OverlayXmlParser.nextChild(parser, resourcesDepth))
					{
						// A resource without an href is dropped, because the href is the map key.
						if ("resource".equals(parser.getName()) && OverlayXmlParser.attr(parser, "href") != null)
						{
							String href = OverlayXmlParser.attr(parser, "href");
							// A missing length becomes 0; type and md5 may be null.
							manifest.resources.put(href, new Resource(href, OverlayXmlParser.attr(parser, "type"),
									OverlayXmlParser.intAttr(parser, "length", 0), OverlayXmlParser.attr(parser, "md5")));
						}
						// Runs for kept and dropped resources alike, so the loop always moves past
						// the current element.
						OverlayXmlParser.skip(parser);
					}
				}
				else
					OverlayXmlParser.skip(parser);
			}
			// Checked after the whole document, so the index element may come in any position
			// among the children.
			if (manifest.indexHRef == null)
				throw new ArticleReaderException("Article manifest has no index href");
			DpsLog.d(DpsLogCategory.PARSING, "Read article manifest: index %s (%s), overlays %s, %d resources",
					manifest.indexHRef, manifest.indexType, manifest.overlaysHRef, manifest.resources.size());
			return manifest;
		}
		catch (ArticleReaderException e)
		{
			// Rethrown as it is, so it is not wrapped in a second exception.
			throw e;
		}
		catch (Exception e)
		{
			// Any other exception, from XML or IO, is logged and wrapped.
			DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article manifest xml");
			throw new ArticleReaderException(e);
		}
		finally
		{
			// Runs on success and failure alike; close ignores its own errors.
			ArticleXmlReader.close(manifestXml);
		}
	}
}
