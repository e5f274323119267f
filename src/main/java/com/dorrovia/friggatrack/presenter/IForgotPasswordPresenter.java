package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the request of forgotting password.
 */
public interface IForgotPasswordPresenter {
    /**
     * The email address receives the reset request.
     */
    void submit(final String email);
}
