/*
 * Wraps a list of notifications and the unread message count. total is stored but has no getter
 * here, so callers cannot read it.
 */
package com.dorrovia.friggatrack.response;

import com.dorrovia.friggatrack.bean.NotificationBean;

import java.util.List;

//自定义封装实体类

public class NotificationListResponse {
    private int total;
    private List<NotificationBean> data;
    private int unReadMsgCnt;

    public List<NotificationBean> getData() {
        return data;
    }

    public int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }


}
