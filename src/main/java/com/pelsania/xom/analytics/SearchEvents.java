/*
 * Tracks search executions and result views using a SearchMetrics that holds the current term and
 * result count. Two caches support it: the term from the previous search, which is sent as a
 * "refining" value on the next search, and the results element last reported, so the same element
 * is not tracked twice. CollectionEvents reads getSearchTerm and calls clearSearchMetrics when an
 * ordinary collection opens.
 */
package com.pelsania.xom.analytics;

import com.pelsania.xom.analytics.metrics.CollectionMetrics;
import com.pelsania.xom.analytics.metrics.ReferralMetrics;
import com.pelsania.xom.analytics.metrics.SearchMetrics;
import com.pelsania.xom.model.joins.CollectionElement;
import com.google.common.base.Strings;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Services the various search related events.
 *
 */
@Singleton
public class SearchEvents {
    @Inject
    public SearchEvents() {
    }

    @Inject
    AnalyticsTracker _tracker;

    private String _cachedSearchTerm = null;
    private CollectionElement _cachedContentElement = null;
    private SearchMetrics _searchMetrics = new SearchMetrics();

    @Inject
    ReferralMetrics _referralMetrics;

    public void trackSearchExecution( CollectionElement collectionElement ) {
        _searchMetrics.resetSearchPosition();
        _searchMetrics.resetSearchResultCount();

        CollectionMetrics collectionMetrics = new CollectionMetrics(collectionElement);
        // Example: if the cached term is "a" and the user now searches "b", the event carries
        // refining = "a", and the cache then becomes "b".
        if (! Strings.isNullOrEmpty(_cachedSearchTerm)) {
            collectionMetrics.setSearchCollectionMetrics( _cachedSearchTerm );
            _searchMetrics.setData( "refining", _cachedSearchTerm );
        }

        _cachedSearchTerm = _searchMetrics.getSearchTerm();
        // The current term is also copied into the referral metrics, so later events that read
        // them carry it.
        _referralMetrics.setSearchTerm( _searchMetrics.getSearchTerm() );
        _tracker.trackAction( "SearchExecution", _searchMetrics.getMapForObject(), collectionMetrics.getMapForObject() );
    }

    public void trackSearchViewResults( CollectionElement collectionElement, int resultCount ) {
        // The element and its collection must not be null. The != test compares identity, so the
        // same element object is reported only once until resetCachedContentElement clears the
        // cache.
        if (collectionElement.getCollection().isSearch() && _cachedContentElement != collectionElement) {
            // Objects.equals also handles a null cached term after clearSearchMetrics, in which
            // case refining is set to null.
            if (! Objects.equals( _cachedSearchTerm, _searchMetrics.getSearchTerm() ) ) {
                _searchMetrics.setData("refining", _cachedSearchTerm);
                _cachedSearchTerm = _searchMetrics.getSearchTerm();
            }
            _cachedContentElement = collectionElement;
            _searchMetrics.setSearchResultCount( resultCount );
            _searchMetrics.resetSearchPosition();

            _tracker.trackState( "SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject() );
        }
    }

    public void trackEmptySearchViewResults() {
        // Empty results bypass both caches and are always sent with a count of 0.
        _searchMetrics.resetSearchPosition();
        _searchMetrics.setSearchResultCount( 0 );

        _tracker.trackState( "SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject() );
    }

    

    public void setSearchTerm( String queryText ) {
        // A null or empty query is ignored, so the previous term stays in place.
        if( ! Strings.isNullOrEmpty(queryText))
            _searchMetrics.setSearchTerm( queryText );
    }

    public String getSearchTerm() {
        return _searchMetrics.getSearchTerm();
    }

    public void resetCachedContentElement() {
        _cachedContentElement = null;
    }

    public void clearSearchMetrics() {
        _searchMetrics.clearMetrics();
        // With the cached term null, the next search execution sends no refining value.
        _cachedSearchTerm = null;
    }
}
