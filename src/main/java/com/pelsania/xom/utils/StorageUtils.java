package com.pelsania.xom.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The storage volumes the app can keep content on, and the one the user chose. The internal
 * location is the primary external files directory (volume id "internal"); each other volume's
 * files directory is an external location. The choice is kept in preferences: a null volume id
 * means internal.
 */
@Singleton
public class StorageUtils
{
	static final String PREFERENCES_NAME = "StoragePrefs";
	static final String KEY_VOLUME_ID = "SelectedLocationVolumeId";
	static final String KEY_CAPACITY = "SelectedLocationCapacity";

	private final Context _context;
	private final StorageLocationFactory _storageLocationFactory;
	private final SharedPreferences _preferences;
	private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

	@Inject
	public StorageUtils(Context context, StorageLocationFactory storageLocationFactory,
			SharedPreferencesFactory sharedPreferencesFactory, SignalFactory signalFactory)
	{
		_context = context;
		_storageLocationFactory = storageLocationFactory;
		_preferences = sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		_storageChangedSignal = signalFactory.createSignal();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry a file: data Uri; without this scheme the filter matches none of
		// them.
		filter.addDataScheme("file");
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Runs on the main thread. The signal has no payload, so listeners must look the
				// locations up again.
				_storageChangedSignal.dispatch(null);
			}
		}, filter);
	}

	/**
	 * Dispatched when a volume comes or goes, or the selection changes.
	 */
	public Signal<Void> getStorageChangedSignal()
	{
		return _storageChangedSignal;
	}

	/**
	 * @param context null for the application context
	 * @return a mutable list of the app's files directories on the secondary volumes; an entry is
	 * null when its volume is not available
	 */
	public List<File> getExternalStorageDirs(Context context)
	{
		// Entry 0 is the primary volume, which getInternalLocation covers. Later entries may be
		// null while their volume is unmounted.
		File[] dirs = ContextCompat.getExternalFilesDirs(context != null ? context : _context, null);
		List<File> result = new ArrayList<File>();
		if (dirs != null && dirs.length > 1)
		{
			// subList is only a view of the array, and addAll copies it into a list that can be
			// changed.
			result.addAll(Arrays.asList(dirs).subList(1, dirs.length));
		}
		return result;
	}

	/**
	 * @return the internal location, then one per available secondary volume (those whose marker
	 * files cannot be read or written are left out)
	 */
	public List<StorageLocation> getLocations()
	{
		List<StorageLocation> locations = new ArrayList<StorageLocation>();
		StorageLocation internal = getInternalLocation();
		if (internal != null)
		{
			locations.add(internal);
		}
		for (File dir : getExternalStorageDirs(null))
		{
			if (dir != null)
			{
				StorageLocation location = _storageLocationFactory.createStorageLocation(dir);
				// The factory returns null for a volume whose marker files cannot be read or
				// written.
				if (location != null)
				{
					locations.add(location);
				}
			}
		}
		return locations;
	}

	/**
	 * @param volumeId null for the internal location
	 * @return the location with the id; the selected volume while it is absent is a location without
	 * a directory (not writable) with its last known capacity; null for an unknown id
	 */
	public StorageLocation getLocation(String volumeId)
	{
		if (volumeId == null)
		{
			return getInternalLocation();
		}
		for (StorageLocation location : getLocations())
		{
			if (volumeId.equals(location.getVolumeId()))
			{
				return location;
			}
		}
		// The selected volume is still returned while it is absent, so the choice survives a
		// removed card.
		if (volumeId.equals(getSelectedLocationVolumeId()))
		{
			// Capacity is 0 when none was stored.
			return _storageLocationFactory.createStorageLocation(volumeId, _preferences.getLong(KEY_CAPACITY, 0));
		}
		return null;
	}

	public String getSelectedLocationVolumeId()
	{
		return _preferences.getString(KEY_VOLUME_ID, null);
	}

	public void setSelectedLocationVolumeId(String volumeId)
	{
		String old = getSelectedLocationVolumeId();
		SharedPreferences.Editor editor = _preferences.edit();
		if (volumeId == null)
		{
			editor.remove(KEY_VOLUME_ID);
		}
		else
		{
			editor.putString(KEY_VOLUME_ID, volumeId);
		}
		// apply writes in the background, but later reads see the new value at once, and so do
		// listeners.
		editor.apply();
		// Dispatches only on a real change; null stays the internal location.
		if (old == null ? volumeId != null : !old.equals(volumeId))
		{
			_storageChangedSignal.dispatch(null);
		}
	}

	/**
	 * Does not dispatch. The stored value is what getLocation reports for the selected volume
	 * while it is absent.
	 */
	public void setSelectedLocationCapacity(Long capacity)
	{
		SharedPreferences.Editor editor = _preferences.edit();
		if (capacity == null)
		{
			editor.remove(KEY_CAPACITY);
		}
		else
		{
			editor.putLong(KEY_CAPACITY, capacity);
		}
		editor.apply();
	}

	private StorageLocation getInternalLocation()
	{
		// Null while the primary external storage is not mounted; getLocations then has no
		// internal entry.
		File dir = _context.getExternalFilesDir(null);
		return dir == null ? null : _storageLocationFactory.createStorageLocation(dir);
	}
}
