package com.pelsania.xom.webview;

/**
 * <p><b>Name:</b> IHtmlContract.java</p>
 * <p><b>Description:</b> A contract defining methods supported by the HtmlFragment class.</p>
 *
 * @category Contract
 */
public interface IHtmlContract {

    /**
     * True when viewer-level navigation may act on this HTML content.
     */
    boolean isViewerNavigationEnabled();

}
