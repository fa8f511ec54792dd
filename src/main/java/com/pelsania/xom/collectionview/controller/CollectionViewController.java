package com.pelsania.xom.collectionview.controller;

import android.net.Uri;
import android.view.View;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.browseview.view.UpdatePill;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.collectionview.CollectionFragment;
import com.pelsania.xom.collectionview.paywall.PaywallDialogFragment;
import com.pelsania.xom.collectionview.view.CollectionView;
import com.pelsania.xom.collectionview.view.SplashScreenView;
import com.pelsania.xom.content.MediaPlaybackManager;
import com.pelsania.xom.content.MemoryManager;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.operation.article.ApplicationDownloadManager;
import com.pelsania.xom.operation.purge.PurgeManager;
import com.pelsania.xom.placeholder.peekaboo.PeekabooManager;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.factories.ViewFactory;
import com.pelsania.xom.webview.DpsCordovaWebViewFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Drives the collection screen: finds the publication's content that the LoadAt names, shows a
 * splash until it is there, then keeps a stack of entity controllers (browse pages and articles)
 * of which the top one is shown. It also checks the publication for a newer version and offers
 * it through the update pill.
 */
public class CollectionViewController
{
	@Inject BackgroundExecutor _executor;
	@Inject EntityFactory _entityFactory;
	@Inject ViewFactory _viewFactory;
	@Inject ViewControllerFactory _controllerFactory;
	@Inject MemoryManager _memoryManager;
	@Inject ThreadUtils _threadUtils;
	@Inject MediaPlaybackManager _mediaManager;
	@Inject PeekabooManager _peekabooManager;
	@Inject NetworkUtils _networkUtils;
	@Inject EntitlementService _entitlementService;
	@Inject CollectionViewUtils _collectionViewUtils;
	@Inject ApplicationDownloadManager _applicationDownloadManager;
	@Inject AuthenticationModel _authenticationModel;
	@Inject DpsCordovaWebViewFactory _webViewFactory;

	private final CollectionActivity _activity;
	private final HudViewController _hudViewController;
	private final CollectionFragment _fragment;
	private final LoadAt _loadAt;

	private final CollectionView _view;
	private SplashScreenView _splashScreenView = null;
	private UpdatePill _updatePill = null;

	/**
	 * The last controller is the one shown; its index is the stack size when it was opened.
	 */
	private final List<AbstractEntityViewController> _stack = new ArrayList<>();
	private UnversionedReference<Publication> _publication = null;
	private CollectionElement _topLevelElement = null;
	private LoadAt.Target _pendingChildTarget = null;
	private volatile boolean _destroyed = false;

	public CollectionViewController(CollectionActivity activity,
									HudViewController hudViewController,
									CollectionFragment fragment,
									LoadAt loadAt)
	{
		// Injection must come first: _viewFactory is used below.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_activity = activity;
		_hudViewController = hudViewController;
		_fragment = fragment;
		_loadAt = loadAt;
		_view = _viewFactory.createCollectionFragmentLayout(activity);
		_hudViewController.setCollectionViewController(this);
	}

	public CollectionView getView()
	{
		return _view;
	}

	public LoadAt getLoadAt()
	{
		return _loadAt;
	}

	public UnversionedReference<Publication> getPublication()
	{
		return _publication;
	}

	public CollectionElement getTopLevelElement()
	{
		return _topLevelElement;
	}

