package com.pelsania.xom.configuration;

import android.content.Context;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.model.enums.Marketplace;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.BackdoorUtils;
import com.pelsania.xom.utils.HttpUtils;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads settings from the local settings map and resolves endpoints through the configuration
 * service; preview and push flags are computed once and cached.
 */
@Singleton
public class SettingsService {
	private LocalSettingsReader _localSettingsReader;
	private ConfigurationService _configurationService;
	private NetworkUtils _networkUtils;
	private Map<String, Object> _settings;
	private Boolean _isPreview = null;
	private Boolean _isPushEnabled = null;
	private BackgroundExecutor _backgroundExecutor;
	private HttpUtils _httpUtils;
	private PreferencesService _preferencesService;

	@Inject
	public SettingsService(
		LocalSettingsReader localSettingsReader,
		BackgroundExecutor backgroundExecutor,
		NetworkUtils networkUtils,
		BackdoorUtils backdoorUtils,
		ConfigurationService configurationService,
		HttpUtils httpUtils,
		PreferencesService preferencesService
	) {
		_localSettingsReader = localSettingsReader;
		_configurationService = configurationService;
		_networkUtils = networkUtils;
		_backgroundExecutor = backgroundExecutor;
		_httpUtils = httpUtils;
		_preferencesService = preferencesService;
		// Settings are loaded once here; later changes from the reader are not seen by this
		// instance.
		_settings = _localSettingsReader.getSettings();

		// The handler must be registered before the first refresh, since that refresh removes it
		// once the endpoints load.
		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
		// The first endpoint load runs on the background executor so construction never blocks on
		// the network.
		_backgroundExecutor.execute(_refreshEndpointsRunnable);

		//make sure _httpUtils has valid information about this app's preview status
		_httpUtils.setIsPreview(isPreview());
	}

	public String getString(String path) {
		// Values are cast to String, so a non-String value under this path throws
		// ClassCastException; a missing path returns null.
		return (String) _settings.get(path);
	}

	public Integer getInteger(String path) {
		String value = getString(path);
		Integer result = null;

		if (value != null) {
			// Returns null when the text is not a valid int, including values that overflow int
			// range.
			result = Ints.tryParse(value);
		}

		return result;
	}

	public Long getLong(String path) {
		String value = getString(path);
		Long result = null;

		if (value != null) {
			result = Longs.tryParse(value);
		}

		return result;
	}

