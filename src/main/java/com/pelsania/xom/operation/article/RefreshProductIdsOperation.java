/*
 * Builds a GET for the delivery URL of the article's self href, tags it with the product ids media
 * type and runs it synchronously on the shared HTTP client. A successful response is read as an
 * EntityDescriptor; its productIds are set on the article, which is then persisted. Any other
 * status throws DistributionException.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.ViewerExceptionCode;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.VersionedEntityMimeTypes;
import com.pelsania.xom.operation.exceptions.DistributionException;
import com.pelsania.xom.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import javax.inject.Inject;

/**
 * Asks the delivery service again which products unlock an article (its self href with the
 * product ids media type, answering {"productIds": [...]}) and stores them on the article.
 */
public class RefreshProductIdsOperation extends Operation<OperationProgress>
{
	/**
	 * Both fields are injected and stay null until injection runs; doWork needs them.
	 */
	@Inject
	HttpUtils _httpUtils;

	@Inject
	SettingsService _settingsService;

	private final Article _article;

	public RefreshProductIdsOperation(Article article)
	{
		super(true);
		_article = article;
	}

	@Override
	protected void doWork() throws Throwable
	{
		Request request = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(_article.getSelfHref())).build();
		request = _httpUtils.addMimeType(request, VersionedEntityMimeTypes.PRODUCT_IDS);
		// A network failure throws here, before the try, when there is no body to close.
		Response response = _httpUtils.getHttpClient().newCall(request).execute();
		try
		{
			if (!response.isSuccessful())
			{
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid product ids response: " + response,
						null, request.url(), response.code());
			}
			EntityDescriptor desc = new EntityDescriptor().fill(EntityDescriptor.readJsonObject(response.body().byteStream()));
			_article.setProductIds(_key, this, desc.productIds);
			_article.persist();
		}
		finally
		{
			// Closed on success and on every throw inside the try, which releases the connection.
			response.body().close();
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
}
