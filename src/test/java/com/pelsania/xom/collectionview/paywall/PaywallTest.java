/*
 * Drives the collection screen under Robolectric against the content server that ServerRule
 * starts. Each test opens a restricted article or collection until the paywall dialog shows, then
 * acts on it through the sign-in form, the web sign-in page, Buy, sign-out or the pin manager.
 * Every test reaches the screen through openScreen, which also injects the app's services into
 * _app so assertions can read sign-in and entitlement state. Helpers find the paywall, forms and
 * cards through the activity's fragment manager and current page. Main-looper work only moves when
 * a test idles it, which until does in small steps while polling a condition against a wall-clock
 * limit.
 */
package com.pelsania.xom.collectionview.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.analytics.ReaderScreen;
import com.pelsania.xom.auth.NativeAuthenticationFragment;
import com.pelsania.xom.auth.WebViewAuthenticationFragment;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.collectionview.controller.ArticleViewController;
import com.pelsania.xom.collectionview.controller.BrowseViewController;
import com.pelsania.xom.collectionview.controller.CollectionViewController;
import com.pelsania.xom.collectionview.controller.LoadAt;
import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.collectionview.view.EntityView;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.FilteredCollection.PinState;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.stubs.ContentServer;
import com.pelsania.xom.stubs.billing.BillingClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Restricted content shows the paywall; signing in (form or web page) against the entitlement
 * service or an entitlement closes it, buying stays unpaid, signing out restarts the screen at the top;
 * Buy shows the product's offer, and the articles dwelt on are metered.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest
{
	/**
	 * Product id checked for entitlement and billing, and written into the copied collection JSON
	 * to restrict More Stories to it.
	 */
	static final String PREMIUM = "com.pelsania.xom.sample.premium";

	/**
	 * Tests that change content replace serverRule.server with another ContentServer on the same
	 * port, stopping the old one first so the port is free.
	 */
	@Rule public ServerRule serverRule = new ServerRule();
	/**
	 * Null until openScreen builds the activity; the first test replaces it with the restarted
	 * activity, and close tears down whichever is current.
	 */
	private ActivityController<CollectionActivity> _activity;
	/** The app's services, as the paywall gets them. */
	private final PaywallDialogFragment _app = new PaywallDialogFragment();

	/**
	 * The paid flag is set through a static call on BillingClient, so a true set by one test would
	 * carry into the next unless reset here. The activity is still null when a test failed before
	 * openScreen.
	 */
	@After
	public void close()
	{
		BillingClient.setPurchasedForTest(PREMIUM, false);
		if (_activity != null)
		{
			_activity.pause().stop().destroy();
		}
	}

	@Test
	public void premiumStoryShowsPaywallThatSigningInOpensAndSignOutRestartsAtTheTop()
	{
		PaywallView paywall = openPremium();
		assertEquals("Premium Story", text(paywall, R.id.paywallTitle));
		assertEquals(View.VISIBLE, paywall.findViewById(R.id.paywallSignInButton).getVisibility());
		// The offers on the article's product, refreshed as the paywall opens, show on Buy.
		assertTrue("offer", until(() -> "Buy Premium Story for $0.99".equals(text(paywall, R.id.paywallBuyButton)), 10000));

		// The billing stand-in answers unpaid: the paywall stays and says so.
		paywall.findViewById(R.id.paywallBuyButton).performClick();
		// The expected text is read from the app's resources, so the check follows any change of
		// wording.
		String unpaid = _activity.get().getString(R.string.paywall_not_purchased);
		assertTrue(until(() -> unpaid.equals(text(paywall, R.id.paywallMessage)), 10000));
		assertNotNull(paywall());
		// Buying without payment must leave the product unentitled.
		assertFalse(_app._entitlementService.isEntitled(PREMIUM));

		NativeAuthenticationFragment form = openForm(paywall);
		signIn(form, "reader@example.com", "sample-password");
		// Sign-in finishes only as the looper is idled, so the check polls until both the paywall
		// and the form's dialog are gone.
		assertTrue("paywall closes", until(() -> paywall() == null && form.getDialog() == null, 10000));
		assertTrue(_app._authenticationModel.isSignedIn());
		// This toolbar belongs to the first activity and is only valid until the restart below.
		Toolbar toolbar = (Toolbar) _activity.get().findViewById(R.id.toolbar);
		assertTrue("sign out shown at once", until(() -> toolbar.getMenu().findItem(R.id.hudSignOut).isVisible(), 10000));
		assertTrue("entitlements refreshed", until(() -> _app._entitlementService.isEntitled(PREMIUM), 10000));
		card("Premium Story").performClick();
		// With the entitlement, the same card now opens an article page instead of the paywall.
		assertTrue(controller().getCurrentEntityViewController() instanceof ArticleViewController);
		// performIdentifierAction returns true when the menu item's action ran.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.hudSignOut, 0));
		// Peeking waits for the started activity without taking it from the shadow's queue;
		// getNextStartedActivity then takes it.
		assertTrue(until(() -> Shadows.shadowOf(MainApplication.getApplication()).peekNextStartedActivity() != null, 10000));
		Intent restart = Shadows.shadowOf(MainApplication.getApplication()).getNextStartedActivity();
		assertFalse(_app._authenticationModel.isSignedIn());
		assertTrue(until(() -> !_app._entitlementService.isEntitled(PREMIUM), 10000));
		assertEquals(CollectionActivity.class.getName(), restart.getComponent().getClassName());
		// The bit test checks that the restart clears the task rather than stacking on the old
		// screen.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, ((LoadAt) restart.getSerializableExtra("load_at")).getType());
		// The old activity is torn down before the restart intent is built into a new one, as a
		// cleared task would be.
		_activity.pause().stop().destroy();
		_activity = Robolectric.buildActivity(CollectionActivity.class, restart).setup();
		assertTrue("restarted at the top", until(() -> card("More Stories") != null, 30000));
		assertEquals(Arrays.asList("Welcome", "Guided Tour", "More Stories"), cards());
		// The local toolbar belongs to the destroyed activity, so the new activity's toolbar is
		// looked up.
		assertFalse(toolbar(_activity).getMenu().findItem(R.id.hudSignOut).isVisible());
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowTheirErrorsAndKeepFormAndPaywall()
	{
		NativeAuthenticationFragment form = openForm(openPremium());
		EditText username = (EditText) form.getView().findViewById(R.id.xom_auth_username);
		EditText password = (EditText) form.getView().findViewById(R.id.xom_auth_password);
		// With both fields empty, one tap sets an error on each.
		form.getView().findViewById(R.id.xom_auth_sign_in).performClick();
		assertNotNull(username.getError());
		assertNotNull(password.getError());
		username.setText("reader@example.com");
		assertNull("typing clears the field's error", username.getError());
		assertNotNull(password.getError());

		// A wrong password reaches the service and is refused with the general sign-in error, not
		// the temporary one that an unreachable service gives.
		signIn(form, "reader@example.com", "wrong-password");
		String refused = _activity.get().getString(R.string.auth_signin_error);
		assertTrue(until(() -> refused.equals(text(form.getView(), R.id.xom_auth_error)), 10000));
		// The form and the paywall both stay open for another try.
		assertNotNull(form.getDialog());
		assertNotNull(paywall());
		assertFalse(_app._authenticationModel.isSignedIn());
	}

	@Test
	public void unreachableEntitlementServiceShowsTheTemporaryError()
	{
		NativeAuthenticationFragment form = openForm(openPremium());
		// The server stops only after the form has opened, so the paywall and the form load
		// normally and only the sign-in request fails.
		serverRule.server.stop();
		signIn(form, "reader@example.com", "sample-password");
		String temporary = _activity.get().getString(R.string.auth_signin_error_temporary);
		assertTrue(until(() -> temporary.equals(text(form.getView(), R.id.xom_auth_error)), 10000));
		assertNotNull(paywall());
		assertFalse(_app._authenticationModel.isSignedIn());
	}

	@Test
	public void onlyAnEntitlementToTheContentsProductClosesThePaywall()
	{
		PaywallView paywall = openPremium();
		// An entitlement to a different product must not close the paywall; idle runs the
		// resulting updates before the check.
		_app._entitlementService.addPurchasedProduct("com.pelsania.xom.sample.other");
		idle();
		assertNotNull(paywall());
		// Only the test may mark a purchase as paid; then Buy entitles the user.
		BillingClient.setPurchasedForTest(PREMIUM, true);
		// With the flag set, Buy entitles the user without any sign-in.
		paywall.findViewById(R.id.paywallBuyButton).performClick();
		assertTrue(until(() -> paywall() == null, 10000));
		assertTrue(_app._entitlementService.isEntitled(PREMIUM));
		assertFalse(_app._authenticationModel.isSignedIn());
	}

	@Test
	public void webSignInTakesTheCallbacksTokenAndAnErrorCallbackClosesOnlyThePage() throws Exception
	{
		openPremium();
		WebView page = openWebForm();
		// The page is loaded from the entitlement endpoint with the project id, the app id and an
		// encoded callback URL in its query.
		String url = Shadows.shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://localhost:8080/entitlement/webSignIn?projectId=sample-project&appId=com.pelsania.xom&"));
		assertTrue(url, url.contains("callback=dps%3A%2F%2Fauthentication%2F"));
		// A callback with an empty token and an error message closes only the web page; the
		// paywall stays and the user stays signed out.
		callback(page, "dps://authentication/?authorizationToken=&emailAddress=x&errorMessage=Sign-in%20refused");
		assertNull(webForm());
		assertNotNull(paywall());
		assertFalse(_app._authenticationModel.isSignedIn());

		// What the page does: post the credentials, then call the callback with the token.
		HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8080/entitlement/signInWithCredentials").openConnection();
		// setDoOutput makes the connection send the form body as a POST.
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream())
		{
			out.write("emailAddress=reader@example.com&password=sample-password&appId=com.pelsania.xom".getBytes(StandardCharsets.UTF_8));
		}
		// The begin-of-input delimiter makes Scanner return the whole response as one token; the
		// regex takes the text inside the authToken element.
		Matcher token = Pattern.compile("<authToken>([^<]*)</authToken>").matcher(new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertTrue(token.find());
		// The error callback closed the first page, so a new one is opened; the e-mail address is
		// percent-encoded as a query value.
		callback(openWebForm(), "dps://authentication/?authorizationToken=" + token.group(1) + "&emailAddress=reader%40example.com&errorMessage=");
		assertTrue(until(() -> paywall() == null && webForm() == null, 10000));
		assertTrue(_app._authenticationModel.isSignedIn());
		assertTrue(until(() -> _app._entitlementService.isEntitled(PREMIUM), 10000));
	}

	@Test
	public void aRestrictedCollectionsPaywallClosesOnSignInAndSigningOutUnpinsIt() throws Exception
	{
		// "More Stories" made restricted to the premium product
		Path content = Files.createTempDirectory("content");
		// Files.walk lists each directory before its contents, so copying a directory entry
		// creates it empty before its files are copied in.
		Path from = new File("stubs/content").toPath();
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				// The source root maps to the temp directory itself, which already exists;
				// REPLACE_EXISTING lets that copy succeed while it is still empty.
				Files.copy(file, content.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path more = content.resolve("delivery/publication/sample-project/collection/more/index.json");
		// The replace relies on the title line being formatted exactly so; if the text does not
		// match, nothing is restricted and the paywall wait fails.
		Files.write(more, new String(Files.readAllBytes(more), StandardCharsets.UTF_8).replace("\"title\": \"More Stories\",",
				"\"title\": \"More Stories\", \"productIds\": [\"" + PREMIUM + "\"],").getBytes(StandardCharsets.UTF_8));
		// The old server is stopped first so the new one, serving the edited copy, can take the
		// same port.
		serverRule.server.stop();
		serverRule.server = new ContentServer(content.toFile(), 8080).start();

		openScreen();
		card("More Stories").performClick();
		assertTrue("paywall", until(() -> paywall() != null, 10000));
		assertEquals("More Stories", text(paywall(), R.id.paywallTitle));
		signIn(openForm(paywall()), "reader@example.com", "sample-password");
		assertTrue(until(() -> paywall() == null && _app._entitlementService.isEntitled(PREMIUM), 10000));
		// Entitled now, the same card opens the collection, whose first card is Welcome.
		card("More Stories").performClick();
		assertTrue(until(() -> card("Welcome") != null, 30000));
		CollectionElement element = controller().getCurrentEntityViewController().getCollectionElement();
		FilteredCollection collection = (FilteredCollection) element.getContentElement();
		// The collection is pinned through the app's PinManager directly, and waitForCompletion
		// returns when that pin operation ends.
		MainApplication.getApplication().getApplicationGraph().get(PinManager.class).pinCollection(element, collection).waitForCompletion();
		assertTrue(collection.isPinStateSet(PinState.PINNED));

		// Signing out must unpin it, because the collection needs the product the user loses.
		assertTrue(toolbar(_activity).getMenu().performIdentifierAction(R.id.hudSignOut, 0));
		assertTrue("unpinned", until(() -> collection.isPinStateSet(PinState.NONE), 10000));
	}

	@Test
	public void dwellingOnAnArticleReportsItsPreview()
	{
		MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class).setPrivacyStatus(true);
		// Hits are counted from the current size, so hits recorded earlier are not matched.
		int from = Analytics.getHits().size();
		openScreen();
		// Advancing the main looper's clock by the dwell time runs the dwell manager's delayed
		// work without real waiting; the article it reports is Welcome, shown first.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MeteringDwellManager.DWELL_TIME_MS));
		Analytics.Hit preview = ReaderScreen.awaitHit(from, "ArticlePreview");
		assertEquals("Welcome", preview.data.get("dps.article.title"));
		assertEquals(5.0, preview.data.get("dps.metered.dwellTime"));
		assertEquals(1, preview.data.get("dps.metered.consumed"));
	}

	private void openScreen()
	{
		// Set before the activity is built, so it opens the sample project's publication.
		PreferenceManager.getDefaultSharedPreferences(MainApplication.getApplication()).edit()
				.putString("PreflightPublication", "sample-project").commit();
		_activity = Robolectric.buildActivity(CollectionActivity.class,
				new Intent(MainApplication.getApplication(), CollectionActivity.class)).setup();
		// Injection runs after setup, filling _app's fields from the app's application graph.
		MainApplication.getApplication().getApplicationGraph().inject(_app);
		// More Stories is on the top-level page; its card showing means that page has loaded.
		assertTrue(until(() -> card("More Stories") != null, 30000));
	}

	/** Opens the collection screen, "More Stories" and its "Premium Story"; the paywall shown. */
	private PaywallView openPremium()
	{
		openScreen();
		card("More Stories").performClick();
		assertTrue("page 2", until(() -> card("Premium Story") != null, 30000));
		card("Premium Story").performClick();
		assertTrue("paywall", until(() -> paywall() != null, 10000));
		return paywall();
	}

	private PaywallView paywall()
	{
		// Null when the fragment is absent or its dialog is not created or already gone; otherwise
		// the paywall is the parent view of its title.
		DialogFragment dialog = (DialogFragment) _activity.get().getFragmentManager().findFragmentByTag("PaywallDialog");
		return dialog == null || dialog.getDialog() == null ? null
				: (PaywallView) dialog.getDialog().findViewById(R.id.paywallTitle).getParent();
	}

	private NativeAuthenticationFragment openForm(PaywallView paywall)
	{
		paywall.findViewById(R.id.paywallSignInButton).performClick();
		// Idling runs the pending fragment transaction, so the form can be found by its tag.
		idle();
		return (NativeAuthenticationFragment) _activity.get().getFragmentManager().findFragmentByTag(NativeAuthenticationFragment.TAG);
	}

	/**
	 * Fills both fields and taps sign-in; the result arrives later, so callers poll for it.
	 */
	private static void signIn(NativeAuthenticationFragment form, String username, String password)
	{
		((EditText) form.getView().findViewById(R.id.xom_auth_username)).setText(username);
		((EditText) form.getView().findViewById(R.id.xom_auth_password)).setText(password);
		form.getView().findViewById(R.id.xom_auth_sign_in).performClick();
	}

	private WebViewAuthenticationFragment webForm()
	{
		return (WebViewAuthenticationFragment) _activity.get().getFragmentManager().findFragmentByTag("WebViewAuthenticationFragment");
	}

	private WebView openWebForm()
	{
		WebViewAuthenticationFragment.showAuthenticationDialog(_activity.get());
		// Idling runs the fragment transaction that shows the dialog, so webForm can find it and
		// its web view.
		idle();
		return (WebView) webForm().getView().findViewById(R.id.xom_viewer_webview);
	}

	/** The page's redirect to the callback URL, as the web view hands it to the fragment. */
	private static void callback(WebView page, String url)
	{
		// The client is asked directly, as the web view would ask on a redirect; it must answer
		// false, and idle then runs any main-looper work its handling queued.
		assertFalse(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
		idle();
	}

	private CollectionViewController controller()
	{
		return _activity.get().getCollectionViewController();
	}

	private static Toolbar toolbar(ActivityController<CollectionActivity> activity)
	{
		return (Toolbar) activity.get().findViewById(R.id.toolbar);
	}

	private java.util.List<String> cards()
	{
		java.util.List<String> titles = new java.util.ArrayList<>();
		EntityView view = (EntityView) controller().getCurrentEntityViewController().getView();
		for (int i = 0; i < view.getCardCount(); i++)
		{
			// The card text starts with the title line; only that first line is kept.
			titles.add(((TextView) view.getCard(i).findViewById(R.id.cardText)).getText().toString().split("\n")[0]);
		}
		return titles;
	}

	private View card(String title)
	{
		// On any other page, such as an open article, there are no cards to search, and null lets
		// callers keep polling.
		if (!(controller().getCurrentEntityViewController() instanceof BrowseViewController))
		{
			return null;
		}
		EntityView view = (EntityView) controller().getCurrentEntityViewController().getView();
		for (int i = 0; i < view.getCardCount(); i++)
		{
			// Matching the title plus a newline needs the whole first line to equal the title, so
			// Welcome would not match a card titled Welcome Back.
			if (((TextView) view.getCard(i).findViewById(R.id.cardText)).getText().toString().startsWith(title + "\n"))
			{
				return view.getCard(i);
			}
		}
		return null;
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void idle()
	{
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean until(Callable<Boolean> condition, long millis)
	{
		// The limit is wall-clock time, while each loop advances the looper's own clock by 20 ms,
		// so delayed tasks come due faster than real time.
		long end = System.currentTimeMillis() + millis;
		try
		{
			while (true)
			{
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				// The condition is checked after each idle, so it is checked at least once even
				// with a zero limit.
				if (condition.call())
				{
					return true;
				}
				if (System.currentTimeMillis() > end)
				{
					// A timeout returns false rather than failing, so each caller's assertTrue
					// reports it with its own message.
					return false;
				}
				// The short real sleep lets background threads progress between polls.
				Thread.sleep(10);
			}
		}
		catch (Exception e)
		{
			// Conditions may throw; any exception fails the test with that exception as its cause.
			throw new AssertionError(e);
		}
	}
}
