/*
 * Dagger binding that builds and fills a ViewControllerFactory. The linker first calls attach,
 * which looks up a binding for each of the eighteen services by fully qualified class name.
 * getDependencies then reports all of them as member-injection dependencies. get() calls the
 * no-argument constructor and hands the new object to injectMembers, which pulls one instance from
 * each binding and writes it straight into the factory's package-private fields. attach must run
 * before get or injectMembers, because until then every binding field is null.
 */
package com.pelsania.xom.collectionview.controller;

import com.pelsania.xom.analytics.ArticleEvents;
import com.pelsania.xom.analytics.BannerEvents;
import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.analytics.SearchEvents;
import com.pelsania.xom.analytics.metrics.ReferralMetrics;
import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.purge.PurgeManager;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for ViewControllerFactory.
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory> implements MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory>
{
    /**
     * One binding per injected field of ViewControllerFactory, in the same order as the fields;
     * each stays null until attach assigns it.
     */
    private Binding<SignalFactory> _signalFactory;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<ViewFactory> _viewFactory;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ArticleEvents> _articleEvents;
    private Binding<BannerEvents> _bannerEvents;
    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<EntitlementService> _entitlementService;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<OperationFactory> _operationFactory;
    private Binding<PreferencesService> _preferencesService;
    private Binding<PurgeManager> _purgeManager;
    private Binding<SearchEvents> _searchEvents;

    public ViewControllerFactory$$InjectAdapter()
    {
        // Passes, in order: the provide key; the members key, which is the same name prefixed with
        // "members/"; true for singleton scope, matching @Singleton on the factory; and the class
        // as the requirer. Both key strings must equal the factory's fully qualified name, so
        // renaming or moving the class means changing them too.
        super("com.pelsania.xom.collectionview.controller.ViewControllerFactory", "members/com.pelsania.xom.collectionview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker)
    {
        // Each lookup keys on the dependency's fully qualified class name and uses this adapter's
        // class loader. The cast is unchecked, so because of erasure a key bound to the wrong type
        // would not fail here. It would fail as a ClassCastException at the matching assignment in
        // injectMembers.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.pelsania.xom.signal.SignalFactory", ViewControllerFactory.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.pelsania.xom.collectionview.controller.ArticleViewUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.pelsania.xom.configuration.SettingsService", ViewControllerFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.pelsania.xom.utils.concurrent.ThreadUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", ViewControllerFactory.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.pelsania.xom.utils.DeviceUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.pelsania.xom.utils.factories.ViewFactory", ViewControllerFactory.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.pelsania.xom.utils.NetworkUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.pelsania.xom.analytics.CollectionEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.pelsania.xom.analytics.ArticleEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.pelsania.xom.analytics.BannerEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.pelsania.xom.analytics.metrics.ReferralMetrics", ViewControllerFactory.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.pelsania.xom.entitlement.EntitlementService", ViewControllerFactory.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.pelsania.xom.auth.AuthenticationModel", ViewControllerFactory.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.pelsania.xom.operation.OperationFactory", ViewControllerFactory.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.pelsania.xom.utils.PreferencesService", ViewControllerFactory.class, getClass().getClassLoader());
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.pelsania.xom.operation.purge.PurgeManager", ViewControllerFactory.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.pelsania.xom.analytics.SearchEvents", ViewControllerFactory.class, getClass().getClassLoader());
    }

    /**
     * Used internally to collect bindings/providers transitive dependencies
     * according to their dependency graph.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All eighteen bindings go into injectMembersBindings and none into getBindings, because
        // the constructor takes no arguments and every dependency arrives through field injection.
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_bannerEvents);
        injectMembersBindings.add(_referralMetrics);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_searchEvents);
    }

    /**
     * This method itself makes a fresh object on every call and injects it before returning, so
     * the caller never sees an uninjected instance.
     */
    @Override
    public ViewControllerFactory get()
    {
        ViewControllerFactory result = new ViewControllerFactory();
        injectMembers(result);
        return result;
    }

    /**
     * Resolves each service from its binding at injection time. The direct field writes work
     * because the adapter shares the factory's package and the fields are package-private.
     */
    @Override
    public void injectMembers(ViewControllerFactory object)
    {
        object._signalFactory = _signalFactory.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._settingsService = _settingsService.get();
        object._threadUtils = _threadUtils.get();
        object._executor = _executor.get();
        object._deviceUtils = _deviceUtils.get();
        object._viewFactory = _viewFactory.get();
        object._networkUtils = _networkUtils.get();
        object._collectionEvents = _collectionEvents.get();
        object._articleEvents = _articleEvents.get();
        object._bannerEvents = _bannerEvents.get();
        object._referralMetrics = _referralMetrics.get();
        object._entitlementService = _entitlementService.get();
        object._authenticationModel = _authenticationModel.get();
        object._operationFactory = _operationFactory.get();
        object._preferencesService = _preferencesService.get();
        object._purgeManager = _purgeManager.get();
        object._searchEvents = _searchEvents.get();
    }
}
