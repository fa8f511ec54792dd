/*
 * Hosts a single WebView as an in-app browser, with back, forward, cancel-or-refresh and
 * open-externally buttons in a custom action bar. The URL and an optional article id come from the
 * hosting activity's intent extras, and the article is handed to the client factory. The view tree
 * is built once and kept, so later onCreateView calls only detach it from its old parent and
 * rebuild the action bar. Page progress from the chrome client drives the progress bar, the cancel
 * or refresh icon and the enabled state of the navigation buttons.
 */
package com.pelsania.xom.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.utils.ExternalIntentHandler;
import com.pelsania.xom.web.WebViewUtils;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * <p><b>Name:</b> InAppBrowserFragment.java</p>
 * <p><b>Description:</b> The in app browser component.</p>
 *
 * @category Component
 */
public class InAppBrowserFragment extends Fragment {

    @Inject
    WebViewUtils        _webViewUtils;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    WebViewClientFactory _webViewClientFactory;

    /**
     * Non-null once the web view has been set up; onCreateView uses it to choose between reuse and
     * first-time setup.
     */
    private ViewGroup       _containerView        = null;
    private WebView         _webView              = null;
    private ProgressBar     _progressBar          = null;
    private ImageButton     _backButton           = null;
    private ImageButton     _forwardButton        = null;
    private ImageButton     _cancelRefreshButton  = null;
    private ImageButton     _externalButton       = null;
    private String          _url                  = null;
    private String          _articleId            = null;

