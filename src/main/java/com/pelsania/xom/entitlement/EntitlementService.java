/*
 * Keeps the user's entitlements and product offers in memory, refreshes them from the entitlement
 * service, and answers content-visibility queries without storing the answers. Entitlements are
 * the union of two sets: those reported by the service and products bought in the app. A refresh
 * replaces the service entries, compares the union before and after, and dispatches the changed
 * product ids on the main thread. Sign-in starts a full refresh on the background executor, and
 * sign-out drops the service entries. Requests are built by get or as a form POST, sent through
 * execute and read with an XML pull parser; the shared collections are guarded by this object's
 * lock, while network calls run outside it.
 */
package com.pelsania.xom.entitlement;

import android.util.Xml;

import com.pelsania.xom.ViewerExceptionCode;
import com.pelsania.xom.auth.AuthenticationProvider;
import com.pelsania.xom.auth.EntitlementAuthenticationProvider;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.exceptions.DistributionException;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.HttpUtils;
import com.pelsania.xom.utils.NameValuePair;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Talks to the entitlement service (endpoint "entitlement" of the configuration). Every request
 * carries appId and, when signed in, authToken. The service answers XML:
 * <ul>
 * <li>GET {entitlement}/entitlements?productIds=a,b: the product ids the user is entitled to, as
 * productId elements anywhere in the document;</li>
 * <li>GET {entitlement}/offers?productIds=a,b: {@code <offer productId="" title="" price=""/>} for
 * each product on sale;</li>
 * <li>POST {entitlement}/contentVisibility with the restricted content metadata as form fields:
 * {@code <contentVisibility hash="" timestamp="ms" duration="ms"><content entityId="" visible="true"/>...}.</li>
 * </ul>
 * The web sign-in page is {entitlement}/webSignIn?projectId=... (or the setting
 * "WebAuthentication/Url"). Products bought in the app count as entitled too.
 */
@Singleton
public class EntitlementService
{
	/** A product on sale. */
	public static class Offer
	{
		/**
		 * Values are taken as sent in the offer element's attributes; title and price are null
		 * when that attribute is absent.
		 */
		public final String productId;
		public final String title;
		public final String price;

		public Offer(String productId, String title, String price)
		{
			this.productId = productId;
			this.title = title;
			this.price = price;
		}
	}

	/**
	 * Used when the parameters setting is unset or empty.
	 */
	private static final List<String> DEFAULT_WEB_PARAMS = Arrays.asList("locale", "appName");

	private final SettingsService _settingsService;
	private final HttpUtils _httpUtils;
	private final DeviceUtils _deviceUtils;
	private final AuthenticationProvider _authenticationProvider;
	private final ThreadUtils _threadUtils;
	private final BackgroundExecutor _executor;
	private final SignalFactory.SignalImpl<List<String>> _entitlementsChangedSignal;
	private final SignalFactory.SignalImpl<List<String>> _offersChangedSignal;

	/**
	 * Guarded by this object's lock. Purchased ids are only ever added, so sign-out and refreshes
	 * keep them.
	 */
	private final Set<String> _serverEntitlements = new HashSet<>();
	private final Set<String> _purchasedProductIds = new HashSet<>();
	/**
	 * Keyed by product id and replaced per asked product on each refreshOffers.
	 */
	private final Map<String, Offer> _offers = new HashMap<>();

	private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler =
			new Signal.Handler<PropertyChange<AuthenticationProvider>>()
			{
				@Override
				public void onDispatch(PropertyChange<AuthenticationProvider> change)
				{
					// Changes to other properties of the provider are ignored.
					if ("isAuthenticated".equals(change.getPropertyName()))
					{
						onAuthenticationChanged();
					}
				}
			};

	@Inject
	public EntitlementService(SettingsService settingsService, HttpUtils httpUtils, DeviceUtils deviceUtils, AuthenticationProvider authenticationProvider,
			SignalFactory signalFactory, ThreadUtils threadUtils, BackgroundExecutor executor)
	{
		_settingsService = settingsService;
		_httpUtils = httpUtils;
		_deviceUtils = deviceUtils;
		_authenticationProvider = authenticationProvider;
		_threadUtils = threadUtils;
		_executor = executor;
		_entitlementsChangedSignal = signalFactory.createSignal();
		_offersChangedSignal = signalFactory.createSignal();
		// The handler stays registered for the service's lifetime, so every change of the
		// isAuthenticated property reaches onAuthenticationChanged.
		_authenticationProvider.getChangedSignal().add(_authenticationChangedHandler);
	}

	// ---- web sign-in ----------------------------------------------------------------------------

