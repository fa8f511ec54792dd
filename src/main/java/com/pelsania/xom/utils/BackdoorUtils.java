package com.pelsania.xom.utils;

import android.content.Context;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Developer overrides: a "backdoor.properties" file (key=value lines) put in the app's external
 * files directory is read by loadBackdoorFile; its values are then answered by getValue.
 */
@Singleton
public class BackdoorUtils
{
	static final String BACKDOOR_FILE_NAME = "backdoor.properties";

	private final Context _context;
	private final Map<String, String> _values = new HashMap<String, String>();

	@Inject
	public BackdoorUtils(Context context)
	{
		_context = context;
	}

	/**
	 * (Re)reads the backdoor file; without one there are no overrides.
	 * @return true when a file was read
	 */
	public synchronized boolean loadBackdoorFile()
	{
		// Cleared first, so a missing or unreadable file leaves no overrides rather than the old
		// ones.
		_values.clear();
		// getExternalFilesDir returns null when external storage is not available.
		File dir = _context.getExternalFilesDir(null);
		File file = dir == null ? null : new File(dir, BACKDOOR_FILE_NAME);
		if (file == null || !file.isFile())
		{
			return false;
		}
		Properties properties = new Properties();
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				properties.load(in);
			}
			finally
			{
				// The stream is closed even when load throws.
				in.close();
			}
		}
		catch (IOException e)
		{
			DpsLog.w(DpsLogCategory.SETTINGS, e, "Cannot read the backdoor file %s", file);
			// Values are copied only after a full load, so a failed read leaves the map empty.
			return false;
		}
		for (String name : properties.stringPropertyNames())
		{
			// Properties already strips leading blanks from values; trim also removes trailing
			// ones, so "url=abc  " gives "abc". Keys are matched exactly as written.
			_values.put(name, properties.getProperty(name).trim());
		}
		DpsLog.i(DpsLogCategory.SETTINGS, "Backdoor file loaded with %d values", _values.size());
		return true;
	}

	/**
	 * @return the override of the key, or null
	 */
	public synchronized String getValue(String key)
	{
		return _values.get(key);
	}
}
