package com.pelsania.xom.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates a new instance of an InputStream.
 *
 */
@Singleton
public class StreamFactory {
	/**
	 * Kept as an injectable singleton so tests can swap in a factory that returns in-memory
	 * streams instead of touching the file system.
	 */
	@Inject
	public StreamFactory(){}
	
	/**
	 * Create a new Buffered FileInputStream.
	 * @param file - A {@link File} to load.
	 * @return A {@link BufferedInputStream} wrapping a {@link FileInputStream} from the provided file.
	 * @throws FileNotFoundException if the file cannot be opened for reading.
	 */
	public InputStream createFileInputStream( File file ) throws FileNotFoundException {
		// The FileInputStream is opened before buffering, so a missing or unreadable file throws
		// here and no stream is returned. The caller owns the returned stream and must close it,
		// which also closes the file.
		return new BufferedInputStream( new FileInputStream( file ) );
	}
}
