/*
 * Fills the four injected fields of an EntityUpdateCheckOperation or a subclass through Dagger.
 * attach resolves bindings for HttpUtils, SettingsService, EntityFactory and
 * VersionedEntityMimeTypes, plus the members binding of Operation, and getDependencies reports all
 * five to the linker. injectMembers copies each provided instance into its field, then lets the
 * Operation binding inject the rest. Subclass adapters reach this one through their own supertype
 * binding, so each level injects only its own fields.
 */
package com.pelsania.xom.operation.update;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.VersionedEntityMimeTypes;
import com.pelsania.xom.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntityUpdateCheckOperation$$InjectAdapter extends Binding<EntityUpdateCheckOperation> implements MembersInjector<EntityUpdateCheckOperation> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<Operation> supertype;

  public EntityUpdateCheckOperation$$InjectAdapter() {
    super(null, "members/com.pelsania.xom.operation.update.EntityUpdateCheckOperation", false, EntityUpdateCheckOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.pelsania.xom.utils.HttpUtils", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.pelsania.xom.configuration.SettingsService", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.pelsania.xom.model.factory.EntityFactory", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>)linker.requestBinding("com.pelsania.xom.operation.VersionedEntityMimeTypes", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>)linker.requestBinding("members/com.pelsania.xom.operation.Operation", EntityUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The getBindings set stays empty because nothing here is constructor-injected; all five are
    // member-injection dependencies.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(EntityUpdateCheckOperation object) {
    // Fields are assigned directly, which works because they are package-private and this class is
    // in the same package.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    // This runs after the fields above are set, so Operation's own members are injected last.
    supertype.injectMembers(object);
  }
}
