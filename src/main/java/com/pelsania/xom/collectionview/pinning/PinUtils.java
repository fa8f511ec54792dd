package com.pelsania.xom.collectionview.pinning;

import android.app.NotificationManager;
import android.content.Context;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.ViewerExceptionCode;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.operation.exceptions.DistributionException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Small helpers of pinning: which errors leave a pin to be resumed later, and the download
 * notification of a pinned collection.
 */
@Singleton
public class PinUtils
{
	/** Notification id of a collection's download notification; the collection id is its tag. */
	public static final int PIN_NOTIFICATION_ID = 0x50494e;

	@Inject
	public PinUtils()
	{
	}

	/**
	 * A temporary error (a lost network) is recoverable: the pin stays in progress and resumes
	 * later. Any other delivery error sets the collection pinned with error.
	 */
	public boolean isRecoverableException(DistributionException exception)
	{
		ViewerExceptionCode code = exception.getErrorCode();
		// An error without a code counts as not recoverable.
		return code != null && code.isTemporary();
	}

	/**
	 * Removes the collection's download notification, if one is shown.
	 */
	public void dismissSwipeableDownloadNotification(FilteredCollection collection)
	{
		Context context = MainApplication.getAppContext();
		// Without an app context or a collection there is nothing to cancel.
		if (context == null || collection == null)
		{
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null)
		{
			manager.cancel(collection.getId(), PIN_NOTIFICATION_ID);
		}
	}
}
