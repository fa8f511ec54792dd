package com.pelsania.xom.content.overlays;

import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.analytics.OverlayTracker;
import com.pelsania.xom.articlemodel.Asset;
import com.pelsania.xom.articlemodel.ButtonOverlay;
import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.articlemodel.HyperlinkOverlay;
import com.pelsania.xom.articlemodel.ImageOverlay;
import com.pelsania.xom.articlemodel.ImagePanOverlay;
import com.pelsania.xom.articlemodel.ImageSequenceOverlay;
import com.pelsania.xom.articlemodel.Overlay;
import com.pelsania.xom.articlemodel.OverlayEvent;
import com.pelsania.xom.articlemodel.PdfAsset;
import com.pelsania.xom.articlemodel.RasterAsset;
import com.pelsania.xom.articlemodel.ScalingBehavior;
import com.pelsania.xom.articlemodel.ScrollableFrameOverlay;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.collectionview.controller.NavigationController;
import com.pelsania.xom.content.AbstractRenderer;
import com.pelsania.xom.content.AssetView;
import com.pelsania.xom.content.ContentFactory;
import com.pelsania.xom.content.ContentReadyHandler;
import com.pelsania.xom.content.IContent;
import com.pelsania.xom.content.LoadPriority;
import com.pelsania.xom.content.RendererFactory;
import com.pelsania.xom.content.ScrollView2D;
import com.pelsania.xom.content.delegates.ContentLifecycleDelegate;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.content.overlays.binding.OverlayBindingActionService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.UriUtils;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.factories.ScrollerFactory;
import com.pelsania.xom.utils.factories.ViewFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows one overlay of a fixed-layout page within its bounds (article units; the page scales the
 * layer that holds it). Image, hyperlink and button show their image; an image sequence shows one
 * frame at a time and steps on a horizontal drag; an image pan and a scrollable frame hold their
 * image or child overlays in a ScrollView2D. A tap on a hyperlink or button opens its URL and fires
 * its tap events. The lifecycle calls go on to the images and children; the overlay is ready once
 * all of them are.
 */
public class OverlayView extends FrameLayout implements IOverlayView
{
	@Inject ContentFactory _contentFactory;
	@Inject RendererFactory _rendererFactory;
	@Inject SignalFactory _signalFactory;
	@Inject ThreadUtils _threadUtils;
	@Inject ViewFactory _viewFactory;
	@Inject ScrollerFactory _scrollerFactory;

	protected final Overlay _overlay;
	protected final CollectionContext _context;
	protected final CollectionElement _element;
	protected final Article _article;
	protected final OverlayBindingActionService _bindings;
	protected final OverlayTracker _tracker;
	/** The images and child overlays shown. */
	protected final List<IContent> _contents = new ArrayList<>();
	private final ContentLifecycleDelegate _lifecycleDelegate;
	private ContentReadyHandler _readyHandler = null;
	private int _frame = 0;
	private float _dragStartX;
	private int _dragStartFrame;

