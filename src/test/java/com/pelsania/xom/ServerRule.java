package com.pelsania.xom;

import com.pelsania.xom.persistence.ApplicationOpenHelper;
import com.pelsania.xom.stubs.ContentServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the server replacement from stubs/ on port 8080, where res/raw/application_settings points.
 * After each test it lets the next test's application open its database helper again, as a new
 * process would (Robolectric keeps the app's static fields between tests).
 */
public class ServerRule extends ExternalResource
{
	public ContentServer server;

	@Override
	protected void before() throws Throwable
	{
		server = new ContentServer(new File(System.getProperty("xom.stub.content", "stubs/content")), 8080).start();
	}

	@Override
	protected void after()
	{
		server.stop();
		try
		{
			java.lang.reflect.Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
			count.setAccessible(true);
			((AtomicInteger) count.get(null)).set(0);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
