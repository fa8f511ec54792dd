/*
 * Declares the bindings of the application's Dagger graph. The provider methods hand out the
 * application itself (as MainApplication and as Context), its Resources, the graph, a JsonFactory
 * and the AuthenticationProvider. The annotation names two sets of classes: those the graph may
 * inject or hand out, and those whose static @Inject fields injectStatics fills. complete = false
 * lets the provided types and injected classes depend on bindings the module does not declare,
 * which the graph links from @Inject-annotated types. library = true keeps providers that nothing
 * uses from counting as errors. MainApplication builds the module with itself and passes it to
 * ObjectGraph.create, then stores the graph before any injection runs.
 */
package com.pelsania.xom;

import android.content.Context;
import android.content.res.Resources;

import com.fasterxml.jackson.core.JsonFactory;
import com.pelsania.xom.auth.AuthenticationProvider;
import com.pelsania.xom.auth.EntitlementAuthenticationProvider;

import javax.inject.Singleton;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

/**
 * The application's Dagger module. It provides what has no @Inject constructor; everything else
 * is made through its @Inject constructor. injects lists the classes handed to ObjectGraph.inject
 * (components that inject themselves, the operations OperationFactory makes, the persisted model
 * objects ModelObjectCache and EntityFactory inject) and those taken with ObjectGraph.get (by the
 * application, CollectionDownloadManager and the tests). Its adapter, MainModule$$ModuleAdapter, is
 * written by hand in dagger-compiler's form and must list the same.
 */
