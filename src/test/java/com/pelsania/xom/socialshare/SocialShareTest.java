/*
 * Checks the chooser built by the reader's Share action and the analytics hits recorded for the
 * app picked from it, using ReaderScreen to open the reader and wait for hits. installApps
 * registers ACTION_SEND text/plain activities with the shadow package manager, so the chooser
 * offers an intent for each of those apps. The first test opens an article, triggers Share from
 * the toolbar menu and reads the chooser that was started, then fires the chooser's result
 * IntentSender with a chosen component. The second test calls SocialShareService directly, taken
 * from CollectionActivity's private field, for channel names, collection text and tweet text.
 * tearDown closes the screen that each test opened.
 */
package com.pelsania.xom.socialshare;

import static com.pelsania.xom.analytics.ReaderScreen.awaitHit;
import static com.pelsania.xom.analytics.ReaderScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;

import com.adobe.mobile.Analytics;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.analytics.ReaderScreen;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.Article;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The HUD's Share builds SocialShareService's chooser, each app with its own text, and the
 * app the reader picks is reported to analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest
{
	private static final String LINK = "http://localhost:8080/share/welcome";

	@Rule public ServerRule serverRule = new ServerRule();
	private ReaderScreen _screen;

	@After
	public void tearDown()
	{
		if (_screen != null)
		{
			_screen.close();
		}
	}

	@Test
	public void sharingAnArticleGivesEachAppItsTextAndReportsTheChosenOne() throws Exception
	{
		// Analytics opt-in is set first so the share produces a hit.
		ReaderScreen.tracker().setPrivacyStatus(true);
		installApps("com.example.notes/.NoteActivity", "com.facebook.katana/.ShareActivity", "com.twitter.android/.ComposerActivity",
				"com.twitter.android/.DMActivity", "com.google.android.gm/.ComposeActivity");
		_screen = new ReaderScreen(null, "Welcome");
		_screen.card("Welcome").performClick();
		// Waits up to 10 s for the current element to be an Article before sharing.
		assertTrue(until(() -> _screen.collection.getCurrentEntityViewController().getCollectionElement().getContentElement() instanceof Article, 10000));

		Intent chooser = share();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// Intents are keyed by short class name, and the chooser's own intent is added last. Five
		// keys means there is one intent for each installed app and no repeat.
		Map<String, Intent> apps = new LinkedHashMap<>();
		for (Parcelable app : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
		{
			apps.put(((Intent) app).getComponent().getShortClassName(), (Intent) app);
		}
		Intent last = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		apps.put(last.getComponent().getShortClassName(), last);
		// Other apps go after the known social ones; the last becomes the chooser's own intent.
		assertEquals(5, apps.size());
		assertEquals(".NoteActivity", last.getComponent().getShortClassName());

		// Facebook gets only the link, while Twitter's composer and the other app get the title
		// followed by the link.
		assertEquals(LINK, apps.get(".ShareActivity").getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Welcome " + LINK, apps.get(".ComposerActivity").getStringExtra(Intent.EXTRA_TEXT));
		// The second Twitter activity comes as a LabeledIntent under its own label.
		assertEquals("Direct Message", ((LabeledIntent) apps.get(".DMActivity")).getNonLocalizedLabel());
		assertEquals("Welcome " + LINK, apps.get(".NoteActivity").getStringExtra(Intent.EXTRA_TEXT));
		Intent mail = apps.get(".ComposeActivity");
		assertEquals("text/html", mail.getType());
		assertEquals("Welcome", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Welcome") && body.contains("Read more") && body.contains("Sent via "));

		// The hit count before the choice, so awaitHit looks only at hits that come after it.
		int from = Analytics.getHits().size();
		// Sending the result IntentSender with EXTRA_CHOSEN_COMPONENT stands in for the system
		// chooser reporting the reader's pick, here Twitter's composer.
		IntentSender chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
		chosen.sendIntent(MainApplication.getApplication(), 0,
				new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity")), null, null);
		shadowOf(Looper.getMainLooper()).idle();
		Analytics.Hit hit = awaitHit(from, "SocialShare");
		assertEquals("Twitter", hit.data.get("dps.social.channel"));
		assertEquals("Welcome", hit.data.get("dps.article.title"));
		assertEquals("sample-project", hit.data.get("dps.app.projectId"));
	}

	@Test
	public void eachChosenAppIsReportedUnderItsChannelAndCollectionsAreNot() throws Exception
	{
		ReaderScreen.tracker().setPrivacyStatus(true);
		_screen = new ReaderScreen(null, "Welcome");
		Field field = CollectionActivity.class.getDeclaredField("_socialShareService");
		field.setAccessible(true);
		SocialShareService service = (SocialShareService) field.get(_screen.activity.get());
		CollectionElement welcome = _screen.element("Welcome");
		CollectionElement more = _screen.element("More Stories");

		// A collection gets the generic text (it has no link) but is not reported.
		installApps("com.example.notes/.NoteActivity");
		Intent chooser = service.getShareIntent(_screen.activity.get(), more, "test");
		// A collection has no link, so its text is the title followed by a trailing space.
		assertEquals("More Stories ", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		int from = Analytics.getHits().size();
		// A collection still gets a channel name back. Neither it nor the null component (reported
		// as "unknown") adds a hit to the list checked below, which holds only the last three
		// calls.
		assertEquals("Facebook", service.sendAnalytics(new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity"), more));
		assertEquals("unknown", service.sendAnalytics(null, welcome));
		assertEquals("Mail", service.sendAnalytics(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity"), welcome));
		assertEquals("CopyToPasteboard", service.sendAnalytics(new ComponentName("com.google.android.apps.docs",
				"com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity"), welcome));
		// An app outside the known channels is reported under its package name.
		assertEquals("com.example.notes", service.sendAnalytics(new ComponentName("com.example.notes", "com.example.notes.NoteActivity"), welcome));
		assertTrue(until(() -> Analytics.getHits().size() >= from + 3, 5000));
		List<Object> channels = new ArrayList<>();
		for (Analytics.Hit hit : Analytics.getHits().subList(from, Analytics.getHits().size()))
		{
			channels.add(hit.data.get("dps.social.channel"));
		}
		assertEquals("[Mail, CopyToPasteboard, com.example.notes]", channels.toString());

		// A title too long for a tweet, without a short title, is cut to 115 characters and an ellipsis.
		String title = String.join("", Collections.nCopies(12, "Long title"));
		// The title is 12 copies of a 10-character string, 120 characters, and no short title is
		// passed. The result keeps 115 characters, then the ellipsis, a space and the link.
		welcome.getContentElement().getDescriptor().title = title;
		assertEquals(title.substring(0, 115) + "\u2026 " + LINK, service.getTwitterText(welcome.getContentElement(), null));
	}

	private Intent share()
	{
		Toolbar toolbar = (Toolbar) _screen.activity.get().findViewById(R.id.toolbar);
		// performIdentifierAction returns true only when the Share item was handled.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.hudShare, 0));
		return shadowOf(_screen.activity.get()).getNextStartedActivity();
	}

	/** Apps that take shared text, each "package/.Activity". */
	private static void installApps(String... apps) throws Exception
	{
		ShadowPackageManager packages = shadowOf(MainApplication.getApplication().getPackageManager());
		for (String app : apps)
		{
			// unflattenFromString expands a leading dot with the package name, so
			// com.example.notes/.NoteActivity becomes com.example.notes.NoteActivity.
			ComponentName name = ComponentName.unflattenFromString(app);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("text/plain");
			// Each activity is registered with a SEND filter for text/plain in the default
			// category, so queries for shared text find it.
			packages.addActivityIfNotPresent(name);
			packages.addIntentFilterForActivity(name, filter);
		}
	}
}
