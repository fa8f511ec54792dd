package com.pelsania.xom.pinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.collectionview.controller.BrowseViewController;
import com.pelsania.xom.collectionview.controller.CollectionViewController;
import com.pelsania.xom.collectionview.pinning.PinView;
import com.pelsania.xom.collectionview.view.EntityView;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.FilteredCollection.PinState;
import com.pelsania.xom.operation.purge.PurgeManager;
import com.pelsania.xom.stubs.ContentServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

/** Job 10: pinning a collection for offline reading from its pin button, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PinningTest
{
	@Rule public ServerRule serverRule = new ServerRule();
	private ActivityController<CollectionActivity> _activity;

	@After
	public void close()
	{
		if (_activity != null)
		{
			_activity.pause().stop().destroy();
		}
	}

	/** Opens the collection screen and the "More Stories" collection; its browse page's controller. */
	private BrowseViewController openMore()
	{
		PreferenceManager.getDefaultSharedPreferences(MainApplication.getApplication()).edit()
				.putString("PreflightPublication", "sample-project").commit();
		_activity = Robolectric.buildActivity(CollectionActivity.class,
				new Intent(MainApplication.getApplication(), CollectionActivity.class)).setup();
		assertTrue(until(() -> card("More Stories") != null, 30000));
		card("More Stories").performClick();
		assertTrue(until(() -> card("Welcome") != null && pinView() != null, 30000));
		return (BrowseViewController) controller().getCurrentEntityViewController();
	}

	private CollectionViewController controller()
	{
		return _activity.get().getCollectionViewController();
	}

	private View card(String title)
	{
		if (!(controller().getCurrentEntityViewController() instanceof BrowseViewController))
		{
			return null;
		}
		EntityView view = (EntityView) controller().getCurrentEntityViewController().getView();
		for (int i = 0; i < view.getCardCount(); i++)
		{
			if (((TextView) view.getCard(i)).getText().toString().startsWith(title + "\n"))
			{
				return view.getCard(i);
			}
		}
		return null;
	}

	private PinView pinView()
	{
		return find(controller().getCurrentEntityViewController().getView(), PinView.class);
	}

	private static <T> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
		{
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static String label(PinView pinView)
	{
		return ((TextView) pinView.findViewById(R.id.pinLabel)).getText().toString();
	}

	private static String text(int id)
	{
		return MainApplication.getApplication().getString(id);
	}

	static boolean until(Callable<Boolean> condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		try
		{
			while (!condition.call())
			{
				if (System.currentTimeMillis() > end)
				{
					return false;
				}
				Thread.sleep(20);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			return true;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	private boolean requested(String path, String query)
	{
		for (ContentServer.Request request : serverRule.server.getRequests())
		{
			if (request.path.endsWith(path) && (query == null || query.equals(request.query)) && request.status == 200)
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void pinButtonPinsTheCollectionAndItsDialogRemovesThePin() throws Exception
	{
		BrowseViewController browse = openMore();
		FilteredCollection more = (FilteredCollection) browse.getCollection();
		PinView pinView = pinView();
		assertEquals(text(R.string.pin_state_none), label(pinView));

		pinView.performClick();
		assertEquals(text(R.string.pin_state_in_progress), label(pinView));
		assertTrue(until(() -> label(pinView).equals(text(R.string.pin_state_pinned)), 60000));
		assertTrue(more.isPinStateSet(PinState.PINNED));
		assertTrue("second page fetched", requested("collection/more/elements", "page=2"));
		Article welcome = (Article) more.getLeadingChunk().getElements().get(0).getContentElement();
		assertTrue("article downloaded", welcome.isDownloaded(Article.DownloadPart.CONTENT));
		assertTrue("browse page image", new File(more.getRoot(), "publication/sample-project/article/welcome/thumbnail.jpg").isFile());
		PurgeManager purgeManager = MainApplication.getApplication().getApplicationGraph().get(PurgeManager.class);
		assertTrue(purgeManager.isPurgeBlocked(welcome));

		pinView.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains("More Stories"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> more.isPinStateSet(PinState.NONE) && !purgeManager.isPurgeBlocked(welcome), 10000));
		assertTrue(until(() -> label(pinView).equals(text(R.string.pin_state_none)), 10000));
	}
}
