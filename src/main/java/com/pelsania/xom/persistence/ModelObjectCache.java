package com.pelsania.xom.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache
{
    //Application object graph, used to inject newly cached Persistent objects.
    @Inject
    ObjectGraph applicationGraph;

    @Inject
    public ModelObjectCache()
    {
        // Passing true makes the cache hold weak references, so unreferenced entries can be
        // collected.
        super( true );
    }

    @Override
    public <T, ID> void put( Class<T> clazz, ID id, T data )
    {
        // The identity check keeps a re-put of the same instance from injecting it and calling
        // postConstruct() a second time.
        T oldData = get( clazz, id );

        //Same object already cached - nothing to do
        if( oldData == data )
            return;

        //If the object was different, inject it with Dagger and call postConstruct() for Persistent types that need it
        super.put( clazz, id, data );
        // The object is stored before injection, so lookups made during postConstruct() already
        // find it.
        if ( data instanceof Persistent && ((Persistent)data).shouldPostConstruct() )
        {
            applicationGraph.inject( data );

            ((Persistent)data).postConstruct();
        }
    }

    /**
    * Assigns the data to the id in the cache without injecting it or calling postConstruct().
    */
    public <T, ID> void silentPut( Class<T> clazz, ID id, T data )
    {
        T oldData = get( clazz, id );

        //Same object already cached - nothing to do
        if( oldData == data )
            return;

        super.put( clazz, id, data );
    }
}
