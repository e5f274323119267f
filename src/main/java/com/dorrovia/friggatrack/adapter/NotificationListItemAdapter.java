/*
 * Binds notification records to RecyclerView rows, showing the device id, a short date-time, an
 * icon, a type name and a status text. Each row's numeric type is looked up in a static table,
 * types. A parallel table, typesTag, is kept index-aligned with it and supplies the read-state
 * icon for notifications whose device type is not 1. The status text is either a fixed string from
 * the matched entry or, when that entry's status is 0, a value formatted from the notification's
 * reading through Sensor. The constructor stores its Context in a static field that every row
 * reads while formatting, so an adapter must exist before any row is bound.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.bean.NotificationBean;
import com.dorrovia.friggatrack.bean.NotificationType;
import com.dorrovia.friggatrack.bean.NotificationValueBean;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationListItemAdapter extends BaseAdapter<NotificationListItemAdapter.ViewHolder> {
    /**
     * Lookup table of row styles matched on getType(). setData scans it in order, and the scan
     * does not stop at the first hit, so both entries sharing type 22 are visited. Types 20 and 21
     * have no entry, so rows of those types leave the icon, name and status views as they were.
     */
    private static final List<NotificationType> types = new ArrayList<>();
    /**
     * Must stay index-aligned with types, because setData reads typesTag.get(i) using the index
     * found while scanning types. Each pair differs only in its third constructor argument, and
     * setData uses only getIconRead() from this list.
     */
    private static final List<NotificationType> typesTag = new ArrayList<>();
    /**
     * Static, so the Context of the most recently constructed adapter replaces the one seen by
     * every ViewHolder; the nested static ViewHolder reads it here to pass to
     * Sensor.getValueString.
     */
    private static Context context;
    /**
     * Held by reference from notifyDataSetChanged and not copied; null means no rows.
     */
    private List<NotificationBean> mDataList;

    static {
        types.add(new NotificationType(1, R.mipmap.noti_alarm, R.mipmap.noti_alarm_read, R.string.temperature, 0));
        typesTag.add(new NotificationType(1, R.mipmap.noti_alarm, R.mipmap.status_warn_tag, R.string.temperature, 0));

        types.add(new NotificationType(2, R.mipmap.noti_alarm, R.mipmap.noti_alarm_read, R.string.humidity, 0));
        typesTag.add(new NotificationType(2, R.mipmap.noti_alarm, R.mipmap.status_warn_tag, R.string.humidity, 0));

        types.add(new NotificationType(3, R.mipmap.noti_alarm, R.mipmap.noti_alarm_read, R.string.shock, R.string.shock));
        typesTag.add(new NotificationType(3, R.mipmap.noti_alarm, R.mipmap.status_warn_tag, R.string.shock, R.string.shock));

        types.add(new NotificationType(4, R.mipmap.noti_low_power, R.mipmap.noti_low_power_read, R.string.power, 0));
        typesTag.add(new NotificationType(4, R.mipmap.noti_low_power, R.mipmap.noti_low_power_read_tag, R.string.power, 0));

        types.add(new NotificationType(5, R.mipmap.noti_alarm, R.mipmap.noti_alarm_read, R.string.alarm_history_abnormal, R.string.alarm_history_abnormal));
        typesTag.add(new NotificationType(5, R.mipmap.noti_alarm, R.mipmap.status_warn_tag, R.string.alarm_history_abnormal, R.string.alarm_history_abnormal));

        types.add(new NotificationType(6, R.mipmap.noti_flight, R.mipmap.noti_flight_read, R.string.enter_flight, R.string.enter));
        typesTag.add(new NotificationType(6, R.mipmap.noti_flight, R.mipmap.status_flight_tag, R.string.enter_flight, R.string.enter));

        types.add(new NotificationType(7, R.mipmap.noti_start, R.mipmap.noti_start_read, R.string.start, R.string.start));
        typesTag.add(new NotificationType(7, R.mipmap.noti_start, R.mipmap.status_active_tag, R.string.start, R.string.start));

        types.add(new NotificationType(8, R.mipmap.noti_start, R.mipmap.noti_start_read, R.string.end, R.string.end));
        typesTag.add(new NotificationType(8, R.mipmap.noti_start, R.mipmap.status_active_tag, R.string.end, R.string.end));

        types.add(new NotificationType(9, R.mipmap.noti_offline, R.mipmap.noti_offline, R.string.offline, R.string.offline));
        typesTag.add(new NotificationType(9, R.mipmap.noti_offline, R.mipmap.status_offline_tag, R.string.offline, R.string.offline));

        types.add(new NotificationType(10, R.mipmap.noti_alarm, R.mipmap.noti_alarm_read, R.string.light, 0));
        typesTag.add(new NotificationType(10, R.mipmap.noti_alarm, R.mipmap.status_warn_tag, R.string.light, 0));

        types.add(new NotificationType(11, R.mipmap.noti_alarm, R.mipmap.noti_alarm_read, R.string.temperature2, 0));
        typesTag.add(new NotificationType(11, R.mipmap.noti_alarm, R.mipmap.status_warn_tag, R.string.temperature2, 0));

        types.add(new NotificationType(12, R.mipmap.noti_alarm, R.mipmap.noti_alarm_read, R.string.humidity2, 0));
        typesTag.add(new NotificationType(12, R.mipmap.noti_alarm, R.mipmap.status_warn_tag, R.string.humidity2, 0));

        types.add(new NotificationType(13, R.mipmap.noti_recover, R.mipmap.noti_recover_read, R.string.temp_recover, 0));
        typesTag.add(new NotificationType(13, R.mipmap.noti_recover, R.mipmap.noti_recover_read_tag, R.string.temp_recover, 0));

        types.add(new NotificationType(14, R.mipmap.noti_recover, R.mipmap.noti_recover_read, R.string.humi_recover, 0));
        typesTag.add(new NotificationType(14, R.mipmap.noti_recover, R.mipmap.noti_recover_read_tag, R.string.humi_recover, 0));

        types.add(new NotificationType(15, R.mipmap.noti_recover, R.mipmap.noti_recover_read, R.string.shock_recover, 0));
        typesTag.add(new NotificationType(15, R.mipmap.noti_recover, R.mipmap.noti_recover_read_tag, R.string.shock_recover, 0));

        types.add(new NotificationType(16, R.mipmap.noti_flight_exit, R.mipmap.noti_flight_exit_read, R.string.exit_flight, R.string.exit));
        typesTag.add(new NotificationType(16, R.mipmap.noti_flight_exit, R.mipmap.noti_flight_exit_read_tag, R.string.exit_flight, R.string.exit));

        types.add(new NotificationType(17, R.mipmap.noti_recover, R.mipmap.noti_recover_read, R.string.light_recover, 0));
        typesTag.add(new NotificationType(17, R.mipmap.noti_recover, R.mipmap.noti_recover_read_tag, R.string.light_recover, 0));

        types.add(new NotificationType(18, R.mipmap.noti_recover, R.mipmap.noti_recover_read, R.string.temp2_recover, 0));
        typesTag.add(new NotificationType(18, R.mipmap.noti_recover, R.mipmap.noti_recover_read_tag, R.string.temp2_recover, 0));

        types.add(new NotificationType(19, R.mipmap.noti_recover, R.mipmap.noti_recover_read, R.string.humi2_recover, 0));
        typesTag.add(new NotificationType(19, R.mipmap.noti_recover, R.mipmap.noti_recover_read_tag, R.string.humi2_recover, 0));

        types.add(new NotificationType(22, R.mipmap.noti_alarm, R.mipmap.noti_alarm_read, R.string.openBox, 0));
        typesTag.add(new NotificationType(22, R.mipmap.noti_alarm, R.mipmap.status_warn_tag, R.string.openBox, 0));

        // Second type 22 entry, the one kept when the reading's value is 0; the entry above is
        // kept when the value is 1.
        types.add(new NotificationType(22, R.mipmap.noti_recover, R.mipmap.noti_recover_read, R.string.openBox, 0));
        typesTag.add(new NotificationType(22, R.mipmap.noti_recover, R.mipmap.noti_recover_read_tag, R.string.openBox, 0));
    }

    public NotificationListItemAdapter(Context context) {
        super(context);
        NotificationListItemAdapter.context = context;
    }

    /**
     * Swaps in the new list and redraws all rows; pass null to clear the list. Only the reference
     * is stored, so later changes the caller makes to the same list object show on the next bind.
     */
    public void notifyDataSetChanged(List<NotificationBean> dataList) {
        this.mDataList = dataList;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.notification_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position stays below getItemCount(), which is read from the same list, as long as the
        // list changes only through notifyDataSetChanged.
        holder.setData(mDataList.get(position));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView img;
        final TextView deviceId;
        final TextView time;
        final TextView name;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.imgType);
            deviceId = itemView.findViewById(R.id.textDeviceId);
            time = itemView.findViewById(R.id.textTime);
            name = itemView.findViewById(R.id.textName);
            status = itemView.findViewById(R.id.textStatus);
        }

        /**
         * Fills every view from one notification. A null notification returns before any view is
         * touched, so the row keeps its previous content.
         */
        void setData(NotificationBean notification) {
            if (notification == null) return;

            int type = notification.getType();

            deviceId.setText(notification.getDeviceId());
            time.setText(Utils.getDateTimeStringShort(notification.getTime()));

            // Declared outside the loop, so a sensor case whose reading is null sets the status to
            // this empty string.
            String value = "";

            // Linear scan with no break. For most types at most one entry matches, but for type 22
            // both entries are examined, and the skip test below decides which of them sets the
            // views.
            for (int i = 0; i < types.size(); i++) {
                NotificationType nt = types.get(i);
                if (nt.getType() == type) {
                    if (type == 22) {
                        // Type 22 has an alarm and a recover entry; pick the one matching the value
                        NotificationValueBean openBoxValue = notification.getValue();
                        // Example: val 0 skips the alarm entry, whose icon is not noti_recover,
                        // and keeps the recover entry; val 1 skips the recover entry and keeps the
                        // alarm entry. With a null value, or a val other than 0 or 1, neither
                        // entry is skipped. Both then write the views in turn, and the later
                        // recover entry's icon, name and status remain.
                        if (openBoxValue != null) {
                            if (
                                    (openBoxValue.getVal() == 0 && nt.getIcon() != R.mipmap.noti_recover) ||
                                            (openBoxValue.getVal() == 1 && nt.getIcon() != R.mipmap.noti_alarm)
                            ) {
                                continue;
                            }
                        }
                    }
                    // Unread rows use getIcon(), which is the same in both tables. Read rows take
                    // getIconRead() from types for device type 1, and from the aligned typesTag
                    // entry for any other device type.
                    if (notification.isRead()) {
                        if (notification.getDeviceType() == 1) {
                            img.setImageResource(nt.getIconRead());
                        } else {
                            img.setImageResource(typesTag.get(i).getIconRead());
                        }
                    } else {
                        img.setImageResource(nt.getIcon());
                    }
                    name.setText(nt.getName());

                    // This local int hides the status TextView field, which is why the code below
                    // writes this.status. A non-zero value is passed to setText as a string
                    // resource id.
                    int status = nt.getStatus();
                    if (status != 0) {
                        this.status.setText(status);
                    } else {
                        // Cleared first because zero-status types 11, 12, 18 and 19 have no case
                        // in the switch and would otherwise show the recycled row's text.
                        this.status.setText("");
                        switch (type) {
                            case 1:
                            case 13:
                                NotificationValueBean notificationValue = notification.getValue();
                                if (notificationValue != null) {
                                    // If Sensor yields "--", that text is shown bare; otherwise
                                    // the unit and an arrow are appended. Example: a reading
                                    // formatted as "9.5" with value status 2 ends as "9.5" plus
                                    // the temperature unit plus an up arrow. Status 3 gives a down
                                    // arrow, and any other status gives no arrow.
                                    value = Sensor.getValueString(context, "temp", notificationValue.getVal());
                                    if (!value.equals("--")) {
                                        value += Sensor.getUnitString("temp");
                                        if (notificationValue.getStatus() == 2) {
                                            value += "\u2191";
                                        } else if (notificationValue.getStatus() == 3) {
                                            value += "\u2193";
                                        }
                                    }
                                }
                                this.status.setText(value);
                                break;
                            case 4:
                                // Low-power rows show the notification's voltage, converted with
                                // String.valueOf, instead of a sensor reading.
                                this.status.setText(String.valueOf(notification.getVoltage()));
                                break;
                            case 2:
                            case 14:
                                notificationValue = notification.getValue();
                                if (notificationValue != null) {
                                    // Same formatting as the temperature case, using the humidity
                                    // key and unit.
                                    value = Sensor.getValueString(context, "humi", notificationValue.getVal());
                                    if (!value.equals("--")) {
                                        value += Sensor.getUnitString("humi");
                                        if (notificationValue.getStatus() == 2) {
                                            value += "\u2191";
                                        } else if (notificationValue.getStatus() == 3) {
                                            value += "\u2193";
                                        }
                                    }
                                }
                                this.status.setText(value);
                                break;
                            case 15:
                                notificationValue = notification.getValue();
                                if (notificationValue != null) {
                                    // Shock, light and openBox readings are shown exactly as
                                    // Sensor formats them, with no unit or arrow; a null reading
                                    // leaves the status empty.
                                    value = Sensor.getValueString(context, "shock", notificationValue.getVal());
                                }
                                this.status.setText(value);
                                break;
                            case 10:
                            case 17:
                                notificationValue = notification.getValue();
                                if (notificationValue != null) {
                                    value = Sensor.getValueString(context, "light", notificationValue.getVal());
                                }
                                this.status.setText(value);
                                break;
                            case 22:
                                notificationValue = notification.getValue();
                                if (notificationValue != null) {
                                    // For type 22 this runs once for each entry not skipped above,
                                    // so with a null reading both passes set an empty status.
                                    value = Sensor.getValueString(context, "openBox", notificationValue.getVal());
                                }
                                this.status.setText(value);
                                break;
                        }
                    }
                }
            }
        }
    }
}
