package com.pelsania.xom;

import com.pelsania.xom.stubs.ContentServer;

import org.junit.rules.ExternalResource;

import java.io.File;

/** Runs the server replacement from stubs/ on port 8080, where res/raw/application_settings points. */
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
	}
}
