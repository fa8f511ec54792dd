/*
 * Sets PreflightPublication's static SignalFactory. attach resolves the binding, then inject
 * stores its instance, which each publication's init uses to create its logo-href signal.
 */
package com.pelsania.xom.model.preflight;

import com.pelsania.xom.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PreflightPublication$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.pelsania.xom.signal.SignalFactory", PreflightPublication.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    PreflightPublication._signalFactory = _signalFactory.get();
  }
}
