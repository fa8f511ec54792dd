package com.pelsania.xom.operation.article;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.collectionview.controller.CollectionScrollPositionManager;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fragment level download manager of a collection screen: runs the tile downloads its views
 * request (joining one already running for the tile), tells whether any are pending, and holds
 * them paused while a blocker is registered (another screen has the download focus).
 */
public class CollectionDownloadManager extends AbstractEntityDownloadManager
{
	private final CollectionElement _collectionElement;
	private final boolean _isCancelable;
	private final Map<Tile, Operation<OperationProgress>> _downloads = new HashMap<>();
	private final Set<Object> _blockers = new HashSet<>();
	/** The downloads this manager started, which it may cancel; others (a pin's) it only tracks */
	private final Set<Operation<?>> _ownDownloads = new HashSet<>();
	private OperationFactory _operationFactory;

	/**
	 * @param isCancelable whether a blocker may cancel the pending downloads instead of pausing them
	 */
	public CollectionDownloadManager(CollectionElement collectionElement, boolean isCancelable,
			CollectionScrollPositionManager scrollPositionManager, SignalFactory signalFactory)
	{
		super(signalFactory);
		_collectionElement = collectionElement;
		_isCancelable = isCancelable;
	}

	@Override
	Entity getEntity()
	{
		return _collectionElement.getContentElement();
	}

	/**
	 * Pauses every tracked download. One that cannot pause is cancelled only if both this blocker
	 * and the manager allow cancelling; otherwise it keeps running.
	 */
	@Override
	synchronized void addDownloadBlocker(Object key, boolean isCancelable)
	{
		_blockers.add(key);
		// Iterates a copy because cancelDownloadRequest removes entries from _downloads.
		for (Tile tile : new ArrayList<>(_downloads.keySet()))
		{
			Operation<OperationProgress> op = _downloads.get(tile);
			if (!op.pause() && isCancelable && _isCancelable)
			{
				cancelDownloadRequest(tile);
			}
		}
	}

	@Override
	synchronized void removeDownloadBlocker(Object key)
	{
		// Resumes only when the last blocker leaves. Removing an unknown key resumes nothing.
		if (_blockers.remove(key) && _blockers.isEmpty())
		{
			for (Operation<OperationProgress> op : _downloads.values())
			{
				op.resume();
			}
		}
	}

	/**
	 * Starts (or joins) the download of a tile; a tile whose article is fully downloaded is only
	 * flagged installed.
	 *
	 * @return the started operation, which completes once the tile is installed
	 */
	public synchronized Operation<OperationProgress> requestTileDownload(CollectionElement collectionElement, Article article,
			int viewableIndex, Tile tile) throws IOException
	{
		// A repeat request for a tracked tile returns the same operation.
		Operation<OperationProgress> op = _downloads.get(tile);
		if (op != null)
		{
			return op;
		}
		// A download started elsewhere, such as a pin's, is joined but kept out of _ownDownloads,
		// so cancelling here never cancels it.
		Operation<?> current = tile.getCurrentStateChangingOperation();
		if (current instanceof TileDownloadOperation || current instanceof TileSetDownloadedOperation)
		{
			op = (Operation<OperationProgress>) current;
		}
		else if (article.isDownloaded(Article.DownloadPart.CONTENT))
		{
			op = getOperationFactory().createTileSetDownloadedOperation(article, tile);
			_ownDownloads.add(op);
		}
		else
		{
			op = getOperationFactory().createTileDownload(article, tile, null);
			_ownDownloads.add(op);
		}
		_downloads.put(tile, op);
		op.getStateChangeSignal().add(_stateChangeHandler);
		setHasPendingDownloads(true);
		// Paused before start, so a blocked screen queues the download without fetching.
		if (!_blockers.isEmpty())
		{
			op.pause();
		}
		// A joined operation may already be running or done, so only a new one is started.
		if (op.getState() == OperationState.NOT_STARTED)
		{
			try
			{
				op.start();
			}
			catch (Operation.DoubleStartException e)
			{
				// Started meanwhile by its other user
			}
		}
		else if (op.isDone())
		{
			// An operation that finished before the handler was added dispatches no change.
			// Running the handler now drops it and updates the pending flag.
			_stateChangeHandler.onDispatch(op);
		}
		return op;
	}

	/**
	 * Stops tracking the tile's download and cancels it.
	 */
	public synchronized void cancelDownloadRequest(Tile tile)
	{
		// An untracked tile is a no-op.
		Operation<OperationProgress> op = _downloads.remove(tile);
		if (op != null)
		{
			op.getStateChangeSignal().remove(_stateChangeHandler);
			if (_ownDownloads.remove(op))
			{
				op.cancel();
			}
			setHasPendingDownloads(!_downloads.isEmpty());
		}
	}

	/**
	 * The factory is fetched from the application graph on first use.
	 */
	private synchronized OperationFactory getOperationFactory()
	{
		if (_operationFactory == null)
		{
			_operationFactory = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class);
		}
		return _operationFactory;
	}

	private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> op)
		{
			// Any done operation is dropped, whether it succeeded or not. The map is searched by
			// value because the handler receives only the operation.
			if (op.isDone())
			{
				synchronized (CollectionDownloadManager.this)
				{
					for (Map.Entry<Tile, Operation<OperationProgress>> entry : _downloads.entrySet())
					{
						if (entry.getValue() == op)
						{
							_downloads.remove(entry.getKey());
							break;
						}
					}
					_ownDownloads.remove(op);
					// Detaches itself so each operation dispatches to this manager at most once.
					op.getStateChangeSignal().remove(this);
					setHasPendingDownloads(!_downloads.isEmpty());
				}
			}
		}
	};
}
