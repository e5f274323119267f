/*
 * Shows a paged, pull-to-refresh list of cargo items and hands the tapped one back to the screen
 * that opened it. initView wires the refresh layout, recycler view, adapter and presenter, then
 * starts the first refresh. The presenter answers through onCargoListResult or onDataChange, which
 * pass the rows to the adapter. searchKey is shared by pull-to-refresh, load-more and
 * executeSearch, so every request after a search uses the new key. A tap copies the item's alerts,
 * name and notification into a CargoExtraPOJO, sets it as the RESULT_OK result and finishes the
 * activity.
 */
package com.dorrovia.friggatrack.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.CargoListItemAdapter;
import com.dorrovia.friggatrack.pojo.CargoExtraPOJO;
import com.dorrovia.friggatrack.presenter.IBaseListPresenter;
import com.dorrovia.friggatrack.presenter.impl.CargoListPresenterImpl;
import com.dorrovia.friggatrack.response.GetCargosResponse;
import com.dorrovia.friggatrack.view.ICargoListView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.List;

public class CargoListActivity extends BaseActivity implements ICargoListView, SwipeItemClickListener, DeviceMainActivity.IExecuteSearch {

    private SwipeMenuRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;  // 刷新布局。
    private CargoListItemAdapter mAdapter;// 原数据集合也是adapter数据源。
    private IBaseListPresenter cargoListPresenter;

    /**
     * Empty until executeSearch sets it; it is passed to every refresh and loadMore call.
     */
    private String searchKey = "";

    /**
     * Made visible only in initView and hidden on every result, so it covers the first load only;
     * later refreshes rely on the refresh layout's own indicator.
     */
    private ProgressBar mProgressLoading;

    /**
     * 下拉刷新。
     */
    private final SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The request is posted to the recycler view's queue, so it runs on the main thread
            // after the refresh callback has returned rather than inside it.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    cargoListPresenter.refresh(searchKey);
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
            // Uses the same searchKey as refresh, so each extra page continues the current query.
            cargoListPresenter.loadMore(searchKey);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo_list);

        initView();

    }

    // 初始化RecyclerView。
    private void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        mProgressLoading = findViewById(R.id.progressLoading);
        mProgressLoading.setVisibility(View.VISIBLE);

        mRecyclerView = findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setSwipeItemClickListener(this);// Item的点击事件。

        mRecyclerView.useDefaultLoadMore();// 显示默认的加载更多。
        mRecyclerView.setLoadMoreListener(mLoadMoreListener); // 加载更多的监听。

        mAdapter = new CargoListItemAdapter(this);

        mRecyclerView.setAdapter(mAdapter);

        cargoListPresenter = new CargoListPresenterImpl(this, this);
        // First load uses whatever searchKey holds, which is empty unless executeSearch ran before
        // this point; rows arrive through onCargoListResult.
        cargoListPresenter.refresh(searchKey);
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

    /**
     * 显示货物列表；本次新加载的条数等于一页（20条）时认为还有下一页。
     * @param cargos
     * @param dataCount
     */
    @Override
    public void onCargoListResult(List<GetCargosResponse.CargoItem> cargos, int dataCount) {
        mProgressLoading.setVisibility(View.GONE);

        // With a page size of 20, dataCount 20 gives isFullPage true and load-more stays active,
        // while dataCount 13 gives false and ends paging; an empty list sets isNoMore.
        final boolean isNoMore = cargos.isEmpty(); // 数据是否为空。
        final boolean isFullPage = (dataCount == 20);

        // Stops the pull indicator whether this result answers a refresh or a loadMore.
        mRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged(cargos);
        // 结束加载更多。
        mRecyclerView.loadMoreFinish(isNoMore, isFullPage);
    }

    @Override
    public void onDataChange(List<GetCargosResponse.CargoItem> cargosItems) {
        // Replaces the rows only; the refresh indicator and load-more state are left as they are.
        mAdapter.notifyDataSetChanged(cargosItems);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Taps are ignored while a refresh runs, so the position is not read from rows that are
        // about to be replaced.
        if (!mRefreshLayout.isRefreshing()) {
            Intent intent = new Intent();
            GetCargosResponse.CargoItem cargoItem = mAdapter.getCargoItem(position);
            CargoExtraPOJO extraPOJO = new CargoExtraPOJO();
            extraPOJO.setAlerts(cargoItem.getAlerts());
            extraPOJO.setName(cargoItem.getName());
            extraPOJO.setNotification(cargoItem.getNotification());
            // The caller reads the result under the "cargo_extra" key; putExtra here needs
            // CargoExtraPOJO to be Serializable or Parcelable.
            intent.putExtra("cargo_extra", extraPOJO);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void executeSearch(String search) {
        // The null checks allow this call before initView has built the adapter and presenter; the
        // key is still stored and then used by the first refresh in initView.
        this.searchKey = search;
        if (mAdapter != null) {
            // Passes null to the adapter before the new query is requested.
            mAdapter.notifyDataSetChanged(null);
        }
        if (cargoListPresenter != null) {
            cargoListPresenter.refresh(this.searchKey);
        }
    }

}