	/** Names of the extra parameters the web sign-in page takes (setting "WebAuthentication/Parameters"). */
	public Set<String> getWebAuthenticationParams()
	{
		final String setting = _settingsService.getString("WebAuthentication/Parameters");
		final Set<String> params = new LinkedHashSet<>();
		// Names are trimmed and blanks dropped. The linked set keeps the setting's order and drops
		// repeats, so " locale, ,appName,locale" gives [locale, appName].
		for (String name : Strings.isNullOrEmpty(setting) ? DEFAULT_WEB_PARAMS : Arrays.asList(setting.split(",")))
		{
			if (!name.trim().isEmpty())
			{
				params.add(name.trim());
			}
		}
		return params;
	}

	public String getBundleId()
	{
		return _deviceUtils.getApplicationId();
	}

	/** The web sign-in page with its query string begun, so parameters are joined with "&". */
	public String getWebAuthenticationBaseURL()
	{
		String url = _settingsService.getString("WebAuthentication/Url");
		if (Strings.isNullOrEmpty(url))
		{
			String endpoint = null;
			try
			{
				endpoint = _settingsService.getEntitlementEndpoint();
			}
			catch (IOException e)
			{
				DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "No entitlement endpoint for web sign-in");
			}
			url = endpoint + "/webSignIn";
		}
		// The projectId pair is joined with "?", or with "&" when the URL already has a query: a
		// configured ".../signin?x=1" becomes ".../signin?x=1&projectId=p". A null project id is
		// sent as an empty value.
		return url + (url.contains("?") ? "&" : "?") + _httpUtils.encodeUrlParameters(
				Collections.singletonList(new NameValuePair("projectId", Strings.nullToEmpty(_settingsService.getProjectId()))));
	}

	// ---- entitlements -----------------------------------------------------------------------------

	/** Dispatched on the main thread with the product ids whose entitlement changed. */
	public Signal<List<String>> getEntitlementsChangedSignal()
	{
		return _entitlementsChangedSignal;
	}

	/** Dispatched on the main thread with the product ids whose offers changed. */
	public Signal<List<String>> getOffersChangedSignal()
	{
		return _offersChangedSignal;
	}

	/**
	 * Takes the lock so that both sets are read consistently with refreshes.
	 */
	public synchronized boolean isEntitled(String productId)
	{
		return _serverEntitlements.contains(productId) || _purchasedProductIds.contains(productId);
	}

	/** True for free content (no product ids) or when the user is entitled to one of its products. */
	public boolean isEntitled(ContentElement<?> element)
	{
		final List<String> productIds = getProductIds(element);
		if (productIds.isEmpty())
		{
			return true;
		}
		// The lock is taken per product id, so entitlements can change between the checks of a
		// multi-product element.
		for (String productId : productIds)
		{
			if (isEntitled(productId))
			{
				return true;
			}
		}
		return false;
	}

	public synchronized Set<String> getEntitlements()
	{
		// A new set is built on each call, so callers can keep it as a snapshot; the refresh code
		// compares two of these.
		final Set<String> entitlements = new HashSet<>(_serverEntitlements);
		entitlements.addAll(_purchasedProductIds);
		return entitlements;
	}

	/** Asks the service again for the entitlements to all products. */
	public void refreshEntitlements() throws DistributionException
	{
		// The empty id list omits the productIds parameter, and all=true then replaces the whole
		// server set with the answer.
		refreshEntitlements(Collections.<String>emptyList(), true);
	}

	/** Asks the service again for the entitlements to the element's products. */
	public void refreshEntitlements(ContentElement<?> element) throws DistributionException
	{
		final List<String> productIds = getProductIds(element);
		if (!productIds.isEmpty())
		{
			refreshEntitlements(productIds, false);
		}
	}

	private void refreshEntitlements(List<String> productIds, boolean all) throws DistributionException
	{
		final Set<String> entitled = new HashSet<>();
		// Without an auth token no request is made and entitled stays empty. The refresh then
		// drops server entitlements for the asked products, or for all products when all is set,
		// leaving only purchases.
		if (getAuthToken() != null)
		{
			final String query = productIds.isEmpty() ? "" : "productIds=" + Joiner.on(',').join(productIds);
			final String xml = get("/entitlements", query);
			entitled.addAll(readElementTexts(xml, "productId"));
		}
		// The snapshot is taken just before the update, after the network call has returned.
		final Set<String> before = getEntitlements();
		synchronized (this)
		{
			if (all)
			{
				_serverEntitlements.clear();
			}
			else
			{
				// A partial refresh touches only the asked ids. Asking for [a, b] when the service
				// returns [a] removes b, keeps a and leaves every other product as it was.
				_serverEntitlements.removeAll(productIds);
			}
			_serverEntitlements.addAll(entitled);
		}
		dispatchChanged(before, getEntitlements());
	}

	/** Records a product bought in the app. */
	public void addPurchasedProduct(String productId)
	{
		final Set<String> before = getEntitlements();
		synchronized (this)
		{
			_purchasedProductIds.add(productId);
		}
		dispatchChanged(before, getEntitlements());
	}

	/**
	 * Computes the symmetric difference. Before {a, b} and after {b, c} give the union {a, b, c}
	 * minus the common {b}, which is {a, c}. Nothing is dispatched when the sets are equal.
	 */
	private void dispatchChanged(Set<String> before, Set<String> after)
	{
		final Set<String> changed = new HashSet<>(before);
		changed.addAll(after);
		final Set<String> unchanged = new HashSet<>(before);
		unchanged.retainAll(after);
		changed.removeAll(unchanged);
		if (!changed.isEmpty())
		{
			DpsLog.d(DpsLogCategory.ENTITLEMENT, "Entitlements changed: %s", changed);
			dispatchOnMainThread(_entitlementsChangedSignal, new ArrayList<>(changed));
		}
	}

	private void onAuthenticationChanged()
	{
		// Sign-in needs a network refresh, so it runs on the executor and a failure is only
		// logged. Sign-out clears server entitlements on the dispatching thread without a request
		// and keeps purchases.
		if (_authenticationProvider.isAuthenticated())
		{
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						refreshEntitlements();
					}
					catch (DistributionException e)
					{
						DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Entitlement refresh after sign-in failed");
					}
				}
			});
		}
		else
		{
			final Set<String> before = getEntitlements();
			synchronized (this)
			{
				_serverEntitlements.clear();
			}
			dispatchChanged(before, getEntitlements());
		}
	}

	// ---- offers -----------------------------------------------------------------------------------

	/** Asks the service for the offers on the element's products. */
	public void refreshOffers(ContentElement<?> element) throws DistributionException
	{
		final List<String> productIds = getProductIds(element);
		if (productIds.isEmpty())
		{
			// Content without product ids has no offers, so no request is sent.
			return;
		}
		final String xml = get("/offers", "productIds=" + Joiner.on(',').join(productIds));
		final Map<String, Offer> offers = new HashMap<>();
		try
		{
			final XmlPullParser parser = parser(xml);
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && "offer".equals(parser.getName()))
				{
					final String productId = parser.getAttributeValue(null, "productId");
					// Offer elements without a productId are skipped; a later offer for the same
					// id replaces an earlier one.
					if (productId != null)
					{
						offers.put(productId, new Offer(productId, parser.getAttributeValue(null, "title"),
								parser.getAttributeValue(null, "price")));
					}
				}
			}
		}
		catch (Exception e)
		{
			// Status 200 marks that the request itself succeeded and only its body could not be
			// read.
			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Unreadable offers", e, null, 200);
		}
		synchronized (this)
		{
			// Asked ids are dropped first, so a product the answer no longer lists loses its
			// offer. The signal then carries every asked id, whether it changed or not.
			_offers.keySet().removeAll(productIds);
			_offers.putAll(offers);
		}
		dispatchOnMainThread(_offersChangedSignal, productIds);
	}

	public synchronized Offer getOffer(String productId)
	{
		return _offers.get(productId);
	}

	// ---- content visibility -------------------------------------------------------------------

	/**
	 * Asks which restricted content the user may see. Returns null when there is nothing
	 * restricted.
	 */
	public ContentVisibilityResponse getContentVisibility(Map<String, String> restrictedContentMetadata)
			throws DistributionException
	{
		// A null or empty map returns null without sending a request.
		if (restrictedContentMetadata == null || restrictedContentMetadata.isEmpty())
		{
			return null;
		}
		final FormEncodingBuilder form = new FormEncodingBuilder();
		for (Map.Entry<String, String> entry : restrictedContentMetadata.entrySet())
		{
			// A null metadata value is sent as an empty field.
			form.add(entry.getKey(), Strings.nullToEmpty(entry.getValue()));
		}
		form.add("appId", Strings.nullToEmpty(getBundleId()));
		final String token = getAuthToken();
		if (token != null)
		{
			form.add("authToken", token);
		}
		final Request request = _httpUtils.createRequestBuilder().url(endpoint() + "/contentVisibility")
				.post(form.build()).build();
		final String xml = execute(request);
		final ContentVisibilityResponse response = new ContentVisibilityResponse();
		response.contentVisibilityMap = new HashMap<>();
		// Local time is the fallback when the answer has no readable timestamp attribute.
		response.timestamp = System.currentTimeMillis();
		try
		{
			final XmlPullParser parser = parser(xml);
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event != XmlPullParser.START_TAG)
				{
					continue;
				}
				if ("contentVisibility".equals(parser.getName()))
				{
					response.hash = parser.getAttributeValue(null, "hash");
					response.timestamp = parseLong(parser.getAttributeValue(null, "timestamp"), response.timestamp);
					// A missing or unreadable duration gives 0.
					response.duration = parseLong(parser.getAttributeValue(null, "duration"), 0);
				}
				else if ("content".equals(parser.getName()) && parser.getAttributeValue(null, "entityId") != null)
				{
					// Boolean.parseBoolean makes any value except "true" (in any case) false,
					// including a missing attribute. Content elements without an entityId are
					// skipped, and ids that are never listed stay visible through isVisible.
					response.contentVisibilityMap.put(parser.getAttributeValue(null, "entityId"),
							Boolean.parseBoolean(parser.getAttributeValue(null, "visible")));
				}
			}
		}
		catch (Exception e)
		{
			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Unreadable content visibility", e,
					request.url(), 200);
		}
		return response;
	}

	// ---- helpers ------------------------------------------------------------------------------

	private static List<String> getProductIds(ContentElement<?> element)
	{
		// A missing element, descriptor or id list gives an empty list, which callers treat as
		// free content. Otherwise the result is a copy, so callers can change it.
		final EntityDescriptor descriptor = element == null ? null : element.getDescriptor();
		return descriptor == null || descriptor.productIds == null ? Collections.<String>emptyList()
				: new ArrayList<>(descriptor.productIds);
	}

	private String getAuthToken()
	{
		// Only an EntitlementAuthenticationProvider supplies a token. With any other provider,
		// requests go without authToken and refreshEntitlements sends no request.
		return _authenticationProvider instanceof EntitlementAuthenticationProvider
				? ((EntitlementAuthenticationProvider) _authenticationProvider).getAuthToken() : null;
	}

	private String endpoint() throws DistributionException
	{
		// A failure to read the settings is reported as network unavailable and a null endpoint as
		// a bad response, both with status 0.
		try
		{
			final String endpoint = _settingsService.getEntitlementEndpoint();
			if (endpoint != null)
			{
				return endpoint;
			}
		}
		catch (IOException e)
		{
			throw new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No entitlement endpoint", e, null, 0);
		}
		throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "No entitlement endpoint", null, null, 0);
	}

	private String get(String path, String query) throws DistributionException
	{
		final List<NameValuePair> params = new ArrayList<>();
		params.add(new NameValuePair("appId", Strings.nullToEmpty(getBundleId())));
		final String token = getAuthToken();
		if (token != null)
		{
			params.add(new NameValuePair("authToken", token));
		}
		// The query is appended as given after the encoded appId and authToken. For example,
		// "/entitlements" with "productIds=a,b" gives
		// endpoint/entitlements?appId=...&authToken=...&productIds=a,b; an empty query adds
		// nothing.
		final String url = endpoint() + path + "?" + _httpUtils.encodeUrlParameters(params)
				+ (query.isEmpty() ? "" : "&" + query);
		return execute(_httpUtils.createRequestBuilder().url(url).get().build());
	}

	private String execute(Request request) throws DistributionException
	{
		try
		{
			final Response response = _httpUtils.getHttpClient().newCall(request).execute();
			// The body is read before the status check, since string() consumes and closes it in
			// either case.
			final String body = response.body().string();
			if (!response.isSuccessful())
			{
				// A non-2xx answer keeps its status code in the exception.
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
						"Entitlement service refused: " + response, null, request.url(), response.code());
			}
			return body;
		}
		catch (IOException e)
		{
			// Reached on an IOException while sending the request or reading the body; it is
			// reported with status 0.
			throw new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Entitlement service unreachable",
					e, request.url(), 0);
		}
	}

	private static XmlPullParser parser(String xml) throws Exception
	{
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}

	private static List<String> readElementTexts(String xml, String name) throws DistributionException
	{
		final List<String> texts = new ArrayList<>();
		try
		{
			final XmlPullParser parser = parser(xml);
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && name.equals(parser.getName()))
				{
					// nextText reads the element's text. Values are trimmed, and repeats stay in
					// the list until the caller adds them to a set.
					texts.add(parser.nextText().trim());
				}
			}
		}
		catch (Exception e)
		{
			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Unreadable entitlements", e, null, 200);
		}
		return texts;
	}

	private static long parseLong(String value, long fallback)
	{
		try
		{
			// Whitespace around the value is ignored, so " 3600000 " gives 3600000, while "1h" or
			// null gives the fallback.
			return value == null ? fallback : Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	private <T> void dispatchOnMainThread(final SignalFactory.SignalImpl<T> signal, final T value)
	{
		// The dispatch is posted through runOnUiThread, so signal handlers are not called on the
		// thread that changed the state; the value is handed over as it is.
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				signal.dispatch(value);
			}
		});
	}
}
