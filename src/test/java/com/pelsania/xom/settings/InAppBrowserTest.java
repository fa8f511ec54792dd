/*
 * Drives InAppBrowserActivity under Robolectric. One test starts it from an article's JavaScript
 * bridge, and the others build it straight from an Intent that carries a url and, optionally, an
 * articleId. The open helper builds the activity through setup, drains the main looper and returns
 * the WebView. It keeps the controller in _browser so that tearDown can pause, stop and destroy it
 * after each test. Page progress and history are driven by calling the WebChromeClient and the
 * shadow WebView directly. Articles and their shared-resource rows are written to the database
 * through the application graph's EntityFactory, which is reached by reflection.
 */
package com.pelsania.xom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.joins.ArticleSharedResource;
import com.pelsania.xom.model.vo.ArticleDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.model.vo.SharedResourceDescriptor;
import com.pelsania.xom.webview.DpsWebViewJavascriptInterface;
import com.pelsania.xom.webview.InAppBrowserActivity;
import com.pelsania.xom.webview.InAppBrowserClient;
import com.pelsania.xom.webview.JavascriptEventHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * A web link of an article opens the in-app browser, whose buttons follow the page and
 * whose client serves the article's shared resources from disk.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest
{
	/**
	 * The page every test loads; the third test also expects the client to leave this URL to the
	 * network while a connection is active.
	 */
	private static final String PAGE = "http://localhost:8080/privacy.html";

	@Rule public ServerRule serverRule = new ServerRule();

	private final Application _app = MainApplication.getApplication();
	/**
	 * Set by open and by browserWithoutUrlCloses. It stays null in any test that never builds the
	 * activity, which is why tearDown checks it.
	 */
	private ActivityController<InAppBrowserActivity> _browser;

	@After
	public void tearDown()
	{
		if (_browser != null)
		{
			// Runs the rest of the lifecycle so that one test's activity does not live on into the
			// next test.
			_browser.pause().stop().destroy();
		}
	}

	@Test
	public void webLinkOfAnArticleOpensTheInAppBrowser() throws Exception
	{
		Article article = welcomeArticle();
		// A context with every collaborator null is all this test gives openInNewWindow, which is
		// expected to start InAppBrowserActivity carrying the article's id.
		CollectionContext context = new CollectionContext(null, null, null, null, null, null, null, null, false);
		new DpsWebViewJavascriptInterface(context, article, NO_EVENTS, null).openInNewWindow(PAGE);

		// getNextStartedActivity takes the earliest activity intent not yet read from the
		// application, so this is the one openInNewWindow fired.
		Intent intent = shadowOf(_app).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(article.getId(), intent.getStringExtra("articleId"));
		WebView web = open(intent);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient() instanceof InAppBrowserClient);

		// The page loads with its progress bar; then it can be opened outside.
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		ProgressBar progress = (ProgressBar) _browser.get().findViewById(R.id.in_app_browser_progress);
		// At 40 the bar must be visible and hold the value. At 100 it must be hidden.
		chrome.onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		chrome.onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// The action button hands the current page to an outside viewer as an ACTION_VIEW intent
		// with the same URL.
		button(R.id.gw_actionbar_ibtn_actionbutton).performClick();
		Intent outside = shadowOf(_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(PAGE, outside.getDataString());
	}

	@Test
	public void buttonsFollowTheLoadAndTheHistory() throws Exception
	{
		// Opened without an articleId, so no shared resources are linked to this browser.
		WebView web = open(new Intent(_app, InAppBrowserActivity.class).putExtra("url", PAGE));
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		View back = button(R.id.gw_actionbar_ibtn_backbutton);
		View forward = button(R.id.gw_actionbar_ibtn_forwardbutton);
		View refresh = button(R.id.gw_actionbar_ibtn_refreshcancelbutton);
		// A fresh WebView has no history, so both directions start disabled.
		assertFalse(back.isEnabled());
		assertFalse(forward.isEnabled());

		// While the page is loading (progress 10), the refresh button acts as stop, so clicking it
		// must not count as a reload.
		chrome.onProgressChanged(web, 10);
		assertEquals("Stop loading", refresh.getContentDescription());
		refresh.performClick();
		assertEquals(0, shadowOf(web).getReloadInvocations());

		// Two entries with the second one current give a back step but no forward step, and the
		// buttons are updated once the load reaches 100.
		shadowOf(web).pushEntryToHistory(PAGE);
		shadowOf(web).pushEntryToHistory("http://localhost:8080/second.html");
		chrome.onProgressChanged(web, 100);
		assertEquals("Reload", refresh.getContentDescription());
		assertTrue(back.isEnabled());
		// Going back moves the shadow to the first entry, so back turns off and forward turns on;
		// going forward then restores back.
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(back.isEnabled());
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertTrue(back.isEnabled());
	}

	@Test
	public void sharedResourcesAreServedFromDiskAndTheRestGoesToTheNetwork() throws Exception
	{
		Article article = welcomeArticle();
		// link is the path under the article root that the page refers to; shared is where the
		// file really lives, in the app's files directory.
		File link = new File(article.getRoot(), "styles");
		File shared = new File(_app.getFilesDir(), "shared/styles");
		shared.mkdirs();
		Files.write("body { margin: 0 }", new File(shared, "base.css"), StandardCharsets.UTF_8);
		SharedResourceDescriptor desc = new SharedResourceDescriptor();
		desc.selfHref = "/publication/sample-project/sharedResource/styles";
		// The join row maps the article-side path to the shared directory. construct then persist
		// stores the row so a browser opened with this articleId can find it.
		ArticleSharedResource row = new ArticleSharedResource(article, new SharedResource(desc), link, shared);
		entityFactory().construct(row);
		row.persist();

		// This time the intent carries the articleId, which lets the client look up the article's
		// shared resources.
		WebView web = open(new Intent(_app, InAppBrowserActivity.class).putExtra("url", PAGE).putExtra("articleId", article.getId()));
		InAppBrowserClient client = (InAppBrowserClient) shadowOf(web).getWebViewClient();
		String css = Uri.fromFile(new File(link, "base.css")).toString();
		// A file URL under the link path is served from the shared directory, so the response body
		// is the CSS written above.
		WebResourceResponse response = client.shouldInterceptRequest(web, css);
		assertEquals("body { margin: 0 }", new String(ByteStreams.toByteArray(response.getData()), StandardCharsets.UTF_8));
		// A null response lets the WebView fetch the URL itself. That is expected for the web page
		// and for a file under the link that does not exist in the shared directory.
		assertNull(client.shouldInterceptRequest(web, PAGE));
		assertNull(client.shouldInterceptRequest(web, Uri.fromFile(new File(link, "missing.css")).toString()));

		// Links load in place only when they resolve: the shared file and, online, the web.
		assertFalse(client.shouldOverrideUrlLoading(web, css));
		// False means the WebView loads the URL in place: here the shared CSS file and the web
		// page while a network is active.
		assertFalse(client.shouldOverrideUrlLoading(web, PAGE));
		assertTrue(client.shouldOverrideUrlLoading(web, Uri.fromFile(new File(link, "missing.css")).toString()));
		// True means the WebView does not load the URL: here a link to a missing shared file and a
		// mailto link.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:reader@example.com"));
		// With no active network, the same web page is no longer loaded in place.
		shadowOf((ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(client.shouldOverrideUrlLoading(web, PAGE));
	}

	@Test
	public void browserWithoutUrlCloses()
	{
		// No url extra: the activity must have finished itself by the end of setup.
		_browser = Robolectric.buildActivity(InAppBrowserActivity.class, new Intent(_app, InAppBrowserActivity.class)).setup();
		assertTrue(_browser.get().isFinishing());
	}

	private WebView open(Intent intent)
	{
		_browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup();
		// Idles the main looper so that work posted during setup has run before the WebView is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return (WebView) _browser.get().findViewById(R.id.in_app_browser_web_view);
	}

	private View button(int id)
	{
		// The action-bar buttons live in the support action bar's custom view, not in the activity
		// layout, so they are looked up there.
		return _browser.get().getSupportActionBar().getCustomView().findViewById(id);
	}

	/** The welcome article of the server replacement, kept in the database. */
	private static Article welcomeArticle() throws Exception
	{
		// The stub content root is the xom.stub.content system property, or stubs/content relative
		// to the working directory when the property is unset.
		try (InputStream in = new FileInputStream(new File(System.getProperty("xom.stub.content", "stubs/content"), "delivery/publication/sample-project/article/welcome/index.json")))
		{
			EntityDescriptor desc = new ArticleDescriptor().fill(EntityDescriptor.readJsonObject(in));
			// getOrCreateEntity returns the article for this descriptor, and persist writes it so
			// the activity can load it by id.
			Article article = (Article) entityFactory().getOrCreateEntity(desc);
			article.persist();
			return article;
		}
	}

	/** The graph's EntityFactory, as injected into a model object. */
	private static EntityFactory entityFactory() throws Exception
	{
		// A fresh ArticleSharedResource is injected only so its private _entityFactory can be
		// read, which gives the graph's own factory instance.
		ArticleSharedResource holder = new ArticleSharedResource();
		MainApplication.getApplication().getApplicationGraph().inject(holder);
		Field field = ArticleSharedResource.class.getDeclaredField("_entityFactory");
		field.setAccessible(true);
		return (EntityFactory) field.get(holder);
	}

	/**
	 * Ignores every JavaScript event and never allows scrolling. The bridge needs a handler, but
	 * these tests raise no events.
	 */
	private static final JavascriptEventHandler NO_EVENTS = new JavascriptEventHandler()
	{
		@Override
		public void onJSEvent(String eventType, int scrollX, int scrollY, int targetPosition, int viewPortHeight, boolean isEventTarget)
		{
		}

		@Override
		public boolean canScroll(int startX, int startY, int x, int y)
		{
			return false;
		}
	};
}
