package com.pelsania.xom.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<AuthProgressDialogFactory>} implementation which satisfies
 * Dagger's infrastructure requirements.
 */
public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory>
    implements Provider<AuthProgressDialogFactory>
{
  /**
   * The factory has no injected fields, so the adapter only builds it and needs no attach or
   * members step.
   */
  public AuthProgressDialogFactory$$InjectAdapter()
  {
    super("com.pelsania.xom.auth.AuthProgressDialogFactory",
        "members/com.pelsania.xom.auth.AuthProgressDialogFactory", true,
        com.pelsania.xom.auth.AuthProgressDialogFactory.class);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<AuthProgressDialogFactory>}.
   */
  @Override
  public AuthProgressDialogFactory get()
  {
    // Nothing to inject, so a plain construction is the whole provision.
    final AuthProgressDialogFactory result = new AuthProgressDialogFactory();
    return result;
  }
}
