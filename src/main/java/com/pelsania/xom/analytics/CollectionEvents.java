/*
 * Records collection analytics (scrolls, clicks, views, opens, impressions and the save-download
 * lifecycle) through AnalyticsTracker. One CollectionMetrics kept in _collectionMetrics holds the
 * state of the current collection. Scroll, view, open and the update and clear methods rewrite
 * that state, and getStateData exposes it so that BannerEvents can attach it to its own events.
 * Impressions and download events build throwaway CollectionMetrics and leave the shared state
 * alone. Opening a search collection only refreshes the search term; opening a different ordinary
 * collection clears the search metrics in SearchEvents and counts a view.
 */
package com.pelsania.xom.analytics;

import com.pelsania.xom.analytics.metrics.CollectionMetrics;
import com.pelsania.xom.analytics.metrics.NestedMetrics;
import com.pelsania.xom.analytics.metrics.ReferralMetrics;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Services the various collection related events.
 *
 */

@Singleton
public class CollectionEvents {
    @Inject
    public CollectionEvents() {
    }

    @Inject
    AnalyticsTracker _tracker;

    @Inject
    ReferralMetrics _referralMetrics;

    @Inject
    SearchEvents _searchEvents;

    /**
     * Shared current-collection state, overwritten by trackScroll, trackView, trackOpen,
     * updateMetrics and updateSearchMetrics and cleared by clearCachedCollectionMetrics; its
     * contents depend on which of these ran last.
     */
    private CollectionMetrics _collectionMetrics = new CollectionMetrics();


    public void trackScroll( CollectionElement collectionElement ) {
        _collectionMetrics.setMetrics( collectionElement );
        // The scrolled element becomes the referrer with a SCROLL gesture, so later events that
        // read the referral metrics carry it; the scroll event itself sends only collection
        // metrics.
        _referralMetrics.setMetrics( collectionElement, ReferralMetrics.GestureType.SCROLL );
        _tracker.trackAction( "CollectionScroll", _collectionMetrics.getMapForObject() );
    }

