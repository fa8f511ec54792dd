/*
 * Drives CollectionActivity for the sample project through the Screen helper. The first test goes
 * from the splash to the three top-level cards, through the drawer, a sub-collection and an
 * article, and presses back until the activity finishes. The second stops the server before the
 * screen is built and expects the load error text on screen, the activity still running and a
 * logged NETWORK_UNAVAILABLE DistributionException.
 */
package com.pelsania.xom.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.collectionview.controller.ArticleViewController;
import com.pelsania.xom.collectionview.pinning.PinView;
import com.pelsania.xom.collectionview.view.CollectionDrawerLayout;
import com.pelsania.xom.collectionview.view.SplashScreenView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The collection screen shows the project's publication and its top-level collection. */
@RunWith(RobolectricTestRunner.class)
public class CollectionScreenTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	@Test
	public void projectOpensOnItsTopLevelCollectionWhoseCardsOpenTheirContent()
	{
		// An explicit intent for CollectionActivity; splashAtStart is recorded after create and
		// before the activity resumes.
		Screen screen = new Screen(new Intent(MainApplication.getApplication(), CollectionActivity.class));
		assertTrue("splash while loading", screen.splashAtStart);
		// Waits up to 30 s for three cards, comparing only the first line of each card's text.
		assertEquals(Arrays.asList("Welcome", "Guided Tour", "More Stories"), screen.awaitCards(3));
		assertEquals(null, Screen.find(screen.root(), SplashScreenView.class));
		Toolbar toolbar = (Toolbar) screen.root().findViewById(R.id.toolbar);
		assertEquals("Sample Publication", toolbar.getTitle().toString());
		ListView drawer = (ListView) screen.root().findViewById(R.id.drawerList);
		// The drawer list has three entries, and "More Stories" is the third.
		assertEquals(3, drawer.getAdapter().getCount());
		assertEquals("More Stories", drawer.getAdapter().getItem(2));

		((CollectionDrawerLayout) Screen.find(screen.root(), CollectionDrawerLayout.class)).openDrawer(GravityCompat.START, false);
		// Back is pressed while the drawer is open, without animation.
		screen.activity.get().onBackPressed();
		// An off-screen 480x800 target the decor view is drawn into on each poll; its size only
		// has to be big enough to draw into.
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
		assertTrue("back closes the drawer first", Screen.until(() ->
		{
			screen.root().draw(canvas);  // drives the drawer's slide, as frames do
			return !screen.activity.get().getHudViewController().isDrawerOpen();
		}, 5000));
		// The back press was used up by the drawer, so the activity keeps running.
		assertFalse(screen.activity.get().isFinishing());

		screen.tap("More Stories");
		assertEquals(Arrays.asList("Welcome", "Premium Story"), screen.awaitCards(2));
		assertEquals("More Stories", toolbar.getTitle().toString());
		// Inside a sub-collection the pin button has to sit fully below the toolbar.
		assertTrue("pin button below the toolbar", screen.belowToolbar(Screen.find(screen.root(), PinView.class)));
		screen.activity.get().onBackPressed();
		// Back from the sub-collection restores the three top cards and the publication title.
		assertEquals(3, screen.awaitCards(3).size());
		assertEquals("Sample Publication", toolbar.getTitle().toString());

		screen.tap("Welcome");
		// Tapping an article card makes an ArticleViewController current and puts its title in the
		// toolbar.
		assertTrue(screen.controller().getCurrentEntityViewController() instanceof ArticleViewController);
		assertEquals("Welcome", toolbar.getTitle().toString());
		screen.activity.get().onBackPressed();
		assertEquals(3, screen.awaitCards(3).size());
		// A back press on the top-level collection finishes the activity.
		screen.activity.get().onBackPressed();
		assertTrue(screen.activity.get().isFinishing());
		screen.close();
	}

	@Test
	public void unreachableServerWithNothingStoredFailsWithItsDistributionException()
	{
		// Stopping the server first means the load has neither the network nor stored content to
		// fall back on.
		serverRule.server.stop();
		// A null intent leaves Robolectric to build the activity's default intent.
		Screen screen = new Screen(null);
		String error = screen.activity.get().getString(R.string.collection_load_error);
		assertTrue("error on the splash", Screen.until(() -> screen.shown().contains(error), 30000));
		assertFalse(screen.activity.get().isFinishing());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			// A single log line must carry both the "Could not load" text and the exception's
			// text; |= keeps a match found in any earlier line.
			logged |= item.msg.contains("Could not load") && item.msg.contains("DistributionException[NETWORK_UNAVAILABLE, temporary]");
		}
		assertTrue("load failed with its DistributionException", logged);
		screen.close();
	}
}
