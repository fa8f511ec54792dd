/*
 * Builds the app's views and the collection fragment. Most views come from inflating a layout
 * resource and casting its root to the expected view class. Services arrive through field
 * injection, and the methods that need them pass them on through a view's postConstruct, so the
 * factory must be injected before those methods are called. createCollectionViewContainer also
 * sets margins for the status and navigation bars. createCollectionFragment restores a saved
 * fragment or adds a new one to the activity.
 */
package com.pelsania.xom.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.browseview.view.UpdatePill;
import com.pelsania.xom.collectionview.CollectionFragment;
import com.pelsania.xom.collectionview.paywall.PaywallView;
import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.collectionview.pinning.PinView;
import com.pelsania.xom.collectionview.view.ArticleView;
import com.pelsania.xom.collectionview.view.CollectionDrawerLayout;
import com.pelsania.xom.collectionview.view.CollectionView;
import com.pelsania.xom.collectionview.view.EntityView;
import com.pelsania.xom.collectionview.view.SplashScreenView;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.content.ScrollView2D;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.enums.Orientation;
import com.pelsania.xom.purchasing.PurchasingService;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * factory for creating views.
 *
 */
@Singleton
// TODO: use a base xomView class for each of these types, and return that instead.
public class ViewFactory {

	/**
	 * Set by the injection adapter after construction, which is why they are package-private; on
	 * an instance made with new they stay null.
	 */
	@Inject EntitlementService _entitlementService;
	@Inject AuthenticationModel _authModel;
	@Inject ThreadUtils _threadUtils;
	@Inject BackgroundExecutor _executor;
	@Inject SettingsService _settingsService;

    @Inject PinManager _pinManager;
    @Inject CollectionEvents _collectionEvents;
    @Inject PurchasingService _purchasingService;

	@Inject DeviceUtils _deviceUtils;

	@Inject
	public ViewFactory() {}

	public ScrollView2D createScrollView( Activity activity) {
		// Inflating with a null parent returns the root unattached and without parent layout
		// params. The cast throws ClassCastException if the layout's root is not a ScrollView2D.
		return (ScrollView2D) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scrollview_2d, null);
	}

	/**
	 * Passing the parent attaches the inflated views to it directly, so nothing is returned and
	 * the caller finds them through the parent.
	 */
	public void inflateVideoOverlayView( Context context, ViewGroup parent ) {
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_video_overlay, parent);
	}

	public void inflateVideoControls( Context context, ViewGroup parent ) {
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.viewvideocontrols,parent);
	}

	public ViewGroup createFullscreenVideoView( Activity activity ) {
		return (ViewGroup) ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.videofullscreenview, null);
	}

	public ArticleView createArticleView( Activity activity ) {
		// Built in code rather than inflated, so no layout resource is involved.
		return new ArticleView( activity );
	}

	public EntityView createBrowseView( Activity activity ) {
		return (EntityView) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_collection_entity, null);
	}

	// TODO: Can/Should we @animate this view in?
	public SplashScreenView createSplashScreenView( Activity activity, ViewGroup viewGroup ) {
		// With attachToRoot false the parent only supplies layout params, so the caller must add
		// the returned view itself. postConstruct is called on the inflated view before it is
		// handed back.
		final SplashScreenView splashView = (SplashScreenView)((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_splashscreen, viewGroup, false);
		splashView.postConstruct();
		return splashView;
	}

	public PaywallView createPaywallView( Activity activity, ViewGroup viewGroup, Collection collection, ContentElement contentToShow) {
		PaywallView paywallView = (PaywallView)((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_paywall, viewGroup, false);
		// Passes seven injected services along with the collection and content, so calling this
		// before injection gives the view null services.
		paywallView.postConstruct( collection, contentToShow, _entitlementService, _authModel, _threadUtils, _executor, _settingsService, _purchasingService, _deviceUtils  );
		return paywallView;
	}

	public UpdatePill createUpdatePill( Activity activity, ViewGroup viewGroup) {
		return (UpdatePill)((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_update_pill, viewGroup, false);
	}

	public PinView createPinView( Activity activity, ViewGroup viewGroup ) {
		PinView pinView = (PinView)((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_pin_popup, viewGroup, false);
		// Same pattern, handing over the pin manager, thread utilities and collection events.
		pinView.postConstruct(_pinManager, _threadUtils, _collectionEvents);
		return pinView;
	}

	public CollectionView createCollectionFragmentLayout( Activity activity) {
		return (CollectionView) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_collection_layout, null);
	}

	public CollectionDrawerLayout createCollectionViewContainer(Context context) {
		CollectionDrawerLayout layout = (CollectionDrawerLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_collection_layout_container, null);
		// Read once and used for all three top margins below.
		int statusBarHeight = _deviceUtils.getStatusBarHeight();

		DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) layout.findViewById(R.id.startDrawerView).getLayoutParams();
		lp.topMargin = statusBarHeight;

		View toolbar = layout.findViewById(R.id.toolbar);

		AppBarLayout.LayoutParams toolbarLp = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		// The drawer and toolbar margins are replaced, but the fragment frame's margin is added to
		// on the next line. For example, a status bar of 24 and a layout margin of 56 leave the
		// frame at 80.
		toolbarLp.topMargin = statusBarHeight;
		((FrameLayout.LayoutParams) layout.findViewById(R.id.fragmentFrameLayout).getLayoutParams()).topMargin += statusBarHeight;

		// On a landscape phone the app bar gets a right margin equal to the navigation bar width,
		// and the drawer keeps its layout's bottom margin. In every other case, tablets included,
		// the drawer gets a bottom margin equal to the navigation bar height instead. Either
		// margin is 0 while TalkBack is enabled.
		if( Orientation.LANDSCAPE == _deviceUtils.getCurrentOrientation() && !MainApplication.isTablet() ) {
			View appbar = layout.findViewById(R.id.appBarContainer);
			FrameLayout.LayoutParams appbarLayoutParams = (FrameLayout.LayoutParams) appbar.getLayoutParams();
			appbarLayoutParams.rightMargin = _deviceUtils.isTalkbackEnabled() ? 0 : _deviceUtils.getSoftNavigationBarWidth();
		} else {
			lp.bottomMargin =  _deviceUtils.isTalkbackEnabled() ? 0 : _deviceUtils.getSoftNavigationBarHeight();
		}
		
		return layout;
	}

    public CollectionFragment createCollectionFragment(FragmentActivity activity, Bundle savedInstanceState, String fragmentTag) {
        CollectionFragment fragment;
        // With no saved state a new fragment is added. Otherwise the fragment is looked up in the
        // bundle, and a new one is added only if none was stored there.
        if (savedInstanceState == null) {
            fragment = addFragment(activity, fragmentTag);
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            // fragmentTag serves as the bundle key here, so the fragment must have been stored
            // under that same string.
            fragment = (CollectionFragment) fm.getFragment(savedInstanceState, fragmentTag);
            if (fragment == null) {
                fragment = addFragment(activity, fragmentTag);
            }
        }
        return fragment;
    }

    /**
     * Adds the fragment under fragmentTag to the fragmentFrameLayout container, which must exist
     * in the activity's layout. commit only schedules the transaction, so the returned fragment is
     * not yet attached when this method returns.
     */
    private CollectionFragment addFragment(FragmentActivity activity, String fragmentTag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        CollectionFragment collectionFragment = new CollectionFragment();
        transaction.add(R.id.fragmentFrameLayout, collectionFragment, fragmentTag);
        transaction.commit();
        return collectionFragment;
    }
}
