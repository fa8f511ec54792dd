package com.pelsania.xom.utils.performance;

import com.pelsania.xom.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of com.pelsania.xom.utils.performance.DpsRunnable.  Note that this
 * binding cannot create instances.
 */
public final class DpsRunnable$$InjectAdapter extends Binding<DpsRunnable> implements MembersInjector<DpsRunnable> {
  private Binding<ThreadUtils> _threadUtils;

  public DpsRunnable$$InjectAdapter() {
    // A null provide key with a members-only key means this binding can fill fields but never
    // construct a DpsRunnable.
    super(null, "members/com.pelsania.xom.utils.performance.DpsRunnable", false, DpsRunnable.class);
  }

  /**
   * Requests from the linker the bindings this adapter depends on.
   */
  @Override
  public void attach(Linker linker) {
    // The key string must match the fully qualified type name the module binds, or linking fails
    // at runtime.
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.pelsania.xom.utils.concurrent.ThreadUtils", DpsRunnable.class, this.getClass().getClassLoader());
  }

  /**
   * Retrieves code parameters and members, and adds them the sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // ThreadUtils goes in the members set because DpsRunnable receives it by field injection, not
    // through its constructor.
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Injects the members of {@code object}.
   */
  @Override
  public void injectMembers(DpsRunnable object) {
    object._threadUtils = _threadUtils.get();
  }

}
