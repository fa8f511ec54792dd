/*
 * Reports the shown article's name and title under the "dps.article." prefix; setMetrics replaces
 * every earlier value.
 */
package com.pelsania.xom.analytics.metrics;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.ContentElement;

/**
 * The article shown: its name and title.
 */
public class ArticleMetrics extends Metrics
{
	public ArticleMetrics()
	{
		super("dps.article.");
	}

	public ArticleMetrics(Article article)
	{
		this();
		setContent(article);
	}

	public void setMetrics(ContentElement contentElement)
	{
		// With a null element, clearing leaves these metrics empty.
		clearMetrics();
		setContent(contentElement);
	}
}
