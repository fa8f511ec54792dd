/*
 * Shows one article in an ArticleView. The constructor registers a purge blocker for the article.
 * load shows progress, refreshes and downloads on the background executor, then posts onDownloaded
 * to the UI thread. onDownloaded creates the content controller, attaches its view, and runs its
 * lifecycle calls once the view has a size. The ready signal then switches the progress on and
 * off. destroy sets a flag that these posted steps check, releases the content controller and
 * removes the purge blocker.
 */
package com.pelsania.xom.collectionview.controller;

import android.view.View;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.articlemodel.Dimension;
import com.pelsania.xom.collectionview.CollectionContext;
import com.pelsania.xom.collectionview.view.ArticleView;
import com.pelsania.xom.content.delegates.IContentLifecycle;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.purge.PurgeManager;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * Shows one article: downloads it if needed, then shows its page through the content controller
 * that ViewControllerFactory.createArticleContentViewController makes (HTML or fixed layout).
 */
public class ArticleViewController extends AbstractEntityViewController
{
	@Inject OperationFactory _operationFactory;
	@Inject PurgeManager _purgeManager;

	private final Article _article;
	private final boolean _visibleToUser;
	private final boolean _preventNewDownloads;
	private final BackgroundExecutor _executor;
	private final ThreadUtils _threadUtils;

	private final ArticleView _view;
	private AbstractArticleContentViewController _contentController = null;
	/**
	 * Volatile: destroy sets it and callbacks posted later read it, so results that arrive after
	 * destroy are dropped.
	 */
	private volatile boolean _destroyed = false;

	public ArticleViewController(CollectionContext context,
								 CollectionElement collectionElement,
								 Article article,
								 int distanceFromCurrentCollectionElement,
								 int elementNavigatorIndex,
								 boolean visibleToUser,
								 boolean preventNewDownloads,
								 ViewFactory viewFactory,
								 BackgroundExecutor executor,
								 ThreadUtils threadUtils,
								 DeviceUtils deviceUtils,
								 SignalFactory signalFactory,
								 ArticleViewUtils articleViewUtils)
	{
		super(context, collectionElement, distanceFromCurrentCollectionElement, elementNavigatorIndex);
		// Must come before the purge blocker is registered below, because it sets _purgeManager.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_visibleToUser = visibleToUser;
		_preventNewDownloads = preventNewDownloads;
		_executor = executor;
		_threadUtils = threadUtils;
		_view = viewFactory.createArticleView(context.getActivity());
		// Not purged while shown
		_purgeManager.registerPurgeBlocker(_article, this);
	}

	@Override
	public View getView()
	{
		return _view;
	}

	public Article getArticle()
	{
		return _article;
	}

	public AbstractArticleContentViewController getContentController()
	{
		return _contentController;
	}

	/**
	 * Downloads and parses the article in the background unless it is there already, then shows
	 * it.
	 */
	@Override
	public void load()
	{
		// Stays on until the content is ready to show or an error is shown.
		_view.showProgress(true);
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Throwable error = null;
				try
				{
					// A shell article is refreshed first, blocking this background thread until it
					// finishes.
					if (_article.isShell())
					{
						_article.refresh().waitForCompletion();
					}
					// With downloads prevented, only an article already on the device can be
					// shown; onDownloaded decides by isParsed.
					if (!_preventNewDownloads)
					{
						Operation<?> download = _operationFactory.createArticleUpdateAndDownloadOperationList(
								_collectionElement.getCollection(), _collectionElement, _article, false);
						download.start();
						download.waitForCompletion();
					}
				}
				catch (Throwable t)
				{
					// Catches every Throwable, so a failed run still reaches onDownloaded and the
					// spinner gives way to the error.
					error = t;
				}
				final Throwable downloadError = error;
				// The view is touched only on the UI thread.
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onDownloaded(downloadError);
					}
				});
			}
		});
	}

	private void onDownloaded(Throwable error)
	{
		// destroy may have run while the background work was going on.
		if (_destroyed)
		{
			return;
		}
		// Decides by isParsed, not by the error: a failed download of an article already parsed
		// still shows it, while an unparsed one shows the error even with a null throwable.
		if (!_article.isParsed())
		{
			DpsLog.e(DpsLogCategory.ARTICLE_VIEW, error, "Article %s could not be loaded", _article.getId());
			_view.showProgress(false);
			_view.showError();
			return;
		}
		_contentController = _context.getControllerFactory().createArticleContentViewController(_context, _collectionElement, 0, _visibleToUser);
		// The handler is added before the view is sized, so later readiness changes already switch
		// the progress.
		_contentController.getReadyToDisplaySignal().add(_readyHandler);
		_view.setContent(_contentController.getView());
		// The size is known only after layout; the callback checks again because destroy may run
		// before it.
		_view.runWhenSized(new Runnable()
		{
			@Override
			public void run()
			{
				if (_destroyed || _contentController == null)
				{
					return;
				}
				// A single article, so the page may take the whole view and has index 0.
				_contentController.setMaxDimensions(new Dimension(_view.getWidth(), _view.getHeight()), 0);
				_contentController.onLifecycleUpdateStarting();
				_contentController.updateWindowSize(new WindowSize(_view.getWidth(), _view.getHeight(), 1));
				_contentController.setContentLifecycle(WindowLocation.IN_VIEW, IContentLifecycle.LifecycleState.IN_VIEW);
				_contentController.setDistanceFromFocusArticle(_distanceFromCurrentCollectionElement, false);
				// setReadyToDisplay dispatches only on a change, so a page that was ready before
				// this point hides the progress here.
				if (_contentController.isReadyToDisplay())
				{
					_view.showProgress(false);
				}
			}
		});
	}

	private final Signal.Handler<Boolean> _readyHandler = new Signal.Handler<Boolean>()
	{
		@Override
		public void onDispatch(Boolean ready)
		{
			// For example, a false dispatch shows the progress again until the page is ready.
			_view.showProgress(!ready);
		}
	};

	@Override
	public void setDistanceFromCurrentCollectionElement(int distance)
	{
		super.setDistanceFromCurrentCollectionElement(distance);
		// Before the content exists, the distance is only stored and is applied in the
		// runWhenSized callback.
		if (_contentController != null)
		{
			_contentController.setDistanceFromFocusArticle(distance, false);
		}
	}

	@Override
	public void destroy()
	{
		_destroyed = true;
		if (_contentController != null)
		{
			// The handler is removed first, so the EXIT_FAR change cannot switch the progress on a
			// view being cleared.
			_contentController.getReadyToDisplaySignal().remove(_readyHandler);
			_contentController.setContentLifecycle(WindowLocation.IN_VIEW, IContentLifecycle.LifecycleState.EXIT_FAR);
			_contentController = null;
		}
		_view.removeAllViews();
		// Lifts the block set in the constructor, so the article can be purged again.
		_purgeManager.unregisterPurgeBlocker(_article, this, true, false);
	}
}
