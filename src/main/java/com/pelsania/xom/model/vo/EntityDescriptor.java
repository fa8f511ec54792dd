package com.pelsania.xom.model.vo;

import com.pelsania.xom.utils.EntityDeliveryServiceParserException;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the delivery service says of one entity. The service answers each entity href with one JSON
 * object of this shape (links may also be arrays of such objects, for lists of entities):
 * <pre>
 * {
 *   "entityType": "publication" | "collection" | "article" | "layout" | "banner" | "cardTemplate",
 *   "entityId": "urn:...",                  unversioned URN, key of the entity's UnversionedReference
 *   "version": "3",
 *   "selfHref": "/publication/p/article/a;version=3",   versioned href, also the entity's id
 *   "latestVersionHref": "/publication/p/article/a",     answers with the newest version
 *   "title", "shortTitle", "abstract", "shortAbstract", "socialShareUrl": strings;  "isAd": boolean;
 *   "productIds": string array,
 *   "_links": { "name": { "href": "...", "entityType": "...", "entityId": "...", ...more }, ... },
 *   ...the entity's own members: see each descriptor subclass
 * }
 * </pre>
 * A link object that names an entityType is also a shell descriptor of that entity (its href is the
 * entity's selfHref).
 */
public class EntityDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final JsonFactory JSON_FACTORY = new JsonFactory();

	public String entityType;
	public String entityId;
	public String version;
	public String selfHref;
	public String latestVersionHref;
	public boolean isSideloaded;
	public boolean isShell;
	public String title;
	public String shortTitle;
	public String abstract_;
	public String shortAbstract;
	public String socialShareUrl;
	public boolean isAd;
	public ArrayList<String> productIds = new ArrayList<String>();
	/**
	 * Never null, so getLinkHref works on a descriptor with no links.
	 */
	public HashMap<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();

	/** The versioned id of the entity: its selfHref. */
	public String getId()
	{
		return selfHref;
	}

	/** Fills the common members from a parsed JSON object, then the subclass's own through read(). */
	public final EntityDescriptor fill(Map<String, Object> json)
	{
		// Each member falls back to its current value, so a shell filled later keeps whatever the
		// JSON leaves out.
		entityType = string(json, "entityType", entityType);
		entityId = string(json, "entityId", entityId);
		version = string(json, "version", version);
		// "selfHref" wins over "href", and with neither the current value stays. This lets a link
		// object's "href" serve as its selfHref.
		selfHref = string(json, "selfHref", string(json, "href", selfHref));
		latestVersionHref = string(json, "latestVersionHref", latestVersionHref);
		title = string(json, "title", title);
		shortTitle = string(json, "shortTitle", shortTitle);
		abstract_ = string(json, "abstract", abstract_);
		shortAbstract = string(json, "shortAbstract", shortAbstract);
		socialShareUrl = string(json, "socialShareUrl", socialShareUrl);
		isAd = bool(json, "isAd", isAd);
		isSideloaded = bool(json, "isSideloaded", isSideloaded);
		// Replaced only when the JSON has an array there.
		strings(json, "productIds", productIds);
		Object linkJson = json.get("_links");
		if (linkJson instanceof Map)
		{
			for (Map.Entry<String, Object> e : ((Map<String, Object>) linkJson).entrySet())
			{
				// A repeated fill adds links and replaces those of the same name. The others stay.
				links.put(e.getKey(), LinkDescriptor.fromJson(e.getKey(), e.getValue()));
			}
		}
		// Runs after the common members, so a subclass can use them.
		read(json);
		return this;
	}

	/** Reads the members of a subclass. */
	protected void read(Map<String, Object> json)
	{
	}

	/** The href of a named link, or null. */
	public String getLinkHref(String name)
	{
		LinkDescriptor link = links.get(name);
		return link == null ? null : link.href;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + entityId + " " + selfHref + "]";
	}

	// ---- JSON helpers -------------------------------------------------------------------------

	/** Reads one JSON object into maps, lists, strings, numbers, booleans and nulls. */
	public static Map<String, Object> readJsonObject(InputStream in) throws EntityDeliveryServiceParserException
	{
		try
		{
			JsonParser parser = JSON_FACTORY.createParser(in);
			try
			{
				// Empty input gives a null value and so the exception below. A top-level array or
				// scalar does the same.
				Object value = readValue(parser, parser.nextToken());
				if (!(value instanceof Map))
				{
					throw new EntityDeliveryServiceParserException("The response is not a JSON object");
				}
				return (Map<String, Object>) value;
			}
			finally
			{
				parser.close();
			}
		}
		catch (IOException e)
		{
			// Jackson's parse errors are IOExceptions too, so bad JSON and read failures both end
			// here.
			throw new EntityDeliveryServiceParserException("Unreadable JSON: " + e.getMessage());
		}
	}

	private static Object readValue(JsonParser parser, JsonToken token) throws IOException
	{
		if (token == null)
		{
			return null;
		}
		switch (token)
		{
		case START_OBJECT:
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			// Stops at END_OBJECT. A repeated name keeps its last value, and LinkedHashMap keeps
			// the order.
			while (parser.nextToken() == JsonToken.FIELD_NAME)
			{
				String name = parser.getCurrentName();
				map.put(name, readValue(parser, parser.nextToken()));
			}
			return map;
		case START_ARRAY:
			List<Object> list = new ArrayList<Object>();
			// A null token ends a truncated array instead of looping.
			for (JsonToken t = parser.nextToken(); t != JsonToken.END_ARRAY && t != null; t = parser.nextToken())
			{
				list.add(readValue(parser, t));
			}
			return list;
		case VALUE_STRING:
			return parser.getText();
		case VALUE_NUMBER_INT:
			// Every integer becomes a Long and every fraction a Double; number() accepts both.
			return parser.getLongValue();
		case VALUE_NUMBER_FLOAT:
			return parser.getDoubleValue();
		case VALUE_TRUE:
			return Boolean.TRUE;
		case VALUE_FALSE:
			return Boolean.FALSE;
		default:
			// JSON null, and any other token, becomes null.
			return null;
		}
	}

	protected static String string(Map<String, Object> json, String name, String fallback)
	{
		Object v = json.get(name);
		// Any non-null value is turned into text: 3 gives "3", and true gives "true".
		return v == null ? fallback : v.toString();
	}

	protected static boolean bool(Map<String, Object> json, String name, boolean fallback)
	{
		Object v = json.get(name);
		// "true" in any case gives true, and any other string gives false. Numbers and null give
		// the fallback.
		return v instanceof Boolean ? (Boolean) v : v instanceof String ? Boolean.parseBoolean((String) v) : fallback;
	}

	protected static long number(Map<String, Object> json, String name, long fallback)
	{
		Object v = json.get(name);
		if (v instanceof Number)
		{
			// Fractions are cut: 2.7 gives 2.
			return ((Number) v).longValue();
		}
		try
		{
			// "12" gives 12. "1.5", "" or any other non-integer string gives the fallback.
			return v instanceof String ? Long.parseLong((String) v) : fallback;
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	protected static void strings(Map<String, Object> json, String name, List<String> into)
	{
		Object v = json.get(name);
		if (v instanceof List)
		{
			into.clear();
			for (Object o : (List<?>) v)
			{
				// Null entries are dropped; the others are turned into text.
				if (o != null)
				{
					into.add(o.toString());
				}
			}
		}
	}
}
