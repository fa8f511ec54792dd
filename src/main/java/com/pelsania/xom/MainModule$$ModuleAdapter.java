/*
 * Supplies Dagger's runtime with MainModule's settings and providers. The constructor passes the
 * member-injection keys and the classes for static injection. getBindings registers one binding
 * per provider method, each under the bound type's name. Each nested adapter holds the MainModule
 * instance it was built with and calls the matching method on it. When MainApplication calls
 * ObjectGraph.create with a MainModule, the graph reads its bindings from here. Types this adapter
 * does not bind are linked by the graph from their @Inject-annotated members when requested. Any
 * change to MainModule's annotation or to its @Provides methods must be repeated here, or the
 * graph and the module disagree.
 */
package com.pelsania.xom;

import android.content.Context;
import android.content.res.Resources;
import com.fasterxml.jackson.core.JsonFactory;
import com.pelsania.xom.auth.AuthenticationProvider;
import com.pelsania.xom.auth.EntitlementAuthenticationProvider;

import java.util.Set;

import javax.inject.Provider;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * Dagger adapter of MainModule, in the form dagger-compiler 1.2 gives: the injectable types as
 * members keys, the static injections, and one ProvidesBinding per @Provides method.
 */
public final class MainModule$$ModuleAdapter extends ModuleAdapter<MainModule> {
  /**
   * Each key is "members/" followed by the class name. ObjectGraph.inject and ObjectGraph.get only
   * accept a class whose members key is listed here, so a class added to MainModule's injects
   * without a line here cannot be injected or fetched through this graph.
   */
  private static final String[] INJECTS = {
    "members/com.pelsania.xom.MainApplication",
    "members/com.pelsania.xom.analytics.AnalyticsTracker",
    "members/com.pelsania.xom.analytics.OverlayTracker",
    "members/com.pelsania.xom.auth.AuthenticationHandler",
    "members/com.pelsania.xom.auth.NativeAuthenticationFragment",
    "members/com.pelsania.xom.auth.WebViewAuthenticationFragment",
    "members/com.pelsania.xom.collectionview.CollectionActivity",
    "members/com.pelsania.xom.collectionview.CollectionFragment",
    "members/com.pelsania.xom.collectionview.controller.ArticleViewController",
    "members/com.pelsania.xom.collectionview.controller.CollectionViewController",
    "members/com.pelsania.xom.collectionview.controller.FixedLayoutArticleContentViewController",
    "members/com.pelsania.xom.collectionview.controller.HtmlArticleContentViewController",
    "members/com.pelsania.xom.collectionview.paywall.PaywallDialogFragment",
    "members/com.pelsania.xom.collectionview.pinning.PinCollectionDialogFragment",
    "members/com.pelsania.xom.collectionview.pinning.PinManager",
    "members/com.pelsania.xom.configuration.SettingsService",
    "members/com.pelsania.xom.content.HtmlAssetView",
    "members/com.pelsania.xom.content.overlays.MediaOverlayView",
    "members/com.pelsania.xom.content.overlays.MultiStateOverlayView",
    "members/com.pelsania.xom.content.overlays.OverlayView",
    "members/com.pelsania.xom.library.settings.SettingsActivity",
    "members/com.pelsania.xom.library.settings.SettingsFragment",
    "members/com.pelsania.xom.library.settings.StorageSelectorFragment",
    "members/com.pelsania.xom.model.Article",
    "members/com.pelsania.xom.model.Banner",
    "members/com.pelsania.xom.model.CardTemplate",
    "members/com.pelsania.xom.model.Collection",
    "members/com.pelsania.xom.model.FilteredCollection",
    "members/com.pelsania.xom.model.Layout",
    "members/com.pelsania.xom.model.Publication",
    "members/com.pelsania.xom.model.SharedResource",
    "members/com.pelsania.xom.model.Tile",
    "members/com.pelsania.xom.model.joins.ArticleSharedResource",
    "members/com.pelsania.xom.model.joins.CollectionElement",
    "members/com.pelsania.xom.model.joins.UnversionedReference",
    "members/com.pelsania.xom.model.preflight.MasterAccount",
    "members/com.pelsania.xom.model.preflight.PreflightPublication",
    "members/com.pelsania.xom.operation.OperationFactory",
    "members/com.pelsania.xom.operation.PurchaseOperation",
    "members/com.pelsania.xom.operation.RefreshEntitlementsOperation",
    "members/com.pelsania.xom.operation.RefreshOffersOperation",
    "members/com.pelsania.xom.operation.SignInOperation",
    "members/com.pelsania.xom.operation.SignOutOperation",
    "members/com.pelsania.xom.operation.article.ApplicationDownloadManager",
    "members/com.pelsania.xom.operation.article.ArticleAndOverlaysXmlDownloadOperation",
    "members/com.pelsania.xom.operation.article.ArticleAndOverlaysXmlParseOperation",
    "members/com.pelsania.xom.operation.article.ArticleDownloadAndParseOperation",
    "members/com.pelsania.xom.operation.article.ArticleDownloadAndParseOperationBucket",
    "members/com.pelsania.xom.operation.article.ArticleDownloadAndParseOperationList",
    "members/com.pelsania.xom.operation.article.ArticlePreDownloadOperation",
    "members/com.pelsania.xom.operation.article.ArticleSharedResourcesDownloadOperationList",
    "members/com.pelsania.xom.operation.article.ArticleUpdateAndDownloadOperationList",
    "members/com.pelsania.xom.operation.article.ArticleUpdateOperationList",
    "members/com.pelsania.xom.operation.article.ManifestJsonDownloadOperation",
    "members/com.pelsania.xom.operation.article.ManifestJsonParseOperation",
    "members/com.pelsania.xom.operation.article.ManifestXmlDownloadOperation",
    "members/com.pelsania.xom.operation.article.ManifestXmlParseOperation",
    "members/com.pelsania.xom.operation.article.RefreshProductIdsOperation",
    "members/com.pelsania.xom.operation.article.SetArticleSharedResourcesOperation",
    "members/com.pelsania.xom.operation.article.SharedResourceDownloadOperation",
    "members/com.pelsania.xom.operation.article.SharedResourceDownloadOperationList",
    "members/com.pelsania.xom.operation.article.SharedResourceJsonDownloadOperation",
    "members/com.pelsania.xom.operation.article.SharedResourceJsonParseOperation",
    "members/com.pelsania.xom.operation.article.SharedResourcesDownloadOperationBucket",
    "members/com.pelsania.xom.operation.article.TileDownloadOperation",
    "members/com.pelsania.xom.operation.article.TileSetDownloadedOperation",
    "members/com.pelsania.xom.operation.collection.CollectionElementsDownloadOperationBucket",
    "members/com.pelsania.xom.operation.collection.CollectionLoadElementsOperation",
    "members/com.pelsania.xom.operation.collection.CollectionLoadMoreElementsOperation",
    "members/com.pelsania.xom.operation.pinning.ClearPinFlagsOperation",
    "members/com.pelsania.xom.operation.pinning.PinCollectionArticlesOperation",
    "members/com.pelsania.xom.operation.pinning.PinCollectionBrowsePageOperation",
    "members/com.pelsania.xom.operation.pinning.PinCollectionOperationList",
    "members/com.pelsania.xom.operation.pinning.PinCollectionPagedChunksOperation",
    "members/com.pelsania.xom.operation.pinning.SetPinInProgressOperation",
    "members/com.pelsania.xom.operation.pinning.SetPinnedOperation",
    "members/com.pelsania.xom.operation.pinning.SetPinnedWithErrorOperation",
    "members/com.pelsania.xom.operation.pinning.UnpinCollectionOperation",
    "members/com.pelsania.xom.operation.pinning.UpdatePinnedCollectionOperationList",
    "members/com.pelsania.xom.operation.prefetch.PrefetchCardOperationList",
    "members/com.pelsania.xom.operation.prefetch.PrefetchManager",
    "members/com.pelsania.xom.operation.purge.ArticlePurgeOperation",
    "members/com.pelsania.xom.operation.purge.CollectionPurgeOperation",
    "members/com.pelsania.xom.operation.purge.PurgeManager",
    "members/com.pelsania.xom.operation.purge.SharedResourcePurgeOperation",
    "members/com.pelsania.xom.operation.purge.UpdateAccessedTimeOperation",
    "members/com.pelsania.xom.operation.refresh.CollectionRefreshOperation",
    "members/com.pelsania.xom.operation.refresh.EntityRefreshOperation",
    "members/com.pelsania.xom.operation.refresh.LayoutRefreshOperation",
    "members/com.pelsania.xom.operation.refresh.SearchRefreshOperation",
    "members/com.pelsania.xom.operation.update.CollectionUpdateCheckOperation",
    "members/com.pelsania.xom.operation.update.CollectionVisibilityCheckOperation",
    "members/com.pelsania.xom.operation.update.EntityUpdateCheckOperation",
    "members/com.pelsania.xom.operation.update.PublicationUpdateCheckOperation",
    "members/com.pelsania.xom.preflightview.PreflightDrawerActivity",
    "members/com.pelsania.xom.preflightview.PreflightLoginActivity",
    "members/com.pelsania.xom.preflightview.PreflightProfileActivity",
    "members/com.pelsania.xom.preflightview.PreflightProjectsFragment",
    "members/com.pelsania.xom.push.DpsGcmListenerService",
    "members/com.pelsania.xom.push.PushService",
    "members/com.pelsania.xom.push.RegistrationIntentService",
    "members/com.pelsania.xom.utils.PreferencesService",
    "members/com.pelsania.xom.utils.StorageLocation",
    "members/com.pelsania.xom.utils.StorageUtils",
    "members/com.pelsania.xom.utils.performance.DpsRunnable",
    "members/com.pelsania.xom.webview.DpsWebViewJavascriptInterface",
    "members/com.pelsania.xom.webview.InAppBrowserClient",
    "members/com.pelsania.xom.webview.InAppBrowserFragment",
  };
  private static final Class<?>[] STATIC_INJECTIONS = {
    com.pelsania.xom.model.Entity.class,
    com.pelsania.xom.model.SharedResource.class,
    com.pelsania.xom.model.Tile.class,
    com.pelsania.xom.model.joins.ArticleSharedResource.class,
    com.pelsania.xom.model.joins.CollectionElement.class,
    com.pelsania.xom.model.joins.UnversionedReference.class,
    com.pelsania.xom.model.preflight.MasterAccount.class,
    com.pelsania.xom.model.preflight.PreflightPublication.class,
  };
  private static final Class<?>[] INCLUDES = { };

