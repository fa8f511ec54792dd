/*
 * Copies the PersistenceManager and SignalFactory from dagger's object graph into SharedResource's
 * static fields. attach resolves both bindings and must come first, and inject then assigns them.
 * inject must run before any SharedResource is constructed, because each instance's field
 * initializer calls the static signal factory.
 */
package com.pelsania.xom.model;

import com.pelsania.xom.persistence.PersistenceManager;
import com.pelsania.xom.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * dagger static injection to inject SharedResource's static fields
 */
public final class SharedResource$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.pelsania.xom.signal.SignalFactory", SharedResource.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.pelsania.xom.persistence.PersistenceManager", SharedResource.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    SharedResource._signalFactory = _signalFactory.get();
    SharedResource._persistenceManager = _persistenceManager.get();
  }
}
