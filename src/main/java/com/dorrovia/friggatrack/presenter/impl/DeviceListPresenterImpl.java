/*
 * Loads pages of devices for a search query, keeps the accumulated items, opens the matching
 * detail screen on a click and deletes devices. A single locked flag is shared by refresh,
 * loadMore, onItemClick and deleteDevice, so while one holds it the others return at once. Model
 * answers pass through processResponse, which runs applyResponse on the view's handler when there
 * is one and directly otherwise. applyResponse updates the held items and the fetched count, then
 * notifies the view. Result codes from list loads and deletes go to the logout presenter.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.model.IUserModel;
import com.dorrovia.friggatrack.model.UserModelImpl;
import com.dorrovia.friggatrack.pojo.DetailExtraPOJO;
import com.dorrovia.friggatrack.pojo.TagDetailExtraPOJO;
import com.dorrovia.friggatrack.presenter.IDeviceListPresenter;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.response.GetDevicesResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.dorrovia.friggatrack.view.IDeviceListView;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPresenterImpl implements IDeviceListPresenter {

    private static final String TAG = "FFF.DPI";

    private final List<GetDevicesResponse.DeviceItem> mData = new ArrayList<>();
    private final IDeviceListView devicesView;
    private final Context mContext;
    private final IDeviceModel deviceModel;
    private final IUserModel userModel;
    private INoAuthLogoutPresenter logout;

    private boolean locked;

    /**
     * Counts items received since the last refresh. Deletes shrink mData but not this count, so
     * paging follows server pages. For example, 40 fetched and 1 deleted leaves 39 held and 40
     * counted, and the next loadMore asks for page 2.
     */
    private int mFetchedCount;

    public DeviceListPresenterImpl(IDeviceListView view, Context context) {
        devicesView = view;
        mContext = context;
        deviceModel = new DeviceModelImpl();
        userModel = new UserModelImpl();
        logout = new NoAuthLogoutImpl(view, context);
    }

    @Override
    public void refresh(String query) {
        Log.i(TAG, "refresh key = " + query + "  locked = " + locked);
        if (locked) {
            return;
        }
        locked = true;
        deviceModel.getDeviceList(query, 0, 20, new IDeviceModel.OnDeviceListListener() {
            @Override
            public void onLoadComplete(final boolean success, final int code, GetDevicesResponse response) {

                // When a handler exists the list update is posted, so the lock is cleared and the
                // logout check runs before the update is applied.
                processResponse(response, true);

                locked = false;
                logout.checkLogout(code);
            }
        });
    }

    @Override
    public void loadMore(String query) {
        Log.i(TAG, "loadMore()");
        if (locked) {
            return;
        }
        locked = true;
        devicesView.showProgressDialog();
        // Page index is the number of items fetched from the server / 20, e.g. 40 items gives page 2.
        deviceModel.getDeviceList(query, mFetchedCount/20, 20, new IDeviceModel.OnDeviceListListener() {
            @Override
            public void onLoadComplete(final boolean success, final int code, GetDevicesResponse response) {
                processResponse(response, false);
                devicesView.cancelProgressDialog();
                locked = false;
                logout.checkLogout(code);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // The item is read before the lock check, so a position out of range throws even while
        // locked.
        GetDevicesResponse.DeviceItem item = mData.get(position);
        if (locked) {
            return;
        } else {
            locked = true;
        }

        if (!HttpUtils.isNetworkConnected(mContext)) {
            ErrorMsg.showToast(mContext, ErrorMsg.ERR_SYS_NO_NETWORK);
            // The lock is released on each early return so a later click is not blocked.
            locked = false;
            return;
        }

        Intent intent = new Intent(mContext, DeviceDetailActivity.class);

        // Device type 1 opens DeviceDetailActivity with a DetailExtraPOJO, and type 2 opens
        // TagDeviceDetailActivity with a TagDetailExtraPOJO. Any other type opens
        // DeviceDetailActivity with no extra.
        if (item.getDeviceType() == 1) {
            DetailExtraPOJO detailExtra = new DetailExtraPOJO();
            detailExtra.setDeviceId(item.getDeviceId());
            detailExtra.setOrderId(item.getOrderId());
            detailExtra.setLogin(userModel.isLogin());
            intent.putExtra("detail_extra", detailExtra);
        }else if (item.getDeviceType() == 2) {
            intent = new Intent(mContext, TagDeviceDetailActivity.class);
            TagDetailExtraPOJO detailExtra = new TagDetailExtraPOJO();
            detailExtra.setDeviceId(item.getDeviceId());
            detailExtra.setOrderId(item.getOrderId());
            detailExtra.setLogin(userModel.isLogin());
            intent.putExtra("detail_extra", detailExtra);
        }

        mContext.startActivity(intent);
        locked = false;
    }

    private void onShowData(final List<GetDevicesResponse.DeviceItem> data, final int newSize, final int unReadMsgCnt) {
        // Without a handler the view is not told, though the data was already applied.
        if(devicesView.getHandler() != null) {
            devicesView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    devicesView.onDeviceListResult(data, newSize, unReadMsgCnt);
                }
            });
        }
    }

    /**
     * With no handler the response is applied on the calling thread.
     */
    private void processResponse(final GetDevicesResponse response, final boolean clearExistData) {
        if (devicesView.getHandler() == null) {
            applyResponse(response, clearExistData);
            return;
        }
        devicesView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                applyResponse(response, clearExistData);
            }
        });
    }

    private void applyResponse(GetDevicesResponse response, boolean clearExistData) {
        if(clearExistData) {
            mData.clear();
            // Resetting the count with the list means a refresh that returns 20 items leaves a
            // count of 20, so the next loadMore asks for page 1.
            mFetchedCount = 0;
        }

        if(response != null) {
            List<GetDevicesResponse.DeviceItem> list = response.getData();
            if (list != null) {
                mData.addAll(list);
                mFetchedCount += list.size();
                onShowData(mData, list.size(), response.getUnReadMsgCnt());
            }  else {
                onShowData(mData, 0, response.getUnReadMsgCnt());
            }
        } else {
            // A null response reports zero new items and an unread count of 0.
            onShowData(mData, 0, 0);
        }
    }

    @Override
    public void deleteDevice(final int position) {
        // The same position is reused in the callback, and on success the item at that index is
        // removed and the whole list is sent to the view.
        GetDevicesResponse.DeviceItem item = mData.get(position);

        if (locked) {
            return;
        } else {
            locked = true;
        }

        if (!HttpUtils.isNetworkConnected(mContext)) {
            ErrorMsg.showToast(mContext, ErrorMsg.ERR_SYS_NO_NETWORK);
            locked = false;
            return;
        }

        devicesView.showProgressDialog();

        deviceModel.deleteDevice(item.getDeviceId(), new IDeviceModel.OnDeleteDeviceListener() {
            @Override
            public void onResult(final boolean success, final int code) {

                devicesView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            mData.remove(position);
                            devicesView.onDataChange(mData);
                        }
                        devicesView.cancelProgressDialog();
                        // A toast for the code is shown on both success and failure.
                        ErrorMsg.showToast(mContext, code);
                    }
                });

                // The lock is cleared on the callback thread right after posting, before the
                // posted removal has run.
                locked = false;
                logout.checkLogout(code);
            }
        });
    }
}
