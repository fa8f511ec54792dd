package com.pelsania.xom;

/**
 * Error codes of ViewerException; a temporary code marks an error that may go away on retry.
 */
public enum ViewerExceptionCode
{
	BAD_RESPONSE(false),
	/**
	 * The only temporary code. ViewerException marks errors with it as worth retrying unless told
	 * otherwise.
	 */
	NETWORK_UNAVAILABLE(true),
	SEARCH_COLLECTION_NO_RESULTS(false);

	private final boolean _temporary;

	ViewerExceptionCode(boolean temporary)
	{
		_temporary = temporary;
	}

	public boolean isTemporary()
	{
		return _temporary;
	}
}
