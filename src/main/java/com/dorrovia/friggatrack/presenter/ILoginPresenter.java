package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the request of authentication.
 */
public interface ILoginPresenter {
    void doLogin(String username, String password);

    void query(final String deviceId);

    void changeTempUnit();

    void changeVersion();

    /**
     * The showProcess flag says whether the progress dialog is shown.
     */
    void queryPublicTagDetail(final String deviceId, final boolean showProcess);
}
