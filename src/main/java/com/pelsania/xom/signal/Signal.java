package com.pelsania.xom.signal;

/**
 * A typed event source. Handlers are called on the thread that dispatches, in the order they were added.
 */
public interface Signal<T>
{
	/**
	 * Receives the values a signal dispatches.
	 */
	interface Handler<T>
	{
		/**
		 * Called on the thread that dispatches, which may not be the UI thread.
		 */
		void onDispatch(T value);
	}

	/**
	 * Adds a handler; adding one that is already there does nothing.
	 */
	void add(Handler<T> handler);

	/**
	 * Adds a handler that is removed after it has received one dispatch.
	 */
	void addOnce(Handler<T> handler);

	/**
	 * In SignalImpl, removing a handler that is not there does nothing.
	 */
	void remove(Handler<T> handler);
}
