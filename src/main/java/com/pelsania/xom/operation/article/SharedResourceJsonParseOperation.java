/*
 * Second step of installing a shared resource: opens the manifest.json that
 * SharedResourceJsonDownloadOperation saved in the resource's root, parses it with
 * ManifestJsonReader, and sets the result on the resource under this operation's key. Once the
 * manifest is set, SharedResourceDownloadOperationList skips this step and
 * SharedResourceDownloadOperation can list the files.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.articlemodel.parser.ManifestJsonReader;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.factories.StreamFactory;

import java.io.File;

/**
 * Reads a shared resource's downloaded manifest.json and sets it on the resource.
 */
public class SharedResourceJsonParseOperation extends Operation<OperationProgress>
{
	private final SharedResource _sharedResource;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final ManifestJsonReader _manifestJsonReader;

	public SharedResourceJsonParseOperation(SharedResource sharedResource, FileUtils fileUtils, StreamFactory streamFactory,
			ManifestJsonReader manifestJsonReader)
	{
		super(true);
		_sharedResource = sharedResource;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_manifestJsonReader = manifestJsonReader;
	}

	@Override
	protected void doWork() throws Throwable
	{
		// The path is built from the absolute root plus the shared MANIFEST_JSON name, so it
		// matches the place the download step writes to.
		File file = _fileUtils.createFile(_sharedResource.getRoot().getAbsolutePath() + File.separatorChar
				+ SharedResourceJsonDownloadOperation.MANIFEST_JSON);
		// Errors from opening or parsing the file propagate out of doWork and leave the manifest
		// unset.
		_sharedResource.setManifestJson(_key, this, _manifestJsonReader.readManifestJson(_streamFactory.createFileInputStream(file)));
	}

	@Override
	public String getThreadDescription()
	{
		return _sharedResource.getId();
	}
}
