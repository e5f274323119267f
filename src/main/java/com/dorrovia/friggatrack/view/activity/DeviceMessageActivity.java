/*
 * Shows a device's alarm history and draws its reported points on an AMap map. The device id from
 * the launching intent becomes the title, and the order id is sent to the presenter on each
 * onResume. The presenter answers through updateViews, which fills the list or shows the no-data
 * text and gives the points to MapWrapper. Drawing waits until the map-loaded callback has set
 * isMapLoaded; if data arrives first, a timer checks every 50 ms. MapView lifecycle calls are
 * forwarded from onCreate, onSaveInstanceState, onResume, onPause and onDestroy.
 */
package com.dorrovia.friggatrack.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.MessageListItemAdapter;
import com.dorrovia.friggatrack.bean.DeviceMessageBean;
import com.dorrovia.friggatrack.presenter.IDeviceMessagePresenter;
import com.dorrovia.friggatrack.presenter.impl.DeviceMessagePresenterImpl;
import com.dorrovia.friggatrack.utils.MapWrapper;
import com.dorrovia.friggatrack.view.IDeviceMessageView;
import com.dorrovia.friggatrack.widget.CommonTitleBar;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceMessageActivity extends BaseActivity implements IDeviceMessageView {

    private static final String TAG = "FGA.MessageActivity";
    private MessageListItemAdapter mAdapter;
    private ListView listAlarmHistory;
    private String deviceId;
    private String orderId;
    private IDeviceMessagePresenter presenter;
    private TextView edtNoData;
    private MapView mMapView;
    private MapWrapper mapWrapper;
    /**
     * Set by the map-loaded callback and never reset, so once the map has loaded, every later
     * update draws at once.
     */
    private boolean isMapLoaded;
    /**
     * The pending poll timer and its task; stopTimer sets both to null when nothing is waiting.
     */
    private Timer timer;
    private TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_message);

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        orderId = intent.getStringExtra("order_id");

        mAdapter = new MessageListItemAdapter(this);

        presenter = new DeviceMessagePresenterImpl(this);

        timer = new Timer();

        initViews();
        initTitleBar();

        // Must follow initViews, which assigns mMapView.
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
        // Data is requested on every resume, so coming back to the screen reloads it, and each
        // result may start a new deferred draw.
        presenter.getMessageData(orderId);
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private void initViews() {
        listAlarmHistory = findViewById(R.id.listAlarmHistory);
        listAlarmHistory.setAdapter(mAdapter);
        edtNoData = findViewById(R.id.no_data);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView = findViewById(R.id.mapView);
        mapWrapper = new MapWrapper(mMapView);
        mapWrapper.setOnMapLoadedCallback(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
            }
        });
    }

    private void initTitleBar() {
        CommonTitleBar headerView = findViewById(R.id.titleBar);
        headerView.setTitle(deviceId);
    }

    @Override
    public void updateViews(DeviceMessageBean messageBean) {
        // An empty alarm list hides the list and shows the no-data text; getAlarms() is expected
        // to be non-null here.
        if (messageBean.getAlarms().isEmpty()) {
            edtNoData.setVisibility(View.VISIBLE);
            listAlarmHistory.setVisibility(View.GONE);
        }
        else {
            edtNoData.setVisibility(View.GONE);
            listAlarmHistory.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged(messageBean.getAlarms());
        // Points are stored in the wrapper before any drawing, so a deferred renderMap draws the
        // latest points.
        mapWrapper.setLbsList(messageBean.getPoints());
        // 当地图加载完成时才会显示轨迹
        if(isMapLoaded) {
            renderMap();
        } else {
            startTimer();
        }
    }

    private void renderMap() {
        // The camera is fitted to the points first; then the line, the points and the last point
        // drawn as the package.
        mapWrapper.setBounds();
        mapWrapper.drawPolyline();
        mapWrapper.drawPoints();
        mapWrapper.drawLastPointAsPackage();
    }

    // 启动定时器每50毫秒检查一次，如果地图已加载会立即显示地图覆盖层
    private void startTimer() {
        // A fresh Timer is made each time because a cancelled Timer cannot schedule again.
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
        // First check after 50 ms, then every 50 ms; if the map loads 230 ms after scheduling, the
        // check at 250 ms sees the flag and draws.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen drops a draw that is still waiting; the data request in onResume
        // schedules a new one on return.
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
