package com.pelsania.xom.articlemodel.parser;

import android.graphics.Rect;

import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.articlemodel.TileData;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.vo.ArticleDescriptor;
import com.pelsania.xom.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the legacy Folio.xml of an article: one content stack (page) per tile, stacked downwards.
 * <pre>
 * &lt;folio width="1024" height="768"&gt;
 *   &lt;contentStacks&gt;                                       (optional wrapper)
 *     &lt;contentStack index="0" width="1024" height="768"&gt;
 *       &lt;content type="pdf|raster" source="StackResources/p0.pdf" page="1" width="1024" height="768"/&gt;
 *       &lt;scrubber source="StackResources/s0.jpg" width="128" height="96"/&gt;
 *       &lt;thumbnail source="StackResources/t0.jpg" width="256" height="192"/&gt;
 *       &lt;overlays&gt;&lt;overlay .../&gt;&lt;/overlays&gt;         (page coordinates; see OverlayXmlParser)
 *     &lt;/contentStack&gt;
 *   &lt;/contentStacks&gt;
 * &lt;/folio&gt;
 * </pre>
 * A stack's index defaults to its position and its size to its content's, then the folio's (the
 * page size). The thumbnail (else the scrubber) becomes the tile's browse thumbnail. Page overlays
 * are moved into article coordinates by the top of their page. The article size given is the
 * extent of all pages.
 */
@Singleton
public class FolioXmlReader
{
	@Inject
	public FolioXmlReader()
	{
	}

	/**
	 * The stream is closed. Every failure is an ArticleReaderException.
	 *
	 * @param root the article folder that asset sources are relative to
	 * @param requireAssetFiles when true, an asset whose file is not under root fails the read
	 */
	public ArticleDescriptor readArticleFolioXml(InputStream folioXml, File root, boolean requireAssetFiles) throws ArticleReaderException
	{
		try
		{
			OverlayXmlParser reader = new OverlayXmlParser(root, requireAssetFiles);
			ArticleDescriptor descriptor = new ArticleDescriptor();
			ArrayList<TileData> tiles = new ArrayList<TileData>();
			ArrayList<Overlay> overlays = new ArrayList<Overlay>();

			XmlPullParser parser = BaseXmlParser.createParser(folioXml);
			OverlayXmlParser.requireRoot(parser, "folio");
			Dimension size = OverlayXmlParser.sizeAttrs(parser, "width", "height");
			readStacks(parser, reader, size, tiles, overlays);

			// When no extent is given, the descriptor keeps its default width and height.
			Dimension declared = ArticleXmlReader.extent(tiles);
			if (declared != null)
			{
				descriptor.width = declared.width;
				descriptor.height = declared.height;
			}
			descriptor.tileDatas = ArticleXmlReader.sortTiles(tiles);
			descriptor.overlays = overlays;
			DpsLog.d(DpsLogCategory.PARSING, "Read Folio.xml: %d tiles, %d overlays, size %s", tiles.size(), overlays.size(), declared);
			return descriptor;
		}
		catch (ArticleReaderException e)
		{
			// Rethrown as is so the general catch below does not wrap it a second time.
			throw e;
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read Folio.xml");
			throw new ArticleReaderException(e);
		}
		finally
		{
			// Closing here covers every exit, including both rethrows, so callers never close the
			// stream themselves.
			ArticleXmlReader.close(folioXml);
		}
	}

	/** Reads the contentStack elements below the current element, descending into contentStacks. */
	private static void readStacks(XmlPullParser parser, OverlayXmlParser reader, Dimension folioSize, List<TileData> tiles,
								   List<Overlay> overlays) throws XmlPullParserException, IOException, ArticleReaderException
	{
		// Depth of the current start tag, so nextChild stops at this element's own end tag.
		int depth = parser.getDepth();
		while (OverlayXmlParser.nextChild(parser, depth))
		{
			// contentStacks is only a wrapper, so stacks inside and outside it are read alike, in
			// document order.
			if ("contentStacks".equals(parser.getName()))
				readStacks(parser, reader, folioSize, tiles, overlays);
			else if ("contentStack".equals(parser.getName()))
				readStack(parser, reader, folioSize, tiles, overlays);
			else
				OverlayXmlParser.skip(parser);
		}
	}

	private static void readStack(XmlPullParser parser, OverlayXmlParser reader, Dimension folioSize, List<TileData> tiles,
								  List<Overlay> overlays) throws XmlPullParserException, IOException, ArticleReaderException
	{
		// Without an index the stack takes its read position, counted over all stacks so far: the
		// third stack gets 2.
		TileData tile = new TileData(OverlayXmlParser.intAttr(parser, "index", tiles.size()));
		Dimension size = OverlayXmlParser.sizeAttrs(parser, "width", "height");
		ContentStackAsset stack = new ContentStackAsset();
		List<Overlay> pageOverlays = new ArrayList<Overlay>();
		int depth = parser.getDepth();
		while (OverlayXmlParser.nextChild(parser, depth))
		{
			String name = parser.getName();
			if ("content".equals(name))
				stack.content = OverlayXmlParser.readRendition(parser);
			else if ("scrubber".equals(name))
				stack.scrubber = OverlayXmlParser.readRendition(parser);
			else if ("thumbnail".equals(name))
				stack.thumbnail = OverlayXmlParser.readRendition(parser);
			else if ("overlays".equals(name))
				reader.readOverlays(parser, pageOverlays);
			else
				OverlayXmlParser.skip(parser);
		}

		// The stack's own size wins, then its content's, then the folio's; all may be null.
		if (size == null)
			size = stack.content != null && stack.content.size != null ? stack.content.size : folioSize;
		// Tiles are placed top to bottom in read order, not index order: two 768-high pages start
		// at 0 and 768.
		int top = tiles.isEmpty() ? 0 : tiles.get(tiles.size() - 1).bounds.bottom;
		ArticleXmlReader.fillTile(tile, reader, 0, top, size, stack.content, stack.thumbnail != null ? stack.thumbnail : stack.scrubber);
		tiles.add(tile);

		for (Overlay overlay : pageOverlays)
		{
			if (overlay.bounds != null)
			{
				// Offsets a copy, so the Rect the overlay was read with stays in page coordinates;
				// y 10 on the page at 768 becomes 778.
				overlay.bounds = new Rect(overlay.bounds);
				overlay.bounds.offset(0, top);
			}
			overlays.add(overlay);
		}
	}
}
