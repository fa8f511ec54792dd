/*
 * Builds and fills ApplicationOpenHelper instances for a Dagger object graph. attach must run
 * first, so the linker resolves the Context, UpgradeHelper and superclass bindings. get then
 * constructs the helper with the Context and passes it to injectMembers, which sets the
 * UpgradeHelper field and then runs the superclass member injection.
 */
package com.pelsania.xom.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class Dagger adapter.
 */
public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<Context> contextBinding;
  private Binding<UpgradeHelper> upgradeHelperBinding;
  private Binding<OrmLiteSqliteOpenHelper> supertype;

  public ApplicationOpenHelper$$InjectAdapter() {
    // The true flag marks the binding as singleton, matching the class's scope, so the graph hands
    // out one shared helper.
    super("com.pelsania.xom.persistence.ApplicationOpenHelper", "members/com.pelsania.xom.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
  }

  @Override public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class, getClass().getClassLoader());
    upgradeHelperBinding = (Binding<UpgradeHelper>) linker.requestBinding("com.pelsania.xom.persistence.UpgradeHelper", ApplicationOpenHelper.class, getClass().getClassLoader());
    // The trailing false and true ask for the superclass members binding without requiring it to
    // have injections, so a superclass with no injected fields still links.
    supertype = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Context is needed to construct the helper, while the other two are needed only for member
   * injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
    injectMembersBindings.add(upgradeHelperBinding);
    injectMembersBindings.add(supertype);
  }

  @Override public ApplicationOpenHelper get() {
    ApplicationOpenHelper result = new ApplicationOpenHelper(contextBinding.get());
    // Without this step _upgradeHelper would stay null and onUpgrade would fail.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ApplicationOpenHelper object) {
    // Direct assignment works only because the field is package-private.
    object._upgradeHelper = upgradeHelperBinding.get();
    supertype.injectMembers(object);
  }
}
