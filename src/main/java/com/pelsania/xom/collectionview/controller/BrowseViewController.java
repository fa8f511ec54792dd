/*
 * A browse page for one collection. load() runs loadCollection on the background executor, and
 * onLoaded then builds the cards on the UI thread through showCards. _cardElements holds the card
 * elements in card order, so a dwell position from the metering manager can be mapped back to its
 * element. _shownElements tells the next-page loader where to resume in the loaded list.
 * Background work that finishes after destroy() finds _destroyed set and leaves the view alone. A
 * Purgeable collection is registered as a purge blocker in the constructor and unregistered in
 * destroy().
 */
package com.pelsania.xom.collectionview.controller;

import android.view.View;
import android.widget.ImageView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.analytics.ArticleEvents;
import com.pelsania.xom.analytics.BannerEvents;
import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.analytics.SearchEvents;
import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.collectionview.paywall.MeteringDwellManager;
import com.pelsania.xom.collectionview.pinning.PinView;
import com.pelsania.xom.collectionview.view.EntityView;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Banner;
import com.pelsania.xom.model.Card;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.operation.prefetch.PrefetchManager;
import com.pelsania.xom.operation.purge.PurgeManager;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.GlideUtils;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.factories.ViewFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The browse page of a collection: one card per element; a tap on a card opens its article or
 * collection.
 */
public class BrowseViewController extends AbstractEntityViewController
{
	/**
	 * When true, no search refresh, shell-element refresh, prefetch or next-page loading happens,
	 * but a shell collection is still refreshed in loadCollection.
	 */
	private final boolean _preventNewDownloads;
	private final ThreadUtils _threadUtils;
	private final SettingsService _settingsService;
	private final BackgroundExecutor _executor;
	private final ViewFactory _viewFactory;
	private final CollectionEvents _collectionEvents;
	private final ArticleEvents _articleEvents;
	private final BannerEvents _bannerEvents;
	private final OperationFactory _operationFactory;
	private final PurgeManager _purgeManager;
	private final SearchEvents _searchEvents;

	private final Collection _collection;
	private final EntityView _view;
	private PinView _pinView = null;
	/**
	 * Counts every loaded element passed to showCards, including ones skipped for null content, so
	 * it can exceed _cardElements.size(); it is the start index for the next page.
	 */
	private int _shownElements = 0;
	/** The elements of the cards, in their order. */
	private final List<CollectionElement> _cardElements = new ArrayList<>();
	/**
	 * Stays null until startMetering runs after a non-empty load;
	 * setDistanceFromCurrentCollectionElement and destroy check for null.
	 */
	private MeteringDwellManager _metering = null;
	/** How many articles were metered. */
	private int _consumed = 0;
	/**
	 * Read by UI-thread callbacks posted from background work that may complete after destroy();
	 * once set, they drop their results.
	 */
	private volatile boolean _destroyed = false;

	/**
	 * Of the services the factory hands over, the plain browse page does not use the device,
	 * network, signal and authentication ones.
	 */
	public BrowseViewController(CollectionContext context,
								CollectionElement collectionElement,
								int distanceFromCurrentCollectionElement,
								int elementNavigatorIndex,
								boolean preventNewDownloads,
								ThreadUtils threadUtils,
								BackgroundExecutor executor,
								SettingsService settingsService,
								DeviceUtils deviceUtils,
								ViewFactory viewFactory,
								NetworkUtils networkUtils,
								CollectionEvents collectionEvents,
								ArticleEvents articleEvents,
								BannerEvents bannerEvents,
								SignalFactory signalFactory,
								OperationFactory operationFactory,
								PurgeManager purgeManager,
								AuthenticationModel authenticationModel,
								SearchEvents searchEvents)
	{
		super(context, collectionElement, distanceFromCurrentCollectionElement, elementNavigatorIndex);
		_preventNewDownloads = preventNewDownloads;
		_threadUtils = threadUtils;
		_settingsService = settingsService;
		_executor = executor;
		_viewFactory = viewFactory;
		_collectionEvents = collectionEvents;
		_articleEvents = articleEvents;
		_bannerEvents = bannerEvents;
		_operationFactory = operationFactory;
		_purgeManager = purgeManager;
		_searchEvents = searchEvents;

		// Cast without a check: the element's content must be a Collection or construction throws
		// ClassCastException.
		_collection = (Collection) collectionElement.getContentElement();
		_view = _viewFactory.createBrowseView(context.getActivity());
		if (_collection instanceof Purgeable)
		{
			// Held for the page's whole life; destroy() unregisters the same collection with this
			// controller.
			_purgeManager.registerPurgeBlocker((Purgeable) _collection, this);
		}
	}

