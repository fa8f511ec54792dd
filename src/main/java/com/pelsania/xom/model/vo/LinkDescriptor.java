package com.pelsania.xom.model.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of a descriptor's "_links". An object gives href and its other members in otherData; an
 * array of entity objects gives otherData[name] = the list of their descriptors.
 */
public class LinkDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String name;
	public String href;
	public HashMap<String, Object> otherData = new HashMap<String, Object>();

	public static LinkDescriptor fromJson(String name, Object json)
	{
		LinkDescriptor link = new LinkDescriptor();
		link.name = name;
		if (json instanceof Map)
		{
			Map<String, Object> map = (Map<String, Object>) json;
			for (Map.Entry<String, Object> e : map.entrySet())
			{
				if ("href".equals(e.getKey()))
				{
					link.href = e.getValue() == null ? null : e.getValue().toString();
				}
				else if (e.getValue() instanceof String || e.getValue() instanceof Number || e.getValue() instanceof Boolean)
				{
					link.otherData.put(e.getKey(), e.getValue());
				}
			}
		}
		else if (json instanceof List)
		{
			ArrayList<EntityDescriptor> items = new ArrayList<EntityDescriptor>();
			for (Object o : (List<?>) json)
			{
				if (o instanceof Map)
				{
					// The link name is the default type, so a "cardTemplates" list gives
					// CardTemplateDescriptors.
					items.add(DescriptorTypes.fromJson((Map<String, Object>) o, name));
				}
			}
			link.otherData.put(name, items);
		}
		else if (json instanceof String)
		{
			// A bare string is taken as the href.
			link.href = (String) json;
		}
		// Any other value gives a link with no href and no data.
		return link;
	}

	/** The shell descriptor of the entity this link points at, or null when it names no entity type. */
	public EntityDescriptor toShellDescriptor()
	{
		Object type = otherData.get("entityType");
		// Both are needed. A link without a type or an href names no entity.
		if (type == null || href == null)
		{
			return null;
		}
		EntityDescriptor desc = DescriptorTypes.create(type.toString());
		// Set again because create returns an untyped descriptor for unknown names.
		desc.entityType = type.toString();
		desc.selfHref = href;
		Object entityId = otherData.get("entityId");
		desc.entityId = entityId == null ? null : entityId.toString();
		Object version = otherData.get("version");
		desc.version = version == null ? null : version.toString();
		desc.isShell = true;
		return desc;
	}
}
