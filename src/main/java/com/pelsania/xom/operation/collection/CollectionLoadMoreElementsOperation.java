/*
 * Gets from the chunk the href of the page in the requested direction, requests it from the
 * delivery service with the VIEW_ELEMENTS mime type through OkHttp, parses the JSON, and adds the
 * page to the chunk under this operation's key. A network error becomes a NETWORK_UNAVAILABLE
 * DistributionException with status 0. A response that is not successful becomes a BAD_RESPONSE
 * one carrying the URL and status; DistributionException treats 5xx statuses as temporary.
 */
package com.pelsania.xom.operation.collection;

import com.pelsania.xom.ViewerExceptionCode;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.VersionedEntityMimeTypes;
import com.pelsania.xom.operation.exceptions.DistributionException;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;
import com.pelsania.xom.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

/**
 * Fetches the next (or previous) page of a paged chunk of collection elements from the delivery
 * service and adds its elements to the chunk. A chunk with no such page is left as it is.
 */
public class CollectionLoadMoreElementsOperation extends Operation<OperationProgress>
{
	@Inject
	HttpUtils _httpUtils;

	@Inject
	SettingsService _settingsService;

	private final ISignalingPagedChunk _chunk;
	private final ISignalingPagedChunk.LoadMoreOption _option;

	public CollectionLoadMoreElementsOperation(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option)
	{
		super(true);
		_chunk = chunk;
		_option = option;
	}

	@Override
	protected void doWork() throws Throwable
	{
		String href = _chunk.getPageHref(_option);
		// Returning normally lets the operation complete; CollectionLoadElementsOperation notices
		// that nothing was added because the size stays the same.
		if (href == null)
		{
			DpsLog.d(DpsLogCategory.MODEL, "No %s page to load for %s", _option, _chunk);
			return;
		}
		Request request = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(href)).build();
		request = _httpUtils.addMimeType(request, VersionedEntityMimeTypes.VIEW_ELEMENTS);
		Response response;
		try
		{
			response = _httpUtils.getHttpClient().newCall(request).execute();
		}
		catch (IOException e)
		{
			// An IOException from execute means no response arrived, so no URL and a status of 0
			// are recorded.
			throw new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Delivery service unreachable", e, null, 0);
		}
		// Once a response exists, the finally block closes its body on every path, including the
		// bad-status throw and parse errors.
		try
		{
			if (!response.isSuccessful())
			{
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid elements page response: " + response,
						null, request.url(), response.code());
			}
			// The page is an "elements" object, bare or inside a collection object
			Map<String, Object> json = EntityDescriptor.readJsonObject(response.body().byteStream());
			Object elements = json.get("elements");
			CollectionDescriptor.ElementsDescriptor page = CollectionDescriptor.ElementsDescriptor.fromJson(
					elements instanceof Map ? (Map<String, Object>) elements : json);
			// The page keeps the href it was requested from.
			page.href = href;
			// The check comes after the network and parsing work, so a cancelled operation never
			// adds its page to the chunk.
			checkForInterruption();
			_chunk.addPage(_key, this, _option, page);
		}
		finally
		{
			response.body().close();
		}
	}

	@Override
	public String getThreadDescription()
	{
		return String.valueOf(_chunk);
	}
}
