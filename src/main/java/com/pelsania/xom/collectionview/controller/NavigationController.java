package com.pelsania.xom.collectionview.controller;

import android.net.Uri;

import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.utils.UriUtils;
import com.pelsania.xom.webview.InAppBrowserActivity;

/**
 * Follows links out of content: navto: opens an article or collection of the publication by name,
 * goto: moves within the screen (back, home, next, previous), and web or file links go to the
 * browser.
 */
public class NavigationController
{
	/**
	 * Lookups go through the context on every call, so a controller that is replaced later is
	 * picked up.
	 */
	private final CollectionContext _context;

	public NavigationController(CollectionContext context)
	{
		_context = context;
	}

	/**
	 * navto://[relative/]name[#anchor]: "relative/next" and "relative/previous" move within the
	 * current collection, anything else names the entity to open.
	 */
	public boolean handleNavToUri(Uri uri)
	{
		CollectionViewController cvc = _context.getCollectionViewController();
		if (cvc == null || uri == null)
		{
			return false;
		}
		String name = uri.getHost();
		// Checked before the empty-name test so a "relative" link never opens an entity by that
		// name. A missing or unknown direction returns false.
		if ("relative".equalsIgnoreCase(name))
		{
			String last = uri.getLastPathSegment();
			return last != null && moveRelative(cvc, last);
		}
		if (name == null || name.isEmpty())
		{
			return false;
		}
		DpsLog.d(DpsLogCategory.COLLECTION_VIEW, "navto %s", uri);
		// The fragment is the anchor; it is null when the link has no '#'.
		return cvc.openEntityByName(name, uri.getFragment());
	}

	/**
	 * goto://back, goto://home (or top), goto://next, goto://previous.
	 */
	public boolean handleGoToUri(Uri uri)
	{
		CollectionViewController cvc = _context.getCollectionViewController();
		if (cvc == null || uri == null || uri.getHost() == null)
		{
			return false;
		}
		DpsLog.d(DpsLogCategory.COLLECTION_VIEW, "goto %s", uri);
		String target = uri.getHost().toLowerCase();
		if ("back".equals(target))
		{
			return cvc.navigateBack();
		}
		if ("home".equals(target) || "top".equals(target))
		{
			return cvc.navigateHome();
		}
		// Any host other than back, home or top must be next or previous; anything else returns
		// false.
		return moveRelative(cvc, target);
	}

	private boolean moveRelative(CollectionViewController cvc, String direction)
	{
		if ("next".equalsIgnoreCase(direction))
		{
			// Offsets within the current collection: +1 is the next element and -1 the previous.
			return cvc.openSibling(1);
		}
		if ("previous".equalsIgnoreCase(direction))
		{
			return cvc.openSibling(-1);
		}
		return false;
	}

	/**
	 * Web and file links of the content element: in a new window they open in the in-app browser,
	 * otherwise in the app that views them.
	 */
	public boolean handleUri(ContentElement<?> contentElement, Uri uri, boolean openInNewWindow)
	{
		DpsLog.d(DpsLogCategory.COLLECTION_VIEW, "Opening %s from %s (new window: %b)", uri, DpsLog.getName(contentElement), openInNewWindow);
		// Only http and file links go to the in-app browser. Any other scheme is handed to
		// UriUtils even when a new window is asked for.
		if (openInNewWindow && (UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri)))
		{
			InAppBrowserActivity.start(_context.getActivity(), uri, contentElement);
			return true;
		}
		return UriUtils.handleUri(_context.getActivity(), uri, false);
	}
}
