/*
 * Lifecycle changes from the delegate drive the work: entering a rendering state hands a
 * LoadPriority to the renderer and asks for an async render. The render's result is posted to the
 * UI thread and kept only if no newer request or cancel happened since. A generation counter,
 * bumped by every request and every cancel, ties each callback to the request that made it, so
 * stale results are released instead of shown. setBitmap owns the one held bitmap, releasing the
 * one it replaces, and reports FULL or NONE through the delegate's ready state.
 */
package com.pelsania.xom.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelsania.xom.articlemodel.Asset;
import com.pelsania.xom.content.delegates.ContentLifecycleDelegate;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.image.RefCountedBitmap;
import com.pelsania.xom.image.RefCountedPdfBitmap;
import com.pelsania.xom.signal.SignalFactory;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;

/**
 * Shows the bitmap a renderer makes of an asset, scaled to the view. It renders while in the
 * lifecycle windows (a viewport view only while in view), drops its bitmap outside them and
 * unloads the renderer on exit. The content is ready (FULL) once a bitmap is shown.
 */
public class AssetView extends View implements IContent
{
	private final Asset _asset;
	private final AbstractRenderer _renderer;
	private final LoadPriority.ContentType _contentType;
	private final ContentLifecycleDelegate _lifecycleDelegate;
	/**
	 * Main-looper handler, so the state changes made by render callbacks run on the UI thread.
	 */
	private final Handler _uiHandler = new Handler(Looper.getMainLooper());
	private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF _dstRect = new RectF();

	private RefCountedBitmap _bitmap = null;
	private ListenableFuture<RefCountedBitmap> _pendingRender = null;
	private LoadPriority _loadPriority = null;
	/**
	 * True while the shown bitmap no longer matches the renderer's viewport or scale (and before
	 * the first render); cleared as a render starts.
	 */
	private boolean _needsRender = true;
	/**
	 * Incremented by each requestRender and each cancelRender; a callback whose captured
	 * generation differs belongs to a superseded request.
	 */
	private int _renderGeneration = 0;

	public AssetView(Activity activity, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory)
	{
		super(activity);
		_asset = asset;
		_renderer = renderer;
		_contentType = contentType;
		_lifecycleDelegate = new ContentLifecycleDelegate(this, signalFactory)
		{
			@Override
			protected void onLifecycleChanged(LifecycleState oldState, LifecycleState newState)
			{
				AssetView.this.onLifecycleChanged(newState);
			}
		};
	}

	public Asset getAsset()
	{
		return _asset;
	}

	public AbstractRenderer getRenderer()
	{
		return _renderer;
	}

