package com.dorrovia.friggatrack;

import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.dorrovia.friggatrack.view.activity.DeviceChartActivity;
import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMessageActivity;
import com.dorrovia.friggatrack.view.activity.DeviceReportListActivity;
import com.dorrovia.friggatrack.view.activity.DeviceRouteActivity;
import com.dorrovia.friggatrack.widget.TitleLineChart;

import org.junit.Test;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.LinearLayout;

public class TrackerScreensJobsTest extends AppTestCase {

    @Test
    public void probe() throws Exception {
        DeviceDetailActivity detail = TrackerDetailJobsTest.openTracker(login(), "FT100002");
        waitFor("detail", () -> TrackerDetailJobsTest.texts(detail).contains("SZ-2024-0418"));
        detail.findViewById(R.id.btnJumpToChart).performClick();
        DeviceChartActivity chart = next(detail, DeviceChartActivity.class);
        LinearLayout charts = chart.findViewById(R.id.linearLayoutChart);
        waitFor("chart", () -> charts.getChildCount() > 0);
        for (int i = 0; i < charts.getChildCount(); i++) {
            TitleLineChart t = (TitleLineChart) charts.getChildAt(i);
            System.out.println("CHART " + t.getDataType() + " vis=" + t.getVisibility() + " limits=" + t.getLineChart().getAxisLeft().getLimitLines().size()
                + " w=" + t.getLineChart().getWidth());
        }
        detail.findViewById(R.id.btnJumpToRoute).performClick();
        DeviceRouteActivity route = next(detail, DeviceRouteActivity.class);
        AMap map = ((MapView) route.findViewById(R.id.mapView)).getMap();
        waitFor("route", () -> !map.getPolylines().isEmpty());
        System.out.println("ROUTE polylines=" + map.getPolylines().size() + " markers=" + map.getMapScreenMarkers().size() + " cam=" + map.getCameraUpdate());
        detail.findViewById(R.id.btnJumpToMessage).performClick();
        DeviceMessageActivity msg = next(detail, DeviceMessageActivity.class);
        ListView list = msg.findViewById(R.id.listAlarmHistory);
        waitFor("messages", () -> list.getAdapter().getCount() > 0);
        System.out.println("MSG count=" + list.getAdapter().getCount());
        detail.findViewById(R.id.btnJumpToReports).performClick();
        DeviceReportListActivity reports = next(detail, DeviceReportListActivity.class);
        RecyclerView rv = reports.findViewById(R.id.recycler_view);
        waitFor("reports", () -> rv.getAdapter().getItemCount() > 0);
        System.out.println("REPORTS count=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount() + " " + TrackerDetailJobsTest.texts(reports));
    }
}
