/*
 * Loads a tracking tag's settings into a settings view and submits changes to them. A product
 * model is fetched from the device model, either for one device or as the default, and is merged
 * with the tag's saved detail held in mDetail. Each network result is posted onto the view's
 * Handler, which shows the result and then dismisses the progress dialog. Each result code is also
 * passed straight to the logout presenter on the callback's own thread. Parameters are checked
 * locally before anything is sent.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dorrovia.friggatrack.bean.BaseValueBean;
import com.dorrovia.friggatrack.bean.DeviceDetailBean;
import com.dorrovia.friggatrack.bean.ThresholdParamVO;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.presenter.IDeviceSettingPrestener;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.presenter.ITagSettingPresenter;
import com.dorrovia.friggatrack.response.GetTagDefaultModelResponse;
import com.dorrovia.friggatrack.response.ShipmentDetail;
import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.Sensor;
import com.dorrovia.friggatrack.view.IDeviceSettingView;
import com.dorrovia.friggatrack.view.bean.Alert;
import com.dorrovia.friggatrack.view.bean.AlertThresholdVO;
import com.dorrovia.friggatrack.view.bean.Interval;
import com.dorrovia.friggatrack.view.bean.Notification;

import java.util.ArrayList;
import java.util.List;

public class TagSettingPresenterImpl implements IDeviceSettingPrestener, ITagSettingPresenter {
	private final IDeviceSettingView deviceSettingView;
	private final IDeviceModel        deviceModel;
	private final Context             context;
	/**
	 * Saved settings of the tag, which take precedence over model defaults in the viewUpdate
	 * methods. Only viewUpdateInterval and viewUpdateThreshold test it for null, so getParams
	 * needs it non-null.
	 */
	private final QueryTagDetailResponse mDetail;

	private INoAuthLogoutPresenter logout;

	public TagSettingPresenterImpl(IDeviceSettingView deviceSettingView, QueryTagDetailResponse mDetail) {
		this.deviceSettingView = deviceSettingView;
		// The view must also be a Context, or this cast throws ClassCastException while the
		// presenter is being built.
		this.context = (Context) deviceSettingView;
		this.mDetail = mDetail;

		this.deviceModel = new DeviceModelImpl();
		this.logout = new NoAuthLogoutImpl(deviceSettingView, context);
	}


	@Override
	public void getParams(String deviceId) {
		deviceSettingView.showProgressDialog();

		deviceModel.getTagProductModel(deviceId, new IDeviceModel.OnGetTagDefaultProductModelListener() {
			@Override
			public void onResult(final boolean success, final int code, final GetTagDefaultModelResponse model) {
				// The callback can arrive off the UI thread, so view work is posted to the view's
				// Handler. checkLogout below runs at once and may run before the posted Runnable.
				deviceSettingView.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							viewUpdateViews(model);
						} else {
							ErrorMsg.showToast((Context) deviceSettingView, code);
						}
						// The dialog is dismissed on both success and failure.
						deviceSettingView.cancelProgressDialog();
					}
				});

				logout.checkLogout(code);
			}
		});
	}

	@Override
	public void getDefaultProductModel() {
		deviceSettingView.showProgressDialog();
		deviceModel.getTagDefaultProductModel(new IDeviceModel.OnGetTagDefaultProductModelListener() {
			@Override
			public void onResult(final boolean success, final int code, final GetTagDefaultModelResponse model) {
				deviceSettingView.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							// The default path ignores mDetail for alerts, thresholds and
							// interval, and uses the model's values alone.
							tagUpdateDefaultAlertNotification(model);
							tagUpdateDefaultThreshold(model);
							tagUpdateDefaultInterval(model);
							deviceSettingView.updateNotifyMail(new String[0]);
							viewUpdateNotifySms();
							// This runs after viewUpdateNotifySms, so the view's last SMS update
							// is always a pair of empty arrays.
							deviceSettingView.updateNotifySms(new String[0], new String[0]);
						} else {
							ErrorMsg.showToast((Context) deviceSettingView, code);
						}
						deviceSettingView.cancelProgressDialog();
					}
				});

				logout.checkLogout(code);
			}
		});
	}

	@Override
	public void getSameShipmentCnt(String shipmentId) {
		deviceSettingView.showProgressDialog();
		deviceModel.sameShipmentCnt(shipmentId, new IDeviceModel.OnSameShipmentCntListener() {
			@Override
			public void onResult(final boolean success, final int code, final int count) {
				deviceSettingView.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							// Both branches show count, so the view gets whatever count the
							// listener delivers even on failure.
							deviceSettingView.updateSameShipmentCnt(count);
						} else {
							deviceSettingView.updateSameShipmentCnt(count);
						}
						deviceSettingView.cancelProgressDialog();
					}
				});

				logout.checkLogout(code);
			}
		});
	}

	@Override
	public void setParams(final DeviceDetailBean params, final boolean showProcess, final IDeviceSettingPrestener.OnSetParamsListener onSetParamsCallback) {
		// Invalid parameters never reach the network. The callback is then invoked synchronously
		// on the caller's thread with SETTING_PARAMS_INVALIDE, and no dialog is shown.
		if (checkParams(params)) {

			if (showProcess) {
				deviceSettingView.showProgressDialog();
			}


			deviceModel.setTagParams(params, new IDeviceModel.OnSetParamsListener() {
				@Override
				public void onResult(final boolean success, final int code) {


					deviceSettingView.getHandler().post(new Runnable() {
						@Override
						public void run() {
							// The dialog and toast depend on showProcess, but the caller's
							// callback always runs with the server result.
							if (showProcess) {
								deviceSettingView.cancelProgressDialog();
								ErrorMsg.showToast((Context) deviceSettingView, code);
							}
							onSetParamsCallback.onResult(success, code);
						}
					});

					logout.checkLogout(code);
				}
			});
		} else {
			onSetParamsCallback.onResult(false, ErrorMsg.SETTING_PARAMS_INVALIDE);
		}
	}

	@Override
	public boolean checkParams(final DeviceDetailBean params) {
		// Checks run in order, and once result is false every later check is skipped. For example,
		// valid sensors with bad SMS never reach the email check and return false. An empty sensor
		// list passes the first stage, and a null shipment detail always fails.
		boolean result = true;


		for (BaseValueBean vo : params.getSensors()) {
			if (result) {
				result = vo.isValide();
			}
		}

		if (result) {
			result = params.isReadValid() && params.isStartDelayValid();
		}

		if (result) {
			result = params.isSmsValid();
		}

		if (result) {
			result = params.isEmailValid();
		}

		if (result) {
			result = params.getShipmentDetail() != null ? params.getShipmentDetail().isShipmentIdValid() : false;
		}

		return result;
	}

	private void viewUpdateViews(GetTagDefaultModelResponse model) {
		// Shipment first, then alerts, thresholds, interval, mail and SMS. Each step reads mDetail
		// independently, so the order only affects the sequence of view calls.
		viewUpdateShipment();
		viewUpdateAlertNotification(model);
		viewUpdateThreshold(model);
		viewUpdateInterval(model);
		viewUpdateNotifyMail();
		viewUpdateNotifySms();
	}

	private void viewUpdateShipment() {
		ShipmentDetail detail = mDetail.getShipmentDetail();
		if (detail != null) {
			deviceSettingView.updateShipmentDetails(detail);
		} else {
			// The view always receives a non-null ShipmentDetail, which is empty when the tag has
			// none.
			deviceSettingView.updateShipmentDetails(new ShipmentDetail());
		}
	}

	private void viewUpdateAlertNotification(GetTagDefaultModelResponse model) {
		List<IDeviceSettingView.AlertSwitchVO> content = new ArrayList<>();


		List<Alert> savedAlerts = mDetail.getAlerts();
		// Saved alerts replace the model defaults wholesale. Defaults are used only when the saved
		// list is null, so an empty saved list yields no switches at all.
		if (savedAlerts != null) {
			for (Alert vo : savedAlerts) {
				IDeviceSettingView.AlertSwitchVO tvo = new IDeviceSettingView.AlertSwitchVO(vo.getType(), Sensor.getDataTypeName(context, vo.getType()), vo.receiveAlert());
				content.add(tvo);
			}
		} else {
			if (model != null) {
				List<ThresholdParamVO> defaultAlerts = model.getAlerts();
				if (defaultAlerts != null) {
					for (ThresholdParamVO vo : defaultAlerts) {
						IDeviceSettingView.AlertSwitchVO tvo = new IDeviceSettingView.AlertSwitchVO(vo.getDataType(), Sensor.getDataTypeName(context, vo.getDataType()), vo.receiveAlert());
						content.add(tvo);
					}
				}
			}
		}
		deviceSettingView.updateAlertNotification(content);

	}

	private void tagUpdateDefaultAlertNotification(GetTagDefaultModelResponse model) {
		List<IDeviceSettingView.AlertSwitchVO> content = new ArrayList<>();


		List<ThresholdParamVO> list = model.getAlerts();
		if (list != null) {
			for (ThresholdParamVO vo : list) {
				IDeviceSettingView.AlertSwitchVO tvo = new IDeviceSettingView.AlertSwitchVO(vo.getDataType(), Sensor.getDataTypeName(context, vo.getDataType()), vo.receiveAlert());
				content.add(tvo);
			}
		}
		deviceSettingView.updateAlertNotification(content);

	}

	private void viewUpdateNotifyMail() {
		Notification n = mDetail.getNotification();
		String emails = n != null ? n.getEmails() : null;
		if (!TextUtils.isEmpty(emails)) {
			// For example, "a@x,b@y" gives two entries. String.split drops trailing empty strings,
			// so "a@x," gives one.
			String[] sts = emails.split(",");
			deviceSettingView.updateNotifyMail(sts);
		} else {
			deviceSettingView.updateNotifyMail(new String[0]);
		}
	}

	private void viewUpdateNotifySms() {
		Notification n = mDetail.getNotification();
		if (n != null) {
			String sms = n.getSms();
			String smsprefix = n.getSmsprefix();
			// Numbers and prefixes are paired by index. For example, sms "123,456" with prefix
			// "+1" gives lengths 2 and 1, so both lists are sent empty.
			if (!TextUtils.isEmpty(sms) && !TextUtils.isEmpty(smsprefix)) {
				String[] smsSts = sms.split(",");
				String[] smsprefixSts = smsprefix.split(",");
				if (smsSts.length == smsprefixSts.length) {
					deviceSettingView.updateNotifySms(smsSts, smsprefixSts);
					return;
				}
			}
		}
		deviceSettingView.updateNotifySms(new String[0], new String[0]);
	}


	private void viewUpdateInterval(GetTagDefaultModelResponse model) {
		// With no detail or model, the interval and work-time views are left unchanged.
		if (mDetail == null || model == null) return;

		int[] readRange = model.getRead().getRange();

		Interval d = mDetail.getInterval();
		int readValue = 0;
		int startDelayValue = 0;
		if (d != null) {
			startDelayValue = d.getStartDelay();
			readValue = d.getRead();
		} else {
			// With no saved interval, the read value starts at the lower bound of the model's
			// range and the start delay at 0. This requires readRange to have at least one
			// element.
			readValue = readRange[0];
		}


		// The same readRange is passed as both ranges. The first argument is 0 here, while the
		// default path passes the model's read value.
		deviceSettingView.updateInterval(0, readRange, readValue, readRange, startDelayValue);
		deviceSettingView.updateWorkTime(model.getWorkTime());
	}

	private void tagUpdateDefaultInterval(GetTagDefaultModelResponse model) {
		int startDelayValue = model.getStartDelay().getInitValue();
		int[] readRange = model.getRead().getRange();
		int readValue = model.getRead().getInitValue();
		// The model's initial read value is passed in both the first and third positions.
		deviceSettingView.updateInterval(readValue, readRange, readValue, readRange, startDelayValue);
		deviceSettingView.updateWorkTime(model.getWorkTime());
	}

	private void viewUpdateThreshold(GetTagDefaultModelResponse model) {
		List<AlertThresholdVO> vos = new ArrayList<>();
		if (model != null) {
			List<ThresholdParamVO> modelAlerts = model.getAlerts();

			// One threshold entry is built per model alert, so the model decides which types
			// appear and their ranges. Saved alerts can only change min and max. For example,
			// model temp 2..8 with saved temp 3..6 gives 3..6 inside the model's range. A null
			// model alert list throws here.
			for (ThresholdParamVO bean : modelAlerts) {
				String type = bean.getDataType();

				float minValue = bean.getMinValue();
				float maxValue = bean.getMaxValue();
				float minRange = bean.getMinRange();
				float maxRange = bean.getMaxRange();
				// Flags temperature-type rows for the view.
				boolean isTemperature = isRequiredDataType(type);
				if (mDetail != null && mDetail.getAlerts() != null) {
					List<Alert> beans = mDetail.getAlerts();

					// the tag's own alert limits override the model defaults
					for (Alert savedAlert : beans) {
						if (savedAlert.getType().equals(type)) {
							minValue = savedAlert.getMin();
							maxValue = savedAlert.getMax();
							break;
						}
					}

				}

				vos.add(new AlertThresholdVO(type, minValue, maxValue, minRange, maxRange, isTemperature));
			}
		}
		deviceSettingView.updateThreshold(vos);
	}

	private void tagUpdateDefaultThreshold(GetTagDefaultModelResponse model) {
		List<AlertThresholdVO> vos = new ArrayList<>();
		if (model != null) {
			List<ThresholdParamVO> modelAlerts = model.getAlerts();

			// Same as viewUpdateThreshold but without saved overrides, so every row carries the
			// model's default limits.
			for (ThresholdParamVO bean : modelAlerts) {
				String type = bean.getDataType();

				float minValue = bean.getMinValue();
				float maxValue = bean.getMaxValue();
				float minRange = bean.getMinRange();
				float maxRange = bean.getMaxRange();
				boolean isTemperature = isRequiredDataType(type);

				vos.add(new AlertThresholdVO(type, minValue, maxValue, minRange, maxRange, isTemperature));
			}
		}
		deviceSettingView.updateThreshold(vos);
	}

	private boolean isRequiredDataType(String type) {
		// Matching is exact and case-sensitive. A null type throws NullPointerException.
		return type.equals("temp") || type.equals("subTemp");
	}


}
