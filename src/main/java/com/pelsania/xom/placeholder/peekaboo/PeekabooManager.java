package com.pelsania.xom.placeholder.peekaboo;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decides whether the "peekaboo" hint (a short peek at the next page, showing that the content
 * can be swiped) is still to be shown; it is shown once per run of the app.
 */
@Singleton
public class PeekabooManager
{
	/**
	 * Kept in memory only, so a new process shows the hint again.
	 */
	private boolean _shown = false;

	@Inject
	public PeekabooManager()
	{
	}

	public synchronized boolean shouldShowPeekaboo()
	{
		return !_shown;
	}

	public synchronized void onPeekabooShown()
	{
		_shown = true;
	}
}
