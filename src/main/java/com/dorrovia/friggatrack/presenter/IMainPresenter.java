package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the requests in MainActivity and its some inner fragment.
 */
public interface IMainPresenter {
    /**
     * Ends the session for the main screen.
     */
    void doLogout();
}
