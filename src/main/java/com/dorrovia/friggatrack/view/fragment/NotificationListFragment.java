/*
 * Shows a paged, searchable list of notifications, wired like the device list but without a swipe
 * menu. Pull-to-refresh, load-more and executeSearch call the presenter with the shared searchKey.
 * Results come back through onNotificationListResult or onDataChange, and unread counts arrive
 * separately through updateUnreadMsgCnt. onCreateView builds the presenter but does not ask it to
 * load, so data comes only from a later refresh, load-more or search. A button asks the presenter
 * to mark all notifications read, and progress and handler calls go to the host activity as
 * IBaseView.
 */
package com.dorrovia.friggatrack.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.NotificationListItemAdapter;
import com.dorrovia.friggatrack.bean.NotificationBean;
import com.dorrovia.friggatrack.presenter.INotificationListPresenter;
import com.dorrovia.friggatrack.presenter.impl.NotificationListPresenterImpl;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.IBaseView;
import com.dorrovia.friggatrack.view.INotificationListView;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.List;

public class NotificationListFragment extends Fragment implements INotificationListView, SwipeItemClickListener
        , DeviceMainActivity.IExecuteSearch {

    private final String TAG = "FGA.Noti";
    private INotificationListPresenter notificationListPresenter;

    private SwipeMenuRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private NotificationListItemAdapter mAdapter;
    private String searchKey = "";
    /**
     * Null until setCallback is called; until then, unread counts are not passed on.
     */
    private DeviceMainActivity.IUpdateUnreadMsgCnt callback;

    private final SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Posting runs the refresh later on the recycler view's queue instead of inside the
            // refresh callback.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notificationListPresenter.refresh(searchKey);
                }
            });
        }
    };

    private final SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Passes the current filter so that each next page matches the listed query.
            notificationListPresenter.loadMore(searchKey);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        mRecyclerView = view.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();

        // 布局管理器。
        mRecyclerView.setLayoutManager(layoutManager);
        // 添加分割线。
        mRecyclerView.addItemDecoration(itemDecoration);
        // item的点击监听。
        mRecyclerView.setSwipeItemClickListener(this);
        // 使用默认的LoadMore
        mRecyclerView.useDefaultLoadMore(); // 使用默认的加载更多的View。

        // 设置加载更多的监听。
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);

        mAdapter = new NotificationListItemAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        Button btnAllRead = view.findViewById(R.id.btnAllRead);
        // The listener calls setAllRead, so the presenter is used only after the tap, when
        // onCreateView has already created it.
        btnAllRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllRead();
            }
        });

        // Unlike the device list, no refresh is started here.
        notificationListPresenter = new NotificationListPresenterImpl(this, getActivity());

        return view;
    }

private RecyclerView.LayoutManager createLayoutManager(){
        return new LinearLayoutManager(getContext());
    }

    private RecyclerView.ItemDecoration createItemDecoration(){
        if (getContext() != null) {
            return new DefaultItemDecoration(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        }
        return null;
    }


    @Override
    public void onItemClick(View itemView, final int position) {
        // Taps that come too quickly after the previous one are rejected with a toast before
        // anything else is checked.
        if(Utils.isFastClick()){
            ErrorMsg.showToast(getActivity(), ErrorMsg.ERR_SYS_CLICK_TOO_OFTEN);
            return;
        }
        // Taps during a refresh are ignored, since the rows may be about to change.
        if (!mRefreshLayout.isRefreshing()) {
            notificationListPresenter.onItemClick(position);
        }
    }

    @Override
    public void onNotificationListResult(List<NotificationBean> notifications, int size) {
        // Worked cases: the size argument is 20, so load-more stays possible; it is 19, so the
        // list is treated as complete; an empty list sets isNoMore.
        boolean isNoMore = notifications.isEmpty();
        // a full page of 20 items means more may follow
        boolean dataMightHaveMore = size == 20;

        // Stopping the spinner here covers both pull-to-refresh and load-more.
        mRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged(notifications);
        mRecyclerView.loadMoreFinish(isNoMore, dataMightHaveMore);
    }

    @Override
    public void updateUnreadMsgCnt(final int unReadMsgCnt) {
        if (callback != null) {
            // Counts are forwarded only when a callback has been set, and are otherwise dropped.
            callback.updateUnreadMsgCnt(unReadMsgCnt);
        }
    }

    @Override
    public void onDataChange(List<NotificationBean> notifications) {
        mAdapter.notifyDataSetChanged(notifications);
    }

    @Override
    public Handler getHandler() {
        // The host activity must implement IBaseView or this cast throws; when the fragment is
        // detached, this returns null.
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
        // The key is stored even when the view does not exist yet, so the first refresh or
        // load-more after onCreateView uses it.
        searchKey = key;
        // The adapter and presenter are both created in onCreateView, so a null adapter also means
        // there is no presenter to call.
        if (mAdapter == null ) {
            return;
        }
        // The adapter gets a null list before the filtered reload starts.
        mAdapter.notifyDataSetChanged(null);
        notificationListPresenter.refresh(searchKey);
    }

    public void setCallback(DeviceMainActivity.IUpdateUnreadMsgCnt callback) {
        // Replaces any earlier callback; passing null stops unread counts from being forwarded.
        this.callback = callback;
    }

    private void setAllRead() {
        // What marking all as read does, and how the list and unread count change afterwards, is
        // decided by the presenter.
        notificationListPresenter.setAllRead();
    }
}
