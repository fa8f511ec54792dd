package com.pelsania.xom.utils;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelsania.xom.operation.article.ApplicationDownloadManager;

/**
 * Shows images through Glide in views that the ApplicationDownloadManager counts as pending (which
 * holds prefetch back) while they load.
 */
public final class GlideUtils
{
	private GlideUtils()
	{
	}

	/**
	 * Loads the image (a url or a file) into the view, or hides the view when there is none. The view
	 * is pending from here until the image is shown or has failed. Loads go through the application's
	 * request manager, which no screen's lifecycle cancels, so each one ends and unregisters its view.
	 */
	public static void showImage(final ImageView view, Object image, final ApplicationDownloadManager downloadManager)
	{
		// Cancels any earlier load into this view before the view is registered again or
		// unregistered.
		Glide.clear(view);
		if (image == null)
		{
			// The view may still be registered from an earlier load that was just cleared.
			downloadManager.unregisterPendingGlideView(view);
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		downloadManager.registerPendingGlideView(view);
		Glide.with(view.getContext().getApplicationContext()).load(image).listener(new RequestListener<Object, GlideDrawable>()
		{
			@Override
			public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource)
			{
				downloadManager.unregisterPendingGlideView(view);
				// Returning false lets Glide go on and handle the failure on the view as usual.
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource)
			{
				downloadManager.unregisterPendingGlideView(view);
				// Returning false lets Glide set the drawable on the view itself.
				return false;
			}
		}).into(view);
	}
}
