/*
 * Builds the settings screen from an XML preference resource, then prunes and wires it according
 * to service state. onCreate inflates the preferences and registers for storage-change signals. It
 * then looks up each preference by its string-resource key, attaches listeners for the privacy
 * policy, analytics opt-in and push opt-in, removes entries that do not apply, and fills in the
 * version and build summaries. refreshUi runs from onActivityCreated and on every storage-change
 * dispatch, and it rewrites the storage entry's summary and enabled state. Tapping that entry
 * opens a StorageSelectorFragment dialog, and the storage-change handler is removed again in
 * onDestroy.
 */
package com.pelsania.xom.library.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.push.PushService;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.BackdoorUtils;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.StorageLocation;
import com.pelsania.xom.utils.StorageUtils;
import com.google.common.base.Strings;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment
{
	/**
	 * These fields are assigned by the constructor through the application graph, so they are set
	 * before onCreate uses them.
	 */
	@Inject SettingsService _settingsService;
	@Inject StorageUtils _storageUtils;
	@Inject FileUtils _fileUtils;
	@Inject BackdoorUtils _backdoorUtils;
	@Inject AnalyticsTracker _analyticsTracker;
	@Inject DeviceUtils _deviceUtils;
	@Inject PushService _pushService;

	/**
	 * Each preference field is filled in onCreate and holds null before then. The entries later
	 * removed from their group still keep their references.
	 */
	private PreferenceScreen _mainPreferenceScreen = null;
	private PreferenceGroup _generalPreferenceGroup = null;
	private Preference _analyticsEnabledPreference = null;
	private Preference _pushEnabledPreference = null;
	private Preference _meteredDownloadPreference = null;
	private Preference _storageLocationPreference = null;
	private Preference _privacyPolicyPreference = null;
	private PreferenceGroup _aboutPreferenceGroup = null;
	private Preference _versionPreference = null;
	private Preference _buildPreference = null;
	private ListPreference _endPointsListPreference = null;
	private ListPreference _publicationIdListPreference = null;

	/**
	 * Refreshes the storage summary when storage or the choice changes, while the screen exists.
	 */
	private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void data)
		{
			refreshUi();
		}
	};

	public SettingsFragment()
	{
		// Injecting in the constructor makes the services available to every lifecycle callback.
		// It requires the application graph to exist whenever the fragment is created, including
		// when the system recreates it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		addPreferencesFromResource(R.xml.settings_preferences);

		_backdoorUtils.loadBackdoorFile();
		_storageUtils.getStorageChangedSignal().add(_storageChangedHandler);

		// findPreference returns null for a key that is not in settings_preferences. The casts and
		// calls below assume that every one of these keys is present.
		_mainPreferenceScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_key_screen));
		_generalPreferenceGroup = (PreferenceGroup)findPreference(getResources().getString(R.string.pref_key_category_general));
		_meteredDownloadPreference = findPreference(getResources().getString(R.string.pref_key_metered_download));
		_analyticsEnabledPreference = findPreference(getResources().getString(R.string.pref_key_usage_tracking));
		_pushEnabledPreference = findPreference(getResources().getString(R.string.preference_push_notification_type));
		_storageLocationPreference = findPreference(getResources().getString(R.string.pref_key_storage_location));
		_privacyPolicyPreference = findPreference(getResources().getString(R.string.pref_key_privacy_policy));

		_aboutPreferenceGroup = (PreferenceGroup)findPreference(getResources().getString(R.string.pref_key_category_about));
		_versionPreference = findPreference(getResources().getString(R.string.pref_key_version));
		_buildPreference = findPreference(getResources().getString(R.string.pref_key_build));

		// General.
		if (!Strings.isNullOrEmpty(_settingsService.getString("PrivacyPolicyUrl")))
		{
			// The URL is read again when the entry is clicked rather than captured now, so the
			// click opens the value current at that moment.
			_privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					Uri privacyPolicyUri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
					Intent privacyIntent = new Intent(android.content.Intent.ACTION_VIEW, privacyPolicyUri);

					_analyticsTracker.trackURLClick(privacyPolicyUri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);
					startActivity(privacyIntent);

					return true;
				}
			});
		}
		else
		{
			// Without a privacy URL the entry is removed, so it cannot be clicked with nothing to
			// open.
			_generalPreferenceGroup.removePreference(_privacyPolicyPreference);
		}

		if (_settingsService.isPreview())
		{
			_generalPreferenceGroup.removePreference(_analyticsEnabledPreference);
		}
		else
		{
			((CheckBoxPreference)_analyticsEnabledPreference).setChecked(_analyticsTracker.isOptedIn());
			// Returning true lets the checkbox save its own new value. The listener additionally
			// mirrors the value to the opt-in key and the tracker.
			_analyticsEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					// A value that is not Boolean is ignored, but the listener still returns true.
					if (newValue instanceof Boolean)
					{
						// Kept where the tracker reads it on the next start, as the opt-in dialog does.
						preference.getSharedPreferences().edit().putBoolean(getString(R.string.pref_optin_status), (Boolean)newValue).apply();
						_analyticsTracker.setPrivacyStatus((Boolean)newValue);
					}

					return true;
				}
			});
		}

		// The push toggle is shown only outside preview and only when push is enabled. Its checked
		// state comes from the push service, not from the stored preference.
		if (!_settingsService.isPreview() && _settingsService.isPushEnabled())
		{
			((CheckBoxPreference)_pushEnabledPreference).setChecked(_pushService.isUserOptedIn());
			_pushEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					if (newValue instanceof Boolean)
					{
						_pushService.setUserPushOptIn((Boolean)newValue);
					}

					return true;
				}
			});
		}
		else
		{
			_generalPreferenceGroup.removePreference(_pushEnabledPreference);
		}

		// The metered-download entry is always removed here; the storage entry opens the selector.
		_generalPreferenceGroup.removePreference(_meteredDownloadPreference);

		// About.
		String version = _deviceUtils.getMarketingVersion();
		// The version summary comes from getMarketingVersion and the build summary comes from
		// getClientVersion.
		String build = _deviceUtils.getClientVersion();
		_versionPreference.setSummary(version);
		_buildPreference.setSummary(build);

		// Backdoor.
		_endPointsListPreference = (ListPreference)findPreference(getResources().getString(R.string.pref_key_endpoints));
		_publicationIdListPreference = (ListPreference)findPreference(getResources().getString(R.string.pref_key_publication_id));
		// Both list entries are always removed from the general group here.
		_generalPreferenceGroup.removePreference(_endPointsListPreference);
		_generalPreferenceGroup.removePreference(_publicationIdListPreference);

		// No preferences left in the general group.
		if (_generalPreferenceGroup.getPreferenceCount() == 0)
		{
			// Removing the group when it is empty keeps a bare category header off the screen.
			_mainPreferenceScreen.removePreference(_generalPreferenceGroup);
		}
	}

	@Override
	public void onDestroy()
	{
		// This pairs with the add in onCreate, so the handler stops receiving dispatches once the
		// fragment is destroyed. It runs before super.onDestroy.
		_storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The first refresh waits until the fragment is attached, because refreshUi does nothing
		// unless isAdded is true.
		refreshUi();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		// The comparison is by identity against the reference stored in onCreate.
		if (preference == _storageLocationPreference)
		{
			// The tag check stops a second dialog from opening on a repeated tap.
			// executePendingTransactions commits the show immediately, so the next lookup already
			// finds the dialog.
			if (getFragmentManager().findFragmentByTag("storageSelectorFragmentTag") == null)
			{
				StorageSelectorFragment storageSelector = new StorageSelectorFragment();
				storageSelector.show(getFragmentManager(), "storageSelectorFragmentTag");
				getFragmentManager().executePendingTransactions();
			}
		}

		// Returning false leaves the click to the default preference handling.
		return false;
	}

	private void refreshUi()
	{
		if (isAdded())
		{
			// A null selected volume id is how StorageSelectorFragment records the internal
			// choice, and getLocation resolves that id to a location.
			StorageLocation actualLocation = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());

			// When no location is found, the summary and the enabled state keep their previous
			// values.
			if (actualLocation != null)
			{
				if (actualLocation.isInternal())
				{
					_storageLocationPreference.setSummary(R.string.storage_internal_selected_summary);
				}
				else if (actualLocation.canWrite())
				{
					// The summary shows total capacity as the first and second parts of the pair
					// returned by getReadableFileSize, inserted into the external title format.
					_storageLocationPreference.setSummary(
							String.format(
									getResources().getString(R.string.storage_external_title_format),
									_fileUtils.getReadableFileSize(actualLocation.getTotalBytes()).first,
									_fileUtils.getReadableFileSize(actualLocation.getTotalBytes()).second));
				}
				else
				{
					_storageLocationPreference.setSummary(R.string.storage_unwritable_summary);
				}

				// Disable the preference when no external location is available and internal storage is selected.
				List<File> externalDirs = _storageUtils.getExternalStorageDirs(null);
				// Null entries are stripped before counting, which requires the returned list to
				// be mutable.
				externalDirs.removeAll(Collections.singleton(null));
				// For example, with internal selected and external dirs of [null], the list
				// becomes empty, its size is 0, and the entry is disabled. With any external
				// selection, the entry stays enabled.
				_storageLocationPreference.setEnabled(externalDirs.size() > 0 || !actualLocation.isInternal());
			}
		}
	}
}
