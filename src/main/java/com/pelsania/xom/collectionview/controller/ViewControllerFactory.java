/*
 * Single shared factory that builds the controllers, context and helper managers of a collection
 * view. Each constructor it calls receives only the subset of the eighteen injected services that
 * it takes. createEntityViewController and createArticleContentViewController choose a concrete
 * class from the content element: article or collection, and HTML or fixed layout.
 * createCollectionContext passes the factory itself into the new CollectionContext, so whatever
 * holds a context also holds this factory. The services arrive by field injection after the empty
 * constructor runs, so the create methods depend on injection having finished.
 */
package com.pelsania.xom.collectionview.controller;

import android.support.v7.app.AppCompatActivity;

import com.pelsania.xom.analytics.ArticleEvents;
import com.pelsania.xom.analytics.BannerEvents;
import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.analytics.SearchEvents;
import com.pelsania.xom.analytics.metrics.ReferralMetrics;
import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.collectionview.CollectionFragment;
import com.pelsania.xom.collectionview.paywall.MeteringDwellManager;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.content.overlays.binding.OverlayBindingActionService;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.article.ApplicationDownloadManager;
import com.pelsania.xom.operation.article.CollectionDownloadManager;
import com.pelsania.xom.operation.purge.PurgeManager;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Dagger keeps one instance per object graph; the true scope flag in the adapter's constructor
 * matches this annotation.
 */
@Singleton
public class ViewControllerFactory
{
    /**
     * Package-private so the injection adapter can write them directly. On an instance made with
     * plain new and never injected, they are all null, and every create method that passes
     * services would pass those nulls on.
     */
    @Inject SignalFactory              _signalFactory;
    @Inject ArticleViewUtils           _articleViewUtils;
    @Inject SettingsService            _settingsService;
    @Inject ThreadUtils                _threadUtils;
    @Inject BackgroundExecutor         _executor;
    @Inject DeviceUtils                _deviceUtils;
    @Inject ViewFactory                _viewFactory;
    @Inject NetworkUtils               _networkUtils;
    @Inject CollectionEvents           _collectionEvents;
    @Inject ArticleEvents              _articleEvents;
    @Inject BannerEvents               _bannerEvents;
    @Inject ReferralMetrics            _referralMetrics;
    @Inject EntitlementService         _entitlementService;
    @Inject AuthenticationModel        _authenticationModel;
    @Inject OperationFactory           _operationFactory;
    @Inject PreferencesService         _preferencesService;
    @Inject PurgeManager               _purgeManager;
    @Inject SearchEvents               _searchEvents;


    @Inject
    public ViewControllerFactory()
    {
    }

    /**
     * Picks the controller from the element's content. An Article gets an ArticleViewController, a
     * Collection gets a BrowseViewController, and any other type gets an IllegalArgumentException
     * naming its simple class. A null content element matches neither test and ends in a
     * NullPointerException when the message calls getClass(). visibleToUser reaches only the
     * article branch.
     */
    public AbstractEntityViewController createEntityViewController(CollectionContext collectionContext,
                                                                   CollectionElement collectionElement,
                                                                   int distanceFromCurrentCollectionElement,
                                                                   int elementNavigatorIndex,
                                                                   boolean visibleToUser,
                                                                   boolean preventNewDownloads)
    {
        ContentElement<?> content = collectionElement.getContentElement();
        // Stays null only until a branch assigns it; the remaining branch throws, so null is never
        // returned.
        AbstractEntityViewController evc = null;

        if (content instanceof Article)
        {
            // Only the article controller receives the caller's visibility flag and the
            // ArticleViewUtils helper.
            evc = new ArticleViewController(collectionContext,
                                            collectionElement,
                                            (Article) content,
                                            distanceFromCurrentCollectionElement,
                                            elementNavigatorIndex, // TODO: Should we just get this from the CollectionContext?
                                            visibleToUser,
                                            preventNewDownloads,
                                            _viewFactory,
                                            _executor,
                                            _threadUtils,
                                            _deviceUtils,
                                            _signalFactory,
                                            _articleViewUtils);
        }
        else if (content instanceof Collection)
        {
            // The browse controller takes the settings, network, analytics, operation, purge and
            // authentication services, but not visibleToUser.
            evc = new BrowseViewController(collectionContext,
                                           collectionElement,
                                           distanceFromCurrentCollectionElement,
                                           elementNavigatorIndex,
                                           preventNewDownloads,
                                           _threadUtils,
                                           _executor,
                                           _settingsService,
                                           _deviceUtils,
                                           _viewFactory,
                                           _networkUtils,
                                           _collectionEvents,
                                           _articleEvents,
                                           _bannerEvents,
                                           _signalFactory,
                                           _operationFactory,
                                           _purgeManager,
                                           _authenticationModel,
                                           _searchEvents);
        }
        else
        {
            throw new IllegalArgumentException("Unhandled collection element type: " + content.getClass().getSimpleName());
        }

        return evc;
    }

