/*
 * Everything happens on the first setContentLifecycle call. It builds one FixedLayoutTileHelper
 * per tile of the article, plus a holder FrameLayout per tile with an empty overlay layer. It then
 * asks for a download of each tile whose installation state is NONE. showInstalledTiles puts up
 * the views of installed tiles, adds or drops overlays, and passes the controller's lifecycle
 * state on to every shown view. It runs after each lifecycle update, after the memory manager
 * invalidates its windows, and after a change of focus distance. Readiness comes from a
 * ContentReadyHandler, which is rebuilt whenever a view or overlay set changes. EXIT_FAR or
 * unloadController tears everything down, and the next lifecycle call rebuilds it.
 */
package com.pelsania.xom.collectionview.controller;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.analytics.ArticleEvents;
import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.articlemodel.TileData;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.content.ContentFactory;
import com.pelsania.xom.content.ContentReadyHandler;
import com.pelsania.xom.content.CrossfadeView;
import com.pelsania.xom.content.IContent;
import com.pelsania.xom.content.MemoryManager;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.content.overlays.IOverlayView;
import com.pelsania.xom.content.overlays.OverlayView;
import com.pelsania.xom.content.overlays.binding.OverlayBindingActionService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.article.CollectionDownloadManager;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows a fixed-layout article: its tiles one below the other, each downloaded on demand through
 * FixedLayoutTileHelper and shown through ContentFactory once installed. While the page is in view
 * (and the focused article) each shown tile also shows its overlays above it, in a layer in article
 * units scaled like the tile.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController
		implements MemoryManager.LifecycleWindowListener
{
	@Inject ContentFactory _contentFactory;
	@Inject MemoryManager _memoryManager;
	@Inject ThreadUtils _threadUtils;

	private final CollectionElement _collectionElement;
	private final Article _article;
	/**
	 * Zero marks the focused article. Together with IN_VIEW it is the only case where overlays are
	 * shown.
	 */
	private int _distanceFromFocusArticle;
	private final boolean _visibleToUser;
	private final CollectionEvents _collectionEvents;
	private final ArticleEvents _articleEvents;

	private final ScrollView _scrollView;
	private final LinearLayout _tileContainer;
	/**
	 * These three lists and the children of _tileContainer run in parallel: index i is tile i of
	 * the article in each. A null in _tileViews means the tile is not shown yet.
	 */
	private final List<FixedLayoutTileHelper> _tileHelpers = new ArrayList<>();
	private final List<CrossfadeView> _tileViews = new ArrayList<>();
	private final List<List<IOverlayView>> _overlayViews = new ArrayList<>();
	private final OverlayBindingActionService _bindings;
	/**
	 * Created on the first createTileHelpers and registered with the context's download manager.
	 * It is removed and nulled again in unloadController.
	 */
	private CollectionDownloadManager _downloadManager = null;
	private ContentReadyHandler _contentReadyHandler = null;
	/**
	 * The state and location from the last non-EXIT_FAR setContentLifecycle call. applyLifecycle
	 * replays them to every shown tile and overlay.
	 */
	private IContentLifecycle.LifecycleState _state = IContentLifecycle.LifecycleState.OUTSIDE;
	private WindowLocation _location = WindowLocation.IN_VIEW;

	public FixedLayoutArticleContentViewController(CollectionContext context,
												   CollectionElement collectionElement,
												   int distanceFromFocusArticle,
												   boolean visibleToUser,
												   SignalFactory signalFactory,
												   CollectionEvents collectionEvents,
												   ArticleEvents articleEvents)
	{
		super(context, signalFactory);
		// Injection must run before the constructor uses _memoryManager below.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_collectionElement = collectionElement;
		// The cast assumes the element's content is an Article; any other content throws a
		// ClassCastException here.
		_article = (Article) collectionElement.getContentElement();
		_distanceFromFocusArticle = distanceFromFocusArticle;
		_visibleToUser = visibleToUser;
		_collectionEvents = collectionEvents;
		_articleEvents = articleEvents;

		_scrollView = new ScrollView(context.getActivity());
		_tileContainer = new LinearLayout(context.getActivity());
		_tileContainer.setOrientation(LinearLayout.VERTICAL);
		// WRAP_CONTENT height lets the container grow to the sum of the stacked tile heights, so
		// the ScrollView can scroll over them.
		_scrollView.addView(_tileContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		_bindings = context.getControllerFactory().createOverlayBindingActionService(context.getFragment());
		// unloadController removes this listener again.
		_memoryManager.addLifecycleWindowListener(this);
		// An article built already focused reports its open and view events at once, without
		// waiting for setDistanceFromFocusArticle.
		if (_distanceFromFocusArticle == 0)
		{
			onFocus();
		}
	}

	@Override
	public View getView()
	{
		return _scrollView;
	}

	/**
	 * Tiles take the full width; their height keeps the article's aspect ratio.
	 */
	@Override
	public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex)
	{
		super.setMaxDimensions(maxDimensions, viewableElementIndex);
		// Both bounds are needed because tile holders exist only after createTileHelpers. Before
		// that the loop does nothing.
		for (int i = 0; i < _tileContainer.getChildCount() && i < _tileHelpers.size(); i++)
		{
			_tileContainer.getChildAt(i).setLayoutParams(tileLayoutParams(_tileHelpers.get(i).tile));
			scaleOverlayLayer(i);
		}
	}

	/**
	 * The tile's overlay layer (its top child) is in article units, scaled to the tile's width.
	 */
	private FrameLayout scaleOverlayLayer(int index)
	{
		ViewGroup holder = (ViewGroup) _tileContainer.getChildAt(index);
		// The layer is the last child because createTileHelpers adds it first and each tile view
		// is inserted at index 0, below it.
		FrameLayout layer = (FrameLayout) holder.getChildAt(holder.getChildCount() - 1);
		Dimension size = _article.getDimensions();
		// Example: max width 1080 over an article width of 768 gives a scale of 1.40625. An
		// unknown size or a width of zero or less keeps the scale at 1.
		float scale = _maxDimensions == null || size == null || size.width <= 0 ? 1f : (float) _maxDimensions.width / size.width;
		layer.setScaleX(scale);
		layer.setScaleY(scale);
		return layer;
	}

	/**
	 * A tile takes the full width; its height is its share of the article canvas (the tiles are
	 * stacked downwards in article coordinates), scaled like the width.
	 */
	private LinearLayout.LayoutParams tileLayoutParams(Tile tile)
	{
		Dimension size = _article.getDimensions();
		TileData data = tile.getTileData();
		if (_maxDimensions == null || size == null || size.width <= 0 || data == null || data.bounds == null || data.bounds.isEmpty())
		{
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Example: a tile 1024 units tall, max width 1080 and article width 768 give round(1024 ×
		// 1080 / 768) = 1440 pixels.
		int height = Math.round((float) data.bounds.height() * _maxDimensions.width / size.width);
		return new LinearLayout.LayoutParams(_maxDimensions.width, height);
	}

	@Override
	public boolean addMemoryEstimate(WindowLocation location)
	{
		return true;
	}

	/**
	 * Each tile takes one vertical slice of the window.
	 */
	@Override
	public void updateWindowSize(WindowSize maxSize)
	{
		// Before the helpers exist, the article's tile count is used. At least one slice is taken,
		// even for an article with no tiles, and the loop stops as soon as the window has no slice
		// left.
		int tiles = Math.max(1, _tileHelpers.isEmpty() ? _article.getTiles().size() : _tileHelpers.size());
		for (int i = 0; i < tiles; i++)
		{
			if (!maxSize.consumeVerticalSlice())
			{
				break;
			}
		}
	}

	@Override
	public void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state)
	{
		// EXIT_FAR unloads and returns without storing the state, so _state keeps its last value.
		if (state == IContentLifecycle.LifecycleState.EXIT_FAR)
		{
			unloadController();
			return;
		}
		_location = location;
		_state = state;
		if (_tileHelpers.isEmpty())
		{
			// On this first pass every tile view is still null, so updateReadyHandler only marks
			// the page not ready.
			createTileHelpers();
			updateReadyHandler();
		}
		for (int i = 0; i < _tileHelpers.size(); i++)
		{
			FixedLayoutTileHelper helper = _tileHelpers.get(i);
			// Only tiles not yet being installed are requested. The request carries the tile's
			// index.
			if (helper.getInstallationState() == FixedLayoutTileHelper.TileInstallationState.NONE)
			{
				helper.requestTileDownload(i);
			}
		}
		showInstalledTiles();
	}

	private void createTileHelpers()
	{
		if (_downloadManager == null)
		{
			ViewControllerFactory factory = _context.getControllerFactory();
			CollectionScrollPositionManager positions = factory.createCollectionScrollPositionManager(_collectionElement,
					_collectionElement.getCollection(), CollectionScrollPositionManager.ScrollPositionManagerMode.ARTICLE, false);
			_downloadManager = factory.createCollectionDownloadManager(_collectionElement, positions);
			// The shown article's tile downloads take the focus: pinning and prefetch wait for them
			_context.getDownloadManager().addFragmentDownloadManager(_downloadManager);
		}
		for (Tile tile : _article.getTiles())
		{
			_tileHelpers.add(new FixedLayoutTileHelper(_collectionElement, _article, tile, _downloadManager, _memoryManager));
			_tileViews.add(null);
			_overlayViews.add(new ArrayList<IOverlayView>());
			FrameLayout holder = new FrameLayout(_context.getActivity());
			FrameLayout layer = new FrameLayout(_context.getActivity());
			// The pivot at the top left makes the scaled layer grow from the tile's corner, where
			// the overlays' article-unit offsets start.
			layer.setPivotX(0);
			layer.setPivotY(0);
			Rect bounds = tile.getTileData() == null ? null : tile.getTileData().bounds;
			// The layer is laid out with the same OverlayView.layoutParams as the overlays, using
			// the tile's own top left as origin. A tile without bounds passes null and 0, 0.
			holder.addView(layer, OverlayView.layoutParams(bounds, bounds == null ? 0 : bounds.left, bounds == null ? 0 : bounds.top));
			_tileContainer.addView(holder, tileLayoutParams(tile));
			// Scaled at once so the new layer matches whatever _maxDimensions already holds.
			scaleOverlayLayer(_tileContainer.getChildCount() - 1);
		}
	}

	/**
	 * Puts up the view of every tile that is installed and not shown yet, shows or drops the
	 * overlays of the shown tiles as the page is in view or not, and moves every shown tile and
	 * overlay to the controller's lifecycle state.
	 */
	private void showInstalledTiles()
	{
		boolean added = false;
		for (int i = 0; i < _tileHelpers.size(); i++)
		{
			FixedLayoutTileHelper helper = _tileHelpers.get(i);
			CrossfadeView view = _tileViews.get(i);
			if (view == null && helper.getInstallationState() == FixedLayoutTileHelper.TileInstallationState.INSTALLED)
			{
				view = _contentFactory.contentForTile(_article, helper.tile, _context.getActivity());
				if (view == null)
				{
					// A null view leaves the slot empty; the next pass tries again, and the page
					// stays not ready meanwhile.
					continue;
				}
				_tileViews.set(i, view);
				// A new tile starts at TILE_ASSETS_ONLY, so updateOverlays can add its overlays in
				// this same pass.
				helper.setLoadState(FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_ONLY);
				((ViewGroup) _tileContainer.getChildAt(i)).addView(view.getView(), 0,
						new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				added = true;
			}
			if (view != null)
			{
				// Overlay changes count as additions too, so new overlays join the ready check.
				added |= updateOverlays(i);
				applyLifecycle(view);
				for (IOverlayView overlay : _overlayViews.get(i))
				{
					applyLifecycle(overlay);
				}
			}
		}
		if (added)
		{
			updateReadyHandler();
		}
	}

	private boolean isInView()
	{
		// Overlays belong only to the focused article while it is in view. A neighbour in view at
		// a non-zero distance gets none.
		return _state == IContentLifecycle.LifecycleState.IN_VIEW && _distanceFromFocusArticle == 0;
	}

	/**
	 * In view, a tile with only its assets moves to TILE_ASSETS_AND_OVERLAYS and shows the overlays
	 * whose top left corner lies on it; out of view it drops them.
	 *
	 * @return true when the tile's overlays changed
	 */
	private boolean updateOverlays(int index)
	{
		FixedLayoutTileHelper helper = _tileHelpers.get(index);
		List<IOverlayView> views = _overlayViews.get(index);
		// The layer is rescaled on every call so it follows the current max width.
		FrameLayout layer = scaleOverlayLayer(index);
		Rect tileBounds = helper.tile.getTileData() == null ? null : helper.tile.getTileData().bounds;
		if (isInView() && helper.getLoadState() == FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_ONLY)
		{
			for (Overlay overlay : _article.getOverlays())
			{
				// Rect.contains includes the left and top edges but not the right and bottom ones.
				// An overlay whose top lies exactly on the border between two stacked tiles
				// therefore goes to the lower tile.
				if (overlay.bounds != null && tileBounds != null && tileBounds.contains(overlay.bounds.left, overlay.bounds.top))
				{
					IOverlayView view = _contentFactory.contentForOverlay(_context, _collectionElement, _bindings, overlay);
					if (view != null)
					{
						views.add(view);
						layer.addView(view.getView(), OverlayView.layoutParams(overlay.bounds, tileBounds.left, tileBounds.top));
					}
				}
			}
			// The state moves on even when no overlay matched, so the overlay scan does not repeat
			// on every pass.
			helper.setLoadState(FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS);
			return true;
		}
		// Leaving view (or focus) removes the overlays, and the tile goes back to
		// TILE_ASSETS_ONLY, ready to add them again later.
		if (!isInView() && helper.getLoadState() == FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS)
		{
			dropOverlays(index);
			helper.setLoadState(FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_ONLY);
			return true;
		}
		return false;
	}

	private void dropOverlays(int index)
	{
		for (IOverlayView view : _overlayViews.get(index))
		{
			// Each overlay gets onExitFar before its view is taken off the layer.
			view.getLifecycleDelegate().onExitFar();
		}
		_overlayViews.get(index).clear();
		scaleOverlayLayer(index).removeAllViews();
	}

	/**
	 * The page is ready once every tile has its view and all of them, with the overlays shown, are
	 * fully rendered.
	 */
	private void updateReadyHandler()
	{
		if (_contentReadyHandler != null)
		{
			// The old handler is disabled so it can no longer call setReadyToDisplay after being
			// replaced.
			_contentReadyHandler.setEnabled(false);
			_contentReadyHandler = null;
		}
		List<IContent> contents = new ArrayList<>();
		for (CrossfadeView view : _tileViews)
		{
			if (view == null)
			{
				// A single tile without a view keeps the page not ready, and no handler is made.
				setReadyToDisplay(false);
				return;
			}
			contents.add(view);
		}
		for (List<IOverlayView> overlays : _overlayViews)
		{
			contents.addAll(overlays);
		}
		// The page becomes ready once every listed content reaches ReadyState.FULL. The listener
		// turns readiness on and off as the handler reports.
		_contentReadyHandler = new ContentReadyHandler(this, contents, _readyListener, IContentLifecycle.ReadyState.FULL, _threadUtils);
	}

	private final ContentReadyHandler.ContentReadyListener _readyListener = new ContentReadyHandler.ContentReadyListener()
	{
		@Override
		public void onShowContent(Object key)
		{
			setReadyToDisplay(true);
		}

		@Override
		public void onHideContent(Object key)
		{
			setReadyToDisplay(false);
		}
	};

	private void applyLifecycle(IContent content)
	{
		IContentLifecycle lifecycle = content.getLifecycleDelegate();
		// OUTSIDE, and any state not matched above, calls onOutside.
		switch (_state)
		{
			case IN_VIEW:
				lifecycle.onInView();
				break;
			case NEAR:
				lifecycle.onNear(_location.getDistanceFromInView(), _location);
				break;
			case FAR:
				lifecycle.onFar(_location.getDistanceFromInView(), _location);
				break;
			default:
				lifecycle.onOutside();
				break;
		}
	}

	@Override
	public void onLifecycleWindowsInvalidated()
	{
		// Nothing is shown before the first setContentLifecycle has built the helpers.
		if (!_tileHelpers.isEmpty())
		{
			showInstalledTiles();
		}
	}

	@Override
	public void unloadController()
	{
		_memoryManager.removeLifecycleWindowListener(this);
		_collectionElement.backgroundPersist();
		for (int i = 0; i < _tileHelpers.size(); i++)
		{
			_tileHelpers.get(i).cancelTileDownload();
			_tileHelpers.get(i).setLoadState(FixedLayoutTileHelper.TileLoadState.NONE);
			CrossfadeView view = _tileViews.get(i);
			if (view != null)
			{
				view.getLifecycleDelegate().onExitFar();
			}
			// Called for every tile, shown or not. A tile without overlays just has an empty layer
			// cleared.
			dropOverlays(i);
		}
		if (_contentReadyHandler != null)
		{
			_contentReadyHandler.setEnabled(false);
			_contentReadyHandler = null;
		}
		if (_downloadManager != null)
		{
			_context.getDownloadManager().removeFragmentDownloadManager(_downloadManager);
			_downloadManager = null;
		}
		// With the lists and the container emptied together, the next setContentLifecycle rebuilds
		// everything with the indices aligned again.
		_tileHelpers.clear();
		_tileViews.clear();
		_overlayViews.clear();
		_tileContainer.removeAllViews();
		setReadyToDisplay(false);
	}

	@Override
	public void setImmediateVisibility(boolean isImmediate)
	{
		// Tiles appear as soon as they are rendered; there is no transition to skip.
	}

	@Override
	public void setContentScaleToDefault()
	{
		// Resets the scroll to the first tile.
		_scrollView.scrollTo(0, 0);
	}

	@Override
	public void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean inAnimation)
	{
		// Losing focus persists the element. Gaining focus from any other distance tracks the open
		// and view events.
		if (_distanceFromFocusArticle == 0 && distanceFromFocusArticle != 0)
		{
			_collectionElement.backgroundPersist();
		}
		else if (_distanceFromFocusArticle != distanceFromFocusArticle && distanceFromFocusArticle == 0)
		{
			onFocus();
		}
		_distanceFromFocusArticle = distanceFromFocusArticle;
		if (!_tileHelpers.isEmpty())
		{
			// Rerun so overlays appear or drop as focus changes.
			showInstalledTiles();
		}
	}

	private void onFocus()
	{
		// The collection open is tracked only when the context has a parent element. The article
		// view is always tracked.
		CollectionElement parent = _context.getCollectionElement();
		if (parent != null)
		{
			_collectionEvents.trackOpen(parent, _context);
		}
		_articleEvents.trackView(_collectionElement);
	}

	@Override
	public void onLifecycleUpdateStarting()
	{
		// Nothing is gathered between lifecycle passes.
	}
}
