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
     * The isScanning flag marks an id that came from a scan.
     */
    void queryPublicTagDetail(final String deviceId, final boolean isScanning);
}
