/*
 * Dagger binding for SharedPreferencesFactory, marked singleton by the true flag; get calls the
 * no-argument constructor, and no other bindings are needed.
 */
package com.pelsania.xom.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory> implements Provider<SharedPreferencesFactory> {

  public SharedPreferencesFactory$$InjectAdapter() {
    super("com.pelsania.xom.utils.SharedPreferencesFactory", "members/com.pelsania.xom.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
  }

  @Override
  public SharedPreferencesFactory get() {
    SharedPreferencesFactory result = new SharedPreferencesFactory();
    return result;
  }
}
