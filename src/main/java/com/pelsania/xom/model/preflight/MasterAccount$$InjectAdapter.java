/*
 * Provides MasterAccount instances to a Dagger object graph and sets their injected executor.
 * attach resolves the BackgroundExecutor binding through the linker. getDependencies reports that
 * binding as a members-injection dependency. get builds an account and injects it. attach must run
 * before get or injectMembers.
 */
package com.pelsania.xom.model.preflight;

import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MasterAccount$$InjectAdapter extends Binding<MasterAccount> implements MembersInjector<MasterAccount>, Provider<MasterAccount> {
  private Binding<BackgroundExecutor> _executor;

  public MasterAccount$$InjectAdapter() {
    // The first key serves get and the "members/" key serves members injection. false marks the
    // binding as not a singleton, so each get returns a new account.
    super("com.pelsania.xom.model.preflight.MasterAccount", "members/com.pelsania.xom.model.preflight.MasterAccount", false, MasterAccount.class);
  }

  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", MasterAccount.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
  }

  @Override
  public MasterAccount get() {
    MasterAccount result = new MasterAccount();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MasterAccount object) {
    object._executor = _executor.get();
  }

}
