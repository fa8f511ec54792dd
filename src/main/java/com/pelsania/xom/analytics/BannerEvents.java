/*
 * Reports banner clicks and impressions to AnalyticsTracker, attaching the current collection
 * state taken from CollectionEvents and the injected referral metrics. Each call builds a fresh
 * BannerMetrics from the banner element. A click first rewrites the referral metrics with the
 * parent element and a CLICK gesture; an impression sends the referral data unchanged.
 */
package com.pelsania.xom.analytics;

import com.pelsania.xom.analytics.metrics.BannerMetrics;
import com.pelsania.xom.analytics.metrics.ReferralMetrics;
import com.pelsania.xom.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BannerEvents {
    @Inject
    public BannerEvents() {}

    @Inject
    AnalyticsTracker _tracker;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    ReferralMetrics _referralMetrics;

    private BannerMetrics _bannerMetrics = new BannerMetrics();


    public void trackClick(CollectionElement bannerElement, CollectionElement parentCollectionElement) {
        BannerMetrics bannerMetrics = new BannerMetrics();
        bannerMetrics.setMetrics(bannerElement);
        // The referral data is set before trackAction so that this click event names the parent
        // collection element as its referrer; the same ReferralMetrics object then keeps that
        // value for later events.
        _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);
        _tracker.trackAction("BannerClick", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(),
            _referralMetrics.getMapForObject());
    }

    public void trackImpression(CollectionElement bannerElement) {
        BannerMetrics bannerMetrics = new BannerMetrics();
        bannerMetrics.setMetrics(bannerElement);
        // Referral metrics are not updated here, so an impression reports whatever parent and
        // gesture the injected ReferralMetrics last held.
        _tracker.trackAction("BannerImpression", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(),
            _referralMetrics.getMapForObject());

    }
}
