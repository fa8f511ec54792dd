package com.pelsania.xom.article;

import android.os.Looper;
import android.webkit.WebView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.collectionview.controller.*;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Tile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleExploreTmpTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	static boolean until(Callable<Boolean> c, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
		{
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (c.call()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void explore() throws Exception
	{
		ActivityController<CollectionActivity> ac = Robolectric.buildActivity(CollectionActivity.class).setup();
		final CollectionActivity a = ac.get();
		final CollectionViewController cvc = a.getCollectionViewController();
		System.out.println("EXP browse " + until(() -> cvc.openEntityByName("welcome", null), 30000));
		final ArticleViewController avc = (ArticleViewController) cvc.getCurrentEntityViewController();
		System.out.println("EXP content " + until(() -> avc.getContentController() != null, 30000));
		until(() -> false, 1000);
		Article art = avc.getArticle();
		System.out.println("EXP welcome parsed=" + art.isParsed() + " manifest=" + art.getManifest() + " root=" + art.getRoot() + " cc=" + avc.getContentController());
		if (art.getRoot() != null) for (String f : art.getRoot().list()) System.out.println("EXP file " + f);
		System.out.println("EXP ready " + (avc.getContentController() != null && avc.getContentController().isReadyToDisplay()));
		System.out.println("EXP tour " + cvc.openEntityByName("tour", null));
		final ArticleViewController tvc = (ArticleViewController) cvc.getCurrentEntityViewController();
		System.out.println("EXP tcontent " + until(() -> tvc.getContentController() != null, 30000));
		until(() -> false, 3000);
		Article t = tvc.getArticle();
		System.out.println("EXP tour parsed=" + t.isParsed() + " tiles=" + t.getTiles().size() + " overlays=" + t.getOverlays() + " cc=" + tvc.getContentController());
		for (Tile tile : t.getTiles()) System.out.println("EXP tile " + tile.getIndex() + " installed=" + tile.isInstalled() + " data=" + tile.getTileData());
		if (t.getRoot() != null) for (String f : t.getRoot().list()) System.out.println("EXP tfile " + f);
		System.out.println("EXP tready " + (tvc.getContentController() != null && tvc.getContentController().isReadyToDisplay()));
		ac.pause().stop().destroy();
	}
}
