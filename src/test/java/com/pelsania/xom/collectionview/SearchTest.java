/*
 * Runs searches from the HUD of the sample project and checks both the results screen and the
 * analytics hits the search records. search opens the top-level screen, submits the query through
 * the toolbar's SearchView and takes the intent the activity starts. It then closes that screen
 * and opens a new Screen with the intent. Each test counts the hits that exist first, so the hit
 * lookups only look at hits added after that point.
 */
package com.pelsania.xom.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.adobe.mobile.Analytics;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.analytics.ReaderScreen;
import com.pelsania.xom.collectionview.controller.BrowseViewController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/** A search from the HUD shows its results as a collection; no results end in their message and event. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	/** Searches from the top-level screen's toolbar; returns the results screen the search opens. */
	private static Screen search(String query)
	{
		Screen screen = new Screen(null);
		screen.awaitCards(3);
		// Set before the query is submitted, so it applies to the events the search sends.
		screen.activity.get()._usageTracker.setPrivacyStatus(true);
		Toolbar toolbar = (Toolbar) screen.root().findViewById(R.id.toolbar);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.hudSearch));
		// Passing true submits the query as well as setting it.
		searchView.setQuery(query, true);
		Intent results = shadowOf(screen.activity.get()).getNextStartedActivity();
		// The first screen is closed before the results screen is built, so the static DAO fields
		// it set are cleared first.
		screen.close();
		return new Screen(results);
	}

	private static Analytics.Hit searchHit(int from)
	{
		// A one-element array lets the lambda store the hit it finds.
		Analytics.Hit[] hit = { null };
		Screen.until(() ->
		{
			for (Analytics.Hit h : Analytics.getHits().subList(from, Analytics.getHits().size()))
			{
				// Keeps the last SearchResultsView hit in the range, so later hits replace earlier
				// ones.
				hit[0] = "SearchResultsView".equals(h.data.get("dps.state")) ? h : hit[0];
			}
			return hit[0] != null;
		}, 10000);
		// A wait that timed out is reported here as a missing search event.
		assertTrue("search event", hit[0] != null);
		return hit[0];
	}

	@Test
	public void searchFromTheHudShowsItsResultsAsACollection()
	{
		int from = Analytics.getHits().size();
		// Only the title "Guided Tour" holds the word: the server replacement searches the publication's content
		Screen results = search("tour");
		assertEquals("tour", ReaderScreen.awaitHit(from, "SearchExecution").data.get("dps.search.term"));
		assertEquals(Collections.singletonList("Guided Tour"), results.awaitCards(1));
		assertTrue(((BrowseViewController) results.controller().getCurrentEntityViewController()).getCollection().isSearch());
		// One result card has to match a resultCount of 1 on the results hit.
		assertEquals(1, searchHit(from).data.get("dps.search.resultCount"));
		results.close();
	}

	@Test
	public void searchWithoutResultsEndsInNoResultsAndTheEmptySearchEvent()
	{
		int from = Analytics.getHits().size();
		Screen results = search("nothing");
		String message = results.activity.get().getString(R.string.collection_search_no_results);
		assertTrue(Screen.until(() -> results.shown().contains(message), 30000));
		// With no results, the results hit still arrives and carries a count of 0.
		assertEquals(0, searchHit(from).data.get("dps.search.resultCount"));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			// The failure has to show up in the log as the no-results ModelObjectException.
			logged |= item.msg.contains("ModelObjectException[SEARCH_COLLECTION_NO_RESULTS]");
		}
		assertTrue("failed with SEARCH_COLLECTION_NO_RESULTS", logged);
		results.close();
	}
}
