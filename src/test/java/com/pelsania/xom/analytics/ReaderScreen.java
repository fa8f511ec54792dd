package com.pelsania.xom.analytics;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.collectionview.controller.CollectionViewController;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.joins.CollectionElement;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The sample project's collection screen as a reader opens it, and the analytics hits it leaves.
 */
public class ReaderScreen
{
	public final ActivityController<CollectionActivity> activity;
	public final CollectionViewController collection;

	/** Opens the screen (the intent's "load_at", else the top level) and waits for the card. */
	public ReaderScreen(Intent intent, String cardTitle)
	{
		// commit() writes synchronously, so the activity reads the publication when it sets up
		// below.
		PreferenceManager.getDefaultSharedPreferences(MainApplication.getApplication()).edit()
				.putString("PreflightPublication", "sample-project").commit();
		// A null intent opens the top level.
		activity = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
		collection = activity.get().getCollectionViewController();
		assertTrue("cards shown", until(() -> card(cardTitle) != null, 30000));
	}

	/**
	 * Polls every 20 ms, running the main looper's queued tasks between tries, until the condition
	 * holds or the time runs out. An exception in the condition fails the test.
	 */
	public static boolean until(Callable<Boolean> condition, long millis)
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
				// Results posted back to the main looper run only when it is idled here.
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			return true;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The shown card (the row that takes its taps) with this title (its first line), or null. */
	public View card(String title)
	{
		TextView text = collection.getCurrentEntityViewController() == null ? null : find(collection.getCurrentEntityViewController().getView(), title);
		// The card is the title text's parent, the row that takes the taps.
		return text == null ? null : (View) text.getParent();
	}

	/** The top-level collection's element with this title. */
	public CollectionElement element(String title)
	{
		// Searches only the elements already loaded into the top-level collection. An unknown
		// title fails the test instead of returning null.
		for (CollectionElement element : collection.getLoadedElements((Collection) collection.getTopLevelElement().getContentElement()))
		{
			if (title.equals(element.getContentElement().getTitle()))
			{
				return element;
			}
		}
		throw new AssertionError("No element " + title);
	}

	private static TextView find(View view, String text)
	{
		if (view == null || view.getVisibility() != View.VISIBLE)
		{
			return null;
		}
		// Adding "\n" to both sides matches the whole text or its first line. "Welcome" matches
		// "Welcome\nIntro" but not "Welcome back".
		if (view instanceof TextView && (((TextView) view).getText().toString() + "\n").startsWith(text + "\n"))
		{
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	public static AnalyticsTracker tracker()
	{
		return MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class);
	}

	/** The screen's service of that type, as ViewControllerFactory hands it to the controllers. */
	public <T> T service(Class<T> type) throws ReflectiveOperationException
	{
		Field factory = CollectionActivity.class.getDeclaredField("_controllerFactory");
		factory.setAccessible(true);
		Object controllers = factory.get(activity.get());
		// Returns the first declared field whose type is exactly this class. A field typed as a
		// supertype or interface does not match.
		for (Field field : controllers.getClass().getDeclaredFields())
		{
			if (field.getType() == type)
			{
				field.setAccessible(true);
				return type.cast(field.get(controllers));
			}
		}
		throw new AssertionError("No " + type);
	}

	/** Waits for the first hit of that name after the first {@code from} hits. */
	public static Analytics.Hit awaitHit(int from, String name)
	{
		// A one-element array, so the lambda can hand the hit out.
		Analytics.Hit[] found = { null };
		until(() ->
		{
			for (Analytics.Hit hit : Analytics.getHits().subList(from, Analytics.getHits().size()))
			{
				if (name.equals(hit.data.get("dps.state") != null ? hit.data.get("dps.state") : hit.name))
				{
					found[0] = hit;
					return true;
				}
			}
			return false;
		}, 10000);
		// until's result is ignored here. This check reports the timeout together with the hit's
		// name.
		assertTrue("hit " + name, found[0] != null);
		return found[0];
	}

	/** Closes the screen and drops the DAOs that model classes cache statically on this test's database. */
	public void close()
	{
		activity.pause().stop().destroy();
		// These statics would otherwise keep this test's database for the next screen.
		for (Class<?> type : new Class<?>[] { Tile.class, SharedResource.class })
		{
			try
			{
				Field dao = type.getDeclaredField("_dao");
				dao.setAccessible(true);
				dao.set(null, null);
			}
			catch (ReflectiveOperationException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