	public OverlayView(CollectionContext context, CollectionElement element, OverlayBindingActionService bindings, Overlay overlay)
	{
		super(context.getActivity());
		// Injection must come first: the delegate below needs _signalFactory.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_overlay = overlay;
		_context = context;
		_element = element;
		_article = (Article) element.getContentElement();
		_bindings = bindings;
		_tracker = new OverlayTracker(overlay, _article, context.getCollectionElement());
		// Forwards only the new state, to the overridable onLifecycleChanged(state).
		_lifecycleDelegate = new ContentLifecycleDelegate(this, _signalFactory)
		{
			@Override
			protected void onLifecycleChanged(LifecycleState oldState, LifecycleState newState)
			{
				OverlayView.this.onLifecycleChanged(newState);
			}
		};

		if (overlay instanceof ImageOverlay)
		{
			addAsset(((ImageOverlay) overlay).asset, this);
		}
		else if (overlay instanceof HyperlinkOverlay && ((HyperlinkOverlay) overlay).upStateAssetSource != null)
		{
			String source = ((HyperlinkOverlay) overlay).upStateAssetSource;
			// The up-state image is a path relative to the article root.
			addAsset(new RasterAsset(source, Uri.fromFile(new File(_article.getRoot(), source)), null), this);
		}
		else if (overlay instanceof ButtonOverlay)
		{
			addAsset(((ButtonOverlay) overlay).normalAsset, this);
		}
		else if (overlay instanceof ImageSequenceOverlay)
		{
			for (Asset frame : ((ImageSequenceOverlay) overlay).assets)
			{
				addAsset(frame, this);
			}
			// Frame numbers are indices into _contents, which holds only the sequence frames here.
			showFrame(0);
		}
		else if (overlay instanceof ImagePanOverlay || overlay instanceof ScrollableFrameOverlay)
		{
			addScrolledContent();
		}
		// Only these two get a click listener here. MediaOverlayView sets its own.
		if (overlay instanceof HyperlinkOverlay || overlay instanceof ButtonOverlay)
		{
			setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onTap();
				}
			});
		}
	}

	/**
	 * Layout params placing a view at the bounds, moved by (-dx, -dy); the full parent without
	 * bounds.
	 */
	public static FrameLayout.LayoutParams layoutParams(Rect bounds, int dx, int dy)
	{
		if (bounds == null)
		{
			return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
		// With bounds.left 100 and dx 40, leftMargin is 60.
		params.leftMargin = bounds.left - dx;
		params.topMargin = bounds.top - dy;
		return params;
	}

	/**
	 * Shows the asset over the whole of the parent (null shows nothing) through the renderers tiles
	 * use; a PDF page is drawn in overlay mode, scaled into the overlay's bounds.
	 */
	protected AssetView addAsset(Asset asset, ViewGroup parent)
	{
		if (asset == null)
		{
			return null;
		}
		AbstractRenderer renderer;
		if (asset instanceof PdfAsset)
		{
			renderer = _rendererFactory.rendererForPdfAsset(_article, (PdfAsset) asset, true, false);
			// A PDF page is drawn at the overlay's size when it has bounds, or else at the asset's
			// size.
			renderer.setWindowSize(_overlay.bounds == null ? asset.size : new Dimension(_overlay.bounds.width(), _overlay.bounds.height()));
			if (_overlay instanceof ImageOverlay)
			{
				ImageOverlay image = (ImageOverlay) _overlay;
				renderer.setScalingBehavior(image.scalingBehavior);
				renderer.setHorizontalJustification(image.horizontalJustification);
				renderer.setVerticalJustification(image.verticalJustification);
			}
			else
			{
				renderer.setScalingBehavior(ScalingBehavior.FIT);
			}
		}
		else
		{
			renderer = _rendererFactory.rendererForAsset(_article, asset);
		}
		AssetView view = new AssetView(_context.getActivity(), asset, renderer, LoadPriority.ContentType.OVERLAY, _signalFactory);
		// Assets fill their parent. Child overlays are placed at their bounds instead.
		parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Entries in _contents receive the lifecycle calls, count toward readiness and add to the
		// memory estimate.
		_contents.add(view);
		return view;
	}

	/**
	 * Adds the view of a child overlay at its bounds (relative to this overlay).
	 */
	protected IOverlayView addChild(Overlay child, ViewGroup parent)
	{
		IOverlayView view = _contentFactory.contentForOverlay(_context, _element, _bindings, child);
		// The factory may return null. That null is returned to the caller and nothing is added.
		if (view != null)
		{
			parent.addView(view.getView(), layoutParams(child.bounds, 0, 0));
			_contents.add(view);
		}
		return view;
	}

	/**
	 * The image of a pan at its own size, or the children of a frame on its content size, in a
	 * ScrollView2D that pans them on drag.
	 */
	private void addScrolledContent()
	{
		final ScrollView2D scrollView = _viewFactory.createScrollView(_context.getActivity());
		scrollView.setScroller(_scrollerFactory.createOverScroller(_context.getActivity()));
		FrameLayout content = new FrameLayout(_context.getActivity());
		Dimension size = null;
		if (_overlay instanceof ImagePanOverlay)
		{
			final ImagePanOverlay pan = (ImagePanOverlay) _overlay;
			size = pan.asset == null ? null : pan.asset.size;
			addAsset(pan.asset, content);
			if (pan.initialViewport != null)
			{
				// Posted so the initial scroll runs after the view is laid out.
				scrollView.post(new Runnable()
				{
					@Override
					public void run()
					{
						scrollView.scrollTo(pan.initialViewport.left, pan.initialViewport.top);
					}
				});
			}
		}
		else
		{
			ScrollableFrameOverlay frame = (ScrollableFrameOverlay) _overlay;
			size = frame.contentSize;
			for (Overlay child : frame.children)
			{
				addChild(child, content);
			}
		}
		// Without a size, the content just fills the scroll view.
		scrollView.addView(content, size == null ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
				: new FrameLayout.LayoutParams(size.width, size.height));
		addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void showFrame(int frame)
	{
		_frame = frame;
		for (int i = 0; i < _contents.size(); i++)
		{
			_contents.get(i).getView().setVisibility(i == frame ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * An image sequence steps one frame per tenth of its width dragged (the other way when reversed),
	 * round when it loops.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!(_overlay instanceof ImageSequenceOverlay) || !((ImageSequenceOverlay) _overlay).swipeEnabled || _contents.isEmpty())
		{
			return super.onTouchEvent(event);
		}
		ImageSequenceOverlay sequence = (ImageSequenceOverlay) _overlay;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			_dragStartX = event.getX();
			_dragStartFrame = _frame;
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getWidth() > 0)
		{
			// At 500 px width, a 120 px drag is round(2.4) = 2 frames, or -2 when reversed. Steps
			// are measured from the down position, so dragging back returns to the start frame.
			int steps = Math.round((event.getX() - _dragStartX) * 10 / getWidth()) * (sequence.reverse ? -1 : 1);
			int count = _contents.size();
			// With 5 frames, start 1 and -3 steps, looping gives (-2 % 5 + 5) % 5 = 3, and not
			// looping gives 0.
			int frame = sequence.loop ? ((_dragStartFrame + steps) % count + count) % count
					: Math.max(0, Math.min(count - 1, _dragStartFrame + steps));
			if (frame != _frame)
			{
				showFrame(frame);
			}
		}
		// Consumes the gesture, so the MOVE events keep arriving.
		return true;
	}

	/**
	 * Opens the URL as the HTML bridge does (navto: and goto: through the navigation controller, web
	 * and file links in the in-app browser unless external, others by the app that views them),
	 * tracks the click, and fires the tap events.
	 */
	protected void onTap()
	{
		// Only hyperlinks and buttons get a tap listener, so one of these casts applies.
		String url = _overlay instanceof HyperlinkOverlay ? ((HyperlinkOverlay) _overlay).url : ((ButtonOverlay) _overlay).url;
		if (url != null)
		{
			Uri uri = Uri.parse(url);
			NavigationController navigation = _context.getNavigationController();
			// navto: and goto: links keep this destination.
			AnalyticsTracker.UrlDestination destination = AnalyticsTracker.UrlDestination.IN_APP_VIEWER;
			if ("navto".equalsIgnoreCase(uri.getScheme()))
			{
				navigation.handleNavToUri(uri);
			}
			else if ("goto".equalsIgnoreCase(uri.getScheme()))
			{
				navigation.handleGoToUri(uri);
			}
			else
			{
				// Only http and file links open in the app. Only a hyperlink can ask for the
				// external browser.
				boolean inApp = (UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri))
						&& !(_overlay instanceof HyperlinkOverlay && ((HyperlinkOverlay) _overlay).openInExternalBrowser);
				destination = inApp ? AnalyticsTracker.UrlDestination.IN_WEB_VIEWER : AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER;
				navigation.handleUri(_article, uri, inApp);
			}
			_tracker.trackUrlClick(url, destination);
		}
		// Tap events fire after the URL is handled, and also when there is no URL.
		if (_overlay instanceof ButtonOverlay)
		{
			fireEvents(((ButtonOverlay) _overlay).events, "tap");
		}
	}

	/**
	 * Triggers, for each event of that trigger, its action ("action" or "action:value") on its
	 * target.
	 */
	protected void fireEvents(List<OverlayEvent> events, String trigger)
	{
		for (OverlayEvent event : events)
		{
			// Events without a target or action are skipped. A value is joined with ":", which
			// onAction splits at the first colon.
			if (trigger.equals(event.trigger) && event.targetId != null && event.action != null)
			{
				_bindings.trigger(event.targetId, event.value == null ? event.action : event.action + ":" + event.value);
			}
		}
	}

	/**
	 * Passes the lifecycle on to the images and children; the first call starts following their
	 * readiness.
	 */
	protected void onLifecycleChanged(IContentLifecycle.LifecycleState state)
	{
		for (IContent content : _contents)
		{
			IContentLifecycle lifecycle = content.getLifecycleDelegate();
			switch (state)
			{
				case IN_VIEW:
					lifecycle.onInView();
					break;
				case NEAR:
					// Children get this overlay's distance and window, already stored by the
					// delegate.
					lifecycle.onNear(_lifecycleDelegate.getDistance(), _lifecycleDelegate.getWindowLocation());
					break;
				case FAR:
					lifecycle.onFar(_lifecycleDelegate.getDistance(), _lifecycleDelegate.getWindowLocation());
					break;
				case OUTSIDE:
					lifecycle.onOutside();
					break;
				// Covers EXIT_FAR.
				default:
					lifecycle.onExitFar();
					break;
			}
		}
		// Readiness stops being followed at EXIT_FAR.
		if (state == IContentLifecycle.LifecycleState.EXIT_FAR)
		{
			if (_readyHandler != null)
			{
				_readyHandler.setEnabled(false);
			}
		}
		else if (_readyHandler == null)
		{
			// Made on the first call that is not EXIT_FAR, from a copy of _contents. Contents
			// added later are not followed.
			_readyHandler = new ContentReadyHandler(this, new ArrayList<>(_contents), new ContentReadyHandler.ContentReadyListener()
			{
				@Override
				public void onShowContent(Object key)
				{
					_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
				}

				@Override
				public void onHideContent(Object key)
				{
					_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
				}
			}, IContentLifecycle.ReadyState.FULL, _threadUtils);
		}
	}

	@Override
	public Overlay getData()
	{
		return _overlay;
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
		// Always reports true.
		return true;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
	{
		// The sum over images and children. With no contents the estimate is 0.
		int estimate = 0;
		for (IContent content : _contents)
		{
			estimate += content.getMemoryEstimate(state);
		}
		return estimate;
	}
}
