/*
 * Supplies Dagger with BannerEvents objects whose tracker, collection-events and referral-metrics
 * fields are filled by field injection. attach resolves the three bindings through the Linker, and
 * getDependencies reports them to the graph. get builds an instance with the no-argument
 * constructor and hands it to injectMembers. attach must run before get or injectMembers, because
 * the binding fields stay null until then.
 */
package com.pelsania.xom.analytics;

import com.pelsania.xom.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link BannerEvents} to be created by Dagger's Jit Bindings.
 */
public final class BannerEvents$$InjectAdapter 
  extends Binding<BannerEvents>
  implements MembersInjector<BannerEvents>, Provider<BannerEvents> {
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<AnalyticsTracker> _tracker;

  public BannerEvents$$InjectAdapter() {
    // The first key lets BannerEvents be requested as a provided type and the second names its
    // members injector; the true flag makes the binding a singleton, matching the @Singleton on
    // BannerEvents.
    super("com.pelsania.xom.analytics.BannerEvents", "members/com.pelsania.xom.analytics.BannerEvents", true, BannerEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.pelsania.xom.analytics.AnalyticsTracker", BannerEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.pelsania.xom.analytics.CollectionEvents", BannerEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("com.pelsania.xom.analytics.metrics.ReferralMetrics", BannerEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three dependencies go into the members set and none into getBindings, because they reach
    // the object through its fields rather than through constructor arguments.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override
  public BannerEvents get() {
    BannerEvents result = new BannerEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BannerEvents object) {
    // Each field receives whatever its resolved binding returns; the fields are package-private,
    // which lets this adapter in the same package assign them directly.
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
