package com.pelsania.xom.model.vo;

/**
 * A card template of a layout.
 */
public class CardTemplateDescriptor extends EntityDescriptor
{
	private static final long serialVersionUID = 1L;

	public CardTemplateDescriptor()
	{
		// Also made for the plural "cardTemplates", the name of the layout link.
		entityType = DescriptorTypes.CARD_TEMPLATE;
	}
}
