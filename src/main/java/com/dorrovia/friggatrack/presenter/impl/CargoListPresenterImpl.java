/*
 * Loads cargo items page by page from the device model and hands the held list to the cargo list
 * view. refresh asks for the first page and replaces everything held, while loadMore asks for the
 * page derived from the count held and appends to it. A shared locked flag lets only one request
 * run at a time. Both callbacks post their list work to the view's handler, so the list is changed
 * and the view is told on that handler's thread. After each answer the result code goes to the
 * logout presenter.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.util.Log;

import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.model.IUserModel;
import com.dorrovia.friggatrack.model.UserModelImpl;
import com.dorrovia.friggatrack.presenter.IBaseListPresenter;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.response.GetCargosResponse;
import com.dorrovia.friggatrack.view.ICargoListView;

import java.util.ArrayList;
import java.util.List;

public class CargoListPresenterImpl implements IBaseListPresenter {

    private static final String TAG = "FFF.DPI";

    /**
     * Items held across pages in the order received. refresh empties it, and loadMore trims from
     * the requested page onward before appending. The list itself, not a copy, is what onShowData
     * passes to the view.
     */
    private final List<GetCargosResponse.CargoItem> mData = new ArrayList<>();
    private final ICargoListView cargosView;
    private final Context mContext;
    private final IDeviceModel deviceModel;
    private final IUserModel userModel;
    private INoAuthLogoutPresenter logout;

    /**
     * Set when a request starts and cleared only in the posted runnable. While it is set, refresh
     * and loadMore return at once without calling the model, so a call made during a running
     * request is dropped, not queued.
     */
    private boolean locked;

    public CargoListPresenterImpl(ICargoListView view, Context context) {
        cargosView = view;
        mContext = context;
        deviceModel = new DeviceModelImpl();
        userModel = new UserModelImpl();
        logout = new NoAuthLogoutImpl(view, context);
    }

    @Override
    public void refresh(String query) {
        Log.i(TAG, "refresh()");
        if (locked) {
            return;
        }
        locked = true;
        // Always page index 0 with a page size of 20; the query argument is not sent.
        deviceModel.getCargoList(0, 20, new IDeviceModel.OnCargoListListener() {
            @Override
            public void onLoadComplete(final boolean success, final int code, final GetCargosResponse response) {

                cargosView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(response, true);
                        // The lock is released once the answer is handled, so it stays held until the
                        // model answers, success or not.
                        locked = false;
                    }
                });
                // Called directly in the model callback, not inside the posted runnable, so it
                // does not wait for the list update to run.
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
        // Only loadMore shows the progress dialog; it is cancelled in the posted runnable whether
        // or not data arrived.
        cargosView.showProgressDialog();
        // Page index is derived from items held, e.g. 45 items gives 45/20 = page 2; a short last
        // page is asked for again and replaces the items held from it.
        final int page = mData.size()/20;
        deviceModel.getCargoList(page, 20, new IDeviceModel.OnCargoListListener() {
            @Override
            public void onLoadComplete(final boolean success, final int code, final GetCargosResponse response) {
                cargosView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Trimming happens only when the answer carries a list. For example, with
                        // 45 items held page 2 removes indices 40 to 44 before the new page is
                        // appended. With a null response or null data, the held items stay and the
                        // view is told of zero new items.
                        if (response != null && response.getData() != null) {
                            mData.subList(page * 20, mData.size()).clear();
                        }
                        processResponse(response, false);
                        cargosView.cancelProgressDialog();
                        locked = false;
                    }
                });
                logout.checkLogout(code);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Only reads the item; a position outside 0 to size-1 throws IndexOutOfBoundsException.
        GetCargosResponse.CargoItem item = mData.get(position);
    }

    /**
     * Posts to the view's handler and passes the held list itself, with newSize as the count just
     * added.
     */
    private void onShowData(final List<GetCargosResponse.CargoItem> data, final int newSize) {
        cargosView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                cargosView.onCargoListResult(data, newSize);
            }
        });
    }

    /**
     * Clears the held items only when asked, then appends the answer's list. On a null response or
     * null data the view is still called with size 0, so it is told even when nothing arrived.
     */
    private void processResponse(GetCargosResponse response, boolean clearExistData) {
        if(clearExistData) {
            mData.clear();
        }

        if(response != null) {
            List<GetCargosResponse.CargoItem> list = response.getData();
            if (list != null) {
                mData.addAll(list);
                onShowData(mData, list.size());
            }  else {
                onShowData(mData, 0);
            }
        } else {
            onShowData(mData, 0);
        }
    }
}
