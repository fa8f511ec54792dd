/*
 * Supplies SettingsFragment instances to a Dagger object graph and fills their seven injected
 * fields. The linker first calls attach, which looks up one binding per dependency by its fully
 * qualified type name. getDependencies then reports those same bindings so the graph can be
 * checked for cycles. get and injectMembers read each binding and assign its value to the matching
 * package-private field of the fragment. attach must run before the other methods, because the
 * binding fields stay null until then.
 */
package com.pelsania.xom.library.settings;

import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.push.PushService;
import com.pelsania.xom.utils.BackdoorUtils;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.StorageUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link SettingsFragment} that also injects members.
 */
public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment>
        implements Provider<SettingsFragment>, MembersInjector<SettingsFragment> {
    /**
     * Each binding field is null until attach resolves it, and injectMembers dereferences all of
     * them.
     */
    private Binding<SettingsService> _settingsService;

    private Binding<StorageUtils> _storageUtils;

    private Binding<FileUtils> _fileUtils;

    private Binding<BackdoorUtils> _backdoorUtils;

    private Binding<AnalyticsTracker> _analyticsTracker;

    private Binding<DeviceUtils> _deviceUtils;

    private Binding<PushService> _pushService;

    public SettingsFragment$$InjectAdapter() {
        // The first key is the provide key and the second is the members-injection key. false
        // marks the binding as not a singleton, so each call to get builds a new fragment.
        super("com.pelsania.xom.library.settings.SettingsFragment", "members/com.pelsania.xom.library.settings.SettingsFragment", false, SettingsFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each lookup uses the dependency's type name as its key and passes SettingsFragment.class
        // as the class that requires it. The adapter's own class loader is used to find that
        // dependency's binding.
        _settingsService = (Binding<SettingsService>)linker.requestBinding("com.pelsania.xom.configuration.SettingsService", SettingsFragment.class, getClass().getClassLoader());
        _storageUtils = (Binding<StorageUtils>)linker.requestBinding("com.pelsania.xom.utils.StorageUtils", SettingsFragment.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.pelsania.xom.utils.FileUtils", SettingsFragment.class, getClass().getClassLoader());
        _backdoorUtils = (Binding<BackdoorUtils>)linker.requestBinding("com.pelsania.xom.utils.BackdoorUtils", SettingsFragment.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.pelsania.xom.analytics.AnalyticsTracker", SettingsFragment.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.pelsania.xom.utils.DeviceUtils", SettingsFragment.class, getClass().getClassLoader());
        _pushService = (Binding<PushService>)linker.requestBinding("com.pelsania.xom.push.PushService", SettingsFragment.class, getClass().getClassLoader());
    }

    /**
     * Used internally to obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All seven bindings count as members-injection dependencies and none as get dependencies,
        // because the fragment is built through its no-argument constructor.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_backdoorUtils);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_pushService);
    }

    /**
     * Returns the fully provisioned instance satisfying this binding.
     */
    @Override
    public SettingsFragment get() {
        // The fragment is constructed first and then its fields are filled, so the fields are
        // unset while the constructor runs.
        SettingsFragment result = new SettingsFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any member fields on the given instance satisfying this binding.
     */
    @Override
    public void injectMembers(SettingsFragment object) {
        // Each value comes from the binding resolved in attach, so calling this before attach
        // throws a NullPointerException on the first line.
        object._settingsService = _settingsService.get();
        object._storageUtils = _storageUtils.get();
        object._fileUtils = _fileUtils.get();
        object._backdoorUtils = _backdoorUtils.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._deviceUtils = _deviceUtils.get();
        object._pushService = _pushService.get();
    }
}
