package com.pelsania.xom.pinning;

import static com.pelsania.xom.pinning.PinScreen.get;
import static com.pelsania.xom.pinning.PinScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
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
import com.pelsania.xom.stubs.ContentServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job 10: pinning a collection for offline reading from its pin button, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PinningTest
{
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
		_screen.card("More Stories").performClick();
		assertTrue(until(() -> _screen.card("Welcome") != null && _screen.find(PinView.class) != null, 30000));
		_pinView = _screen.find(PinView.class);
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
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog)
	{
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static PinState state(FilteredCollection collection)
	{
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
			if (request.path.endsWith(path) && query.equals(request.query) && request.status == 200)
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
		assertTrue(labelled(R.string.pin_state_in_progress));
		assertTrue(until(() -> labelled(R.string.pin_state_pinned), 60000));
		assertTrue(more.isPinStateSet(PinState.PINNED));
		assertTrue("second page fetched", requested("collection/more/elements", "page=2"));
		Article welcome = (Article) more.getLeadingChunk().getElements().get(0).getContentElement();
		assertTrue("article downloaded", welcome.isDownloaded(Article.DownloadPart.CONTENT));
		assertTrue("browse page image", new File(more.getRoot(), "publication/sample-project/article/welcome/thumbnail.jpg").isFile());
		PurgeManager purgeManager = get(PurgeManager.class);
		assertTrue(purgeManager.isPurgeBlocked(welcome));

		AlertDialog dialog = tapForDialog();
		assertTrue(message(dialog), message(dialog).contains("More Stories"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> more.isPinStateSet(PinState.NONE) && !purgeManager.isPurgeBlocked(welcome), 10000));
		assertTrue(until(() -> labelled(R.string.pin_state_none), 10000));
	}

	@Test
	public void failedDownloadEndsPinnedWithErrorAndTheDialogResumesIt() throws Exception
	{
		serverRule.server = PinScreen.serveCopy(serverRule.server, WELCOME_PAGE, null);
		FilteredCollection more = openMore();
		_pinView.performClick();
		assertTrue(until(() -> labelled(R.string.pin_state_error), 60000));
		assertTrue(more.isPinStateSet(PinState.PINNED_WITH_ERROR));

		serverRule.server.stop();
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
		serverRule.server.stop();
		_pinView.performClick();
		assertTrue(until(() -> get(PinManager.class).getPinOperation(more).isDone(), 60000));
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
		String restricted = new String(java.nio.file.Files.readAllBytes(new File(PinScreen.CONTENT, more).toPath()), "UTF-8")
				.replace("\"title\": \"More Stories\",", "\"title\": \"More Stories\", \"productIds\": [\"com.pelsania.xom.sample.premium\"],");
		serverRule.server = PinScreen.serveCopy(serverRule.server, more, restricted);
		_screen = new PinScreen();
		PinManager pinManager = get(PinManager.class);
		CollectionElement moreElement = _screen.element("More Stories");
		CollectionElement topElement = _screen.controller().getTopLevelElement();
		FilteredCollection restrictedCollection = (FilteredCollection) moreElement.getContentElement();
		FilteredCollection top = (FilteredCollection) topElement.getContentElement();
		pinManager.pinCollection(moreElement, restrictedCollection).waitForCompletion();
		pinManager.pinCollection(topElement, top).waitForCompletion();
		assertTrue(state(restrictedCollection) + " " + state(top),
				restrictedCollection.isPinStateSet(PinState.PINNED) && top.isPinStateSet(PinState.PINNED));

		pinManager.unpinNonEntitledCollections();
		assertTrue(until(() -> restrictedCollection.isPinStateSet(PinState.NONE), 10000));
		assertTrue(top.isPinStateSet(PinState.PINNED));
		pinManager.unpinAllCollections();
		assertTrue(until(() -> top.isPinStateSet(PinState.NONE), 10000));
	}

	@Test
	public void updatingAPinnedCollectionMovesThePinToTheNewOne() throws Exception
	{
		_screen = new PinScreen();
		CollectionElement moreElement = _screen.element("More Stories");
		FilteredCollection old = (FilteredCollection) moreElement.getContentElement();
		get(PinManager.class).pinCollection(moreElement, old).waitForCompletion();
		Article premium = (Article) old.getLeadingChunk().getElements().get(1).getContentElement();
		assertTrue(get(PurgeManager.class).isPurgeBlocked(premium));
		// The top-level collection stands for the new version
		CollectionElement topElement = _screen.controller().getTopLevelElement();
		FilteredCollection newer = (FilteredCollection) topElement.getContentElement();
		Operation<?> update = get(OperationFactory.class).createUpdatePinnedCollectionOperation(topElement, newer, old);
		update.start();
		update.waitForCompletion();
		assertTrue(newer.isPinStateSet(PinState.PINNED));
		assertTrue(old.isPinStateSet(PinState.NONE));
		assertFalse("the old one's blockers released", get(PurgeManager.class).isPurgeBlocked(premium));
	}
}
