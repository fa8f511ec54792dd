/*
 * Carries, unchanged, what a collection screen controller needs: the activity, the HUD, the shown
 * element, the publication, the drawer element, the fragment, the download manager and the
 * controller factory. Only the NavigationController is made later, on first request, and it gets
 * this context. getCollectionViewController asks the activity each time, so it returns whichever
 * controller the activity holds at that moment.
 */
package com.pelsania.xom.collectionview;

import com.pelsania.xom.collectionview.controller.CollectionViewController;
import com.pelsania.xom.collectionview.controller.HudViewController;
import com.pelsania.xom.collectionview.controller.NavigationController;
import com.pelsania.xom.collectionview.controller.ViewControllerFactory;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.operation.article.ApplicationDownloadManager;

/**
 * What a controller of the collection screen needs to know about where it is shown: the activity,
 * the HUD, the element being shown, the publication and its top-level (drawer) collection.
 */
public class CollectionContext
{
	private final CollectionActivity _activity;
	private final HudViewController _hudViewController;
	private final CollectionElement _collectionElement;
	private final UnversionedReference<Publication> _publication;
	private final CollectionElement _drawerCollectionElement;
	private final CollectionFragment _fragment;
	private final ApplicationDownloadManager _downloadManager;
	private final ViewControllerFactory _controllerFactory;
	/**
	 * Only passed through; this class just reports it.
	 */
	private final boolean _executingOpenTo;
	/**
	 * Not final because it is made on the first call to getNavigationController.
	 */
	private NavigationController _navigationController = null;

	public CollectionContext(CollectionActivity activity,
							 HudViewController hudViewController,
							 CollectionElement collectionElement,
							 UnversionedReference<Publication> publication,
							 CollectionElement drawerCollectionElement,
							 CollectionFragment fragment,
							 ApplicationDownloadManager downloadManager,
							 ViewControllerFactory controllerFactory,
							 boolean executingOpenTo)
	{
		_activity = activity;
		_hudViewController = hudViewController;
		_collectionElement = collectionElement;
		_publication = publication;
		_drawerCollectionElement = drawerCollectionElement;
		_fragment = fragment;
		_downloadManager = downloadManager;
		_controllerFactory = controllerFactory;
		_executingOpenTo = executingOpenTo;
	}

	public CollectionActivity getActivity()
	{
		return _activity;
	}

	public HudViewController getHudViewController()
	{
		return _hudViewController;
	}

	/**
	 * The element (article or collection) this context shows; may be null.
	 */
	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}

	public UnversionedReference<Publication> getPublication()
	{
		return _publication;
	}

	public CollectionElement getDrawerCollectionElement()
	{
		return _drawerCollectionElement;
	}

	public Collection getDrawerCollection()
	{
		// With no drawer element, there is no drawer collection.
		if (_drawerCollectionElement == null)
		{
			return null;
		}
		ContentElement<?> content = _drawerCollectionElement.getContentElement();
		// Also null when the drawer element's content is not a Collection, for example an article.
		return content instanceof Collection ? (Collection) content : null;
	}

	public CollectionFragment getFragment()
	{
		return _fragment;
	}

	public ApplicationDownloadManager getDownloadManager()
	{
		return _downloadManager;
	}

	public ViewControllerFactory getControllerFactory()
	{
		return _controllerFactory;
	}

	public boolean isExecutingOpenTo()
	{
		return _executingOpenTo;
	}

	public CollectionViewController getCollectionViewController()
	{
		// Read live from the activity: after the activity's load replaces its controller, this
		// returns the new one.
		return _activity.getCollectionViewController();
	}

	/**
	 * Synchronized, so concurrent first calls create just one NavigationController, and every
	 * caller shares it.
	 */
	public synchronized NavigationController getNavigationController()
	{
		if (_navigationController == null)
		{
			_navigationController = new NavigationController(this);
		}
		return _navigationController;
	}
}
