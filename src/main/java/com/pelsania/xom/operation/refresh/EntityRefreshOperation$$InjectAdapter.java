/*
 * Supplies the five injected collaborators an EntityRefreshOperation uses to build the request,
 * resolve the delivery URL, create entities, log failures and choose the mime type. attach
 * resolves one binding per field, plus the members injector of Operation. getDependencies reports
 * all six bindings to the linker. injectMembers copies each resolved instance into the object's
 * package-visible fields, then lets the Operation injector fill the base class. The object must
 * already exist before injection starts.
 */
package com.pelsania.xom.operation.refresh;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.logging.LoggingService;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.VersionedEntityMimeTypes;
import com.pelsania.xom.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link EntityRefreshOperation}.
 *
 */
public final class EntityRefreshOperation$$InjectAdapter extends Binding<EntityRefreshOperation> implements MembersInjector<EntityRefreshOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<LoggingService> _loggingService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<Operation> supertype;

  public EntityRefreshOperation$$InjectAdapter() {
    // A null provide key means only the members/ key is registered, so this binding fills the
    // fields of an existing object and never constructs one. The false argument marks it as not a
    // singleton.
    super(null, "members/com.pelsania.xom.operation.refresh.EntityRefreshOperation", false, EntityRefreshOperation.class);
  }

  @Override
    public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.pelsania.xom.utils.HttpUtils", EntityRefreshOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.pelsania.xom.configuration.SettingsService", EntityRefreshOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.pelsania.xom.model.factory.EntityFactory", EntityRefreshOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.pelsania.xom.logging.LoggingService", EntityRefreshOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.pelsania.xom.operation.VersionedEntityMimeTypes", EntityRefreshOperation.class, getClass().getClassLoader());
    // Only this request uses the longer overload with two extra flags, because it targets the
    // superclass's members binding instead of a provided type.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.pelsania.xom.operation.Operation", EntityRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(supertype);
  }

  @Override
    public void injectMembers(EntityRefreshOperation object) {
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._loggingService = _loggingService.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    // Delegating last means the Operation injector runs on an object whose subclass fields are
    // already set.
    supertype.injectMembers(object);
  }

}
