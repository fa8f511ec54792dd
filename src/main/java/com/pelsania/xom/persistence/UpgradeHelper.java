package com.pelsania.xom.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Moves the database to a new schema version. The tables hold what the delivery service serves and
 * what was downloaded for it, so an older schema is dropped whole; the PersistenceManager creates
 * the current tables again and the content is fetched anew.
 */
public class UpgradeHelper
{
	@Inject
	public UpgradeHelper()
	{
	}

	public void upgradeDatabase(SQLiteDatabase database, int previousVersion, int currentVersion)
	{
		// A database at the same or a newer version is left untouched.
		if (previousVersion >= currentVersion)
		{
			return;
		}
		DpsLog.i(DpsLogCategory.DATABASE, "Upgrading database from %d to %d: dropping the model tables", previousVersion, currentVersion);
		List<String> tables = new ArrayList<String>();
		// SQLite's own tables and Android's android_metadata are kept.
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name <> ?",
				new String[] { "table", "sqlite_%", "android_metadata" });
		// All names are read and the cursor closed before any table is dropped.
		try
		{
			while (cursor.moveToNext())
			{
				tables.add(cursor.getString(0));
			}
		}
		finally
		{
			cursor.close();
		}
		for (String table : tables)
		{
			// Quote marks in the name are doubled, so any name drops as one quoted identifier.
			database.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
		}
	}
}
