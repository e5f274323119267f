package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the requests in the notification list page.
 */
public interface INotificationListPresenter extends IBaseListPresenter {
    /**
     * Marks every notification as read, not just the loaded page.
     */
    void setAllRead();
}
