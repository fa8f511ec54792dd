/*
 * Opens the collection screen of the sample project under Robolectric for the pinning tests. It
 * also gives those tests ways to find elements, cards and views, to reach app singletons, to poll
 * with the main looper idled, and to serve an edited copy of the sample content. The constructor
 * blocks until the More Stories card shows, so later helpers can assume the top-level page is
 * loaded. close ends the activity when a test is done.
 */
package com.pelsania.xom.pinning;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.collectionview.controller.BrowseViewController;
import com.pelsania.xom.collectionview.controller.CollectionViewController;
import com.pelsania.xom.collectionview.view.EntityView;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.stubs.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** The collection screen of the sample project, opened as the projects list opens it. */
class PinScreen
{
	/**
	 * Sample content directory, overridable through the xom.stub.content system property.
	 */
	static final File CONTENT = new File(System.getProperty("xom.stub.content", "stubs/content"));
	final ActivityController<CollectionActivity> activity;

	PinScreen()
	{
		// Set before the activity is built, so it opens the sample project.
		PreferenceManager.getDefaultSharedPreferences(MainApplication.getApplication()).edit()
				.putString("PreflightPublication", "sample-project").commit();
		activity = Robolectric.buildActivity(CollectionActivity.class,
				new Intent(MainApplication.getApplication(), CollectionActivity.class)).setup();
		assertTrue(until(() -> card("More Stories") != null, 30000));
	}

	CollectionViewController controller()
	{
		return activity.get().getCollectionViewController();
	}

	/** The element of the top-level collection whose card has the title. */
	CollectionElement element(String title)
	{
		// Only elements already loaded for the top collection are searched; a title not among them
		// fails with AssertionError instead of returning null.
		Collection top = (Collection) controller().getTopLevelElement().getContentElement();
		for (CollectionElement element : controller().getLoadedElements(top))
		{
			if (title.equals(element.getContentElement().getTitle()))
			{
				return element;
			}
		}
		throw new AssertionError("No element " + title);
	}

	View card(String title)
	{
		// Null on any page that is not a browse page, so polls keep waiting.
		if (!(controller().getCurrentEntityViewController() instanceof BrowseViewController))
		{
			return null;
		}
		EntityView view = (EntityView) controller().getCurrentEntityViewController().getView();
		for (int i = 0; i < view.getCardCount(); i++)
		{
			if (((TextView) view.getCard(i).findViewById(R.id.cardText)).getText().toString().startsWith(title + "\n"))
			{
				return view.getCard(i);
			}
		}
		return null;
	}

	/** The first view of the type in the shown page. */
	<T> T find(Class<T> type)
	{
		return find(controller().getCurrentEntityViewController().getView(), type);
	}

	static <T> T find(View view, Class<T> type)
	{
		// Depth-first: the view itself first, then each child in order; null when nothing in the
		// tree has the type.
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

	void close()
	{
		activity.pause().stop().destroy();
	}

	/** The app's singleton of the type. */
	static <T> T get(Class<T> type)
	{
		return MainApplication.getApplication().getApplicationGraph().get(type);
	}

	static boolean until(Callable<Boolean> condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		try
		{
			// Unlike the polling in PaywallTest, the condition is checked before any idle, and
			// idle runs only tasks already due without moving the looper clock.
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

	/** Serves a copy of the sample content without the file at each path, or with the text that follows it. */
	static ContentServer serveCopy(ContentServer server, String... pathsAndTexts) throws Exception
	{
		java.util.List<String> paths = new java.util.ArrayList<>();
		// Even indexes are paths and odd ones their texts; every listed path is left out of the
		// copy.
		for (int i = 0; i < pathsAndTexts.length; i += 2)
		{
			paths.add(pathsAndTexts[i]);
		}
		Path to = Files.createTempDirectory("content");
		try (Stream<Path> files = Files.walk(CONTENT.toPath()))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				Path copy = to.resolve(CONTENT.toPath().relativize(file).toString());
				// Directories are skipped and each file's parent is created instead; listed paths
				// are compared as relativized strings, so they must use the same form.
				if (!Files.isDirectory(file) && !paths.contains(CONTENT.toPath().relativize(file).toString()))
				{
					Files.createDirectories(copy.getParent());
					Files.copy(file, copy);
				}
			}
		}
		for (int i = 1; i < pathsAndTexts.length; i += 2)
		{
			// A null text leaves the path out; otherwise the text is written there, replacing the
			// omitted file or adding a new one whose parent directory must exist in the copy.
			if (pathsAndTexts[i] != null)
			{
				Files.write(to.resolve(pathsAndTexts[i - 1]), pathsAndTexts[i].getBytes("UTF-8"));
			}
		}
		// The old server is stopped first so the new one can take the same port; callers must keep
		// the returned server.
		server.stop();
		return new ContentServer(to.toFile(), 8080).start();
	}
}
