/*
 * Dagger 1 binding that builds PinCollectionDialogFragment instances and fills their four injected
 * fields. The linker calls attach to resolve one binding per dependency key, and getDependencies
 * reports them as members-injection dependencies. get and injectMembers then read a value from
 * each binding, so attach must run first, since the binding fields start out null.
 */
package com.pelsania.xom.collectionview.pinning;

import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.utils.DatabaseUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
* Dagger adapter for injecting type {@link com.pelsania.xom.collectionview.pinning.PinCollectionDialogFragment}.
*/
public final class PinCollectionDialogFragment$$InjectAdapter extends Binding<PinCollectionDialogFragment> implements MembersInjector<PinCollectionDialogFragment>, Provider<PinCollectionDialogFragment> {
    private Binding<PinManager> _pinManager;
    private Binding<BackgroundExecutor> _executor;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<DatabaseUtils> _databaseUtils;

    public PinCollectionDialogFragment$$InjectAdapter() {
        // Registers under the class name as provide key and under the members-prefixed key, with
        // false as the singleton flag, so each get() builds a new fragment.
        super("com.pelsania.xom.collectionview.pinning.PinCollectionDialogFragment", "members/com.pelsania.xom.collectionview.pinning.PinCollectionDialogFragment", false, PinCollectionDialogFragment.class);
    }

    @Override
    public void attach(Linker linker) {
      // Each request names the fragment as the type that requires it and uses this adapter's class
      // loader; the unchecked cast matches the key's type.
      _pinManager = (Binding<PinManager>)linker.requestBinding("com.pelsania.xom.collectionview.pinning.PinManager", PinCollectionDialogFragment.class, getClass().getClassLoader());
      _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", PinCollectionDialogFragment.class, getClass().getClassLoader());
      _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.pelsania.xom.analytics.CollectionEvents", PinCollectionDialogFragment.class, getClass().getClassLoader());
      _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.pelsania.xom.utils.DatabaseUtils", PinCollectionDialogFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Only members-injection dependencies are added, because the fragment is built with its
      // no-arg constructor and receives nothing through it.
      injectMembersBindings.add(_pinManager);
      injectMembersBindings.add(_executor);
      injectMembersBindings.add(_collectionEvents);
      injectMembersBindings.add(_databaseUtils);
    }

    @Override
    public PinCollectionDialogFragment get() {
        PinCollectionDialogFragment result = new PinCollectionDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PinCollectionDialogFragment object) {
        // Writes the package-private fields directly, which only works because this adapter lives
        // in the fragment's package.
        object._pinManager = _pinManager.get();
        object._executor = _executor.get();
        object._collectionEvents = _collectionEvents.get();
        object._databaseUtils = _databaseUtils.get();
    }
}
