package com.pelsania.xom.operation.exceptions;

import com.pelsania.xom.ViewerException;
import com.pelsania.xom.ViewerExceptionCode;

/**
 * A model object could not be built or updated from what the server sent.
 */
public class ModelObjectException extends ViewerException
{
	public ModelObjectException(ViewerExceptionCode errorCode, String message, Throwable cause)
	{
		super(errorCode, message, cause);
	}
}
