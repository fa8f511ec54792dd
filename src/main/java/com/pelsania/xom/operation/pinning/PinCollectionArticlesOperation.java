/*
 * Registers the collection as a purge blocker of itself, then walks the viewable elements of the
 * leading chunk in order. It registers the collection as a blocker on each purgeable element and
 * pins each article: it refreshes the article if it is a shell, runs the update-and-download list,
 * then downloads any tiles not yet installed. Each sub-operation is held in _current while it is
 * waited on, so pause, resume and cancel are passed on to it. Interruption is checked before each
 * element and after each wait.
 */
package com.pelsania.xom.operation.pinning;

import android.support.annotation.NonNull;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.operation.article.TileDownloadOperation;
import com.pelsania.xom.operation.purge.PurgeManager;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Pin step: downloads every article of the (fully paged) collection for offline reading, tiles
 * included, one after another, and holds purge blockers owned by the collection on it and on its elements. An
 * article that fails does not stop the others; the first failure fails the step at the end.
 * Progress counts the elements done.
 */
public class PinCollectionArticlesOperation extends Operation<OperationProgress>
{
	@Inject
	OperationFactory _operationFactory;

	@Inject
	PurgeManager _purgeManager;

	@NonNull private final FilteredCollection _collection;
	/**
	 * This holds the sub-operation being waited on, or null; it is volatile because pause, resume
	 * and cancel read it while doWork is blocked in waitForCompletion.
	 */
	private volatile Operation<?> _current;

	public PinCollectionArticlesOperation(@NonNull CollectionElement collectionElement, @NonNull FilteredCollection collection,
			SignalFactory signalFactory)
	{
		super(false);
		_isCancelable = true;
		_isPausable = true;
		_collection = collection;
	}

	@Override
	protected void doWork() throws Throwable
	{
		// The collection is both the blocked purgeable and the owner of the blocker.
		_purgeManager.registerPurgeBlocker(_collection, _collection);
		// Only the elements already in the leading chunk are pinned; this step loads no further
		// pages.
		List<CollectionElement> elements = viewableElements(_collection.getLeadingChunk());
		PinOperationProgress progress = new PinOperationProgress(elements.size());
		setProgress(progress);
		Throwable failure = null;
		// For example, with 10 viewable elements progress moves from 1 to 10, one step per
		// element.
		for (int i = 0; i < elements.size(); i++)
		{
			checkForInterruption();
			CollectionElement element = elements.get(i);
			ContentElement<?> content = element.getContentElement();
			if (content instanceof Purgeable)
			{
				// The blocker is registered before the pin attempt, so an article whose download
				// fails is still held.
				_purgeManager.registerPurgeBlocker((Purgeable) content, _collection);
			}
			if (content instanceof Article)
			{
				// Only the first failure is kept, and the loop goes on with the next element.
				Throwable t = pinArticle(element, (Article) content);
				if (t != null && failure == null)
				{
					failure = t;
				}
			}
			// Progress counts elements rather than articles, so a nested collection still advances
			// it.
			progress.setCurrentProgress(i + 1);
			setProgress(progress);
		}
		if (failure != null)
		{
			throw failure;
		}
	}

	/** The elements the user may see (restricted ones hidden by visibility data are left out) */
	static List<CollectionElement> viewableElements(ISignalingPagedChunk chunk)
	{
		List<CollectionElement> elements = new ArrayList<>();
		// A null chunk gives an empty list, so doWork finishes with a progress of 0 of 0.
		for (int i = 0; chunk != null && i < chunk.currentViewableSize(); i++)
		{
			elements.add(chunk.getViewableElement(i));
		}
		return elements;
	}

	/** Downloads one article; returns its failure, or null */
	private Throwable pinArticle(CollectionElement element, Article article) throws Exception
	{
		// A shell article needs its full data first; if the refresh fails, the download for that
		// article is skipped.
		Operation<?> op = article.isShell() ? article.refresh() : null;
		if (op != null)
		{
			run(op);
			if (op.getState() != OperationState.COMPLETED)
			{
				return failureOf(op);
			}
		}
		op = _operationFactory.createArticleUpdateAndDownloadOperationList(_collection, element, article, false);
		// The new list is started here before it is waited on.
		op.start();
		run(op);
		if (op.getState() != OperationState.COMPLETED)
		{
			return failureOf(op);
		}
		// The tiles of a fixed layout article, which otherwise download when shown
		for (Tile tile : article.getTiles())
		{
			// Tiles are fetched only while the article's CONTENT part is not downloaded; once it
			// is, all tiles are skipped here.
			if (!tile.isInstalled() && !article.isDownloaded(Article.DownloadPart.CONTENT))
			{
				Operation<?> current = tile.getCurrentStateChangingOperation();
				// A TileDownloadOperation already on the tile is reused so the same tile is not
				// downloaded twice; any other current operation is ignored and a new download is
				// created with no progress listener.
				op = current instanceof TileDownloadOperation ? current : _operationFactory.createTileDownload(article, tile, null);
				// resume is called on both reused and new tile operations.
				op.resume();
				run(op);
				if (op.getState() != OperationState.COMPLETED)
				{
					// The first tile that fails ends the work on this article's tiles.
					return failureOf(op);
				}
			}
		}
		return null;
	}

	private void run(Operation<?> op) throws Exception
	{
		// The field is set before the wait and cleared in finally, so calls passed on later never
		// reach a sub-operation that has already finished.
		_current = op;
		try
		{
			op.waitForCompletion();
		}
		finally
		{
			_current = null;
		}
		// The check after each wait lets a pause or cancel that arrived during the sub-operation
		// take effect before the next step.
		checkForInterruption();
	}

	private static Throwable failureOf(Operation<?> op)
	{
		DpsLog.w(DpsLogCategory.PINNING, "Pinning an article failed: %s", op);
		// A generic exception stands in when the operation ended without a throwable, so the
		// failure is still counted.
		return op.getThrowable() != null ? op.getThrowable() : new Exception(op + " did not complete");
	}

	@Override
	public boolean pause()
	{
		// The pause is passed on only if this operation actually paused; reading the field once
		// keeps it from turning null between the check and the call.
		boolean paused = super.pause();
		Operation<?> current = _current;
		if (paused && current != null)
		{
			current.pause();
		}
		return paused;
	}

	@Override
	public void resume()
	{
		// Unlike pause and cancel, resume is passed on to the current sub-operation without
		// checking the result of super.resume.
		super.resume();
		Operation<?> current = _current;
		if (current != null)
		{
			current.resume();
		}
	}

	@Override
	public boolean cancel()
	{
		// The cancel is passed on only when this operation's own cancel succeeded.
		boolean cancelled = super.cancel();
		Operation<?> current = _current;
		if (cancelled && current != null)
		{
			current.cancel();
		}
		return cancelled;
	}

	@Override
	public String getThreadDescription()
	{
		return _collection.getName();
	}
}
