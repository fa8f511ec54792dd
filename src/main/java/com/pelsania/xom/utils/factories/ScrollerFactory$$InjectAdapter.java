/*
 * Lets Dagger supply ScrollerFactory as a singleton keyed by its class name. get calls the
 * no-argument constructor directly because the class has no injected fields.
 */
package com.pelsania.xom.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger stuff, ignore.  
 *
 */
public final class ScrollerFactory$$InjectAdapter
    extends Binding<ScrollerFactory>
    implements Provider<ScrollerFactory> {

  public ScrollerFactory$$InjectAdapter() {
    super("com.pelsania.xom.utils.factories.ScrollerFactory", "members/com.pelsania.xom.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    ScrollerFactory result = new ScrollerFactory();
    return result;
  }

}