  /**
   * With complete false, graph validation does not demand that every dependency be bound in this
   * module. With library true, it does not reject providers that nothing uses. Both flags must
   * stay in line with MainModule's annotation.
   */
  public MainModule$$ModuleAdapter() {
    // overrides = false, complete = false, library = true
    super(MainModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * MainModule has no no-arg constructor: the application passes its instance to ObjectGraph.create.
   */
  @Override public void getBindings(BindingsGroup bindings, MainModule module) {
    // Each key must be spelled exactly like the one in the nested adapter's constructor and like
    // the key another binding requests, as in the AuthenticationProvider adapter's attach.
    // Otherwise the lookup finds no binding.
    bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.pelsania.xom.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.fasterxml.jackson.core.JsonFactory", new ProvideJsonFactoryProvidesAdapter(module));
    // This is the only provider with a dependency. Its adapter must be attached by the linker
    // before its get can run.
    bindings.contributeProvidesBinding("com.pelsania.xom.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
  }

  public static final class ProvideObjectGraphProvidesAdapter extends ProvidesBinding<ObjectGraph> implements Provider<ObjectGraph> {
    private final MainModule module;

    public ProvideObjectGraphProvidesAdapter(MainModule module) {
      // The arguments are the key, the singleton flag, and then the module class and method name,
      // which name this provider in Dagger's messages.
      super("dagger.ObjectGraph", NOT_SINGLETON, "com.pelsania.xom.MainModule", "provideObjectGraph");
      this.module = module;
      // This marks the binding as a library binding, as the module's library setting does, so an
      // unused provider is not reported.
      setLibrary(true);
    }

    @Override
    public ObjectGraph get() {
      // MainApplication.onCreate stores the graph before calling injectStatics and inject, the
      // first calls that can reach this binding. In that flow the value returned is not null.
      return module.provideObjectGraph();
    }
  }

  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final MainModule module;

    public ProvideContextProvidesAdapter(MainModule module) {
      // IS_SINGLETON makes the graph keep the first result, so every injected Context is the same
      // application object.
      super("android.content.Context", IS_SINGLETON, "com.pelsania.xom.MainModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }

  public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication> implements Provider<MainApplication> {
    private final MainModule module;

    public ProvideMainApplicationProvidesAdapter(MainModule module) {
      // This binding is a singleton, like the Context binding. It returns the same application
      // object, typed as MainApplication.
      super("com.pelsania.xom.MainApplication", IS_SINGLETON, "com.pelsania.xom.MainModule", "provideMainApplication");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MainApplication get() {
      return module.provideMainApplication();
    }
  }

  public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources> implements Provider<Resources> {
    private final MainModule module;

    public ProvideResourcesProvidesAdapter(MainModule module) {
      // The Resources object taken on the first request is the one every later injection of
      // Resources gets.
      super("android.content.res.Resources", IS_SINGLETON, "com.pelsania.xom.MainModule", "provideResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Resources get() {
      return module.provideResources();
    }
  }

  public static final class ProvideJsonFactoryProvidesAdapter extends ProvidesBinding<JsonFactory> implements Provider<JsonFactory> {
    private final MainModule module;

    public ProvideJsonFactoryProvidesAdapter(MainModule module) {
      // One JsonFactory is made on the first request and shared by every injection of JsonFactory.
      super("com.fasterxml.jackson.core.JsonFactory", IS_SINGLETON, "com.pelsania.xom.MainModule", "provideJsonFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public JsonFactory get() {
      return module.provideJsonFactory();
    }
  }

  public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider> implements Provider<AuthenticationProvider> {
    private final MainModule module;
    /**
     * The linker fills this in attach. It stays null until then, which is why get must not run
     * before linking.
     */
    private Binding<EntitlementAuthenticationProvider> provider;

    public ProvideAuthenticationProviderProvidesAdapter(MainModule module) {
      super("com.pelsania.xom.auth.AuthenticationProvider", IS_SINGLETON, "com.pelsania.xom.MainModule", "provideAuthenticationProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // This asks the linker for the binding whose key is EntitlementAuthenticationProvider's full
      // name. MainModule.class is passed as the requester so that a failed lookup can name it.
      // This class's loader is used to find that type's adapter.
      provider = (Binding<EntitlementAuthenticationProvider>) linker.requestBinding("com.pelsania.xom.auth.EntitlementAuthenticationProvider", MainModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the entitlement binding here lets the graph's dependency checks see that this
      // provider needs it. Without it, the checks would not know about the dependency.
      getBindings.add(provider);
    }

    @Override
    public AuthenticationProvider get() {
      // Because the binding is a singleton, this runs once. The entitlement provider is fetched,
      // and the module's return value becomes the AuthenticationProvider shared by every
      // injection.
      return module.provideAuthenticationProvider(provider.get());
    }
  }
}
