/*
 * Dagger 1 binding for RegistrationIntentService. attach looks up the SettingsService and
 * PushService bindings, getDependencies reports them as member dependencies, and injectMembers
 * assigns one instance of each to the service's fields. get builds the service with its
 * no-argument constructor and then injects it.
 */
package com.pelsania.xom.push;

import com.pelsania.xom.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.pelsania.xom.push.RegistrationIntentService}
 */
public final class RegistrationIntentService$$InjectAdapter extends Binding<RegistrationIntentService> implements MembersInjector<RegistrationIntentService>, Provider<RegistrationIntentService> {

    // AUTO-GENERATED FIELDS

    private Binding<SettingsService> _settingsService;
    private Binding<PushService> _pushService;

    // AUTO-GENERATED METHODS

    public RegistrationIntentService$$InjectAdapter() {
        // The false flag makes this binding unscoped, so each get yields a new service, while the
        // PushService it receives comes from that type's singleton binding.
        super("com.pelsania.xom.push.RegistrationIntentService", "members/com.pelsania.xom.push.RegistrationIntentService", false, RegistrationIntentService.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.pelsania.xom.configuration.SettingsService", RegistrationIntentService.class, getClass().getClassLoader());
        _pushService = (Binding<PushService>) linker.requestBinding("com.pelsania.xom.push.PushService", RegistrationIntentService.class, getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_settingsService);
        // Both bindings go into the member set only, since no constructor argument is injected.
        injectMembersBindings.add(_pushService);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RegistrationIntentService get() {
        RegistrationIntentService result = new RegistrationIntentService();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(RegistrationIntentService object) {
        object._settingsService = _settingsService.get();
        // This must follow attach, because before it these binding fields are null.
        object._pushService = _pushService.get();
    }

}
