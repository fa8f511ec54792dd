/*
 * Robolectric tests of the preflight flow: sign-in, the drawer, the projects list and sign-out,
 * with PreflightModel's account parsing and storage last. setUp clears the auth profile and sets
 * the csdk.user system properties that the sign-in reads. It also takes the preference service and
 * model from a fragment provided by the application graph. Activities are started through start or
 * added to _controllers, and tearDown pauses, stops and destroys each one before clearing the
 * profile and properties. until polls a condition for up to 15 seconds, running the main looper
 * between checks, because model work finishes off the test's own calls.
 */
package com.pelsania.xom.preflightview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.library.settings.SettingsActivity;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.preflight.MasterAccount;
import com.pelsania.xom.model.preflight.PreflightPublication;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.utils.PreferencesService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Preflight sign-in and sign-out, the drawer and the projects list, from the launcher
 * with the server replacement serving the sample user's accounts; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PreflightTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	/**
	 * Every activity controller a test started, kept so tearDown can take each one through the end
	 * of its lifecycle.
	 */
	private final List<ActivityController<?>> _controllers = new ArrayList<>();
	private PreferencesService _preferences;
	private PreflightModel _model;

	@Before
	public void setUp() throws Exception
	{
		AdobeAuthManager.sharedAuthManager().setUserProfile(null);
		System.setProperty("csdk.user.id", "sample-user");
		System.setProperty("csdk.user.name", "Sam Sample");
		System.setProperty("csdk.user.email", "sam@example.com");
		// The fragment comes from the application graph with its injected fields set, and the
		// tests read the preferences and the model through them.
		PreflightProjectsFragment injected = graph(PreflightProjectsFragment.class);
		_preferences = injected._preferencesService;
		_model = injected._preflightModel;
	}

	@After
	public void tearDown()
	{
		for (ActivityController<?> controller : _controllers)
		{
			// The steps run in lifecycle order, so each activity ends the way it would on a
			// device.
			controller.pause().stop().destroy();
		}
		// Resetting the profile and the user properties leaves the next test signed out.
		AdobeAuthManager.sharedAuthManager().setUserProfile(null);
		System.clearProperty("csdk.user.id");
		System.clearProperty("csdk.user.name");
		System.clearProperty("csdk.user.email");
	}

	@Test
	public void signInOpensTheDrawerAndSignOutClearsAccountsAndProject() throws Exception
	{
		PreflightLoginActivity login = launch();
		clickSignIn(login);
		// A successful sign-in starts the drawer and stores the signed-in user's id as the account
		// info.
		Intent drawer = shadowOf(login).getNextStartedActivity();
		assertEquals(PreflightDrawerActivity.class.getName(), drawer.getComponent().getClassName());
		assertEquals("sample-user", _preferences.getString("PreflightAccountInfo"));

		// Signed in already: straight to the drawer, without the sign-in stand-in (which now has no user).
		System.clearProperty("csdk.user.id");
		clickSignIn(login);
		assertEquals(PreflightDrawerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		login.findViewById(R.id.webview_link).performClick();
		Intent learnMore = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, learnMore.getAction());
		assertEquals(login.getString(R.string.learn_more_webview_url), learnMore.getDataString());

		// The drawer's projects list stores the accounts; a project was chosen.
		start(PreflightDrawerActivity.class, drawer);
		// The drawer fetches accounts asynchronously, so the test polls until exactly one is
		// stored.
		until(new Callable<Boolean>() { public Boolean call() throws Exception { return MasterAccount.getDao().countOf() == 1; } });
		// Storing a chosen project directly lets the test check that sign-out removes it.
		_preferences.setString("PreflightPublication", "sample-project");

		PreflightProfileActivity profile = start(PreflightProfileActivity.class, null);
		profile.findViewById(R.id.profile_sign_out).performClick();
		// Runs the work that sign-out posted to the main looper before the checks.
		idle();
		assertFalse(AdobeAuthManager.sharedAuthManager().isAuthenticated());
		assertEquals(0, MasterAccount.getDao().countOf());
		assertTrue(_model.getAccounts().isEmpty());
		assertNull(_preferences.getString("PreflightPublication"));
	}

	@Test
	public void drawerShowsProfileAndRowsAndProjectsOpenTheCollectionScreen() throws Exception
	{
		PreflightLoginActivity login = launch();
		clickSignIn(login);
		// The drawer is built from the intent login sent. Its controller is kept so the test can
		// drive its lifecycle later.
		ActivityController<PreflightDrawerActivity> controller = Robolectric.buildActivity(PreflightDrawerActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		_controllers.add(controller);
		final PreflightDrawerActivity drawer = controller.get();
		assertEquals("Projects", ((TextView) drawer.findViewById(R.id.title)).getText().toString());

		RecyclerView rows = (RecyclerView) drawer.findViewById(R.id.drawerRecycler);
		List<String> texts = new ArrayList<>();
		// Gathers the non-empty texts of each visible row, in row order and depth-first within a
		// row.
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			collectTexts(rows.getChildAt(i), texts);
		}
		assertEquals("[Sam Sample, sam@example.com, Settings, About, Privacy Policy, " + drawer.getString(R.string.drawer_system_label) + "]", texts.toString());
		// Row 0 is the profile, and rows 1, 2 and 3 are Settings, About and Privacy Policy, the
		// order of the texts checked above.
		rows.getChildAt(1).performClick();
		Intent settings = shadowOf(drawer).getNextStartedActivity();
		// This compares the activity the intent resolves to, so the check holds whether the intent
		// names its class or not.
		assertEquals(SettingsActivity.class.getName(), drawer.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
		rows.getChildAt(2).performClick();
		assertEquals(drawer.getString(R.string.AboutUri), shadowOf(drawer).getNextStartedActivity().getDataString());
		rows.getChildAt(3).performClick();
		assertEquals(drawer.getString(R.string.PrivacyPolicyUri), shadowOf(drawer).getNextStartedActivity().getDataString());
		rows.getChildAt(0).performClick();
		Intent profile = shadowOf(drawer).getNextStartedActivity();
		assertEquals(PreflightProfileActivity.class.getName(), profile.getComponent().getClassName());

		// Back closes an open drawer first, then leaves the screen.
		DrawerLayout layout = (DrawerLayout) drawer.findViewById(R.id.drawerLayout);
		// Opened without animation, so the back press below happens while the drawer is open.
		layout.openDrawer(rows, false);
		drawer.onBackPressed();
		assertFalse(drawer.isFinishing());
		// This allows up to 50 rounds of 50 ms of looper time, 2.5 seconds in all. computeScroll
		// steps the closing animation on each round until the drawer reports closed.
		for (int i = 0; i < 50 && layout.isDrawerOpen(rows); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			layout.computeScroll();
		}
		assertFalse(layout.isDrawerOpen(rows));

		// The projects list: the sample user's account, then its project.
		final ListView projects = (ListView) drawer.findViewById(R.id.projects_list);
		// Two entries are expected: the account header, then its single project.
		until(new Callable<Boolean>() { public Boolean call() { return projects.getAdapter().getCount() == 2; } });
		assertEquals("Sample Account", ((TextView) projects.getAdapter().getView(0, null, projects)).getText().toString());
		assertEquals("Sample Project", ((TextView) projects.getAdapter().getView(1, null, projects).findViewById(R.id.projectTitle)).getText().toString());
		// Its row shows the project's logo once the project's publication has it
		until(new Callable<Boolean>() { public Boolean call() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return projects.getChildCount() == 2 && ((ImageView) projects.getChildAt(1).findViewById(R.id.projectLogo)).getDrawable() != null; } });
		// The account header row is disabled, so only project rows respond to clicks.
		assertFalse(projects.getAdapter().isEnabled(0));
		// Clicking the project stores its id and starts the collection screen.
		projects.performItemClick(projects.getAdapter().getView(1, null, projects), 1, 1);
		assertEquals("sample-project", _preferences.getString("PreflightPublication"));
		assertEquals(CollectionActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());

		// Coming back with a stored project goes on to the collection screen.
		controller.pause().resume();
		assertEquals(CollectionActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
		idle();

		// Signed out meanwhile (on the profile screen above): back to the login screen.
		controller.pause().stop();
		start(PreflightProfileActivity.class, profile).findViewById(R.id.profile_sign_out).performClick();
		idle();
		controller.restart().resume();
		Intent back = shadowOf(drawer).getNextStartedActivity();
		assertEquals(PreflightLoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(drawer.isFinishing());
	}

	@Test
	public void signInKeepsPinsOfTheSameAccountOnlyAndAFailedAttemptChangesNothing() throws Exception
	{
		// A different stored account makes the next sign-in count as a change of account.
		_preferences.setString("PreflightAccountInfo", "other-user");
		final FilteredCollection collection = pinnedCollection();
		PreflightLoginActivity login = launch();

		// Without a user id the sign-in fails. The checks below confirm that no screen starts and
		// that neither the account info nor the auth state changes.
		System.clearProperty("csdk.user.id");
		clickSignIn(login);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.signin_button).getVisibility());
		assertFalse(AdobeAuthManager.sharedAuthManager().isAuthenticated());
		assertEquals("other-user", _preferences.getString("PreflightAccountInfo"));

		System.setProperty("csdk.user.id", "sample-user");
		clickSignIn(login);
		assertNotNull(shadowOf(login).getNextStartedActivity());
		// Signing in as a different account resets the pinned collection to no pin.
		until(new Callable<Boolean>() { public Boolean call() { return collection.isPinStateSet(FilteredCollection.PinState.NONE); } });
		assertEquals("sample-user", _preferences.getString("PreflightAccountInfo"));

		pin(collection);
		// Signs out and then back in as the account that is already stored, so the pin must
		// survive.
		com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager.getSharedAuthManager().logout();
		clickSignIn(login);
		assertNotNull(shadowOf(login).getNextStartedActivity());
		// The sleep and idle give any unpinning the sign-in might start time to run before the pin
		// is checked.
		Thread.sleep(500);
		idle();
		assertTrue(collection.isPinStateSet(FilteredCollection.PinState.PINNED));
	}

	@Test
	public void accountsAreStoredAndShownWhenTheServiceFailsUntilCleared() throws Exception
	{
		AdobeAuthManager.sharedAuthManager().setUserProfile(new com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile("sample-user", "Sam", "sam@example.com"));
		// This list tolerates dispatches adding to it while the poll reads its size.
		final List<List<MasterAccount>> dispatched = new java.util.concurrent.CopyOnWriteArrayList<>();
		_model.getAccountsChangedSignal().add(new com.pelsania.xom.signal.Signal.Handler<List<MasterAccount>>()
		{
			@Override
			public void onDispatch(List<MasterAccount> accounts)
			{
				dispatched.add(accounts);
			}
		});
		_model.refreshAccounts();
		until(new Callable<Boolean>() { public Boolean call() { return dispatched.size() == 1; } });
		assertEquals(1, MasterAccount.getDao().countOf());

		// The service fails (it knows no such user): the stored rows, read afresh from the database.
		AdobeAuthManager.sharedAuthManager().setUserProfile(new com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile("unknown-user", "U", "u@example.com"));
		// Clearing the DAO's object cache means the fallback rows are read from the database, not
		// from memory.
		MasterAccount.getDao().clearObjectCache();
		_model.refreshAccounts();
		until(new Callable<Boolean>() { public Boolean call() { return dispatched.size() == 2; } });
		MasterAccount account = _model.getAccounts().get(0);
		assertEquals("Sample Account", account.getTitle());
		assertEquals("[preflight]", account.getPermissions().toString());
		PreflightPublication project = account.getPublications().get(0);
		assertEquals("sample-project", project.getId());
		assertEquals("Sample Project", project.getTitle());

		// Clearing removes the stored rows and dispatches a third time, with an empty list.
		_model.clearAccounts();
		assertEquals(0, MasterAccount.getDao().countOf());
		assertTrue(dispatched.get(2).isEmpty());
	}

	@Test
	public void parsingSortsProjectsByTitleAndFillsDefaults() throws Exception
	{
		// Accounts keep their input order, since beta stays first. An untitled project takes its
		// id as its title. p1 sorts before Zed, which holds for case-insensitive order but not for
		// raw char order ('Z' is 90 and 'p' is 112). Missing projects and permissions become empty
		// lists.
		List<MasterAccount> accounts = PreflightModel.parseAccounts(new JSONObject("{\"accounts\":["
				+ "{\"id\":\"b\",\"title\":\"beta\",\"projects\":[{\"id\":\"p2\",\"title\":\"Zed\",\"href\":null},{\"id\":\"p1\"}]},"
				+ "{\"id\":\"a\",\"title\":\"Alpha\"}]}"));
		assertEquals(2, accounts.size());
		MasterAccount beta = accounts.get(0);
		assertEquals("beta", beta.getTitle());
		assertEquals("p1", beta.getPublications().get(0).getTitle());
		assertEquals("Zed", beta.getPublications().get(1).getTitle());
		assertTrue(accounts.get(1).getPublications().isEmpty());
		assertTrue(accounts.get(1).getPermissions().isEmpty());
	}

	// ---

	private PreflightLoginActivity launch()
	{
		// The package's launch intent, so the login screen starts as it would from the launcher.
		Intent launcher = MainApplication.getAppContext().getPackageManager().getLaunchIntentForPackage("com.pelsania.xom");
		return start(PreflightLoginActivity.class, launcher);
	}

	private <A extends android.app.Activity> A start(Class<A> cls, Intent intent)
	{
		// A null intent builds the activity with Robolectric's default intent.
		ActivityController<A> controller = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		// setup takes the activity through creation to resumed, and the controller is recorded for
		// tearDown.
		_controllers.add(controller.setup());
		return controller.get();
	}

	private static void clickSignIn(PreflightLoginActivity login)
	{
		login.findViewById(R.id.signin_button).performClick();
		// The sign-in result is posted to the main looper, so idling runs it before the caller
		// checks.
		idle();
	}

	private FilteredCollection pinnedCollection() throws Exception
	{
		// A shell descriptor built by hand gives a collection that exists without any server round
		// trip.
		CollectionDescriptor desc = new CollectionDescriptor();
		desc.entityType = "collection";
		desc.entityId = "urn:sample-project:collection:pinned";
		desc.selfHref = "/publication/sample-project/collection/pinned;version=1";
		desc.latestVersionHref = "/publication/sample-project/collection/pinned";
		desc.isShell = true;
		// The entity factory is private on MainApplication, so reflection reads it to create the
		// collection.
		java.lang.reflect.Field factory = MainApplication.class.getDeclaredField("_entityFactory");
		factory.setAccessible(true);
		FilteredCollection collection = ((EntityFactory) factory.get(MainApplication.getApplication())).getOrCreateFilteredCollection(desc);
		pin(collection);
		return collection;
	}

	private static void pin(FilteredCollection collection) throws Exception
	{
		// The operation from the factory must be started explicitly. The test then waits for it
		// and checks that the collection is pinned.
		com.pelsania.xom.operation.Operation<?> op = graph(OperationFactory.class).createSetCollectionPinnedOperation(collection);
		op.start();
		op.waitForCompletion();
		assertTrue(collection.isPinStateSet(FilteredCollection.PinState.PINNED));
	}

	private static <T> T graph(Class<T> cls)
	{
		return MainApplication.getApplication().getApplicationGraph().get(cls);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The deadline is 15 seconds of wall-clock time. The condition is checked first, so a
	 * condition that already holds returns without idling. Each failed round idles the main looper
	 * and sleeps 20 ms, and the test fails with "timed out" once the deadline has passed.
	 */
	private static void until(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
	}

	/**
	 * A parent's own text comes before its children's, and views with empty text are skipped.
	 */
	private static void collectTexts(View view, List<String> texts)
	{
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup)
		{
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
			{
				collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
