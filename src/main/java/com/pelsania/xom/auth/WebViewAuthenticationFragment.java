/*
 * Shows a dialog that loads a web sign-in page and watches its navigations for a redirect to a
 * callback URL. The constructor fills the injected services; onCreateView builds an authentication
 * handler, and when online sets up the WebView and loads the URL from buildAuthenticationURL. When
 * the page redirects to the callback, finishAuthentication reads an error or a token from the
 * query and either dismisses the dialog or calls the handler, which can read the token back
 * through getToken. The fragment supplies no user id or password, and several of its interface
 * methods have empty bodies.
 */
package com.pelsania.xom.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.HttpUtils;
import com.pelsania.xom.utils.NameValuePair;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.web.WebViewUtils;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

public class WebViewAuthenticationFragment extends DialogFragment implements AuthenticationFragment{

	/**
	 * Stays null when onCreateView finds no network, since it is assigned only inside the online
	 * branch.
	 */
	private WebView _webViewAuth = null;
	@Inject
	WebViewUtils _webViewUtils;
	
	private TextView _closeButton = null;
	private LinearLayout _view = null;
	/**
	 * Holds the authorizationToken from the callback URL; it stays null until a callback carries
	 * one, and isReadyToStartAuthentication needs it non-null.
	 */
	public String token = null;
	
	@Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
	private AuthenticationHandler _handler = null;
	@Inject EntitlementService _entitlementService;
	@Inject HttpUtils _httpUtils;
	@Inject DeviceUtils _deviceUtils;
	@Inject AnalyticsTracker _analyticsTracker;
	
	@Inject NetworkUtils _networkUtils;
	
	public WebViewAuthenticationFragment()
	{
		// Injecting here makes the services usable before onCreateView, including for instances
		// made with new in showAuthenticationDialog.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
	
		// A new handler is built on every onCreateView, before any page loads, so
		// finishAuthentication always has one to call.
		_handler = _authenticationHandlerFactory.createAuthenticationHandler(this);
    	
        // Inflate the layout containing a title and body text.
        _view = (LinearLayout)inflater.inflate(R.layout.xom_auth_fragment_web_layout, container);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
        
        // When offline no page is loaded and the WebView is never configured; only the close
        // button is wired up.
        if(validateNetwork())
        {
	        _webViewAuth = (WebView) _view.findViewById(R.id.xom_viewer_webview);
	        _webViewUtils.applyViewerConfig(_webViewAuth);
	        
	        _webViewAuth.setWebViewClient(new WebViewClient() {
	            
	           
	            @Override
	            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
	            	boolean shouldLoadUrl = true;
	            	// The match is a substring test anywhere in the URL; a callback URL is
	            	// consumed here and true is returned so the WebView does not navigate to it,
	            	// while any other URL is loaded into this same view by loadUrl and true is
	            	// still returned.
	            	if(url.contains("dps://authentication/"))
	            	{
	            		System.out.println("GOOOO");
	            		
	            		finishAuthentication(url);
	            		shouldLoadUrl = false;
	            	}
	            	else
		            	view.loadUrl(url);
	                return shouldLoadUrl;
	            }
	        });
	        
	        String url = buildAuthenticationURL();
	        _webViewAuth.loadUrl(url);
        }
        
