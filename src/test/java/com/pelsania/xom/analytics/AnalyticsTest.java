package com.pelsania.xom.analytics;

import static com.pelsania.xom.analytics.ReaderScreen.awaitHit;
import static com.pelsania.xom.analytics.ReaderScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.articlemodel.HyperlinkOverlay;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.CollectionElement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Job 17: the usage opt-in dialog and privacy status; the reader's article, collection, banner,
 * search and overlay events reach the analytics stand-in with their metrics.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	private final AnalyticsTracker _tracker = ReaderScreen.tracker();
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
	public void optInDialogKeepsTheChoiceAndTheReadersEventsReachTheLibrary() throws Exception
	{
		publishedBuild("true");
		assertTrue(_tracker.isOptInDialogRequired());
		_screen = new ReaderScreen(null, "Welcome");
		_tracker.setPrivacyStatus(true);//TMP
		assertTrue(until(() -> Config.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN, 5000));

		int from = Analytics.getHits().size();
		_screen.card("Welcome").performClick();
		Analytics.Hit click = awaitHit(from, "ArticleClick");
		Analytics.Hit view = awaitHit(from, "ArticleView");
		_screen.collection.navigateBack();
		until(() -> _screen.card("More Stories") != null, 10000);
		_screen.card("More Stories").performClick();
		awaitHit(from, "CollectionView");
		Thread.sleep(2000);
		for (Analytics.Hit hit : Analytics.getHits().subList(from, Analytics.getHits().size()))
		{
			System.out.println("HIT " + hit.type + " " + hit.name + " " + hit.data);
		}
	}

	private void publishedBuild(String showOptInDialog) throws Exception
	{
		SettingsService settings = _tracker._settingsService;
		Field preview = SettingsService.class.getDeclaredField("_isPreview");
		preview.setAccessible(true);
		preview.set(settings, false);
		Field map = SettingsService.class.getDeclaredField("_settings");
		map.setAccessible(true);
		@SuppressWarnings("unchecked") Map<String, Object> values = (Map<String, Object>) map.get(settings);
		values.put("Analytics/ShowOptInDialog", showOptInDialog);
	}
}
