/*
 * Bridges JavaScript in a web overlay to the app, letting a page open links, report gesture events
 * and ask whether a scroll is allowed. Links are routed by URI scheme to the navigation controller
 * or to an external intent handler. Event and scroll calls go straight to the
 * JavascriptEventHandler given at construction.
 */
package com.pelsania.xom.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.articlemodel.parser.OverlayType;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.collectionview.controller.NavigationController;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.utils.ExternalIntentHandler;
import com.pelsania.xom.utils.UriUtils;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

/**
 * <p><b>Name:</b> DpsWebViewJavascriptInterface.java</p>
 * <p><b>Description:</b> The Javascript interface object for this DpsWebView.</p>
 */
public class DpsWebViewJavascriptInterface{

    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    ThreadUtils _threadUtils;

    private final CollectionContext _context;
    private final ContentElement    _contentElement;
    private JavascriptEventHandler _handler;
    /**
     * Passed with OverlayType.WEBVIEW to the external intent handler, so the fallback launch is
     * tied to this overlay.
     */
    private String                 _webOverlayId;

    public DpsWebViewJavascriptInterface(CollectionContext context, ContentElement element, JavascriptEventHandler handler, String webOverlayId){
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Only the handler is checked, because jsEvent and api15CanScroll call it without a null
        // test; context and element are stored as given.
        if (handler == null){
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        this._context = context;
        this._contentElement = element;
        this._handler = handler;
        this._webOverlayId = webOverlayId;
    }

    @JavascriptInterface
    public void openInNewWindow(String href){
        // Null or empty links are ignored without logging.
        if(!Strings.isNullOrEmpty(href)){
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", href);
            final Uri uri = Uri.parse(href);
            final NavigationController navController = _context.getNavigationController();
            // Scheme matching ignores case, so NAVTO:foo and navto:foo both take this branch; a
            // URI with no scheme matches neither scheme test.
            if("navto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uri);
                    }
                });
            } else if("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uri);
                    }
                });
            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // File and http links go to the controller directly, without the runOnUiThread hop
                // used for navto and goto.
                navController.handleUri(_contentElement, uri, true);
            } else if(!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) { //fallback, send intent
                DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", href);
            }
        }
    }
    
    @JavascriptInterface
    public void jsEvent(String eventType, int scrollX, int scrollY, int targetPosition, int viewPortHeight, boolean isEventTarget){
        // The log shows the type, the scroll position and the consumed flag; all six values reach
        // the handler unchanged.
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s",
                eventType, scrollX, scrollY, isEventTarget);
        _handler.onJSEvent(eventType, scrollX, scrollY, targetPosition, viewPortHeight, isEventTarget);
    }

    @JavascriptInterface
    public boolean api15CanScroll(int startX, int startY, int x, int y) {
        return _handler.canScroll(startX, startY, x, y);
    }
}
