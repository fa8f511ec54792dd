/*
 * Supplies StorageSelectorFragment instances to a Dagger object graph and fills their four
 * injected fields. attach looks up a binding per dependency by type name, and getDependencies
 * reports those bindings for graph checks. get and injectMembers copy each binding's value into
 * the fragment's package-private fields. attach must come first, because the binding fields stay
 * null until it runs.
 */
package com.pelsania.xom.library.settings;

import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.StorageUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link StorageSelectorFragment} that also injects members.
 */
public final class StorageSelectorFragment$$InjectAdapter extends Binding<StorageSelectorFragment>
        implements Provider<StorageSelectorFragment>, MembersInjector<StorageSelectorFragment> {
    /**
     * Each binding field is null until attach runs, and injectMembers reads all four of them.
     */
    private Binding<BackgroundExecutor> _executor;

    private Binding<StorageUtils> _storageUtils;

    private Binding<FileUtils> _fileUtils;

    private Binding<PreferencesService> _preferencesService;

    public StorageSelectorFragment$$InjectAdapter() {
        // The first key is the provide key and the second is the members key. false means not a
        // singleton, so every call to get yields a new dialog fragment.
        super("com.pelsania.xom.library.settings.StorageSelectorFragment", "members/com.pelsania.xom.library.settings.StorageSelectorFragment", false, StorageSelectorFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Lookups use the type name as the key, name StorageSelectorFragment as the class that
        // requires it, and use this adapter's class loader.
        _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", StorageSelectorFragment.class, getClass().getClassLoader());
        _storageUtils = (Binding<StorageUtils>)linker.requestBinding("com.pelsania.xom.utils.StorageUtils", StorageSelectorFragment.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.pelsania.xom.utils.FileUtils", StorageSelectorFragment.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.pelsania.xom.utils.PreferencesService", StorageSelectorFragment.class, getClass().getClassLoader());
    }

    /**
     * Used internally to obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings are members-injection dependencies, because construction needs no
        // arguments.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_preferencesService);
    }

    /**
     * Returns the fully provisioned instance satisfying this binding.
     */
    @Override
    public StorageSelectorFragment get() {
        // The fields are filled only after the no-argument constructor has run.
        StorageSelectorFragment result = new StorageSelectorFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any member fields on the given instance satisfying this binding.
     */
    @Override
    public void injectMembers(StorageSelectorFragment object) {
        // Each assignment reads the binding resolved in attach, so running this before attach
        // fails on the first line.
        object._executor = _executor.get();
        object._storageUtils = _storageUtils.get();
        object._fileUtils = _fileUtils.get();
        object._preferencesService = _preferencesService.get();
    }
}
