/*
 * Opens the sample project's "Guided Tour" through ArticleScreen and checks the fixed-layout page
 * it builds. The checks cover its tiles, its overlay views by id, what their taps do, on-demand
 * tile downloads, and content served with changes. Most tests go through openTour, which waits
 * until the page is ready and has at least one overlay view. overlays() walks the page's current
 * view tree, so it shows only overlay views attached right now. Tests that change the content do
 * so before creating the screen, because the screen loads from the server as it starts.
 */
package com.pelsania.xom.article;

import static com.pelsania.xom.article.ArticleScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.ServerRule;
import com.adobe.mobile.Analytics;
import com.pelsania.xom.analytics.ReaderScreen;
import com.pelsania.xom.analytics.metrics.CollectionMetrics;
import com.pelsania.xom.articlemodel.AudioOverlay;
import com.pelsania.xom.articlemodel.HyperlinkOverlay;
import com.pelsania.xom.articlemodel.MultiStateOverlay;
import com.pelsania.xom.collectionview.controller.ArticleViewController;
import com.pelsania.xom.collectionview.controller.CollectionScrollPositionManager;
import com.pelsania.xom.collectionview.controller.FixedLayoutArticleContentViewController;
import com.pelsania.xom.collectionview.controller.ViewControllerFactory;
import com.pelsania.xom.content.AssetView;
import com.pelsania.xom.content.CrossfadeView;
import com.pelsania.xom.content.PdfAssetRenderer;
import com.pelsania.xom.content.RasterAssetRenderer;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.content.overlays.IOverlayView;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.article.CollectionDownloadManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fixed-layout articles opened from the collection screen, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FixedLayoutArticleTest
{
	@Rule public ServerRule serverRule = new ServerRule();
	/**
	 * Set by each test, directly or through openTour, and closed after it in closeScreen.
	 */
	private ArticleScreen _screen;

	@After
	public void closeScreen()
	{
		if (_screen != null)
		{
			_screen.close();
		}
	}

	@Test
	public void fixedLayoutArticleOpensFromItsCardWithItsTiles()
	{
		_screen = new ArticleScreen();
		// open taps the card's parent row and waits until a content controller exists or no
		// progress view is showing.
		ArticleViewController view = _screen.open("Guided Tour");
		Article article = view.getArticle();
		// The cast needs a fixed-layout controller, so it fails if loading failed and left the
		// controller null.
		FixedLayoutArticleContentViewController page = (FixedLayoutArticleContentViewController) view.getContentController();
		assertEquals(2, article.getTiles().size());
		// Takes the first overlay the article's overlay collection yields, which must be the
		// hyperlink back to Welcome.
		assertEquals("navto://welcome", ((HyperlinkOverlay) article.getOverlays().iterator().next()).url);

		assertTrue(until(page::isReadyToDisplay, 20000));
		assertFalse(ArticleScreen.isShown(view.getView(), "progress"));
		List<CrossfadeView> tiles = new ArrayList<>();
		// collect walks pre-order, so tile 0 is the first CrossfadeView in tree order.
		collect(page.getView(), CrossfadeView.class, tiles);
		assertEquals(2, tiles.size());
		// A tile stacks its placeholder, its foreground and (PDF only) its viewport view.
		assertEquals("tiles/t0.jpg", ((AssetView) tiles.get(0).getChildAt(0)).getAsset().source);
		assertTrue(((AssetView) tiles.get(0).getChildAt(1)).getRenderer() instanceof PdfAssetRenderer);
		assertTrue(((AssetView) tiles.get(1).getChildAt(1)).getRenderer() instanceof RasterAssetRenderer);
		for (int i = 0; i < 2; i++)
		{
			assertTrue(article.getTiles().get(i).isInstalled());
			// FULL means the tile's foreground, not only its placeholder, is shown.
			assertEquals("foreground shown", IContentLifecycle.ReadyState.FULL, tiles.get(i).getLifecycleDelegate().getReadyState());
		}
	}

	@Test
	public void overlaysShowAndALinkTapNavigatesAndIsTracked()
	{
		// Opting in is needed for the URL click below to be recorded.
		ReaderScreen.tracker().setPrivacyStatus(true);
		FixedLayoutArticleContentViewController page = openTour();
		Map<String, IOverlayView> overlays = overlays(page);
		// The TreeMap sorts the ids alphabetically, and child overlays carry a "parent/child" id.
		// The 12 entries here are the count checked after navigating back.
		assertEquals("[badge, chime, gallery, gallery/button0, gallery/button1, gallery/s1, gallery/s2, pan, spin, strip, stripImage, toWelcome]",
				overlays.keySet().toString());
		// The badge's overlay view is a container whose first child is the AssetView that draws
		// it.
		AssetView badge = (AssetView) ((ViewGroup) overlays.get("badge").getView()).getChildAt(0);
		assertTrue(badge.getRenderer() instanceof PdfAssetRenderer);
		assertEquals(IContentLifecycle.ReadyState.FULL, badge.getLifecycleDelegate().getReadyState());

		int from = Analytics.getHits().size();
		overlays.get("toWelcome").getView().performClick();
		// Checked without waiting: the tap must switch the current entity right away.
		assertEquals("welcome", _screen.collection.getCurrentEntityViewController().getCollectionElement().getContentElement().getName());
		Analytics.Hit click = ReaderScreen.awaitHit(from, "URLClick");
		assertEquals("navto://welcome", click.data.get("dps.rich.url"));
		assertEquals("toWelcome", click.data.get("dps.overlay.id"));
		assertEquals("the collection the article is shown in", "Sample Publication", click.data.get("dps.collection.title"));
		assertEquals(CollectionMetrics.CollectionType.STATIC, click.data.get("dps.collection.type"));
	}

	@Test
	public void aPageOutOfViewDropsItsOverlaysAndShowsThemAgainBackInView()
	{
		FixedLayoutArticleContentViewController page = openTour();
		// Moves away from the tour while the test keeps its page controller, whose overlay views
		// must then be gone.
		assertTrue(_screen.collection.openEntityByName("welcome", null));
		assertTrue(overlays(page).isEmpty());
		assertTrue(_screen.collection.navigateBack());
		// Back in view, all 12 overlays listed in the sorted check are found again.
		assertEquals(12, overlays(page).size());
	}

	@Test
	public void aSlideshowButtonShowsItsSlide()
	{
		Map<String, IOverlayView> overlays = overlays(openTour());
		// The overlay's data tracks which slide is current, starting at s1.
		MultiStateOverlay gallery = (MultiStateOverlay) overlays.get("gallery").getData();
		assertEquals("s1", gallery.currentState);
		// Hidden slides stay INVISIBLE, not GONE. collect ignores visibility, so both slides
		// remain in the map.
		assertEquals(View.INVISIBLE, overlays.get("gallery/s2").getView().getVisibility());
		overlays.get("gallery/button1").getView().performClick();
		// The state may change through posted work, so it is polled.
		assertTrue(until(() -> "s2".equals(gallery.currentState), 5000));
		assertEquals(View.VISIBLE, overlays.get("gallery/s2").getView().getVisibility());
		assertEquals(View.INVISIBLE, overlays.get("gallery/s1").getView().getVisibility());
	}

	@Test
	public void anAudioOverlayPlaysOnTapAndReportsItsStartAndStop()
	{
		ReaderScreen.tracker().setPrivacyStatus(true);
		// The chime's uri is registered next as MediaInfo(500, 0), a 500 ms clip with no
		// preparation delay, so Robolectric's media player can play it.
		IOverlayView chime = overlays(openTour()).get("chime");
		// The host's media player knows the clip's file
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MainApplication.getApplication(), ((AudioOverlay) chime.getData()).uri),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		int from = Analytics.getHits().size();
		// The first tap starts the clip and the second stops it, each giving its own hit.
		chime.getView().performClick();
		Analytics.Hit start = ReaderScreen.awaitHit(from, "OverlayStart");
		assertEquals("chime", start.data.get("dps.overlay.id"));
		assertEquals("Sample Publication", start.data.get("dps.collection.title"));
		chime.getView().performClick();
		assertEquals("chime", ReaderScreen.awaitHit(from, "OverlayStop").data.get("dps.overlay.id"));
	}

	@Test
	public void tilesDownloadOnlyWhenRequested() throws Exception
	{
		_screen = new ArticleScreen();
		CollectionElement element = null;
		// Keeps the last element named "tour"; if there is none, the cast below throws on null.
		for (CollectionElement e : _screen.collection.getLoadedElements((Collection) _screen.collection.getTopLevelElement().getContentElement()))
		{
			element = "tour".equals(e.getContentElement().getName()) ? e : element;
		}
		Article article = (Article) element.getContentElement();
		// Runs the article's download operations directly and waits for them, with no tap or view
		// involved.
		Operation<?> download = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
				.createArticleUpdateAndDownloadOperationList(element.getCollection(), element, article, false);
		download.start();
		download.waitForCompletion();
		assertTrue(article.isParsed());
		// The download leaves the thumbnail t0.jpg but not page.pdf, tile 0's foreground, which
		// comes only on request.
		assertTrue(new File(article.getRoot(), "tiles/t0.jpg").isFile());
		assertFalse(new File(article.getRoot(), "tiles/page.pdf").exists());

		ViewControllerFactory factory = _screen.collection.getCurrentEntityViewController().getContext().getControllerFactory();
		// The manager is built through the screen's own factory with an ARTICLE-mode scroll
		// position manager, as the reader would use it.
		CollectionDownloadManager manager = factory.createCollectionDownloadManager(element, factory.createCollectionScrollPositionManager(
				element, element.getCollection(), CollectionScrollPositionManager.ScrollPositionManagerMode.ARTICLE, false));
		Tile tile = article.getTiles().get(0);
		Operation<OperationProgress> tileDownload = manager.requestTileDownload(element, article, 0, tile);
		// A second request for the same tile must return the operation already running, not start
		// another.
		assertSame(tileDownload, manager.requestTileDownload(element, article, 0, tile));
		tileDownload.waitForCompletion();
		assertTrue(tile.isInstalled());
		assertTrue(new File(article.getRoot(), "tiles/page.pdf").isFile());
		// Only tile 0 was requested, so tile 1 and its 1.png must still be absent.
		assertFalse(article.getTiles().get(1).isInstalled());
		assertFalse(new File(article.getRoot(), "tiles/1.png").exists());
	}

	@Test
	public void legacyArticleIsReadFromFolioXml() throws Exception
	{
		Map<String, String> legacy = new HashMap<>();
		// An index.json that marks the tour as a legacy folio, with a contentUrl for its contents
		// folder.
		legacy.put("article/tour/index.json", "{\"entityType\":\"article\",\"entityId\":\"urn:sample-project:article:tour\",\"version\":\"1\","
				+ "\"selfHref\":\"/publication/sample-project/article/tour\",\"title\":\"Guided Tour\",\"isLegacyFolio\":true,"
				+ "\"_links\":{\"contentUrl\":{\"href\":\"/publication/sample-project/article/tour/contents/\"}},\"width\":768,\"height\":1024}");
		legacy.put("article/tour/contents/Folio.xml", "<folio width=\"768\" height=\"1024\"><contentStacks><contentStack>"
				+ "<content type=\"pdf\" source=\"tiles/page.pdf\" page=\"1\"/><thumbnail source=\"tiles/t0.jpg\" width=\"192\" height=\"256\"/>"
				+ "<overlays><overlay id=\"out\" type=\"hyperlink\" x=\"10\" y=\"20\" width=\"100\" height=\"50\" url=\"goto://back\"/></overlays>"
				+ "</contentStack></contentStacks></folio>");
		// Must run before the screen is created: it restarts the server on port 8080 with the
		// changed copy.
		ArticleScreen.serveAlteredContent(serverRule, legacy);
		_screen = new ArticleScreen();
		ArticleViewController view = _screen.open("Guided Tour");
		Article article = view.getArticle();
		assertTrue(article.isLegacyFolioFormat());
		assertTrue(view.getContentController() instanceof FixedLayoutArticleContentViewController);
		assertEquals(1, article.getTiles().size());
		assertEquals("goto://back", ((HyperlinkOverlay) article.getOverlays().iterator().next()).url);
		// A legacy article is read from Folio.xml, so no manifest.xml is stored.
		assertFalse(new File(article.getRoot(), "manifest.xml").exists());
		assertTrue(until(view.getContentController()::isReadyToDisplay, 20000));
	}

	@Test
	public void aMissingOverlaysXmlFailsTheArticle() throws Exception
	{
		// A null value deletes the file from the served copy.
		ArticleScreen.serveAlteredContent(serverRule, Collections.singletonMap("article/tour/contents/overlays.xml", null));
		_screen = new ArticleScreen();
		ArticleViewController view = _screen.open("Guided Tour");
		// With overlays.xml missing, no content controller is created, the article stays unparsed
		// and the error text is shown instead.
		assertNull(view.getContentController());
		assertFalse(view.getArticle().isParsed());
		assertNotNull(ArticleScreen.find(view.getView(), "The content could not be loaded."));
	}

	/**
	 * Includes the root itself, walks pre-order and ignores visibility, so hidden views are
	 * collected too.
	 */
	private static <T> void collect(View view, Class<T> type, List<T> found)
	{
		if (type.isInstance(view))
		{
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	/** The overlay views shown on the page, by overlay id. */
	private static Map<String, IOverlayView> overlays(FixedLayoutArticleContentViewController page)
	{
		List<IOverlayView> views = new ArrayList<>();
		collect(page.getView(), IOverlayView.class, views);
		Map<String, IOverlayView> byId = new TreeMap<>();
		// Ids are unique keys, so if two views shared an id, only the later one found would stay.
		views.forEach(view -> byId.put(view.getData().id, view));
		return byId;
	}

	/** Opens the tour from its card and waits until its page, overlays included, is ready. */
	private FixedLayoutArticleContentViewController openTour()
	{
		_screen = new ArticleScreen();
		FixedLayoutArticleContentViewController page = (FixedLayoutArticleContentViewController) _screen.open("Guided Tour").getContentController();
		// Ready alone is not enough: the overlay views can attach later than the page reports
		// ready.
		assertTrue(until(() -> page.isReadyToDisplay() && !overlays(page).isEmpty(), 20000));
		return page;
	}
}
