package com.pelsania.xom.collectionview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The root of the collection screen: the content with its toolbar, and the start drawer.
 */
public class CollectionDrawerLayout extends DrawerLayout
{
	/**
	 * The three constructors match DrawerLayout's, so this layout can be built from code or
	 * inflated from XML, with or without a style.
	 */
	public CollectionDrawerLayout(Context context)
	{
		super(context);
	}

	public CollectionDrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CollectionDrawerLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
