/*
 * Turns an "entityType" name into an empty descriptor of the matching subclass, and builds a
 * filled descriptor from a parsed JSON object by choosing the class with create() and then handing
 * the map to EntityDescriptor.fill().
 */
package com.pelsania.xom.model.vo;

import java.util.Map;

/**
 * Maps the JSON "entityType" names to descriptor classes.
 */
public final class DescriptorTypes
{
	public static final String PUBLICATION = "publication";
	public static final String COLLECTION = "collection";
	public static final String ARTICLE = "article";
	public static final String LAYOUT = "layout";
	public static final String BANNER = "banner";
	public static final String CARD_TEMPLATE = "cardTemplate";

	private DescriptorTypes()
	{
	}

	public static EntityDescriptor create(String entityType)
	{
		if (PUBLICATION.equals(entityType))
		{
			return new PublicationDescriptor();
		}
		if (COLLECTION.equals(entityType))
		{
			return new CollectionDescriptor();
		}
		if (ARTICLE.equals(entityType))
		{
			return new ArticleDescriptor();
		}
		if (LAYOUT.equals(entityType))
		{
			return new LayoutDescriptor();
		}
		if (BANNER.equals(entityType))
		{
			return new BannerDescriptor();
		}
		// The plural is accepted because a "cardTemplates" link array passes its link name as the
		// default type; the descriptor still sets the singular "cardTemplate" itself.
		if (CARD_TEMPLATE.equals(entityType) || "cardTemplates".equals(entityType))
		{
			return new CardTemplateDescriptor();
		}
		// Unknown or null names get the base class, whose entityType stays null.
		return new EntityDescriptor();
	}

	/** A descriptor filled from JSON; its class follows "entityType", else the given default type. */
	public static EntityDescriptor fromJson(Map<String, Object> json, String defaultType)
	{
		Object type = json.get("entityType");
		String entityType = type == null ? defaultType : type.toString();
		EntityDescriptor desc = create(entityType);
		// Only the base class arrives here with a null type, so an unknown name is kept; fill()
		// then overwrites it whenever the JSON carries its own "entityType".
		if (desc.entityType == null)
		{
			desc.entityType = entityType;
		}
		return desc.fill(json);
	}
}
