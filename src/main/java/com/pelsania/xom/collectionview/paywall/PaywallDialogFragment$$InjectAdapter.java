/*
 * Dagger 1 binding that builds PaywallDialogFragment instances and fills their four injected
 * fields. The linker calls attach to resolve one binding per dependency key, and getDependencies
 * reports those bindings as members-injection dependencies. get and injectMembers then read a
 * value from each binding, so attach must run first, since the binding fields start out null.
 */
package com.pelsania.xom.collectionview.paywall;

import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.utils.DatabaseUtils;
import com.pelsania.xom.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
* Dagger adapter for injecting type {@link com.pelsania.xom.collectionview.paywall.PaywallDialogFragment}.
*/
public final class PaywallDialogFragment$$InjectAdapter extends Binding<PaywallDialogFragment> implements MembersInjector<PaywallDialogFragment>, Provider<PaywallDialogFragment> {
    private Binding<ViewFactory> _viewFactory;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<EntitlementService> _entitlementService;
    private Binding<DatabaseUtils> _databaseUtils;

    public PaywallDialogFragment$$InjectAdapter() {
        // Registers under the class name as provide key and under the members-prefixed key, with
        // false as the singleton flag, so each get() builds a new fragment.
        super("com.pelsania.xom.collectionview.paywall.PaywallDialogFragment", "members/com.pelsania.xom.collectionview.paywall.PaywallDialogFragment", false, PaywallDialogFragment.class);
    }

    @Override
    public void attach(Linker linker) {
      // Each request names the fragment as the type that requires it and uses this adapter's class
      // loader; the unchecked cast matches the key's type.
      _viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.pelsania.xom.utils.factories.ViewFactory", PaywallDialogFragment.class, getClass().getClassLoader());
      _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("com.pelsania.xom.auth.AuthenticationModel", PaywallDialogFragment.class, getClass().getClassLoader());
      _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.pelsania.xom.entitlement.EntitlementService", PaywallDialogFragment.class, getClass().getClassLoader());
      _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.pelsania.xom.utils.DatabaseUtils", PaywallDialogFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Only members-injection dependencies are added, because the fragment is built with its
      // no-arg constructor and receives nothing through it.
      injectMembersBindings.add(_viewFactory);
      injectMembersBindings.add(_authenticationModel);
      injectMembersBindings.add(_entitlementService);
      injectMembersBindings.add(_databaseUtils);
    }

    @Override
    public PaywallDialogFragment get() {
        PaywallDialogFragment result = new PaywallDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaywallDialogFragment object) {
        // Writes the package-private fields directly, which only works because this adapter lives
        // in the fragment's package.
        object._viewFactory = _viewFactory.get();
        object._authenticationModel = _authenticationModel.get();
        object._entitlementService = _entitlementService.get();
        object._databaseUtils = _databaseUtils.get();
    }
}
