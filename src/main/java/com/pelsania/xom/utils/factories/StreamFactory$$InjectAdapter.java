/*
 * Lets Dagger supply StreamFactory as a singleton keyed by its class name. get calls the
 * no-argument constructor directly because nothing is injected into it.
 */
package com.pelsania.xom.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger stuff, ignore.
 *
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {

  public StreamFactory$$InjectAdapter() {
    super("com.pelsania.xom.utils.factories.StreamFactory", "members/com.pelsania.xom.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    StreamFactory result = new StreamFactory();
    return result;
  }

}
