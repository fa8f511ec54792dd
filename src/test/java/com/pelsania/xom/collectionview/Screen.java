/*
 * Test helper that builds CollectionActivity with Robolectric for the sample project and reads its
 * view tree: card titles, visible texts, the first visible view of a type and where a view sits
 * against the toolbar. until is the polling loop the tests share. Each round runs the main looper
 * for 20 ms and then checks the condition, so posted work moves on between checks. serveCopy
 * replaces the rule's server with one on port 8080 that serves a temporary copy of the stub
 * content with chosen files rewritten or removed, while read returns the original stub text. close
 * tears the activity down and clears the static _dao fields of Tile and SharedResource by
 * reflection, so the next screen does not reuse them.
 */
package com.pelsania.xom.collectionview;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.collectionview.controller.BrowseViewController;
import com.pelsania.xom.collectionview.controller.CollectionViewController;
import com.pelsania.xom.collectionview.view.EntityView;
import com.pelsania.xom.collectionview.view.SplashScreenView;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.stubs.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** The collection screen of the sample project as the projects list (or a push, with its intent) opens it. */
class Screen
{
	/**
	 * Stub path of the sample publication; UpdateCheckTest adds entity paths to it.
	 */
	static final String PUBLICATION = "delivery/publication/sample-project";
	final ActivityController<CollectionActivity> activity;
	/** Whether the splash covered the screen as it was created. */
	final boolean splashAtStart;

	Screen(Intent intent)
	{
		// Written before the activity is built so that its creation picks the sample project;
		// commit writes at once.
		PreferenceManager.getDefaultSharedPreferences(MainApplication.getApplication()).edit()
				.putString("PreflightPublication", "sample-project").commit();
		activity = Robolectric.buildActivity(CollectionActivity.class, intent).create();
		// Checked after create but before start, so it sees whatever the created view shows first.
		splashAtStart = find(controller().getView(), SplashScreenView.class) != null;
		activity.start().postCreate(null).resume().visible();
	}

	CollectionViewController controller()
	{
		return activity.get().getCollectionViewController();
	}

	View root()
	{
		return activity.get().getWindow().getDecorView();
	}

	/** The titles of the cards of the shown browse page, once it shows that many (or what it shows then). */
	List<String> awaitCards(int count)
	{
		// One list is reused across polls and cleared each round. On a timeout it holds the last
		// round's titles, which may be fewer, more or none.
		List<String> titles = new ArrayList<>();
		until(() ->
		{
			titles.clear();
			if (controller().getCurrentEntityViewController() instanceof BrowseViewController)
			{
				EntityView view = (EntityView) controller().getCurrentEntityViewController().getView();
				for (int i = 0; i < view.getCardCount(); i++)
				{
					// Only the first line counts as the title, so "Welcome\nsubtitle" gives
					// "Welcome".
					titles.add(((android.widget.TextView) view.getCard(i).findViewById(com.pelsania.xom.R.id.cardText)).getText().toString().split("\n")[0]);
				}
			}
			return titles.size() == count;
		}, 30000);
		return titles;
	}

	void tap(String cardTitle)
	{
		EntityView view = (EntityView) controller().getCurrentEntityViewController().getView();
		for (int i = 0; i < view.getCardCount(); i++)
		{
			// Requires the title followed by a newline, so "Welcome" does not match "Welcome
			// Back\n…", and a card whose text has no second line never matches.
			if (((android.widget.TextView) view.getCard(i).findViewById(com.pelsania.xom.R.id.cardText)).getText().toString().startsWith(cardTitle + "\n"))
			{
				view.getCard(i).performClick();
				return;
			}
		}
		throw new AssertionError("No card " + cardTitle);
	}

	static boolean until(Callable<Boolean> condition, long millis)
	{
		// The deadline uses wall-clock time, while the looper below advances its own clock.
		long end = System.currentTimeMillis() + millis;
		try
		{
			while (true)
			{
				// The looper runs before the first check, so the condition is checked at least
				// once even with zero millis.
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
				if (condition.call())
				{
					return true;
				}
				if (System.currentTimeMillis() > end)
				{
					return false;
				}
				// Gives background threads, such as downloads, time to run between rounds.
				Thread.sleep(10);
			}
		}
		catch (Exception e)
		{
			// An exception from the condition, or an interrupted sleep, fails the test as an
			// AssertionError.
			throw new AssertionError(e);
		}
	}

