package com.dorrovia.friggatrack;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.activity.TagDeviceDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TagDetailJobsTest extends AppTestCase {
    private static final String TAG = "E0040150A1B2C3";

    @Test
    public void tagDetailShowsSummaryChartAndTable() {
        TagDeviceDetailActivity detail = openTag(TAG);
        System.out.println(texts(detail.getWindow().getDecorView()));
        ListView table = (ListView) detail.findViewById(R.id.listData);
        System.out.println("rows " + table.getAdapter().getCount());
    }

    /** Logs in, taps the tag's row in the device list and waits until its detail has loaded. */
    static TagDeviceDetailActivity openTag(String terNo) {
        DeviceMainActivity main = login();
        View[] row = new View[1];
        long e = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < e) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); }
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        System.out.println("RV " + rv + " children " + (rv == null ? -1 : rv.getChildCount()) + " adapter " + (rv == null ? -1 : rv.getAdapter().getItemCount()) + " h " + (rv == null ? -1 : rv.getHeight()));
        System.out.println(texts(main.getWindow().getDecorView()));
        waitFor("device list row " + terNo, () -> (row[0] = find(main.getWindow().getDecorView(), terNo)) != null);
        View item = row[0];
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        TagDeviceDetailActivity detail = next(main, TagDeviceDetailActivity.class);
        waitFor("tag detail", () -> ((ViewGroup) detail.findViewById(R.id.layoutSummary)).getChildCount() > 0);
        return detail;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown (visible) under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }
}
