package com.pelsania.xom.auth;

/**
 * Operations the handler needs from a sign-in view: reading credentials, showing and dismissing
 * progress, and reporting errors.
 */
public interface AuthenticationFragment {
    void showProgressDialog();

    void dismissProgressDialog();

    void dismissDialogAllowingStateLoss();

    String getAuthId();

    String getPassword();

    String getToken();

    boolean clearError();

    /**
     * Show a transient error message to the user, perhaps using a Toast.
     *
     * @param errorMessage
     */
    public void showTransientError(String errorMessage);

    /**
     * Checked before any sign-in starts; false means handleAuthentication does nothing after
     * clearing the error.
     */
    boolean isReadyToStartAuthentication();
}