    public void trackClick( CollectionElement collectionElement, CollectionElement parentCollectionElement ) {

        // The clicked element goes into its own NestedMetrics, while _collectionMetrics is sent
        // unchanged as the surrounding collection's context and the parent element becomes the
        // referrer.
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics(collectionElement);
        _referralMetrics.setMetrics( parentCollectionElement, ReferralMetrics.GestureType.CLICK );
        _tracker.trackAction( "CollectionClick", nestedMetrics.getMapForObject(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject() );
    }

    public void trackView(CollectionElement collectionElement, CollectionContext context) {
        // Only search collections are skipped here; a null element, or one without a collection,
        // still takes the tracking path.
        if(collectionElement == null || collectionElement.getCollection() == null || !collectionElement.getCollection().isSearch()) {
            _collectionMetrics.setMetrics(collectionElement);
            // HOME replaces the type that setMetrics set. isCollectionHome reads the drawer
            // collection from context, so context must not be null on this path.
            if (isCollectionHome( collectionElement, context )) {
                _collectionMetrics.setData( "type", CollectionMetrics.CollectionType.HOME );
            }

            _tracker.trackState("CollectionView", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
        }
    }

    /**
     * A null element has no collection to report, so nothing is tracked for it.
     */
    public void trackOpen(CollectionElement collectionElement, CollectionContext context) {
        // For a search collection, only the current term from SearchEvents is written into the
        // shared metrics, and no event is sent.
        if (collectionElement != null && collectionElement.getCollection() != null && collectionElement.getCollection().isSearch()) {
            _collectionMetrics.setSearchCollectionMetrics(_searchEvents.getSearchTerm());
        } else if (collectionElement != null) {
            ContentElement<?> content = collectionElement.getContentElement();

            // Comparing with the last stored collection name makes reopening the same collection a
            // no-op: no count increment, no event, and the search metrics are kept.
            if (!content.getName().equals( _collectionMetrics.getCollectionName() )) {
                // Clearing search state here drops SearchEvents' cached term, so the next search
                // does not report a refinement of a term from before this collection was opened.
                _searchEvents.clearSearchMetrics();
                _collectionMetrics.setMetrics( collectionElement );
                // The cast requires the content of a non-search element to be a Collection; any
                // other type throws ClassCastException.
                Collection c = (Collection) content;

                // incrementViewCount on the collection is called once for each distinct open, and
                // its return value is stored as the open count.
                _collectionMetrics.setCollectionOpenCount( c.incrementViewCount() );
                if (isCollectionHome( collectionElement, context )) {
                    _collectionMetrics.setData( "type", CollectionMetrics.CollectionType.HOME );
                }

                _tracker.trackState( "CollectionOpen", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject() );
            }
        }
    }

    private boolean isCollectionHome(CollectionElement collectionElement, CollectionContext context) {
        // The element counts as home when it equals the first viewable element of the drawer
        // collection's leading chunk, or whenever that collection has no leading chunk at all. An
        // empty chunk or a null first element gives false. Example: a leading chunk with a
        // viewable size of 0 returns false without any comparison.
        boolean isHome = false ;

        Collection topLevelCollection = context.getDrawerCollection();
        if( topLevelCollection.getLeadingChunk() == null ) {
            isHome = true;
        }
        else {
            ISignalingPagedChunk leadingPagedChunk = topLevelCollection.getLeadingChunk();
            if (leadingPagedChunk.currentViewableSize() > 0) {
                CollectionElement firstElementInTopLevelCollection = leadingPagedChunk.getViewableElement( 0 );
                if (firstElementInTopLevelCollection != null) {
                    isHome = firstElementInTopLevelCollection.equals( collectionElement );
                }
            }
        }
        return isHome;
    }

    public void trackImpression( CollectionElement collectionElement ) {
        // Both metrics objects are local, so an impression never alters the shared collection
        // state; only the referral data is read from shared state.
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics(collectionElement);

        CollectionMetrics colMetrics = new CollectionMetrics();
        colMetrics.setMetrics(collectionElement);
        _tracker.trackAction( "CollectionImpression", nestedMetrics.getMapForObject(), colMetrics.getMapForObject(), _referralMetrics.getMapForObject() );
    }

    public void trackDownloadStart( Collection collection ) {
        CollectionMetrics metrics = new CollectionMetrics();
        // The type is forced to STATIC for every download event, whatever the collection's own
        // kind.
        metrics.setMetrics( collection, CollectionMetrics.CollectionType.STATIC );// mark it as static
        metrics.setData( "gesture", "Save Collection" );
        _tracker.trackAction( "CollectionDownloadStart", metrics.getMapForObject() );
    }

    public void trackDownloadCompleteByPinning( Collection collection ) {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics( collection, CollectionMetrics.CollectionType.STATIC );// mark it as static
        metrics.setData( "gesture", "Save Collection" );
        _tracker.trackAction( "CollectionDownloadComplete", metrics.getMapForObject() );
    }

    public void trackDownloadTerminatedByUserCancellation( Collection collection ) {
        // The three termination entry points differ only in the error text passed to
        // trackDownloadTerminated.
        trackDownloadTerminated( collection, "User Canceled" );
    }

    public void trackDownloadTerminatedByError( Collection collection ) {
        trackDownloadTerminated( collection, "Download Error" );
    }

    public void trackDownloadTerminatedByNoStorage( Collection collection ) {
        trackDownloadTerminated( collection, "No Storage Available" );
    }

    private void trackDownloadTerminated( Collection collection, String error ) {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics( collection, CollectionMetrics.CollectionType.STATIC );// mark it as static
        // A terminated download carries both the error reason and the same gesture label that the
        // start and complete events use.
        metrics.setData( "error", error );
        metrics.setData( "gesture", "Save Collection" );
        _tracker.trackAction( "CollectionDownloadTerminated", metrics.getMapForObject() );
    }

    public Map<String, Object> getStateData() {
        // Returns the map built from the shared metrics; BannerEvents attaches it as state data to
        // banner events.
        return _collectionMetrics.getMapForObject();
    }

    public void updateMetrics( Collection collection ) {
        // Replaces the shared state with this collection and marks it STATIC, just as the download
        // events do.
        _collectionMetrics.setMetrics( collection, CollectionMetrics.CollectionType.STATIC );
    }

    public void updateSearchMetrics( String searchTerm ) {
        _collectionMetrics.setSearchCollectionMetrics( searchTerm );
    }

    public void clearCachedCollectionMetrics() {
        // Clearing also resets the collection name that trackOpen compares against.
        _collectionMetrics.clearMetrics();
    }
}
