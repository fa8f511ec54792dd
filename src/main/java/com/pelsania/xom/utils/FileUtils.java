package com.pelsania.xom.utils;

import android.util.Pair;

import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * File helpers, injectable so tests can replace them.
 */
@Singleton
public class FileUtils
{
	private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

	@Inject
	public FileUtils()
	{
	}

	public File createFile(String path)
	{
		return new File(path);
	}

	public File createFile(File parent, String child)
	{
		return new File(parent, child);
	}

	/**
	 * Creates the directory and its parents when missing.
	 * @throws IOException when it cannot be created or a file of that name is in the way
	 */
	public static void ensureDirExists(File dir) throws IOException
	{
		// mkdirs returns false when another thread or process made the directory first. The second
		// isDirectory lets that case pass.
		if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
		{
			throw new IOException("Cannot create directory " + dir);
		}
	}

	/**
	 * @return the first line of the file, or null when the file is empty
	 */
	public String readFirstLine(File file, Charset charset) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
		try
		{
			return reader.readLine();
		}
		finally
		{
			reader.close();
		}
	}

	public void write(byte[] bytes, File file) throws IOException
	{
		Files.write(bytes, file);
	}

	/**
	 * Creates an empty file, or updates the modification time of an existing one.
	 */
	public void touch(File file) throws IOException
	{
		Files.touch(file);
	}

	/**
	 * Checks that a file can be created in the directory (File.canWrite is unreliable on some
	 * removable volumes). A null directory cannot be written.
	 */
	public boolean canWriteCompat(File dir)
	{
		if (dir == null || !dir.isDirectory())
		{
			return false;
		}
		// The nanoTime suffix makes a clash with an existing file unlikely. createNewFile returns
		// false if one exists anyway.
		File probe = new File(dir, ".probe-" + System.nanoTime());
		try
		{
			return probe.createNewFile();
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			// Runs in every case. Deleting a probe that was never created just returns false.
			probe.delete();
		}
	}

	/**
	 * @return the size as a number and its unit, e.g. 1536 gives ("1.5", "KB")
	 */
	public Pair<String, String> getReadableFileSize(long size)
	{
		if (size <= 0)
		{
			return new Pair<String, String>("0", SIZE_UNITS[0]);
		}
		// group is floor(log base 1024 of size), capped at TB. For example 1536 gives 1.06, so
		// group 1; 2^50 bytes gives 5, which is capped to 4 and shows as "1,024" TB.
		int group = Math.min(SIZE_UNITS.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
		// Keeps at most one decimal, e.g. 1536 / 1024 = 1.5 gives "1.5" and 1024 gives "1".
		// Separators follow the default locale.
		String number = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group));
		return new Pair<String, String>(number, SIZE_UNITS[group]);
	}

	/**
	 * File names from archives may hold decomposed Unicode; the file system holds them composed (NFC).
	 */
	public String normalizeUnicodeInFilePath(String path)
	{
		// Null passes through as null.
		return path == null ? null : Normalizer.normalize(path, Normalizer.Form.NFC);
	}
}
