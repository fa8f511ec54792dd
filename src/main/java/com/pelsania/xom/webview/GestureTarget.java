package com.pelsania.xom.webview;

/**
 * Possible targets of a gesture event.
 *
 * Enum values:
 * WEBVIEW = The webview content should receive the gesture event
 * CENTRAL = A different content region should receive the gesture event
 * UNKNOWN = The target of the gesture event is unknown and should be evaluated
 *           individually when processed.
 */
public enum GestureTarget {
    /**
     * The page content handles the gesture.
     */
    WEBVIEW,
    /**
     * Another content region handles the gesture.
     */
    CENTRAL,
    /**
     * The target is decided separately for each event.
     */
    UNKNOWN
}
