package com.dorrovia.friggatrack.view.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.EventListItemAdapter;
import com.dorrovia.friggatrack.bean.EventBean;
import com.dorrovia.friggatrack.bean.TagEventBean;
import com.dorrovia.friggatrack.callback.ITagEventClick;
import com.dorrovia.friggatrack.constants.KEY;
import com.dorrovia.friggatrack.presenter.ITagEventPresenter;
import com.dorrovia.friggatrack.presenter.impl.TagEventPresenterImpl;
import com.dorrovia.friggatrack.utils.MapWrapper;
import com.dorrovia.friggatrack.view.ITagEventView;
import com.dorrovia.friggatrack.widget.CommonTitleBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists the events (start, parameters, read, stop) recorded for a tag's order and shows its route on a
 * map; as in DeviceMessageActivity, the map overlays are drawn only once the map reports it has loaded.
 */
public class TagEventActivity extends BaseActivity implements ITagEventView, ITagEventClick {
    private EventListItemAdapter mAdapter;
    private MapView mMapView;
    private MapWrapper mapWrapper;
    private boolean isMapLoaded;
    private Timer timer;
    private TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_event);

        CommonTitleBar titleBar = findViewById(R.id.commonTitleBar);
        titleBar.setTitle(getString(R.string.tag_event_title));

        ListView listEvents = findViewById(R.id.listEvents);
        listEvents.setEmptyView(findViewById(R.id.tvNoResult));
        mAdapter = new EventListItemAdapter(this, this);
        listEvents.setAdapter(mAdapter);

        mMapView = findViewById(R.id.mapView);
        mapWrapper = new MapWrapper(mMapView);
        mapWrapper.setOnMapLoadedCallback(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
            }
        });
        mMapView.onCreate(savedInstanceState);

        ITagEventPresenter tagEventPresenter = new TagEventPresenterImpl(this);
        tagEventPresenter.getEvents(getIntent().getStringExtra(KEY.DEVICE_ID), getIntent().getStringExtra(KEY.ORDER_ID));
    }

    @Override
    public void updateViews(TagEventBean bean) {
        mAdapter.notifyDataSetChanged(bean.getEvents());
        mapWrapper.setLbsList(bean.getPoints());
        if (isMapLoaded) {
            renderMap();
        } else {
            startTimer();
        }
    }

    private void renderMap() {
        mapWrapper.setBounds();
        mapWrapper.drawPolyline();
        mapWrapper.drawPoints();
        mapWrapper.drawLastPointAsPackage();
    }

    // Checks every 50 ms until the map has loaded, then draws the route once.
    private void startTimer() {
        // An earlier deferral still waiting is cancelled, so only one timer polls.
        stopTimer();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (isMapLoaded) {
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
        timer.schedule(task, 50, 50);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            if (task != null)
                task.cancel();
        }
        timer = null;
        task = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void clickCallback(EventBean event) {
        // Only rows with a description are clickable; the full text may not fit in the row.
        new AlertDialog.Builder(this)
                .setMessage(event.getDesc())
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }
}