@Module(
	injects = {
		com.pelsania.xom.MainApplication.class,
		com.pelsania.xom.analytics.AnalyticsTracker.class,
		com.pelsania.xom.analytics.OverlayTracker.class,
		com.pelsania.xom.auth.AuthenticationHandler.class,
		com.pelsania.xom.auth.NativeAuthenticationFragment.class,
		com.pelsania.xom.auth.WebViewAuthenticationFragment.class,
		com.pelsania.xom.collectionview.CollectionActivity.class,
		com.pelsania.xom.collectionview.CollectionFragment.class,
		com.pelsania.xom.collectionview.controller.ArticleViewController.class,
		com.pelsania.xom.collectionview.controller.CollectionViewController.class,
		com.pelsania.xom.collectionview.controller.FixedLayoutArticleContentViewController.class,
		com.pelsania.xom.collectionview.controller.HtmlArticleContentViewController.class,
		com.pelsania.xom.collectionview.paywall.PaywallDialogFragment.class,
		com.pelsania.xom.collectionview.pinning.PinCollectionDialogFragment.class,
		com.pelsania.xom.collectionview.pinning.PinManager.class,
		com.pelsania.xom.configuration.SettingsService.class,
		com.pelsania.xom.content.HtmlAssetView.class,
		com.pelsania.xom.content.overlays.MediaOverlayView.class,
		com.pelsania.xom.content.overlays.MultiStateOverlayView.class,
		com.pelsania.xom.content.overlays.OverlayView.class,
		com.pelsania.xom.library.settings.SettingsActivity.class,
		com.pelsania.xom.library.settings.SettingsFragment.class,
		com.pelsania.xom.library.settings.StorageSelectorFragment.class,
		com.pelsania.xom.model.Article.class,
		com.pelsania.xom.model.Banner.class,
		com.pelsania.xom.model.CardTemplate.class,
		com.pelsania.xom.model.Collection.class,
		com.pelsania.xom.model.FilteredCollection.class,
		com.pelsania.xom.model.Layout.class,
		com.pelsania.xom.model.Publication.class,
		com.pelsania.xom.model.SharedResource.class,
		com.pelsania.xom.model.Tile.class,
		com.pelsania.xom.model.joins.ArticleSharedResource.class,
		com.pelsania.xom.model.joins.CollectionElement.class,
		com.pelsania.xom.model.joins.UnversionedReference.class,
		com.pelsania.xom.model.preflight.MasterAccount.class,
		com.pelsania.xom.model.preflight.PreflightPublication.class,
		com.pelsania.xom.operation.OperationFactory.class,
		com.pelsania.xom.operation.PurchaseOperation.class,
		com.pelsania.xom.operation.RefreshEntitlementsOperation.class,
		com.pelsania.xom.operation.RefreshOffersOperation.class,
		com.pelsania.xom.operation.SignInOperation.class,
		com.pelsania.xom.operation.SignOutOperation.class,
		com.pelsania.xom.operation.article.ApplicationDownloadManager.class,
		com.pelsania.xom.operation.article.ArticleAndOverlaysXmlDownloadOperation.class,
		com.pelsania.xom.operation.article.ArticleAndOverlaysXmlParseOperation.class,
		com.pelsania.xom.operation.article.ArticleDownloadAndParseOperation.class,
		com.pelsania.xom.operation.article.ArticleDownloadAndParseOperationBucket.class,
		com.pelsania.xom.operation.article.ArticleDownloadAndParseOperationList.class,
		com.pelsania.xom.operation.article.ArticlePreDownloadOperation.class,
		com.pelsania.xom.operation.article.ArticleSharedResourcesDownloadOperationList.class,
		com.pelsania.xom.operation.article.ArticleUpdateAndDownloadOperationList.class,
		com.pelsania.xom.operation.article.ArticleUpdateOperationList.class,
		com.pelsania.xom.operation.article.ManifestJsonDownloadOperation.class,
		com.pelsania.xom.operation.article.ManifestJsonParseOperation.class,
		com.pelsania.xom.operation.article.ManifestXmlDownloadOperation.class,
		com.pelsania.xom.operation.article.ManifestXmlParseOperation.class,
		com.pelsania.xom.operation.article.RefreshProductIdsOperation.class,
		com.pelsania.xom.operation.article.SetArticleSharedResourcesOperation.class,
		com.pelsania.xom.operation.article.SharedResourceDownloadOperation.class,
		com.pelsania.xom.operation.article.SharedResourceDownloadOperationList.class,
		com.pelsania.xom.operation.article.SharedResourceJsonDownloadOperation.class,
		com.pelsania.xom.operation.article.SharedResourceJsonParseOperation.class,
		com.pelsania.xom.operation.article.SharedResourcesDownloadOperationBucket.class,
		com.pelsania.xom.operation.article.TileDownloadOperation.class,
		com.pelsania.xom.operation.article.TileSetDownloadedOperation.class,
		com.pelsania.xom.operation.collection.CollectionElementsDownloadOperationBucket.class,
		com.pelsania.xom.operation.collection.CollectionLoadElementsOperation.class,
		com.pelsania.xom.operation.collection.CollectionLoadMoreElementsOperation.class,
		com.pelsania.xom.operation.pinning.ClearPinFlagsOperation.class,
		com.pelsania.xom.operation.pinning.PinCollectionArticlesOperation.class,
		com.pelsania.xom.operation.pinning.PinCollectionBrowsePageOperation.class,
		com.pelsania.xom.operation.pinning.PinCollectionOperationList.class,
		com.pelsania.xom.operation.pinning.PinCollectionPagedChunksOperation.class,
		com.pelsania.xom.operation.pinning.SetPinInProgressOperation.class,
		com.pelsania.xom.operation.pinning.SetPinnedOperation.class,
		com.pelsania.xom.operation.pinning.SetPinnedWithErrorOperation.class,
		com.pelsania.xom.operation.pinning.UnpinCollectionOperation.class,
		com.pelsania.xom.operation.pinning.UpdatePinnedCollectionOperationList.class,
		com.pelsania.xom.operation.prefetch.PrefetchCardOperationList.class,
		com.pelsania.xom.operation.prefetch.PrefetchManager.class,
		com.pelsania.xom.operation.purge.ArticlePurgeOperation.class,
		com.pelsania.xom.operation.purge.CollectionPurgeOperation.class,
		com.pelsania.xom.operation.purge.PurgeManager.class,
		com.pelsania.xom.operation.purge.SharedResourcePurgeOperation.class,
		com.pelsania.xom.operation.purge.UpdateAccessedTimeOperation.class,
		com.pelsania.xom.operation.refresh.CollectionRefreshOperation.class,
		com.pelsania.xom.operation.refresh.EntityRefreshOperation.class,
		com.pelsania.xom.operation.refresh.LayoutRefreshOperation.class,
		com.pelsania.xom.operation.refresh.SearchRefreshOperation.class,
		com.pelsania.xom.operation.update.CollectionUpdateCheckOperation.class,
		com.pelsania.xom.operation.update.CollectionVisibilityCheckOperation.class,
		com.pelsania.xom.operation.update.EntityUpdateCheckOperation.class,
		com.pelsania.xom.operation.update.PublicationUpdateCheckOperation.class,
		com.pelsania.xom.preflightview.PreflightDrawerActivity.class,
		com.pelsania.xom.preflightview.PreflightLoginActivity.class,
		com.pelsania.xom.preflightview.PreflightProfileActivity.class,
		com.pelsania.xom.preflightview.PreflightProjectsFragment.class,
		com.pelsania.xom.push.DpsGcmListenerService.class,
		com.pelsania.xom.push.PushService.class,
		com.pelsania.xom.push.RegistrationIntentService.class,
		com.pelsania.xom.utils.PreferencesService.class,
		com.pelsania.xom.utils.StorageLocation.class,
		com.pelsania.xom.utils.StorageUtils.class,
		com.pelsania.xom.utils.performance.DpsRunnable.class,
		com.pelsania.xom.webview.DpsWebViewJavascriptInterface.class,
		com.pelsania.xom.webview.InAppBrowserClient.class,
		com.pelsania.xom.webview.InAppBrowserFragment.class
	},
	staticInjections = {
		com.pelsania.xom.model.Entity.class,
		com.pelsania.xom.model.SharedResource.class,
		com.pelsania.xom.model.Tile.class,
		com.pelsania.xom.model.joins.ArticleSharedResource.class,
		com.pelsania.xom.model.joins.CollectionElement.class,
		com.pelsania.xom.model.joins.UnversionedReference.class,
		com.pelsania.xom.model.preflight.MasterAccount.class,
		com.pelsania.xom.model.preflight.PreflightPublication.class
	},
	library = true,
	complete = false
)
public class MainModule
{
	// Set once in the constructor. The graph, Context, MainApplication and Resources providers all
	// read it.
	private final MainApplication _application;