	public Boolean getBoolean(String path) {
		String value = getString(path);
		Boolean result = null;

		// Only "true" or "false" (any case) give a value; anything else, such as "1" or "yes",
		// gives null.
		if (value != null) {
			if ("true".equalsIgnoreCase(value)) {
				result = true;
			} else if ("false".equalsIgnoreCase(value)) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * @return The project id, as defined in the local settings.
	 * If this app is a preflight build, the publication stored in the preferences is returned.
	 */
	public String getProjectId() {
		// Preflight builds take the project id from preferences, which may be null if none was
		// stored.
		return MainApplication.isPreflight()
			? _preferencesService.getString("PreflightPublication")
			: getString("ProjectId");
	}

	/**
	 * @return The delivery endpoint
	 */
	public String getDeliveryEndpoint() throws IOException {
		// Each call asks the configuration service for the endpoint map and may throw IOException
		// when it cannot be loaded.
		return this.isPreview()
			? _configurationService.getEndpoints(getString("Endpoints/ConfigurationService")).get("preview_edge")
			: _configurationService.getEndpoints(getString("Endpoints/ConfigurationService")).get("edge");
	}

	/**
	 * @return The most recently cached value of the delivery endpoint; the endpoints are not reloaded.
	 */
	public String getCachedDeliveryEndpoint() {
		return this.isPreview()
			? _configurationService.getCachedEndpoints().get("preview_edge")
			: _configurationService.getCachedEndpoints().get("edge");
	}

	public String getEntitlementEndpoint() throws IOException {
		return _configurationService.getEndpoints(getString("Endpoints/ConfigurationService")).get("entitlement");
	}

	public String getLoggingEndpoint() throws IOException {
		return _configurationService.getEndpoints(getString("Endpoints/ConfigurationService")).get("logging");
	}

	public String getAuthEndpoint() throws IOException {
		return _configurationService.getEndpoints(getString("Endpoints/ConfigurationService")).get("amas");
	}

	public boolean isProduction() {
		// Throws NullPointerException when the ConfigurationService endpoint is not set.
		String url = getString("Endpoints/ConfigurationService").toLowerCase();
		return (url.contains("stage") || url.contains("jupiter"))
			? false
			: true;
	}

	public String getPublicationHref() {
		// With project id "abc" on a phone this gives
		// "/publication/abc?deviceSegment=phone_android".
		return "/publication/" + getProjectId() + "?deviceSegment=" + getSegmentName();
	}

	/**
	 * Creates an absolute URL by prefixing the delivery endpoint to the provided relative URL.
	 * @param relativeUrl A relative URL as contained in an article.
	 * @return An absolute URL to that relative URL
	 */
	public String createDeliveryUrl(String relativeUrl) throws IOException {
		if (relativeUrl == null || relativeUrl.isEmpty()) {
			throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
		}

		String deliveryUrl = getDeliveryEndpoint();

		if (deliveryUrl == null) {
			throw new IllegalStateException("The app doesn't appear to have a delivery endpoint!");
		}

		// Plain concatenation: the endpoint's trailing slash and the path's leading slash are not
		// reconciled.
		return deliveryUrl + relativeUrl;
	}

	/**
	 * Just like createDeliveryUrl, but doesn't reload the endpoints.
	 * Returns null if no delivery endpoint is cached.
	 */
	public String createDeliveryUrlOnUiThread(String relativeUrl) {
		if (relativeUrl == null || relativeUrl.isEmpty()) {
			throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
		}

		String deliveryUrl = getCachedDeliveryEndpoint();

		if (deliveryUrl == null) {
			return null;
		}

		return deliveryUrl + relativeUrl;
	}

	/**
	 * Resolves a URL from an article against the delivery endpoint or the article's own path.
	 * @param articleId The path of the article containing the URL.
	 * @param relativeUrl A relative URL as contained in an article.
	 * @return An absolute URL to that relative URL, or the URL itself if it already has a scheme
	 */
	public String createDeliveryUrl(String articleId, String relativeUrl) throws IOException {
		//URLs with a scheme are returned unchanged
		if (!relativeUrl.contains(":")) {
			//the <link> references a full article
			if (relativeUrl.startsWith("/")) {
				// Root-relative paths are resolved against the delivery endpoint.
				return createDeliveryUrl(relativeUrl);
			}

			// Other paths resolve against the article's folder: article "/a/b/page" and "img.png"
			// give "/a/b/img.png"; with no slash, index is -1 and root is empty.
			int index = articleId.lastIndexOf("/");
			String root = articleId.substring(0, index + 1);
			return root + relativeUrl;
		}

		return relativeUrl;
	}

	public Marketplace getMarketplace() {
		try {
			// Any failure, including a missing setting, falls back to NONE.
			return getString("Marketplace").equals("GooglePlay")
				? Marketplace.GOOGLE
				: Marketplace.NONE;
		} catch (Throwable ex) {
			return Marketplace.NONE;
		}
	}

	public boolean isPreview() {
		if (_isPreview == null) {
			if (MainApplication.isPreflight()) {
				_isPreview = true;
			} else {
				// A missing or unparseable setting leaves null here, which is then treated as
				// false.
				_isPreview = getBoolean("ShowUnpublishedContent");

				if (_isPreview == null) {
					_isPreview = false;
				}
			}
		}

		return _isPreview;
	}

	public boolean isPushEnabled() {
		if (_isPushEnabled == null) {
			Context context = MainApplication.getAppContext();
			Boolean pushEnabled = getBoolean("PushEnabled");
			String senderId = context.getString(R.string.google_cloud_messaging_sender_id);
			String applicationId = context.getString(R.string.notification_hub_application_id);

			// Push is on by default unless the setting is explicitly false, and needs both
			// resource ids to be non-empty.
			_isPushEnabled = (pushEnabled == null || pushEnabled)
				&& !Strings.isNullOrEmpty(senderId)
				&& !Strings.isNullOrEmpty(applicationId);
		}

		return _isPushEnabled;
	}

	public String getSegmentName() {
		return MainApplication.isTablet()
			? "tablet_android"
			: "phone_android";
	}

	private final Runnable _refreshEndpointsRunnable = new Runnable() {
		public void run() {
			// When offline nothing is tried; the network-change handler stays registered and
			// retries later.
			if (_networkUtils.isOnline()) {
				try {
					_configurationService.getEndpoints(getString("Endpoints/ConfigurationService"));
					// Once endpoints load, further network changes no longer trigger refreshes.
					_networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
				} catch (IOException ex) {
					//OK - no internet
				}
			}
		}
	};

	private Signal.Handler<PropertyChange<NetworkUtils>> _networkChangeHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
		public void onDispatch(PropertyChange<NetworkUtils> data) {
			// Runs the refresh on the background executor, off the thread that dispatched the
			// signal.
			_backgroundExecutor.execute(_refreshEndpointsRunnable);
		}
	};
}
