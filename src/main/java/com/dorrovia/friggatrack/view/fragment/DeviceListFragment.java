/*
 * Shows a paged, searchable list of devices in a swipeable recycler view, and hands loading,
 * deletion and item taps to a presenter whose results it renders. Pull-to-refresh, load-more at
 * the list end and executeSearch from the hosting activity all call the presenter with the shared
 * searchKey. The presenter answers through onDeviceListResult or onDataChange, which push the list
 * into the adapter. Each row has one right-side swipe button that asks for confirmation before
 * deleteDevice runs. Progress and handler requests go to the host activity as IBaseView, and
 * unread counts go to the optional callback.
 */
package com.dorrovia.friggatrack.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.DeviceListItemAdapter;
import com.dorrovia.friggatrack.presenter.IDeviceListPresenter;
import com.dorrovia.friggatrack.presenter.impl.DeviceListPresenterImpl;
import com.dorrovia.friggatrack.response.GetDevicesResponse;
import com.dorrovia.friggatrack.view.IBaseView;
import com.dorrovia.friggatrack.view.IDeviceListView;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.List;

public class DeviceListFragment extends Fragment implements IDeviceListView, SwipeItemClickListener
        , DeviceMainActivity.IExecuteSearch {

    /**
     * Created in onCreateView, or earlier by executeSearch; the listeners below dereference it, so
     * they must not fire before one of those has run.
     */
    private IDeviceListPresenter deviceListPresenter;

    private SwipeMenuRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private DeviceListItemAdapter mAdapter;
    /**
     * Filter shared by refresh, load-more and search, so later pages follow the same query; it
     * starts empty, so the first load uses an empty key.
     */
    private String searchKey = "";
    /**
     * Stays null until setDataLoadedCallBack is called; until then, unread counts from results are
     * not passed on.
     */
    private DeviceMainActivity.IUpdateUnreadMsgCnt callback = null;

    private final SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Posting runs the refresh later on the recycler view's message queue instead of
            // inside the refresh callback itself.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    deviceListPresenter.refresh(searchKey);
                }
            });
        }
    };

    private final SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Uses the same searchKey as the last refresh so the next page continues the current
            // filtered list.
            deviceListPresenter.loadMore(searchKey);
        }
    };

    private final SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

            // Button width comes from a dimension resource, so it scales with screen density.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

            SwipeMenuItem addItem = new SwipeMenuItem(getActivity()); // 各种文字和图标属性设置。
            addItem.setBackground(R.drawable.selector_red).setImage(R.mipmap.ic_action_delete)
                    .setText("") // 文字，还可以设置文字颜色，大小等。。
                    .setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // This is the only button added, which is why the click listener checks for menu
            // position 0.
            swipeRightMenu.addMenuItem(addItem); // 添加一个按钮到右侧侧菜单。
        }
    };

    private final SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
            // The menu is closed first so the row slides back before the confirmation dialog
            // appears.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            // Only the first button of the right-hand menu triggers removal; taps with any other
            // direction or position do nothing.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION && menuPosition == 0) {
                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.device_list_remove)
                        .setMessage(R.string.device_list_remove_content)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the adapter position captured when the menu was tapped; it
                                // is final so the dialog listener can read it.
                                deviceListPresenter.deleteDevice(position);
                            }
                        }).create().show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_list, container, false);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        mRecyclerView = view.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        // May be null when the fragment has no context.
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();

        // 布局管理器。
        mRecyclerView.setLayoutManager(layoutManager);
        // 添加分割线。
        mRecyclerView.addItemDecoration(itemDecoration);
        // item的点击监听。
        mRecyclerView.setSwipeItemClickListener(this);
        // 菜单点击监听。
        mRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        // 自定义菜单创建者
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        // 使用默认的LoadMore
        mRecyclerView.useDefaultLoadMore(); // 使用默认的加载更多的View。
        // 设置加载更多的监听。
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);

        mAdapter = new DeviceListItemAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // Replaces any presenter made earlier by executeSearch, then loads with whatever searchKey
        // is already stored.
        deviceListPresenter = new DeviceListPresenterImpl(this, getActivity());
        deviceListPresenter.refresh(searchKey);

        return view;
    }

    private RecyclerView.LayoutManager createLayoutManager(){
        return new LinearLayoutManager(getContext());
    }

    private RecyclerView.ItemDecoration createItemDecoration(){
        // getContext() is null when the fragment is not attached, so no divider color can be
        // resolved.
        if (getContext() != null) {
            return new DefaultItemDecoration(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        }
        return null;
    }

    @Override
    public void onItemClick(View itemView, final int position) {
        // Taps during a refresh are ignored, since the rows may be about to change.
        if (!mRefreshLayout.isRefreshing()) {
            deviceListPresenter.onItemClick(position);
        }
    }

    @Override
    public void onDeviceListResult(List<GetDevicesResponse.DeviceItem> deviceItems, int size, final int unReadMsgCnt) {
        // Worked cases: the size argument is 20, so load-more stays possible; it is 7, so the list
        // is treated as complete; an empty list sets isNoMore.
        boolean isNoMore = deviceItems.isEmpty();
        // a full page of 20 items means more may follow
        boolean dataMightHaveMore = size == 20;

        if (callback != null) {
            // The unread count is forwarded before the list is redrawn, and only when a callback
            // has been set.
            callback.updateUnreadMsgCnt(unReadMsgCnt);
        }

        // The spinner is stopped before the adapter gets the new data, so both pull-to-refresh and
        // load-more end here.
        mRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged(deviceItems);
        // Tells the recycler view that the load-more request is done, using the two flags above.
        mRecyclerView.loadMoreFinish(isNoMore, dataMightHaveMore);
    }

    @Override
    public void onDataChange(List<GetDevicesResponse.DeviceItem> deviceItems) {
        mAdapter.notifyDataSetChanged(deviceItems);
    }

    @Override
    public Handler getHandler() {
        // The host activity must implement IBaseView or this cast throws; when the fragment is
        // detached, the result is null and so is the handler.
        IBaseView baseView = (IBaseView) getActivity();
        if (baseView != null) {
            return baseView.getHandler();
        }
        return null;
    }

    @Override
    public void showProgressDialog() {
        IBaseView baseView = (IBaseView) getActivity();
        if (baseView != null) {
            baseView.showProgressDialog();
        }
    }

    @Override
    public void setProgressMsg(String msg) {
        IBaseView baseView = (IBaseView) getActivity();
        if (baseView != null) {
            baseView.setProgressMsg(msg);
        }
    }

    @Override
    public void cancelProgressDialog() {
        IBaseView baseView = (IBaseView) getActivity();
        if (baseView != null) {
            baseView.cancelProgressDialog();
        }
    }


    @Override
    public void executeSearch(String key) {
        // The key is stored first, so refresh and load-more use it even when the view does not
        // exist yet.
        searchKey = key;
        if (mAdapter != null) {
            // Skipped before onCreateView, when there is no adapter; otherwise the adapter gets a
            // null list before the new query loads.
            mAdapter.notifyDataSetChanged(null);
        }
        if (deviceListPresenter == null) {
            // A search can arrive before the view exists, so a presenter is made here on demand.
            deviceListPresenter = new DeviceListPresenterImpl(this, getActivity());
        }
        deviceListPresenter.refresh(searchKey);
    }

    public void setDataLoadedCallBack(DeviceMainActivity.IUpdateUnreadMsgCnt callback) {
        // Replaces any earlier callback; passing null stops unread counts from being forwarded.
        this.callback = callback;
    }
}
