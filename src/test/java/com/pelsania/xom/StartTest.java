/*
 * Starts the application under Robolectric and checks that its object graph exists. It then
 * launches PreflightLoginActivity and checks that this makes it the application's current
 * activity. Next it gathers the visible texts of the window's view tree for printing and for the
 * two label checks. Drawing comes after those checks, so a failed check writes no image.
 */
package com.pelsania.xom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsania.xom.preflightview.PreflightLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: the application starts with its graph and the launcher
 * shows its login screen. Prints the screen's visible texts and writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	@Test
	public void launcherShowsTheLoginScreen() throws Exception
	{
		MainApplication application = MainApplication.getApplication();
		assertNotNull(application.getApplicationGraph());

		PreflightLoginActivity activity = Robolectric.setupActivity(PreflightLoginActivity.class);
		// setupActivity takes the activity through create, start and resume, so by this point the
		// application must report it as current.
		assertEquals(activity, MainApplication.getCurrentActivity());

		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		// Only visible views count, so a label hidden by its own or a parent's visibility does not
		// satisfy the checks below.
		collectTexts(root, texts);
		System.out.println("Launcher screen texts: " + texts);
		assertTrue(texts.contains("Sign in"));
		assertTrue(texts.contains("Learn more"));

		// Measuring with EXACTLY specs and laying out at the same bounds gives the tree the
		// bitmap's 480 by 800 size, so draw fills the whole image.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/launcher.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks pre-order, so a parent's text comes before its children's. A view that is INVISIBLE or
	 * GONE cuts off its whole subtree, and empty texts are skipped.
	 */
	private static void collectTexts(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
