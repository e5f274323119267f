/*
 * Notification list callbacks: they deliver loaded notifications with a total count, deliver a
 * changed list to redisplay, and update the unread message count.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.bean.NotificationBean;

import java.util.List;

public interface INotificationListView extends IBaseView {
    void onNotificationListResult(List<NotificationBean> data, int total);

    void onDataChange(List<NotificationBean> data);

    void updateUnreadMsgCnt(int cnt);
}
