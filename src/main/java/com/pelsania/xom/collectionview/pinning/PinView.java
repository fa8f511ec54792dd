/*
 * Keeps a pin button's label and spinner in step with one collection, listening both to the
 * collection's change signal and to the state changes of its current pin operation from
 * PinManager. Both listeners end in updateState on the UI thread, which reads the collection's pin
 * flags and the observed operation. postConstruct must follow inflation, setCollection must come
 * before taps do anything, and destroy detaches both listeners.
 */
package com.pelsania.xom.collectionview.pinning;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsania.xom.R;
import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * The pin button of a collection: shows whether the collection is kept for offline reading, pins
 * an unpinned collection on a tap, and otherwise asks through PinCollectionDialogFragment.
 */
public class PinView extends LinearLayout implements View.OnClickListener
{
	private PinManager _pinManager;
	private ThreadUtils _threadUtils;
	private CollectionEvents _collectionEvents;

	private CollectionElement _collectionElement = null;
	private FilteredCollection _collection = null;
	private Operation<OperationProgress> _observedOperation = null;
	private TextView _label;
	private ProgressBar _progress;

	public PinView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void postConstruct(PinManager pinManager, ThreadUtils threadUtils, CollectionEvents collectionEvents)
	{
		_pinManager = pinManager;
		_threadUtils = threadUtils;
		_collectionEvents = collectionEvents;
		_label = (TextView) findViewById(R.id.pinLabel);
		_progress = (ProgressBar) findViewById(R.id.pinProgress);
		setOnClickListener(this);
	}

	public void setCollection(CollectionElement collectionElement, FilteredCollection collection)
	{
		_collectionElement = collectionElement;
		_collection = collection;
		// An unpin (from the dialog, or on sign-out) changes the pin state without a pin operation
		collection.getChangedSignal().add(_collectionChangedHandler);
		// Picks up a pin already started for this collection in this run, or nothing when there is
		// none.
		observe(_pinManager.getPinOperation(collection));
		updateState();
	}

	@Override
	public void onClick(View v)
	{
		if (_collection == null)
		{
			return;
		}
		// A tap pins straight away only for a collection with no pin state and no pin operation in
		// this run; one whose earlier pin this run left no pin state still opens the dialog.
		if (_collection.isPinStateSet(FilteredCollection.PinState.NONE) && _pinManager.getPinOperation(_collection) == null)
		{
			_collectionEvents.trackDownloadStart(_collection);
			observe(_pinManager.pinCollection(_collectionElement, _collection));
			updateState();
		}
		else
		{
			PinCollectionDialogFragment.showDialog((Activity) getContext(), _collectionElement, _collection);
		}
	}

	/**
	 * Moves the single listener from the old operation to the new one; null just detaches it.
	 */
	private void observe(Operation<OperationProgress> operation)
	{
		if (_observedOperation != null)
		{
			_observedOperation.getStateChangeSignal().remove(_operationChangedHandler);
		}
		_observedOperation = operation;
		if (operation != null)
		{
			operation.getStateChangeSignal().add(_operationChangedHandler);
		}
	}

	private final Signal.Handler<Operation<OperationProgress>> _operationChangedHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> data)
		{
			// Views are updated only from the UI thread, so the work is posted there.
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateState();
				}
			});
		}
	};

	private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Collection>> changes)
		{
			// The operation handler ignores its argument, so passing null reuses its UI-thread
			// update.
			_operationChangedHandler.onDispatch(null);
		}
	};

	/**
	 * Shows the pin state: pinned, pinned with error, in progress, or not pinned.
	 */
	public void updateState()
	{
		if (_collection == null)
		{
			return;
		}
		// The spinner follows this flag alone, so a pinned collection with an operation still
		// running shows the pinned label and the spinner together.
		boolean inProgress = _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
				|| (_observedOperation != null && !_observedOperation.isDone());
		int text;
		// Labels go by priority: pinned, then pinned with error, then in progress, then not
		// pinned.
		if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED))
		{
			text = R.string.pin_state_pinned;
		}
		else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
		{
			text = R.string.pin_state_error;
		}
		else if (inProgress)
		{
			text = R.string.pin_state_in_progress;
		}
		else
		{
			text = R.string.pin_state_none;
		}
		_label.setText(text);
		_progress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
	}

	public void destroy()
	{
		// Both listeners are removed so the collection and operation signals stop reaching this
		// view.
		observe(null);
		if (_collection != null)
		{
			_collection.getChangedSignal().remove(_collectionChangedHandler);
		}
	}
}
