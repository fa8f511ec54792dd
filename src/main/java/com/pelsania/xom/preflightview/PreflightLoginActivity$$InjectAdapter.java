/*
 * Lets Dagger build and field-inject PreflightLoginActivity. attach resolves bindings for the six
 * injected services and a members binding for the DpsActivity superclass; getDependencies lists
 * all seven as members-injection dependencies. injectMembers assigns each service field from its
 * binding and then applies the superclass's injections. attach must therefore run before get or
 * injectMembers, whose binding fields are otherwise unset.
 */
package com.pelsania.xom.preflightview;

import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.utils.BackdoorUtils;
import com.pelsania.xom.utils.DpsActivity;
import com.pelsania.xom.utils.ExternalIntentHandler;
import com.pelsania.xom.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for PreflightLoginActivity
 */

public final class PreflightLoginActivity$$InjectAdapter extends Binding<PreflightLoginActivity> implements MembersInjector<PreflightLoginActivity>, Provider<PreflightLoginActivity> {
    private Binding<BackdoorUtils> _backdoorUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<PinManager> _pinManager;
    private Binding<PreferencesService> _preferenceService;
    private Binding<PreflightModel> _preflightModel;
    private Binding<SettingsService> _settingsService;
    private Binding<DpsActivity> supertype;

    public PreflightLoginActivity$$InjectAdapter() {
        // The provide key lets the activity be requested as a type and the members key lets an
        // existing instance be injected; false marks the binding as not a singleton.
        super("com.pelsania.xom.preflightview.PreflightLoginActivity", "members/com.pelsania.xom.preflightview.PreflightLoginActivity", false, PreflightLoginActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name; the activity class is passed as the
        // requester, so a binding that cannot be resolved is reported against it.
        _preferenceService = (Binding<PreferencesService>)linker.requestBinding("com.pelsania.xom.utils.PreferencesService", PreflightLoginActivity.class, getClass().getClassLoader());
        _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("com.pelsania.xom.utils.ExternalIntentHandler", PreflightLoginActivity.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>)linker.requestBinding("com.pelsania.xom.configuration.SettingsService", PreflightLoginActivity.class, getClass().getClassLoader());
        _backdoorUtils = (Binding<BackdoorUtils>)linker.requestBinding("com.pelsania.xom.utils.BackdoorUtils", PreflightLoginActivity.class, getClass().getClassLoader());
        _preflightModel = (Binding<PreflightModel>)linker.requestBinding("com.pelsania.xom.preflightview.PreflightModel", PreflightLoginActivity.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>)linker.requestBinding("com.pelsania.xom.collectionview.pinning.PinManager", PreflightLoginActivity.class, getClass().getClassLoader());

        // The members-prefixed key requests only the superclass's field injections; the false
        // argument lets that superclass have no injected fields.
        supertype = (Binding<DpsActivity>)linker.requestBinding("members/com.pelsania.xom.utils.DpsActivity", PreflightLoginActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the second set is filled, because every dependency here is a field injection and
        // the constructor takes none.
        injectMembersBindings.add(_preferenceService);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_backdoorUtils);
        injectMembersBindings.add(_preflightModel);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public PreflightLoginActivity get() {
        // The no-argument constructor runs to completion before any field below is assigned.
        PreflightLoginActivity result = new PreflightLoginActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PreflightLoginActivity object) {
        object._preferenceService = _preferenceService.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._settingsService = _settingsService.get();
        object._backdoorUtils = _backdoorUtils.get();
        object._preflightModel = _preflightModel.get();
        object._pinManager = _pinManager.get();

        // Superclass injection runs last, after this class's own fields are set.
        supertype.injectMembers(object);
    }
}
