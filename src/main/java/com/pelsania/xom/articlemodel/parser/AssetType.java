package com.pelsania.xom.articlemodel.parser;

/**
 * The kind of an asset file, by its "type" attribute ("raster" or "pdf") or else by the extension
 * of its source.
 */
public enum AssetType
{
	RASTER("raster"),
	PDF("pdf");

	private final String _name;

	AssetType(String name)
	{
		_name = name;
	}

	@Override
	public String toString()
	{
		return _name;
	}

	/**
	 * The named type (any case); without a name, PDF for a ".pdf" source, else RASTER.
	 */
	public static AssetType fromString(String value, String source)
	{
		if (value != null)
		{
			for (AssetType type : values())
				if (type._name.equalsIgnoreCase(value))
					return type;
			// A type that is given but matches no constant is an error rather than a fallback to
			// the extension.
			throw new IllegalArgumentException("Unknown asset type " + value);
		}
		// The extension check ignores case under a fixed locale, so ".PDF" counts; a null source
		// gives RASTER.
		return source != null && source.toLowerCase(java.util.Locale.US).endsWith(".pdf") ? PDF : RASTER;
	}
}
