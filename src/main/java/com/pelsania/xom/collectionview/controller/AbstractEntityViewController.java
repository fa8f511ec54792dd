package com.pelsania.xom.collectionview.controller;

import android.view.View;

import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.model.joins.CollectionElement;

/**
 * Base of the controllers that show one element of a collection: an article or a collection.
 */
public abstract class AbstractEntityViewController
{
	protected final CollectionContext _context;
	protected final CollectionElement _collectionElement;
	/**
	 * Not final: setDistanceFromCurrentCollectionElement updates it as the focus moves.
	 */
	protected int _distanceFromCurrentCollectionElement;

	protected AbstractEntityViewController(CollectionContext context,
										   CollectionElement collectionElement,
										   int distanceFromCurrentCollectionElement,
										   int elementNavigatorIndex)
	{
		_context = context;
		_collectionElement = collectionElement;
		_distanceFromCurrentCollectionElement = distanceFromCurrentCollectionElement;
	}

	public CollectionContext getContext()
	{
		return _context;
	}

	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}

	/** The view this controller shows. */
	public abstract View getView();

	/** Loads the content and fills the view; called once the view is on screen. */
	public abstract void load();

	/** 0 when this element has the focus. */
	public void setDistanceFromCurrentCollectionElement(int distance)
	{
		// The base class only stores the value. ArticleViewController also passes it to its
		// content controller.
		_distanceFromCurrentCollectionElement = distance;
	}

	/** The title the HUD shows for this element. */
	public String getTitle()
	{
		// Null when the element has no content element.
		return _collectionElement.getContentElement() != null ? _collectionElement.getContentElement().getTitle() : null;
	}

	/** Releases what the controller holds; the view is no longer used. */
	public abstract void destroy();
}
