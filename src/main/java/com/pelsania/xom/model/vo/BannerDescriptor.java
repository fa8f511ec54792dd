package com.pelsania.xom.model.vo;

import java.util.Map;

/**
 * A banner element of a collection. "url" is where a tap leads.
 */
public class BannerDescriptor extends EntityDescriptor
{
	private static final long serialVersionUID = 1L;

	public String url;

	public BannerDescriptor()
	{
		entityType = DescriptorTypes.BANNER;
	}

	@Override
	protected void read(Map<String, Object> json)
	{
		// Keeps the current url when the member is absent.
		url = string(json, "url", url);
	}
}