	public LoadPriority.ContentType getContentType()
	{
		return _contentType;
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		setLayerType(layerType, null);
		return true;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
	{
		// Four bytes per pixel of the asset's full size, e.g. 1024x768 gives 3,145,728 bytes; zero
		// when the size is unknown or this state does not render.
		if (_asset.size == null || !rendersIn(state))
		{
			return 0;
		}
		return _asset.size.width * _asset.size.height * 4;
	}

	private boolean rendersIn(IContentLifecycle.LifecycleState state)
	{
		// Viewport views render only IN_VIEW; every other type also renders NEAR and FAR.
		if (_contentType == LoadPriority.ContentType.TILE_VIEWPORT)
		{
			return state == IContentLifecycle.LifecycleState.IN_VIEW;
		}
		return state == IContentLifecycle.LifecycleState.IN_VIEW || state == IContentLifecycle.LifecycleState.NEAR
				|| state == IContentLifecycle.LifecycleState.FAR;
	}

	private void onLifecycleChanged(IContentLifecycle.LifecycleState state)
	{
		if (rendersIn(state))
		{
			final LoadPriority priority = new LoadPriority(_contentType, _lifecycleDelegate.getWindowLocation());
			// The renderer hears of a priority only when it changed, e.g. when the tile moved to
			// another window.
			if (!priority.equals(_loadPriority))
			{
				_loadPriority = priority;
				_renderer.setLoadPriority(priority);
			}
			// A shown bitmap that is not stale is kept, so moving between rendering states does
			// not render again.
			if (_bitmap == null || _needsRender)
			{
				requestRender();
			}
		}
		else
		{
			// Leaving the rendering states cancels the render in flight and releases the bitmap,
			// which reports NONE; only EXIT_FAR also unloads the renderer.
			cancelRender();
			setBitmap(null);
			if (state == IContentLifecycle.LifecycleState.EXIT_FAR)
			{
				_renderer.unload();
			}
		}
	}

	/**
	 * For a viewport-scalable renderer: renders the visible frame (in page pixels at the given
	 * zoom) again.
	 */
	public void setViewport(Rect visibleFrame, float anchorScalingFactor, float scalingFactor)
	{
		if (!_renderer.isViewportScalable())
		{
			return;
		}
		_renderer.setScalingFactor(anchorScalingFactor, scalingFactor);
		_renderer.setViewport(visibleFrame);
		_needsRender = true;
		// Outside the rendering states only _needsRender is set, so the render waits for the next
		// change into one.
		if (rendersIn(_lifecycleDelegate.getLifecycleState()))
		{
			// Cancel first, since requestRender ignores calls while a render is pending; the
			// bumped generation also makes the old viewport's result be released.
			cancelRender();
			requestRender();
		}
	}

	private void requestRender()
	{
		// At most one render in flight, and none before a priority was set by a rendering state.
		if (_pendingRender != null || _loadPriority == null)
		{
			return;
		}
		_needsRender = false;
		final int generation = ++_renderGeneration;
		_pendingRender = _renderer.renderAsync(new FutureCallback<RefCountedBitmap>()
		{
			@Override
			public void onSuccess(final RefCountedBitmap result)
			{
				_uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Only the current request clears _pendingRender, so a late callback
						// cannot clear the slot a newer request holds.
						if (generation == _renderGeneration)
						{
							_pendingRender = null;
						}
						if (result == null)
						{
							return;
						}
						// A result from a superseded request, or one arriving after the view left
						// the rendering states, is released rather than shown.
						if (generation == _renderGeneration && rendersIn(_lifecycleDelegate.getLifecycleState()))
						{
							setBitmap(result);
						}
						else
						{
							result.release();
						}
					}
				});
			}

			@Override
			public void onFailure(final Throwable t)
			{
				if (!(t instanceof CancellationException))
				{
					DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "Render failed for %s: %s", _renderer, t);
				}
				_uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (generation == _renderGeneration)
						{
							_pendingRender = null;
						}
					}
				});
			}
		});
	}

	private void cancelRender()
	{
		if (_pendingRender != null)
		{
			// Bumping the generation makes callbacks of the cancelled request, if they still
			// arrive, neither clear a newer pending slot nor show their bitmap.
			_renderGeneration++;
			_renderer.cancel();
			_pendingRender = null;
		}
	}

	private void setBitmap(RefCountedBitmap bitmap)
	{
		// Setting the held bitmap again does not release it; passing null releases the old one.
		if (_bitmap != null && _bitmap != bitmap)
		{
			_bitmap.release();
		}
		_bitmap = bitmap;
		invalidate();
		_lifecycleDelegate.setReadyState(bitmap != null ? IContentLifecycle.ReadyState.FULL : IContentLifecycle.ReadyState.NONE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final Bitmap bitmap = _bitmap == null ? null : _bitmap.getBitmap();
		if (bitmap == null || bitmap.isRecycled())
		{
			return;
		}
		// By default the bitmap is stretched over the whole view.
		_dstRect.set(0, 0, getWidth(), getHeight());
		if (_bitmap instanceof RefCountedPdfBitmap && _asset.size != null && _asset.size.width > 0 && _asset.size.height > 0)
		{
			// A PDF bitmap covers its viewport of the page scaled by its scaling factor.
			final RefCountedPdfBitmap pdfBitmap = (RefCountedPdfBitmap) _bitmap;
			final Rect viewport = pdfBitmap.getViewport();
			if (viewport != null && !viewport.isEmpty() && pdfBitmap.getScalingFactor() > 0)
			{
				// Example: asset 1000x800, scaling factor 2, view 500x400, viewport
				// (400,200)-(1200,1000): sx = 500/2000 = 0.25, sy = 400/1600 = 0.25, so the bitmap
				// is drawn at (100,50)-(300,250).
				final float sx = getWidth() / (_asset.size.width * pdfBitmap.getScalingFactor());
				final float sy = getHeight() / (_asset.size.height * pdfBitmap.getScalingFactor());
				_dstRect.set(viewport.left * sx, viewport.top * sy, viewport.right * sx, viewport.bottom * sy);
			}
		}
		canvas.drawBitmap(bitmap, null, _dstRect, _paint);
	}
}