    public AbstractArticleContentViewController createArticleContentViewController(CollectionContext collectionContext,
                                                                                   CollectionElement collectionElement,
                                                                                   int distanceFromCurrentCollectionElement,
                                                                                   boolean visibleToUser)
    {
        // isHtmlArticle on the element's content picks the HTML controller when true and the
        // fixed-layout one otherwise. Only the fixed-layout controller receives visibleToUser.
        // Both get the same signal factory, collection events and article events.
        return
                _articleViewUtils.isHtmlArticle(collectionElement.getContentElement()) ?
                        new HtmlArticleContentViewController(collectionContext,
                                                             collectionElement,
                                                             distanceFromCurrentCollectionElement,
                                                             _signalFactory,
                                                             _collectionEvents,
                                                             _articleEvents) :
                        new FixedLayoutArticleContentViewController(collectionContext,
                                                                    collectionElement,
                                                                    distanceFromCurrentCollectionElement,
                                                                    visibleToUser,
                                                                    _signalFactory,
                                                                    _collectionEvents,
                                                                    _articleEvents);
    }

    /**
     * Passes on only the caller's objects; unlike the other creators, it hands over none of this
     * factory's services.
     */
    public CollectionViewController createCollectionViewController(CollectionActivity collectionActivity,
                                                                   HudViewController hudViewController,
                                                                   CollectionFragment collectionFragment,
                                                                   LoadAt loadAt)
    {
        return new CollectionViewController(collectionActivity,
                                            hudViewController,
                                            collectionFragment,
                                            loadAt);
    }

    /**
     * Accepts any AppCompatActivity despite the parameter name. It adds the entitlement,
     * preferences, referral and search services alongside the threading and view helpers.
     */
    public HudViewController createHudViewController(AppCompatActivity collectionActivity)
    {
        return new HudViewController(collectionActivity,
                                     _threadUtils,
                                     _referralMetrics,
                                     _executor,
                                     _networkUtils,
                                     _entitlementService,
                                     _authenticationModel,
                                     _viewFactory,
                                     _preferencesService,
                                     _deviceUtils,
                                     _searchEvents);
    }

    /**
     * Forwards every argument in order and inserts this factory as the eighth constructor
     * argument, so the returned context keeps a reference to this singleton.
     */
    public CollectionContext createCollectionContext(CollectionActivity collectionActivity,
                                                     HudViewController hudViewController,
                                                     CollectionElement collectionElement,
                                                     UnversionedReference<Publication> publicationRef,
                                                     CollectionElement drawerCollectionElement,
                                                     CollectionFragment collectionFragment,
                                                     ApplicationDownloadManager downloadManager,
                                                     boolean executingOpenTo)
    {
        return new CollectionContext(collectionActivity,
                                     hudViewController,
                                     collectionElement,
                                     publicationRef,
                                     drawerCollectionElement,
                                     collectionFragment,
                                     downloadManager,
                                     this,
                                     executingOpenTo);
    }

    public OverlayBindingActionService createOverlayBindingActionService(CollectionFragment collectionFragment)
    {
        // Each call builds a new overlay binding service from the background executor and the
        // given fragment.
        return new OverlayBindingActionService(_executor, collectionFragment);
    }

    public CollectionDownloadManager createCollectionDownloadManager(CollectionElement collectionElement,
                                                                     CollectionScrollPositionManager collectionScrollPositionManager)
    {
        // The second constructor argument is fixed to true for every download manager built here,
        // so callers cannot choose it.
        return new CollectionDownloadManager(collectionElement,
                                             true,
                                             collectionScrollPositionManager,
                                             _signalFactory);
    }

    public MeteringDwellManager createMeteringDwellManager(CollectionContext collectionContext,
                                                           CollectionScrollPositionManager collectionScrollPositionManager)
    {
        // Needs no injected service; the dwell manager is built from the context and the scroll
        // manager alone.
        return new MeteringDwellManager(collectionContext, collectionScrollPositionManager);
    }

    public CollectionScrollPositionManager createCollectionScrollPositionManager(CollectionElement collectionElement,
                                                                                Collection collectionToManage,
                                                                                CollectionScrollPositionManager.ScrollPositionManagerMode
                                                                                            initialOperatingMode,
                                                                                boolean executingOpenTo)
    {
        // Forwards the element, the managed collection and the starting mode, then adds the signal
        // factory before the executingOpenTo flag.
        return new CollectionScrollPositionManager(collectionElement,
                                                   collectionToManage,
                                                   initialOperatingMode,
                                                   _signalFactory,
                                                   executingOpenTo);
    }
}
