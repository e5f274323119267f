/*
 * Contract for the user session: login, logout and password reset report through their listeners,
 * while isLogin and getUerId answer directly.
 */
package com.dorrovia.friggatrack.model;

public interface IUserModel {
    interface OnLoginResultListener {
        void onResult(final boolean success,final int errorCode);
    }

    void doLogin(String email,
                 String pwd,
                 OnLoginResultListener listener
    );

    interface OnLogoutResultListener {
        void onResult(final boolean success,final int errorCode);
    }

    void doLogout(OnLogoutResultListener listener);

    boolean isLogin();

    /**
     * UserModelImpl returns the stored user id, or 0 when not logged in.
     */
    int getUerId();

    interface OnResetPasswordListener {
        void onResult(boolean success,int errorCode);
    }

    void resetPassword(String email, OnResetPasswordListener listener);
}
