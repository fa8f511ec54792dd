package com.pelsania.xom.articlemodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import com.pelsania.xom.articlemodel.Asset;
import com.pelsania.xom.articlemodel.AudioOverlay;
import com.pelsania.xom.articlemodel.ButtonOverlay;
import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.articlemodel.HorizontalJustification;
import com.pelsania.xom.articlemodel.HyperlinkOverlay;
import com.pelsania.xom.articlemodel.ImageOverlay;
import com.pelsania.xom.articlemodel.ImagePanOverlay;
import com.pelsania.xom.articlemodel.ImageSequenceOverlay;
import com.pelsania.xom.articlemodel.MultiStateOverlay;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.articlemodel.OverlayEvent;
import com.pelsania.xom.articlemodel.PdfAsset;
import com.pelsania.xom.articlemodel.RasterAsset;
import com.pelsania.xom.articlemodel.ScalingBehavior;
import com.pelsania.xom.articlemodel.ScrollableFrameOverlay;
import com.pelsania.xom.articlemodel.VerticalJustification;
import com.pelsania.xom.articlemodel.VideoOverlay;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the overlay elements shared by article.xml, overlays.xml and Folio.xml, and the attribute
 * helpers of the readers. All values are attributes; child bounds are relative to their parent.
 * <pre>
 * &lt;overlay id="o1" type="image|hyperlink|button|video|audio|360|imagepan|scrollable frame|container|slideshow"
 *          x="0" y="0" width="100" height="100" ...type attributes...&gt;
 *   &lt;asset id="a1" tag="content|thumbnail|up|down|normal|selected|play|pause|slide|button"
 *          type="raster|pdf" source="img/a.png" page="1" width="100" height="100"/&gt;
 *   &lt;overlay .../&gt;                                        (children: scrollable frame, container)
 *   &lt;state name="s1" overlays="childId childId"/&gt;         (container states)
 *   &lt;event trigger="tap" target="o2" action="goToState" value="s1"/&gt;   (button, container)
 *   &lt;display x y width height/&gt;                            (slideshow image area)
 *   &lt;button x y width height target="slideAssetId" default="assetId" selected="assetId" stop="false"/&gt;
 * &lt;/overlay&gt;
 * </pre>
 * Type attributes: image: scaling (none|fit|fill|stretch), halign (left|center|right), valign
 * (top|center|bottom); hyperlink: url, external; button: url; video and audio: source or url, autoStart,
 * autoStartDelay, loop, controls, inline (video); 360: autoStart, autoStartDelay, fps, loop, swipe,
 * reverse; imagepan: viewportX, viewportY, viewportWidth, viewportHeight; scrollable frame:
 * contentWidth, contentHeight, paging, scrollIndicators; container: layout (none|snap),
 * scrollIndicators, hiddenUntilTriggered, circular, transitionDuration, defaultState; slideshow:
 * crossFade, crossFadeDelay, defaultSelected, autoStart, autoStartDelay, loopCount, reverse, tap,
 * swipe, swipeStop, autoTransitionDuration, stopAtLast.
 * Containers become MultiStateOverlays (with states) or ScrollableFrameOverlays (without); a
 * slideshow becomes a MultiStateOverlay of ImageOverlays followed by its ButtonOverlays.
 */
class OverlayXmlParser
{
	private final File _root;
	private final boolean _requireAssetFiles;
	/** Page of each PDF overlay asset read (OverlayAsset has no page field). */
	private final Map<OverlayAsset, Integer> _pdfPages = new IdentityHashMap<OverlayAsset, Integer>();

	/**
	 * @param root article root that asset sources are relative to
	 * @param requireAssetFiles when true, an asset whose file is missing fails the read
	 */
	OverlayXmlParser(File root, boolean requireAssetFiles)
	{
		_root = root;
		_requireAssetFiles = requireAssetFiles;
	}

