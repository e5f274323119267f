package com.dorrovia.friggatrack.model;

import com.dorrovia.friggatrack.bean.DeviceDetailBean;
import com.dorrovia.friggatrack.bean.DeviceMessageBean;
import com.dorrovia.friggatrack.bean.LbsBean;
import com.dorrovia.friggatrack.bean.LocationBean;
import com.dorrovia.friggatrack.bean.MarkerBean;
import com.dorrovia.friggatrack.bean.ReportListItemBean;
import com.dorrovia.friggatrack.bean.TagDataUploadBean;
import com.dorrovia.friggatrack.bean.TagEventBean;
import com.dorrovia.friggatrack.bean.TagEventUploadBean;
import com.dorrovia.friggatrack.response.DeviceCheckResponse;
import com.dorrovia.friggatrack.response.DownloadPdfResponse;
import com.dorrovia.friggatrack.response.FileListResponse;
import com.dorrovia.friggatrack.response.GetCargosResponse;
import com.dorrovia.friggatrack.response.GetDevicesResponse;
import com.dorrovia.friggatrack.response.GetProductModelResponse;
import com.dorrovia.friggatrack.response.GetTagDefaultModelResponse;
import com.dorrovia.friggatrack.response.NotificationListResponse;
import com.dorrovia.friggatrack.response.QueryChartResponse;
import com.dorrovia.friggatrack.response.QueryDetailResponse;
import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;

import java.io.File;
import java.util.List;

/**
 * Contract for device, tag, report and upload calls; every method reports its outcome
 * asynchronously through the listener passed in rather than by return value.
 */
public interface IDeviceModel {
    interface OnStartJourneyListener {
        /**
         * success is false on any failure; errorCode then carries the reason.
         */
        void onResult(final boolean success,final int errorCode);
    }

    /**
     * Starts the journey for the given terNo; expBTime is passed through as given, or left out when 0.
     */
    void startJourney(String terNo,
                      long expBTime,
                      OnStartJourneyListener listener);

    interface OnPdfDownloadLinkListener {
        void onResult(final boolean success,
                      final int errorCode,
                      DownloadPdfResponse response);
    }

    /**
     * Fetches a download link for the PDF report of the given order.
     */
    void getPdfDownloadLink(String orderId,OnPdfDownloadLinkListener listener);

    /**
     * Same as getPdfDownloadLink but for a terNo and limited to the time range start to end.
     */
    void getPdfDownloadLinkByTime(String terNo,
                                  long start,
                                  long end,
                                  OnPdfDownloadLinkListener listener);

    /**
     * Fetches a download link for the tag PDF report of the given order.
     */
    void getTagPdfDownloadLink(String orderId, OnPdfDownloadLinkListener listener);

    /**
     * Same as getTagPdfDownloadLink but for a tag and the time range start to end.
     */
    void getTagPdfDownloadLinkByTime(String terNo,
                                     long start,
                                     long end,
                                     OnPdfDownloadLinkListener listener);

    interface OnAllReadListener {
        void onResult(final boolean success,final int errorCode);
    }

    /**
     * Marks every notification as read.
     */
    void setAllRead(OnAllReadListener listener);

    interface OnSetReadListener {
        void onResult(final boolean success,final int errorCode);
    }

    /**
     * Marks a single notification as read.
     */
    void setNotificationAsRead(String id,OnSetReadListener listener);

    interface  OnNotificationListListener{
        void onLoadComplete(final boolean success,
                            final int errorCode,
                            NotificationListResponse response);
    }

    /**
     * Paged notification query; pageNum and pageSize select the slice returned in the response.
     */
    void getNotificationList(String key,
                             final int pageNum,
                             final int pageSize,
                             OnNotificationListListener listener);

    /**
     * Reports how many tags are already started under the given shipmentId.
     */
    interface  OnSameShipmentCntListener{
        void onResult(final boolean success,
                      final int errorCode,
                      int count);
    }

    /**
     * Looks up the shipment count for the given shipmentId.
     */
    void sameShipmentCnt(String shipmentId,OnSameShipmentCntListener listener);


    interface OnSetParamsListener{
        void onResult(final boolean success,
                      final int errorCode);
    }

    /**
     * Sends the parameters held in the bean for a device.
     */
    void setParams(DeviceDetailBean deviceDetailBean,OnSetParamsListener listener);

