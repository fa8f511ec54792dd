/*
 * Hosts the collection content in a FrameLayout root. The content view may be set before or after
 * the root exists, so it is attached both from setContentView and from onCreateView. The resume,
 * pause and destroy signals fire with a null payload after the matching super call.
 */
package com.pelsania.xom.collectionview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;

import javax.inject.Inject;

/**
 * Hosts the collection view inside the activity's container and tells the content when it is
 * resumed, paused and destroyed.
 */
public class CollectionFragment extends Fragment
{
	/**
	 * Field injection runs first in the constructor, because createSignal needs _signalFactory.
	 */
	@Inject SignalFactory _signalFactory;

	private final SignalFactory.SignalImpl<Void> _resumedSignal;
	private final SignalFactory.SignalImpl<Void> _pausedSignal;
	private final SignalFactory.SignalImpl<Void> _destroyedSignal;

	/**
	 * Null while the fragment has no view; setContentView then only stores the content.
	 */
	private FrameLayout _root = null;
	private View _contentView = null;

	public CollectionFragment()
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_resumedSignal = _signalFactory.createSignal();
		_pausedSignal = _signalFactory.createSignal();
		_destroyedSignal = _signalFactory.createSignal();
	}

	public Signal<Void> getResumedSignal()
	{
		return _resumedSignal;
	}

	public Signal<Void> getPausedSignal()
	{
		return _pausedSignal;
	}

	public Signal<Void> getDestroyedSignal()
	{
		return _destroyedSignal;
	}

	/**
	 * Sets the view the fragment shows; it may be called before the fragment has its own view.
	 */
	public void setContentView(View view)
	{
		_contentView = view;
		if (_root != null)
		{
			attachContent();
		}
	}

	private void attachContent()
	{
		// Clears the previous content, so the root holds at most one child.
		_root.removeAllViews();
		if (_contentView != null)
		{
			// A view can have only one parent, and addView throws if it still has one, for example
			// an old root.
			if (_contentView.getParent() instanceof ViewGroup)
			{
				((ViewGroup) _contentView.getParent()).removeView(_contentView);
			}
			_root.addView(_contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A new root each time the view is created; the stored content moves into it.
		_root = new FrameLayout(inflater.getContext());
		attachContent();
		return _root;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		_resumedSignal.dispatch(null);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		_pausedSignal.dispatch(null);
	}

	@Override
	public void onDestroyView()
	{
		if (_root != null)
		{
			// Detaching the content lets it go into the next root; with the root null,
			// setContentView only stores the view.
			_root.removeAllViews();
			_root = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// Dispatched after super.onDestroy, once the fragment itself has finished destroying.
		super.onDestroy();
		_destroyedSignal.dispatch(null);
	}
}
