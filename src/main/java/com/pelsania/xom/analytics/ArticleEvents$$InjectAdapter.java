/*
 * Supplies ArticleEvents to the Dagger 1 object graph. attach resolves five bindings by class-name
 * key, and getDependencies lists them as member-injection dependencies. get builds an instance and
 * then fills its package-private fields through injectMembers. attach has to run before get or
 * injectMembers, since every binding field is null until then.
 */
package com.pelsania.xom.analytics;

import com.pelsania.xom.analytics.metrics.ReferralMetrics;
import com.pelsania.xom.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger.
 *
 */
public final class ArticleEvents$$InjectAdapter extends Binding<ArticleEvents> implements MembersInjector<ArticleEvents>, Provider<ArticleEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;
  private Binding<SettingsService> _settingsService;

  public ArticleEvents$$InjectAdapter() {
    super("com.pelsania.xom.analytics.ArticleEvents", "members/com.pelsania.xom.analytics.ArticleEvents", true, ArticleEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    // This key matches the provide key registered by the AnalyticsTracker adapter, so the tracker
    // here comes from that binding, which is flagged as a singleton.
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.pelsania.xom.analytics.AnalyticsTracker", ArticleEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.pelsania.xom.analytics.CollectionEvents", ArticleEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.pelsania.xom.analytics.metrics.ReferralMetrics", ArticleEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.pelsania.xom.analytics.SearchEvents", ArticleEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.pelsania.xom.configuration.SettingsService", ArticleEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only injectMembersBindings is filled, because the constructor takes no arguments and every
    // dependency arrives through a field.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public ArticleEvents get() {
    ArticleEvents result = new ArticleEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArticleEvents object) {
    // Each call reads the value from the binding that attach linked; the fields are assigned in
    // the order they are declared.
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
    object._settingsService = _settingsService.get();
  }

}