	@Override
	public View getView()
	{
		return _view;
	}

	public Collection getCollection()
	{
		return _collection;
	}

	/**
	 * Refreshes the collection if it is only a shell, loads its elements, then shows the cards.
	 */
	@Override
	public void load()
	{
		_view.showProgress();
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Catching Throwable, not just Exception, guarantees onLoaded runs on the UI
				// thread whatever happens; the error is only logged there, and cards still appear
				// if elements were loaded.
				Throwable error = null;
				try
				{
					loadCollection();
				}
				catch (Throwable t)
				{
					error = t;
				}
				final Throwable loadError = error;
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onLoaded(loadError);
					}
				});
			}
		});
	}

	private void loadCollection() throws Exception
	{
		// A shell is always refreshed; a search collection is refreshed on every load unless
		// downloads are prevented; a non-shell, non-search collection goes straight to loading
		// elements.
		if (_collection.isShell() || (_collection.isSearch() && !_preventNewDownloads))
		{
			Operation<?> refresh = _collection.refresh();
			refresh.waitForCompletion();
			if (refresh.getState() != OperationState.COMPLETED)
			{
				// Wraps the operation's own throwable when it has one, otherwise reports a plain
				// message.
				throw refresh.getThrowable() != null ? new Exception(refresh.getThrowable()) : new Exception("Refresh failed");
			}
		}
		// The state of this operation is not checked; if it fails, onLoaded finds an empty element
		// list and shows a message.
		Operation<?> loadElements = _operationFactory.createCollectionLoadElementsOperation(_collection, null);
		loadElements.start();
		loadElements.waitForCompletion();
		refreshShellElements();
	}

	/**
	 * The elements of a page come as shells; their entities are fetched so the cards have their
	 * titles.
	 */
	private void refreshShellElements()
	{
		// All refreshes are started before any is awaited, so they run side by side rather than
		// one after another.
		List<Operation<?>> refreshes = new ArrayList<>();
		for (CollectionElement element : _context.getCollectionViewController().getLoadedElements(_collection))
		{
			ContentElement<?> content = element.getContentElement();
			if (content != null && content.isShell() && !_preventNewDownloads)
			{
				refreshes.add(content.refresh());
			}
		}
		for (Operation<?> refresh : refreshes)
		{
			try
			{
				refresh.waitForCompletion();
			}
			catch (Exception e)
			{
				// A failed wait is logged and the loop goes on, so one bad element does not stop
				// the rest.
				DpsLog.w(DpsLogCategory.COLLECTION_VIEW, "Refresh of %s failed: %s", refresh, e);
			}
		}
	}

	private void onLoaded(Throwable error)
	{
		if (_destroyed)
		{
			// A page destroyed before its load finished touches neither the view nor the screen
			// controller.
			return;
		}
		if (_context.getCollectionViewController() != null)
		{
			// Runs even when nothing will be shown, so the screen controller removes its splash
			// and opens any pending child target in every case.
			_context.getCollectionViewController().onContentShown();
		}
		List<CollectionElement> elements = _context.getCollectionViewController() != null ?
				_context.getCollectionViewController().getLoadedElements(_collection) : null;
		// An empty list covers both a failed load and a genuinely empty collection: a search shows
		// the no-results text, any other collection the load-error text.
		if (elements == null || elements.isEmpty())
		{
			DpsLog.w(DpsLogCategory.COLLECTION_VIEW, "Collection %s has nothing to show (%s)", _collection.getId(), error);
			_view.showMessage(_context.getActivity().getString(
					_collection.isSearch() ? R.string.collection_search_no_results : R.string.collection_load_error));
			return;
		}
		if (_collection.isSearch())
		{
			_searchEvents.trackSearchViewResults(elements.get(0), elements.size());
		}
		// The pin header appears only for filtered collections that are not search results.
		if (_collection instanceof FilteredCollection && !_collection.isSearch())
		{
			_pinView = _viewFactory.createPinView(_context.getActivity(), _view);
			_pinView.setCollection(_collectionElement, (FilteredCollection) _collection);
			_view.setHeader(_pinView);
		}
		// Clearing both together keeps _cardElements aligned with the cards, so dwell position n
		// still names card n.
		_view.clearCards();
		_cardElements.clear();
		showCards(elements, 0);
		_collectionEvents.trackView(_collectionElement, _context);
		startMetering();
	}

	/**
	 * Meters the articles the user dwells on, the card at the top of the page, each reported as an
	 * ArticlePreview with the dwell time (seconds) and the number metered so far.
	 */
	private void startMetering()
	{
		ViewControllerFactory factory = _context.getControllerFactory();
		// Scrolling reports the index of the top card to the position manager, which signals only
		// on a change; the metering manager is built on that manager.
		final CollectionScrollPositionManager positions = factory.createCollectionScrollPositionManager(_collectionElement,
				_collection, CollectionScrollPositionManager.ScrollPositionManagerMode.BROWSE, _context.isExecutingOpenTo());
		_view.setOnScrolledListener(new Runnable()
		{
			@Override
			public void run()
			{
				positions.setPosition(_view.getTopCard());
			}
		});
		_metering = factory.createMeteringDwellManager(_context, positions);
		_metering.getDwellSignal().add(new Signal.Handler<Integer>()
		{
			@Override
			public void onDispatch(Integer position)
			{
				// A position past the last card yields null, and non-article cards are not
				// reported.
				ContentElement<?> content = position < _cardElements.size() ? _cardElements.get(position).getContentElement() : null;
				if (content instanceof Article)
				{
					// Milliseconds become fractional seconds, so 2500 would be reported as 2.5;
					// the pre-increment makes the first preview count 1.
					_articleEvents.trackPreview(content, MeteringDwellManager.DWELL_TIME_MS / 1000.0, ++_consumed);
				}
			}
		});
		// A page opened behind another starts metering later, through
		// setDistanceFromCurrentCollectionElement.
		if (_distanceFromCurrentCollectionElement == 0)
		{
			_metering.start();
		}
	}

	/**
	 * Only the page in front is metered; back in view (distance 0), the page's collection is again the
	 * one later events report.
	 */
	@Override
	public void setDistanceFromCurrentCollectionElement(int distance)
	{
		super.setDistanceFromCurrentCollectionElement(distance);
		// The metrics update happens even before metering exists, that is, while the page is still
		// loading.
		if (distance == 0)
		{
			_collectionEvents.updateMetrics(_collection);
		}
		// Moving behind (any distance other than 0) stops metering; before startMetering has run
		// there is nothing to start or stop.
		if (_metering != null && distance == 0)
		{
			_metering.start();
		}
		else if (_metering != null)
		{
			_metering.stop();
		}
	}

	/** Adds the cards of the elements from index first on; while pages remain, the end of the list loads the next. */
	private void showCards(List<CollectionElement> elements, int first)
	{
		PrefetchManager prefetchManager = MainApplication.getApplication().getApplicationGraph().get(PrefetchManager.class);
		// For the initial load first is 0; for a later page it is the old _shownElements. With 20
		// loaded and 40 after a page, showCards(elements, 20) adds cards for 20 to 39 and sets
		// _shownElements to 40. first must not exceed the list size, or subList throws.
		for (final CollectionElement element : elements.subList(first, elements.size()))
		{
			ContentElement<?> content = element.getContentElement();
			if (content == null)
			{
				// No card and no _cardElements entry is made, but the element is still counted in
				// _shownElements.
				continue;
			}
			View card = _view.addCard(content.getTitle(), content.getAbstract());
			_cardElements.add(element);
			// The card's image is pending before its prefetch is queued, so it loads first
			GlideUtils.showImage((ImageView) card.findViewById(R.id.cardImage), thumbnail(content), _context.getDownloadManager());
			if (!_preventNewDownloads)
			{
				// What the card opens is fetched ahead while nothing holds prefetch back
				prefetchManager.prefetch(new Card(element));
			}
			card.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onCardClicked(element);
				}
			});
			trackImpression(element, content);
		}
		_shownElements = elements.size();
		ISignalingPagedChunk chunk = _collection.getLeadingChunk();
		// Re-evaluated after each batch: installed while the leading chunk has more pages, cleared
		// once it is complete.
		_view.setOnEndShownListener(chunk != null && !chunk.isComplete() && !_preventNewDownloads ? _loadNextPage : null);
	}

	/**
	 * The card's image: the copy of its thumbnail that pinning stored under this collection's root,
	 * else the thumbnail on the delivery service; null when it has none.
	 */
	private Object thumbnail(ContentElement<?> content)
	{
		String href = content.getLinkHref("thumbnail");
		if (href == null)
		{
			return null;
		}
		// The href is resolved under the collection root, with any leading slash dropped.
		File pinned = new File(_collection.getRoot(), href.startsWith("/") ? href.substring(1) : href);
		// A pinned copy that exists as a regular file takes precedence over the delivery URL.
		return pinned.isFile() ? pinned : _settingsService.createDeliveryUrlOnUiThread(href);
	}

	/** Loads the next page of the collection in the background and adds its cards. */
	private final Runnable _loadNextPage = new Runnable()
	{
		@Override
		public void run()
		{
			// Cleared first so end-of-list events during the fetch cannot start a second page
			// load; showCards reinstalls it afterwards.
			_view.setOnEndShownListener(null);
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Operation<?> op = _collection.loadMoreElements(_collection.getLeadingChunk(), ISignalingPagedChunk.LoadMoreOption.NEXT);
						op.waitForCompletion();
						refreshShellElements();
					}
					catch (Exception e)
					{
						// Even after a failure the UI step runs: already loaded cards are shown,
						// and the listener is reinstalled, so reaching the end again retries.
						DpsLog.w(DpsLogCategory.COLLECTION_VIEW, "Next page of %s failed: %s", _collection.getId(), e);
					}
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Skipped after destroy() or once the screen controller is gone.
							if (!_destroyed && _context.getCollectionViewController() != null)
							{
								showCards(_context.getCollectionViewController().getLoadedElements(_collection), _shownElements);
							}
						}
					});
				}
			});
		}
	};

	private void trackImpression(CollectionElement element, ContentElement<?> content)
	{
		// Articles and banners have their own events; every other content type counts as a
		// collection impression.
		if (content instanceof Article)
		{
			_articleEvents.trackImpression(element);
		}
		else if (content instanceof Banner)
		{
			_bannerEvents.trackImpression(element);
		}
		else
		{
			_collectionEvents.trackImpression(element);
		}
	}

	/**
	 * Opens the card's article or collection; a banner opens its link.
	 */
	void onCardClicked(CollectionElement element)
	{
		if (_destroyed || _context.getCollectionViewController() == null)
		{
			return;
		}
		ContentElement<?> content = element.getContentElement();
		if (content instanceof Article)
		{
			_articleEvents.trackClick(element, _collectionElement);
		}
		else if (content instanceof Banner)
		{
			// A banner never becomes an element on the stack: its URL goes to the navigation
			// controller, and a banner without a URL only records the click.
			_bannerEvents.trackClick(element, _collectionElement);
			String url = ((Banner) content).getUrl();
			if (url != null)
			{
				_context.getNavigationController().handleUri(content, android.net.Uri.parse(url), false);
			}
			return;
		}
		else
		{
			_collectionEvents.trackClick(element, _collectionElement);
		}
		// openElement may show the paywall instead when the user is not entitled to the content.
		_context.getCollectionViewController().openElement(element);
	}

	@Override
	public void destroy()
	{
		// Set before teardown so callbacks still queued on the UI thread see it and return.
		_destroyed = true;
		if (_metering != null)
		{
			_metering.stop();
		}
		if (_pinView != null)
		{
			_pinView.destroy();
		}
		if (_collection instanceof Purgeable)
		{
			_purgeManager.unregisterPurgeBlocker((Purgeable) _collection, this, true, false);
		}
	}
}
