package com.pelsania.xom.auth;

import android.util.Xml;

import com.pelsania.xom.ViewerException;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.HttpUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.google.common.base.Strings;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Signs in against the entitlement service. The setting "Authentication" turns sign-in on: "Native" for
 * the username and password form, "Web" for the web page; absent means the app has no sign-in.
 * Credentials are posted to {entitlement}/signInWithCredentials, which answers an XML document holding
 * an authToken element; a token from the web page is taken as it is. The token is kept in the
 * preferences, so a signed-in user stays signed in.
 */
@Singleton
public class EntitlementAuthenticationProvider implements AuthenticationProvider
{
	static final String TOKEN_KEY = "AuthenticationToken";

	private final SettingsService _settingsService;
	private final HttpUtils _httpUtils;
	private final PreferencesService _preferencesService;
	private final DeviceUtils _deviceUtils;
	private final SignalFactory.SignalImpl<PropertyChange<AuthenticationProvider>> _changedSignal;

	@Inject
	public EntitlementAuthenticationProvider(SignalFactory signalFactory, SettingsService settingsService, HttpUtils httpUtils,
			PreferencesService preferencesService, DeviceUtils deviceUtils)
	{
		_changedSignal = signalFactory.createSignal();
		_settingsService = settingsService;
		_httpUtils = httpUtils;
		_preferencesService = preferencesService;
		_deviceUtils = deviceUtils;
	}

	@Override
	public boolean authenticate(String username, String password, String token) throws Exception
	{
		// A token from the caller, such as one from the web page, is stored as it is. Only a null
		// or empty token leads to a request with username and password.
		String authToken = token;
		if (Strings.isNullOrEmpty(authToken))
		{
			authToken = requestToken(username, password);
		}
		// Never returns false: a failed request throws before anything is stored, so an existing
		// token stays in place.
		setToken(authToken);
		return true;
	}

	private String requestToken(String username, String password) throws ViewerException
	{
		String endpoint;
		Response response;
		String body;
		try
		{
			endpoint = _settingsService.getEntitlementEndpoint();
			if (endpoint == null)
			{
				// Raised as an IOException so a missing endpoint is wrapped like a network
				// failure, with the last ViewerException argument true.
				throw new IOException("No entitlement endpoint");
			}
			FormEncodingBuilder form = new FormEncodingBuilder()
					.add("emailAddress", Strings.nullToEmpty(username))
					.add("password", Strings.nullToEmpty(password))
					.add("appId", Strings.nullToEmpty(_deviceUtils.getApplicationId()));
			response = _httpUtils.getHttpClient().newCall(_httpUtils.createRequestBuilder()
					.url(endpoint + "/signInWithCredentials").post(form.build()).build()).execute();
			// Read inside the try so a failure while reading the body is wrapped too.
			body = response.body().string();
		}
		catch (IOException e)
		{
			throw new ViewerException(null, "Sign-in request failed", e, true);
		}

		if (!response.isSuccessful())
		{
			// Server errors may pass; a refused sign-in (4xx) will not.
			throw new ViewerException(null, "Sign-in refused: HTTP " + response.code(), null, response.code() >= 500);
		}
		// A successful answer is only accepted with a non-empty authToken, so setToken never
		// stores an empty string.
		String authToken = readAuthToken(body);
		if (Strings.isNullOrEmpty(authToken))
		{
			throw new ViewerException(null, "Sign-in answer holds no authToken", null, false);
		}
		return authToken;
	}

	/** The text of the first authToken element, or null. */
	static String readAuthToken(String xml)
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// Stops at the first authToken start tag. A document without one runs to END_DOCUMENT
			// and gives null.
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && "authToken".equals(parser.getName()))
				{
					// Surrounding whitespace is dropped, so "<authToken> a1 </authToken>" gives
					// "a1".
					return parser.nextText().trim();
				}
			}
		}
		catch (Exception e)
		{
			// Malformed XML is only logged; the caller then sees null and reports a missing
			// authToken.
			DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Unreadable sign-in answer");
		}
		return null;
	}

	/** The token of the signed-in user, for requests to the entitlement service; null when signed out. */
	public String getAuthToken()
	{
		return _preferencesService.getString(TOKEN_KEY);
	}

	@Override
	public boolean isAuthenticated()
	{
		return getAuthToken() != null;
	}

	@Override
	public boolean isAuthenticationUsingWebView()
	{
		// Case is ignored, so "web" also selects the web page.
		return "Web".equalsIgnoreCase(_settingsService.getString("Authentication"));
	}

	@Override
	public boolean isAuthenticationEnabled()
	{
		// Any non-empty value turns sign-in on, including values other than "Native" and "Web".
		return !Strings.isNullOrEmpty(_settingsService.getString("Authentication"));
	}

	@Override
	public void logout()
	{
		setToken(null);
	}

	private void setToken(String token)
	{
		boolean wasAuthenticated;
		// Reading the old state and writing the new token form one step, so each of two concurrent
		// calls compares against the state the other left. The signal is sent outside the lock, so
		// handlers never run while holding it.
		synchronized (this)
		{
			wasAuthenticated = isAuthenticated();
			_preferencesService.setString(TOKEN_KEY, token);
		}
		DpsLog.d(DpsLogCategory.ENTITLEMENT, "Signed %s", token != null ? "in" : "out");
		// Dispatched only when the signed-in state flips. Replacing one token with another sends
		// nothing.
		if (wasAuthenticated != (token != null))
		{
			_changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", wasAuthenticated, token != null));
		}
	}

	@Override
	public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal()
	{
		return _changedSignal;
	}
}
