/*
 * Fills the device settings screen from two sources and sends edited settings back to the device
 * model. getParams fetches the product model, which gives value ranges and defaults, and then, on
 * the view's handler, pushes shipment, alert switches, thresholds, intervals, emails and SMS
 * numbers to the view. Where the saved detail `mDetail` holds a value, that value wins over the
 * product model default. setParams runs checkParams first and only calls the model when every
 * check passes. Error codes from both requests go to the logout check.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dorrovia.friggatrack.bean.BaseValueBean;
import com.dorrovia.friggatrack.bean.DeviceDetailBean;
import com.dorrovia.friggatrack.bean.ThresholdParamVO;
import com.dorrovia.friggatrack.bean.ThresholdParamVOAngle;
import com.dorrovia.friggatrack.bean.ThresholdParamVOCO2;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.presenter.IDeviceSettingPrestener;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.response.GetProductModelResponse;
import com.dorrovia.friggatrack.response.QueryDetailResponse;
import com.dorrovia.friggatrack.response.ShipmentDetail;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.view.IDeviceSettingView;
import com.dorrovia.friggatrack.view.bean.Alert;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVOAngle;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVOCO2;
import com.dorrovia.friggatrack.view.bean.Interval;
import com.dorrovia.friggatrack.view.bean.Notification;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingPresenterImpl implements IDeviceSettingPrestener {
    private final IDeviceSettingView deviceSettingView;
    private final IDeviceModel deviceModel;
    /**
     * Saved settings for this device, given by the caller. It is read on every view update and
     * never replaced.
     */
    private final QueryDetailResponse mDetail;
    private INoAuthLogoutPresenter logout;
    private final Context context;

    public DeviceSettingPresenterImpl(IDeviceSettingView deviceSettingView, QueryDetailResponse mDetail) {
        this.deviceSettingView = deviceSettingView;
        this.context = (Context) deviceSettingView;
        this.mDetail = mDetail;
        this.deviceModel = new DeviceModelImpl();
        this.logout = new NoAuthLogoutImpl(deviceSettingView, this.context);
    }

    @Override
    public void getParams(String deviceId) {
        deviceSettingView.showProgressDialog();
        deviceModel.getProductModel(deviceId, new IDeviceModel.OnGetProductModelListener() {
            @Override
            public void onResult(final boolean success, final int errorCode, final GetProductModelResponse model) {
                deviceSettingView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            viewUpdateViews(model);
                        } else {
                            ErrorMsg.showToast((Context) deviceSettingView, errorCode);
                        }
                        deviceSettingView.cancelProgressDialog();
                    }
                });
                logout.checkLogout(errorCode);
            }
        });
    }

    @Override
    public void setParams(final DeviceDetailBean deviceDetail, final boolean showProgressDialog, final OnSetParamsListener onSetParamsCallback) {
        boolean isValid = checkParams(deviceDetail);

        if (isValid) {
            if (showProgressDialog) {
                deviceSettingView.showProgressDialog();
            }
            deviceModel.setParams(deviceDetail, new IDeviceModel.OnSetParamsListener() {
                @Override
                public void onResult(final boolean success, final int errorCode) {
                    deviceSettingView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (showProgressDialog) {
                                deviceSettingView.cancelProgressDialog();
                            }
                            // The toast is shown for success and failure alike, with whatever
                            // message ErrorMsg holds for the code. The caller's callback then runs
                            // on the UI thread.
                            ErrorMsg.showToast((Context) deviceSettingView, errorCode);
                            onSetParamsCallback.onResult(success, errorCode);
                        }
                    });
                    logout.checkLogout(errorCode);
                }
            });
        } else {
            //提示用户，参数设置有异常
            onSetParamsCallback.onResult(false, ErrorMsg.SETTING_PARAMS_INVALIDE);
        }
    }

    @Override
    public boolean checkParams(final DeviceDetailBean deviceDetailBean) {
        boolean isValid = true;

        List<BaseValueBean> baseValueBeans = deviceDetailBean.getSensors();

        //检查alert ，交给对应的Valid来管理
        for (BaseValueBean baseValueBean : baseValueBeans) {
            // The loop visits every sensor, but isValide is no longer called after the first
            // invalid one.
            if (isValid) {
                isValid = baseValueBean.isValide();
            }
        }

        //检查上传间隔
        isValid = isValid ? deviceDetailBean.isReadValid() && deviceDetailBean.isReportValid() : isValid;

        //邮件和短信
        isValid = isValid ? deviceDetailBean.isSmsValid() : isValid;
        isValid = isValid ? deviceDetailBean.isEmailValid() : isValid;

        //物流信息
        isValid = isValid ?
                (deviceDetailBean.getShipmentDetail() != null) ? deviceDetailBean.getShipmentDetail().isShipmentIdValid() : false
                : isValid;

        return isValid;
    }


    /**
     * Each section is pushed to the view separately, in this order, on the handler thread.
     */
    private void viewUpdateViews(GetProductModelResponse model) {
        viewUpdateShipment();
        viewUpdateAlertNotification(model);
        viewUpdateThreshold(model);
        viewUpdateInterval(model);
        viewUpdateNotifyMail();
        viewUpdateNotifySms();
    }

    /**
     * 更新SHIPMENT DETAILS
     */
    private void viewUpdateShipment() {
        ShipmentDetail shipmentDetail = mDetail.getShipmentDetail();
        if (shipmentDetail != null) {
            deviceSettingView.updateShipmentDetails(shipmentDetail);
        } else {
            // An empty ShipmentDetail is sent when none is saved, so the view always receives an
            // object.
            deviceSettingView.updateShipmentDetails(new ShipmentDetail());
        }
    }

    /**
     * 更新Alert Notifications
     * 将传感器名，原本的传感器type，传感器是否允许alert都放到AlertSwitchVO中。
     */
    private void viewUpdateAlertNotification(GetProductModelResponse model) {
        List<IDeviceSettingView.AlertSwitchVO> alertSwitchVOList = new ArrayList<>();
        List<Alert> alertList = mDetail.getAlerts();
        //产品自身的传感器信息
        if (alertList != null) {

            for (Alert alert : alertList) {
                if (!alert.getType().equals("acceleration") && !alert.getType().equals("motion")) {
                    alertSwitchVOList.add(
                            new IDeviceSettingView.AlertSwitchVO(
                                    alert.getType(),
                                    Sensor.getDataTypeName(context, alert.getType()),
                                    alert.receiveAlert()
                            )
                    );
                }
            }
        } else if (model != null) {
            List<ThresholdParamVO> alerts = model.getAlerts();
            if (alerts != null) {
                for (ThresholdParamVO vo : alerts) {
                    if (!vo.getDataType().equals("acceleration") && !vo.getDataType().equals("motion")) {
                        alertSwitchVOList.add(
                                new IDeviceSettingView.AlertSwitchVO(
                                        vo.getDataType(),
                                        Sensor.getDataTypeName(context, vo.getDataType()),
                                        vo.receiveAlert()));
                    }
                }
            }
        }

        deviceSettingView.updateAlertNotification(alertSwitchVOList);
    }


    /**
     * 更新NOTIFICATIONS EMAIL
     */
    private void viewUpdateNotifyMail() {
        Notification notification = mDetail.getNotification();
        String mailStr = notification != null ? notification.getEmails() : null;

        if (!TextUtils.isEmpty(mailStr)) {
            // split drops trailing empty parts, so "a@x,b@y," gives two addresses. A null or empty
            // string gives an empty array.
            String[] mailList = mailStr.split(",");
            deviceSettingView.updateNotifyMail(mailList);
        } else {
            deviceSettingView.updateNotifyMail(new String[]{});
        }
    }

    /**
     * 更新NOTIFICATIONS sms
     */
    private void viewUpdateNotifySms() {
        Notification notification = mDetail.getNotification();

        if (notification != null) {
            String smsStr = notification.getSms();
            String smsPrefixStr = notification.getSmsprefix();
            if (!TextUtils.isEmpty(smsStr) && !TextUtils.isEmpty(smsPrefixStr)) {
                String[] smsList = smsStr.split(",");
                String[] smsPrefixList = smsPrefixStr.split(",");
                // Numbers and prefixes are paired by index, so their counts must match. For
                // example, "111,222" with prefix "+1" gives 2 against 1, and both lists are sent
                // empty.
                if (smsList.length == smsPrefixList.length) {
                    deviceSettingView.updateNotifySms(smsList, smsPrefixList);
                    return;
                }
            }
        }
        deviceSettingView.updateNotifySms(new String[]{}, new String[]{});
    }

    /**
     * 更新ReportingInterval，ReadingInterval
     */
    private void viewUpdateInterval(GetProductModelResponse model) {
        // Returns without updating the interval section when either object is missing.
        if (mDetail == null || model == null)
            return;

        int[] reportRange = model.getReport().getRange();
        int[] readRange = model.getRead().getRange();
        Interval interval = mDetail.getInterval();

        int reportValue, readValue, availableValue;
        availableValue = 0;
        if (interval != null) {
            reportValue = interval.getReport();
            readValue = interval.getRead();
        } else {
            reportValue = reportRange[0];
            readValue = readRange[0];
        }
        // availableValue is always passed as 0.
        deviceSettingView.updateInterval(reportValue, reportRange, readValue, readRange, availableValue);
    }

    /**
     * 更新Threshold
     * 将传感器名，传感器最小值，传感器最大值，传感器值范围最小值，传感器值范围最大值放到AlertThresholdVO中
     */

    private void viewUpdateThreshold(GetProductModelResponse model) {
        List<AlertThresholdVO> alertThresholdVOList = new ArrayList<>();

        AlertThresholdVO alertThresholdVO;

        AlertThresholdVOAngle alertThresholdVOAngle;//角度
        AlertThresholdVOCO2 alertThresholdVOCO2;//co2
        boolean required;

        if (model != null && model.getAlerts() != null) {
            for (ThresholdParamVO v : model.getAlerts()) {
                alertThresholdVO = new AlertThresholdVO();
                String dataType = v.getDataType();
                if (v.getClass() == ThresholdParamVOAngle.class) {
                    alertThresholdVO = new AlertThresholdVOAngle();
                    ThresholdParamVOAngle thresholdParan = (ThresholdParamVOAngle) v;
                    alertThresholdVOAngle = (AlertThresholdVOAngle) alertThresholdVO;
                    alertThresholdVOAngle.setOneAxis(thresholdParan.getOneAxis());
                    alertThresholdVOAngle.setAlertX(thresholdParan.isAlertX());
                    alertThresholdVOAngle.setAlertY(thresholdParan.isAlertY());
                    alertThresholdVOAngle.setAlert(thresholdParan.isAlert());
                    alertThresholdVOAngle.setMaxValueX(thresholdParan.getMaxValueX());
                    alertThresholdVOAngle.setMinRangeX(thresholdParan.getMinRangeX());
                    alertThresholdVOAngle.setMaxRangeX(thresholdParan.getMaxRangeX());
                    alertThresholdVOAngle.setMaxValueY(thresholdParan.getMaxValueY());
                    alertThresholdVOAngle.setMinRangeY(thresholdParan.getMinRangeY());
                    alertThresholdVOAngle.setMaxRangeY(thresholdParan.getMaxRangeY());
                } else if (dataType.equals("co2")) {
                    alertThresholdVO = new AlertThresholdVOCO2();
                    ThresholdParamVOCO2 thresholdParan = (ThresholdParamVOCO2) v;
                    alertThresholdVOCO2 = (AlertThresholdVOCO2) alertThresholdVO;
                    alertThresholdVOCO2.setModeInitValue(thresholdParan.getModeInitValue());
                    alertThresholdVOCO2.setModeRange(thresholdParan.getModeRange());
                }

                // 更新数据
                alertThresholdVO.setDataType(dataType);
                alertThresholdVO.setMinValue(v.getMinValue());
                alertThresholdVO.setMaxValue(v.getMaxValue());
                alertThresholdVO.setMinRange(v.getMinRange());
                alertThresholdVO.setMaxRange(v.getMaxRange());
                // required
                required = isRequiredDataType(dataType);
                alertThresholdVO.setRequire(required);

                // 如果已存在，使用原本的数据
                if (mDetail != null && mDetail.getAlerts() != null) {
                    for (Alert cloudAlert : mDetail.getAlerts()) {
                        if (cloudAlert.getType().equals(dataType)) {
                            alertThresholdVO.setMinValue(cloudAlert.getMin());
                            alertThresholdVO.setMaxValue(cloudAlert.getMax());
                            // for Angle
                            if (dataType.equals("angle") && !(cloudAlert.isOneAxis())) {
                                alertThresholdVOAngle = (AlertThresholdVOAngle) alertThresholdVO;
                                alertThresholdVOAngle.setAlertX(cloudAlert.getAlertX());
                                alertThresholdVOAngle.setAlertY(cloudAlert.getAlertY());
                                alertThresholdVOAngle.setAlert(cloudAlert.getAlert());
                                alertThresholdVOAngle.setMaxValueX(cloudAlert.getMaxX());
                                alertThresholdVOAngle.setMaxValueY(cloudAlert.getMaxY());
                            } else if (dataType.equals("co2")) {
                                alertThresholdVOCO2 = (AlertThresholdVOCO2) alertThresholdVO;
                                alertThresholdVOCO2.setModeInitValue(cloudAlert.getMode());
                            }
                            break;
                        }
                    }
                }

                // add to list
                alertThresholdVOList.add(alertThresholdVO);
            }
        }

        deviceSettingView.updateThreshold(alertThresholdVOList);
    }


    /**
     * 阀值上下限，哪个是必须字段
     */
    private boolean isRequiredDataType(String dataType) {
        // Equality is case-sensitive, so "Temp" would not count as required.
        return dataType.equals("temp") || dataType.equals("subTemp");
    }


}
