package com.pelsania.xom.model.vo;

/**
 * A publication (a project). Links: "topLevelContent" (the top-level collection, with its
 * entityType, entityId and href) and "logo" (the href of its logo image).
 */
public class PublicationDescriptor extends EntityDescriptor
{
	private static final long serialVersionUID = 1L;

	public PublicationDescriptor()
	{
		// No members of its own; "topLevelContent" and "logo" are read as links.
		entityType = DescriptorTypes.PUBLICATION;
	}
}
