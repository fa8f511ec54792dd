/*
 * Lets Dagger build ViewFactory and fill its nine injected fields. attach looks up one binding per
 * dependency through the Linker. getDependencies reports those bindings so they get linked too.
 * get constructs the object and passes it to injectMembers, which copies each binding's value into
 * the matching field. attach must run before get or injectMembers, since until then every binding
 * field is null.
 */
package com.pelsania.xom.utils.factories;

import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.purchasing.PurchasingService;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger stuff, ignore.
 *
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements MembersInjector<ViewFactory>, Provider<ViewFactory> {

  private Binding<EntitlementService> _entitlementService;
  private Binding<AuthenticationModel> _authModel;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<PinManager> _pinManager;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<PurchasingService> _purchasingService;
  private Binding<DeviceUtils> _deviceUtils;

  public ViewFactory$$InjectAdapter() {
    // The true flag makes this a singleton binding, so one ViewFactory is reused, in line with the
    // class's @Singleton annotation.
    super("com.pelsania.xom.utils.factories.ViewFactory", "members/com.pelsania.xom.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request is keyed by the dependency's fully qualified class name, with ViewFactory.class
    // named as the requester and this adapter's class loader used for the lookup.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.pelsania.xom.entitlement.EntitlementService", ViewFactory.class, getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>) linker.requestBinding("com.pelsania.xom.auth.AuthenticationModel", ViewFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.pelsania.xom.utils.concurrent.ThreadUtils", ViewFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", ViewFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.pelsania.xom.configuration.SettingsService", ViewFactory.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.pelsania.xom.collectionview.pinning.PinManager", ViewFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.pelsania.xom.analytics.CollectionEvents", ViewFactory.class, getClass().getClassLoader());
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.pelsania.xom.purchasing.PurchasingService", ViewFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.pelsania.xom.utils.DeviceUtils", ViewFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine go into the members-injection set rather than the get set, because the constructor
    // takes no arguments and the values only ever reach fields.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authModel);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_deviceUtils);
  }

  @Override
  public ViewFactory get() {
    ViewFactory result = new ViewFactory();
    // Fields are filled only after construction, so the ViewFactory constructor cannot use any of
    // them.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ViewFactory object) {
    // Writes straight into ViewFactory's package-private fields, which works only because both
    // classes share a package; making those fields private would break this.
    object._entitlementService = _entitlementService.get();
    object._authModel = _authModel.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._pinManager = _pinManager.get();
    object._collectionEvents = _collectionEvents.get();
    object._purchasingService = _purchasingService.get();
    object._deviceUtils = _deviceUtils.get();
  }

}