	/**
	 * Shows the splash and finds the content to show in the background.
	 */
	public void load()
	{
		// The splash stays until a page reports its content shown or an error replaces it.
		_splashScreenView = _viewFactory.createSplashScreenView(_activity, _view);
		_view.showOverlay(_splashScreenView);
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				CollectionElement start = null;
				Throwable error = null;
				try
				{
					start = findStartElement();
				}
				catch (Throwable t)
				{
					error = t;
				}
				final CollectionElement startElement = start;
				final Throwable loadError = error;
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onStartElementFound(startElement, loadError);
					}
				});
			}
		});
	}

	/**
	 * Runs off the main thread: makes sure the publication is loaded and picks the element to
	 * open: the search results, the element the LoadAt names, or the top-level content.
	 */
	private CollectionElement findStartElement() throws Exception
	{
		// Set off the main thread and read later on the UI thread.
		_publication = MainApplication.getPublication();
		if (_publication == null)
		{
			throw new IllegalStateException("No publication to show");
		}
		// Done before any page is opened.
		purgeUnusedContent();
		Publication publication = _publication.getCurrent();
		// A refreshed shell arrives as the reference's newer version, so it is taken through
		// updatePublication; still a shell means failure, with the refresh's cause.
		if (publication.isShell())
		{
			Operation<?> refresh = publication.refresh();
			refresh.waitForCompletion();
			// A refreshed shell comes back as a new version: the reference's latest.
			if (_publication.hasUpdate())
			{
				updatePublication();
			}
			publication = _publication.getCurrent();
			if (publication.isShell())
			{
				throw new IllegalStateException("Publication not loaded", refresh.getThrowable());
			}
		}
		_topLevelElement = publication.getTopLevelContent();

		// A search needs a keyword; without one the element id or top level decides.
		if (_loadAt.getType() == LoadAt.Type.LOAD_VIA_SEARCH && _loadAt.getSearchString() != null)
		{
			return createSearchElement(publication, _loadAt.getSearchString());
		}
		Integer elementId = _loadAt.getCollectionElementId();
		// A null or negative id, or the top level's own id, gives the top-level element; an id
		// with no stored row falls back to it too.
		if (elementId != null && elementId >= 0 && (_topLevelElement == null || !elementId.equals(_topLevelElement.getId())))
		{
			CollectionElement element;
			synchronized (CollectionElement.DATABASE_LOCK)
			{
				element = CollectionElement.getDao().queryForId(elementId);
			}
			if (element != null)
			{
				return _entityFactory.construct(element);
			}
		}
		return _topLevelElement;
	}

	/**
	 * Purges the downloaded content that is neither pinned nor opened for long, before any is shown.
	 */
	private void purgeUnusedContent()
	{
		try
		{
			// Each purge is awaited; a failure is only logged and loading goes on.
			for (Operation<?> purge : MainApplication.getApplication().getApplicationGraph().get(PurgeManager.class)
					.purgeUnusedContent(PurgeManager.UNUSED_CONTENT_AGE))
			{
				purge.waitForCompletion();
			}
		}
		catch (Exception e)
		{
			DpsLog.w(DpsLogCategory.COLLECTION_VIEW, "Purge failed: %s", e);
		}
	}

	/**
	 * A shell search collection for the keyword (refreshed from the publication's search href by
	 * its browse page), held by an element that is not persisted.
	 */
	private CollectionElement createSearchElement(Publication publication, String keyword)
	{
		CollectionDescriptor desc = new CollectionDescriptor();
		desc.entityType = "collection";
		// The id comes from the keyword, e.g. "news" gives "urn:search:news".
		desc.entityId = "urn:search:" + keyword;
		desc.isShell = true;
		desc.isSearch = true;
		desc.searchKeyword = keyword;
		desc.title = keyword;
		// e.g. keyword "a b" gives <latestVersionHref>/search?q=a%20b.
		desc.selfHref = publication.getLatestVersionHref() + "/search?q=" + Uri.encode(keyword);
		desc.latestVersionHref = desc.selfHref;
		Collection collection = (Collection) _entityFactory.getOrCreateEntity(desc);
		// The element sits at index 0 and is not stored.
		return _entityFactory.construct(new CollectionElement(publication, 0, collection));
	}

	private void onStartElementFound(CollectionElement startElement, Throwable error)
	{
		if (_destroyed)
		{
			return;
		}
		// Without a start element the splash shows its error and nothing opens.
		if (startElement == null)
		{
			DpsLog.e(DpsLogCategory.COLLECTION_VIEW, error, "Could not load %s", _loadAt);
			if (_splashScreenView != null)
			{
				_splashScreenView.showError();
			}
			return;
		}
		DpsLog.d(DpsLogCategory.COLLECTION_VIEW, "Opening %s", startElement.getId());
		// The child target waits until the first page reports its content shown.
		_pendingChildTarget = _loadAt.getChildTarget();
		openElement(startElement);
		checkForPublicationUpdate();
	}

	/**
	 * Called by a browse page once its cards are there; the splash goes away, and the element the
	 * LoadAt's child target names is opened.
	 */
	public void onContentShown()
	{
		// Cleared before opening: opening an article calls onContentShown again, which then finds
		// no target, so the target is opened once.
		LoadAt.Target target = _pendingChildTarget;
		_pendingChildTarget = null;
		if (target != null && target.name != null)
		{
			// Only an ArticleTarget carries a fragment.
			openEntityByName(target.name, target instanceof LoadAt.ArticleTarget ? ((LoadAt.ArticleTarget) target).fragment : null);
		}
		if (_splashScreenView != null)
		{
			_view.removeOverlay(_splashScreenView);
			_splashScreenView = null;
		}
		updateHud();
	}

	/**
	 * Opens an article or collection on top of what is shown; content the user is not entitled
	 * to shows the paywall instead.
	 */
	public void openElement(CollectionElement collectionElement)
	{
		if (_destroyed || collectionElement == null)
		{
			return;
		}
		ContentElement<?> content = collectionElement.getContentElement();
		// The first element is opened without an entitlement check; content with no collection to
		// show a paywall for opens anyway.
		if (!_stack.isEmpty() && content != null && !_entitlementService.isEntitled(content))
		{
			Collection restricted = content instanceof Collection ? (Collection) content : collectionElement.getCollection();
			if (restricted != null)
			{
				DpsLog.d(DpsLogCategory.COLLECTION_VIEW, "%s is restricted", content);
				PaywallDialogFragment.showDialog(_activity, restricted, content);
				return;
			}
		}
		// A collection is the context of its own page; an article is shown in the context of the
		// collection it was opened from.
		CollectionContext context = _controllerFactory.createCollectionContext(_activity, _hudViewController,
				content instanceof Collection ? collectionElement : getShownCollectionElement(),
				_publication, _topLevelElement, _fragment, _applicationDownloadManager, false);
		// The new page starts in front (distance 0); its index is the stack size.
		AbstractEntityViewController controller = _controllerFactory.createEntityViewController(context, collectionElement, 0,
				_stack.size(), true, false);
		// Media is paused before another page covers it.
		_mediaManager.pauseAll();
		if (!_stack.isEmpty())
		{
			// The page below goes to distance 1, which stops a browse page's metering.
			_stack.get(_stack.size() - 1).setDistanceFromCurrentCollectionElement(1);
		}
		_stack.add(controller);
		_view.showEntityView(controller.getView());
		controller.load();
		updateHud();
		// An article page removes the splash at once; a browse page does so when its cards are
		// loaded.
		if (controller instanceof ArticleViewController)
		{
			onContentShown();
		}
	}

	/**
	 * Opens the element of the shown collection, or of the top-level collection, whose entity has
	 * the given name.
	 */
	public boolean openEntityByName(String entityName, String namedAnchor)
	{
		// Searches from the top of the stack down; the nearest collection with a match wins.
		for (int i = _stack.size() - 1; i >= 0; i--)
		{
			ContentElement<?> content = _stack.get(i).getCollectionElement().getContentElement();
			if (content instanceof Collection)
			{
				List<CollectionElement> elements = _collectionViewUtils.getLoadedElements((Collection) content);
				int index = _collectionViewUtils.indexOfEntityName(elements, entityName);
				if (index >= 0)
				{
					CollectionElement element = elements.get(index);
					// The anchor is set before the article opens.
					if (namedAnchor != null && element.getContentElement() instanceof com.pelsania.xom.model.Article)
					{
						((com.pelsania.xom.model.Article) element.getContentElement()).setNamedAnchor(namedAnchor);
					}
					openElement(element);
					return true;
				}
			}
		}
		DpsLog.w(DpsLogCategory.COLLECTION_VIEW, "No element named %s", entityName);
		return false;
	}

	/** The element of the collection whose page is the nearest below the top, or null. */
	private CollectionElement getShownCollectionElement()
	{
		for (int i = _stack.size() - 1; i >= 0; i--)
		{
			if (_stack.get(i) instanceof BrowseViewController)
			{
				return _stack.get(i).getCollectionElement();
			}
		}
		return null;
	}

	/**
	 * Replaces the shown element by the one delta places away in its parent collection.
	 */
	public boolean openSibling(int delta)
	{
		// A sibling needs a parent page below the shown one.
		if (_stack.size() < 2)
		{
			return false;
		}
		CollectionElement current = _stack.get(_stack.size() - 1).getCollectionElement();
		ContentElement<?> parent = _stack.get(_stack.size() - 2).getCollectionElement().getContentElement();
		if (!(parent instanceof Collection))
		{
			return false;
		}
		List<CollectionElement> elements = _collectionViewUtils.getLoadedElements((Collection) parent);
		int index = _collectionViewUtils.indexOf(elements, current.getId());
		// e.g. index 0 with delta -1 is out of range and changes nothing.
		if (index < 0 || index + delta < 0 || index + delta >= elements.size())
		{
			return false;
		}
		// Popped before opening, so the sibling takes the same stack index.
		popTop();
		openElement(elements.get(index + delta));
		return true;
	}

	public List<CollectionElement> getLoadedElements(Collection collection)
	{
		return _collectionViewUtils.getLoadedElements(collection);
	}

	public AbstractEntityViewController getCurrentEntityViewController()
	{
		return _stack.isEmpty() ? null : _stack.get(_stack.size() - 1);
	}

	public boolean canNavigateBack()
	{
		// The first element is never popped by going back.
		return _stack.size() > 1;
	}

	/**
	 * Goes back to the previous element; false when the first one is shown.
	 */
	public boolean navigateBack()
	{
		if (!canNavigateBack())
		{
			return false;
		}
		popTop();
		AbstractEntityViewController top = _stack.get(_stack.size() - 1);
		// Distance 0 restarts metering on the page shown again.
		top.setDistanceFromCurrentCollectionElement(0);
		_view.showEntityView(top.getView());
		updateHud();
		return true;
	}

	/**
	 * Goes back to the first element shown.
	 */
	public boolean navigateHome()
	{
		if (!canNavigateBack())
		{
			return false;
		}
		// Pops down to two pages; navigateBack pops one more and shows the first.
		while (_stack.size() > 2)
		{
			popTop();
		}
		return navigateBack();
	}

	private void popTop()
	{
		_mediaManager.pauseAll();
		// Removed from the stack and view before being destroyed.
		AbstractEntityViewController top = _stack.remove(_stack.size() - 1);
		_view.removeEntityView(top.getView());
		top.destroy();
	}

	private void updateHud()
	{
		AbstractEntityViewController top = getCurrentEntityViewController();
		_hudViewController.update(top == null ? null : top.getCollectionElement(), top == null ? null : top.getTitle(), canNavigateBack());
	}

	/**
	 * Looks for a newer version of the publication; when there is one the update pill offers it.
	 */
	private void checkForPublicationUpdate()
	{
		// Skipped offline, and when load has not yet found a publication.
		if (_publication == null || !_networkUtils.isOnline())
		{
			return;
		}
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Operation<?> check = _publication.checkForUpdate();
					if (check == null)
					{
						return;
					}
					check.waitForCompletion();
					if (check.getState() == OperationState.COMPLETED && _publication.hasUpdate())
					{
						_threadUtils.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								showUpdatePill();
							}
						});
					}
				}
				catch (Exception e)
				{
					DpsLog.w(DpsLogCategory.COLLECTION_VIEW, "Publication update check failed: %s", e);
				}
			}
		});
	}

	private void showUpdatePill()
	{
		// At most one pill at a time, and none after destroy.
		if (_destroyed || _updatePill != null)
		{
			return;
		}
		_updatePill = _viewFactory.createUpdatePill(_activity, _view);
		_updatePill.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				applyUpdate();
			}
		});
		_view.showOverlay(_updatePill);
	}

	/**
	 * Moves to the newer version of the publication and shows it from the top.
	 */
	private void applyUpdate()
	{
		if (_updatePill != null)
		{
			_view.removeOverlay(_updatePill);
			_updatePill = null;
		}
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// A failed update is only logged; the screen still reloads.
					updatePublication();
				}
				catch (Exception e)
				{
					DpsLog.w(DpsLogCategory.COLLECTION_VIEW, "Moving the pin to the new version failed: %s", e);
				}
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (_destroyed)
						{
							return;
						}
						// The whole stack goes, and loading restarts from the splash.
						while (!_stack.isEmpty())
						{
							popTop();
						}
						load();
					}
				});
			}
		});
	}

	/**
	 * Runs off the main thread: takes the publication's newer version. When the top-level
	 * collection of the old version is pinned, the pin moves to the new version's collection.
	 */
	private void updatePublication() throws Exception
	{
		// The old top level is taken before update replaces the current version.
		CollectionElement oldTop = _publication.getCurrent().getTopLevelContent();
		_publication.update(false);
		CollectionElement newTop = _publication.getCurrent().getTopLevelContent();
		ContentElement<?> old = oldTop == null ? null : oldTop.getContentElement();
		ContentElement<?> newer = newTop == null ? null : newTop.getContentElement();
		// The pin moves only between two distinct filtered collections, and only when the old
		// one's pin state is not NONE.
		if (old instanceof FilteredCollection && newer instanceof FilteredCollection && old != newer
				&& !((FilteredCollection) old).isPinStateSet(FilteredCollection.PinState.NONE))
		{
			// The new collection is refreshed first if it is a shell.
			if (newer.isShell())
			{
				newer.refresh().waitForCompletion();
			}
			MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
					.createUpdatePinnedCollectionOperation(newTop, (FilteredCollection) newer, (FilteredCollection) old).resume();
		}
	}

	public void destroy()
	{
		// Set first so background callbacks still pending see it and bail out.
		_destroyed = true;
		while (!_stack.isEmpty())
		{
			popTop();
		}
	}
}
