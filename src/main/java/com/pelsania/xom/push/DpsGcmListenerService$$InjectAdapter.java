/*
 * Dagger 1 binding that supplies DpsGcmListenerService. The linker calls attach to resolve the
 * PushService binding and the member-injection binding of GcmListenerService, and getDependencies
 * reports both as member dependencies. injectMembers then sets the service's _pushService field
 * and lets the superclass binding inject its own fields. attach must run before get or
 * injectMembers, because until then both binding fields are null.
 */
package com.pelsania.xom.push;

import com.google.android.gms.gcm.GcmListenerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.pelsania.xom.push.DpsGcmListenerService}
 */
public final class DpsGcmListenerService$$InjectAdapter extends Binding<DpsGcmListenerService> implements MembersInjector<DpsGcmListenerService>, Provider<DpsGcmListenerService> {

    // AUTO-GENERATED FIELDS

    private Binding<PushService> _pushService;
    private Binding<GcmListenerService> supertype;

    // AUTO-GENERATED METHODS

    public DpsGcmListenerService$$InjectAdapter() {
        // The false flag leaves this binding unscoped, so each call to get builds a new service.
        super("com.pelsania.xom.push.DpsGcmListenerService", "members/com.pelsania.xom.push.DpsGcmListenerService", false, DpsGcmListenerService.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        _pushService = (Binding<PushService>) linker.requestBinding("com.pelsania.xom.push.PushService", DpsGcmListenerService.class, getClass().getClassLoader());
        // The "members/" key asks only for field injection of the superclass instance, not for a
        // way to construct one.
        supertype = (Binding<GcmListenerService>) linker.requestBinding("members/com.google.android.gms.gcm.GcmListenerService", DpsGcmListenerService.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_pushService);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DpsGcmListenerService get() {
        DpsGcmListenerService result = new DpsGcmListenerService();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(DpsGcmListenerService object) {
        object._pushService = _pushService.get();
        supertype.injectMembers(object);
    }

}
