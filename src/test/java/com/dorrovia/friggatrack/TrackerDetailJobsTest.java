package com.dorrovia.friggatrack;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovia.friggatrack.view.activity.DeviceDetailActivity;
import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TrackerDetailJobsTest extends AppTestCase {

    @Test
    public void probe() {
        DeviceMainActivity main = login();
        DeviceDetailActivity detail = openTracker(main, "FT100001");
        waitFor("detail", () -> texts(detail).contains("SH-2024-0415"));
        System.out.println("TEXTS " + texts(detail));
    }

    static DeviceDetailActivity openTracker(DeviceMainActivity main, String terNo) {
        waitFor("list", () -> find(main.getWindow().getDecorView(), terNo) != null);
        View v = find(main.getWindow().getDecorView(), terNo);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        v.performClick();
        return next(main, DeviceDetailActivity.class);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
