/*
 * Opens the app's SQLite database through ORMLite, with table configuration read from a raw
 * resource, and hands schema upgrades to the injected UpgradeHelper. The constructor allows only
 * one live instance and registers the OperationType data persister so fields of that type can be
 * mapped.
 */
package com.pelsania.xom.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelsania.xom.R;
import com.pelsania.xom.persistence.datatypes.OperationType;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper
{
    private static final String DATABASE_NAME = "com.pelsania.xom.db";
    /**
     * When this exceeds the version stored on the device, for example 28 against 27, the framework
     * calls onUpgrade with those two numbers.
     */
    private static final int DATABASE_VERSION = 28;
    private static final AtomicInteger _instanceCount = new AtomicInteger(0);

    @Inject
    UpgradeHelper _upgradeHelper; //Don't make this private, or it won't work.

    @Inject
    public ApplicationOpenHelper( Context context )
    {
        super( context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config );

        // The counter is static for the process, so a second construction reads 2, lowers it back
        // to 1 and throws.
        if( _instanceCount.incrementAndGet() != 1 )
        {
            _instanceCount.decrementAndGet();
            throw new IllegalStateException( "Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
        }

        //Explicitly add our Data Persisters
        DataPersisterManager.registerDataPersisters( OperationType.getSingleton() );
    }

    @Override
    public void onCreate( SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource )
    {
    }

    @Override
    public void onUpgrade( SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int previousVersion, int currentVersion )
    {
        // _upgradeHelper is set only by member injection after construction, so the helper must
        // come from the object graph for this call to work.
        _upgradeHelper.upgradeDatabase( sqLiteDatabase, previousVersion, currentVersion );
    }
}
