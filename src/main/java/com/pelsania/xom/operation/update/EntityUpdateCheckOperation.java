/*
 * Checks an unversioned reference for a newer version by fetching its latest descriptor from the
 * delivery service. When the descriptor is new, it creates and persists the entity and points the
 * reference's latest at it. doWork drives the flow, and getLatestVersion wraps the HTTP fetch,
 * turning IO failures into a network DistributionException. processDependencies lets subclasses
 * handle embedded dependencies before the entity is created, and the injected fields must be set
 * before doWork runs.
 */
package com.pelsania.xom.operation.update;

import com.pelsania.xom.ViewerExceptionCode;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.VersionedEntityMimeTypes;
import com.pelsania.xom.operation.exceptions.DistributionException;
import com.pelsania.xom.utils.EntityDeliveryServiceParserException;
import com.pelsania.xom.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import javax.inject.Inject;

/** Provides a base class for Operations that want to do the most basic kind of entity
 *  update check, which is to auto-update.
 */
public class EntityUpdateCheckOperation<T extends Entity> extends Operation<OperationProgress>
{
  @Inject
  EntityFactory _entityFactory;
  @Inject
  HttpUtils _httpUtils;
  @Inject
  SettingsService _settingsService;
  @Inject
  VersionedEntityMimeTypes _versionedMimeTypes;

  private UnversionedReference<T> _reference;

  public EntityUpdateCheckOperation(UnversionedReference<T> entity)
  {
    super(true);
    _reference = entity;
  }

  @Override
  protected void doWork() throws Throwable
  {
    DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(_reference.getCurrent()));
    EntityDescriptor desc = getLatestVersion();
    DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(_reference.getCurrent()));

    if (desc != null)
    {
      // Make sure that this descriptor represents something NEW...something that would require action..otherwise, just ignore it
      if (!_reference.getCurrent().isSame(desc) && !_entityFactory.hasEntity(desc)
          && !_reference.getCurrent().isSimilar(desc))
      {
        // Dependencies are processed before the entity is created, so a subclass that throws here
        // leaves the reference's latest unchanged and skips setUpdateCompleted.
        processDependencies(desc);

        T entity = (T)_entityFactory.getOrCreateEntity(desc);
        entity.persist();
        _reference.setLatest(entity);
      }
    }

    // The update is marked completed even if no new entity was created
    _reference.setUpdateCompleted();
    _reference.persist();
    DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(_reference.getCurrent()));
  }

  protected EntityDescriptor getLatestVersion() throws EntityDeliveryServiceParserException, DistributionException
  {
    try
    {
      return fetchLatestVersion();
    }
    catch (IOException e)
    {
      // Only IOException is converted; parser and distribution exceptions from the fetch pass
      // through unchanged. The null URL and 0 status are used because the server was never
      // reached.
      throw new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Delivery service unreachable", e, null, 0);
    }
  }

  private EntityDescriptor fetchLatestVersion() throws IOException, EntityDeliveryServiceParserException, DistributionException
  {
    // The same mime type is sent with the request and is then required of the response's content
    // type.
    String mimeType = _versionedMimeTypes.getMimeType(_reference.getCurrent());

    Request request = _httpUtils.createRequestBuilder()
      .url(_settingsService.createDeliveryUrl(_reference.getCurrent().getLatestVersionHref())).build();
    request = _httpUtils.addMimeType(request, mimeType);

    Response response = _httpUtils.getHttpClient().newCall(request).execute();
    ResponseBody body = response.body();
    try {
      // A non-2xx status, or a content type that isContentTypeValid rejects, fails with the HTTP
      // code before any parsing.
      if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, mimeType))
      {
        throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid EDS response", null, request.url(), response.code());
      }

      return _reference.getCurrent().jsonToDescriptor(body.byteStream());
    }
    finally {
      // The body is closed on every path, including the throw above. A failure to close is
      // swallowed so it cannot mask the real result or exception.
      if (body != null) {
        try {
          body.close();
        } catch (IOException e) {
          // Ignore this
        }
      }
    }
  }

  /**
   * Used by derived Operation classes to do non-trivial processing of
   * dependencies embedded within the new descriptor.
   */
  protected void processDependencies(EntityDescriptor newDesc) throws Throwable
  {
    // Do nothing
  }

  @Override
  public String getThreadDescription()
  {
    return _reference.toString();
  }
}