    /**
     * Same listener type as setParams, but for tag devices.
     */
    void setTagParams(DeviceDetailBean deviceDetailBean,OnSetParamsListener listener);

    interface OnGetTagDefaultProductModelListener{
        void onResult(final boolean success,
                      final int errorCode,
                      GetTagDefaultModelResponse response);
    }

    /**
     * Fetches the default product model used for tags.
     */
    void getTagDefaultProductModel(OnGetTagDefaultProductModelListener listener);

    interface OnGetProductModelListener{
        void onResult(final boolean success,
                      final int errorCode,
                      GetProductModelResponse response);
    }
    /**
     * Fetches the product model of the given device.
     */
    void getProductModel(String deviceId,OnGetProductModelListener listener);

    // Get tag product model
    void getTagProductModel(String deviceId,OnGetTagDefaultProductModelListener listener);

    interface OnDeleteDeviceListener{
        void onResult(final boolean success,
                      final int errorCode);
    }

    /**
     * Removes the device with the given number.
     */
    void deleteDevice(String deviceNum, OnDeleteDeviceListener listener);

    /**
     * Delivers the route points and a marker bean together in one callback.
     */
    interface OnRouteDataListener{
        void onResult(final boolean success,
                      final int errorCode,
                      List<LbsBean> routeDataList,
                      MarkerBean markerBean);
    }

    /**
     * Route query for an order; start and end bound the data returned.
     */
    void getRouteData(final String orderId,
                      long start,
                      long end,
                      OnRouteDataListener listener);

    interface OnChartDataListener{
        void onResult(final boolean success,
                      final int errorCode,
                      QueryChartResponse response);
    }

    /**
     * Chart data for one order, bounded by start and end.
     */
    void getOrderChartData(String orderId,
                           long start,
                           long end,
                           OnChartDataListener listener);

    //添加设备
    interface OnAddDeviceListener {
        /**
         * Shared by addDevice and addTagDevice.
         */
        void onResult(final boolean success,final int errorCode);
    }

    //查询消息详情
    interface OnMessageDataListener {
        void onResult(final boolean success,
                      final int errorCode,
                      DeviceMessageBean bean);
    }

    /**
     * Fetches message details for a device.
     */
    void getMessageData(String deviceNum,OnMessageDataListener listener);

    interface OnReportListListener{
        void onResult(final boolean success,
                      final int errorCode,
                      List<ReportListItemBean> reportList);
    }

    /**
     * Paged report list for the given deviceId.
     */
    void getReportList(String deviceId,
                       final int pageNum,
                       final int pageSize,
                       final OnReportListListener listener);

    /**
     * The second argument is the error code (the response code on success).
     */
    interface OnDeviceListListener{
        void onLoadComplete(final boolean success,
                            final int errorCode,
                            GetDevicesResponse response);
    }

    /**
     * Paged device list filtered by key.
     */
    void getDeviceList(String key,
                       final int pageNum,
                       final int pageSize,
                       OnDeviceListListener listener);

    /**
     * The int argument is the error code (the response code on success).
     */
    interface OnTagEventsListener{
        void onResult(final boolean success,
                      final int errorCode,
                      TagEventBean tagEventBean);
    }

    /**
     * Tag events for a device and order.
     */
    void getTagEvents(String deviceId,
                      String orderId,
                      OnTagEventsListener listener);

    /**
     * Fetches the file list for a device and order; OnFileListListener is declared further down the interface.
     */
    void getFileList(String deviceId,
                     String orderId,
                     OnFileListListener listener);

    interface OnCargoListListener{
        void onLoadComplete(final boolean success,
                            final int errorCode,
                            GetCargosResponse response);
    }

    /**
     * Paged cargo list.
     */
    void getCargoList( final int pageNum,
                       final int pageSize,
                       OnCargoListListener listener);

    interface OnEventUploadedListener {
        void onEventUploadedResult(final boolean success,
                                   final int errorCode);
    }

    interface OnUnBindUploadedListener {
        void onUnBindUploadedResult(final boolean success,
                                    final int errorCode);
    }

    interface OnBindUploadedListener{
        void onBindUploadedResult(final boolean success,
                                  final int errorCode);
    }

    interface OnFileUploadedListener{
        void onResult(final boolean success,
                      final int errorCode);
    }

