/*
 * Members injector for StorageLocation, with no provider key and not singleton, so it only fills
 * fields on an object that already exists. attach resolves the StorageUtils and FileUtils
 * bindings, and getDependencies reports both as member-injection dependencies. injectMembers then
 * writes each binding's instance into the matching field, which requires attach to have run first.
 */
package com.pelsania.xom.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation> implements MembersInjector<StorageLocation> {
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;

  public StorageLocation$$InjectAdapter() {
    super(null, "members/com.pelsania.xom.utils.StorageLocation", false, StorageLocation.class);
  }

  @Override
  public void attach(Linker linker) {
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.pelsania.xom.utils.StorageUtils", StorageLocation.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.pelsania.xom.utils.FileUtils", StorageLocation.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override
  public void injectMembers(StorageLocation object) {
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
  }
}
