/*
 * Shows a device's route on an AMap map for a chosen time range. The order id from the intent goes
 * to the presenter. Route data is requested for one day on each onResume, and for the range picked
 * with the day-select buttons, always with the unbounded_time value from the intent. The presenter
 * answers through updateViews, which stores the points and marker and draws them once the map has
 * loaded, checking every 50 ms when it has not. The locate-me button fits the camera to the
 * current points again.
 */
package com.dorrovia.friggatrack.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.LbsBean;
import com.dorrovia.friggatrack.bean.MarkerBean;
import com.dorrovia.friggatrack.presenter.IDeviceRoutePresenter;
import com.dorrovia.friggatrack.presenter.impl.DeviceRouteImpl;
import com.dorrovia.friggatrack.utils.MapWrapper;
import com.dorrovia.friggatrack.view.IDeviceRouteView;
import com.dorrovia.friggatrack.widget.CommonTitleBar;
import com.dorrovia.friggatrack.widget.DaySelectButtons;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceRouteActivity extends BaseActivity implements IDeviceRouteView, View.OnClickListener {
    private final String TAG = "FFF.DeviceRouteActivity";
    private MapView mMapView;
    private MapWrapper map;
    private IDeviceRoutePresenter mDeviceRoutePresenter;
    private String mDeviceId;
    private String mOrderId;
    private MarkerBean mMarkerBean;
    /**
     * Read from "unbounded_time", or Long.MAX_VALUE - 1 when the extra is missing, and passed
     * unchanged to every getRouteData call.
     */
    private long unbounded;
    /**
     * Set by the map-loaded callback and never reset, so after the first load each update draws at
     * once.
     */
    private boolean isMapLoaded;
    private Timer timer;
    private TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        Intent intent = getIntent();
        mDeviceId = intent.getStringExtra("deviceId");
        mOrderId = intent.getStringExtra("order_id");
        unbounded = intent.getLongExtra("unbounded_time", Long.MAX_VALUE-1);
        this.initViews();
        this.initTitleBar();
        // Must follow initViews, which assigns mMapView.
        mMapView.onCreate(savedInstanceState);
        // The day-select listener uses this presenter only when clicked, so creating it after
        // initViews is enough.
        mDeviceRoutePresenter = new DeviceRouteImpl(this, mOrderId);
        timer = new Timer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    private void initViews() {
        ImageButton btnLocateMe = findViewById(R.id.btnLocateMe);
        btnLocateMe.setOnClickListener(this);
        mMapView = findViewById(R.id.mapView);
        map = new MapWrapper(mMapView);
        map.setOnMapLoadedCallback(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
            }
        });
        DaySelectButtons daySelect = findViewById(R.id.daySelectButtons);
        daySelect.setOnClickListener(new DaySelectButtons.OnClickListener() {
            @Override
            public void onClick(long dayRange) {
                // The picked range replaces the one-day range used in onResume, until the next
                // resume.
                mDeviceRoutePresenter.getRouteData(unbounded, dayRange);
            }
        });
    }

    private void initTitleBar() {
        CommonTitleBar commonTitleBar = findViewById(R.id.commonTitleBar);
        commonTitleBar.setTitle(mDeviceId)
                .setImgStatus(R.mipmap.status_warn);
    }

    @Override
    public void updateViews(List<LbsBean> lbsBeanList,MarkerBean markerBean ) {
        Log.i(TAG, "updateViews");
        // Kept in a field so a deferred renderMap draws the marker from the latest update.
        mMarkerBean = markerBean;
        map.setLbsList(lbsBeanList);
        // 当地图加载完成时才会显示轨迹
        if(isMapLoaded) {
            renderMap();
        } else {
            startTimer();
        }
    }

    private void renderMap() {
        // The camera is fitted to the points first; the marker is drawn between the points and the
        // line.
        map.setBounds();
        map.drawPoints();
        map.drawMarker(mMarkerBean);
        map.drawPolyline();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        map.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
        // Each resume asks again for one day (86,400,000 ms), even if another range was picked
        // before the screen was left.
        mDeviceRoutePresenter.getRouteData(unbounded, DateUtils.DAY_IN_MILLIS);
        Log.i(TAG, "map onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen drops a draw that is still waiting; the request in onResume schedules
        // a new one on return.
        stopTimer();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btnLocateMe) {
            // Only fits the camera again to the points already set; no new data is requested.
            map.setBounds();
        }
    }

    // 启动定时器每50毫秒检查一次，如果地图已加载会立即显示地图覆盖层
    private void startTimer() {
        // A cancelled Timer cannot be reused, so each deferral gets a new one.
        // An earlier deferral still waiting is cancelled, so only one timer polls.
        stopTimer();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if(isMapLoaded) {
                    // This task runs no more; the map is drawn, and the timer stopped, on the main thread.
                    cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renderMap();
                            stopTimer();
                        }
                    });
                }
            }
        };
        // First check after 50 ms, then every 50 ms; if the map loads 120 ms after scheduling, the
        // check at 150 ms draws the route.
        timer.schedule(task,50,50);
    }

    /**
     * Can be called when nothing is pending; in every case both fields end up null.
     */
    private void stopTimer(){
        if(timer != null) {
            timer.cancel();
            if(task != null)
                task.cancel();
        }
        timer = null;
        task = null;
    }
}
