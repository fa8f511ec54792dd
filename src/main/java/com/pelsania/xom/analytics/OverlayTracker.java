/*
 * Reports start, stop and URL-click analytics for one overlay inside an article, attaching
 * overlay, article and collection metrics. Those metrics are built once in the constructor and
 * reused by every track call. Instances are created with new, and each one injects its own
 * AnalyticsTracker from the application graph during construction.
 */
package com.pelsania.xom.analytics;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.analytics.metrics.ArticleMetrics;
import com.pelsania.xom.analytics.metrics.CollectionMetrics;
import com.pelsania.xom.analytics.metrics.OverlayMetrics;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.CollectionElement;

import javax.inject.Inject;

public class OverlayTracker {
  protected Overlay _overlay;
  protected Article _article;
  protected OverlayMetrics _overlayMetrics;
  protected ArticleMetrics _articleMetrics;
  protected CollectionMetrics _collectionMetrics;
  @Inject AnalyticsTracker _tracker;
  
  public OverlayTracker(Overlay overlay, Article article, CollectionElement element) {
    // Injection runs first so that _tracker is set before any track method can be called; the
    // application and its graph must already exist.
    MainApplication.getApplication().getApplicationGraph().inject(this);

    _overlay = overlay;
    _article = article;
    // These metrics objects are built once from the constructor arguments and shared by every
    // later event from this tracker.
    _overlayMetrics = new OverlayMetrics(_overlay);
    _articleMetrics = new ArticleMetrics(_article);
    _collectionMetrics = new CollectionMetrics(element);
  }
  
  /**
   * Sends nothing; a view produces no event here.
   */
  public void trackView() { }

  public void trackStart(boolean isAutoplay) {
    // The two branches differ only in the engagement metrics sent: ENGAGEMENT_AUTO_PLAY for
    // autoplay, ENGAGEMENT_USER_INITIATED otherwise.
    if (isAutoplay) {
      _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(),
                           OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(), _collectionMetrics.getMapForObject());
    } else {
      _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(),
                           OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(), _collectionMetrics.getMapForObject());
    }
  }

  public void trackStop() {
    // Stop events carry no engagement metrics, only overlay, article and collection data.
    _tracker.trackAction("OverlayStop", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(),
        _collectionMetrics.getMapForObject());
  }

  public void trackUrlClick(String url, AnalyticsTracker.UrlDestination urlDestination) {
    // The URL and its destination go to the tracker's dedicated URL-click call, together with the
    // same three metric maps.
    _tracker.trackURLClick(url, urlDestination, _overlayMetrics.getMapForObject(), 
                           _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
  }
}
