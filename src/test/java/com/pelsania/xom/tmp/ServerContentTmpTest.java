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

	static void collect(android.view.View v, List<String> texts)
	{
		if (v.getVisibility() != android.view.View.VISIBLE) return;
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) texts.add(((android.widget.TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), texts);
	}

	interface Step { void run() throws Throwable; }

	static void step(String name, Step s)
	{
		try { s.run(); }
		catch (Throwable t) { System.out.println("STEP " + name + " FAILED: " + t); t.printStackTrace(System.out); }
	}

	ObjectGraph g;
	List<Object> carriers = new ArrayList<>();

	<T> T dep(Class<T> type) throws Exception
	{
		for (Object o : new ArrayList<>(carriers))
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
				for (java.lang.reflect.Field fl : c.getDeclaredFields())
					if (type.isAssignableFrom(fl.getType()) || fl.getType().isAssignableFrom(type) && fl.getType() != Object.class)
					{
						fl.setAccessible(true);
						Object v = fl.get(o);
						if (type.isInstance(v)) { carriers.add(v); return (T) v; }
					}
		throw new IllegalStateException("no " + type);
	}
	Map<String, Object> m = new HashMap<>();

	@Test
	@SuppressWarnings("unchecked")
	public void serves() throws Exception
	{
		g = MainApplication.getApplication().getApplicationGraph();
		carriers.add(MainApplication.getApplication());
		carriers.add(g.get(OperationFactory.class));
		carriers.add(new com.pelsania.xom.preflightview.PreflightProjectsFragment());
		com.pelsania.xom.operation.RefreshEntitlementsOperation reo = new com.pelsania.xom.operation.RefreshEntitlementsOperation(null);
		g.inject(reo);
		carriers.add(reo);
		carriers.add(dep(EntitlementService.class));
		final SettingsService s = dep(SettingsService.class);
		step("config", () -> System.out.println("STEP config: edge=" + s.getDeliveryEndpoint() + " ent=" + s.getEntitlementEndpoint() + " log=" + s.getLoggingEndpoint() + " amas=" + s.getAuthEndpoint()));
		step("preflight", () -> {
			AdobeAuthManager.sharedAuthManager().setUserProfile(new AdobeAuthUserProfile("sample-user", "Sample Reader", "reader@example.com"));
			final PreflightModel pm = dep(PreflightModel.class);
			pm.refreshAccounts();
			until(() -> pm.getAccounts() != null && !pm.getAccounts().isEmpty(), 15000);
			System.out.println("STEP preflight accounts: " + pm.getAccounts().size() + " " + (pm.getAccounts().isEmpty() ? "" : pm.getAccounts().get(0).getTitle() + " projects " + pm.getAccounts().get(0).getPublications()));
		});
		dep(PreferencesService.class).setString("PreflightPublication", "sample-project");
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
			System.out.println("STEP top: " + c + " shell=" + c.isShell());
			com.pelsania.xom.model.Layout layout = dep(com.pelsania.xom.model.factory.EntityFactory.class).find(com.pelsania.xom.model.Layout.class, "/publication/sample-project/layout/grid");
			System.out.println("STEP layout " + layout + " shell=" + (layout == null ? null : layout.isShell()));
			if (layout != null) { await("layout refresh", layout.refresh()); }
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
			final Collection cc = c;
			await("more load more", cc.loadMoreElements(cc.getLeadingChunk(), com.pelsania.xom.signal.collection.ISignalingPagedChunk.LoadMoreOption.NEXT));
			System.out.println("STEP more complete=" + c.getLeadingChunk().isComplete());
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
				if (a.isShell()) await(name + " refresh", a.refresh());
				a = (Article) e.getContentElement();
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
		step("pin", () -> {
			CollectionElement e = (CollectionElement) m.get("more");
			com.pelsania.xom.model.FilteredCollection c = (com.pelsania.xom.model.FilteredCollection) e.getContentElement();
			await("pin more", started(f.createPinCollectionOperationList(e, c)));
			for (com.pelsania.xom.model.FilteredCollection.PinState ps : com.pelsania.xom.model.FilteredCollection.PinState.values()) if (c.isPinStateSet(ps)) System.out.println("STEP pin state " + ps);
		});
		step("search", () -> {
			Publication pub = (Publication) m.get("pub");
			for (String q : new String[] {"welcome", "nothing"})
			{
				com.pelsania.xom.model.vo.CollectionDescriptor d = new com.pelsania.xom.model.vo.CollectionDescriptor();
				d.entityId = "urn:search:" + q; d.isShell = true; d.isSearch = true; d.searchKeyword = q;
				d.selfHref = pub.getLatestVersionHref() + "/search?q=" + q; d.latestVersionHref = d.selfHref;
				Collection c = (Collection) dep(com.pelsania.xom.model.factory.EntityFactory.class).getOrCreateEntity(d);
				await("search " + q, c.refresh());
			}
		});
		step("entitlement", () -> {
			EntitlementAuthenticationProvider p = dep(EntitlementAuthenticationProvider.class);
			try { p.authenticate("reader@example.com", "wrong", null); System.out.println("STEP wrong password signed in?!"); }
			catch (Exception e) { System.out.println("STEP wrong password refused: " + e); }
			System.out.println("STEP sign-in: " + p.authenticate("reader@example.com", "sample-password", null) + " token=" + p.getAuthToken());
			EntitlementService es = dep(EntitlementService.class);
			ContentElement<?> premium = ((CollectionElement) m.get("more/premium")).getContentElement();
			es.refreshEntitlements(premium);
			es.refreshOffers(premium);
			System.out.println("STEP entitled=" + es.isEntitled(premium) + " offers=" + es.getOffers(premium).size());
			Map<String, String> meta = new HashMap<>(); meta.put("collection", "more");
			System.out.println("STEP visibility " + es.getContentVisibility(meta).contentVisibilityMap);
			System.out.println("STEP web sign-in url " + es.getWebAuthenticationBaseURL());
		});
		step("activity", () -> {
			org.robolectric.android.controller.ActivityController<com.pelsania.xom.collectionview.CollectionActivity> ac =
					org.robolectric.Robolectric.buildActivity(com.pelsania.xom.collectionview.CollectionActivity.class).setup();
			int before = serverRule.server.getRequests().size();
			until(() -> false, 8000);
			android.view.View root = ac.get().getWindow().getDecorView();
			root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, 1 << 30), android.view.View.MeasureSpec.makeMeasureSpec(800, 1 << 30));
			root.layout(0, 0, 480, 800);
			until(() -> false, 4000);
			System.out.println("STEP activity requests " + (serverRule.server.getRequests().size() - before));
			List<String> texts = new ArrayList<>();
			collect(root, texts);
			System.out.println("STEP activity texts " + texts);
			ac.pause().stop().destroy();
		});
		Thread.sleep(500);
		idle();
		for (ContentServer.Request r : serverRule.server.getRequests())
		{
			System.out.println("REQ " + r.method + " " + r.path + (r.query != null ? "?" + r.query : "") + " -> " + r.status + ("GET".equals(r.method) ? "" : " body=" + r.body));
		}
	}
}
