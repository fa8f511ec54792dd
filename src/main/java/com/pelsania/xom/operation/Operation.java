package com.pelsania.xom.operation;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.operation.exceptions.OperationException;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.ModificationKey;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * A unit of background work on an {@link OperationOwner}. Built by OperationFactory (construct,
 * inject, postConstruct, setOwner), then started once. doWork runs on an executor thread:
 * returning means COMPLETED, throwing means FAILED. A cancel or pause takes effect at the next
 * checkForInterruption. The state-change signal fires on every state change; the work-done signal
 * once when the operation ends, whatever the end.
 *
 * @param <T> the type of the progress it reports
 */
public abstract class Operation<T>
{
	/** Thrown by start when the operation was already started. */
	public static class DoubleStartException extends Exception
	{
		public DoubleStartException(String message)
		{
			super(message);
		}
	}

	@Inject
	BackgroundExecutor _defaultExecutor;

	@Inject
	SignalFactory _signalFactory;

	/** Key the owner accepts for modifications made by this operation. */
	protected final ModificationKey _key = new ModificationKey();

	/**
	 * Subclasses set these in their constructors. Cancel and pause refuse while they are false.
	 */
	protected boolean _isCancelable = false;
	protected boolean _isPausable = false;

	private final boolean _isStateChanging;
	private final Object _lock = new Object();
	private OperationOwner _owner;
	private boolean _registered;
	private volatile OperationState _state = OperationState.NOT_STARTED;
	private volatile boolean _cancelRequested;
	private volatile boolean _pauseRequested;
	private volatile Throwable _throwable;
	private volatile T _progress;
	private Thread _workThread;

	private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
	private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;

	protected Operation(boolean isStateChanging)
	{
		_isStateChanging = isStateChanging;
	}

	/** Called after member injection and before the owner is set. */
	public void postConstruct()
	{
		createSignals();
	}

	private void createSignals()
	{
		synchronized (_lock)
		{
			if (_stateChangeSignal == null && _signalFactory != null)
			{
				_stateChangeSignal = _signalFactory.createSignal();
				_workDoneSignal = _signalFactory.createSignal();
			}
		}
	}

	public void setOwner(OperationOwner owner)
	{
		setOwner(owner, false);
	}

	/**
	 * @param registerNow register with the owner right away, so the owner reports this operation
	 *                    (and accepts its key) before it starts; otherwise it registers on start.
	 */
	public void setOwner(OperationOwner owner, boolean registerNow)
	{
		synchronized (_lock)
		{
			_owner = owner;
		}
		if (registerNow)
		{
			registerWithOwner();
		}
	}

	private void registerWithOwner()
	{
		OperationOwner owner;
		synchronized (_lock)
		{
			// Registers at most once, however often setOwner and start call this. Nothing is
			// registered without an owner.
			if (_registered || _owner == null)
			{
				return;
			}
			_registered = true;
			owner = _owner;
		}
		owner.registerOperation(this);
	}

	public boolean isStateChanging()
	{
		return _isStateChanging;
	}

	public ModificationKey getKey()
	{
		return _key;
	}

	/** Starts on the injected background executor. */
	public void start() throws DoubleStartException
	{
		start(_defaultExecutor);
	}

	public void start(Executor executor) throws DoubleStartException
	{
		synchronized (_lock)
		{
			// The cancel check covers a not-started cancel whose finish has not yet made the state
			// terminal.
			if (_state != OperationState.NOT_STARTED || _cancelRequested)
			{
				throw new DoubleStartException(getName() + " was already started (" + _state + ")");
			}
			// A pause requested before start makes it start PAUSED. The worker then waits in its
			// first checkForInterruption.
			_state = _pauseRequested ? OperationState.PAUSED : OperationState.RUNNING;
		}
		createSignals();
		registerWithOwner();
		dispatchStateChange();
		final Runnable work = new Runnable()
		{
			@Override
			public void run()
			{
				runWork();
			}
		};
		if (executor != null)
		{
			executor.execute(work);
		}
		else
		{
			new Thread(work, getName()).start();
		}
	}

	/**
	 * Starts an operation not started yet, resumes a paused one and leaves a running or ended one
	 * as it is.
	 */
	public void resume()
	{
		synchronized (_lock)
		{
			if (_state != OperationState.NOT_STARTED)
			{
				if (!_pauseRequested)
				{
					return;
				}
				_pauseRequested = false;
				_lock.notifyAll();
				if (_state != OperationState.PAUSED)
				{
					return;
				}
				_state = OperationState.RUNNING;
			}
		}
		if (_state == OperationState.RUNNING)
		{
			dispatchStateChange();
			return;
		}
		try
		{
			// Clears a pause asked for before start, so the operation starts RUNNING rather than
			// PAUSED.
			_pauseRequested = false;
			start();
		}
		catch (DoubleStartException e)
		{
			// Started meanwhile by another caller, which is what resume asks for
		}
	}

	/**
	 * Asks a pausable operation to hold at its next checkForInterruption.
	 *
	 * @return whether the pause request was taken
	 */
	public boolean pause()
	{
		synchronized (_lock)
		{
			if (!_isPausable || _state.isTerminal())
			{
				return false;
			}
			_pauseRequested = true;
			// A not-started operation only keeps the request and starts PAUSED. An already paused
			// one changes nothing.
			if (_state != OperationState.RUNNING)
			{
				return true;
			}
			_state = OperationState.PAUSED;
		}
		dispatchStateChange();
		return true;
	}