        // The close button is wired whether or not the page was loaded.
        _closeButton = (TextView)_view.findViewById(R.id.xom_auth_fragment_web_close);
        _closeButton.setOnClickListener(new View.OnClickListener() {
	           
	        	@Override
	            public void onClick(View v) 
	        	{
	            	dismissDialogAllowingStateLoss();
	            }
	        });
	 
	        
        return _view;
	}
	
	
	/**
	 * Once Authentication is finished via webView, we will be redirected back to the app
	 * via our callback URL and we will get a token as part of the Url which we will be using for Auth.
	 *
	 * @param url  URL that contains a token that we need.
	 */
	private void finishAuthentication(String url){
		// The callback page is hidden while its query is read.
		_webViewAuth.setVisibility(View.INVISIBLE);
		
		Uri uri = Uri.parse(url);
		// An error wins over a token; every non-empty errorMessage ends in the dismissal below,
		// and codes not listed are dismissed without a log, e.g. "SIGN_IN_ERROR" is logged and
		// then dismissed.
		String error = uri.getQueryParameter("errorMessage");
		if(!Strings.isNullOrEmpty(error))
		{
			if(error.contains("CANCELLED_BY_USER"))
				dismissDialogAllowingStateLoss();
			else if(error.contains("INVALID_PARAMETERS") || error.contains("INVALID_PROJECT_NAME"))
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "Could not finish authentication: Server returned ERROR_INVALID_PARAMETERS/ERROR_INVALID_PROJECT_NAME");
			else if(error.contains("SIGN_IN_ERROR"))
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "Could not finish authentication: Server returned ERROR_SIGN_IN_ERROR");
			
			dismissDialogAllowingStateLoss();
		}
		else
		{
			// A missing parameter gives null; that case is only logged, and the dialog stays up
			// with its WebView hidden.
			token = uri.getQueryParameter("authorizationToken");
			
			if(token != null)
			{
				_handler.handleAuthentication();			
			}
			else
			{
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "Authentication finished but the token is null");
			}
		}
		
		

	}
	
	/**
	 * In order to get a token/AuthorizationCode we have to provide application name/id to get info back.
	 *
	 * @return URL required to navigate to the web Auth page.
	 */
	public String buildAuthenticationURL(){
		
		// These names only pick extra parameters: a name containing "locale" adds the default
		// locale (e.g. "en_US"), one containing "appName" adds the application label, and others
		// add nothing; appId, appVersion and uuid are always added first.
		Set<String> params = _entitlementService.getWebAuthenticationParams();
		
		List<NameValuePair> authparams = new ArrayList<NameValuePair>();
		authparams.add(new NameValuePair("appId", _entitlementService.getBundleId()));
		authparams.add(new NameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
		authparams.add(new NameValuePair("uuid", _analyticsTracker.getDeviceId()));
		
		for(String key : params)
		{
			if(key.contains("locale"))
				authparams.add(new NameValuePair("locale", Locale.getDefault().toString()));
			else if(key.contains("appName"))
				authparams.add(new NameValuePair("appName", _deviceUtils.getApplicationLabel()));
		}
		// Its prefix matches the test in shouldOverrideUrlLoading, and its query names are the
		// ones finishAuthentication reads back.
		String completedCallback = "dps://authentication/?authorizationToken={authToken}&emailAddress={email}&errorMessage={error}";
		
		authparams.add(new NameValuePair("callback", completedCallback));
		
		// The encoded parameters are joined with "&", so they extend whatever query the base URL
		// already carries.
		return _entitlementService.getWebAuthenticationBaseURL()+ "&" + _httpUtils.encodeUrlParameters(authparams);
	}


	/**
	 * Allows caller to show our web auth modal dialog.
     */
    public static void showAuthenticationDialog(final Activity activity)  {
        // A null activity or fragment manager does nothing; the tag lookup keeps a second dialog
        // from opening, and executePendingTransactions makes the show take effect at once so a
        // call right after finds the tag.
        final FragmentManager fm = (activity == null) ? null : activity.getFragmentManager();
        if (fm != null) {
            // Attempt to find the dialog fragment.
            // We weren't able to find the fragment so create a new one and display.
            if (fm.findFragmentByTag("WebViewAuthenticationFragment") == null) {
            	WebViewAuthenticationFragment fragment = new WebViewAuthenticationFragment();
                fragment.show(fm, "WebViewAuthenticationFragment");
                fm.executePendingTransactions();
            }
        }
    }

	@Override
	public String getAuthId() {
		// Web sign-in yields only a token, so the id and password are always null.
		return null;
	}

	@Override
	public String getPassword() {
		return null;
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public boolean clearError() {
		// No error state is kept, so clearing always reports success.
		return true;
	}

	@Override
	public void showTransientError(String error) {
		
	}

	@Override
	public boolean isReadyToStartAuthentication() {

		// Both a network connection and a received token are needed.
		return validateNetwork() && getToken() != null;
	}

	private boolean validateNetwork() {
		return _networkUtils.isOnline();
	}
	
	@Override
	public void showProgressDialog() {
		
	}


	@Override
	public void dismissProgressDialog() {
		
	}


	@Override
	public void dismissDialogAllowingStateLoss() {
		// Allowing state loss lets the dismissal go through even when it comes from a WebView
		// callback after the activity has saved its state.
		dismissAllowingStateLoss();
		
	}

	


}
