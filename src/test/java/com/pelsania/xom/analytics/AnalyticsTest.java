/*
 * Drives the analytics tracker from the application graph through its privacy choices and through
 * reader actions on the collection screen. It then reads the hits recorded by
 * com.adobe.mobile.Analytics. Each check first stores the hit count as `from` and looks only at
 * hits added after it, so hits from earlier steps cannot match. A hit is matched by its
 * "dps.state" entry when it has one, otherwise by its name. publishedBuild uses reflection to
 * switch the tracker's SettingsService from preview to published and to set or remove the opt-in
 * dialog setting. That setting decides isOptInDialogRequired and the default status.
 */
package com.pelsania.xom.analytics;

import static com.pelsania.xom.analytics.ReaderScreen.awaitHit;
import static com.pelsania.xom.analytics.ReaderScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.analytics.metrics.ReferralMetrics;
import com.pelsania.xom.articlemodel.HyperlinkOverlay;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.CollectionElement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The usage opt-in dialog and privacy status; the reader's article, collection, banner,
 * search and overlay events reach the analytics stand-in with their metrics.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	private final AnalyticsTracker _tracker = ReaderScreen.tracker();
	/**
	 * Stays null in tests that open no screen, hence the check in tearDown.
	 */
	private ReaderScreen _screen;

	@After
	public void tearDown()
	{
		// The privacy-status test never opens a screen. The first test replaces its screen once,
		// and only the last one is left for this close.
		if (_screen != null)
		{
			_screen.close();
		}
	}

	@Test
	public void optInDialogKeepsTheChoiceAndTheReadersEventsReachTheLibrary() throws Exception
	{
		// Must come before the screen opens, since opening it is what raises the prompt.
		publishedBuild("true");
		assertTrue(_tracker.isOptInDialogRequired());
		_screen = new ReaderScreen(null, "Welcome");
		// Takes the most recently created dialog, which is expected to be the opt-in prompt the
		// screen just raised.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, so the choice is saved before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(_tracker.isOptedIn());
		assertEquals(Boolean.TRUE, _tracker._preferencesService.getBoolean(R.string.pref_optin_status));
		assertFalse(_tracker.isOptInDialogRequired());
		// The library's status may change only after the call returns, so it is polled for up to
		// five seconds.
		assertTrue(until(() -> Config.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN, 5000));

		int from = Analytics.getHits().size();
		_screen.card("Welcome").performClick();
		Analytics.Hit click = awaitHit(from, "ArticleClick");
		assertEquals("Welcome", click.data.get("dps.article.title"));
		assertEquals("Article", click.data.get("dps.content.type"));
		assertEquals("Sample Publication", click.data.get("dps.collection.title"));
		assertEquals(ReferralMetrics.GestureType.CLICK, click.data.get("dps.referral.gesture"));
		// Searching again from the same `from` means the click and view hits may arrive in either
		// order.
		Analytics.Hit view = awaitHit(from, "ArticleView");
		assertEquals("Welcome", view.name);
		assertEquals("Online", view.data.get("dps.network"));

		// Goes back from the article to the top-level page and waits up to ten seconds for its
		// "More Stories" card.
		_screen.collection.navigateBack();
		assertTrue(until(() -> _screen.card("More Stories") != null, 10000));
		_screen.card("More Stories").performClick();
		assertEquals("More Stories", awaitHit(from, "CollectionClick").data.get("dps.nested.title"));
		assertEquals("More Stories", awaitHit(from, "CollectionView").name);
		// Back on the top page, its clicks report it again, not the collection left.
		_screen.collection.navigateBack();
		// A fresh offset is needed because the earlier Welcome click also carries "Sample
		// Publication" and would pass the check on its own.
		int back = Analytics.getHits().size();
		_screen.card("Welcome").performClick();
		assertEquals("Sample Publication", awaitHit(back, "ArticleClick").data.get("dps.collection.title"));

		_screen.activity.get().getHudViewController().search("welcome");
		// The search opens a new activity through an intent. Robolectric records that intent
		// instead of starting the activity, and it is replayed below as a new ReaderScreen.
		Intent search = shadowOf(_screen.activity.get()).getNextStartedActivity();
		// Closed first: close destroys the activity and clears the static DAOs of Tile and
		// SharedResource before the next screen loads.
		_screen.close();
		_screen = new ReaderScreen(search, "Welcome");
		Analytics.Hit results = awaitHit(from, "SearchResultsView");
		assertEquals("welcome", results.data.get("dps.search.term"));
		assertEquals(1, results.data.get("dps.search.resultCount"));
	}

	@Test
	public void privacyStatusIsTheSavedChoiceElseTheBuildsDefault() throws Exception
	{
		// Preflight is a preview: out from the start, no dialog, and nothing reaches the library.
		assertFalse(_tracker.isOptedIn());
		// A preview starts opted out, with no saved choice needed.
		assertTrue(until(() -> Config.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, 5000));
		assertFalse(_tracker.isOptInDialogRequired());
		int from = Analytics.getHits().size();
		// Sent while opted out, so it must not be recorded. The count check below shows that only
		// "Kept" arrived after `from`.
		_tracker.trackAction("Dropped");
		_tracker.setPrivacyStatus(true);
		_tracker.trackAction("Kept");
		assertEquals("Kept", awaitHit(from, "Kept").name);
		assertEquals(from + 1, Analytics.getHits().size());

		// A published build is in by default; the dialog shows only when the settings ask for it.
		publishedBuild(null);
		// With null, the status comes from a saved choice or else from the build's default. Either
		// way it is opted in here.
		_tracker.setPrivacyStatus(null);
		assertTrue(_tracker.isOptedIn());
		assertFalse(_tracker.isOptInDialogRequired());
		publishedBuild("true");
		assertTrue(_tracker.isOptInDialogRequired());

		// Opting out in the dialog is kept over the build's default.
		_tracker.showEnableUsageTrackerPrompt(Robolectric.buildActivity(Activity.class).setup().get());
		// The negative button is the opt-out choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(_tracker.isOptInDialogRequired());
		// The saved opt-out now wins over a published build's default of opted in.
		_tracker.setPrivacyStatus(null);
		assertFalse(_tracker.isOptedIn());
		assertTrue(until(() -> Config.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, 5000));
	}

	@Test
	public void eventsCarryTheMetricsTheirCallersSet() throws Exception
	{
		// Opted in first, so that every tracked event below is recorded.
		_tracker.setPrivacyStatus(true);
		_screen = new ReaderScreen(null, "Welcome");
		CollectionElement welcome = _screen.element("Welcome");
		CollectionElement more = _screen.element("More Stories");
		// The top-level element serves as the containing collection for the search and banner
		// events.
		CollectionElement top = _screen.collection.getTopLevelElement();
		int from = Analytics.getHits().size();

		// A collection's open is counted once until another one opens.
		CollectionEvents collections = _screen.service(CollectionEvents.class);
		CollectionContext context = _screen.collection.getCurrentEntityViewController().getContext();
		collections.trackOpen(more, context);
		// A second open of the same collection; the assertions below expect a single
		// CollectionOpen hit with an openCount of 1.
		collections.trackOpen(more, context);

		// A second search refines the first; an empty result still shows, with a count of 0.
		SearchEvents search = _screen.service(SearchEvents.class);
		search.setSearchTerm("welcome");
		search.trackSearchExecution(top);
		search.setSearchTerm("tour");
		// The assertions below expect the empty term not to replace "tour". The second execution
		// reports "tour" refining "welcome", and the banner click later carries "tour" as its
		// search term.
		search.setSearchTerm("");
		search.trackSearchExecution(top);
		search.trackEmptySearchViewResults();
		Analytics.Hit empty = awaitHit(from, "SearchResultsView");
		assertEquals(0, empty.data.get("dps.search.resultCount"));
		assertEquals("Search Results", empty.name);
		// Unlike awaitHit, hits does not poll. It relies on the awaitHit above having already
		// waited for the later events.
		Analytics.Hit[] opens = hits(from, "CollectionOpen");
		assertEquals(1, opens.length);
		assertEquals(1, opens[0].data.get("dps.collection.openCount"));
		// Index 1 is the second execution. The index throws if fewer than two executions were
		// recorded.
		Analytics.Hit refined = hits(from, "SearchExecution")[1];
		assertEquals("tour", refined.data.get("dps.search.term"));
		assertEquals("welcome", refined.data.get("dps.search.refining"));

		// A banner click on Welcome inside the top-level collection picks up the last search term
		// as its referral.
		_screen.service(BannerEvents.class).trackClick(welcome, top);
		Analytics.Hit banner = awaitHit(from, "BannerClick");
		assertEquals("Welcome", banner.data.get("dps.banner.title"));
		assertEquals(1, banner.data.get("dps.banner.position"));
		assertEquals(ReferralMetrics.GestureType.CLICK, banner.data.get("dps.referral.gesture"));
		assertEquals("tour", banner.data.get("dps.referral.searchTerm"));

		// Social shares are tracked for articles only.
		ArticleEvents articles = _screen.service(ArticleEvents.class);
		// More Stories is a collection, so only the Welcome share gives a hit. The count of 1
		// confirms this, and the element's name "welcome" is reported, not its title.
		articles.trackSocialShare(more, "Mail");
		articles.trackSocialShare(welcome, "Mail");
		assertEquals("welcome", awaitHit(from, "SocialShare").data.get("dps.article.name"));
		assertEquals(1, count(from, "SocialShare"));

		// Built directly, not from a page: a hyperlink overlay with id "link-1" in the Welcome
		// article, with More Stories as its element.
		OverlayTracker overlay = new OverlayTracker(new HyperlinkOverlay("link-1"), (Article) welcome.getContentElement(), more);
		// Passing true is reported as the "Auto Play" engagement, as asserted below.
		overlay.trackStart(true);
		overlay.trackUrlClick("http://localhost:8080/privacy.html", AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
		Analytics.Hit start = awaitHit(from, "OverlayStart");
		assertEquals("link-1", start.data.get("dps.overlay.id"));
		assertEquals("Auto Play", start.data.get("dps.overlay.engagement"));
		assertEquals("Welcome", start.data.get("dps.article.title"));
		Analytics.Hit link = awaitHit(from, "URLClick");
		assertEquals("http://localhost:8080/privacy.html", link.data.get("dps.rich.url"));
		// The destination is stored as a value whose text is compared, so IN_APP_VIEWER must print
		// as "InAppViewer".
		assertEquals("InAppViewer", link.data.get("dps.rich.destination").toString());
		assertEquals("link-1", link.data.get("dps.overlay.id"));
	}

	/**
	 * Returns every match after the first `from` hits, in recorded order. A hit whose "dps.state"
	 * key is present but null matches no name here.
	 */
	private static Analytics.Hit[] hits(int from, String name)
	{
		return Analytics.getHits().subList(from, Analytics.getHits().size()).stream()
				.filter(hit -> name.equals(hit.data.containsKey("dps.state") ? hit.data.get("dps.state") : hit.name)).toArray(Analytics.Hit[]::new);
	}

	private static int count(int from, String name)
	{
		return hits(from, name).length;
	}

	/**
	 * Changes the tracker's own SettingsService in place through its private fields, so the
	 * tracker sees the change without a reload. With null the dialog setting is removed; otherwise
	 * it is stored as the given string.
	 */
	private void publishedBuild(String showOptInDialog) throws Exception
	{
		SettingsService settings = _tracker._settingsService;
		Field preview = SettingsService.class.getDeclaredField("_isPreview");
		preview.setAccessible(true);
		// False marks the build as published rather than a preview.
		preview.set(settings, false);
		Field map = SettingsService.class.getDeclaredField("_settings");
		map.setAccessible(true);
		@SuppressWarnings("unchecked") Map<String, Object> values = (Map<String, Object>) map.get(settings);
		if (showOptInDialog == null)
		{
			values.remove("Analytics/ShowOptInDialog");
		}
		else
		{
			values.put("Analytics/ShowOptInDialog", showOptInDialog);
		}
	}
}
