package com.pelsania.xom.articlemodel.parser;

/**
 * Thrown when an article's manifest, article or overlay file cannot be read or is malformed.
 */
public class ArticleReaderException extends Exception
{
	public ArticleReaderException(String message)
	{
		super(message);
	}

	public ArticleReaderException(Exception cause)
	{
		super(cause);
	}
}
