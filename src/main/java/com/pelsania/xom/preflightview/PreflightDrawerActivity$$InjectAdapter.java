/*
 * Lets Dagger build and field-inject PreflightDrawerActivity. attach resolves a binding for
 * PreferencesService and a members binding for the DpsActivity superclass, and getDependencies
 * reports both as members-injection dependencies. injectMembers fills the activity's own field,
 * then applies the superclass's injections. attach must therefore run before get or injectMembers.
 */
package com.pelsania.xom.preflightview;

import com.pelsania.xom.utils.DpsActivity;
import com.pelsania.xom.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for PreflightDrawerActivity
 */

public final class PreflightDrawerActivity$$InjectAdapter extends Binding<PreflightDrawerActivity> implements MembersInjector<PreflightDrawerActivity>, Provider<PreflightDrawerActivity> {
    private Binding<PreferencesService> _preferencesService;
    private Binding<DpsActivity> supertype;

    public PreflightDrawerActivity$$InjectAdapter() {
        // Registers both a provide key and a members key for the activity; the false argument
        // marks the binding as not a singleton, and get builds a new activity on each call.
        super("com.pelsania.xom.preflightview.PreflightDrawerActivity", "members/com.pelsania.xom.preflightview.PreflightDrawerActivity", false, PreflightDrawerActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.pelsania.xom.utils.PreferencesService", PreflightDrawerActivity.class, getClass().getClassLoader());

        // The "members/" key asks only for the superclass's field injections, not for a way to
        // construct a DpsActivity.
        supertype = (Binding<DpsActivity>)linker.requestBinding("members/com.pelsania.xom.utils.DpsActivity", PreflightDrawerActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public PreflightDrawerActivity get() {
        PreflightDrawerActivity result = new PreflightDrawerActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PreflightDrawerActivity object) {
        object._preferencesService = _preferencesService.get();
        supertype.injectMembers(object);
    }
}