	/**
	 * Cancels a cancelable operation: one not started ends at once, a running one at its next
	 * checkForInterruption (its thread is also interrupted).
	 *
	 * @return whether the cancel request was taken
	 */
	public boolean cancel()
	{
		synchronized (_lock)
		{
			if (!_isCancelable || _state.isTerminal() || _cancelRequested)
			{
				return false;
			}
			_cancelRequested = true;
			// Wakes a paused worker so that it sees the cancel and throws.
			_lock.notifyAll();
			if (_state != OperationState.NOT_STARTED)
			{
				if (_workThread != null)
				{
					// Lets blocking calls inside doWork end early.
					_workThread.interrupt();
				}
				return true;
			}
		}
		// A not-started operation never runs. It ends CANCELLED here, outside the lock, since the
		// owner and listeners are called.
		finish(OperationState.CANCELLED);
		return true;
	}

	public boolean isCancelRequested()
	{
		return _cancelRequested;
	}

	private void runWork()
	{
		final Thread thread = Thread.currentThread();
		final String oldName = thread.getName();
		synchronized (_lock)
		{
			// Nothing runs for an operation that ended before its executor got to it.
			if (_state.isTerminal())
			{
				return;
			}
			_workThread = thread;
		}
		thread.setName(getName() + ": " + getThreadDescription());
		OperationState endState;
		try
		{
			// Honours a cancel or pause made before the worker began, before any work is done.
			checkForInterruption();
			doWork();
			// A cancel that came too late to interrupt doWork still ends the operation CANCELLED.
			endState = _cancelRequested ? OperationState.CANCELLED : OperationState.COMPLETED;
		}
		catch (Throwable t)
		{
			// Any throwable after a cancel request, such as one caused by the interrupt, ends it
			// CANCELLED and is not kept.
			if (_cancelRequested)
			{
				endState = OperationState.CANCELLED;
			}
			else
			{
				_throwable = t;
				endState = OperationState.FAILED;
				DpsLog.w(DpsLogCategory.OPERATIONS, "%s failed: %s", getName(), t);
			}
		}
		synchronized (_lock)
		{
			_workThread = null;
			// Clears a cancel interrupt so it does not carry over to the executor thread's next
			// task. Under the lock, cancel can no longer interrupt this thread.
			Thread.interrupted();
		}
		thread.setName(oldName);
		finish(endState);
	}

	/** Tells the owner, sets the end state, wakes the waiters and fires the signals. */
	private void finish(OperationState endState)
	{
		OperationOwner owner = null;
		synchronized (_lock)
		{
			if (_registered)
			{
				owner = _owner;
			}
		}
		if (owner != null)
		{
			// The owner is told before the state turns terminal, so a waiter woken below finds the
			// owner already done with this operation.
			owner.operationComplete(this);
		}
		synchronized (_lock)
		{
			_state = endState;
			_lock.notifyAll();
		}
		dispatchStateChange();
		if (_workDoneSignal != null)
		{
			_workDoneSignal.dispatch(this);
		}
	}

	private void dispatchStateChange()
	{
		if (_stateChangeSignal != null)
		{
			_stateChangeSignal.dispatch(this);
		}
	}

	/**
	 * Throws when the operation was cancelled; blocks while it is paused.
	 */
	protected void checkForInterruption() throws InterruptedException
	{
		synchronized (_lock)
		{
			// Looped against spurious wakeups. A cancel also ends the wait.
			while (_pauseRequested && !_cancelRequested)
			{
				_lock.wait();
			}
			if (_cancelRequested)
			{
				throw new CancellationException(getName() + " was cancelled");
			}
		}
	}

	/**
	 * Blocks until the operation has ended.
	 *
	 * @throws OperationException when the operation was never started
	 */
	public void waitForCompletion() throws InterruptedException, OperationException
	{
		synchronized (_lock)
		{
			// Throws rather than waiting forever for an operation nobody started.
			if (_state == OperationState.NOT_STARTED)
			{
				throw new OperationException(getName() + " was never started");
			}
			while (!_state.isTerminal())
			{
				_lock.wait();
			}
		}
	}

	public OperationState getState()
	{
		return _state;
	}

	public boolean isDone()
	{
		return _state.isTerminal();
	}

	/** The failure of doWork; null unless the state is FAILED. */
	public Throwable getThrowable()
	{
		return _throwable;
	}

	public T getProgress()
	{
		return _progress;
	}

	protected void setProgress(T progress)
	{
		_progress = progress;
	}

	public Signal<Operation<T>> getStateChangeSignal()
	{
		createSignals();
		return _stateChangeSignal;
	}

	public Signal<Operation<T>> getWorkDoneSignal()
	{
		createSignals();
		return _workDoneSignal;
	}

	/** A short description for the worker thread's name and logs. */
	public String getThreadDescription()
	{
		return _owner == null ? "" : String.valueOf(_owner);
	}

	protected abstract void doWork() throws Throwable;

	private String getName()
	{
		// For com.a.Outer$Inner this gives Outer$Inner.
		return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
	}

	@Override
	public String toString()
	{
		return getName() + "[" + _state + "]";
	}
}
