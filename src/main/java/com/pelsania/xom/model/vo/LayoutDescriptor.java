package com.pelsania.xom.model.vo;

/**
 * A browse page layout. Its "cardTemplates" link is an array of card template objects.
 */
public class LayoutDescriptor extends EntityDescriptor
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no members. Card templates come as the "cardTemplates" link list.
	 */
	public LayoutDescriptor()
	{
		entityType = DescriptorTypes.LAYOUT;
	}
}
