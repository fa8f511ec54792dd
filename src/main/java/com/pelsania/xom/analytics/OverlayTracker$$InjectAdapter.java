/*
 * Members-only injector for OverlayTracker: attach resolves the AnalyticsTracker binding, and
 * injectMembers assigns it to the object's _tracker field. It offers no get method, so Dagger
 * never constructs OverlayTracker itself.
 */
package com.pelsania.xom.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link OverlayTracker} to be created by Dagger's Jit Bindings.
 */
public final class OverlayTracker$$InjectAdapter 
  extends Binding<OverlayTracker>
  implements MembersInjector<OverlayTracker> {
  private Binding<AnalyticsTracker> _tracker;

  public OverlayTracker$$InjectAdapter() {
    // The null provide key and false singleton flag make this binding usable only for injecting
    // fields into an existing object, which fits a constructor that takes arguments.
    super(null, "members/com.pelsania.xom.analytics.OverlayTracker", false, OverlayTracker.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.pelsania.xom.analytics.AnalyticsTracker", OverlayTracker.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
  }

  @Override
  public void injectMembers(OverlayTracker object) {
    object._tracker = _tracker.get();
  }

}
