/*
 * Backs the notification list screen. It keeps loaded items in mData and pages through the model
 * 20 at a time. It opens the matching detail screen on item click and marks notifications read
 * singly or all at once. List and badge changes reach the view through tasks posted to its
 * Handler. A shared `locked` flag keeps item clicks, refresh, loadMore and setAllRead from
 * overlapping. Model error codes go to NoAuthLogoutImpl, so a token-invalid error signs the user
 * out.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrovia.friggatrack.bean.NotificationBean;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.model.IUserModel;
import com.dorrovia.friggatrack.model.UserModelImpl;
import com.dorrovia.friggatrack.pojo.DetailExtraPOJO;
import com.dorrovia.friggatrack.pojo.TagDetailExtraPOJO;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.presenter.INotificationListPresenter;
import com.dorrovia.friggatrack.response.NotificationListResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.INotificationListView;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationListPresenterImpl implements INotificationListPresenter {
    private final IUserModel userModel;
    private final String TAG = "FGA.Noti";
    private final INotificationListView notificationListView;
    private final Context mContext;
    private final IDeviceModel deviceModel;
    /**
     * Cleared, appended to and flagged read only inside tasks posted to the view's Handler; the
     * view receives this same list object.
     */
    private final List<NotificationBean> mData = new ArrayList<>();
    private boolean locked;
    /**
     * Holds the unread count from the latest page response and is lowered locally as single items
     * are marked read.
     */
    private int unReadMsgCnt = 0;
    /**
     * Reset to 0 by refresh and advanced in processResponse.
     */
    private int nextPage = 0;
    private INoAuthLogoutPresenter logout;

    public NotificationListPresenterImpl(INotificationListView notificationListView, Context context) {
        this.notificationListView = notificationListView;
        this.mContext = context;
        deviceModel = new DeviceModelImpl();
        userModel = new UserModelImpl();
        // The sign-out helper shares this view's Handler and context.
        logout = new NoAuthLogoutImpl(notificationListView, context);
    }

    private void runOnView(Runnable runnable) {
        if (null != runnable) {
            notificationListView.getHandler().post(runnable);
        }
    }

    @Override
    public void onItemClick(final int position) {
        // The item is read before the lock check, so an out-of-range position throws
        // IndexOutOfBoundsException even while locked.
        final NotificationBean notification = mData.get(position);
        if (locked) {
            return;
        }

        locked = true;

        if (!HttpUtils.isNetworkConnected(mContext)) {
            ErrorMsg.showToast(mContext, ErrorMsg.ERR_SYS_NO_NETWORK);
            locked = false;
            return;
        }

        Intent intent = new Intent(mContext, DeviceDetailActivity.class);
        // Device type 1 opens DeviceDetailActivity; any other value replaces the intent with one
        // for TagDeviceDetailActivity.
        if (notification.getDeviceType()==1) {
            DetailExtraPOJO detailExtra = new DetailExtraPOJO();
            detailExtra.setDeviceId(notification.getDeviceId());
            detailExtra.setOrderId(notification.getOrderId());
            // Only ids and the model's real login state are passed; no response is attached,
            // unlike the login-screen lookups.
            detailExtra.setLogin(userModel.isLogin());
            intent.putExtra("detail_extra", detailExtra);
        } else {
            intent = new Intent(mContext, TagDeviceDetailActivity.class);
            TagDetailExtraPOJO detailExtra = new TagDetailExtraPOJO();
            detailExtra.setDeviceId(notification.getDeviceId());
            detailExtra.setOrderId(notification.getOrderId());
            detailExtra.setLogin(userModel.isLogin());
            intent.putExtra("detail_extra", detailExtra);
        }

        // The detail screen opens before the mark-read request is sent, so navigation never waits
        // on it.
        mContext.startActivity(intent);

        if (!notification.isRead()) {
            // setNotificationAsRead
            deviceModel.setNotificationAsRead(notification.getMsgId(), new IDeviceModel.OnSetReadListener() {
                @Override
                public void onResult(boolean result, int errorCode) {
                    if (result) {
                        // The count only drops while above zero, e.g. 3 becomes 2, but at 0
                        // neither the badge nor the item's read flag is updated.
                        if(unReadMsgCnt>0){
                            unReadMsgCnt--;
                            updateUnreadMsgCnt(unReadMsgCnt);

                            runOnView(new Runnable() {
                                @Override
                                public void run() {
                                    notification.setRead(1);
                                    notificationListView.onDataChange(mData);
                                }
                            });
                        }

                    } else {
                        // Only failures go to checkLogout here.
                        logout.checkLogout(errorCode);
                    }
                }
            });
        }

        // Released as soon as the request is sent, without waiting for its callback, so later
        // clicks can start further mark-read requests.
        locked = false;
    }

    @Override
    public void refresh(final String status) {
        if (locked) {
            return;
        }

        locked = true;
        // Always asks for page 0 with 20 items; the old list stays in mData until the posted task
        // clears it just before processResponse.
        deviceModel.getNotificationList(status, 0, 20, new IDeviceModel.OnNotificationListListener() {
            @Override
            public void onLoadComplete(boolean result, final int errorCode, final NotificationListResponse response) {
                runOnView(new Runnable() {
                    @Override
                    public void run() {
                        mData.clear();
                        nextPage = 0;
                        processResponse(response);
                    }
                });
                notificationListView.cancelProgressDialog();
                locked = false;
                // Every completion is passed along, and only the token-invalid code has any
                // effect.
                logout.checkLogout(errorCode);
            }
        });
    }

    @Override
    public void loadMore(final String status) {
        if (locked) {
            return;
        }

        locked = true;
        notificationListView.showProgressDialog();
        // The page index counts the non-empty pages received since the last refresh, so filtered
        // items and a short last page do not shift it.
        deviceModel.getNotificationList(status, nextPage, 20,
                new IDeviceModel.OnNotificationListListener() {
                    @Override
                    public void onLoadComplete(boolean result, final int errorCode, final NotificationListResponse response) {
                        Log.i(TAG, "load more complete");
                        runOnView(new Runnable() {
                            @Override
                            public void run() {
                                // Appends to the existing list without clearing it.
                                processResponse(response);
                            }
                        });
                        notificationListView.cancelProgressDialog();
                        locked = false;
                        logout.checkLogout(errorCode);
                    }
                });
    }

    /**
     * With a response, it keeps the supported items, appends them, reports how many were added and
     * updates the unread badge. A null response reports 0 new items and leaves nextPage and the
     * count unchanged. response.getData() must not be null.
     */
    private void processResponse(NotificationListResponse response) {
        if(null != response) {
            // Keep only the message types the app supports.
            List<NotificationBean> original = response.getData();
            List<NotificationBean> filtered = new ArrayList<>();
            for (NotificationBean item : original) {
                if (Utils.isMsgTypeSupported(item.getType())) {
                    filtered.add(item);
                }
            }
            // Advances on the unfiltered page: a page of 20 with 3 unsupported items adds 17 and
            // still advances, while an empty page does not, so the next loadMore asks for that
            // page again.
            if (!original.isEmpty()) {
                nextPage++;
            }
            mData.addAll(filtered);
            // Passes the whole list plus the number of items just added, e.g. 17 above.
            onShowData(mData, filtered.size());
            unReadMsgCnt = response.getUnReadMsgCnt();
            updateUnreadMsgCnt(unReadMsgCnt);
        } else {
            onShowData(mData, 0);
        }
    }

    private void onShowData(final List<NotificationBean> data, final int size) {
        runOnView(new Runnable() {
            @Override
            public void run() {
                notificationListView.onNotificationListResult(data, size);
            }
        });
    }

    private void updateUnreadMsgCnt(final int unreadMsgCnt) {
        runOnView(new Runnable() {
            @Override
            public void run() {
                notificationListView.updateUnreadMsgCnt(unreadMsgCnt);
            }
        });
    }

    @Override
    public void setAllRead() {
        if (locked) {
            return;
        }
        locked = true;

        // The error-code toast is posted for every result, success included.
        deviceModel.setAllRead(new IDeviceModel.OnAllReadListener() {
            @Override
            public void onResult(boolean result, final int errorCode) {
                runOnView(new Runnable() {
                    @Override
                    public void run() {
                        ErrorMsg.showToast(mContext, errorCode);
                    }
                });

                if (result) {
                    // set all items to "read"
                    runOnView(new Runnable() {
                        @Override
                        public void run() {
                            // Local items are flipped to read without refetching, and the badge is
                            // set to 0.
                            for (NotificationBean item : mData) {
                                item.setRead(1);
                            }
                            notificationListView.onDataChange(mData);
                        }
                    });

                    updateUnreadMsgCnt(0);
                } else {
                    logout.checkLogout(errorCode);
                }

                // Released after either outcome, ending the lock taken above.
                locked = false;
            }
        });
    }
}
