/*
 * Estimates how many days a tracker battery has left by looking it up in tables. A static block
 * builds one table per device family and maps every listed device name to its family's table.
 * getBatteryDaysLeft then picks the table by name, the row by report interval, and the entry by a
 * rounded voltage step. A lookup that misses at any stage returns 0.
 */
package com.dorrovia.friggatrack.utils;

import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class BatteryDaysLeft {

    //根据设备名 、上报时间 、 电量获取可用天数
    private static final Map<String, SparseArray<int[]>> mappingDeviceTable;

    static {
        // Each family table is keyed by report interval. Each row holds 11 day counts, and index
        // 10 - v is read for rounded voltage step v, so index 0 is step 10 and index 10 is step 0.
        final SparseArray<int[]> arrB90 = new SparseArray<>();
        arrB90.put(10, new int[]{10, 90, 80, 70, 60, 40, 30, 20, 10, 0, 0});
        arrB90.put(20, new int[]{20, 180, 160, 130, 110, 90, 70, 40, 20, 0, 0});
        arrB90.put(30, new int[]{30, 270, 230, 20, 170, 130, 10, 70, 30, 0, 0,});
        arrB90.put(60, new int[]{60, 530, 470, 40, 330, 270, 20, 130, 70, 0, 0});
        arrB90.put(120, new int[]{120, 1070, 930, 80, 670, 530, 40, 270, 130, 0, 0});

        final SparseArray<int[]> arrB9A = new SparseArray<>();
        arrB9A.put(10, new int[]{10, 90, 80, 70, 60, 40, 30, 20, 10, 0, 0});
        arrB9A.put(20, new int[]{20, 180, 160, 130, 110, 90, 70, 40, 20, 0, 0});
        arrB9A.put(30, new int[]{30, 270, 230, 20, 170, 130, 10, 70, 30, 0, 0});
        arrB9A.put(60, new int[]{60, 530, 470, 40, 330, 270, 20, 130, 70, 0, 0});

        final SparseArray<int[]> arrB95 = new SparseArray<>();
        // B95 and B9B have rows only for intervals 20, 30, 60 and 120, so an interval of 10 for
        // these names finds no row and returns 0.
        arrB95.put(20, new int[]{10, 90, 80, 70, 60, 40, 30, 20, 10, 0, 0});
        arrB95.put(30, new int[]{150, 130, 120, 10, 80, 70, 50, 30, 20, 0, 0});
        arrB95.put(60, new int[]{30, 270, 230, 20, 170, 130, 10, 70, 30, 0, 0});
        arrB95.put(120, new int[]{60, 530, 470, 40, 330, 270, 20, 130, 70, 0, 0});

        final SparseArray<int[]> arrB9B = new SparseArray<>();
        arrB9B.put(20, new int[]{10, 90, 80, 70, 60, 40, 30, 20, 10, 0, 0});
        arrB9B.put(30, new int[]{150, 130, 120, 10, 80, 70, 50, 30, 20, 0, 0});
        arrB9B.put(60, new int[]{30, 270, 230, 20, 170, 130, 10, 70, 30, 0, 0});
        arrB9B.put(120, new int[]{60, 530, 470, 40, 330, 270, 20, 130, 70, 0, 0});

        final SparseArray<int[]> arrA90 = new SparseArray<>();
        arrA90.put(10, new int[]{10, 90, 80, 70, 60, 50, 40, 30, 20, 10, 0});
        arrA90.put(20, new int[]{20, 180, 160, 140, 120, 10, 80, 60, 40, 20, 0});
        arrA90.put(30, new int[]{30, 270, 240, 210, 180, 150, 120, 90, 60, 30, 0});
        arrA90.put(60, new int[]{60, 540, 480, 420, 360, 30, 240, 180, 120, 60, 0});

        final SparseArray<int[]> arrT70 = new SparseArray<>();
        arrT70.put(10, new int[]{250, 220, 190, 165, 140, 110, 80, 55, 30, 0, 0});
        arrT70.put(20, new int[]{40, 355, 310, 265, 220, 180, 130, 90, 45, 0, 0});
        arrT70.put(30, new int[]{70, 620, 545, 465, 390, 310, 230, 155, 80, 0, 0});
        arrT70.put(60, new int[]{120, 1070, 930, 80, 665, 530, 40, 265, 130, 0, 0});


        // Device names are grouped by the table they share. No name appears in two groups, so each
        // put below sets a name exactly once.
        String[] B90 = new String[]{"B90", "B91", "B92"};
        String[] B9A = new String[]{"B9A", "B9F"};
        String[] B95 = new String[]{"B95", "B96", "B97", "B98", "B99", "B9G", "B9L"};
        String[] B9B = new String[]{"B9B", "B9S", "B9C", "B9D", "B9E",};
        String[] A90 = new String[]{"A90"};
        String[] T70 = new String[]{"T70", "T71", "T72"};


        // All names in a group point to the same SparseArray instance, and nothing in this class
        // writes to the tables after this block.
        mappingDeviceTable = new HashMap<>();
        for (int i = 0; i < B90.length; i++) {
            mappingDeviceTable.put(B90[i], arrB90);
        }
        for (int i = 0; i < B9A.length; i++) {
            mappingDeviceTable.put(B9A[i], arrB9A);
        }
        for (int i = 0; i < B95.length; i++) {
            mappingDeviceTable.put(B95[i], arrB95);
        }
        for (int i = 0; i < B9B.length; i++) {
            mappingDeviceTable.put(B9B[i], arrB9B);
        }
        for (int i = 0; i < A90.length; i++) {
            mappingDeviceTable.put(A90[i], arrA90);
        }
        for (int i = 0; i < T70.length; i++) {
            mappingDeviceTable.put(T70[i], arrT70);
        }
    }

    /**
     * Returns 0 when the name is unknown, the interval has no row, or the rounded step is above
     * 10; only the missing-interval case is logged.
     */
    public static int getBatteryDaysLeft(final String deviceName, final int batteryVoltage, final int reportInterval) {
        int batteryDays = 0;
        SparseArray<int[]> sparseArray = mappingDeviceTable.get(deviceName);
        if (sparseArray != null) {
            int[] mapping = sparseArray.get(reportInterval);
            if (mapping != null) {
                // Divides by 10 and rounds half up. For example, 87 gives 8.7, rounds to 9 and
                // reads mapping[1], which is 180 for a B90 at interval 20. 104 rounds to 10 and
                // reads mapping[0], while 105 gives 10.5, rounds to 11 and yields 0.
                int volt = Math.round(batteryVoltage / 10F);
                if (volt <= 10) {
                    batteryDays = mapping[10 - volt];
                }
            } else {
                // Logs the name, voltage and interval as separate lines under one tag so the
                // unmatched inputs can be seen in logcat.
                Log.i("FGA.Battery", "getBatteryDaysLeft: " + deviceName);
                Log.i("FGA.Battery", "getBatteryDaysLeft: " + batteryVoltage);
                Log.i("FGA.Battery", "getBatteryDaysLeft: " + reportInterval);
            }
        }
        return batteryDays;
    }
}
