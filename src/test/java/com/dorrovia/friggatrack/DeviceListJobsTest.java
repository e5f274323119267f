package com.dorrovia.friggatrack;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.view.activity.DeviceMainActivity;
import com.dorrovia.friggatrack.view.fragment.DeviceListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DeviceListJobsTest extends AppTestCase {
    @Test
    public void probe() {
        DeviceMainActivity main = login();
        RecyclerView list = list(main, DeviceListFragment.class);
        waitFor("devices", () -> list.getAdapter().getItemCount() > 0);
        System.out.println("PROBE count=" + list.getAdapter().getItemCount() + " children=" + list.getChildCount()
                + " h=" + list.getHeight());
        android.widget.TextView badge = main.findViewById(R.id.unReadMsgCnt);
        System.out.println("PROBE badge=" + badge.getText() + " vis=" + badge.getVisibility());
    }

    private static RecyclerView list(DeviceMainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError(type.getSimpleName());
    }
}
