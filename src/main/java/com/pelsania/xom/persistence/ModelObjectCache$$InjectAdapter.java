/*
 * Builds ModelObjectCache instances for a Dagger object graph. get calls the no-argument
 * constructor, and injectMembers then sets the ObjectGraph field and runs the superclass member
 * injection. attach must run before either method so that both bindings are resolved.
 */
package com.pelsania.xom.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class Dagger adapter.
 */
public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
  private Binding<ObjectGraph> applicationGraph;
  private Binding<ReferenceObjectCache> supertype;

  public ModelObjectCache$$InjectAdapter() {
    // The true flag marks the binding as singleton, so every consumer in the graph shares one
    // cache.
    super("com.pelsania.xom.persistence.ModelObjectCache", "members/com.pelsania.xom.persistence.ModelObjectCache", true, ModelObjectCache.class);
  }

  @Override public void attach(Linker linker) {
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class, getClass().getClassLoader());
    supertype = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings serve member injection only, because the constructor takes no arguments.
    injectMembersBindings.add(applicationGraph);
    injectMembersBindings.add(supertype);
  }

  @Override public ModelObjectCache get() {
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ModelObjectCache object) {
    // The cache injects newly stored persistent objects through this graph, so the field must be
    // set before anything is put into the cache.
    object.applicationGraph = applicationGraph.get();
    supertype.injectMembers(object);
  }
}
