/*
 * Sets MasterAccount's static PersistenceManager from the object graph. attach resolves the
 * binding, then inject writes it into the static field that getDao reads, so inject must follow
 * attach.
 */
package com.pelsania.xom.model.preflight;

import com.pelsania.xom.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class MasterAccount$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.pelsania.xom.persistence.PersistenceManager", MasterAccount.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    MasterAccount._persistenceManager = _persistenceManager.get();
  }
}
