package com.pelsania.xom.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.ContentElement;

/**
 * Hosts InAppBrowserFragment, which reads the "url" extra (and "articleId", whose shared resources
 * it serves from disk) from this activity's intent.
 */
public class InAppBrowserActivity extends AppCompatActivity
{
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_ARTICLE_ID = "articleId";

	/**
	 * Opens the Uri in the in-app browser.
	 * @param context the activity to start from; null uses the current activity, else the application
	 * @param contentElement the element the link comes from; an Article's shared resources are served from disk
	 */
	public static void start(Context context, Uri uri, ContentElement<?> contentElement)
	{
		if (context == null)
		{
			// Falls back to the current activity, then to the application context.
			context = MainApplication.getCurrentActivity() != null ? MainApplication.getCurrentActivity() : MainApplication.getAppContext();
		}
		Intent intent = new Intent(context, InAppBrowserActivity.class);
		intent.putExtra(EXTRA_URL, uri.toString());
		if (contentElement instanceof Article)
		{
			// Only Articles send their id; other elements open without shared resources.
			intent.putExtra(EXTRA_ARTICLE_ID, contentElement.getId());
		}
		// Starting from a non-activity context requires a new task, or startActivity throws.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without a url there is nothing to show, so the activity closes at once.
		if (getIntent().getStringExtra(EXTRA_URL) == null)
		{
			DpsLog.w(DpsLogCategory.WEBVIEW, "In-app browser opened without a url");
			finish();
			return;
		}
		// On recreation the fragment manager restores the fragment; adding another would stack
		// two.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new InAppBrowserFragment()).commit();
		}
	}
}
