package com.pelsania.xom.tmp;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.stubs.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerUiTmpTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	@Test
	public void collectionScreen() throws Exception
	{
		AdobeAuthManager.sharedAuthManager().setUserProfile(new AdobeAuthUserProfile("sample-user", "Sample Reader", "reader@example.com"));
		MainApplication.getAppContext().getSharedPreferences("x", 0);
		ServerContentTmpTest t = new ServerContentTmpTest();
		t.g = MainApplication.getApplication().getApplicationGraph();
		t.carriers.add(new com.pelsania.xom.preflightview.PreflightProjectsFragment());
		t.dep(com.pelsania.xom.utils.PreferencesService.class).setString("PreflightPublication", "sample-project");
		org.robolectric.android.controller.ActivityController<com.pelsania.xom.collectionview.CollectionActivity> ac =
				org.robolectric.Robolectric.buildActivity(com.pelsania.xom.collectionview.CollectionActivity.class).setup();
		android.view.View root = ac.get().getWindow().getDecorView();
		for (int i = 0; i < 3; i++)
		{
			ServerContentTmpTest.until(() -> false, 4000);
			root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, 1 << 30), android.view.View.MeasureSpec.makeMeasureSpec(800, 1 << 30));
			root.layout(0, 0, 480, 800);
		}
		List<String> texts = new ArrayList<>();
		ServerContentTmpTest.collect(root, texts);
		System.out.println("STEP ui texts " + texts.toString().replace('\n', ' '));
		ac.pause().stop().destroy();
		for (ContentServer.Request r : serverRule.server.getRequests())
		{
			System.out.println("REQ " + r.method + " " + r.path + (r.query != null ? "?" + r.query : "") + " -> " + r.status + ("GET".equals(r.method) ? "" : " body=" + r.body));
		}
	}
}
