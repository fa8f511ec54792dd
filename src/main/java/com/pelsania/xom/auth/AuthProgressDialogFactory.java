package com.pelsania.xom.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory class for creating AuthProgressDialog instances
 *
 */
@Singleton
public class AuthProgressDialogFactory
{
  @Inject
  public AuthProgressDialogFactory()
  {
  }

  /**
   * Creates a new AuthProgressDialog instance.
   */
  public AuthProgressDialog createAuthProgressDialog()
  {
    // Returns a new dialog on every call, even though the factory is a singleton.
    return new AuthProgressDialog();
  }
}