	// MainApplication passes itself here. The application bindings are therefore the running
	// application object, not a copy or a separate context.
	public MainModule(MainApplication application)
	{
		_application = application;
	}

	/** The graph itself, for the classes that inject objects they create. */
	@Provides ObjectGraph provideObjectGraph()
	{
		// This method is not @Singleton, so each request reads the field again. The field is null
		// while ObjectGraph.create is still running and is set once MainApplication stores the
		// returned graph. That happens before injectStatics and inject, so injections made from
		// onCreate on get a non-null graph.
		return _application.getApplicationGraph();
	}

	// Binds Context to the application object. An injected Context therefore has the application's
	// lifetime rather than an activity's.
	@Provides @Singleton Context provideContext()
	{
		return _application;
	}

	// Returns the same object as the Context binding, for code that needs the application's own
	// methods, such as getApplicationGraph.
	@Provides @Singleton MainApplication provideMainApplication()
	{
		return _application;
	}

	// The Resources are taken from the application on the first request. Because of @Singleton,
	// every later injection receives that same Resources object.
	@Provides @Singleton Resources provideResources()
	{
		return _application.getResources();
	}

	// A new JsonFactory is built on the first request only. @Singleton makes it the one factory
	// that every injected JsonFactory shares.
	@Provides @Singleton JsonFactory provideJsonFactory()
	{
		return new JsonFactory();
	}

	// Binds the AuthenticationProvider interface to the entitlement implementation, which the
	// graph supplies as the parameter. To switch implementations, change this parameter type and
	// the key requested in the adapter's attach together.
	@Provides @Singleton AuthenticationProvider provideAuthenticationProvider(EntitlementAuthenticationProvider provider)
	{
		// Returned unchanged. Since this method is @Singleton, the first provider obtained is kept
		// for every later AuthenticationProvider injection, whatever the scope of
		// EntitlementAuthenticationProvider itself.
		return provider;
	}
}
