package com.pelsania.xom.operation.refresh;

import com.pelsania.xom.ViewerExceptionCode;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.logging.LoggingService;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.VersionedEntityMimeTypes;
import com.pelsania.xom.operation.exceptions.DistributionException;
import com.pelsania.xom.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import javax.inject.Inject;

/**
 * 
 * This class governs the process for returning accurate entity data from the delivery server to local storage and into memory.
 * 
 */
public class EntityRefreshOperation extends Operation<OperationProgress> {
    private final Entity<?> _entity;

    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntityFactory _entityFactory;
    @Inject LoggingService _loggingService;
    @Inject VersionedEntityMimeTypes _versionedMimeTypes;

    /**
     * The constructor
     * 
     * @param entity The entity that will be updated.
     */
    public EntityRefreshOperation(Entity<?> entity) {
        super(true);
        _entity = entity;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * This method queries for a new model object and, based on the results, updates the object in memory and local storage.
     */
    @Override
    protected void doWork() throws Throwable
    {
        try
        {
            refreshEntity();
        }
        catch (IOException e)
        {
            throw new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Delivery service unreachable", e, null, 0);
        }
    }

    private void refreshEntity() throws Throwable
    {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));
        
        // Collections fetch their latest version href whenever one is known; every other entity
        // uses its self href.
        String href = _entity.getSelfHref();
        
        String latestHref = _entity.getLatestVersionHref();
        // Special case for collections, which needs to go back to latest version href.
        if( _entity instanceof Collection && latestHref != null )
        {
        	href = latestHref;
        }

        // The same MIME type is sent with the request and then required of the response's content
        // type.
        String mimeType = _versionedMimeTypes.getMimeType(_entity);

        Request request = _httpUtils.createRequestBuilder()
                                    .url(_settingsService.createDeliveryUrl(href))
                                    .build();

        request = _httpUtils.addMimeType(request, mimeType);
        
        Response response = _httpUtils.getHttpClient().newCall(request).execute();
        // The body is taken before the try so the finally block closes it on every path, including
        // the error throw.
        ResponseBody body = response.body();
        
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));

        try
        {
            //if the response is unsuccessful, then it may have failed with an unexpected error
            if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, mimeType))
            {
                // A non-successful status or unexpected content type is logged as an update error
                // and ends the refresh before parsing; the exception carries the URL and status
                // code.
                String errorMessage = "Invalid EDS response: " + response.toString();
                LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
                clientEventPayload.httpStatusCode = Integer.toString(response.code());
                clientEventPayload.message = errorMessage;

                _loggingService.createLogBuilder()
                          .setEntityId(_entity.getId())
                          .setClientEvent(LoggingService.ClientEvent.UpdateError)
                          .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                          .setPayload(clientEventPayload)
                          .send();

                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, errorMessage, null, request.url(), response.code());
            }

            // Parse the returned data
            EntityDescriptor desc = _entity.jsonToDescriptor(body.byteStream());
            
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done Parsing: %s", DpsLog.getName(_entity));
            
            // A null descriptor leaves the entity and storage unchanged.
            if(desc != null)
            {
                // Dependencies run before the entity is touched, so a subclass that throws here
                // leaves the stored entity as it was.
                processDependencies(desc);

                // When the descriptor matches this entity, it is updated in place and then
                // persisted.
                if(_entity.isSame(desc))
                {
                    _entity.updateWith(_key, this, desc, false);
                    _entity.persist();
                }
                else if(desc instanceof CollectionDescriptor && !_entityFactory.hasFilteredCollection((CollectionDescriptor)desc) || !_entityFactory.hasEntity(desc))
                {
                    // Reached for a collection descriptor with no filtered collection in the
                    // factory, or for any descriptor the factory has no entity for; && binds
                    // tighter than ||.
                    Entity entity = _entityFactory.getOrCreateEntity(desc);
                    entity.persist();
                    
                    UnversionedReference<Entity> reference;
                    // The reference row is read under the shared database lock, and is pointed at
                    // the new entity only if it exists.
                    synchronized(UnversionedReference.DATABASE_LOCK)
                    {
                        reference = UnversionedReference.getDao().queryForId(_entity.getEntityId());
                    }
                    
                    if(reference != null)
                    {
                        reference.setLatest(entity);
                        reference.persist();
                    }
                }
            }
        }
        finally
        {
            // Close failures are swallowed, so they never replace the result or exception of the
            // try block.
            if (body != null)
            {
                try
                {
                    body.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));
    }

    /**
     * This method processes the dependencies contained in the newly parsed descriptor before the model object is updated.
     * The default implementation does nothing.
     * 
     * @param newDesc The descriptor whose dependencies are going to be processed into the model object graph.
     */
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
    }

    @Override
    public String getThreadDescription()
    {
        return _entity.toString();
    }
}
