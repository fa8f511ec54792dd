/*
 * Pins collections of the sample project through the pin button, its dialog and PinManager. It
 * then checks pin states, button labels, analytics hits, the requests the server logged,
 * downloaded files and purge blocks. Error cases serve a content copy without the welcome
 * article's page, or stop the server. They are undone by starting a server on the full content.
 * Each test builds a PinScreen, directly or through openMore, and close ends its activity.
 */
package com.pelsania.xom.pinning;

import static com.pelsania.xom.pinning.PinScreen.get;
import static com.pelsania.xom.pinning.PinScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.browseview.view.UpdatePill;
import com.pelsania.xom.collectionview.controller.BrowseViewController;
import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.collectionview.pinning.PinView;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.FilteredCollection.PinState;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.purge.PurgeManager;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;
import com.pelsania.xom.stubs.ContentServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Pinning a collection for offline reading from its pin button, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PinningTest
{
	/**
	 * Serving a copy without this file makes the welcome article's download fail.
	 */
	static final String WELCOME_PAGE = "delivery/publication/sample-project/article/welcome/contents/index.html";
	@Rule public ServerRule serverRule = new ServerRule();
	private PinScreen _screen;
	private PinView _pinView;

	@After
	public void close()
	{
		if (_screen != null)
		{
			_screen.close();
		}
	}

	/** Opens "More Stories" from the collection screen; its collection. */
	private FilteredCollection openMore()
	{
		_screen = new PinScreen();
		get(AnalyticsTracker.class).setPrivacyStatus(true);
		_screen.card("More Stories").performClick();
		// Both the first card and the pin view must be present before the pin view is taken.
		assertTrue(until(() -> _screen.card("Welcome") != null && _screen.find(PinView.class) != null, 30000));
		_pinView = _screen.find(PinView.class);
		// The current controller is the browse page just opened, so its collection is More
		// Stories.
		return (FilteredCollection) ((BrowseViewController) _screen.controller().getCurrentEntityViewController()).getCollection();
	}

	private boolean labelled(int text)
	{
		String label = ((TextView) _pinView.findViewById(R.id.pinLabel)).getText().toString();
		return label.equals(MainApplication.getApplication().getString(text));
	}

	/** Taps the pin button, which opens the dialog; the dialog's message. */
	private AlertDialog tapForDialog()
	{
		_pinView.performClick();
		// Robolectric keeps the most recently shown dialog, which the tap just opened.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog)
	{
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static PinState state(FilteredCollection collection)
	{
		// Returns the first state set in the enum's order, or null; it is used only in an
		// assertion message.
		for (PinState state : PinState.values())
		{
			if (collection.isPinStateSet(state))
			{
				return state;
			}
		}
		return null;
	}

	private boolean requested(String path, String query)
	{
		for (ContentServer.Request request : serverRule.server.getRequests())
		{
			// Matches on the path's ending, the exact query and a 200 status, so failed attempts
			// do not count.
			if (request.path.endsWith(path) && query.equals(request.query) && request.status == 200)
			{
				return true;
			}
		}
		return false;
	}

	/** Whether analytics got the action with the value in its data. */
	private static boolean tracked(String action, String value)
	{
		for (Analytics.Hit hit : Analytics.getHits())
		{
			// Any data value equal to the given one counts, whichever key holds it.
			if (hit.name.equals(action) && hit.data.containsValue(value))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void pinButtonPinsTheCollectionAndItsDialogRemovesThePin() throws Exception
	{
		FilteredCollection more = openMore();
		assertTrue(labelled(R.string.pin_state_none));

		_pinView.performClick();
		// The label turns to in progress at once on the tap, before any download finishes.
		assertTrue(labelled(R.string.pin_state_in_progress));
		assertTrue(until(() -> labelled(R.string.pin_state_pinned), 60000));
		assertTrue(more.isPinStateSet(PinState.PINNED));
		assertTrue(until(() -> tracked("CollectionDownloadComplete", "Save Collection"), 10000));
		// A request for the second page shows that pinning loads past the first page of elements.
		assertTrue("second page fetched", requested("collection/more/elements", "page=2"));
		Article welcome = (Article) more.getLeadingChunk().getElements().get(0).getContentElement();
		assertTrue("article downloaded", welcome.isDownloaded(Article.DownloadPart.CONTENT));
		assertTrue("browse page image", new File(more.getRoot(), "publication/sample-project/article/welcome/thumbnail.jpg").isFile());
		PurgeManager purgeManager = get(PurgeManager.class);
		// A pinned article is kept from purging; the block must lift once the pin is removed.
		assertTrue(purgeManager.isPurgeBlocked(welcome));

		AlertDialog dialog = tapForDialog();
		// Tapping a pinned button opens a confirmation naming the collection; its positive button
		// removes the pin.
		assertTrue(message(dialog), message(dialog).contains("More Stories"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> more.isPinStateSet(PinState.NONE) && !purgeManager.isPurgeBlocked(welcome), 10000));
		assertTrue(until(() -> labelled(R.string.pin_state_none), 10000));
	}

	@Test
	public void failedDownloadEndsPinnedWithErrorAndTheDialogResumesIt() throws Exception
	{
		// The welcome page is left out of the served copy, so the pin ends in the error state.
		serverRule.server = PinScreen.serveCopy(serverRule.server, WELCOME_PAGE, null);
		FilteredCollection more = openMore();
		_pinView.performClick();
		assertTrue(until(() -> labelled(R.string.pin_state_error), 60000));
		assertTrue(more.isPinStateSet(PinState.PINNED_WITH_ERROR));
		assertTrue(until(() -> tracked("CollectionDownloadTerminated", "Download Error"), 10000));

		serverRule.server.stop();
		// The full content is served again before resuming, so the resumed download can finish.
		serverRule.server = new ContentServer(PinScreen.CONTENT, 8080).start();
		AlertDialog dialog = tapForDialog();
		assertEquals(MainApplication.getApplication().getString(R.string.pin_dialog_resume_message), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> labelled(R.string.pin_state_pinned), 60000));
	}

	@Test
	public void lostNetworkLeavesThePinToRetryWithTheNetworkMessage() throws Exception
	{
		FilteredCollection more = openMore();
		// The server stops before the tap, so the pin operation ends without reaching it.
		serverRule.server.stop();
		_pinView.performClick();
		assertTrue(until(() -> get(PinManager.class).getPinOperation(more).isDone(), 60000));
		// The operation is done but the state stays in progress, and the next tap offers a retry
		// with the network message.
		assertTrue("recoverable: still in progress", more.isPinStateSet(PinState.PIN_IN_PROGRESS));

		serverRule.server = new ContentServer(PinScreen.CONTENT, 8080).start();
		AlertDialog dialog = tapForDialog();
		assertEquals(MainApplication.getApplication().getString(R.string.pin_dialog_network_message), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> labelled(R.string.pin_state_pinned), 60000));
	}

	@Test
	public void signOutUnpinsTheCollectionsNoLongerEntitledAndAnotherAccountUnpinsAll() throws Exception
	{
		// "More Stories" made restricted; the reader is signed out, so not entitled to it
		String more = "delivery/publication/sample-project/collection/more/index.json";
		// The productIds entry is added by a text replace on the title line of the copied
		// collection JSON.
		String restricted = new String(java.nio.file.Files.readAllBytes(new File(PinScreen.CONTENT, more).toPath()), "UTF-8")
				.replace("\"title\": \"More Stories\",", "\"title\": \"More Stories\", \"productIds\": [\"com.pelsania.xom.sample.premium\"],");
		serverRule.server = PinScreen.serveCopy(serverRule.server, more, restricted);
		_screen = new PinScreen();
		PinManager pinManager = get(PinManager.class);
		CollectionElement moreElement = _screen.element("More Stories");
		CollectionElement topElement = _screen.controller().getTopLevelElement();
		FilteredCollection restrictedCollection = (FilteredCollection) moreElement.getContentElement();
		FilteredCollection top = (FilteredCollection) topElement.getContentElement();
		// Both are pinned through PinManager directly; waitForCompletion returns when each pin
		// operation ends.
		pinManager.pinCollection(moreElement, restrictedCollection).waitForCompletion();
		pinManager.pinCollection(topElement, top).waitForCompletion();
		assertTrue(state(restrictedCollection) + " " + state(top),
				restrictedCollection.isPinStateSet(PinState.PINNED) && top.isPinStateSet(PinState.PINNED));

		// Only the restricted collection loses its pin, because the signed-out reader lacks its
		// product; the top level stays pinned until everything is unpinned.
		pinManager.unpinNonEntitledCollections();
		assertTrue(until(() -> restrictedCollection.isPinStateSet(PinState.NONE), 10000));
		assertTrue(top.isPinStateSet(PinState.PINNED));
		pinManager.unpinAllCollections();
		assertTrue(until(() -> top.isPinStateSet(PinState.NONE), 10000));
	}

	@Test
	public void updatingAPinnedCollectionMovesThePinToTheNewOne() throws Exception
	{
		// The latest publication is a second version, whose top-level collection is a second version too
		String pub = "delivery/publication/sample-project", top = pub + "/collection/top";
		// Arguments are path and text pairs; the edits bump version 1 to 2 in the publication and
		// in a top-level collection file added under a version=2 name, and point the publication's
		// links at those version=2 URLs.
		serverRule.server = PinScreen.serveCopy(serverRule.server,
				pub + "@deviceSegment=phone_android", read(pub + "/index.json"),
				pub + "@deviceSegment=phone_android.type", read(pub + "/index.json.type"),
				pub + "/index.json", read(pub + "/index.json").replace("\"version\": \"1\"", "\"version\": \"2\"")
						.replace("phone_android\"", "phone_android&version=2\"").replace("top\",", "top?version=2\","),
				top + "@version=2", read(top + "/index.json").replaceFirst("\"version\": \"1\"", "\"version\": \"2\"")
						.replaceFirst("\"selfHref\": \"/publication/sample-project/collection/top", "$0?version=2"),
				top + "@version=2.type", read(top + "/index.json.type"));
		_screen = new PinScreen();
		FilteredCollection old = (FilteredCollection) _screen.controller().getTopLevelElement().getContentElement();
		_pinView = _screen.find(PinView.class);
		_pinView.performClick();
		assertTrue(until(() -> old.isPinStateSet(PinState.PINNED), 60000));
		Article welcome = (Article) old.getLeadingChunk().getElements().get(0).getContentElement();
		// The update pill is searched in the whole window, not just the current page's view.
		assertTrue(until(() -> PinScreen.find(_screen.activity.get().getWindow().getDecorView(), UpdatePill.class) != null, 20000));

		PinScreen.find(_screen.activity.get().getWindow().getDecorView(), UpdatePill.class).performClick();
		// The top element may be null while the new publication loads, so it is checked before its
		// content.
		assertTrue(until(() -> _screen.controller().getTopLevelElement() != null
				&& _screen.controller().getTopLevelElement().getContentElement() != old, 20000));
		FilteredCollection newer = (FilteredCollection) _screen.controller().getTopLevelElement().getContentElement();
		assertTrue(newer.getId(), newer.getId().endsWith("top?version=2"));
		assertTrue(until(() -> newer.isPinStateSet(PinState.PINNED) && old.isPinStateSet(PinState.NONE), 60000));
		// The article stays blocked from purging after the old pin is gone, so the new
		// collection's pin holds its own blocks.
		assertTrue("the new one's blockers held", get(PurgeManager.class).isPurgeBlocked(welcome));
	}

	private static String read(String path) throws Exception
	{
		return new String(java.nio.file.Files.readAllBytes(new File(PinScreen.CONTENT, path).toPath()), "UTF-8");
	}

	@Test
	public void aPageAskedForByTheBrowsePageAndThePinAtOnceIsLoadedAndAddedOnce() throws Exception
	{
		_screen = new PinScreen();
		FilteredCollection more = (FilteredCollection) _screen.element("More Stories").getContentElement();
		ISignalingPagedChunk chunk = more.getLeadingChunk();
		// Two NEXT loads on the same chunk start before either finishes, as the browse page and a
		// pin might.
		Operation<?> browse = more.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
		Operation<?> pin = more.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
		browse.waitForCompletion();
		pin.waitForCompletion();
		// Both end with the chunk at size 2 and only one request for page 2, so the second call
		// shares the first load instead of fetching or adding again.
		assertEquals(2, chunk.currentSize());
		assertEquals(1, serverRule.server.getRequests().stream()
				.filter(r -> r.path.endsWith("collection/more/elements") && "page=2".equals(r.query)).count());
	}
}
