package com.dorrovia.friggatrack.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.MessageListItemAdapter;
import com.dorrovia.friggatrack.bean.DeviceMessageBean;
import com.dorrovia.friggatrack.presenter.IDeviceMessagePresenter;
import com.dorrovia.friggatrack.presenter.impl.DeviceMessagePresenterImpl;
import com.dorrovia.friggatrack.utils.MapLoadedDrawer;
import com.dorrovia.friggatrack.utils.MapWrapper;
import com.dorrovia.friggatrack.view.IDeviceMessageView;
import com.dorrovia.friggatrack.widget.CommonTitleBar;

public class DeviceMessageActivity extends BaseActivity implements IDeviceMessageView {

    /**
     * Shows one order's alarm history as a list and its track on a map; the map overlays are drawn
     * only once the map reports it has loaded.
     */
    private static final String TAG = "FGA.MessageActivity";
    private MessageListItemAdapter mAdapter;
    private ListView listAlarmHistory;
    private String deviceId;
    private String orderId;
    private IDeviceMessagePresenter presenter;
    private TextView edtNoData;
    private MapView mMapView;
    private MapWrapper mapWrapper;
    private final MapLoadedDrawer mapDrawer = new MapLoadedDrawer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_message);

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        orderId = intent.getStringExtra("order_id");

        mAdapter = new MessageListItemAdapter(this);

        presenter = new DeviceMessagePresenterImpl(this);

        initViews();
        initTitleBar();

        // MapView needs its lifecycle calls forwarded; onCreate must come after initViews has
        // looked up mMapView.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so data is refreshed when returning to the screen.
        presenter.getMessageData(orderId);
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private void initViews() {
        listAlarmHistory = (ListView) findViewById(R.id.listAlarmHistory);
        listAlarmHistory.setAdapter(mAdapter);
        edtNoData = (TextView) findViewById(R.id.no_data);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView = (MapView) findViewById(R.id.mapView);
        mapWrapper = new MapWrapper(mMapView);
        mapWrapper.setOnMapLoadedCallback(mapDrawer);
    }

    private void initTitleBar() {
        CommonTitleBar headerView = (CommonTitleBar) findViewById(R.id.titleBar);
        headerView.setTitle(deviceId);
    }

    @Override
    public void updateViews(DeviceMessageBean messageBean) {
        // An empty alarm list swaps the list for the no-data label; the track is still set and
        // drawn.
        if (messageBean.getAlarms().isEmpty()) {
            edtNoData.setVisibility(View.VISIBLE);
            listAlarmHistory.setVisibility(View.GONE);
        }
        else {
            edtNoData.setVisibility(View.GONE);
            listAlarmHistory.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged(messageBean.getAlarms());
        mapWrapper.setLbsList(messageBean.getPoints());
        // 当地图加载完成时才会显示轨迹
        mapDrawer.draw(this::renderMap);
    }

    private void renderMap() {
        mapWrapper.setBounds();
        mapWrapper.drawPolyline();
        mapWrapper.drawPoints();
        mapWrapper.drawLastPointAsPackage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling when the screen is no longer visible; a pending draw is dropped and the
        // next resume's data reschedules it.
        mapDrawer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
