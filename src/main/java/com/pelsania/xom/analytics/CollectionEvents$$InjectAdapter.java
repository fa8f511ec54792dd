/*
 * Supplies Dagger with CollectionEvents objects whose tracker, referral-metrics and search-events
 * fields are filled by field injection. attach resolves the three bindings through the Linker, and
 * getDependencies reports them to the graph. get constructs an instance with the no-argument
 * constructor and injects it. Bindings are null until attach has run, so get and injectMembers
 * depend on that order.
 */
package com.pelsania.xom.analytics;

import com.pelsania.xom.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link CollectionEvents} to be created by Dagger's Jit Bindings.
 */
public final class CollectionEvents$$InjectAdapter 
  extends Binding<CollectionEvents>
  implements MembersInjector<CollectionEvents>, Provider<CollectionEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;

  public CollectionEvents$$InjectAdapter() {
    // The provide key and the members key let the type be both created and member-injected; the
    // true flag gives it singleton scope, as the @Singleton on CollectionEvents declares.
    super("com.pelsania.xom.analytics.CollectionEvents", "members/com.pelsania.xom.analytics.CollectionEvents", true, CollectionEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.pelsania.xom.analytics.AnalyticsTracker", CollectionEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("com.pelsania.xom.analytics.metrics.ReferralMetrics", CollectionEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>)linker.requestBinding("com.pelsania.xom.analytics.SearchEvents", CollectionEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Dependencies are registered only as member-injection bindings, because CollectionEvents
    // takes no constructor arguments.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
  }

  @Override
  public CollectionEvents get() {
    CollectionEvents result = new CollectionEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionEvents object) {
    // SearchEvents is injected here as well, which lets trackOpen read the search term and clear
    // search metrics.
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
  }

}
