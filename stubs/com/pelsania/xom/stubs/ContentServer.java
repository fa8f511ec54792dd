/*
 * Server replacement: stands in for the configuration, delivery, entitlement, preflight and logging
 * services, which can't be had here. It serves a content folder on this machine: each GET is answered
 * with the file at its path ("path@query" first), each POST or PUT is kept and answered with the file
 * at its path when there is one (a form POST: "path@form body" first), else with 204. Started by the
 * tests and by the README's start command.
 */
package com.pelsania.xom.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
		String form = exchange.getRequestHeaders().getFirst("Content-Type");
		if (query == null && "POST".equals(method) && form != null && form.startsWith("application/x-www-form-urlencoded"))
		{
			query = body;
		}
		File file = fileFor(path, query == null ? null : URLDecoder.decode(query, "UTF-8"));
		boolean found = !path.contains("..") && file.isFile();
		request.status = found ? 200 : "GET".equals(method) || "HEAD".equals(method) ? 404 : 204;
		if (!found)
		{
			exchange.sendResponseHeaders(request.status, -1);
		}
		else
		{
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", contentType(file));
			exchange.sendResponseHeaders(200, "HEAD".equals(method) ? -1 : data.length);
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
