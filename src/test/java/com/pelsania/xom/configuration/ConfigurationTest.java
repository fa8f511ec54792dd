/*
 * Checks how SettingsService and ConfigurationService turn the app's settings and the endpoints
 * fetched from the configuration service into delivery, entitlement and auth URLs. It also checks
 * that endpoints kept in shared preferences are used when the server is down. The running services
 * are reached by reflection through OperationFactory's private fields. newService builds a
 * ConfigurationService with the running one's collaborators but nothing in memory, so a test sees
 * what a fresh process would fetch or find kept.
 */
package com.pelsania.xom.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.model.enums.Marketplace;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.stubs.ContentServer;
import com.pelsania.xom.utils.HttpUtils;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Settings from res/raw/application_settings, endpoints from the configuration service or, offline, from what it kept. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	private static SettingsService settings() throws Exception
	{
		// Reads the SettingsService that the app's OperationFactory holds, so the tests see the
		// instance the running app configured.
		return (SettingsService) fieldOf(MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class), "_settingsService");
	}

	@Test
	public void settingsAndServiceEndpointsMakeTheDeliveryUrls() throws Exception
	{
		PreferenceManager.getDefaultSharedPreferences(MainApplication.getApplication()).edit().putString("PreflightPublication", "sample-project").commit();
		SettingsService settings = settings();
		assertEquals("http://localhost:8080/privacy.html", settings.getString("PrivacyPolicyUrl"));
		assertEquals(Marketplace.GOOGLE, settings.getMarketplace());
		assertEquals("sample-project", settings.getProjectId());
		assertEquals(Boolean.FALSE, settings.getBoolean("EnableImageSizeOptimization"));
		assertTrue(settings.isPreview());
		assertEquals("http://localhost:8080/delivery/publication/sample-project?deviceSegment=phone_android",
				settings.createDeliveryUrl(settings.getPublicationHref()));
		assertEquals("http://localhost:8080/entitlement", settings.getEntitlementEndpoint());
		assertEquals("http://localhost:8080/amas", settings.getAuthEndpoint());
		// The fetched delivery edge is kept in the ConfigurationPrefs preferences under edge,
		// which the offline test relies on.
		assertEquals("http://localhost:8080/delivery", MainApplication.getApplication()
				.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE).getString("edge", null));
		boolean asked = false;
		for (ContentServer.Request request : serverRule.server.getRequests())
		{
			// |= keeps the flag true once any logged request to the configuration path with the
			// viewer role got status 200.
			asked |= "/config/1".equals(request.path) && "role=viewer".equals(request.query) && request.status == 200;
		}
		assertTrue(asked);
	}

	@Test
	public void previewUsesThePreviewEdgeAndAPublishedAppTheEdge() throws Exception
	{
		Path root = Files.createTempDirectory("config");
		Files.createDirectories(root.resolve("config"));
		// The file is named after the path and query of the configuration request that the first
		// test checks, and gives distinct edge and preview edge endpoints.
		Files.write(root.resolve("config/1@role=viewer"), ("<result><endpoints><edge>http://localhost:8080/edge</edge>"
				+ "<preview_edge>http://localhost:8080/preview</preview_edge></endpoints></result>").getBytes(StandardCharsets.UTF_8));
		serverRule.server.stop();
		serverRule.server = new ContentServer(root.toFile(), 8080).start();
		SettingsService running = settings();
		// The new SettingsService reuses the running one's collaborators but takes a fresh
		// ConfigurationService, so its endpoints come from the replaced server, not from memory.
		SettingsService settings = new SettingsService((LocalSettingsReader) fieldOf(running, "_localSettingsReader"),
				(BackgroundExecutor) fieldOf(running, "_backgroundExecutor"), (NetworkUtils) fieldOf(running, "_networkUtils"), null,
				newService(), (HttpUtils) fieldOf(running, "_httpUtils"), (PreferencesService) fieldOf(running, "_preferencesService"));
		assertEquals("http://localhost:8080/preview/article/a", settings.createDeliveryUrl("/article/a"));
		// An absolute asset path gets the preview endpoint; a relative one is resolved beside the
		// article, so img.png beside /article/a gives /article/img.png, returned without an
		// endpoint.
		assertEquals("http://localhost:8080/preview/article/img.png", settings.createDeliveryUrl("/article/a", "/article/img.png"));
		assertEquals("/article/img.png", settings.createDeliveryUrl("/article/a", "img.png"));
		// A published app (not this preflight build) without ShowUnpublishedContent is no preview.
		Field preview = SettingsService.class.getDeclaredField("_isPreview");
		// _isPreview is private, so reflection turns preview off on this instance only.
		preview.setAccessible(true);
		preview.set(settings, false);
		assertEquals("http://localhost:8080/edge/article/a", settings.createDeliveryUrl("/article/a"));
		assertEquals("http://localhost:8080/edge/b", settings.createDeliveryUrlOnUiThread("/b"));
	}

	@Test
	public void offlineTheKeptEndpointsAreUsedAndWithoutThemTheLoadFails() throws Exception
	{
		// Reading the endpoint while the server is up fetches and keeps the endpoints; after the
		// stop, a fresh service must return the same edge from what was kept.
		String edge = settings().getDeliveryEndpoint();
		serverRule.server.stop();
		assertEquals(edge, newService().getEndpoints("http://localhost:8080/config").get("edge"));

		// With the kept endpoints cleared and no server, the load has nothing to fall back on and
		// must throw IOException.
		MainApplication.getApplication().getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE).edit().clear().commit();
		try
		{
			newService().getEndpoints("http://localhost:8080/config");
			fail("endpoints without server and store");
		}
		catch (IOException expected)
		{
		}
	}

	/** The service as a new process starts it: nothing in memory. */
	private static ConfigurationService newService() throws Exception
	{
		ConfigurationService service = new ConfigurationService();
		ConfigurationService running = (ConfigurationService) fieldOf(settings(), "_configurationService");
		// Only these three collaborators are copied; the running service's endpoints in memory are
		// not.
		service._configParser = running._configParser;
		service._sharedPreferencesFactory = running._sharedPreferencesFactory;
		service._httpUtils = running._httpUtils;
		return service;
	}

	private static Object fieldOf(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass
		// throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
