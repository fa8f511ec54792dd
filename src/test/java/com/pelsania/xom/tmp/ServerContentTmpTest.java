package com.pelsania.xom.tmp;

import android.os.Looper;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.auth.EntitlementAuthenticationProvider;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.preflightview.PreflightModel;
import com.pelsania.xom.stubs.ContentServer;
import com.pelsania.xom.utils.PreferencesService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class ServerContentTmpTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	static void idle()
	{
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean until(Callable<Boolean> c, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
		{
			idle();
			if (c.call()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	static String await(String what, final Operation<?> op) throws Exception
	{
		if (op == null) { System.out.println("STEP " + what + ": no op"); return "none"; }
		until(new Callable<Boolean>() { public Boolean call() { return op.isDone(); } }, 30000);
		System.out.println("STEP " + what + ": " + op.getState() + (op.getThrowable() != null ? " " + op.getThrowable() : ""));
		if (op.getThrowable() != null) op.getThrowable().printStackTrace(System.out);
		return String.valueOf(op.getState());
	}

	static Operation<?> started(Operation<?> op) throws Exception
	{
		op.start();
		return op;
	}

	interface Step { void run() throws Throwable; }

	static void step(String name, Step s)
	{
		try { s.run(); }
		catch (Throwable t) { System.out.println("STEP " + name + " FAILED: " + t); t.printStackTrace(System.out); }
	}

	ObjectGraph g;
	Map<String, Object> m = new HashMap<>();

	@Test
	public void serves() throws Exception
	{
		g = MainApplication.getApplication().getApplicationGraph();
		final SettingsService s = g.get(SettingsService.class);
		step("config", () -> System.out.println("STEP config: edge=" + s.getDeliveryEndpoint() + " ent=" + s.getEntitlementEndpoint() + " log=" + s.getLoggingEndpoint() + " amas=" + s.getAuthEndpoint()));
		step("preflight", () -> {
			AdobeAuthManager.sharedAuthManager().setUserProfile(new AdobeAuthUserProfile("sample-user", "Sample Reader", "reader@example.com"));
			final PreflightModel pm = g.get(PreflightModel.class);
			pm.refreshAccounts();
			until(() -> pm.getAccounts() != null && !pm.getAccounts().isEmpty(), 15000);
			System.out.println("STEP preflight accounts: " + pm.getAccounts().size() + " " + (pm.getAccounts().isEmpty() ? "" : pm.getAccounts().get(0).getTitle() + " projects " + pm.getAccounts().get(0).getPublications()));
		});
		g.get(PreferencesService.class).setString("PreflightPublication", "sample-project");
		final OperationFactory f = g.get(OperationFactory.class);
		step("publication", () -> {
			UnversionedReference<Publication> ref = MainApplication.getPublication();
			await("publication refresh", ref.getCurrent().refresh());
			Publication pub = ref.getCurrent();
			System.out.println("STEP publication: shell=" + pub.isShell() + " title=" + pub.getTitle());
			m.put("pub", pub);
			await("publication update check", ref.checkForUpdate());
			System.out.println("STEP publication hasUpdate=" + ref.hasUpdate());
		});
		step("top", () -> {
			CollectionElement top = ((Publication) m.get("pub")).getTopLevelContent();
			Collection c = (Collection) top.getContentElement();
			await("top refresh", c.refresh());
			c = (Collection) top.getContentElement();
			System.out.println("STEP top: " + c + " shell=" + c.isShell() + " layout=" + c.getLayout());
			if (c.getLayout() != null) { await("layout refresh", c.getLayout().refresh()); System.out.println("STEP layout templates " + c.getLayout().getCardTemplates()); }
			await("top elements", started(f.createCollectionLoadElementsOperation(c, null)));
			List<CollectionElement> els = new ArrayList<>(c.getLeadingChunk().getElements());
			System.out.println("STEP top elements: " + els.size());
			for (CollectionElement e : els)
			{
				ContentElement<?> ce = e.getContentElement();
				System.out.println("STEP element " + ce + " " + ce.getClass().getSimpleName());
				m.put(ce.getName(), e);
			}
		});
		step("nested", () -> {
			CollectionElement e = (CollectionElement) m.get("more");
			Collection c = (Collection) e.getContentElement();
			await("more refresh", c.refresh());
			c = (Collection) ((CollectionElement) m.get("more")).getContentElement();
			await("more elements", started(f.createCollectionLoadElementsOperation(c, null)));
			for (CollectionElement x : c.getLeadingChunk().getElements())
			{
				System.out.println("STEP more element " + x.getContentElement());
				m.put("more/" + x.getContentElement().getName(), x);
			}
		});
		for (final String name : new String[] {"welcome", "tour", "more/premium"})
		{
			step(name, () -> {
				CollectionElement e = (CollectionElement) m.get(name);
				Article a = (Article) e.getContentElement();
				await(name + " update+download", started(f.createArticleUpdateAndDownloadOperationList(e.getCollection(), e, a, false)));
				a = (Article) e.getContentElement();
				System.out.println("STEP " + name + " manifest=" + a.getManifest() + " parsed=" + a.isParsed() + " tiles=" + (a.getTiles() == null ? null : a.getTiles().size())
						+ " root=" + a.getRoot());
				if (a.getTiles() != null)
				{
					for (Tile t : a.getTiles())
					{
						await(name + " tile " + t.getIndex(), started(f.createTileDownload(a, t, null)));
					}
				}
				if (a.getRoot() != null) java.nio.file.Files.walk(a.getRoot().toPath()).forEach(p -> System.out.println("  FILE " + p));
			});
		}
		step("search", () -> {
			Publication pub = (Publication) m.get("pub");
			for (String q : new String[] {"welcome", "nothing"})
			{
				com.pelsania.xom.model.vo.CollectionDescriptor d = new com.pelsania.xom.model.vo.CollectionDescriptor();
				d.entityId = "urn:search:" + q; d.isShell = true; d.isSearch = true; d.searchKeyword = q;
				d.selfHref = pub.getLatestVersionHref() + "/search?q=" + q; d.latestVersionHref = d.selfHref;
				Collection c = (Collection) g.get(com.pelsania.xom.model.factory.EntityFactory.class).getOrCreateEntity(d);
				await("search " + q, c.refresh());
			}
		});
		step("entitlement", () -> {
			EntitlementAuthenticationProvider p = g.get(EntitlementAuthenticationProvider.class);
			try { p.authenticate("reader@example.com", "wrong", null); System.out.println("STEP wrong password signed in?!"); }
			catch (Exception e) { System.out.println("STEP wrong password refused: " + e); }
			System.out.println("STEP sign-in: " + p.authenticate("reader@example.com", "sample-password", null) + " token=" + p.getAuthToken());
			EntitlementService es = g.get(EntitlementService.class);
			ContentElement<?> premium = ((CollectionElement) m.get("more/premium")).getContentElement();
			es.refreshEntitlements(premium);
			es.refreshOffers(premium);
			System.out.println("STEP entitled=" + es.isEntitled(premium) + " offers=" + es.getOffers(premium).size());
			Map<String, String> meta = new HashMap<>(); meta.put("collection", "more");
			System.out.println("STEP visibility " + es.getContentVisibility(meta).contentVisibilityMap);
			System.out.println("STEP web sign-in url " + es.getWebAuthenticationBaseURL());
		});
		Thread.sleep(500);
		idle();
		for (ContentServer.Request r : serverRule.server.getRequests())
		{
			System.out.println("REQ " + r.method + " " + r.path + (r.query != null ? "?" + r.query : "") + " -> " + r.status + ("GET".equals(r.method) ? "" : " body=" + r.body));
		}
	}
}
