package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to check whether or not to log out.
 * If the status code of the current request is NO_AUTH,
 * it will automatically log out.
 */
public interface INoAuthLogoutPresenter {
    /**
     * Logs out only when the code means NO_AUTH; other codes are ignored.
     */
    void checkLogout(final int code);
}
