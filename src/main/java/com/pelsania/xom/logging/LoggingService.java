/*
 * Builds client event reports through LogBuilder: the caller chains setters, then send() encodes
 * the fields to JSON on the calling thread and hands the string to the background executor, which
 * posts it to the configured endpoint. As an inner class, the builder reads the project id and
 * client version from the service's injected helpers. Encoding IOExceptions and any exception
 * while posting are logged rather than thrown.
 */
package com.pelsania.xom.logging;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.HttpUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.StringWriter;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reports client events (download, parse and update errors) to the logging endpoint. Each event
 * is posted as a JSON object on a background thread; a failed post is only logged locally.
 */
@Singleton
public class LoggingService
{
	public enum ClientEvent { ArticleDownloadError, ArticleParseError, UpdateError }

	public enum ClientEventErrorType { xmlParse, unexpectedResponse }

	/** Extra details of an event. */
	public static class ClientEventPayload
	{
		public String httpStatusCode;
		public String message;
	}

	/**
	 * Media type sent with each posted body; the body is the string from toJson().
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final JsonFactory JSON_FACTORY = new JsonFactory();

	private final SettingsService _settingsService;
	private final HttpUtils _httpUtils;
	private final DeviceUtils _deviceUtils;
	private final BackgroundExecutor _executor;

	@Inject
	public LoggingService(SettingsService settingsService, HttpUtils httpUtils, DeviceUtils deviceUtils,
			BackgroundExecutor executor)
	{
		_settingsService = settingsService;
		_httpUtils = httpUtils;
		_deviceUtils = deviceUtils;
		_executor = executor;
	}

	public LogBuilder createLogBuilder()
	{
		return new LogBuilder();
	}

	/** Collects one event; send() posts it. */
	public class LogBuilder
	{
		private String _entityId;
		private ClientEvent _clientEvent;
		private ClientEventErrorType _errorType;
		private String _message;
		private ClientEventPayload _payload;

		public LogBuilder setEntityId(String entityId)
		{
			_entityId = entityId;
			return this;
		}

		public LogBuilder setClientEvent(ClientEvent clientEvent)
		{
			_clientEvent = clientEvent;
			return this;
		}

		public LogBuilder setClientEventErrorType(ClientEventErrorType errorType)
		{
			_errorType = errorType;
			return this;
		}

		public LogBuilder setMessage(String message)
		{
			_message = message;
			return this;
		}

		public LogBuilder setPayload(ClientEventPayload payload)
		{
			_payload = payload;
			return this;
		}

		/** Posts the event in the background. */
		public void send()
		{
			final String body;
			try
			{
				// Encoding here, before queueing, fixes the timestamp and field values at send()
				// time, so setter calls made afterwards do not change the queued body.
				body = toJson();
			}
			catch (IOException e)
			{
				DpsLog.e(DpsLogCategory.OPERATIONS, e, "Cannot encode client event %s", _clientEvent);
				return;
			}
			// The executor thread runs only the post; the encoded body is captured as a final
			// string.
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					post(body);
				}
			});
		}

		String toJson() throws IOException
		{
			final StringWriter writer = new StringWriter();
			// Closing the generator at the end of this block flushes its buffer into the writer,
			// so the string is read only after the block.
			try (JsonGenerator json = JSON_FACTORY.createGenerator(writer))
			{
				json.writeStartObject();
				// Null values are left out: with only the event set, the body holds clientEvent,
				// projectId and clientVersion when those are non-null, plus timestamp, which is
				// always written.
				writeField(json, "clientEvent", _clientEvent == null ? null : _clientEvent.name());
				writeField(json, "clientEventErrorType", _errorType == null ? null : _errorType.name());
				writeField(json, "entityId", _entityId);
				writeField(json, "message", _message);
				writeField(json, "projectId", _settingsService.getProjectId());
				writeField(json, "clientVersion", _deviceUtils.getClientVersion());
				json.writeNumberField("timestamp", System.currentTimeMillis());
				// A payload whose two fields are both null still yields an empty payload object.
				if (_payload != null)
				{
					json.writeObjectFieldStart("payload");
					writeField(json, "httpStatusCode", _payload.httpStatusCode);
					writeField(json, "message", _payload.message);
					json.writeEndObject();
				}
				json.writeEndObject();
			}
			return writer.toString();
		}
	}

	private static void writeField(JsonGenerator json, String name, String value) throws IOException
	{
		if (value != null)
		{
			json.writeStringField(name, value);
		}
	}

	private void post(String body)
	{
		try
		{
			final String endpoint = _settingsService.getLoggingEndpoint();
			// Without an endpoint the event is dropped, not queued for later.
			if (endpoint == null)
			{
				DpsLog.w(DpsLogCategory.OPERATIONS, "No logging endpoint, client event dropped: %s", body);
				return;
			}
			final Request request = _httpUtils.createRequestBuilder().url(endpoint)
					.post(RequestBody.create(JSON, body)).build();
			final Response response = _httpUtils.getHttpClient().newCall(request).execute();
			// The body is closed to free the connection; a refused event is only logged, never
			// retried.
			response.body().close();
			if (!response.isSuccessful())
			{
				DpsLog.w(DpsLogCategory.OPERATIONS, "Logging endpoint refused client event: %s", response);
			}
		}
		catch (Exception e)
		{
			// Catching every exception keeps failures on the executor thread from escaping run().
			DpsLog.w(DpsLogCategory.OPERATIONS, "Failed to post client event: %s", e);
		}
	}
}
