package com.pelsania.xom.model.vo;

import com.pelsania.xom.entitlement.ContentVisibilityResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collection. Members: "isSearch", "searchKeyword", "restrictedContentMetadata" (an
 * object of strings handed to the entitlement service), the link "layout", and the first page of
 * its elements:
 * <pre>
 * "elements": { "totalNumberOfItems": 42, "items": [ entity objects ], "next": "href of the next page" }
 * </pre>
 * A next page answers with an object of the same "elements" shape. An item is a shell of its
 * entity unless it says "isShell": false.
 */
public class CollectionDescriptor extends EntityDescriptor
{
	private static final long serialVersionUID = 1L;

	public boolean isSearch;
	public String searchKeyword;
	public HashMap<String, String> restrictedContentMetadata = new HashMap<String, String>();
	public ElementsDescriptor elements = new ElementsDescriptor();
	/** Visibility of the restricted elements; set by the update and visibility checks. */
	public transient ContentVisibilityResponse contentVisibilityResponse;

	public CollectionDescriptor()
	{
		entityType = DescriptorTypes.COLLECTION;
	}

	@Override
	protected void read(Map<String, Object> json)
	{
		isSearch = bool(json, "isSearch", isSearch);
		searchKeyword = string(json, "searchKeyword", searchKeyword);
		Object meta = json.get("restrictedContentMetadata");
		if (meta instanceof Map)
		{
			// Values become strings: a number 5 gives "5", and null stays null. Entries add to
			// those already held, and a repeated key is overwritten.
			for (Map.Entry<String, Object> e : ((Map<String, Object>) meta).entrySet())
			{
				restrictedContentMetadata.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
		}
		Object elementsJson = json.get("elements");
		// Any other value keeps the current page, which is empty for a new descriptor.
		if (elementsJson instanceof Map)
		{
			elements = ElementsDescriptor.fromJson((Map<String, Object>) elementsJson);
		}
	}

	/** One page of a collection's elements. */
	public static class ElementsDescriptor implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public int totalNumberOfItems;
		public ArrayList<EntityDescriptor> items = new ArrayList<EntityDescriptor>();
		public String nextHref;
		/** Where a page loaded on its own came from; null for the first page, inside its collection. */
		public String href;

		public static ElementsDescriptor fromJson(Map<String, Object> json)
		{
			ElementsDescriptor page = new ElementsDescriptor();
			// A missing or unreadable count is 0.
			page.totalNumberOfItems = (int) number(json, "totalNumberOfItems", 0);
			// Null on the last page.
			page.nextHref = string(json, "next", null);
			Object items = json.get("items");
			if (items instanceof List)
			{
				for (Object o : (List<?>) items)
				{
					// Items that are not objects are skipped.
					if (o instanceof Map)
					{
						Map<String, Object> item = (Map<String, Object>) o;
						// An item without "entityType" becomes a plain EntityDescriptor.
						EntityDescriptor desc = DescriptorTypes.fromJson(item, null);
						// Set after fill, which does not read "isShell". When absent, the item is
						// a shell.
						desc.isShell = bool(item, "isShell", true);
						page.items.add(desc);
					}
				}
			}
			return page;
		}
	}
}
