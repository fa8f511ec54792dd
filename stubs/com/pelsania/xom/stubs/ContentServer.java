/*
 * Server replacement: stands in for the configuration, delivery, entitlement, preflight and logging
 * services, which can't be had here. It serves a content folder on this machine: each GET is answered
 * with the file at its path ("path@query" first), each POST or PUT is kept and answered with the file
 * at its path when there is one (a form POST: "path@form body" first), else with 204. Searches, sign-in,
 * entitlements and offers are computed from the folder's data (see compute). Started by the tests and
 * by the README's start command.
 */
package com.pelsania.xom.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer
{
	/** A request as the server received it. */
	public static class Request
	{
		public final String method, path, query, body;
		/** The status the server answered with. */
		public volatile int status;

		Request(String method, String path, String query, String body)
		{
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}
	}

	private final File _root;
	private final HttpServer _server;
	private final List<Request> _requests = Collections.synchronizedList(new ArrayList<Request>());

	public ContentServer(File root, int port) throws IOException
	{
		_root = root;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::handle);
	}

	public ContentServer start()
	{
		_server.start();
		return this;
	}

	public void stop()
	{
		_server.stop(0);
	}

	public List<Request> getRequests()
	{
		synchronized (_requests)
		{
			return new ArrayList<>(_requests);
		}
	}

	/**
	 * The file for a path: the path itself, or, with a query, "path@query" when that file exists
	 * (so that answers to searches and parameterised requests are data too); a folder answers with
	 * its index.json.
	 */
	File fileFor(String path, String query)
	{
		File file = new File(_root, path);
		if (query != null)
		{
			File withQuery = new File(_root, path + "@" + query);
			if (withQuery.isFile())
			{
				file = withQuery;
			}
		}
		if (file.isDirectory())
		{
			file = new File(file, "index.json");
		}
		return file;
	}

	static String contentType(File file) throws IOException
	{
		File type = new File(file.getPath() + ".type");
		if (type.isFile())
		{
			return new String(Files.readAllBytes(type.toPath()), "UTF-8").trim();
		}
		String name = file.getName().replaceFirst("@.*", "");
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext)
		{
			case "json": return "application/json";
			case "xml": return "application/xml";
			case "html": case "htm": return "text/html";
			case "css": return "text/css";
			case "js": return "application/javascript";
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			case "pdf": return "application/pdf";
			default: return "application/octet-stream";
		}
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String method = exchange.getRequestMethod();
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		Request request = new Request(method, path, query, body);
		_requests.add(request);

		// A form POST (sign-in, content visibility) is looked up like a query: "path@body" answers it when present
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (query == null && "POST".equals(method) && contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
		{
			query = body;
		}
		File file = fileFor(path, query == null ? null : URLDecoder.decode(query, "UTF-8"));
		boolean found = !path.contains("..") && file.isFile();
		Answer computed = path.contains("..") ? null : compute(method, path, params(query != null ? query : body));
		request.status = computed != null ? computed.status : found ? 200 : "GET".equals(method) || "HEAD".equals(method) ? 404 : 204;
		byte[] data = computed != null ? computed.body : found ? Files.readAllBytes(file.toPath()) : null;
		if (data == null)
		{
			exchange.sendResponseHeaders(request.status, -1);
		}
		else
		{
			exchange.getResponseHeaders().set("Content-Type", computed != null ? computed.type : contentType(file));
			exchange.sendResponseHeaders(request.status, "HEAD".equals(method) ? -1 : data.length);
			if (!"HEAD".equals(method))
			{
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(data);
				}
			}
		}
		exchange.close();
	}

	/** A computed answer: its status, content type and body (null: none). */
	private static class Answer
	{
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, String body) throws IOException
		{
			this.status = status;
			this.type = type;
			this.body = body == null ? null : body.getBytes("UTF-8");
		}
	}

	private static final String SEARCH_TYPE = "application/vnd.adobe.search+json; version=1";
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/**
	 * The answers computed from the folder's data, null for the others:
	 * GET .../publication/ID/search?q=: the search collection of the publication's articles and
	 * collections whose title or abstract holds q (case-insensitive);
	 * POST /entitlement/signInWithCredentials: the token of the account in entitlement/accounts with that
	 * e-mail and password, else 204 (no token);
	 * GET /entitlement/entitlements: the products the token's account owns (401 for an unknown token),
	 * GET /entitlement/offers: the offers in entitlement/offers, each filtered by the productIds asked.
	 */
	private Answer compute(String method, String path, Map<String, String> params) throws IOException
	{
		File file = new File(_root, path);
		List<String> asked = params.get("productIds") == null ? null : Arrays.asList(params.get("productIds").split(","));
		if ("GET".equals(method) && path.endsWith("/search") && path.contains("/publication/"))
		{
			return new Answer(200, SEARCH_TYPE, search(file.getParentFile(), path.substring(path.indexOf("/publication/")),
					params.get("q") == null ? "" : params.get("q")));
		}
		if ("POST".equals(method) && path.equals("/entitlement/signInWithCredentials"))
		{
			String[] account = account(file.getParentFile(), 0, params.get("emailAddress"));
			return account == null || !account[1].equals(params.get("password")) ? new Answer(204, null, null)
					: new Answer(200, "application/xml", XML + "<result httpResponseCode=\"200\"><authToken>" + account[2] + "</authToken></result>");
		}
		if ("GET".equals(method) && path.equals("/entitlement/entitlements"))
		{
			String[] account = account(file.getParentFile(), 2, params.get("authToken"));
			if (account == null)
			{
				return new Answer(401, null, null);
			}
			StringBuilder xml = new StringBuilder(XML + "<result httpResponseCode=\"200\"><entitlements>");
			for (String product : account.length > 3 ? account[3].split(",") : new String[0])
			{
				xml.append(asked == null || asked.contains(product) ? "<productId>" + product + "</productId>" : "");
			}
			return new Answer(200, "application/xml", xml + "</entitlements></result>");
		}
		if ("GET".equals(method) && path.equals("/entitlement/offers"))
		{
			StringBuilder xml = new StringBuilder(XML + "<result httpResponseCode=\"200\"><offers>");
			Matcher offer = Pattern.compile("<offer\\s[^>]*productId=\"([^\"]*)\"[^>]*/>").matcher(read(file));
			while (offer.find())
			{
				xml.append(asked == null || asked.contains(offer.group(1)) ? offer.group() : "");
			}
			return new Answer(200, "application/xml", xml + "</offers></result>");
		}
		return null;
	}

	/** The account line (e-mail, password, token, products owned) whose field at index is value, or null. */
	private static String[] account(File folder, int index, String value) throws IOException
	{
		for (String line : read(new File(folder, "accounts")).split("\n"))
		{
			String[] account = line.trim().split("\\s+");
			if (!line.startsWith("#") && account.length > 2 && account[index].equals(value))
			{
				return account;
			}
		}
		return null;
	}

	/** The search collection for the keyword: the matching article/ and collection/ entities of the publication. */
	private static String search(File publication, String href, String keyword) throws IOException
	{
		List<Object> items = new ArrayList<>();
		String lower = keyword.toLowerCase(Locale.ROOT);
		for (String type : new String[] {"article", "collection"})
		{
			String[] names = new File(publication, type).list();
			Arrays.sort(names == null ? new String[0] : names);
			for (String name : names == null ? new String[0] : names)
			{
				File index = new File(publication, type + "/" + name + "/index.json");
				@SuppressWarnings("unchecked")
				Map<String, Object> entity = index.isFile() ? (Map<String, Object>) new Json(read(index)).value() : null;
				if (entity != null && (String.valueOf(entity.get("title")).toLowerCase(Locale.ROOT).contains(lower)
						|| entity.get("abstract") != null && entity.get("abstract").toString().toLowerCase(Locale.ROOT).contains(lower)))
				{
					Map<String, Object> item = new LinkedHashMap<>();
					for (String key : new String[] {"entityType", "entityId", "version", "selfHref", "_links", "title", "abstract", "productIds"})
					{
						Object value = "_links".equals(key) && entity.get(key) != null ? ((Map<?, ?>) entity.get(key)).get("thumbnail") : entity.get(key);
						if (value != null)
						{
							item.put(key, "_links".equals(key) ? Collections.singletonMap("thumbnail", value) : value);
						}
					}
					items.add(item);
				}
			}
		}
		String self = href + "?q=" + URLEncoder.encode(keyword, "UTF-8").replace("+", "%20");
		Map<String, Object> elements = new LinkedHashMap<>();
		elements.put("totalNumberOfItems", items.size());
		elements.put("items", items);
		Map<String, Object> search = new LinkedHashMap<>();
		search.put("entityType", "collection");
		search.put("entityId", "urn:" + publication.getName() + ":search:" + keyword);
		search.put("version", "1");
		search.put("isSearch", true);
		search.put("searchKeyword", keyword);
		search.put("selfHref", self);
		search.put("latestVersionHref", self);
		search.put("title", keyword);
		search.put("elements", elements);
		return Json.write(search, new StringBuilder()).toString();
	}

	/** A small JSON reader and writer: objects are maps, arrays lists, numbers BigDecimals. */
	private static class Json
	{
		private final String _text;
		private int _at = 0;

		Json(String text)
		{
			_text = text;
		}

		Object value()
		{
			char c = next();
			if (c == '{' || c == '[')
			{
				Map<String, Object> map = new LinkedHashMap<>();
				List<Object> list = new ArrayList<>();
				while (next() != (c == '{' ? '}' : ']'))
				{
					_at--;
					if (c == '{')
					{
						String key = (String) value();
						next();
						map.put(key, value());
					}
					else
					{
						list.add(value());
					}
					if (next() != ',')
					{
						_at--;
					}
				}
				return c == '{' ? map : list;
			}
			if (c == '"')
			{
				StringBuilder string = new StringBuilder();
				for (char d; (d = _text.charAt(_at++)) != '"'; )
				{
					if (d == '\\')
					{
						d = _text.charAt(_at++);
						d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'u' ? (char) Integer.parseInt(_text.substring(_at, _at += 4), 16) : d;
					}
					string.append(d);
				}
				return string.toString();
			}
			int start = _at - 1;
			while (_at < _text.length() && ",]} \t\r\n".indexOf(_text.charAt(_at)) < 0)
			{
				_at++;
			}
			String literal = _text.substring(start, _at);
			return "null".equals(literal) ? null : "true".equals(literal) || "false".equals(literal) ? (Object) Boolean.valueOf(literal)
					: new BigDecimal(literal);
		}

		/** The next character that is not white space, consumed. */
		private char next()
		{
			while (Character.isWhitespace(_text.charAt(_at)))
			{
				_at++;
			}
			return _text.charAt(_at++);
		}

		static StringBuilder write(Object value, StringBuilder out)
		{
			if (value instanceof Map || value instanceof List)
			{
				boolean map = value instanceof Map;
				out.append(map ? '{' : '[');
				String comma = "";
				for (Object entry : map ? ((Map<?, ?>) value).entrySet() : (List<?>) value)
				{
					out.append(comma);
					comma = ",";
					if (map)
					{
						write(((Map.Entry<?, ?>) entry).getKey(), out).append(':');
					}
					write(map ? ((Map.Entry<?, ?>) entry).getValue() : entry, out);
				}
				return out.append(map ? '}' : ']');
			}
			if (value instanceof String)
			{
				out.append('"');
				for (char c : ((String) value).toCharArray())
				{
					out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				}
				return out.append('"');
			}
			return out.append(value);
		}
	}

	/** The form fields or query parameters, decoded. */
	private static Map<String, String> params(String form) throws IOException
	{
		Map<String, String> params = new HashMap<>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&"))
		{
			int equals = pair.indexOf('=');
			params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
					equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return params;
	}

	private static String read(File file) throws IOException
	{
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Serves a folder until stopped: ContentServer [folder] [port]. */
	public static void main(String[] args) throws IOException
	{
		File root = new File(args.length > 0 ? args[0] : "stubs/content");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		new ContentServer(root, port).start();
		System.out.println("Serving " + root.getAbsolutePath() + " on http://localhost:" + port + "/");
	}
}
