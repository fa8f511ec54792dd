/*
 * Dagger 1 binding that builds and injects PushService. attach resolves bindings for its four
 * collaborators by key, and getDependencies lists them as member dependencies so the linker
 * resolves those as well. injectMembers copies one instance from each into the matching
 * PushService field. get calls the no-argument constructor first and injects afterwards, so these
 * fields are assigned only after the constructor returns.
 */
package com.pelsania.xom.push;

import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.pelsania.xom.push.PushService}
 */
public final class PushService$$InjectAdapter extends Binding<PushService> implements MembersInjector<PushService>, Provider<PushService> {

    // AUTO-GENERATED FIELDS

    private Binding<SettingsService> _settingsService;
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<PreferencesService> _preferencesService;
    private Binding<NetworkUtils> _networkUtils;

    // AUTO-GENERATED METHODS

    public PushService$$InjectAdapter() {
        // The true flag marks the binding as a singleton, so the graph hands out one shared
        // PushService instead of a new one per request.
        super("com.pelsania.xom.push.PushService", "members/com.pelsania.xom.push.PushService", true, PushService.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.pelsania.xom.configuration.SettingsService", PushService.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.pelsania.xom.analytics.AnalyticsTracker", PushService.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.pelsania.xom.utils.PreferencesService", PushService.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.pelsania.xom.utils.NetworkUtils", PushService.class, getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the member set is filled, and getBindings stays empty, because the constructor
        // takes no injected arguments.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_networkUtils);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PushService get() {
        PushService result = new PushService();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(PushService object) {
        // Each get on a linked binding yields the instance for that key. If this runs before
        // attach, the binding fields are still null and the first dereference throws a
        // NullPointerException.
        object._settingsService = _settingsService.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._preferencesService = _preferencesService.get();
        object._networkUtils = _networkUtils.get();
    }

}
