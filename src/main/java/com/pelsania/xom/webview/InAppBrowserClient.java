/*
 * Web view client for the in-app browser that decides which links the WebView loads itself and
 * serves an article's shared resources from local files. When the content element is an Article,
 * both callbacks first pass the URL through the shared resource converter. Navigation is then
 * allowed only for resolvable URIs, and rewritten resource requests are answered from disk.
 */
package com.pelsania.xom.webview;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.SharedResourceUtils;
import com.pelsania.xom.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * <p><b>Name:</b> InAppBrowserClient.java</p>
 * <p><b>Description:</b> The web view client used for the in app browser component.</p>
 *
 * @category Component
 */
public class InAppBrowserClient extends WebViewClient {

    @Inject
    NetworkUtils         _networkUtils;
    @Inject
    SharedResourceUtils  _sharedResourceUtils;

    private final ContentElement _contentElement;

    public InAppBrowserClient(ContentElement contentElement){
        ((MainApplication)MainApplication.getAppContext()).getApplicationGraph().inject(this);
        this._contentElement = contentElement;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri newUri = Uri.parse(url);
        // For non-article content the URL is checked as parsed.
        if(_contentElement instanceof Article){
            newUri = _sharedResourceUtils.convertArticleSharedResourceUri((Article) _contentElement, Uri.parse(url));
        }
        boolean overrideUrlLoading = true;
        // Returning false lets the WebView load the URL; true blocks it, and this method does
        // nothing further with it. The log prints the original URL, not the rewritten one.
        if (UriUtils.isResolvableUri(newUri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            overrideUrlLoading = false;
        }
        else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
        }
        return overrideUrlLoading;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url){
        // Null tells the WebView to fetch the request normally, which happens for non-articles,
        // unconverted URLs and missing files.
        WebResourceResponse returnResponse = null;
        if(_contentElement instanceof Article){
            Uri fileUri = Uri.parse(url);
            Uri newUri = _sharedResourceUtils.convertArticleSharedResourceUri((Article) _contentElement, fileUri);
            // Conversion is detected by reference, so a local response is built only when the
            // converter returned a different Uri object.
            if(newUri != fileUri){
                // The MIME type comes from the rewritten URI, the file is read from that URI's
                // path, and the response is sent with UTF-8 encoding.
                String sharedResourceType = _sharedResourceUtils.getMimeType(newUri.toString());
                try {
                    File sharedResource = new File(newUri.getPath());
                    InputStream inputStream = new FileInputStream(sharedResource);
                    if(inputStream != null){
                        returnResponse = new WebResourceResponse(sharedResourceType, "UTF-8", inputStream);
                    }
                } catch (FileNotFoundException e) {
                     DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s",
                                newUri.toString());
                }
            }
        }
        return returnResponse;
    }

}
