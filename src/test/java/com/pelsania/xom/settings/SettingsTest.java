/*
 * Exercises SettingsActivity and its SettingsFragment under Robolectric: opening from the drawer,
 * the privacy-policy, version and build rows, the usage and push opt-ins, and the storage-location
 * selector. openSettings builds the activity, idles the main looper and returns the fragment by
 * tag, keeping the controller in _settings for tearDown. tearDown also clears the Adobe user
 * profile that a test may set. Services come from the app graph by reading the fields the graph
 * injects into fresh SettingsFragment and StorageSelectorFragment instances. Private state, such
 * as SettingsService's _isPreview flag and _settings map or a signal's listener list, is read or
 * changed by reflection. Rows are clicked through the list adapter, so each click goes through the
 * list's item-click path.
 */
package com.pelsania.xom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.library.settings.SettingsActivity;
import com.pelsania.xom.library.settings.SettingsFragment;
import com.pelsania.xom.library.settings.StorageSelectorFragment;
import com.pelsania.xom.preflightview.PreflightDrawerActivity;
import com.pelsania.xom.push.PushService;
import com.pelsania.xom.push.RegistrationIntentService;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.StorageUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The drawer's Settings row opens the settings screen; its opt-ins reach analytics and push
 * and are kept; the storage selector lists the locations and keeps the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	private final Application _app = MainApplication.getApplication();
	private ActivityController<SettingsActivity> _settings;

	@After
	public void tearDown()
	{
		if (_settings != null)
		{
			_settings.pause().stop().destroy();
		}
		// The profile lives on a shared singleton, so it is cleared even when no settings activity
		// was built, which keeps it out of later tests.
		AdobeAuthManager.sharedAuthManager().setUserProfile(null);
	}

	@Test
	public void drawerSettingsRowOpensSettingsWithPrivacyPolicyVersionAndBuild() throws Exception
	{
		AdobeAuthManager.sharedAuthManager().setUserProfile(new AdobeAuthUserProfile("sample-user", "Sample Reader", "reader@example.com"));
		ActivityController<PreflightDrawerActivity> drawer = Robolectric.buildActivity(PreflightDrawerActivity.class).setup();
		RecyclerView rows = (RecyclerView) drawer.get().findViewById(R.id.drawerRecycler);
		// A RecyclerView that is never attached to a sized window has no view holders, so it is
		// measured and laid out at 480×800 before asking for the holder at position 1.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		// Adapter position 1 is taken as the drawer's Settings row; the assertions below check
		// that it starts SettingsActivity.
		rows.findViewHolderForAdapterPosition(1).itemView.performClick();

		Intent intent = shadowOf(_app).getNextStartedActivity();
		// Resolving through the package manager checks that the intent reaches SettingsActivity,
		// whether it names the class or only an action.
		ResolveInfo target = _app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(SettingsActivity.class.getName(), target.activityInfo.name);
		// The drawer is torn down before the settings screen is built from the captured intent.
		drawer.pause().stop().destroy();

		SettingsFragment fragment = openSettings(intent);
		// The preflight build is a preview: no usage or push opt-in there.
		assertNull(pref(fragment, R.string.pref_key_usage_tracking));
		assertNull(pref(fragment, R.string.preference_push_notification_type));
		PreferencesService preferences = graph(PreferencesService.class);
		// Beyond the rows being hidden, neither preference has ever been written, so getBoolean
		// returns null rather than a default value.
		assertNull(preferences.getBoolean(R.string.preference_push_notification_type));
		assertNull(preferences.getBoolean(R.string.pref_optin_status));
		assertEquals("1.0", pref(fragment, R.string.pref_key_version).getSummary());
		assertEquals("2016.6.0 (f94c603)", pref(fragment, R.string.pref_key_build).getSummary());

		click(fragment, pref(fragment, R.string.pref_key_privacy_policy));
		Intent privacy = shadowOf(_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://localhost:8080/privacy.html", privacy.getDataString());
	}

	@Test
	public void privacyPolicyEntryIsGoneWithoutItsUrl() throws Exception
	{
		// An empty PrivacyPolicyUrl is put into the live settings map before the screen is built.
		// It must hide that row while the version row stays.
		settingsMap().put("PrivacyPolicyUrl", "");
		SettingsFragment fragment = openSettings(null);
		assertNull(pref(fragment, R.string.pref_key_privacy_policy));
		assertNotNull(pref(fragment, R.string.pref_key_version));
	}

	@Test
	public void optInCheckboxesReachAnalyticsAndPushAndAreKept() throws Exception
	{
		// A published (non-preview) build shows both opt-ins.
		SettingsService settingsService = graph(SettingsService.class);
		// _isPreview is forced to false on the graph's SettingsService so that the screen shows
		// both opt-in rows.
		Field preview = SettingsService.class.getDeclaredField("_isPreview");
		preview.setAccessible(true);
		preview.set(settingsService, false);
		AnalyticsTracker tracker = graph(AnalyticsTracker.class);
		PushService push = graph(PushService.class);
		// Both opt-ins start true so the boxes open checked. The Adobe status is reset to unknown
		// and a push identifier is set, so the clicks can be seen to change them.
		tracker.setPrivacyStatus(true);
		push.setUserPushOptIn(true);
		// Clears the services started so far, so the later lookups see only what the clicks start
		// or stop.
		shadowOf(_app).clearStartedServices();
		Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
		Config.setPushIdentifier("registered-token");

		SettingsFragment fragment = openSettings(null);
		CheckBoxPreference usage = (CheckBoxPreference) pref(fragment, R.string.pref_key_usage_tracking);
		CheckBoxPreference pushBox = (CheckBoxPreference) pref(fragment, R.string.preference_push_notification_type);
		assertTrue(usage.isChecked());
		assertTrue(pushBox.isChecked());

		click(fragment, usage);
		click(fragment, pushBox);
		assertFalse(tracker.isOptedIn());
		// The Adobe privacy status may change after the click returns. The loop polls it up to 100
		// times at 20 ms, about two seconds, before asserting.
		for (int i = 0; i < 100 && Config.getPrivacyStatus() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT; i++)
		{
			Thread.sleep(20);
		}
		assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, Config.getPrivacyStatus());
		assertFalse(push.isUserOptedIn());
		// Opting out of push must stop RegistrationIntentService and clear the push identifier set
		// above.
		assertEquals(RegistrationIntentService.class.getName(), shadowOf(_app).getNextStoppedService().getComponent().getClassName());
		assertNull(Config.getPushIdentifier());

		// Kept: the next start reads both choices back.
		tracker.setPrivacyStatus(null);
		// Even with the tracker's status set to null, isOptedIn stays false, and the push choice
		// is stored as FALSE; a rebuilt screen then shows both boxes unchecked.
		assertFalse(tracker.isOptedIn());
		assertEquals(Boolean.FALSE, graph(PreferencesService.class).getBoolean(R.string.preference_push_notification_type));
		_settings.pause().stop().destroy();
		fragment = openSettings(null);
		assertFalse(((CheckBoxPreference) pref(fragment, R.string.pref_key_usage_tracking)).isChecked());
		pushBox = (CheckBoxPreference) pref(fragment, R.string.preference_push_notification_type);
		assertFalse(pushBox.isChecked());

		// Opting back in to push starts the registration.
		click(fragment, pushBox);
		// Checking push again opts the user back in and starts RegistrationIntentService.
		assertTrue(push.isUserOptedIn());
		assertEquals(RegistrationIntentService.class.getName(), shadowOf(_app).getNextStartedService().getComponent().getClassName());
	}

	/** A device with a removable volume besides the primary one (Robolectric gives only the primary). */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ShadowTwoVolumes extends ShadowContextImpl
	{
		/**
		 * Read by getExternalFilesDirs on every call. It is volatile because the test changes it
		 * while the selector may be reloading its locations.
		 */
		static volatile boolean cardInserted;

		@Implementation
		protected File[] getExternalFilesDirs(String type)
		{
			File primary = getExternalFilesDir(type);
			// Four getParentFile steps climb from the primary files directory. For example, a
			// primary of X/Android/data/pkg/files gives a card of X/sdcard1/files.
			File card = new File(primary.getParentFile().getParentFile().getParentFile().getParentFile(), "sdcard1/files");
			// A null second entry stands for a volume that is not available, as the platform's
			// getExternalFilesDirs reports one.
			return new File[] { primary, cardInserted ? card : null };
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = ShadowTwoVolumes.class)
	public void storageSelectorListsTheLocationsAndKeepsTheChoice() throws Exception
	{
		// Set before the screen opens so that the selector finds two locations.
		ShadowTwoVolumes.cardInserted = true;
		StorageUtils storageUtils = graph(StorageUtils.class);
		SettingsFragment fragment = openSettings(null);
		Preference storage = pref(fragment, R.string.pref_key_storage_location);
		assertEquals("Internal storage", storage.getSummary());
		assertTrue(storage.isEnabled());
		// The storage-changed signal's listener count before the selector opens, checked again
		// after it closes.
		int listeners = listeners(storageUtils);

		ListView rows = openSelector(fragment);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Internal storage", rowText(rows, 0, R.id.settings_storage_title));
		// The card row's title has the form "SD card (… …)" and its second line has the form "… …
		// free".
		assertTrue(rowText(rows, 1, R.id.settings_storage_title).matches("SD card \\(.+ .+\\)"));
		assertTrue(rowText(rows, 1, R.id.text2).matches(".+ .+ free"));
		assertTrue(isChecked(rows, 0));
		assertFalse(isChecked(rows, 1));

		// Choosing row 1 must close the selector, store the card's volume id as the selection and
		// change the summary.
		rows.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(_settings.get().getFragmentManager().findFragmentByTag("storageSelectorFragmentTag"));
		assertEquals("a closed selector stops listening", listeners, listeners(storageUtils));
		String external = storageUtils.getSelectedLocationVolumeId();
		assertNotNull(external);
		assertEquals(external, storageUtils.getLocations().get(1).getVolumeId());
		assertTrue(storage.getSummary().toString().startsWith("SD card ("));

		rows = openSelector(fragment);
		assertFalse(isChecked(rows, 0));
		assertTrue(isChecked(rows, 1));

		// The card is taken out while the selector is open: the choice is kept but can't be written.
		ShadowTwoVolumes.cardInserted = false;
		// The card is removed from getExternalFilesDirs, then the unmount broadcast is sent. The
		// list is polled up to 200 times at 10 ms, idling the looper each time, until only
		// internal storage is left.
		_app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard1")));
		for (int i = 0; i < 200 && rows.getAdapter().getCount() != 1; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(external, storageUtils.getSelectedLocationVolumeId());
		assertEquals("The selected storage cannot be written", storage.getSummary());
		assertTrue(storage.isEnabled());
		// Choosing internal storage sets the selected volume id back to null, so null stands for
		// the internal location.
		rows.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(storageUtils.getSelectedLocationVolumeId());
		assertEquals("Internal storage", storage.getSummary());
	}

	private SettingsFragment openSettings(Intent intent)
	{
		_settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return (SettingsFragment) _settings.get().getFragmentManager().findFragmentByTag("settings_fragment_tag");
	}

	private static Preference pref(SettingsFragment fragment, int key)
	{
		// Preference keys are string resources, so each key is resolved through the fragment
		// first. A null result means the row is not on the screen.
		return fragment.findPreference(fragment.getString(key));
	}

	/** Taps the preference's row in the settings list, as the user does. */
	private static void click(SettingsFragment fragment, Preference preference)
	{
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (adapter.getItem(i) == preference)
			{
				// The click goes through the preference list's item-click path. The looper is then
				// idled so that posted work, such as showing a dialog fragment, has run before
				// returning.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when the preference is not among the list's rows, for example when it was
		// removed from the screen.
		throw new AssertionError("Not listed: " + preference.getKey());
	}

	private static int listeners(StorageUtils storageUtils) throws ReflectiveOperationException
	{
		// Counts the entries in SignalImpl's private _entries list. Reading the field fails if the
		// storage-changed signal is not a SignalImpl.
		Field entries = SignalFactory.SignalImpl.class.getDeclaredField("_entries");
		entries.setAccessible(true);
		return ((List<?>) entries.get(storageUtils.getStorageChangedSignal())).size();
	}

	private ListView openSelector(SettingsFragment fragment) throws InterruptedException
	{
		click(fragment, pref(fragment, R.string.pref_key_storage_location));
		DialogFragment selector = (DialogFragment) _settings.get().getFragmentManager().findFragmentByTag("storageSelectorFragmentTag");
		// The dialog's ListView is found by walking its window's decor view.
		ListView rows = findList(selector.getDialog().getWindow().getDecorView());
		// Rows may arrive after the dialog shows, so the adapter is polled up to 200 times at 10
		// ms with the looper idled each time. If the time runs out, the list is returned still
		// empty.
		for (int i = 0; i < 200 && rows.getAdapter().getCount() == 0; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return rows;
	}

	private static ListView findList(View view)
	{
		// Depth-first search that returns the first ListView found, or null if the tree has none.
		if (view instanceof ListView)
		{
			return (ListView) view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private static String rowText(ListView rows, int position, int id)
	{
		// Builds a fresh row view from the adapter instead of reading the ListView's children,
		// which need not have been laid out.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
	}

	private static boolean isChecked(ListView rows, int position)
	{
		return ((RadioButton) rows.getAdapter().getView(position, null, rows).findViewById(R.id.radio)).isChecked();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> settingsMap() throws Exception
	{
		Field settings = SettingsService.class.getDeclaredField("_settings");
		settings.setAccessible(true);
		return (Map<String, Object>) settings.get(graph(SettingsService.class));
	}

	/** The app graph's instance of cls, read from the fields the graph injects into the settings screens. */
	private static <T> T graph(Class<T> cls) throws Exception
	{
		// The first declared field whose type is exactly cls is read. A field of a subtype or
		// supertype does not match, and no match in either fragment fails the test.
		for (Object holder : new Object[] { new SettingsFragment(), new StorageSelectorFragment() })
		{
			for (Field field : holder.getClass().getDeclaredFields())
			{
				if (field.getType() == cls)
				{
					field.setAccessible(true);
					return cls.cast(field.get(holder));
				}
			}
		}
		throw new AssertionError(cls);
	}
}
