package com.pelsania.xom;

import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.preflight.MasterAccount;
import com.pelsania.xom.persistence.ApplicationOpenHelper;
import com.pelsania.xom.stubs.ContentServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the server replacement from stubs/ on port 8080, where res/raw/application_settings points.
 * After each test it lets the next test's application open its database helper again, as a new
 * process would (Robolectric keeps the app's static fields between tests), without the DAOs that
 * model classes keep in static fields.
 */
public class ServerRule extends ExternalResource
{
	public ContentServer server;

	@Override
	protected void before() throws Throwable
	{
		// The system property overrides the content folder; the default is relative to the working
		// directory.
		server = new ContentServer(new File(System.getProperty("xom.stub.content", "stubs/content")), 8080).start();
	}

	@Override
	protected void after()
	{
		server.stop();
		try
		{
			((AtomicInteger) field(ApplicationOpenHelper.class, "_instanceCount").get(null)).set(0);
			// DAOs kept in static fields belong to this test's database.
			for (Class<?> type : new Class<?>[] {MasterAccount.class, SharedResource.class, Tile.class})
			{
				// Static fields take a null target.
				field(type, "_dao").set(null, null);
			}
		}
		catch (ReflectiveOperationException e)
		{
			// A renamed or missing field fails the test instead of leaking state into the next
			// one.
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException
	{
		Field field = type.getDeclaredField(name);
		// Lets get and set reach non-public fields.
		field.setAccessible(true);
		return field;
	}
}
