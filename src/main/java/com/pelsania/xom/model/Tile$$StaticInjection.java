/*
 * Sets Tile's static PersistenceManager from dagger's graph: attach resolves the binding, then
 * inject assigns it. Tile.getDao reads that field, so inject must run before the first getDao
 * call.
 */
package com.pelsania.xom.model;

import com.pelsania.xom.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * dagger static injection to inject Tile's static fields
 */
public final class Tile$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.pelsania.xom.persistence.PersistenceManager", Tile.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    Tile._persistenceManager = _persistenceManager.get();
  }
}
