/*
 * Robolectric tests that open HTML articles through an ArticleScreen helper against the
 * ServerRule's content server, then check the files stored under the article root, the URL the web
 * view loads and how its WebViewClient and script bridge behave. Each test keeps its screen in
 * _screen, and the @After hook closes whichever screen was built. The web view is taken from the
 * content controller's view, and its ShadowWebView lets a test read the last loaded URL and call
 * the client by hand. Two tests alter one served file before opening: a changed style.css must
 * stop the content from loading, while an empty manifest.json must still let the article open.
 */
package com.pelsania.xom.article;

import static com.pelsania.xom.article.ArticleScreen.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.pelsania.xom.ServerRule;
import com.pelsania.xom.collectionview.controller.ArticleViewController;
import com.pelsania.xom.collectionview.controller.HtmlArticleContentViewController;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.ArticleSharedResource;
import com.pelsania.xom.webview.DpsCordovaWebViewFactory;
import com.pelsania.xom.webview.DpsWebViewJavascriptInterface;
import com.pelsania.xom.webview.InAppBrowserActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

/**
 * HTML articles opened from the collection screen, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlArticleTest
{
	@Rule public ServerRule serverRule = new ServerRule();
	private ArticleScreen _screen;

	@After
	public void closeScreen()
	{
		// Stays null when a test throws before building its screen, for example while altering the
		// served content.
		if (_screen != null)
		{
			_screen.close();
		}
	}

	@Test
	public void htmlArticleOpensFromItsCardInTheCordovaWebView() throws IOException
	{
		_screen = new ArticleScreen();
		ArticleViewController view = _screen.open("Welcome");
		Article article = view.getArticle();
		assertTrue(view.getContentController() instanceof HtmlArticleContentViewController);
		// Each of the article's own files has to be present under its root once the article is
		// open.
		for (String file : new String[] { "index.html", "style.css", "img/photo.png" })
		{
			assertTrue(file, new File(article.getRoot(), file).isFile());
		}
		// The first shared resource must be the shared styles folder: its link source is "styles"
		// under the article root, and base.css sits in its target.
		ArticleSharedResource styles = article.getArticleSharedResources().get(0);
		assertEquals(new File(article.getRoot(), "styles"), styles.getSymbolicLinkFrom());
		assertTrue(new File(styles.getSymbolicLinkTo(), "base.css").isFile());

		WebView webView = webView(view);
		ShadowWebView web = shadowOf(webView);
		// The page loads as a file URI of the stored index.html, not from the server.
		assertEquals(Uri.fromFile(new File(article.getRoot(), "index.html")).toString(), web.getLastLoadedUrl());
		// Asking the client for styles/base.css under the article root must return the bytes of
		// the shared copy, so that path resolves through the shared resource.
		WebResourceResponse css = web.getWebViewClient().shouldInterceptRequest(webView,
				Uri.fromFile(new File(article.getRoot(), "styles/base.css")).toString());
		assertArrayEquals(Files.readAllBytes(new File(styles.getSymbolicLinkTo(), "base.css").toPath()), readAll(css.getData()));
		// Robolectric's web view renders nothing, so the page never finishes by itself; readiness
		// waits for the onPageFinished call made by hand below.
		assertFalse(view.getContentController().isReadyToDisplay());
		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
		assertTrue(until(() -> view.getContentController().isReadyToDisplay(), 5000));
		// The progress indicator has to be hidden once the content is ready.
		assertFalse(ArticleScreen.isShown(view.getView(), "progress"));
	}

	@Test
	public void namedAnchorsPlaceThePage()
	{
		_screen = new ArticleScreen();
		// Opens the article by name with the anchor "more", which ends up as the fragment of the
		// loaded URL.
		assertTrue(_screen.collection.openEntityByName("welcome", "more"));
		ArticleViewController view = _screen.awaitArticle();
		WebView webView = webView(view);
		ShadowWebView web = shadowOf(webView);
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("/index.html#more"));

		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
		// Once the page has finished, a new anchor is applied by a javascript: URL rather than by
		// a reload, and reading the anchor afterwards gives null.
		view.getArticle().setNamedAnchor("more");
		// The result is not checked here; if the wait times out, the assertEquals below reports
		// the URL that was loaded instead.
		until(() -> web.getLastLoadedUrl().startsWith("javascript:"), 5000);
		assertEquals("javascript:window.location.hash=\"more\";", web.getLastLoadedUrl());
		assertNull(view.getArticle().getAndResetNamedAnchor());
	}

	@Test
	public void javascriptBridgeHandsLinksToTheNavigationController()
	{
		_screen = new ArticleScreen();
		ArticleViewController welcome = _screen.open("Welcome");
		// Fetched under the name the factory registers, so the calls below enter the bridge the
		// same way page script would.
		DpsWebViewJavascriptInterface bridge = (DpsWebViewJavascriptInterface) shadowOf(webView(welcome))
				.getJavascriptInterface(DpsCordovaWebViewFactory.JAVASCRIPT_INTERFACE_NAME);

		bridge.openInNewWindow("navto://tour");
		// Compares by identity, so this waits until a controller other than the welcome one is
		// current.
		until(() -> _screen.collection.getCurrentEntityViewController() != welcome, 5000);
		ArticleViewController tour = _screen.awaitArticle();
		assertEquals("tour", tour.getArticle().getName());

		bridge.openInNewWindow("goto://back");
		until(() -> _screen.collection.getCurrentEntityViewController() == welcome, 5000);
		assertSame(welcome, _screen.collection.getCurrentEntityViewController());

		// An http link has to leave the collection and start InAppBrowserActivity with the URL as
		// its extra.
		bridge.openInNewWindow("http://localhost:8080/privacy.html");
		// Takes the intent the activity most recently started from the shadow's queue.
		Intent intent = shadowOf(_screen.activity.get()).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://localhost:8080/privacy.html", intent.getStringExtra(InAppBrowserActivity.EXTRA_URL));
	}

	@Test
	public void aFileFailingItsMd5CheckFailsTheDownload() throws Exception
	{
		// Replaces the served style.css text. The article then has no content controller, is not
		// parsed, keeps no style.css and shows the load error.
		ArticleScreen.serveAlteredContent(serverRule, Collections.singletonMap("article/welcome/contents/style.css", "h1 { color: red; }"));
		_screen = new ArticleScreen();
		ArticleViewController view = _screen.open("Welcome");
		assertNull(view.getContentController());
		assertFalse(view.getArticle().isParsed());
		assertFalse(new File(view.getArticle().getRoot(), "style.css").exists());
		assertNotNull(ArticleScreen.find(view.getView(), "The content could not be loaded."));
	}

	@Test
	public void anEmptyManifestJsonFailsItsStepAndTheArticleStillOpens() throws Exception
	{
		// An empty manifest.json leaves the manifest null and the shared-resources part not
		// downloaded, yet a content controller still exists.
		ArticleScreen.serveAlteredContent(serverRule, Collections.singletonMap("article/welcome/contents/manifest.json", ""));
		_screen = new ArticleScreen();
		ArticleViewController view = _screen.open("Welcome");
		assertNotNull(view.getContentController());
		assertNull(view.getArticle().getManifestJson());
		assertFalse(view.getArticle().isDownloaded(Article.DownloadPart.SHARED_RESOURCES));
	}

	/**
	 * Reads one byte at a time until read returns -1; the stream is not closed here.
	 */
	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read())
		{
			out.write(b);
		}
		return out.toByteArray();
	}

	/** The web view of the article's page, which the controller's view holds. */
	private static WebView webView(ArticleViewController view)
	{
		// Expects the content view to be a ViewGroup whose first child is the WebView; any other
		// layout fails with a ClassCastException.
		return (WebView) ((ViewGroup) view.getContentController().getView()).getChildAt(0);
	}
}
