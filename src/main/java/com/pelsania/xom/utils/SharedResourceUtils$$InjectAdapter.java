/*
 * Dagger binding for SharedResourceUtils, registered as singleton; get creates the object with its
 * no-argument constructor and needs no other bindings.
 */
package com.pelsania.xom.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SharedResourceUtils$$InjectAdapter extends Binding<SharedResourceUtils> implements Provider<SharedResourceUtils> {
  public SharedResourceUtils$$InjectAdapter() {
    super("com.pelsania.xom.utils.SharedResourceUtils", "members/com.pelsania.xom.utils.SharedResourceUtils", true, SharedResourceUtils.class);
  }

  @Override
  public SharedResourceUtils get() {
    SharedResourceUtils result = new SharedResourceUtils();
    return result;
  }
}
