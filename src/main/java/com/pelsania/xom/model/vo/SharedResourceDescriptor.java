package com.pelsania.xom.model.vo;

/**
 * A shared resource: files that several articles link to. Its selfHref is the href of its
 * manifest.json.
 */
public class SharedResourceDescriptor extends EntityDescriptor
{
	private static final long serialVersionUID = 1L;

	public SharedResourceDescriptor()
	{
		// Not a DescriptorTypes name, so create and fromJson never return this class.
		entityType = "sharedResource";
	}
}