    /**
     * Injection runs in the constructor, so the injected helpers are ready before onCreateView
     * uses them.
     */
    public InAppBrowserFragment() {
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);

    }

    @Override
    public void onDestroy() {
        // Loading a blank page stops the current page's activity before teardown, and destroy
        // releases the web view; this assumes onCreateView ran, because _webView is otherwise null.
        _webView.loadUrl("about:blank");
        _webView.destroy();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the kept view is removed from its previous container
        // before being returned for the new one.
        if (_containerView != null) {
            if(_containerView.getParent() instanceof ViewGroup){
                ((ViewGroup) _containerView.getParent()).removeView(_containerView);
            }
            updateActionBar(inflater);
        } else {
            final LayoutInflater layoutInflater = (LayoutInflater)MainApplication.getAppContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _containerView = (ViewGroup)layoutInflater.inflate(R.layout.fragment_in_app_browser, null);

            _webView = (WebView)_containerView.findViewById(R.id.in_app_browser_web_view);
            _progressBar = (ProgressBar)_containerView.findViewById(R.id.in_app_browser_progress);

            // Called after _webView is assigned, since updateActionBar reads its progress and
            // history.
            updateActionBar(layoutInflater);

            // Applied first, so where it touches the same settings, the overview, wide viewport
            // and zoom values set below replace them.
            _webViewUtils.applyViewerConfig(_webView);

            _webView.getSettings().setLoadWithOverviewMode(true);
            _webView.getSettings().setUseWideViewPort(true);

            _webView.getSettings().setSupportZoom(true);
            _webView.getSettings().setBuiltInZoomControls(true);
            _webView.getSettings().setDisplayZoomControls(false);

            // Expects the launching intent to carry extras with the URL; the article id may be
            // absent.
            Bundle extras = getActivity().getIntent().getExtras();
            _url = extras.getString(InAppBrowserActivity.EXTRA_URL);
            _articleId = extras.getString(InAppBrowserActivity.EXTRA_ARTICLE_ID);
            Article article = null;
            // The article stays null when no id is given or the query throws, and null is then
            // passed to the factory.
            if(_articleId != null) {
                // The lookup holds Article.DATABASE_LOCK, so it runs serialized with other code
                // that takes the same lock.
                synchronized (Article.DATABASE_LOCK){
                    try {
                        article = Article.getDao().queryForId(_articleId);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Article from Database");
                    }
                }
            }
            final InAppBrowserClient client = _webViewClientFactory.createInAppBrowserClient(article);

            _webView.setWebViewClient(client);
            _webView.setWebChromeClient(_webChromeClient);
            _webView.loadUrl(_url);
        }
        return _containerView;
    }

    private void updateActionBar(LayoutInflater inflater){
        final ActionBar actionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
        // Each call with a value of 0 clears only the flag named in the mask, hiding the home and
        // title so the custom view stands alone.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowCustomEnabled(true);
        final View actionBarView = inflater.inflate(R.layout.actionbar_inapp_browser, null);
        actionBar.setCustomView(actionBarView);

        // Buttons are looked up again on every call because a fresh action bar view is inflated
        // each time.
        _backButton = (ImageButton)actionBarView.findViewById(R.id.gw_actionbar_ibtn_backbutton);
        _backButton.setOnClickListener(_goBackClickListener);
        _forwardButton = (ImageButton)actionBarView.findViewById(R.id.gw_actionbar_ibtn_forwardbutton);
        _forwardButton.setOnClickListener(_goForwardClickListener);
        updateNavigationButtons();
        _cancelRefreshButton = (ImageButton)actionBarView.findViewById(R.id.gw_actionbar_ibtn_refreshcancelbutton);
        _cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);
        // Runs after the cancel button is found, because updateProgress changes its icon; on
        // reuse, a finished page shows the refresh icon at once.
        updateProgress(_webView.getProgress());
        _externalButton = (ImageButton)actionBarView.findViewById(R.id.gw_actionbar_ibtn_actionbutton);
        _externalButton.setOnClickListener(_openExternalClickListener);
    }

    private void updateNavigationButtons(){
        _backButton.setEnabled(_webView.canGoBack());
        _forwardButton.setEnabled(_webView.canGoForward());
    }

    private void updateProgress(int progress){
        // Progress callbacks can arrive while the fragment is not attached, when getResources
        // would throw, so they are ignored then.
        if(this.isAdded()){
            // Example: at 30 with the bar hidden, the bar is shown and the button becomes cancel;
            // at 100 the bar is hidden and the button becomes refresh. Other values below 100 with
            // the bar already visible only move it.
            if(progress < 100
                    && _progressBar.getVisibility() == View.GONE){
                _progressBar.setVisibility(View.VISIBLE);
                _cancelRefreshButton.setImageResource(R.drawable.gw_actionbar_ic_cancel);
                _cancelRefreshButton.setContentDescription(getResources().getString(R.string.cancel_button_label));
            }
            _progressBar.setProgress(progress);
            if(progress == 100){
                _progressBar.setVisibility(View.GONE);
                _cancelRefreshButton.setImageResource(R.drawable.gw_actionbar_ic_refresh);
                _cancelRefreshButton.setContentDescription(getResources().getString(R.string.refresh_button_label));
            }
        }
    }

    private final View.OnClickListener _cancelRefreshClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // The same button stops a load in progress and reloads a finished page, chosen by the
            // progress at click time.
            if(_webView.getProgress() == 100){
                _webView.reload();
            }else{
                _webView.stopLoading();
            }
        }
    };

    private final View.OnClickListener _goBackClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            _webView.goBack();
            // Refreshes the enabled states right away; onProgressChanged refreshes them again as
            // the new page loads.
            updateNavigationButtons();
        }
    };

    private final View.OnClickListener _goForwardClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            _webView.goForward();
            updateNavigationButtons();
        }
    };

    private final View.OnClickListener _openExternalClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // Passes the current page to an outside app; before any page loads there is none.
            final String url = _webView.getUrl();
            if (url != null) {
                _externalIntentHandler.handleUri(Uri.parse(url));
            }
        }
    };

    private final WebChromeClient _webChromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView webView, int progress){
            updateProgress(progress);
            updateNavigationButtons();
        }
    };

    @Override
    public void onPause(){
        super.onPause();

        // _webView is null until onCreateView has built it, so lifecycle calls before that leave
        // it alone.
        if(_webView != null){
            _webView.onPause();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        if(_webView != null){
            _webView.onResume();
        }
    }

}
