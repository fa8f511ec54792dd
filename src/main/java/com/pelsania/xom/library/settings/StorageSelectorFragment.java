/*
 * Shows a dialog that lists storage locations with radio buttons, letting the user choose where
 * content is stored. refreshUi loads the locations on a background executor, then assigns them to
 * _locations and notifies the adapter on the UI thread. It runs from onActivityCreated and from
 * every storage-change signal. Tapping a writable row stores the choice in StorageUtils, using
 * null volume id and capacity for internal storage, and then dismisses the dialog. Each row's
 * radio button is checked by comparing its volume id with the stored selection.
 */
package com.pelsania.xom.library.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.StorageLocation;
import com.pelsania.xom.utils.StorageUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Objects;

import java.util.List;

import javax.inject.Inject;

public class StorageSelectorFragment extends DialogFragment implements AdapterView.OnItemClickListener
{
	@Inject BackgroundExecutor _executor;
	@Inject StorageUtils _storageUtils;
	@Inject FileUtils _fileUtils;
	@Inject PreferencesService _preferencesService;

	/**
	 * This list is null until the first background load delivers its result, and getCount treats
	 * null as empty. It is written only on the UI thread.
	 */
	private List<StorageLocation> _locations;

	private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void data)
		{
			refreshUi();
		}
	};

	public StorageSelectorFragment()
	{
		// The services are injected in the constructor, so they are ready before onCreate
		// registers the handler.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registers for storage changes for this fragment's lifetime, until onDestroy.
		_storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
	}

	@Override
	public void onDestroy()
	{
		// Removing the handler before super.onDestroy stops later signals from reaching this
		// fragment.
		_storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The first load starts once the activity exists, so the background task has an activity
		// to post its result to.
		refreshUi();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The list is inflated with no parent because the dialog takes it as its content view.
		ListView storageListView = (ListView)LayoutInflater.from(getActivity()).inflate(R.layout.settings_storage_list, null);
		// The adapter may still be empty here; rows appear when refreshUi posts the loaded
		// locations.
		storageListView.setAdapter(_storageAdapter);
		storageListView.setOnItemClickListener(this);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.storage_dialog_title);
		alertDialogBuilder.setView(storageListView);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		return alertDialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only writable rows reach this point, because isEnabled returns canWrite.
		StorageLocation newLocation = (StorageLocation)_storageAdapter.getItem(position);

		if (newLocation.isInternal())
		{
			// Internal storage is stored as a null id and null capacity.
			// SettingsFragment.refreshUi and the radio check both read that state as the internal
			// choice.
			_storageUtils.setSelectedLocationVolumeId(null);
			_storageUtils.setSelectedLocationCapacity(null);
		}
		else
		{
			_storageUtils.setSelectedLocationVolumeId(newLocation.getVolumeId());
			_storageUtils.setSelectedLocationCapacity(newLocation.getTotalBytes());
		}

		// Allowing state loss avoids an exception when the tap arrives after the activity has
		// saved its state.
		dismissAllowingStateLoss();
	}

	private void refreshUi()
	{
		// Locations are fetched off the UI thread; the list is assigned on the UI thread, with the
		// notification.
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Load locations in the background and refresh the adapter on the UI thread.
				final List<StorageLocation> locations = _storageUtils.getLocations();

				// The fragment may be detached while the load runs; in that case the result is
				// dropped instead of being posted.
				final Activity activity = getActivity();
				if (isAdded() && activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Assigning the list and notifying on the same UI-thread step keeps
							// getCount and getView consistent with each other.
							_locations = locations;
							_storageAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	// Storage locations adapter.
	BaseAdapter _storageAdapter = new BaseAdapter()
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Re-use an existing view, if one is supplied.
			ViewHolder viewHolder;
			// Rows are recycled, so a view holder is created only for a newly inflated row and is
			// kept as the row's tag.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.settings_storage_row, parent, false);

				// Stash references to the views.
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView)convertView.findViewById(R.id.settings_storage_title);
				viewHolder.sizeView = (TextView)convertView.findViewById(R.id.text2);
				viewHolder.radioButton = (RadioButton)convertView.findViewById(R.id.radio);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			// Populate view values.
			final StorageLocation location = (StorageLocation)getItem(position);

			// Title is the capacity for external locations.
			if (location.isInternal())
			{
				viewHolder.titleView.setText(R.string.storage_internal_title);
			}
			else
			{
				viewHolder.titleView.setText(
						String.format(
								getResources().getString(R.string.storage_external_title_format),
								_fileUtils.getReadableFileSize(location.getTotalBytes()).first,
								_fileUtils.getReadableFileSize(location.getTotalBytes()).second));
			}

			// Text is the availability.
			if (location.canWrite())
			{
				viewHolder.sizeView.setText(
						String.format(
								getResources().getString(R.string.storage_free_space_format),
								_fileUtils.getReadableFileSize(location.getFreeBytes()).first,
								_fileUtils.getReadableFileSize(location.getFreeBytes()).second));

				// Alpha is reset to full because a recycled row may have been dimmed for an
				// unwritable location.
				convertView.setAlpha(1f);
			}
			else
			{
				viewHolder.sizeView.setText(getResources().getString(R.string.storage_unavailable));

				// An unwritable row is drawn at 0.4 opacity, matching its disabled state from
				// isEnabled.
				convertView.setAlpha(0.4f);
			}

			// The internal choice is kept as a null volume id, so the internal entry is checked
			// when no volume is selected.
			if (Objects.equal(location.isInternal() ? null : location.getVolumeId(), _storageUtils.getSelectedLocationVolumeId()))
			{
				// For example, an internal row compares null with the stored id, so it is checked
				// when nothing external is selected.
				viewHolder.radioButton.setChecked(true);
			}
			else
			{
				viewHolder.radioButton.setChecked(false);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id, so ids are stable only until the list is replaced.
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			// Callers pass only positions below getCount, so _locations is non-null whenever this
			// runs.
			return _locations.get(position);
		}

		@Override
		public int getCount()
		{
			// A null list yields zero rows, so the ListView never calls getItem before the first
			// load.
			return (_locations == null ? 0 : _locations.size());
		}

		@Override
		public boolean isEnabled(int position)
		{
			StorageLocation location = (StorageLocation)getItem(position);
			// Rows for unwritable locations are disabled, which keeps onItemClick from selecting
			// them.
			return location.canWrite();
		}
	};

	/**
	 * Holds one row's child views so that getView does not look them up again when a row is
	 * reused.
	 */
	class ViewHolder
	{
		TextView titleView;
		TextView sizeView;
		RadioButton radioButton;
	}
}
