/*
 * Robolectric tests of how content purging, prefetching and screen downloads interact on the
 * collection screen opened by PinScreen. Each test opens the screen into the shared _screen field,
 * which the @After method closes. Managers come from PinScreen.get, and PinScreen.until polls a
 * condition up to a timeout in milliseconds. The purge and accessed helpers start their operations
 * and block until those finish, so every assertion after them sees the finished database and file
 * state. Glide's pause and resume control when the card thumbnails load, and the tests use that to
 * hold prefetch back.
 */
package com.pelsania.xom.pinning;

import static com.pelsania.xom.pinning.PinScreen.get;
import static com.pelsania.xom.pinning.PinScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.collectionview.controller.ArticleViewController;
import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.FilteredCollection.PinState;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.article.ApplicationDownloadManager;
import com.pelsania.xom.operation.article.CollectionDownloadManager;
import com.pelsania.xom.operation.prefetch.PrefetchManager;
import com.pelsania.xom.operation.purge.PurgeManager;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.stubs.ContentServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Purge, prefetch and download focus on the collection screen, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PurgePrefetchTest
{
	/**
	 * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. The long literal on the last factor
	 * turns the int product 86,400 into a long before it is multiplied.
	 */
	static final long DAY = 24 * 3600 * 1000L;
	@Rule public ServerRule serverRule = new ServerRule();
	/**
	 * The screen opened by the running test, or null if the test failed before it opened one.
	 */
	private PinScreen _screen;

	@After
	public void close()
	{
		// The test may fail before it opens a screen, and a second NullPointerException here would
		// hide the real failure.
		if (_screen != null)
		{
			_screen.close();
		}
	}

	/**
	 * Opens the screen and waits until the cards' articles are prefetched (manifests, not contents), the
	 * tour's to its last step (its shared resources), so that no running prefetch writes the article later.
	 */
	private Article[] openPrefetched()
	{
		_screen = new PinScreen();
		Article welcome = (Article) _screen.element("Welcome").getContentElement();
		Article tour = (Article) _screen.element("Guided Tour").getContentElement();
		assertTrue("prefetched", until(() -> welcome.getManifest() != null && tour.isDownloaded(Article.DownloadPart.SHARED_RESOURCES), 30000));
		return new Article[] { welcome, tour };
	}

	/**
	 * purgeUnusedContent hands back its operations, and this waits for each one in turn. Content
	 * is purged only once every one of them has completed. If it returns no operations, the loop
	 * ends at once.
	 */
	private static void purge(long maxAge) throws Exception
	{
		for (Operation<?> op : get(PurgeManager.class).purgeUnusedContent(maxAge))
		{
			op.waitForCompletion();
		}
	}

	/**
	 * Sets the article's last-accessed stamp and blocks until the stamp is stored, so a purge that
	 * follows reads it.
	 */
	private static void accessed(Article article, long time) throws Exception
	{
		get(PurgeManager.class).updateAccessedTime(article, time).waitForCompletion();
	}

	@Test
	public void cardsArePrefetchedUnlessBlockedAndOldUnpinnedContentIsPurged() throws Exception
	{
		// The cards' images, held back in Glide, are pending and hold prefetch back
		RequestManager glide = Glide.with(MainApplication.getApplication());
		// Pausing before the screen exists keeps every card thumbnail pending from the start.
		glide.pauseRequests();
		_screen = new PinScreen();
		Article welcome = (Article) _screen.element("Welcome").getContentElement();
		// The condition never holds, so this only waits out the full second for a prefetch to have
		// a chance to start.
		until(() -> false, 1000);
		assertNull("prefetch waits", welcome.getManifest());
		glide.resumeRequests();
		Article tour = (Article) _screen.element("Guided Tour").getContentElement();
		// After the thumbnails resume, prefetch goes on and parses the tour as well as fetching
		// Welcome's manifest.
		assertTrue("prefetched", until(() -> welcome.getManifest() != null && tour.isParsed(), 30000));
		List<String> served = new ArrayList<>();
		for (ContentServer.Request request : serverRule.server.getRequests())
		{
			served.add(request.status + " " + request.path);
		}
		// Each pair is a card title and its path on the server. Every thumbnail must have been
		// served with status 200 and must also be drawn on its card.
		for (String[] card : new String[][] {{"Welcome", "article/welcome"}, {"Guided Tour", "article/tour"}, {"More Stories", "collection/more"}})
		{
			assertTrue(served.contains("200 /delivery/publication/sample-project/" + card[1] + "/thumbnail.jpg"));
			assertTrue(imageShown(card[0]));
		}

		CollectionElement moreElement = _screen.element("More Stories");
		get(PinManager.class).pinCollection(moreElement, (FilteredCollection) moreElement.getContentElement()).waitForCompletion();
		assertTrue(welcome.isDownloaded(Article.DownloadPart.CONTENT));
		// Twice UNUSED_CONTENT_AGE in the past is clearly beyond the purge age, so only the pin
		// can keep an article.
		long old = System.currentTimeMillis() - 2 * PurgeManager.UNUSED_CONTENT_AGE;
		accessed(welcome, old);
		accessed(tour, old);
		// The collection screen purges as it opens again (its prefetch held back meanwhile)
		glide.pauseRequests();
		_screen.close();
		_screen = new PinScreen();
		assertTrue("pinned kept", welcome.isDownloaded(Article.DownloadPart.CONTENT));
		assertTrue("old unpinned purged", tour.isDownloaded(Article.DownloadPart.NOTHING) && !tour.isParsed());
		// The purge also removed the tour's folder on disk, not just its download state.
		assertFalse(tour.getRoot().exists());
		glide.resumeRequests();
		// Glide outlives the test's application, and the purged tour's new prefetch still writes its tiles, which
		// the next test would find (through the static tile DAO): both end before the test does
		assertTrue(until(() -> imageShown("Welcome") && imageShown("Guided Tour") && imageShown("More Stories")
				&& tour.isDownloaded(Article.DownloadPart.SHARED_RESOURCES), 30000));
	}

	/**
	 * This is true only after Glide has put its bitmap drawable in the card's image view. An empty
	 * view or any other drawable gives false.
	 */
	private boolean imageShown(String card)
	{
		return ((ImageView) _screen.card(card).findViewById(R.id.cardImage)).getDrawable() instanceof GlideBitmapDrawable;
	}

	@Test
	public void purgeTakesOnlyUnblockedContentOlderThanTheAge() throws Exception
	{
		Article tour = openPrefetched()[1];
		PurgeManager purgeManager = get(PurgeManager.class);
		// Half a day ago is within the one-day age, so the purge must keep the tour.
		accessed(tour, System.currentTimeMillis() - DAY / 2);
		purge(DAY);
		assertFalse("recently accessed", tour.isDownloaded(Article.DownloadPart.NOTHING));

		// Two days ago is past the age, so from here on only blockers can keep the tour.
		accessed(tour, System.currentTimeMillis() - 2 * DAY);
		Object owner = new Object();
		// A blocker for this article alone, tied to this owner object.
		purgeManager.registerPurgeBlocker(tour, owner);
		purge(DAY);
		assertFalse("blocked", tour.isDownloaded(Article.DownloadPart.NOTHING));
		// The operation-wide blocker is added before the article blocker is removed, so the tour
		// is never left unprotected in between.
		purgeManager.addPurgeOperationBlocker(this);
		purgeManager.unregisterPurgeBlocker(tour, owner, false, false);
		purge(DAY);
		assertFalse("purging blocked", tour.isDownloaded(Article.DownloadPart.NOTHING));
		// Once the last blocker is gone, a one-day purge takes the two-day-old tour.
		purgeManager.removePurgeOperationBlocker(this);
		purge(DAY);
		assertTrue(tour.isDownloaded(Article.DownloadPart.NOTHING));
	}

	@Test
	public void aShownArticleIsNotPurgedAndIsStampedAccessedWhenLeft() throws Exception
	{
		Article welcome = openPrefetched()[0];
		// Opening the article is what registers it as a purge blocker.
		_screen.card("Welcome").performClick();
		assertTrue(until(() -> _screen.controller().getCurrentEntityViewController() instanceof ArticleViewController
				&& welcome.isDownloaded(Article.DownloadPart.CONTENT), 30000));
		PurgeManager purgeManager = get(PurgeManager.class);
		assertTrue("shown", purgeManager.isPurgeBlocked(welcome));
		long old = System.currentTimeMillis() - 2 * PurgeManager.UNUSED_CONTENT_AGE;
		// Setting the stamp while the article is shown checks that leaving it stamps it again.
		accessed(welcome, old);

		_screen.controller().navigateBack();
		assertFalse(purgeManager.isPurgeBlocked(welcome));
		// With old = now − 2 × age, the stamp must be later than now − age. Only a fresh stamp
		// made on leaving can pass.
		assertTrue("accessed", until(() -> welcome.getLastAccessedTime() > old + PurgeManager.UNUSED_CONTENT_AGE, 10000));
	}

	@Test
	public void pendingDownloadsOfTheFocusedScreenPausePinningAndPrefetchUntilTheyEnd() throws Exception
	{
		Article tour = openPrefetched()[1];
		CollectionElement tourElement = _screen.element("Guided Tour");
		CollectionElement moreElement = _screen.element("More Stories");
		FilteredCollection more = (FilteredCollection) moreElement.getContentElement();
		ApplicationDownloadManager focus = get(ApplicationDownloadManager.class);
		PrefetchManager prefetch = get(PrefetchManager.class);
		// The screen's tile download is held (as when another screen covers it) until the blocker goes
		CollectionDownloadManager screen = new CollectionDownloadManager(tourElement, true, null, new SignalFactory());
		Method block = CollectionDownloadManager.class.getDeclaredMethod("addDownloadBlocker", Object.class, boolean.class);
		Method unblock = CollectionDownloadManager.class.getDeclaredMethod("removeDownloadBlocker", Object.class);
		block.setAccessible(true);
		unblock.setAccessible(true);
		block.invoke(screen, this, false);
		focus.addFragmentDownloadManager(screen);
		// A blocked manager with nothing requested does not hold prefetch back. Only a pending
		// download does.
		assertFalse(prefetch.isPrefetchBlocked());

		// The tile request cannot run while the blocker is on, and its pending state is what
		// blocks prefetch.
		Operation<OperationProgress> tile = screen.requestTileDownload(tourElement, tour, 0, tour.getTiles().get(0));
		assertTrue(prefetch.isPrefetchBlocked());
		Operation<OperationProgress> pin = get(PinManager.class).pinCollection(moreElement, more);
		// This waits a full second so that a pin running unpaused would have had time to finish.
		until(() -> false, 1000);
		assertFalse("pinning paused", pin.isDone() || more.isPinStateSet(PinState.PINNED));

		unblock.invoke(screen, this);
		// Removing the blocker lets the tile finish, and then the paused pinning completes.
		assertTrue(until(() -> more.isPinStateSet(PinState.PINNED), 30000));
		assertTrue(tile.isDone());
		assertFalse(prefetch.isPrefetchBlocked());
		focus.removeFragmentDownloadManager(screen);

		// A focused screen that goes while its download is still held holds nothing back after it
		CollectionDownloadManager left = new CollectionDownloadManager(tourElement, true, null, new SignalFactory());
		block.invoke(left, this, false);
		focus.addFragmentDownloadManager(left);
		left.requestTileDownload(tourElement, tour, 1, tour.getTiles().get(1));
		assertTrue(prefetch.isPrefetchBlocked());
		// Taking the manager out of focus frees prefetch even though its tile request is still
		// held.
		focus.removeFragmentDownloadManager(left);
		assertFalse(prefetch.isPrefetchBlocked());
		// Cancels the held request so it does not stay pending after the test.
		left.cancelDownloadRequest(tour.getTiles().get(1));
	}
}
