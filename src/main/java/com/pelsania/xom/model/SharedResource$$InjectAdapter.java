/*
 * Builds SharedResource objects for dagger and fills their injected members by passing each object
 * to the member injector of Entity. attach sets the supertype binding and must run before get or
 * injectMembers, because both calls use it. getDependencies reports that binding so the linker
 * resolves it as well.
 */
package com.pelsania.xom.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code SharedResource}'s constructor
 */
public final class SharedResource$$InjectAdapter extends Binding<SharedResource> implements MembersInjector<SharedResource>, Provider<SharedResource> {
  private Binding<Entity> supertype;

  public SharedResource$$InjectAdapter() {
    super("com.pelsania.xom.model.SharedResource", "members/com.pelsania.xom.model.SharedResource", false, SharedResource.class);
  }
  
  @Override
  public void attach(Linker linker) {
    // The members/ key requests Entity's field injector, not a constructor binding, so any fields
    // injected into the superclass are filled on each SharedResource.
    supertype = (Binding<Entity>) linker.requestBinding("members/com.pelsania.xom.model.Entity", SharedResource.class, getClass().getClassLoader(), false, true);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }
  
  @Override
  public SharedResource get() {
    // Uses the package-private no-argument constructor, the same one ormlite uses for rows loaded
    // from the database.
    SharedResource result = new SharedResource();
    injectMembers(result);
    return result;
  }
  
  @Override
  public void injectMembers(SharedResource object) {
    supertype.injectMembers(object);
  }
}
