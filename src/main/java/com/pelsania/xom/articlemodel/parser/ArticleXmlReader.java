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

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a fixed-layout article: article.xml, plus overlays.xml when the manifest names one.
 * <pre>
 * &lt;article width="1024" height="2048"&gt;
 *   &lt;tile index="0" x="0" y="0" width="1024" height="1024"&gt;
 *     &lt;content type="pdf|raster" source="tiles/0.pdf" page="1" width="1024" height="1024"/&gt;
 *     &lt;thumbnail source="tiles/0.jpg" width="256" height="256"/&gt;
 *   &lt;/tile&gt;
 *   &lt;overlays&gt;&lt;overlay .../&gt;&lt;/overlays&gt;                  (optional)
 * &lt;/article&gt;
 * overlays.xml: &lt;overlays&gt;&lt;overlay .../&gt;...&lt;/overlays&gt;   (overlay elements: see OverlayXmlParser)
 * </pre>
 * A tile's index defaults to its position, x to 0 and y to the bottom of the previous tile (tiles
 * stack downwards); a missing tile size comes from its content, a missing content size from the
 * tile. The article size (the whole canvas the tiles and overlays lie on) defaults to the extent
 * of the tiles. The type of an asset defaults from the
 * extension of its source.
 */
@Singleton
public class ArticleXmlReader
{
	@Inject
	public ArticleXmlReader()
	{
	}

	/**
	 * Both streams are closed. Every failure is an ArticleReaderException.
	 *
	 * @param overlaysXml null when the article has no overlays file
	 * @param root the article folder that asset sources are relative to
	 * @param requireAssetFiles when true, an asset whose file is not under root fails the read
	 */
	public ArticleDescriptor readArticleXml(InputStream articleXml, InputStream overlaysXml, File root, boolean requireAssetFiles)
			throws ArticleReaderException
	{
		try
		{
			// One reader for both files, so assets in article.xml and overlays.xml are resolved
			// against the same root.
			OverlayXmlParser reader = new OverlayXmlParser(root, requireAssetFiles);
			ArticleDescriptor descriptor = new ArticleDescriptor();
			ArrayList<TileData> tiles = new ArrayList<TileData>();
			// Overlays from article.xml and overlays.xml share one list, with article.xml's first.
			ArrayList<Overlay> overlays = new ArrayList<Overlay>();

			XmlPullParser parser = BaseXmlParser.createParser(articleXml);
			OverlayXmlParser.requireRoot(parser, "article");
			// Null when not declared; the tile extent is then used.
			Dimension size = OverlayXmlParser.sizeAttrs(parser, "width", "height");
			int depth = parser.getDepth();
			while (OverlayXmlParser.nextChild(parser, depth))
			{
				String name = parser.getName();
				if ("tile".equals(name))
					tiles.add(readTile(parser, reader, tiles));
				else if ("overlays".equals(name))
					reader.readOverlays(parser, overlays);
				else if ("overlay".equals(name))
					reader.readOverlay(parser, overlays);
				else
					OverlayXmlParser.skip(parser);
			}

			// Read after article.xml, so these overlays come after the inline ones.
			if (overlaysXml != null)
			{
				parser = BaseXmlParser.createParser(overlaysXml);
				OverlayXmlParser.requireRoot(parser, "overlays");
				reader.readOverlays(parser, overlays);
			}

			// E.g. tiles at 0,0 and 0,1024, each 1024x1024, give 1024x2048.
			Dimension declared = size != null ? size : extent(tiles);
			// With no declared size and no tiles, width and height stay at the descriptor's
			// defaults.
			if (declared != null)
			{
				descriptor.width = declared.width;
				descriptor.height = declared.height;
			}
			// Sorting happens only after all tiles are read, and it fails on a duplicate index.
			descriptor.tileDatas = sortTiles(tiles);
			descriptor.overlays = overlays;
			DpsLog.d(DpsLogCategory.PARSING, "Read article xml: %d tiles, %d overlays, size %s", tiles.size(), overlays.size(), declared);
			return descriptor;
		}
		catch (ArticleReaderException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article xml");
			throw new ArticleReaderException(e);
		}
		finally
		{
			// Both streams are closed whatever happened; close ignores null, so a missing overlays
			// stream needs no check.
			close(articleXml);
			close(overlaysXml);
		}
	}

