/*
 * Builds the collection screen and swaps what it shows. onCreate makes the container the content
 * view, creates and attaches the HUD controller, gets the fragment, then loads the LoadAt read
 * from the intent. load destroys any previous collection view controller, makes a new one from the
 * HUD and fragment, and puts its view into the fragment before loading it. Back presses go to the
 * HUD first, then to the collection controller, then to the default handling. One Cordova
 * interface at a time waits for an activity result, and it is handed that result at most once.
 */
package com.pelsania.xom.collectionview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.collectionview.controller.CollectionViewController;
import com.pelsania.xom.collectionview.controller.HudViewController;
import com.pelsania.xom.collectionview.controller.LoadAt;
import com.pelsania.xom.collectionview.controller.ViewControllerFactory;
import com.pelsania.xom.collectionview.view.CollectionDrawerLayout;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.socialshare.SocialShareService;
import com.pelsania.xom.utils.DpsActivity;
import com.pelsania.xom.utils.factories.ViewFactory;

import org.apache.cordova.CordovaInterfaceImpl;

import javax.inject.Inject;

/**
 * The collection screen: the HUD (toolbar and drawer) around the fragment that shows the collection
 * or article named by the "load_at" extra, else the publication's top-level content.
 */
public class CollectionActivity extends DpsActivity
{
	/**
	 * Holds a serializable LoadAt; when it is absent, getLoadAt falls back to the publication's
	 * top-level content.
	 */
	public static final String EXTRA_LOAD_AT = "load_at";
	/**
	 * The key under which onSaveInstanceState stores the fragment, and the tag given to the
	 * factory when the fragment is made again.
	 */
	private static final String FRAGMENT_TAG = "CollectionFragment";

	@Inject ViewFactory _viewFactory;
	@Inject ViewControllerFactory _controllerFactory;
	@Inject SocialShareService _socialShareService;
	@Inject AnalyticsTracker _usageTracker;

	private CollectionDrawerLayout _container = null;
	private HudViewController _hudViewController = null;
	private CollectionFragment _fragment = null;
	private CollectionViewController _collectionViewController = null;

	/**
	 * Set before the prompt is shown, so each activity instance asks at most once even though
	 * onResume runs on every return to the screen.
	 */
	private boolean _optInPromptShown = false;

	/** The Cordova interface waiting for the result of the activity it started. */
	private CordovaInterfaceImpl _cordovaInterface = null;

	public CollectionActivity()
	{
		// Injection runs in the constructor, so the injected fields are set before onCreate uses
		// them.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_container = _viewFactory.createCollectionViewContainer(this);
		setContentView(_container);

		// The HUD controller must exist before load, which passes it to each new collection view
		// controller.
		_hudViewController = _controllerFactory.createHudViewController(this);
		_hudViewController.attach(_container, _socialShareService);

		// Gets the fragment from the saved state and the tag that onSaveInstanceState stores it
		// under.
		_fragment = _viewFactory.createCollectionFragment(this, savedInstanceState, FRAGMENT_TAG);
		load(getLoadAt(getIntent()));
	}

	private static LoadAt getLoadAt(Intent intent)
	{
		LoadAt loadAt = intent == null ? null : (LoadAt) intent.getSerializableExtra(EXTRA_LOAD_AT);
		if (loadAt == null)
		{
			// With no intent or no extra, for example a plain launch, the result is
			// LOAD_VIA_TOP_LEVEL_CONTENT with a null index; the Integer cast picks the constructor
			// overload.
			loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, (Integer) null);
		}
		return loadAt;
	}

	private void load(LoadAt loadAt)
	{
		DpsLog.d(DpsLogCategory.COLLECTION_VIEW, "Loading collection screen at %s", loadAt);
		// Keeps a single live controller per activity; a reload from onNewIntent would otherwise
		// leave the old one running.
		if (_collectionViewController != null)
		{
			_collectionViewController.destroy();
		}
		_collectionViewController = _controllerFactory.createCollectionViewController(this, _hudViewController, _fragment, loadAt);
		// The view is handed over before load; the fragment stores it if it has no view of its own
		// yet.
		_fragment.setContentView(_collectionViewController.getView());
		_collectionViewController.load();
	}

	/**
	 * Asks for the usage-tracking opt-in once the activity is current (the prompt is built on the
	 * current activity).
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (!_optInPromptShown && _usageTracker.isOptInDialogRequired())
		{
			_optInPromptShown = true;
			_usageTracker.showEnableUsageTrackerPrompt(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Makes later getIntent calls return the new intent.
		setIntent(intent);
		// An intent without the extra leaves the current screen as it is, unlike onCreate, which
		// falls back to the top level.
		if (intent.hasExtra(EXTRA_LOAD_AT))
		{
			load(getLoadAt(intent));
		}
	}

	public CollectionViewController getCollectionViewController()
	{
		return _collectionViewController;
	}

	public HudViewController getHudViewController()
	{
		return _hudViewController;
	}

	@Override
	public void onBackPressed()
	{
		// Each step returns as soon as one part consumes the press; only when neither does the
		// default handling run.
		if (_hudViewController != null && _hudViewController.onBackPressed())
		{
			return;
		}
		if (_collectionViewController != null && _collectionViewController.navigateBack())
		{
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// FragmentManager.putFragment throws for a fragment that is not in the manager, so only an
		// added fragment is saved.
		if (_fragment != null && _fragment.isAdded())
		{
			getSupportFragmentManager().putFragment(outState, FRAGMENT_TAG, _fragment);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Both controllers are destroyed before super.onDestroy.
		if (_collectionViewController != null)
		{
			_collectionViewController.destroy();
		}
		if (_hudViewController != null)
		{
			_hudViewController.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Starts an activity for a Cordova plugin; its result goes back to the given interface.
	 */
	public void startActivityForResult(CordovaInterfaceImpl cordovaInterface, Intent intent, int requestCode, Bundle options)
	{
		// Only one interface is remembered, so a second call before a result replaces the first.
		_cordovaInterface = cordovaInterface;
		// The overload that takes options exists from API 16; below that, or with null options,
		// the options are dropped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && options != null)
		{
			super.startActivityForResult(intent, requestCode, options);
		}
		else
		{
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Taken and cleared before dispatch, so the interface gets the result once; if there is
		// none, or it returns false, the default handling runs.
		CordovaInterfaceImpl cordovaInterface = _cordovaInterface;
		_cordovaInterface = null;
		if (cordovaInterface == null || !cordovaInterface.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
