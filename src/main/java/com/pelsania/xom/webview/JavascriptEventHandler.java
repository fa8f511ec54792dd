package com.pelsania.xom.webview;

/**
 * <p><b>Name:</b> JavascriptEventHandler.java</p>
 * <p><b>Description:</b> Handler for mobile web JS to android communication bridge</p>
 */
public interface JavascriptEventHandler{

    /**
     * Receives the page's scroll position and event details; isEventTarget tells whether the page
     * itself consumed the event.
     */
    void onJSEvent(String eventType, int scrollX, int scrollY, int targetPosition, int viewPortHeight, boolean isEventTarget);

    /**
     * The answer goes back to JavaScript synchronously, so it should return quickly.
     */
    boolean canScroll(int startX, int startY, int x, int y);
}
