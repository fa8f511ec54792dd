/*
 * Supplies Dagger with SearchEvents objects whose tracker and referral-metrics fields are filled
 * by field injection. attach resolves both bindings through the Linker, and getDependencies
 * reports them as member dependencies. get constructs an instance and passes it to injectMembers,
 * which needs attach to have run first.
 */
package com.pelsania.xom.analytics;

import com.pelsania.xom.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link SearchEvents} to be created by Dagger's Jit Bindings.
 */
public final class SearchEvents$$InjectAdapter 
  extends Binding<SearchEvents>
  implements MembersInjector<SearchEvents>, Provider<SearchEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;

  public SearchEvents$$InjectAdapter() {
    // Both keys are given and the singleton flag is true, matching the @Singleton scope of
    // SearchEvents.
    super("com.pelsania.xom.analytics.SearchEvents", "members/com.pelsania.xom.analytics.SearchEvents", true, SearchEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.pelsania.xom.analytics.AnalyticsTracker", SearchEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("com.pelsania.xom.analytics.metrics.ReferralMetrics", SearchEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as member bindings only, because SearchEvents has a no-argument constructor.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override
  public SearchEvents get() {
    SearchEvents result = new SearchEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SearchEvents object) {
    // Assigns the package-private fields straight from the resolved bindings.
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
