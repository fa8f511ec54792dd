/*
 * Fills the toolbar's own menu with search, share and sign-out, and fills the drawer with the
 * top-level collection's loaded elements. attach must come before update has any visible effect.
 * Navigation and drawer clicks only act once setCollectionViewController has been called. update
 * records the shown element, which later search and share calls use. search and share start
 * activities. destroy removes the sign-in handler, the share receiver and the drawer listener.
 */
package com.pelsania.xom.collectionview.controller;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelsania.xom.R;
import com.pelsania.xom.analytics.SearchEvents;
import com.pelsania.xom.analytics.metrics.ReferralMetrics;
import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.collectionview.view.CollectionDrawerLayout;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.socialshare.SocialShareService;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The heads-up display of the collection screen: the toolbar with the title, back (up), search,
 * share and sign-out, and the drawer listing the publication's top-level content.
 */
public class HudViewController
{
	private final AppCompatActivity _activity;
	private final SearchEvents _searchEvents;
	private final AuthenticationModel _authenticationModel;

	private CollectionDrawerLayout _drawerLayout = null;
	private Toolbar _toolbar = null;
	private ListView _drawerList = null;
	private ActionBarDrawerToggle _drawerToggle = null;
	private CollectionViewController _collectionViewController = null;
	/**
	 * Recorded by update even before attach. search uses it for analytics and share as the element
	 * to send.
	 */
	private CollectionElement _currentElement = null;
	/**
	 * Runs parallel to the adapter's titles: drawer row i opens element i.
	 */
	private final List<CollectionElement> _drawerElements = new ArrayList<>();
	private ArrayAdapter<String> _drawerAdapter = null;
	private SocialShareService _socialShareService = null;
	/** Hears which app the user shared with, for analytics; registered on the first share. */
	private BroadcastReceiver _shareReceiver = null;
	/**
	 * The element of the latest share. The receiver reads it, so a report always refers to the
	 * most recent share.
	 */
	private CollectionElement _sharedElement = null;
	/**
	 * Built from this object's identity hash. It names the receiver's broadcast action and is
	 * passed into the share intent.
	 */
	private final String _shareReceiverId = Integer.toHexString(System.identityHashCode(this));
	/** Shows Sign out as soon as the sign-in state changes, whatever thread tells of it. */
	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<AuthenticationModel>> changes)
		{
			// The signal may fire off the UI thread, and menu items must only be changed on it.
			_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_toolbar.getMenu().findItem(R.id.hudSignOut).setVisible(_authenticationModel.isSignedIn());
				}
			});
		}
	};

	/**
	 * Of the services the factory hands over, the plain HUD needs only the search events and the
	 * authentication model (for signing out).
	 */
	public HudViewController(AppCompatActivity activity,
							 ThreadUtils threadUtils,
							 ReferralMetrics referralMetrics,
							 BackgroundExecutor executor,
							 NetworkUtils networkUtils,
							 EntitlementService entitlementService,
							 AuthenticationModel authenticationModel,
							 ViewFactory viewFactory,
							 PreferencesService preferencesService,
							 DeviceUtils deviceUtils,
							 SearchEvents searchEvents)
	{
		_activity = activity;
		_searchEvents = searchEvents;
		_authenticationModel = authenticationModel;
	}

	/**
	 * Takes over the toolbar and drawer of the activity's container.
	 */
	public void attach(CollectionDrawerLayout drawerLayout, SocialShareService socialShareService)
	{
		_drawerLayout = drawerLayout;
		_socialShareService = socialShareService;
		// The toolbar stays standalone (not the support action bar), so its menu is ours alone.
		_toolbar = (Toolbar) drawerLayout.findViewById(R.id.toolbar);

		// The toggle turns the toolbar's navigation icon into the drawer's hamburger control.
		_drawerToggle = new ActionBarDrawerToggle(_activity, drawerLayout, _toolbar, R.string.collection_drawer_open, R.string.collection_drawer_close);
		_drawerToggle.setHomeAsUpIndicator(ContextCompat.getDrawable(_activity, R.drawable.abc_ic_ab_back_material));
		drawerLayout.addDrawerListener(_drawerToggle);
		// syncState makes the icon match the drawer's current open or closed state.
		_drawerToggle.syncState();
		// The toggle sends navigation clicks here only while its drawer indicator is disabled,
		// which means while the up arrow shows.
		_drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (_collectionViewController != null)
				{
					_collectionViewController.navigateBack();
				}
			}
		});

		_drawerList = (ListView) drawerLayout.findViewById(R.id.drawerList);
		_drawerAdapter = new ArrayAdapter<>(_activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		_drawerList.setAdapter(_drawerAdapter);
		_drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				_drawerLayout.closeDrawer(GravityCompat.START);
				// The bound check ignores a row that has no matching element.
				if (_collectionViewController != null && position < _drawerElements.size())
				{
					_collectionViewController.openElement(_drawerElements.get(position));
				}
			}
		});

		Menu menu = _toolbar.getMenu();
		MenuItem search = menu.add(Menu.NONE, R.id.hudSearch, Menu.NONE, R.string.collection_search);
		SearchView searchView = new SearchView(_toolbar.getContext());
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				search(query);
				// Returning true consumes the submit, so SearchView does no default handling of
				// its own.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				return false;
			}
		});
		MenuItemCompat.setActionView(search, searchView);
		// The search field collapses into an icon and expands when tapped.
		MenuItemCompat.setShowAsAction(search, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItem share = menu.add(Menu.NONE, R.id.hudShare, Menu.NONE, R.string.collection_share);
		MenuItemCompat.setShowAsAction(share, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		// Signing out restarts the collection screen at the top (AuthenticationModel).
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.hudSignOut, Menu.NONE, R.string.collection_sign_out), MenuItemCompat.SHOW_AS_ACTION_NEVER);
		_toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				if (item.getItemId() == R.id.hudShare)
				{
					share();
					return true;
				}
				if (item.getItemId() == R.id.hudSignOut)
				{
					// The click counts as handled only when signOut returns a non-null value.
					return _authenticationModel.signOut() != null;
				}
				return false;
			}
		});
		// destroy removes this handler again.
		_authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
	}

	public void setCollectionViewController(CollectionViewController collectionViewController)
	{
		_collectionViewController = collectionViewController;
	}

	/**
	 * Shows the element now on screen: its title, and the up arrow instead of the drawer toggle
	 * when there is somewhere to go back to.
	 */
	public void update(CollectionElement element, String title, boolean canNavigateBack)
	{
		_currentElement = element;
		// Before attach only the element is remembered.
		if (_toolbar == null)
		{
			return;
		}
		_toolbar.setTitle(title != null ? title : "");
		// When going back is possible the drawer indicator is off, so the back arrow set in attach
		// shows instead.
		_drawerToggle.setDrawerIndicatorEnabled(!canNavigateBack);
		_drawerToggle.syncState();
		_toolbar.getMenu().findItem(R.id.hudSignOut).setVisible(_authenticationModel.isSignedIn());
		updateDrawer();
	}

	/** Fills the drawer with the top-level collection's elements. */
	private void updateDrawer()
	{
		if (_collectionViewController == null || _drawerAdapter == null)
		{
			return;
		}
		CollectionElement top = _collectionViewController.getTopLevelElement();
		// The drawer keeps its old rows when the top-level element is missing or is not a
		// Collection.
		if (top == null || !(top.getContentElement() instanceof Collection))
		{
			return;
		}
		// Both are cleared together so positions stay aligned.
		_drawerElements.clear();
		_drawerAdapter.clear();
		for (CollectionElement element : _collectionViewController.getLoadedElements((Collection) top.getContentElement()))
		{
			ContentElement<?> content = element.getContentElement();
			// Elements without content are skipped in both lists, keeping the rows aligned.
			if (content != null)
			{
				_drawerElements.add(element);
				_drawerAdapter.add(content.getTitle() != null ? content.getTitle() : "");
			}
		}
		_drawerAdapter.notifyDataSetChanged();
	}

	public boolean isDrawerOpen()
	{
		return _drawerLayout != null && _drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	/**
	 * Back closes the drawer first; true when it did.
	 */
	public boolean onBackPressed()
	{
		if (isDrawerOpen())
		{
			_drawerLayout.closeDrawer(GravityCompat.START);
			return true;
		}
		return false;
	}

	/**
	 * Opens the search results for the query in a new collection screen.
	 */
	public void search(String query)
	{
		// A blank query is ignored. The trimmed query is used both for analytics and for loading.
		if (query == null || query.trim().isEmpty())
		{
			return;
		}
		_searchEvents.setSearchTerm(query.trim());
		_searchEvents.trackSearchExecution(_currentElement);
		Intent intent = new Intent(_activity, CollectionActivity.class);
		// The null target is cast to select the LoadAt constructor that takes a Target.
		intent.putExtra(CollectionActivity.EXTRA_LOAD_AT, new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH, query.trim(), (LoadAt.Target) null));
		_activity.startActivity(intent);
	}

	/**
	 * Shares the element on screen through the share chooser of SocialShareService, which reports
	 * the chosen app to analytics.
	 */
	public void share()
	{
		if (_currentElement == null || _currentElement.getContentElement() == null)
		{
			return;
		}
		// Stored so the report names this element even if update changes _currentElement before
		// the chooser returns.
		_sharedElement = _currentElement;
		// The receiver is registered once and reused for every later share.
		if (_shareReceiver == null)
		{
			_shareReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					_socialShareService.sendAnalytics((ComponentName) intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT), _sharedElement);
				}
			};
			IntentFilter filter = new IntentFilter("social.analytics." + _shareReceiverId);
			// From API 33 the flag form exists. RECEIVER_NOT_EXPORTED stops other apps from
			// delivering to this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				_activity.registerReceiver(_shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				_activity.registerReceiver(_shareReceiver, filter);
			}
		}
		// The receiver id is passed so the share intent can reach this controller's receiver
		// action.
		_activity.startActivity(_socialShareService.getShareIntent(_activity, _sharedElement, _shareReceiverId));
	}

	public void destroy()
	{
		// The handler is removed so later sign-in changes no longer touch this toolbar. The
		// receiver is unregistered so it does not outlive the activity's use of it.
		_authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
		if (_shareReceiver != null)
		{
			_activity.unregisterReceiver(_shareReceiver);
			_shareReceiver = null;
		}
		if (_drawerLayout != null && _drawerToggle != null)
		{
			_drawerLayout.removeDrawerListener(_drawerToggle);
		}
		_collectionViewController = null;
	}
}