	/** Whether the view, once laid out, sits below the toolbar on screen. */
	boolean belowToolbar(View view)
	{
		View toolbar = root().findViewById(com.pelsania.xom.R.id.toolbar);
		// The wait's result is ignored; the height check in the return covers a toolbar that never
		// laid out.
		until(() -> view.isLaidOut() && !view.isLayoutRequested() && toolbar.getHeight() > 0, 5000);
		int[] bar = new int[2], at = new int[2];
		toolbar.getLocationOnScreen(bar);
		view.getLocationOnScreen(at);
		// Compares screen y values: with the toolbar at y 50 and 56 tall, the view's top must be
		// at least 106.
		return toolbar.getHeight() > 0 && at[1] >= bar[1] + toolbar.getHeight();
	}

	/** The visible texts of the tree. */
	static List<String> shown(View view, List<String> into)
	{
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() == View.VISIBLE)
		{
			if (view instanceof android.widget.TextView)
			{
				into.add(((android.widget.TextView) view).getText().toString());
			}
			// For a view that is not a ViewGroup, the condition is false at once, so no cast is
			// attempted.
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			{
				shown(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	List<String> shown()
	{
		return shown(root(), new ArrayList<String>());
	}

	void close()
	{
		// Takes the activity through pause, stop and destroy, the reverse of how it was brought
		// up.
		activity.pause().stop().destroy();
		for (Class<?> type : new Class<?>[] { Tile.class, SharedResource.class })
		{
			try
			{
				Field dao = type.getDeclaredField("_dao");
				dao.setAccessible(true);
				// Both fields are static, so the receiver is null and the value set is null.
				dao.set(null, null);
			}
			catch (ReflectiveOperationException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Serves a copy of the sample content in which each path/text pair is written (null: removed). */
	static void serveCopy(ServerRule rule, String... pathsAndTexts) throws Exception
	{
		// The stub content root comes from the xom.stub.content property, or the relative
		// "stubs/content" folder when the property is not set.
		Path from = new File(System.getProperty("xom.stub.content", "stubs/content")).toPath();
		Path to = Files.createTempDirectory("content");
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				// Keeps each file's path relative to the content root; the string step lets the
				// path go from one Path to another.
				Path copy = to.resolve(from.relativize(file).toString());
				if (!Files.isDirectory(file))
				{
					// Only files are copied, each with its parent folders, so empty folders are
					// not recreated.
					Files.createDirectories(copy.getParent());
					Files.copy(file, copy);
				}
			}
		}
		// Arguments come in path/text pairs; an odd count ends in an index error at the last path.
		for (int i = 0; i < pathsAndTexts.length; i += 2)
		{
			Path file = to.resolve(pathsAndTexts[i]);
			// Deleting first means a null text leaves the file removed, and any other text
			// replaces it whole.
			Files.deleteIfExists(file);
			if (pathsAndTexts[i + 1] != null)
			{
				Files.write(file, pathsAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		rule.server.stop();
		// The new server is stored back into the rule, so later calls and the rule work with it.
		rule.server = new ContentServer(to.toFile(), 8080).start();
	}

	static String read(String path) throws Exception
	{
		// Always reads the original stub content, never a served copy.
		return new String(Files.readAllBytes(new File(System.getProperty("xom.stub.content", "stubs/content"), path).toPath()), StandardCharsets.UTF_8);
	}

	/** The first visible view of that type in the tree, or null. */
	static View find(View view, Class<?> type)
	{
		// A hidden view yields null for its whole subtree, and a visible match is returned before
		// its children are looked at.
		if (view.getVisibility() != View.VISIBLE || type.isInstance(view))
		{
			return view.getVisibility() == View.VISIBLE ? view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
