/*
 * Dagger binding for StorageLocationFactory, marked singleton; get calls the no-argument
 * constructor and attaches no dependencies, because the factory takes none.
 */
package com.pelsania.xom.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {

  public StorageLocationFactory$$InjectAdapter() {
    super("com.pelsania.xom.utils.StorageLocationFactory", "members/com.pelsania.xom.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }

  @Override
  public StorageLocationFactory get() {
    StorageLocationFactory result = new StorageLocationFactory();
    return result;
  }
}
