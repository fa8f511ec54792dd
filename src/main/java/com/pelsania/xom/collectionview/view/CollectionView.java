package com.pelsania.xom.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelsania.xom.R;

/**
 * The collection fragment's layout: the shown entity (browse page or article) and, above it,
 * overlays such as the splash screen and the update pill.
 */
public class CollectionView extends FrameLayout
{
	private FrameLayout _entityContainer;

	public CollectionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// This is set only after inflation finished, and the entity methods below all use it.
		_entityContainer = (FrameLayout) findViewById(R.id.collectionEntityContainer);
	}

	/**
	 * Shows the view in front of the entities shown before, which stay (hidden) behind it.
	 */
	public void showEntityView(View view)
	{
		// A view already in the container is only shown again. A view in another parent is
		// detached first, because a view can have only one parent.
		if (view.getParent() != _entityContainer)
		{
			if (view.getParent() instanceof ViewGroup)
			{
				((ViewGroup) view.getParent()).removeView(view);
			}
			_entityContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Every other entity is hidden (GONE, so it takes no space in layout) but stays attached,
		// so showing it again needs no rebuild.
		for (int i = 0; i < _entityContainer.getChildCount(); i++)
		{
			View child = _entityContainer.getChildAt(i);
			child.setVisibility(child == view ? View.VISIBLE : View.GONE);
		}
		// This moves the view to the last child slot, so it also draws on top.
		view.bringToFront();
	}

	public void removeEntityView(View view)
	{
		_entityContainer.removeView(view);
	}

	/** Puts the view above the entities, with its own layout params when it has them. */
	public void showOverlay(View view)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Only FrameLayout params are kept; any other params are replaced by full-size ones.
		addView(view, params instanceof LayoutParams ? params :
				new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void removeOverlay(View view)
	{
		removeView(view);
	}
}