	private static TileData readTile(XmlPullParser parser, OverlayXmlParser reader, List<TileData> previous) throws Exception
	{
		// The default index is the count of earlier tiles: a third tile without an index gets 2.
		TileData tile = new TileData(OverlayXmlParser.intAttr(parser, "index", previous.size()));
		Dimension size = OverlayXmlParser.sizeAttrs(parser, "width", "height");
		int x = OverlayXmlParser.intAttr(parser, "x", 0);
		// The default y stacks below the last tile read, in file order, not index order. After a
		// tile at y 0 with height 1024, y is 1024. Earlier tiles always have bounds, since
		// fillTile throws otherwise.
		int y = OverlayXmlParser.intAttr(parser, "y", previous.isEmpty() ? 0 : previous.get(previous.size() - 1).bounds.bottom);
		// When a child is repeated, the last content or thumbnail wins.
		AssetRendition content = null, thumbnail = null;
		int depth = parser.getDepth();
		while (OverlayXmlParser.nextChild(parser, depth))
		{
			if ("content".equals(parser.getName()))
				content = OverlayXmlParser.readRendition(parser);
			else if ("thumbnail".equals(parser.getName()))
				thumbnail = OverlayXmlParser.readRendition(parser);
			else
				OverlayXmlParser.skip(parser);
		}
		// Built after all the children are read, because the tile size may come from the content.
		fillTile(tile, reader, x, y, size, content, thumbnail);
		return tile;
	}

	/**
	 * Sets the tile's bounds and assets; the content takes the tile size when it has none, and the
	 * tile the content size. A tile without content or without any size fails the read.
	 */
	static void fillTile(TileData tile, OverlayXmlParser reader, int x, int y, Dimension size, AssetRendition content,
						 AssetRendition thumbnail) throws ArticleReaderException
	{
		// A missing content is reported before a missing size.
		if (content == null || content.source == null)
			throw new ArticleReaderException("Tile " + tile.index + " has no content");
		// The content takes the tile size before the tile takes the content size. When both are
		// declared, they are kept as given, even if they differ.
		if (content.size == null)
			content.size = size;
		if (size == null)
			size = content.size;
		if (size == null)
			throw new ArticleReaderException("Tile " + tile.index + " has no size");
		// Rect takes left, top, right, bottom: x 0, y 1024 and size 1024x1024 give right 1024 and
		// bottom 2048.
		tile.bounds = new Rect(x, y, x + size.width, y + size.height);
		tile.content = reader.createAsset(content);
		tile.browseThumbnail = reader.createAsset(thumbnail);
	}

	/** Sorts by index; two tiles with one index fail the read. */
	static ArrayList<TileData> sortTiles(ArrayList<TileData> tiles) throws ArticleReaderException
	{
		// Checked before sorting, so the index reported is the first one repeated in file order.
		Set<Integer> seen = new HashSet<Integer>();
		for (TileData tile : tiles)
			if (!seen.add(tile.index))
				throw new ArticleReaderException("Duplicate tile index " + tile.index);
		// Sorts in place; the list returned is the argument.
		Collections.sort(tiles, new Comparator<TileData>()
		{
			@Override
			public int compare(TileData a, TileData b)
			{
				// Compares explicitly rather than subtracting, which could overflow for indices
				// far apart.
				return a.index < b.index ? -1 : a.index == b.index ? 0 : 1;
			}
		});
		return tiles;
	}

	/** The size that holds every tile; null without tile bounds. */
	static Dimension extent(List<TileData> tiles)
	{
		// Starts null, so an article with no tiles yields null rather than 0x0.
		Dimension size = null;
		for (TileData tile : tiles)
			if (tile.bounds != null)
				size = new Dimension(Math.max(size == null ? 0 : size.width, tile.bounds.right),
						Math.max(size == null ? 0 : size.height, tile.bounds.bottom));
		return size;
	}

	static void close(InputStream in)
	{
		if (in != null)
		{
			try
			{
				// Close errors are dropped, so they never replace the read's own result or
				// exception.
				in.close();
			}
			catch (Exception ignored)
			{
			}
		}
	}
}