	/** Children of one overlay element, gathered before the overlay is finished. */
	private static class Children
	{
		final List<OverlayAsset> assets = new ArrayList<OverlayAsset>();
		final List<Overlay> overlays = new ArrayList<Overlay>();
		final LinkedHashMap<String, Set<String>> states = new LinkedHashMap<String, Set<String>>();
		final List<OverlayEvent> events = new ArrayList<OverlayEvent>();
		final List<SlideshowOverlay.Button> buttons = new ArrayList<SlideshowOverlay.Button>();
		Rect display;
	}

	// ---- element and attribute helpers

	/**
	 * Moves to the next child start tag of the element whose start tag was at {@code depth}; returns
	 * false on that element's end tag. Each child must be consumed up to its end tag by the caller.
	 */
	static boolean nextChild(XmlPullParser parser, int depth) throws XmlPullParserException, IOException
	{
		while (true)
		{
			int event = parser.next();
			if (event == XmlPullParser.START_TAG)
				return true;
			// At an end tag the depth is that of its element, so a depth at or below ours is this
			// element's end tag; END_DOCUMENT stops on truncated input. Text and other events are
			// passed over.
			if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() <= depth))
				return false;
		}
	}

	/** Moves to the root start tag and checks its name. */
	static void requireRoot(XmlPullParser parser, String name) throws XmlPullParserException, IOException
	{
		// nextTag passes leading whitespace and fails on other content; require then fails on a
		// wrong root name.
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, name);
	}

	static void skip(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		BaseXmlParser.skipTag(parser);
	}

	/** The trimmed attribute, null when missing or blank. */
	static String attr(XmlPullParser parser, String name)
	{
		String value = parser.getAttributeValue(null, name);
		// A blank value counts as missing, so width="  " behaves like no width.
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	static int intAttr(XmlPullParser parser, String name, int fallback) throws XmlPullParserException
	{
		String value = attr(parser, name);
		try
		{
			// Parsed as a float and rounded, so "12.6" gives 13, "-0.5" gives 0 and "NaN" gives 0.
			return value == null ? fallback : Math.round(Float.parseFloat(value));
		}
		catch (NumberFormatException e)
		{
			// A present but malformed number fails the read; it never falls back.
			throw new XmlPullParserException("Attribute " + name + " is not a number: " + value, parser, e);
		}
	}

	static float floatAttr(XmlPullParser parser, String name, float fallback) throws XmlPullParserException
	{
		String value = attr(parser, name);
		try
		{
			return value == null ? fallback : Float.parseFloat(value);
		}
		catch (NumberFormatException e)
		{
			throw new XmlPullParserException("Attribute " + name + " is not a number: " + value, parser, e);
		}
	}

	/** "true", "yes" or "1" (any case) are true, "false", "no" or "0" false; anything else gives the fallback. */
	static boolean boolAttr(XmlPullParser parser, String name, boolean fallback)
	{
		String value = attr(parser, name);
		if (value == null)
			return fallback;
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"))
			return true;
		if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equals("0"))
			return false;
		// Unlike numbers, an unrecognised boolean such as "on" falls back silently.
		return fallback;
	}

	/** The size from two attributes, null unless both are present. */
	static Dimension sizeAttrs(XmlPullParser parser, String widthName, String heightName) throws XmlPullParserException
	{
		// Both attributes are needed: a width without a height gives null, not a zero height.
		if (attr(parser, widthName) == null || attr(parser, heightName) == null)
			return null;
		// The 0 fallbacks cannot apply, since both attributes were checked above.
		return new Dimension(intAttr(parser, widthName, 0), intAttr(parser, heightName, 0));
	}

	/** x, y (default 0), width and height as a Rect; null without a width and height. */
	static Rect boundsAttrs(XmlPullParser parser) throws XmlPullParserException
	{
		Dimension size = sizeAttrs(parser, "width", "height");
		if (size == null)
			return null;
		int x = intAttr(parser, "x", 0), y = intAttr(parser, "y", 0);
		// x 10 and width 100 give left 10, right 110.
		return new Rect(x, y, x + size.width, y + size.height);
	}

	// ---- assets

	/** Reads one asset-like element (asset, content, thumbnail, scrubber) and consumes it. */
	static AssetRendition readRendition(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		AssetRendition rendition = new AssetRendition();
		rendition.source = attr(parser, "source");
		rendition.type = assetType(parser, rendition.source);
		rendition.size = sizeAttrs(parser, "width", "height");
		// A page of 0 or below is raised to 1.
		rendition.pageIndex = Math.max(intAttr(parser, "page", 1), 1);
		// Consumes the rest of the element, including any children, which are ignored.
		skip(parser);
		return rendition;
	}

	private static AssetType assetType(XmlPullParser parser, String source) throws XmlPullParserException
	{
		try
		{
			return AssetType.fromString(attr(parser, "type"), source);
		}
		catch (IllegalArgumentException e)
		{
			// Rewrapped with the parser's position so it fails like other malformed XML.
			throw new XmlPullParserException(e.getMessage(), parser, e);
		}
	}

	private OverlayAsset readOverlayAsset(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		OverlayAsset asset = new OverlayAsset();
		asset.id = attr(parser, "id");
		asset.tag = attr(parser, "tag");
		asset.source = attr(parser, "source");
		asset.type = assetType(parser, asset.source);
		asset.size = sizeAttrs(parser, "width", "height");
		// a PDF overlay asset shows the page given here, the first by default
		_pdfPages.put(asset, Math.max(intAttr(parser, "page", 1), 1));
		skip(parser);
		return asset;
	}

	/**
	 * The model asset for a source under the article root; null for a null source.
	 */
	Asset createAsset(AssetType type, String id, String source, Dimension size, int pageIndex) throws ArticleReaderException
	{
		if (source == null)
			return null;
		File file = new File(_root, source);
		// The file is checked only when required; otherwise the URI may point at a file that does
		// not exist.
		if (_requireAssetFiles && !file.isFile())
			throw new ArticleReaderException("Missing asset file " + file);
		Uri uri = Uri.fromFile(file);
		// Only PDF assets keep the page index; a raster asset drops it.
		Asset asset = type == AssetType.PDF ? new PdfAsset(source, uri, size, pageIndex) : new RasterAsset(source, uri, size);
		asset.id = id;
		return asset;
	}

	Asset createAsset(AssetRendition rendition) throws ArticleReaderException
	{
		return rendition == null ? null : createAsset(rendition.type, null, rendition.source, rendition.size, rendition.pageIndex);
	}

	private Asset createAsset(OverlayAsset asset) throws ArticleReaderException
	{
		if (asset == null)
			return null;
		Integer page = _pdfPages.get(asset);
		// An asset this parser did not read has no recorded page and gets page 1.
		return createAsset(asset.type, asset.id, asset.source, asset.size, page == null ? 1 : page);
	}

	/** The first asset with one of the tags (null in the list stands for an untagged asset). */
	private static OverlayAsset find(List<OverlayAsset> assets, String... tags)
	{
		List<String> wanted = Arrays.asList(tags);
		for (OverlayAsset asset : assets)
			if (wanted.contains(asset.tag))
				return asset;
		return null;
	}

	private List<Asset> createAssets(List<OverlayAsset> assets, String... tags) throws ArticleReaderException
	{
		List<String> wanted = Arrays.asList(tags);
		List<Asset> result = new ArrayList<Asset>();
		for (OverlayAsset asset : assets)
			if (tags.length == 0 || wanted.contains(asset.tag))
			{
				Asset created = createAsset(asset);
				// Assets without a source give null and are dropped.
				if (created != null)
					result.add(created);
			}
		return result;
	}

	// ---- overlays

	/**
	 * Reads the overlay elements below the current element (an overlays element) into {@code out},
	 * consuming it.
	 */
	void readOverlays(XmlPullParser parser, List<Overlay> out) throws XmlPullParserException, IOException, ArticleReaderException
	{
		int depth = parser.getDepth();
		while (nextChild(parser, depth))
		{
			if ("overlay".equals(parser.getName()))
				readOverlay(parser, out);
			else
				skip(parser);
		}
	}

	/**
	 * Reads the overlay element at the parser and adds what it gives to {@code out}: nothing for an
	 * unsupported type (logged), two or more overlays for a slideshow with buttons.
	 */
	void readOverlay(XmlPullParser parser, List<Overlay> out) throws XmlPullParserException, IOException, ArticleReaderException
	{
		String id = attr(parser, "id");
		String typeName = attr(parser, "type");
		// A missing id fails the whole read, whereas an unknown type only skips this overlay.
		if (id == null)
			throw new XmlPullParserException("Overlay without an id", parser, null);
		OverlayType type;
		try
		{
			// Lowercased under a fixed locale so the match does not depend on the device locale.
			type = OverlayType.fromString(typeName == null ? null : typeName.toLowerCase(java.util.Locale.US));
		}
		catch (IllegalArgumentException e)
		{
			DpsLog.w(DpsLogCategory.PARSING, "Skipping overlay %s of unknown type %s", id, typeName);
			// Skips the whole element, including its children.
			skip(parser);
			return;
		}

		// Null when width or height is missing; such overlays keep null bounds.
		Rect bounds = boundsAttrs(parser);
		Overlay overlay;
		// attributes are only readable at the start tag, so each kind takes them before the children
		switch (type)
		{
			case IMAGE:
				ImageOverlay image = new ImageOverlay(id);
				image.scalingBehavior = ScalingBehavior.fromString(attr(parser, "scaling"), image.scalingBehavior);
				image.horizontalJustification = HorizontalJustification.fromString(attr(parser, "halign"), image.horizontalJustification);
				image.verticalJustification = VerticalJustification.fromString(attr(parser, "valign"), image.verticalJustification);
				overlay = image;
				break;
			case HYPERLINK:
				HyperlinkOverlay link = new HyperlinkOverlay(id);
				link.url = attr(parser, "url");
				link.openInExternalBrowser = boolAttr(parser, "external", false);
				overlay = link;
				break;
			case BUTTON:
				ButtonOverlay button = new ButtonOverlay(id);
				button.url = attr(parser, "url");
				overlay = button;
				break;
			case VIDEO:
				VideoOverlay video = new VideoOverlay(id);
				video.source = attr(parser, "source");
				// A source is a file under the article root and wins over url.
				video.uri = mediaUri(video.source, attr(parser, "url"));
				video.autoStart = boolAttr(parser, "autoStart", video.autoStart);
				video.autoStartDelay = floatAttr(parser, "autoStartDelay", video.autoStartDelay);
				video.loop = boolAttr(parser, "loop", video.loop);
				video.showControls = boolAttr(parser, "controls", video.showControls);
				video.playInline = boolAttr(parser, "inline", video.playInline);
				overlay = video;
				break;
			case AUDIO:
				AudioOverlay audio = new AudioOverlay(id);
				audio.source = attr(parser, "source");
				audio.uri = mediaUri(audio.source, attr(parser, "url"));
				audio.autoStart = boolAttr(parser, "autoStart", audio.autoStart);
				audio.autoStartDelay = floatAttr(parser, "autoStartDelay", audio.autoStartDelay);
				audio.loop = boolAttr(parser, "loop", audio.loop);
				overlay = audio;
				break;
			case IMAGE_SEQUENCE:
				ImageSequenceOverlay sequence = new ImageSequenceOverlay(id);
				sequence.autoStart = boolAttr(parser, "autoStart", sequence.autoStart);
				sequence.autoStartDelay = floatAttr(parser, "autoStartDelay", sequence.autoStartDelay);
				sequence.framesPerSecond = floatAttr(parser, "fps", sequence.framesPerSecond);
				sequence.loop = boolAttr(parser, "loop", sequence.loop);
				sequence.swipeEnabled = boolAttr(parser, "swipe", sequence.swipeEnabled);
				sequence.reverse = boolAttr(parser, "reverse", sequence.reverse);
				overlay = sequence;
				break;
			case IMAGE_PAN:
				ImagePanOverlay pan = new ImagePanOverlay(id);
				Dimension viewport = sizeAttrs(parser, "viewportWidth", "viewportHeight");
				if (viewport != null)
				{
					int x = intAttr(parser, "viewportX", 0), y = intAttr(parser, "viewportY", 0);
					pan.initialViewport = new Rect(x, y, x + viewport.width, y + viewport.height);
				}
				overlay = pan;
				break;
			case SCROLLABLE_FRAME:
				ScrollableFrameOverlay frame = new ScrollableFrameOverlay(id);
				frame.contentSize = sizeAttrs(parser, "contentWidth", "contentHeight");
				frame.pagingEnabled = boolAttr(parser, "paging", frame.pagingEnabled);
				frame.showScrollIndicators = boolAttr(parser, "scrollIndicators", frame.showScrollIndicators);
				overlay = frame;
				break;
			case CONTAINER:
				ContainerOverlay container = new ContainerOverlay(id);
				try
				{
					String layout = attr(parser, "layout");
					// An unknown layout fails the read, unlike image scaling and alignment, which
					// get a fallback.
					container.layoutPolicy = layout == null ? container.layoutPolicy : ContainerOverlay.LayoutPolicy.fromString(layout);
				}
				catch (IllegalArgumentException e)
				{
					throw new XmlPullParserException(e.getMessage(), parser, e);
				}
				container.showScrollIndicators = boolAttr(parser, "scrollIndicators", container.showScrollIndicators);
				container.hiddenUntilTriggered = boolAttr(parser, "hiddenUntilTriggered", container.hiddenUntilTriggered);
				container.circularViewEnabled = boolAttr(parser, "circular", container.circularViewEnabled);
				// Read as an integer, so a fractional value is rounded.
				container.stateTransitionDuration = intAttr(parser, "transitionDuration", container.stateTransitionDuration);
				container.defaultState = attr(parser, "defaultState");
				overlay = container;
				break;
			case SLIDESHOW:
				SlideshowOverlay slideshow = new SlideshowOverlay(id);
				slideshow.crossFadeImages = boolAttr(parser, "crossFade", slideshow.crossFadeImages);
				slideshow.crossFadeImageDelay = floatAttr(parser, "crossFadeDelay", slideshow.crossFadeImageDelay);
				slideshow.defaultSelected = boolAttr(parser, "defaultSelected", slideshow.defaultSelected);
				slideshow.autoStart = boolAttr(parser, "autoStart", slideshow.autoStart);
				slideshow.autoStartDelay = floatAttr(parser, "autoStartDelay", slideshow.autoStartDelay);
				slideshow.loopCount = intAttr(parser, "loopCount", slideshow.loopCount);
				slideshow.reverseImageOrder = boolAttr(parser, "reverse", slideshow.reverseImageOrder);
				slideshow.tapEnabled = boolAttr(parser, "tap", slideshow.tapEnabled);
				slideshow.swipeEnabled = boolAttr(parser, "swipe", slideshow.swipeEnabled);
				slideshow.swipeStop = boolAttr(parser, "swipeStop", slideshow.swipeStop);
				slideshow.autoTransitionDuration = floatAttr(parser, "autoTransitionDuration", slideshow.autoTransitionDuration);
				slideshow.autoPlayStopAtLast = boolAttr(parser, "stopAtLast", slideshow.autoPlayStopAtLast);
				overlay = slideshow;
				break;
			default:
				// Types without a case here are skipped with their children.
				DpsLog.w(DpsLogCategory.PARSING, "Skipping overlay %s of unsupported type %s", id, type);
				skip(parser);
				return;
		}
		overlay.type = type;
		overlay.bounds = bounds;

		// Nested overlays are read recursively and keep bounds relative to this overlay.
		Children children = readChildren(parser);
		switch (type)
		{
			case IMAGE:
				((ImageOverlay) overlay).asset = createAsset(find(children.assets, "content", null));
				((ImageOverlay) overlay).thumbnail = createAsset(find(children.assets, "thumbnail"));
				break;
			case HYPERLINK:
				OverlayAsset up = find(children.assets, "up", null), down = find(children.assets, "down");
				((HyperlinkOverlay) overlay).upStateAssetSource = up == null ? null : up.source;
				((HyperlinkOverlay) overlay).downStateAssetSource = down == null ? null : down.source;
				break;
			case BUTTON:
				ButtonOverlay button = (ButtonOverlay) overlay;
				button.normalAsset = createAsset(find(children.assets, "normal", null));
				button.downAsset = createAsset(find(children.assets, "down"));
				button.selectedAsset = createAsset(find(children.assets, "selected"));
				button.events.addAll(children.events);
				break;
			case AUDIO:
				((AudioOverlay) overlay).playAssets.addAll(createAssets(children.assets, "play"));
				((AudioOverlay) overlay).pauseAssets.addAll(createAssets(children.assets, "pause"));
				break;
			case IMAGE_SEQUENCE:
				((ImageSequenceOverlay) overlay).assets.addAll(createAssets(children.assets));
				break;
			case IMAGE_PAN:
				((ImagePanOverlay) overlay).asset = createAsset(find(children.assets, "content", null));
				break;
			case SCROLLABLE_FRAME:
				ScrollableFrameOverlay frame = (ScrollableFrameOverlay) overlay;
				frame.children.addAll(children.overlays);
				// An explicit contentSize wins over the size computed from the children.
				if (frame.contentSize == null)
					frame.contentSize = contentSize(frame.bounds, frame.children);
				break;
			case CONTAINER:
				ContainerOverlay container = (ContainerOverlay) overlay;
				container.children.addAll(children.overlays);
				container.overlayStates.putAll(children.states);
				container.overlayEvents.addAll(children.events);
				// Replaced by a MultiStateOverlay or ScrollableFrameOverlay; the type stays
				// CONTAINER.
				overlay = convertContainer(container);
				break;
			case SLIDESHOW:
				// Adds its own overlays to out, so the out.add below must not run.
				convertSlideshow((SlideshowOverlay) overlay, children, out);
				return;
			default:
				break;
		}
		out.add(overlay);
	}

	private Uri mediaUri(String source, String url)
	{
		// No existence check here, whatever requireAssetFiles is set to.
		return source != null ? Uri.fromFile(new File(_root, source)) : url != null ? Uri.parse(url) : null;
	}

	private Children readChildren(XmlPullParser parser) throws XmlPullParserException, IOException, ArticleReaderException
	{
		Children children = new Children();
		int depth = parser.getDepth();
		while (nextChild(parser, depth))
		{
			String name = parser.getName();
			if ("asset".equals(name))
				children.assets.add(readOverlayAsset(parser));
			else if ("overlay".equals(name))
				readOverlay(parser, children.overlays);
			else if ("state".equals(name))
			{
				String stateName = attr(parser, "name");
				String members = attr(parser, "overlays");
				if (stateName == null)
					throw new XmlPullParserException("State without a name", parser, null);
				Set<String> ids = new LinkedHashSet<String>();
				if (members != null)
					ids.addAll(Arrays.asList(members.split("\\s+")));
				// A repeated state name replaces the earlier ids but keeps the first one's
				// position.
				children.states.put(stateName, ids);
				skip(parser);
			}
			else if ("event".equals(name))
			{
				// Missing attributes are passed on as null.
				children.events.add(new OverlayEvent(attr(parser, "trigger"), attr(parser, "target"), attr(parser, "action"), attr(parser, "value")));
				skip(parser);
			}
			else if ("display".equals(name))
			{
				// A later display element replaces an earlier one.
				children.display = boundsAttrs(parser);
				skip(parser);
			}
			else if ("button".equals(name))
			{
				SlideshowOverlay.Button button = new SlideshowOverlay.Button();
				button.bounds = boundsAttrs(parser);
				button.targetId = attr(parser, "target");
				button.defaultId = attr(parser, "default");
				button.selectedId = attr(parser, "selected");
				button.stopEnabled = boolAttr(parser, "stop", false);
				children.buttons.add(button);
				skip(parser);
			}
			else
				skip(parser);
		}
		return children;
	}

	/** The frame size grown to hold every child. */
	private static Dimension contentSize(Rect frame, List<Overlay> children)
	{
		// Children's bounds are relative to the frame, so their right and bottom edges are
		// compared with its width and height: frame 300x200 with a child reaching 500,150 gives
		// 500x200. Negative child edges do not grow the size.
		int width = frame == null ? 0 : frame.width(), height = frame == null ? 0 : frame.height();
		for (Overlay child : children)
			if (child.bounds != null)
			{
				width = Math.max(width, child.bounds.right);
				height = Math.max(height, child.bounds.bottom);
			}
		return new Dimension(width, height);
	}

	/**
	 * A container with states becomes a MultiStateOverlay whose states hold the children named by
	 * each state (children named by no state show in every state); one without states becomes a
	 * ScrollableFrameOverlay that pages when its layout is "snap".
	 */
	private Overlay convertContainer(ContainerOverlay container)
	{
		// Without states the children all stay visible in a scrolling frame.
		if (container.overlayStates.isEmpty())
		{
			ScrollableFrameOverlay frame = new ScrollableFrameOverlay(container.id);
			frame.type = container.type;
			frame.bounds = container.bounds;
			frame.children.addAll(container.children);
			frame.contentSize = contentSize(container.bounds, container.children);
			frame.pagingEnabled = container.layoutPolicy == ContainerOverlay.LayoutPolicy.SNAP;
			frame.showScrollIndicators = container.showScrollIndicators;
			return frame;
		}

		MultiStateOverlay mso = new MultiStateOverlay(container.id);
		mso.type = container.type;
		mso.bounds = container.bounds;
		Map<String, Overlay> byId = new HashMap<String, Overlay>();
		Set<String> stated = new LinkedHashSet<String>();
		for (Overlay child : container.children)
			byId.put(child.id, child);
		for (Set<String> ids : container.overlayStates.values())
			stated.addAll(ids);
		for (Map.Entry<String, Set<String>> entry : container.overlayStates.entrySet())
		{
			MultiStateOverlay.State state = new MultiStateOverlay.State(entry.getKey());
			for (Overlay child : container.children)
				if (entry.getValue().contains(child.id) || !stated.contains(child.id))
					state.children.add(child);
			// Unknown names are only logged; they add nothing to the state.
			for (String childId : entry.getValue())
				if (!byId.containsKey(childId))
					DpsLog.w(DpsLogCategory.PARSING, "State %s of overlay %s names unknown child %s", entry.getKey(), container.id, childId);
			// States keep the document order of the state elements.
			mso.states.put(entry.getKey(), state);
		}
		// A missing or unknown default falls back to the first state; next() cannot fail because
		// there is at least one state.
		mso.defaultStateId = container.defaultState != null && mso.states.containsKey(container.defaultState)
				? container.defaultState : mso.states.keySet().iterator().next();
		mso.currentState = mso.defaultStateId;
		mso.loop = container.circularViewEnabled;
		mso.swipeEnabled = container.layoutPolicy == ContainerOverlay.LayoutPolicy.SNAP;
		mso.stateTransitionDuration = container.stateTransitionDuration;
		mso.hiddenUntilTriggered = container.hiddenUntilTriggered;
		mso.events.addAll(container.overlayEvents);
		return mso;
	}

	/**
	 * A slideshow becomes a MultiStateOverlay with one ImageOverlay state per slide (assets not
	 * tagged "button", in order, reversed on request), followed by one ButtonOverlay per button
	 * (moved into the slideshow's parent coordinates) that shows its target slide when tapped.
	 */
	private void convertSlideshow(SlideshowOverlay slideshow, Children children, List<Overlay> out) throws ArticleReaderException
	{
		slideshow.assets = new LinkedHashMap<String, Asset>();
		List<String> slideIds = new ArrayList<String>();
		for (OverlayAsset raw : children.assets)
		{
			// Keyed by id, else by source; an asset with neither, or without a source, is dropped.
			String key = raw.id != null ? raw.id : raw.source;
			Asset asset = createAsset(raw);
			if (asset == null || key == null)
				continue;
			slideshow.assets.put(key, asset);
			// Button-tagged assets stay in the map for button lookups but are not slides.
			if (!"button".equals(raw.tag))
				slideIds.add(key);
		}
		if (slideshow.reverseImageOrder)
			Collections.reverse(slideIds);
		slideshow.layout = new SlideshowOverlay.Layout();
		slideshow.layout.buttons = children.buttons;
		// Without a display element, images fill the slideshow from its own origin.
		slideshow.layout.displayBounds = children.display != null ? children.display
				: new Rect(0, 0, slideshow.bounds == null ? 0 : slideshow.bounds.width(), slideshow.bounds == null ? 0 : slideshow.bounds.height());

		MultiStateOverlay mso = new MultiStateOverlay(slideshow.id);
		mso.type = slideshow.type;
		mso.bounds = slideshow.bounds;
		for (String slideId : slideIds)
		{
			// Image ids join slideshow and slide keys, e.g. "s1/a1".
			ImageOverlay image = new ImageOverlay(slideshow.id + "/" + slideId);
			image.type = OverlayType.IMAGE;
			// A copy per slide so no two images share one Rect.
			image.bounds = new Rect(slideshow.layout.displayBounds);
			image.asset = slideshow.assets.get(slideId);
			MultiStateOverlay.State state = new MultiStateOverlay.State(slideId);
			state.children.add(image);
			mso.states.put(slideId, state);
		}
		// With no slides there is no default state.
		mso.defaultStateId = slideIds.isEmpty() ? null : slideIds.get(0);
		mso.currentState = mso.defaultStateId;
		mso.swipeEnabled = slideshow.swipeEnabled;
		mso.tapEnabled = slideshow.tapEnabled;
		mso.autoStart = slideshow.autoStart;
		mso.autoStartDelay = slideshow.autoStartDelay;
		mso.autoTransitionDuration = slideshow.autoTransitionDuration;
		// A loopCount of 0, or stopAtLast, turns looping off; any other count, negative included,
		// loops.
		mso.loop = slideshow.loopCount != 0 && !slideshow.autoPlayStopAtLast;
		// The cross-fade delay is scaled by 1000 and rounded: 0.5 gives 500. Without cross-fade
		// the transition is 0.
		mso.stateTransitionDuration = slideshow.crossFadeImages ? Math.round(slideshow.crossFadeImageDelay * 1000) : 0;
		out.add(mso);

		// Button bounds are relative to the slideshow but the buttons sit beside it in out, so
		// they are moved by its left and top: at 100,50, button x 10 gets left 110.
		int dx = slideshow.bounds == null ? 0 : slideshow.bounds.left, dy = slideshow.bounds == null ? 0 : slideshow.bounds.top;
		for (int i = 0; i < children.buttons.size(); i++)
		{
			SlideshowOverlay.Button raw = children.buttons.get(i);
			// Ids number buttons in document order, e.g. "s1/button0".
			ButtonOverlay button = new ButtonOverlay(slideshow.id + "/button" + i);
			button.type = OverlayType.BUTTON;
			if (raw.bounds != null)
			{
				button.bounds = new Rect(raw.bounds);
				button.bounds.offset(dx, dy);
			}
			// Ids that match no asset key give a null asset.
			button.normalAsset = raw.defaultId == null ? null : slideshow.assets.get(raw.defaultId);
			button.selectedAsset = raw.selectedId == null ? null : slideshow.assets.get(raw.selectedId);
			if (raw.targetId != null)
				button.events.add(new OverlayEvent("tap", slideshow.id, "goToState", raw.targetId));
			if (raw.stopEnabled)
				button.events.add(new OverlayEvent("tap", slideshow.id, "pause", null));
			out.add(button);
		}
	}
}
