package com.pelsania.xom.analytics;

import com.pelsania.xom.analytics.metrics.AdMetrics;
import com.pelsania.xom.analytics.metrics.AppMetrics;
import com.pelsania.xom.analytics.metrics.ArticleMetrics;
import com.pelsania.xom.analytics.metrics.ContentMetrics;
import com.pelsania.xom.analytics.metrics.MeteredMetrics;
import com.pelsania.xom.analytics.metrics.ReferralMetrics;
import com.pelsania.xom.analytics.metrics.SearchMetrics;
import com.pelsania.xom.analytics.metrics.ShareMetrics;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.joins.CollectionElement;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Groups article tracking calls and builds the metric maps for each event before passing them to
 * AnalyticsTracker.
 */
@Singleton
public class ArticleEvents {

    @Inject
    AnalyticsTracker _tracker;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    ReferralMetrics _referralMetrics;
    @Inject
    SearchEvents _searchEvents;
    @Inject
    SettingsService _settingsService;

    @Inject
    public ArticleEvents() {

    }

    /**
     * Sends "ArticleScroll" action event to Tracker. Action to be performed during scroll events.
     *
     * @param collectionElement a CollectionElement that exactly match query item to be added.
     */
    public void trackScroll(final CollectionElement collectionElement) {
        // Referral metrics are shared state, so they must be set before tracking; the event then
        // reads the updated values.
        _referralMetrics.setMetrics(collectionElement, ReferralMetrics.GestureType.SCROLL);
        trackArticleEvent("ArticleScroll", collectionElement, false);
    }

    /**
     * Sends "ArticleClick" action event to Tracker. Action to be performed during article click events.
     *
     * @param collectionElement a CollectionElement that exactly match query item to be added.
     * @param parentCollElement the parent CollectionElement used for the referral metrics.
     */
    public void trackClick(final CollectionElement collectionElement, CollectionElement parentCollElement) {
        // Referral comes from the parent element, while the tracked content is the child element
        // itself.
        _referralMetrics.setMetrics(parentCollElement, ReferralMetrics.GestureType.CLICK);
        trackArticleEvent("ArticleClick", collectionElement, false);
    }

    /**
     * Sends "ArticleView" state event to Tracker. To be performed when an Article is displayed on device
     * screen .
     *
     * @param collectionElement a CollectionElement that exactly match query item to be added.
     */
    public void trackView(final CollectionElement collectionElement) {
        trackArticleEvent("ArticleView", collectionElement, true);
    }

