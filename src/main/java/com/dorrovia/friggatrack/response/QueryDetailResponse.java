/*
 * Holds the detail result of a query for one device as a serializable object, with Gson mapping
 * JSON keys onto fields (the terNo key fills deviceId). The nested parts are exposed through
 * getters: shipment, device info, alarm map, alerts, summary, notification and display flags. Most
 * getters return the field as parsed, or null when its key was absent. getAlarmData unwraps the
 * AlarmData holder to its map, and Summary builds an ordered map of per-sensor extremes and
 * substitutes Constant.INVALID_LONG for missing counts. Alerts are the only part that can be
 * replaced after parsing.
 */
package com.dorrovia.friggatrack.response;

import androidx.annotation.Nullable;

import com.dorrovia.friggatrack.constants.Constant;
import com.dorrovia.friggatrack.view.bean.AlarmData;
import com.dorrovia.friggatrack.view.bean.AlarmDataItem;
import com.dorrovia.friggatrack.view.bean.Alert;
import com.dorrovia.friggatrack.view.bean.DeviceInfo;
import com.dorrovia.friggatrack.view.bean.Interval;
import com.dorrovia.friggatrack.view.bean.Notification;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryDetailResponse implements Serializable {
  private static final long serialVersionUID = 1L;

  @SerializedName("terNo")
  private String deviceId;

  /**
   * Both fields start at 1024, because realStatus copies status during construction; getStatus
   * reads realStatus, not status.
   */
  private final Integer status = 1024;
  private final Integer realStatus = status;

  @Nullable
  private String orderId;

  @Nullable
  private AlarmData alarmData;

  @Nullable
  private DeviceInfo deviceInfo;

  @Nullable
  private ShipmentDetail shipmentDetail;

  @Nullable
  private Interval interval;

  @Nullable
  private List<Alert> alerts;

  @Nullable
  private Summary summary;

  @Nullable
  private Notification notification;

  @Nullable
  private PubLicLimit publicLimit;

  @Nullable
  public String getOrderId() {
    return orderId;
  }

  public Integer getStatus() {
    return realStatus;
  }

  @Nullable
  public String getDeviceId() {
    return deviceId;
  }

  @Nullable
  public Map<String, AlarmDataItem> getAlarmData() {
    // Unwraps the holder: the result is null when the alarmData key was absent, and otherwise it
    // is whatever map the holder returns.
    return alarmData != null ? alarmData.getAlarmData() : null;
  }

  @Nullable
  public DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  @Nullable
  public ShipmentDetail getShipmentDetail() {
    return shipmentDetail;
  }

  @Nullable
  public Interval getInterval() {
    return interval;
  }

  @Nullable
  public List<Alert> getAlerts() {
    return alerts;
  }

  /**
   * This is the only setter on the response, so the alert list can be swapped after parsing while
   * every other part stays as received.
   */
  public void setAlerts(@Nullable List<Alert> alerts) {
    this.alerts = alerts;
  }

  @Nullable
  public Summary getSummary() {
    return summary;
  }

  @Nullable
  public Notification getNotification() {
    return notification;
  }

  @Nullable
  public PubLicLimit getPublicLimit() {
    return publicLimit;
  }

  /**
   * Display switches read from the publicLimit object. A flag missing from the JSON keeps Java's
   * boolean default of false, so it reads the same as an explicit false.
   */
  public static class PubLicLimit implements Serializable {

//    showExportPdf: 是否显示导出Pdf
//    showMsg: 消息
//    showRoute: 路径
//    showSummary: 综述
//    showShipment: 运单
//    showNotification: 通知
//    showThreshold: 阈值
//    showInterVal: 间隔
//    showChart: 图表
    private boolean showExportPdf;
    private boolean showMsg;
    private boolean showRoute;
    private boolean showSummary;
    private boolean showShipment;
    private boolean showNotification;
    private boolean showThreshold;
    private boolean showInterVal;
    private boolean showChart;

    public boolean isShowExportPdf() {
      return showExportPdf;
    }

    public boolean isShowMsg() {
      return showMsg;
    }

    public boolean isShowRoute() {
      return showRoute;
    }

    public boolean isShowSummary() {
      return showSummary;
    }

    public boolean isShowShipment() {
      return showShipment;
    }

    public boolean isShowNotification() {
      return showNotification;
    }

    public boolean isShowThreshold() {
      return showThreshold;
    }

    public boolean isShowInterVal() {
      return showInterVal;
    }

    public boolean isShowChart() {
      return showChart;
    }
  }

  /**
   * Statistics for the query: two counts, bounded and unbounded, plus a highest and lowest pair
   * for each sensor channel.
   */
  public static class Summary implements Serializable {
    private static final long serialVersionUID = 1L;

    @Nullable
    private Long bounded;

    @Nullable
    private Long unbounded;

    @Nullable
    private Extreme temp;

    @Nullable
    private Extreme subTemp;

    @Nullable
    private Extreme humi;

    @Nullable
    private Extreme subHumi;

    @Nullable
    private Extreme light;

    @Nullable
    private Extreme subLight;

    @Nullable
    private Extreme shock;

    @Nullable
    private Extreme openBox;

    @Nullable
    private Extreme gas;

    /**
     * Builds a new LinkedHashMap on each call, so iteration follows the put order shown. A channel
     * with no data still gets its key with a null value, so the returned map always has these
     * eight keys and is never null.
     */
    @Nullable
    public Map<String, Extreme> getExtremeData() {
      final Map<String, Extreme> map = new LinkedHashMap<>();
      map.put("temp", temp);
      map.put("subTemp", subTemp);
      map.put("humi", humi);
      map.put("subHumi", subHumi);
      map.put("light", light);
      map.put("subLight", subLight);
      map.put("shock", shock);
      map.put("openBox", openBox);
      return map;
    }

    /**
     * A missing count comes back as Constant.INVALID_LONG instead of null, and getUnbounded
     * follows the same rule, so callers compare against that constant.
     */
    @Nullable
    public Long getBounded() {
      return bounded == null ? Constant.INVALID_LONG : bounded;
    }

    @Nullable
    public Long getUnbounded() {
      return unbounded == null ? Constant.INVALID_LONG : unbounded;
    }

    /**
     * Two TimeValue readings for one channel, each with its own time, so the highest and lowest
     * can come from different moments; either may be null.
     */
    public static class Extreme implements Serializable {
      private static final long serialVersionUID = 1L;

      @Nullable
      private TimeValue highest;

      @Nullable
      private TimeValue lowest;

      @Nullable
      public TimeValue getHighest() {
        return highest;
      }

      @Nullable
      public TimeValue getLowest() {
        return lowest;
      }
    }
  }

}
