/*
 * Builds Tile objects for dagger and injects their SignalFactory and BackgroundExecutor fields.
 * attach resolves both bindings and must run before get or injectMembers; getDependencies lists
 * them as members-injection dependencies so the linker resolves them too. get uses the no-argument
 * constructor, which marks the tile persisted, then injects the fields. It does not call
 * postConstruct, so the change signal and key delegate stay unset until someone does.
 */
package com.pelsania.xom.model;

import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code Tile}'s constructor
 */
public final class Tile$$InjectAdapter extends Binding<Tile> implements MembersInjector<Tile>, Provider<Tile> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;

  public Tile$$InjectAdapter() {
    super("com.pelsania.xom.model.Tile", "members/com.pelsania.xom.model.Tile", false, Tile.class);
  }

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.pelsania.xom.signal.SignalFactory", Tile.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", Tile.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
  }

  @Override public Tile get() {
    Tile result = new Tile();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(com.pelsania.xom.model.Tile object) {
    // Assigns the fields directly, which works because Tile declares them package-private in the
    // same package.
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
  }
}