    /**
     * Track article details when it's visible to the user
     * @param contentElement the current article instance that is visible to the user in the collection view
     * @param totalTimeVisible the total time the article has been visible
     * @param pageView  the number of consumed previews
     */
    public void trackPreview(ContentElement contentElement, double totalTimeVisible, int pageView) {
        // instanceof is also false for null, so a null element only logs and sends nothing.
        if (contentElement instanceof Article) {
            Map<String, Object> contentMetrics;
            Map<String, Object> stateData;
            Map<String, Object> referralMetrics;
            Map<String, Object> productMetrics;

            ContentMetrics contentMetricsObject = new ContentMetrics();
            contentMetricsObject.setMetrics(contentElement);
            contentMetrics = contentMetricsObject.getMapForObject();

            stateData = _collectionEvents.getStateData();

            referralMetrics = _referralMetrics.getMapForObject();

            MeteredMetrics meteredMetrics = new MeteredMetrics();
            meteredMetrics.setConsumed(pageView);
            meteredMetrics.setDwellTime(totalTimeVisible);
            productMetrics = meteredMetrics.getMapForObject();

            if (contentElement.isAd()) {
                AdMetrics adMetricsObject = new AdMetrics();
                adMetricsObject.setMetrics(contentElement);
                // Map order matters: later maps override earlier ones on duplicate keys, so
                // productMetrics wins.
                _tracker.trackAction("ArticlePreview",
                        adMetricsObject.getMapForObject(),
                        contentMetrics,
                        stateData,
                        referralMetrics,
                        productMetrics);
            } else {
                ArticleMetrics articleMetricsObject = new ArticleMetrics();
                articleMetricsObject.setMetrics(contentElement);
                _tracker.trackAction("ArticlePreview",
                        articleMetricsObject.getMapForObject(),
                        contentMetrics,
                        stateData,
                        referralMetrics,
                        productMetrics);
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
        }
    }

    /**
     * Sends "SocialShare" action event to Tracker. Action to be performed on social media shares by individual
     * users.
     *
     * @param collectionElement a CollectionElement that exactly match query item to be added.
     * @param channel           String value that indicates the name of the social channel (facebook , email ...etc) in
     *                          which the content was shared.
     */
    public void trackSocialShare(final CollectionElement collectionElement, final String channel) {
        Map<String, Object> contentMetrics;
        Map<String, Object> socialMetrics;
        Map<String, Object> referralMetrics;
        Map<String, Object> appMetrics;
        // Guards against a null element; a null content element fails the Article check below and
        // nothing is sent.
        ContentElement contentElement = (null != collectionElement) ? collectionElement.getContentElement() : null;

        // Only Article and sub classes are allowed
        if (contentElement instanceof Article) {
            //Initialise social metrics
            ShareMetrics shareMetricsObject = new ShareMetrics();
            shareMetricsObject.setMetrics(channel);
            socialMetrics = shareMetricsObject.getMapForObject();

            //Get metrics for content and populate
            ArticleMetrics articleMetricsObject = new ArticleMetrics();
            articleMetricsObject.setMetrics(contentElement);
            contentMetrics = articleMetricsObject.getMapForObject();

            //Get referral metrics
            referralMetrics = _referralMetrics.getMapForObject();

            //Get app specific metrics
            AppMetrics app = new AppMetrics(_settingsService.getProjectId());
            appMetrics = app.getMapForObject();

            _tracker.trackAction("SocialShare", socialMetrics, contentMetrics, referralMetrics, appMetrics);
        }
    }

    /**
     * Sends "ArticleImpression" action event to Tracker. Action to be performed during impression events.
     *
     * @param collectionElement a CollectionElement that exactly match query item to be added.
     */
    public void trackImpression(CollectionElement collectionElement) {
        trackArticleEvent("ArticleImpression", collectionElement, false);
    }

    /**
     * Private method which encapsulates the common logic for sending different article actions
     *
     * @param action the event name to be tracked
     * @param collectionElement the collection element holding the article
     * @param isState whether to track the event as a state instead of an action
     */
    private void trackArticleEvent(String action, CollectionElement collectionElement, boolean isState) {
        Map<String, Object> contentMetrics;
        Map<String, Object> collectionMetrics;
        // Grab content element
        ContentMetrics contentMetricsObject = new ContentMetrics();
        contentMetricsObject.setMetrics(collectionElement);
        contentMetrics = contentMetricsObject.getMapForObject();

        // If this action was from a Search Collection, grab the search term and its position
        SearchMetrics searchMetricsObject = new SearchMetrics();
        searchMetricsObject.setData("term", _searchEvents.getSearchTerm());
        if (null != collectionElement) {
            // The element index is zero-based while the search position is one-based, e.g. index 0
            // is position 1.
            searchMetricsObject.setSearchPosition(collectionElement.getIndex() + 1);
        }

        // Content metrics and search data are built before this check, but nothing is sent unless
        // the content is an Article.
        ContentElement contentElement = (null != collectionElement) ? collectionElement.getContentElement() : null;
        // Only Article and sub classes are allowed
        if (contentElement instanceof Article) {
            // Track page being viewed
            String pageName;
            if (contentElement.isAd()) {
                // Get ad specific metrics
                AdMetrics adMetricsObject = new AdMetrics();
                adMetricsObject.setMetrics(contentElement);
                pageName = adMetricsObject.getPageName();

                // Only reached with a non-null collectionElement, because the Article check above
                // failed for null.
                if (collectionElement.getCollection().isSearch()) {
                    // The cached search element is cleared and the search metrics updated before
                    // getStateData is read, so the combined state holds the current term.
                    _searchEvents.resetCachedContentElement();
                    _collectionEvents.updateSearchMetrics(searchMetricsObject.getSearchTerm());
                    collectionMetrics = AnalyticsTracker.combineMetrics(adMetricsObject.getMapForObject(),
                            contentMetrics,
                            _collectionEvents.getStateData(),
                            _referralMetrics.getMapForObject(),
                            searchMetricsObject.getMapForObject());
                } else {
                    collectionMetrics = AnalyticsTracker.combineMetrics(adMetricsObject.getMapForObject(),
                            contentMetrics,
                            _collectionEvents.getStateData(),
                            _referralMetrics.getMapForObject());
                }

            } else {
                // Get Article specific metrics
                ArticleMetrics articleMetricsObject = new ArticleMetrics();
                articleMetricsObject.setMetrics(contentElement);
                pageName = articleMetricsObject.getPageName();
                if (collectionElement.getCollection().isSearch()) {
                    _searchEvents.resetCachedContentElement();
                    _collectionEvents.updateSearchMetrics(searchMetricsObject.getSearchTerm());
                    collectionMetrics = AnalyticsTracker.combineMetrics(articleMetricsObject.getMapForObject(),
                            contentMetrics,
                            _collectionEvents.getStateData(),
                            _referralMetrics.getMapForObject(),
                            searchMetricsObject.getMapForObject());
                } else {
                    collectionMetrics = AnalyticsTracker.combineMetrics(articleMetricsObject.getMapForObject(),
                            contentMetrics,
                            _collectionEvents.getStateData(),
                            _referralMetrics.getMapForObject());
                }
            }

            // Only ArticleView passes true, so it alone is sent as a state with a page name.
            if (isState) {
                _tracker.trackState(action, pageName, collectionMetrics);
            } else {
                _tracker.trackAction(action, collectionMetrics);
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
        }
    }

}
