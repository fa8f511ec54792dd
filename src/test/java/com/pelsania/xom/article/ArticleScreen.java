package com.pelsania.xom.article;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.collectionview.controller.ArticleViewController;
import com.pelsania.xom.collectionview.controller.BrowseViewController;
import com.pelsania.xom.collectionview.controller.CollectionViewController;
import com.pelsania.xom.stubs.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * The collection screen of the sample project as a reader uses it: started, a card tapped, the
 * article shown. Also serves an altered copy of the sample content for the error-path tests.
 */
class ArticleScreen
{
	final ActivityController<CollectionActivity> activity;
	final CollectionViewController collection;

	ArticleScreen()
	{
		PreferenceManager.getDefaultSharedPreferences(MainApplication.getApplication()).edit()
				.putString("PreflightPublication", "sample-project").commit();
		activity = Robolectric.buildActivity(CollectionActivity.class).setup();
		collection = activity.get().getCollectionViewController();
		// The "Welcome" card appearing marks the top-level collection as loaded.
		assertTrue("top-level collection shown", until(() -> cardNamed("Welcome") != null, 30000));
	}

	/**
	 * Idles before each check, and checks the clock before the condition, so a zero wait returns
	 * false without calling it.
	 */
	static boolean until(Callable<Boolean> condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		try
		{
			while (System.currentTimeMillis() < end)
			{
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
				{
					return true;
				}
				Thread.sleep(20);
			}
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		return false;
	}

	/** Taps the card of the shown browse page and waits until the article's download ends. */
	ArticleViewController open(String cardTitle)
	{
		// The card takes the tap that lands on its text
		((View) cardNamed(cardTitle).getParent()).performClick();
		return awaitArticle();
	}

	ArticleViewController awaitArticle()
	{
		// Read once after the tap, when the article's controller is the current one.
		final ArticleViewController article = (ArticleViewController) collection.getCurrentEntityViewController();
		// A vanished progress view also ends the wait, so failed loads return too. Callers check
		// the content controller themselves.
		until(() -> article.getContentController() != null || !isShown(article.getView(), "progress"), 30000);
		return article;
	}

	private TextView cardNamed(String title)
	{
		// Only browse pages are searched. While an article is shown, this returns null.
		return collection.getCurrentEntityViewController() instanceof BrowseViewController
				? find(collection.getCurrentEntityViewController().getView(), title) : null;
	}

	/** A visible TextView whose (first line of) text is the given one, or null. */
	static TextView find(View view, String text)
	{
		if (view == null || view.getVisibility() != View.VISIBLE)
		{
			return null;
		}
		// Compares the first line only: "Guided Tour\nsub" matches "Guided Tour".
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().split("\n")[0]))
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

	/** True while a visible view whose class name holds the word is in the tree. */
	static boolean isShown(View view, String classWord)
	{
		if (view == null || view.getVisibility() != View.VISIBLE)
		{
			return false;
		}
		// The class name is lowercased, so the word must be lowercase. "progress" matches
		// ProgressBar.
		if (view.getClass().getSimpleName().toLowerCase().contains(classWord))
		{
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			if (isShown(((ViewGroup) view).getChildAt(i), classWord))
			{
				return true;
			}
		}
		return false;
	}

	void close()
	{
		activity.pause().stop().destroy();
	}

	/**
	 * Serves a copy of the sample content in which each given path (under the publication's
	 * folder) has the given text, or is gone when it is null.
	 */
	static void serveAlteredContent(ServerRule rule, Map<String, String> changes) throws Exception
	{
		// The content folder comes from the system property, else "stubs/content" relative to the
		// working folder.
		Path from = new File(System.getProperty("xom.stub.content", "stubs/content")).toPath();
		Path to = Files.createTempDirectory("content");
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				// Resolved as a string, so the relative path joins the temp folder's path.
				Path copy = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
				{
					Files.createDirectories(copy);
				}
				else
				{
					// Files.walk visits a folder before its contents, so every parent exists
					// before a file is copied.
					Files.copy(file, copy);
				}
			}
		}
		Path publication = to.resolve("delivery/publication/sample-project");
		for (Map.Entry<String, String> change : changes.entrySet())
		{
			Path file = publication.resolve(change.getKey());
			// Deleted first, so a null value leaves the file gone. A new path needs its parent
			// folder to exist for the write.
			Files.deleteIfExists(file);
			if (change.getValue() != null)
			{
				Files.write(file, change.getValue().getBytes(StandardCharsets.UTF_8));
			}
		}
		// The old server is stopped first because the new one binds the same port 8080.
		rule.server.stop();
		rule.server = new ContentServer(to.toFile(), 8080).start();
	}
}
