/*
 * Shows a paged, pull-to-refresh list of reports for one device. The device id comes from the
 * saved state when the activity is recreated, otherwise from the launching intent. It is given to
 * the presenter and shown in the title. Refresh and load-more both pass an empty key, and rows
 * come back through onShowData. Taps go to the presenter by position unless they are too fast or a
 * refresh is running. onSaveInstanceState stores the id, so a recreated screen shows the same
 * device.
 */
package com.dorrovia.friggatrack.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.ReportListItemAdapter;
import com.dorrovia.friggatrack.bean.ReportListItemBean;
import com.dorrovia.friggatrack.presenter.IBaseListPresenter;
import com.dorrovia.friggatrack.presenter.impl.DeviceReportListPresenterImpl;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.IDeviceReportListView;
import com.dorrovia.friggatrack.widget.CommonTitleBar;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.List;

public class DeviceReportListActivity extends BaseActivity implements IDeviceReportListView, SwipeItemClickListener {

    private SwipeMenuRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout; // 刷新布局。
    private ReportListItemAdapter mAdapter;// 原数据集合也是adapter数据源。
    private String deviceId;
    private IBaseListPresenter deviceReportListPresenter;

    /**
     * 下拉刷新。
     */
    private final SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // This screen has no search, so refresh and loadMore always pass an empty key.
                    deviceReportListPresenter.refresh("");
                }
            });
        }
    };

    /**
     * 加载更多。
     */
    private final SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            deviceReportListPresenter.loadMore("");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_list);

        // init SwipeRefreshLayout
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        // init SwipeMenuRecyclerView
        mRecyclerView = findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setSwipeItemClickListener(this);// Item的点击事件。

        mRecyclerView.useDefaultLoadMore();// 显示默认的加载更多。
        mRecyclerView.setLoadMoreListener(mLoadMoreListener); // 加载更多的监听。

        mAdapter = new ReportListItemAdapter(this);

        mRecyclerView.setAdapter(mAdapter);
        // On recreation the id saved by onSaveInstanceState under the same "deviceId" key takes
        // priority over the intent.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        }
        else {
            deviceId = getIntent().getStringExtra("deviceId");
        }

        // Created only after deviceId is resolved, since the constructor receives it; the first
        // refresh then fills the list through onShowData.
        deviceReportListPresenter = new DeviceReportListPresenterImpl(this, deviceId);
        deviceReportListPresenter.refresh("");

        // Runs after deviceId is set, because the title is formatted from it.
        initTitleBar();
    }

    /**
     * 创建布局管理器。
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * 创建ItemDecoration。
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        return new DefaultItemDecoration(ContextCompat.getColor(this, android.R.color.darker_gray));
    }

    private void initTitleBar() {
        CommonTitleBar titleBar = findViewById(R.id.titleBar);
        // report_list_title is a format string with the device id as its argument.
        titleBar.setTitle(getString(R.string.report_list_title, deviceId));
    }

    /**
     * Item点击监听。
     */
    @Override
    public void onItemClick(View itemView, int position) {
        // A tap that comes too soon after the last one shows a toast and never reaches the
        // presenter.
        if (Utils.isFastClick()) {
            ErrorMsg.showToast(this, ErrorMsg.ERR_SYS_CLICK_TOO_OFTEN);
            return;
        }

        // Taps during a refresh are dropped, so a position is not resolved against rows about to
        // be replaced.
        if (!mRefreshLayout.isRefreshing()) {
            deviceReportListPresenter.onItemClick(position);
        }
    }

    /**
     * 显示报告列表；本次新加载的条数等于一页（20条）时认为还有下一页。
     */
    @Override
    public void onShowData(List<ReportListItemBean> itemList, int dataCount) {

        // Page size is 20: dataCount 20 keeps load-more available, while dataCount 5 ends paging;
        // an empty list marks the data as empty.
        final boolean isNoMore = itemList.isEmpty(); // 数据是否为空。
        final boolean isFullPage = (dataCount == 20);

        // Stops the pull indicator whether this result answers a refresh or a loadMore.
        mRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged(itemList);
        // 结束加载更多。
        mRecyclerView.loadMoreFinish(isNoMore, isFullPage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate reads back when savedInstanceState is not null.
        outState.putString("deviceId", deviceId);
        super.onSaveInstanceState(outState);

    }
}
