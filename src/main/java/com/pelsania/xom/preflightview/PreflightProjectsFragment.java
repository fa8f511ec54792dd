/*
 * In onStart the fragment subscribes to PreflightModel's accounts signal, shows the accounts
 * already loaded, and asks for a refresh. Each dispatch is moved to the UI thread and flattened
 * into rows, each account header followed by its projects. For every listed project it also
 * subscribes to the logo signal and calls refreshEdsPublication, and each logo change redraws the
 * rows. onStop drops both subscriptions. Tapping a project row stores the project id and opens the
 * collection screen.
 */
package com.pelsania.xom.preflightview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.model.preflight.MasterAccount;
import com.pelsania.xom.model.preflight.PreflightPublication;
import com.pelsania.xom.operation.article.ApplicationDownloadManager;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.GlideUtils;
import com.pelsania.xom.utils.PreferencesService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists the signed-in user's accounts, each followed by its projects with their logos. Choosing a
 * project stores its id under "PreflightPublication" and opens the collection screen.
 */
public class PreflightProjectsFragment extends Fragment
{
	/**
	 * These four are filled by the inject call in the constructor, so they are set before any
	 * lifecycle callback runs.
	 */
	@Inject PreflightModel _preflightModel;
	@Inject PreferencesService _preferencesService;
	@Inject SettingsService _settingsService;
	@Inject ApplicationDownloadManager _downloadManager;

	/**
	 * The adapter lives as long as the fragment, not its view. followLogos walks its rows to know
	 * which projects it follows.
	 */
	private final ProjectsAdapter _adapter = new ProjectsAdapter();
	private TextView _emptyView;

	public PreflightProjectsFragment()
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	private final Signal.Handler<List<MasterAccount>> _accountsChangedHandler = new Signal.Handler<List<MasterAccount>>()
	{
		@Override
		public void onDispatch(final List<MasterAccount> accounts)
		{
			// The model dispatches from its executor thread. A dispatch that arrives while the
			// fragment has no activity is dropped; the next onStart shows the current accounts
			// anyway.
			final FragmentActivity activity = getActivity();
			if (activity != null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// loaded=true swaps the "loading" text for the "no projects" text in case
						// the list is empty.
						showAccounts(accounts, true);
					}
				});
			}
		}
	};

	/** A project's publication has a new logo: the rows show it. */
	private final Signal.Handler<String> _logoHrefChangedHandler = new Signal.Handler<String>()
	{
		@Override
		public void onDispatch(String logoHref)
		{
			final FragmentActivity activity = getActivity();
			if (activity != null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The href passed in is ignored. getView reads each project's current
						// logo, so redrawing every row is enough.
						_adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_preflight_projects, container, false);
		ListView list = (ListView) view.findViewById(R.id.projects_list);
		_emptyView = (TextView) view.findViewById(R.id.projects_empty);
		// The list shows _emptyView whenever the adapter has no rows.
		list.setEmptyView(_emptyView);
		list.setAdapter(_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				Object item = _adapter.getItem(position);
				// Account headers are already disabled through isEnabled. The instanceof check
				// keeps the cast safe all the same.
				if (item instanceof PreflightPublication)
				{
					onProjectChosen((PreflightPublication) item);
				}
			}
		});
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The handler is added before refreshAccounts, so the dispatch that the refresh triggers
		// cannot be missed.
		_preflightModel.getAccountsChangedSignal().add(_accountsChangedHandler);
		// The accounts already held are shown at once with loaded=false, so an empty list reads as
		// "loading" until the refresh dispatches.
		showAccounts(_preflightModel.getAccounts(), false);
		_preflightModel.refreshAccounts();
	}

	@Override
	public void onStop()
	{
		_preflightModel.getAccountsChangedSignal().remove(_accountsChangedHandler);
		// Unsubscribes from the logo signals of the projects currently in the rows.
		followLogos(false);
		super.onStop();
	}

	public void onProjectChosen(PreflightPublication project)
	{
		_preferencesService.setString("PreflightPublication", project.getId());
		PreflightNavigator.goToCollectionActivity(getActivity());
	}

	private void showAccounts(List<MasterAccount> accounts, boolean loaded)
	{
		List<Object> rows = new ArrayList<>();
		for (MasterAccount account : accounts)
		{
			rows.add(account);
			if (account.getPublications() != null)
			{
				rows.addAll(account.getPublications());
			}
		}
		// Handlers come off the old rows before they are replaced and go onto the new ones
		// afterwards. Without the first step, projects no longer listed would keep calling the
		// fragment. Re-adding to a project that is still listed does nothing, because add ignores
		// duplicates.
		followLogos(false);
		_adapter.setRows(rows);
		followLogos(true);
		// Null until onCreateView has run.
		if (_emptyView != null)
		{
			_emptyView.setText(loaded ? R.string.preflight_projects_empty : R.string.preflight_projects_loading);
		}
	}

	/** Follows (or stops following) the logo changes of the listed projects; following updates their publications. */
	private void followLogos(boolean follow)
	{
		// Reads the adapter's private field directly, which an outer class may do with its inner
		// class.
		for (Object row : _adapter._rows)
		{
			if (row instanceof PreflightPublication)
			{
				PreflightPublication project = (PreflightPublication) row;
				if (follow)
				{
					project.getLogoHrefChangedSignal().add(_logoHrefChangedHandler);
					// Runs on every showAccounts, so each dispatch asks every listed project to
					// refresh its publication again.
					project.refreshEdsPublication();
				}
				else
				{
					project.getLogoHrefChangedSignal().remove(_logoHrefChangedHandler);
				}
			}
		}
	}

	/**
	 * Account rows are headers; project rows can be chosen and show the project's logo.
	 */
	private class ProjectsAdapter extends BaseAdapter
	{
		/**
		 * A flat list in which each MasterAccount is followed by its PreflightPublication rows.
		 */
		private List<Object> _rows = new ArrayList<>();

		void setRows(List<Object> rows)
		{
			_rows = rows;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return _rows.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _rows.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Positions serve as ids, so ids are not stable across setRows.
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			// With two types, the ListView recycles a convertView only into a row of the same
			// type, so getView can inflate by type and reuse without further checks.
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Type 0 is an account header and type 1 is a project.
			return _rows.get(position) instanceof MasterAccount ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Only project rows can be clicked.
			return getItemViewType(position) == 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			boolean header = getItemViewType(position) == 0;
			View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
					.inflate(header ? R.layout.preflight_item_account : R.layout.preflight_item_project, parent, false);
			Object row = _rows.get(position);
			if (header)
			{
				((TextView) view).setText(((MasterAccount) row).getTitle());
				return view;
			}
			PreflightPublication project = (PreflightPublication) row;
			((TextView) view.findViewById(R.id.projectTitle)).setText(project.getTitle());
			String logoHref = project.getLogoHref();
			// A project without a logo href passes null to showImage; otherwise the href is turned
			// into a delivery URL.
			GlideUtils.showImage((ImageView) view.findViewById(R.id.projectLogo),
					logoHref == null ? null : _settingsService.createDeliveryUrlOnUiThread(logoHref), _downloadManager);
			return view;
		}
	}
}
