package com.pelsania.xom.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.common.base.Strings;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's one OkHttp client and the request conventions of the services: an Accept header with the
 * expected MIME type, a check of the response's content type, and no cached answers in preview.
 */
@Singleton
public class HttpUtils
{
	private final OkHttpClient _httpClient;
	private final String _userAgent;
	/**
	 * Volatile, because the flag may be set on one thread and read by requests built on others.
	 */
	private volatile boolean _isPreview = false;

	@Inject
	public HttpUtils(Context context)
	{
		_userAgent = createUserAgent(context);
		_httpClient = new OkHttpClient();
		// Connecting may take up to 20 s. After that, each read or write may stall up to 30 s
		// before the call fails.
		_httpClient.setConnectTimeout(20, TimeUnit.SECONDS);
		_httpClient.setReadTimeout(30, TimeUnit.SECONDS);
		_httpClient.setWriteTimeout(30, TimeUnit.SECONDS);
	}

	public OkHttpClient getHttpClient()
	{
		return _httpClient;
	}

	/**
	 * @return a builder with the app's User-Agent; in preview it also asks for an uncached answer,
	 * since unpublished content changes at any time
	 */
	public Request.Builder createRequestBuilder()
	{
		Request.Builder builder = new Request.Builder();
		builder.header("User-Agent", _userAgent);
		if (_isPreview)
		{
			builder.header("Cache-Control", "no-cache");
		}
		return builder;
	}

	/**
	 * @return a copy of the request that accepts only the given MIME type (the request itself if null)
	 */
	public Request addMimeType(Request request, String mimeType)
	{
		if (Strings.isNullOrEmpty(mimeType))
		{
			return request;
		}
		// header replaces an Accept already on the request rather than adding a second one.
		return request.newBuilder().header("Accept", mimeType).build();
	}

	/**
	 * @return true when the response's Content-Type (without parameters) is the expected MIME type,
	 * or when no type is expected
	 */
	public boolean isContentTypeValid(Response response, String mimeType)
	{
		if (Strings.isNullOrEmpty(mimeType))
		{
			return true;
		}
		String contentType = response.header("Content-Type");
		// Compared without parameters and ignoring case, so "Text/HTML; charset=UTF-8" matches
		// "text/html". A response without the header fails the check.
		return contentType != null && baseType(contentType).equals(baseType(mimeType));
	}

	/**
	 * @return the pairs as an application/x-www-form-urlencoded query string (UTF-8), e.g. "a=1&b=x%20y"
	 */
	public String encodeUrlParameters(List<NameValuePair> parameters)
	{
		StringBuilder sb = new StringBuilder();
		// An empty list gives an empty string.
		for (NameValuePair pair : parameters)
		{
			if (sb.length() > 0)
			{
				sb.append('&');
			}
			sb.append(encode(pair.getName()));
			// A null value gives the bare name, e.g. "flag" rather than "flag=".
			if (pair.getValue() != null)
			{
				sb.append('=').append(encode(pair.getValue()));
			}
		}
		return sb.toString();
	}

	public void setIsPreview(boolean isPreview)
	{
		_isPreview = isPreview;
	}

	public boolean isPreview()
	{
		return _isPreview;
	}

	private static String createUserAgent(Context context)
	{
		String version = null;
		try
		{
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The app's own package is always there; keep the default.
		}
		// Without a version name the agent reads "XomViewer/0".
		return "XomViewer/" + (version != null ? version : "0") + " (Android " + Build.VERSION.RELEASE + ")";
	}

	private static String baseType(String contentType)
	{
		int semicolon = contentType.indexOf(';');
		return (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim().toLowerCase(Locale.US);
	}

	private static String encode(String text)
	{
		try
		{
			// URLEncoder writes a space as "+". A literal plus is already encoded as %2B, so the
			// replace touches only spaces.
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this is never reached.
			throw new IllegalStateException(e);
		}
	}
}
