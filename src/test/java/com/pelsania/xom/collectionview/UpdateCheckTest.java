/*
 * Checks version updates of the sample publication, two of its articles and its top collection
 * against served copies whose JSON says version 2, and the failures those checks report. version2
 * builds that JSON from the stub file, and Screen.serveCopy serves it in place of the original.
 * Results are checked on the stored UnversionedReference rows, read back through the DAO and
 * rebuilt by the EntityFactory, which is taken from MainApplication by reflection. run and
 * assertFailure wait for an Operation and require either COMPLETED or FAILED with a
 * DistributionException of the given code and HTTP status.
 */
package com.pelsania.xom.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.ViewerExceptionCode;
import com.pelsania.xom.browseview.view.UpdatePill;
import com.pelsania.xom.collectionview.pinning.PinView;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.operation.exceptions.DistributionException;
import com.pelsania.xom.operation.update.CollectionVisibilityCheckOperation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** Newer versions served are found, created, pointed at and persisted; server errors are DistributionExceptions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateCheckTest
{
	private static final String PUB = Screen.PUBLICATION;

	@Rule public ServerRule serverRule = new ServerRule();

	/** The entity's JSON with a second version, whose href names it. */
	private static String version2(String path) throws Exception
	{
		// Replaces only the first "version": "1", and only with this exact spacing.
		String json = Screen.read(PUB + path).replaceFirst("\"version\": \"1\"", "\"version\": \"2\"");
		java.util.regex.Matcher href = java.util.regex.Pattern.compile("\"selfHref\": \"([^\"]*)").matcher(json);
		// The result of find is not checked; without a selfHref, group() throws
		// IllegalStateException.
		href.find();
		// The match stops before the closing quote, so the suffix goes inside it:
		// "/…/article/welcome" becomes "/…/article/welcome?version=2", and an href that already
		// has a "?" gets "&version=2". replace changes every copy of the matched text.
		return json.replace(href.group(), href.group() + (href.group(1).contains("?") ? "&" : "?") + "version=2");
	}

	@Test
	public void newerPublicationShowsTheUpdatePillWhichOpensIt() throws Exception
	{
		// The publication's own href still answers version 1, its latest version href version 2.
		Screen.serveCopy(serverRule, PUB + "@deviceSegment=phone_android", Screen.read(PUB + "/index.json"),
				PUB + "@deviceSegment=phone_android.type", Screen.read(PUB + "/index.json.type"),
				PUB + "/index.json", version2("/index.json"));
		// The screen is built after the altered content is served, so the first load already sees
		// both versions.
		Screen screen = new Screen(null);
		assertEquals(3, screen.awaitCards(3).size());
		assertTrue("update pill", Screen.until(() -> Screen.find(screen.root(), UpdatePill.class) != null, 20000));
		View pill = Screen.find(screen.root(), UpdatePill.class), pin = Screen.find(screen.root(), PinView.class);
		assertTrue("pill below the toolbar", screen.belowToolbar(pill));
		Rect pillArea = new Rect(), pinArea = new Rect();
		pill.getGlobalVisibleRect(pillArea);
		pin.getGlobalVisibleRect(pinArea);
		// The pill and the pin button must not overlap on screen.
		assertFalse(pillArea + " over the pin button " + pinArea, Rect.intersects(pillArea, pinArea));
		UnversionedReference<Publication> reference = MainApplication.getPublication();
		assertTrue(reference.hasUpdate());
		String latest = reference.getLatest().getId();
		assertTrue(latest, latest.contains("version=2"));
		// The found version is stored as the reference's latest, not only held in memory.
		assertStored(reference, latest);

		Screen.find(screen.root(), UpdatePill.class).performClick();
		// Tapping the pill makes the latest version current, which clears hasUpdate.
		assertTrue(Screen.until(() -> !reference.hasUpdate(), 10000));
		assertEquals(latest, reference.getCurrent().getId());
		assertEquals(3, screen.awaitCards(3).size());
		assertEquals(null, Screen.find(screen.root(), UpdatePill.class));
		screen.close();
	}

	@Test
	public void changedArticleAndCollectionAreFoundByRefreshAndUpdateChecks() throws Exception
	{
		Screen screen = new Screen(null);
		screen.awaitCards(3);
		EntityFactory factory = factory();
		CollectionElement top = screen.controller().getTopLevelElement();
		Entity<?> welcome = element(screen, "Welcome"), tour = element(screen, "Guided Tour");
		// Served after the screen has loaded version 1, so the checks below find version 2.
		Screen.serveCopy(serverRule, PUB + "/article/welcome/index.json", version2("/article/welcome/index.json"),
				PUB + "/article/tour/index.json", version2("/article/tour/index.json"),
				PUB + "/collection/top/index.json", version2("/collection/top/index.json"));

		// A refresh that finds another version creates it and points the stored reference at it.
		UnversionedReference<Entity> welcomeReference = factory.getOrCreateUnversionedReference(welcome.getEntityId(), (Entity) welcome);
		// Persisted first so that a stored row exists for assertStored to read back.
		welcomeReference.persist();
		run(welcome.refresh());
		assertStored(welcomeReference, "/publication/sample-project/article/welcome?version=2");

		UnversionedReference<Entity> tourReference = factory.getOrCreateUnversionedReference(tour.getEntityId(), (Entity) tour);
		// This reference is not persisted here, so a stored row afterwards comes from the check
		// itself.
		run(tourReference.checkForUpdate());
		assertTrue(tourReference.hasUpdate());
		assertStored(tourReference, "/publication/sample-project/article/tour?version=2");

		Entity<?> collection = (Entity<?>) top.getContentElement();
		UnversionedReference<Entity> collectionReference = factory.getOrCreateUnversionedReference(collection.getEntityId(), (Entity) collection);
		run(collectionReference.checkForUpdate(true, false));
		assertTrue(collectionReference.getLatest().getId().contains("version=2"));
		// Whatever latest id the check produced has to be the one stored.
		assertStored(collectionReference, collectionReference.getLatest().getId());

		// After a sign-in, restricted collections ask for a visibility check instead.
		collectionReference.setTryAutoVisibilityUpdate(true);
		// The same call with the flag set returns a visibility check instead of an update check.
		Operation<?> visibility = collectionReference.checkForUpdate(true, false);
		assertTrue(visibility instanceof CollectionVisibilityCheckOperation);
		run(visibility);
		// Read back from storage: running the visibility check clears the flag in the stored row.
		assertFalse(factory().construct(UnversionedReference.getDao().queryForId(collection.getEntityId())).shouldTryAutoVisibilityUpdate());
		screen.close();
	}

	@Test
	public void missingEntitiesWrongAnswersAndNoServerAreDistributionExceptions() throws Exception
	{
		Screen screen = new Screen(null);
		screen.awaitCards(3);
		Entity<?> welcome = element(screen, "Welcome");
		UnversionedReference<Publication> publication = MainApplication.getPublication();

		// With both index files removed, the welcome refresh and the publication check each fail
		// with HTTP 404.
		Screen.serveCopy(serverRule, PUB + "/article/welcome/index.json", null, PUB + "/index.json", null);
		assertFailure(welcome.refresh(), ViewerExceptionCode.BAD_RESPONSE, 404);
		assertFailure(publication.checkForUpdate(), ViewerExceptionCode.BAD_RESPONSE, 404);

		// Each serveCopy starts again from the original stubs, so the removals above no longer
		// apply. Only the welcome article's .type file changes, and its refresh has to fail as a
		// bad response with HTTP 200.
		Screen.serveCopy(serverRule, PUB + "/article/welcome/index.json.type", "application/json");
		assertFailure(welcome.refresh(), ViewerExceptionCode.BAD_RESPONSE, 200);

		// With the server stopped there is no HTTP status, which is reported as 0.
		serverRule.server.stop();
		assertFailure(welcome.refresh(), ViewerExceptionCode.NETWORK_UNAVAILABLE, 0);
		assertFailure(publication.checkForUpdate(), ViewerExceptionCode.NETWORK_UNAVAILABLE, 0);
		// A check that fails leaves the publication without an update.
		assertFalse(publication.hasUpdate());
		screen.close();
	}

	private static void assertFailure(Operation<?> operation, ViewerExceptionCode code, int httpCode) throws Exception
	{
		// Blocks until the operation ends before its state is read.
		operation.waitForCompletion();
		assertEquals(OperationState.FAILED, operation.getState());
		assertTrue(String.valueOf(operation.getThrowable()), operation.getThrowable() instanceof DistributionException);
		DistributionException failure = (DistributionException) operation.getThrowable();
		assertEquals(code, failure.getErrorCode());
		// Matches the exception's text, e.g. "(http 404,", so the status code is checked without a
		// getter for it.
		assertTrue(failure.toString(), failure.toString().contains("(http " + httpCode + ","));
	}

	private static void run(Operation<?> operation) throws Exception
	{
		operation.waitForCompletion();
		// The throwable serves as the message, so a failed run shows its cause.
		assertEquals(String.valueOf(operation.getThrowable()), OperationState.COMPLETED, operation.getState());
	}

	/** The stored reference points at the latest version, which is stored too. */
	private static void assertStored(UnversionedReference<?> reference, String latestId) throws Exception
	{
		// Reads the row by entity id and rebuilds it through the factory, so the check covers what
		// was persisted and not the object in memory.
		UnversionedReference<?> stored = factory().construct(UnversionedReference.getDao().queryForId(reference.getEntityId()));
		assertEquals(latestId, stored.getLatest().getId());
	}

	private static Entity<?> element(Screen screen, String title)
	{
		// Only searches the loaded elements of the top collection, and titles must match exactly;
		// a missing title fails with that title as the message.
		for (CollectionElement element : screen.controller().getLoadedElements((com.pelsania.xom.model.Collection) screen.controller().getTopLevelElement().getContentElement()))
		{
			if (title.equals(element.getContentElement().getTitle()))
			{
				return (Entity<?>) element.getContentElement();
			}
		}
		throw new AssertionError(title);
	}

	private static EntityFactory factory() throws Exception
	{
		// The factory is a private field of the application, so it is read through reflection.
		Field field = MainApplication.class.getDeclaredField("_entityFactory");
		field.setAccessible(true);
		return (EntityFactory) field.get(MainApplication.getApplication());
	}
}
