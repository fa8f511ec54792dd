package com.pelsania.xom.utils;

import com.pelsania.xom.model.vo.ArticleDescriptor;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * This class performs the operation of downloading and parsing the articles JSON.
 */
public class DownloadAndParseArticlesJsonOperation
{
	@Inject
	HttpUtils _httpUtils;

	@Inject
	ArticlesJsonParser _articlesJsonParser;

	@Inject
	BackgroundExecutor _executor;

	private ArrayList<ArticleDescriptor> _articleDescriptors;

	@Inject
	public DownloadAndParseArticlesJsonOperation()
	{
		// Default constructor for Dagger to call.
	}

	/**
	 * This operation performs the downloading and parsing of the articles JSON.
	 *
	 * @param server - The server to download the articles.json file from.
	 * @return ArrayList
	 */
	public ArrayList<ArticleDescriptor> execute(final String server)
	{
		// The latch makes execute block its caller until the background download finishes,
		// whatever the outcome.
		final CountDownLatch latch = new CountDownLatch(1);
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The request uses plain http and a fixed path under the given server.
					String url = "http://" + server + "/articles.json";

					Request request = _httpUtils.createRequestBuilder().url(url).build();

					Response response;
					ResponseBody body = null;

					try
					{
						response = _httpUtils.getHttpClient().newCall(request).execute();

						body = response.body();

						// On a non-success status the descriptors are left unchanged, so an
						// earlier result or null is returned.
						if (response.isSuccessful())
						{
							InputStream stream = body.byteStream();

							_articleDescriptors = _articlesJsonParser.parse(stream);
						}
					}
					catch (IOException e)
					{
						// Leave the descriptors unchanged on failure.
					}
					finally
					{
						try
						{
							// The body is closed in every case so the connection is released.
							if (body != null)
								body.close();
						}
						catch (IOException e)
						{
							// Swallow.
						}
					}
				}
				finally
				{
					// Counting down in finally releases the waiting caller even if parsing throws
					// an unchecked exception.
					latch.countDown();
				}
			}
		});

		try
		{
			// If interrupted, the wait ends early and the result may still be unset.
			latch.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}

		return _articleDescriptors;
	}
}
