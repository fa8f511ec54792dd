package com.pelsania.xom.model.vo;

import com.pelsania.xom.utils.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed manifest.json: its versions, its resources by href, and those of them that are
 * symbolic links to shared resources.
 */
public class ManifestJsonDescriptor
{
	public Version formatVersion;
	public Version targetViewerVersion;
	/**
	 * Empty, not null, when the manifest lists no files.
	 */
	public Map<String, Resource> resources = new HashMap<String, Resource>();
	public List<Resource> sharedResources = new ArrayList<Resource>();
}
