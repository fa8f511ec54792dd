package com.pelsania.xom.utils;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.vo.ArticleDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads an articles.json document, {"articles": [ {article as the delivery service describes it}, ... ]},
 * into article descriptors. Entries that are not objects are skipped.
 */
@Singleton
public class ArticlesJsonParser
{
	@Inject
	public ArticlesJsonParser()
	{
	}

	/**
	 * @return the descriptors in document order; the stream is not closed
	 * @throws IOException when the document is not such JSON
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ArticleDescriptor> parse(InputStream in) throws IOException
	{
		Map<String, Object> json;
		try
		{
			json = EntityDescriptor.readJsonObject(in);
		}
		catch (EntityDeliveryServiceParserException e)
		{
			// Parser failures are wrapped so that callers handle a single exception type.
			throw new IOException("Invalid articles.json", e);
		}
		Object articles = json.get("articles");
		// A missing, null or non-array "articles" value is an error. An empty array gives an empty
		// list.
		if (!(articles instanceof List))
		{
			throw new IOException("articles.json has no \"articles\" array");
		}
		ArrayList<ArticleDescriptor> result = new ArrayList<ArticleDescriptor>();
		for (Object entry : (List<Object>) articles)
		{
			// Entries that are not objects are skipped silently: [ {...}, 3, null ] gives one
			// descriptor.
			if (entry instanceof Map)
			{
				ArticleDescriptor descriptor = new ArticleDescriptor();
				descriptor.fill((Map<String, Object>) entry);
				result.add(descriptor);
			}
		}
		DpsLog.d(DpsLogCategory.PARSING, "articles.json lists %d articles", result.size());
		return result;
	}
}