    interface OnDataUploadListener {
        void onDataUploaded(final boolean success,
                            final int errorCode);
    }

    interface OnDeviceCheckListener{
        void onDeviceCheckResult(final boolean success,
                                 final int errorCode,
                                 DeviceCheckResponse response);
    }

    /**
     * Checks a device; publicDeviceCheck uses the same listener type.
     */
    void deviceCheck(String deviceNum,OnDeviceCheckListener listener);

    void publicDeviceCheck(String deviceNum,OnDeviceCheckListener listener);

    interface OnQueryTagActiveCodeListener{
        void onTagActiveCodeResult(final boolean success,
                                   final int errorCode,
                                   String activeCode);
    }

    /**
     * Looks up the activation code for a tag device.
     */
    void queryTagActiveCode(String deviceNum,OnQueryTagActiveCodeListener listener);

    /**
     * Adds a device and ties it to a cargo id.
     */
    void addDevice(String deviceNum,String cargoId,OnAddDeviceListener listener);

    void addTagDevice(String deviceNum,OnAddDeviceListener listener);

    interface OnDeviceDetailListener{
        void onResult(final boolean success,
                      final int errorCode,
                      QueryDetailResponse bean);
    }
    /**
     * Detail query by device number only, unlike getDeviceDetail, which also takes an order id.
     */
    void queryPublicDetail(String deviceNum,OnDeviceDetailListener listener);

    //Obtain device details
    void getDeviceDetail(String deviceId,
                         String orderId,
                         OnDeviceDetailListener listener);

    interface OnTagDeviceDetailListener{
        void onResult(final boolean success,
                      final int errorCode,
                      QueryTagDetailResponse bean);
    }

    /**
     * Tag detail looked up by device id; queryPublicTagDetail does the same through the public endpoint.
     */
    void queryTagDetail(String deviceId,OnTagDeviceDetailListener listener);

    void queryPublicTagDetail(String deviceNum,OnTagDeviceDetailListener listener);

    /**
     * Tag detail for a report, narrowed by orderId.
     */
    void queryTagReportDetail(String deviceId,
                              String orderId,
                              OnTagDeviceDetailListener listener);

    /**
     * 上传数据
     * @param deviceNum
     * @param tagIsRunning
     * @param data
     * @param loc
     * @param onDataUploadListener
     */
    void uploadData(
            String deviceNum,
            boolean tagIsRunning,
            TagDataUploadBean data,
            LocationBean loc,
            final OnDataUploadListener onDataUploadListener
    );

    /**
     * Same arguments and listener as uploadData.
     */
    void publicUploadData(
            String deviceNum,
            boolean tagIsRunning,
            TagDataUploadBean deviceData,
            LocationBean loc,
            final OnDataUploadListener onDataUploadListener
    );

    /**
     * 上传事件
     * @param deviceEvent
     * @param onDataUploadListener
     */
    void uploadEvent(
            TagEventUploadBean deviceEvent,            
            final OnEventUploadedListener onDataUploadListener
    );

    /**
     * Same arguments and listener as uploadEvent.
     */
    void publicUploadEvent(
            TagEventUploadBean deviceEvent,
            final OnEventUploadedListener onDataUploadListener
    );

    /**
     * 上传文件
     * @param deviceId
     * @param orderId
     * @param desc
     * @param file
     * @param onFileUploadedListener
     */
    void uploadFile(String deviceId, String orderId, String desc,File file, final OnFileUploadedListener onFileUploadedListener);

    /**
     * 从后台获取数据
     */
    interface OnFileListListener{
        void onLoadComplete(final boolean success,final int errorCode, FileListResponse response);
    }

    /**
     * 绑定
     * @param deviceId 设备序列号
     * @param bounded
     * @param boundedSync
     * @param loc
     * @param uploadBindListener
     */    
    void uploadBind(
            String deviceId,
            long bounded,
            boolean boundedSync,
            LocationBean loc,
            final OnBindUploadedListener uploadBindListener
    );

    /**
     * 解绑
     * @param deviceId
     * @param bounded
     * @param loc
     * @param uploadUnBindListener
     */    
    void uploadUnBind(
            String deviceId,
            long bounded,
            LocationBean loc,
            final OnUnBindUploadedListener uploadUnBindListener
    );
}
