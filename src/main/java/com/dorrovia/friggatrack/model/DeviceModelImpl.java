/*
 * Implements IDeviceModel as a client for the tracking server's HTTP API. Most public methods
 * build path, query and optional body JSON, pass them to HttpUtils.request, and report the outcome
 * to a listener the caller supplies. HttpUtils.parseResponse splits each reply into onSuccess and
 * onFail. onSuccess either maps the JSON with Gson or walks it by hand through JSONObjectWrapper,
 * using sentinels such as Float.MAX_VALUE and Long.MAX_VALUE - 1 for absent fields. Route, message
 * and event queries share private helpers that turn point, alarm and event arrays into beans, and
 * setLbsAlarmPointByAlarmHistory then marks points as alarming from the alarm history. Calls bound
 * to an account first read the token from the UserBean singleton, while the public tag and device
 * calls attach a salted MD5 signature of the device id and the current time instead.
 */
package com.dorrovia.friggatrack.model;

import android.util.Log;

import com.dorrovia.friggatrack.bean.AlarmHistoryBean;
import com.dorrovia.friggatrack.bean.AlarmHistoryBeanAngle;
import com.dorrovia.friggatrack.bean.BaseValueBean;
import com.dorrovia.friggatrack.bean.BaseValueBeanAngle;
import com.dorrovia.friggatrack.bean.BaseValueBeanCO2;
import com.dorrovia.friggatrack.bean.DeviceDetailBean;
import com.dorrovia.friggatrack.bean.DeviceMessageBean;
import com.dorrovia.friggatrack.bean.EventBean;
import com.dorrovia.friggatrack.bean.LbsBean;
import com.dorrovia.friggatrack.bean.LocationBean;
import com.dorrovia.friggatrack.bean.MarkerBean;
import com.dorrovia.friggatrack.bean.ReportListItemBean;
import com.dorrovia.friggatrack.bean.ShipmentDetailBean;
import com.dorrovia.friggatrack.bean.TagBasicDataBean;
import com.dorrovia.friggatrack.bean.TagDataUploadBean;
import com.dorrovia.friggatrack.bean.TagEventBean;
import com.dorrovia.friggatrack.bean.TagEventUploadBean;
import com.dorrovia.friggatrack.bean.TagSensorBean;
import com.dorrovia.friggatrack.bean.ThresholdParamVO;
import com.dorrovia.friggatrack.bean.ThresholdParamVOAngle;
import com.dorrovia.friggatrack.bean.ThresholdParamVOCO2;
import com.dorrovia.friggatrack.bean.UserBean;
import com.dorrovia.friggatrack.callback.IHttpCallBack;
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
import com.dorrovia.friggatrack.response.TimeValue;
import com.dorrovia.friggatrack.response.chart.ChartData;
import com.dorrovia.friggatrack.response.chart.ChartDataAcc;
import com.dorrovia.friggatrack.response.chart.ChartDataAngle;
import com.dorrovia.friggatrack.response.chart.Threshold;
import com.dorrovia.friggatrack.response.chart.ThresholdAngle;
import com.dorrovia.friggatrack.response.chart.TimeValueAcc;
import com.dorrovia.friggatrack.response.chart.TimeValueAngle;
import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;
import com.dorrovia.friggatrack.utils.CollectionUtils;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.dorrovia.friggatrack.utils.JSONObjectWrapper;
import com.dorrovia.friggatrack.utils.MD5Util;
import com.dorrovia.friggatrack.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no mutable state, only constant keys, so calls may be made in any order and in parallel.
 * Each request method has three exits: transport failure through IHttpCallBack.onFailure, a
 * rejected or unreadable reply through onFail or a caught exception, and success through
 * onSuccess. Each of these exits calls the listener. If building the request itself throws, most
 * methods only print the stack trace and the listener gets no call; getDeviceListFromServer is the
 * one that reports ERR_SYS_INTERNAL in that case.
 */
public class DeviceModelImpl implements IDeviceModel {
	private static final String TAG = "FGA.DeviceModelImpl";
	/**
	 * Read only by getRouteData, which turns the object under this key into the latest marker for
	 * the map.
	 */
	private final String KEY_RECENT_LBS = "recentlbs"; // store device new location data
	/**
	 * Used by getTagEvents, getMessageData and getRouteData to find the array of track points in
	 * the reply.
	 */
	private final String KEY_LBS = "lbs"; // store device trace data

	public DeviceModelImpl() {
	}

	/**
	 * Fetches one page of the user's devices, optionally narrowed to a terminal number. When no
	 * token is stored it reports ERR_SYS_TOKEN_INVALID and sends nothing. Success hands the
	 * Gson-mapped GetDevicesResponse to the listener unchanged, so the page fields in it are
	 * whatever the server returned for the pageIndex and pageSize sent here.
	 */
	private void getDeviceListFromServer(String key, final int pageIndex, final int pageSize, final OnDeviceListListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onLoadComplete(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
				return;
			}

			String url = Config.getUrl() + "/wap/device/getDevices";
			JSONObject jsonParams = new JSONObject();
			// Only a non-empty key adds the terNo filter, so an empty key fetches the unfiltered
			// page. A null key throws here and ends in the outer catch, which reports
			// ERR_SYS_INTERNAL.
			if (key.length() > 0) {
				jsonParams.put("terNo", key);
			}
			jsonParams.put("pageSize", pageSize);
			jsonParams.put("pageIndex", pageIndex);
			// The path argument is null because the URL has no placeholders. Paging goes in the
			// query object, and a GET carries no body.
			HttpUtils.request("GET", url, null, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onLoadComplete(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							try {
								// The reply may hold started as an empty string. Replacing that
								// exact text with null means Gson sees a JSON null for the field
								// and does not have to turn an empty string into the field's type.
								// The pattern has no spaces, which matches the compact text that
								// JSONObject.toString produces.
								GetDevicesResponse devicesResponse = gson.fromJson(jsonObject.toString().replaceAll(
										"\"started\":\"\"","\"started\":null"), GetDevicesResponse.class);
								listener.onLoadComplete(true, responseCode, devicesResponse);
							} catch (Exception e) {
								Log.e(TAG, "parse GetDevicesResponse fail: " + e.getMessage());
								// A mapping failure here is reported as ERR_SYS_INTERNAL, while
								// the detail queries below report ERR_SYS_PARSE_JSON for the same
								// situation; callers that branch on the code must allow for both.
								listener.onLoadComplete(false, ErrorMsg.ERR_SYS_INTERNAL, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onLoadComplete(false, responseCode, null);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			listener.onLoadComplete(false, ErrorMsg.ERR_SYS_INTERNAL, null);
		}
	}

	@Override
	public void queryPublicDetail(String deviceId, final OnDeviceDetailListener listener) {
		try {
			String url = Config.getUrl() + "/wap/device/:deviceId/queryPublicDetail";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);

			HttpUtils.request("GET", url, jsonPath, null, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							try {
								QueryDetailResponse queryDetailResponse = gson.fromJson(jsonObject.toString(), QueryDetailResponse.class);
								listener.onResult(true, responseCode, queryDetailResponse);
							} catch (Exception e) {
								Log.e(TAG, "parse queryPublicDetailResponse fail: " + e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getDeviceDetail(final String deviceId, String orderId, final OnDeviceDetailListener listener) {
		try {
			// get the order and device detail from device id
			String url = Config.getUrl() + "/wap/device/:deviceId/queryDetail";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);
			JSONObject jsonParams = null;
			// Null and the empty string both count as no order. jsonParams then stays null, so no
			// query object is passed at all rather than an empty one.
			if(orderId != null && !("".equals(orderId))) {
				jsonParams = new JSONObject();
				jsonParams.put("orderId", orderId);
			}

			HttpUtils.request("GET", url, jsonPath, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							try {
								QueryDetailResponse queryDetailResponse = gson.fromJson(jsonObject.toString(), QueryDetailResponse.class);
								listener.onResult(true, responseCode, queryDetailResponse);
							} catch (Exception e) {
								Log.e(TAG, "parse QueryDetailResponse fail: " + e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void queryPublicTagDetail(String deviceId, final OnTagDeviceDetailListener listener) {
		try {
			String url = Config.getUrl() + "/wap/tag/:deviceId/queryPublicTagDetail";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);

			JSONObject jsonParams = new JSONObject();
			// hs is MD5Util.md5 of the device id with the fixed salt, so it must come from the
			// same id that goes into jsonPath or the two will disagree.
			jsonParams.put("hs", MD5Util.md5(deviceId, "YOUR_SIGN_SALT"));
			// time and code come from the same timeNow, so code is the salted MD5 of exactly the
			// decimal string sent as time; for example, time 123456789 gives code equal to md5 of
			// "123456789" with the salt. Reading the clock twice would break that link.
			long timeNow = System.currentTimeMillis();
			jsonParams.put("time", timeNow);
			jsonParams.put("code", MD5Util.md5(timeNow + "", "YOUR_SIGN_SALT"));

			HttpUtils.request("GET", url, jsonPath, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							try {
								QueryTagDetailResponse queryDetailResponse = gson.fromJson(jsonObject.toString(), QueryTagDetailResponse.class);
								listener.onResult(true, responseCode, queryDetailResponse);
							} catch (Exception e) {
								Log.e(TAG, "parse QueryDetailResponse fail: " + e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void queryTagDetail(String deviceId, final OnTagDeviceDetailListener listener) {
		try {
			String url = Config.getUrl() + "/wap/tag/:deviceId/queryTagDetail";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);

			HttpUtils.request("GET", url, jsonPath, null, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							try {
								QueryTagDetailResponse queryDetailResponse = gson.fromJson(jsonObject.toString(), QueryTagDetailResponse.class);
								listener.onResult(true, responseCode, queryDetailResponse);
							} catch (Exception e) {
								Log.e(TAG, "parse QueryDetailResponse fail: " + e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void queryTagReportDetail(String deviceId, String orderId, final OnTagDeviceDetailListener listener) {
		try {
			String url = Config.getUrl() + "/wap/tag/:deviceId/queryTagReportDetail";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("orderId", orderId);

			HttpUtils.request("GET", url, jsonPath, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							try {
								QueryTagDetailResponse queryDetailResponse = gson.fromJson(jsonObject.toString(), QueryTagDetailResponse.class);
								listener.onResult(true, responseCode, queryDetailResponse);
							} catch (Exception e) {
								Log.e(TAG, "parse QueryDetailResponse fail: " + e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getFileList(String deviceId, String orderId, final OnFileListListener listener) {
		try {
			String url = Config.getUrl() + "/wap/Storages/:deviceId/:orderId/list";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);
			jsonPath.put("orderId", orderId);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("hs", MD5Util.md5(deviceId, "YOUR_SIGN_SALT"));
			long timeNow = System.currentTimeMillis();
			jsonParams.put("time", timeNow);
			jsonParams.put("code", MD5Util.md5(timeNow + "", "YOUR_SIGN_SALT"));

			HttpUtils.request("GET", url, jsonPath, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onLoadComplete(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							try {
								FileListResponse fileListResponse = gson.fromJson(jsonObject.toString(), FileListResponse.class);
								listener.onLoadComplete(true, responseCode, fileListResponse);
							} catch (Exception e) {
								Log.e(TAG, "parse QueryDetailResponse fail: " + e.getMessage());
								listener.onLoadComplete(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onLoadComplete(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uploadFile(String deviceId, String orderId, String desc, File file, final OnFileUploadedListener listener) {
		try {
			String url = Config.getUrl() + "/wap/Storages/:deviceId/:orderId/upload";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);
			jsonPath.put("orderId", orderId);
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("desc", desc);

			HttpUtils.requestWithFile("POST", url, jsonPath, jsonParams, null, file,new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							// The try guards only the listener call. If the listener throws while
							// handling the success, the catch calls it a second time with false
							// and ERR_SYS_PARSE_JSON.
							try {
								listener.onResult(true, responseCode);
							} catch (Exception e) {
								Log.e(TAG, "parse QueryDetailResponse fail: " + e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getCargoList(int pageIndex, int pageSize, final OnCargoListListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onLoadComplete(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
				return;
			}

			String url = Config.getUrl() + "/wap/device/getCargos";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("pageSize", pageSize);
			jsonParams.put("pageIndex", pageIndex);

			HttpUtils.request("GET", url, null, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onLoadComplete(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							try {
								GetCargosResponse getCargosResponse = gson.fromJson(jsonObject.toString(), GetCargosResponse.class);
								listener.onLoadComplete(true, responseCode, getCargosResponse);
							} catch (Exception e) {
								Log.e(TAG, "parse GetCargosResponse fail: " + e.getMessage());
								listener.onLoadComplete(false, ErrorMsg.ERR_SYS_INTERNAL, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onLoadComplete(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void queryTagActiveCode(String deviceId, final OnQueryTagActiveCodeListener listener) {
		try {
			String url = Config.getUrl() + "/wap/tag/:deviceId/queryTagActiveCode";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("hs", MD5Util.md5(deviceId, "YOUR_SIGN_SALT"));
			long timeNow = System.currentTimeMillis();
			jsonParams.put("time", timeNow);
			jsonParams.put("code", MD5Util.md5(timeNow + "", "YOUR_SIGN_SALT"));

			HttpUtils.request("GET", url, jsonPath, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onTagActiveCodeResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							String result = jsonObject.toString();
							try {
								// org.json getString throws when activecode is missing, so an
								// absent code is reported as a failure with ERR_SYS_INTERNAL and
								// never as success with null. A numeric value is returned as its
								// string form.
								String activeCode = jsonObject.getString("activecode");
								listener.onTagActiveCodeResult(true, responseCode, activeCode);
							} catch (Exception e) {
								Log.e(TAG, "queryTagActiveCode parse DeviceCheckResponse fail: " + e.getMessage());
								listener.onTagActiveCodeResult(false, ErrorMsg.ERR_SYS_INTERNAL, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onTagActiveCodeResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void publicDeviceCheck(String deviceId, final OnDeviceCheckListener listener) {
		try {
			String url = Config.getUrl() + "/wap/device/:deviceId/publicDeviceCheck";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("hs", MD5Util.md5(deviceId, "YOUR_SIGN_SALT"));
			long timeNow = System.currentTimeMillis();
			jsonParams.put("time", timeNow);
			jsonParams.put("code", MD5Util.md5(timeNow + "", "YOUR_SIGN_SALT"));

			HttpUtils.request("GET", url, jsonPath, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onDeviceCheckResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							try {
								DeviceCheckResponse deviceCheckResponse = gson.fromJson(jsonObject.toString(), DeviceCheckResponse.class);
								listener.onDeviceCheckResult(true, responseCode, deviceCheckResponse);
							} catch (Exception e) {
								Log.e(TAG, "publicDeviceCheck parse DeviceCheckResponse fail: " + e.getMessage());
								listener.onDeviceCheckResult(false, ErrorMsg.ERR_SYS_INTERNAL, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onDeviceCheckResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deviceCheck(String deviceId, final OnDeviceCheckListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onDeviceCheckResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
				return;
			}
			String url = Config.getUrl() + "/wap/device/:deviceId/deviceCheck";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);

			JSONObject jsonParams = new JSONObject();
			long timeNow = System.currentTimeMillis();
			jsonParams.put("time", timeNow);

			HttpUtils.request("GET", url, jsonPath, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onDeviceCheckResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							try {
								DeviceCheckResponse deviceCheckResponse = gson.fromJson(jsonObject.toString(), DeviceCheckResponse.class);
								listener.onDeviceCheckResult(true, responseCode, deviceCheckResponse);
							} catch (Exception e) {
								Log.e(TAG, "deviceCheck parse DeviceCheckResponse fail: " + e.getMessage());
								listener.onDeviceCheckResult(false, ErrorMsg.ERR_SYS_INTERNAL, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onDeviceCheckResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void publicUploadData(String deviceId, boolean tagIsRunning, TagDataUploadBean tagDataUploadBean, LocationBean locationBean, final OnDataUploadListener listener) {
		try {
			String url = Config.getUrl() + "/wap/tag/:terNo/publicUploadData";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", deviceId);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("hs", MD5Util.md5(deviceId, "YOUR_SIGN_SALT"));
			long timeNow = System.currentTimeMillis();
			jsonParams.put("time", timeNow);
			jsonParams.put("code", MD5Util.md5(timeNow + "", "YOUR_SIGN_SALT"));

			JSONObject uploadData = new JSONObject();
			JSONArray tempArray = new JSONArray();
			// With a null tagDataUploadBean the body still carries an empty temp array plus
			// tagIsRunning and geo; only the per-tag fields are left out.
			if(tagDataUploadBean != null) {
				for (TagSensorBean tagSensorBean : tagDataUploadBean.getTagSensorBeans()) {
					JSONObject data = new JSONObject();
					// Readings are multiplied by ten before upload, so a value of 4.5 is sent as
					// 45.0. Each entry also keeps its tempId, and entries stay in the order that
					// getTagSensorBeans returns them.
					data.put("t", tagSensorBean.getValue() * 10.0);
					data.put("tempId", tagSensorBean.getTempId());
					tempArray.put(data);
				}

				uploadData.put("bounded", tagDataUploadBean.getBounded());
				uploadData.put("readIntervalSecond", tagDataUploadBean.getReadIntervalSecond());
				uploadData.put("startDelaySecond", tagDataUploadBean.getStartDelaySecond());
				uploadData.put("measureLimits", tagDataUploadBean.getMeasureLimits());
				uploadData.put("startPointIndex", tagDataUploadBean.getStartPointIndex());
				// Double.MAX_VALUE marks a realtime reading that is not there, so the key is
				// omitted rather than sent as a huge scaled number. Any other value is scaled by
				// ten like the readings.
				if(tagDataUploadBean.getRealtimeTemp() != Double.MAX_VALUE) {
					uploadData.put("realtimeTemp", tagDataUploadBean.getRealtimeTemp() * 10.0);
				}
			}
			uploadData.put("temp", tempArray);
			uploadData.put("tagIsRunning", tagIsRunning);
			JSONObject locationData = new JSONObject();
			Log.i(TAG, "publicUploadData locationBean = " + locationBean);
			// geo is always present in the body; it stays an empty object unless the location
			// lookup succeeded. When getSuccess is true, getLatLng is expected to be non-null,
			// because a null there throws into the outer catch.
			if (locationBean != null && locationBean.getSuccess()) {
				locationData.put("lng", locationBean.getLatLng().longitude);
				locationData.put("lat", locationBean.getLatLng().latitude);
				locationData.put("desc", locationBean.getDesc());

			}
			uploadData.put("geo", locationData);

			// The signature rides in the query and the readings in the body. A success reply is
			// not read beyond reaching onSuccess.
			HttpUtils.request("POST", url, jsonPath, jsonParams, uploadData, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onDataUploaded(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onDataUploaded(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onDataUploaded(false, responseCode);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uploadData(String deviceId, boolean tagIsRunning, TagDataUploadBean tagDataUploadBean, LocationBean locationBean, final OnDataUploadListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onDataUploaded(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}
			String url = Config.getUrl() + "/wap/tag/:terNo/uploadData";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", deviceId);

			JSONObject uploadData = new JSONObject();
			JSONArray tempArray = new JSONArray();
			if(tagDataUploadBean != null) {
				for (TagSensorBean tagSensorBean : tagDataUploadBean.getTagSensorBeans()) {
					JSONObject data = new JSONObject();
					// Same ten-times scaling as in publicUploadData, so both endpoints receive
					// values in the same units.
					data.put("t", tagSensorBean.getValue() * 10.0);
					data.put("tempId", tagSensorBean.getTempId());
					tempArray.put(data);
				}

				uploadData.put("bounded", tagDataUploadBean.getBounded());
				uploadData.put("readIntervalSecond", tagDataUploadBean.getReadIntervalSecond());
				uploadData.put("startDelaySecond", tagDataUploadBean.getStartDelaySecond());
				uploadData.put("measureLimits", tagDataUploadBean.getMeasureLimits());
				uploadData.put("startPointIndex", tagDataUploadBean.getStartPointIndex());
				// Again, Double.MAX_VALUE means there is no realtime reading and the key is
				// skipped.
				if(tagDataUploadBean.getRealtimeTemp() != Double.MAX_VALUE) {
					uploadData.put("realtimeTemp", tagDataUploadBean.getRealtimeTemp() * 10.0);
				}
			}
			uploadData.put("temp", tempArray);
			uploadData.put("tagIsRunning", tagIsRunning);
			JSONObject locationData = new JSONObject();
			// An empty geo object is sent when location is missing or failed.
			if (locationBean != null && locationBean.getSuccess()) {
				locationData.put("lng", locationBean.getLatLng().longitude);
				locationData.put("lat", locationBean.getLatLng().latitude);
				locationData.put("desc", locationBean.getDesc());

			}
			uploadData.put("geo", locationData);

			HttpUtils.request("POST", url, jsonPath, null, uploadData, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onDataUploaded(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onDataUploaded(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onDataUploaded(false, responseCode);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void uploadBind(String deviceId, long bounded, boolean boundedSync,LocationBean locationBean,final OnBindUploadedListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onBindUploadedResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}
			String url = Config.getUrl() + "/wap/tag/:terNo/uploadBind";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", deviceId);

			JSONObject uploadData = new JSONObject();

			uploadData.put("bounded", bounded);
			uploadData.put("boundedSync", boundedSync);
			JSONObject locationData = new JSONObject();
			// The location bean is logged before use, so a null or failed location shows up in the
			// log even though it only yields an empty geo.
			Log.i(TAG, "uploadbind locationBean = " + locationBean);
			if (locationBean != null && locationBean.getSuccess()) {
				locationData.put("lng", locationBean.getLatLng().longitude);
				locationData.put("lat", locationBean.getLatLng().latitude);
				locationData.put("desc", locationBean.getDesc());
			}
			uploadData.put("geo", locationData);

			HttpUtils.request("POST", url, jsonPath, null, uploadData, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onBindUploadedResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onBindUploadedResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onBindUploadedResult(false, responseCode);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uploadUnBind(String deviceId, long bounded, LocationBean locationBean, final OnUnBindUploadedListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onUnBindUploadedResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}
			String url = Config.getUrl() + "/wap/tag/:terNo/uploadUnBind";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", deviceId);

			JSONObject uploadData = new JSONObject();

			uploadData.put("bounded", bounded);
			// unbounded is stamped with System.currentTimeMillis when the request is built, not
			// when the server receives it, and not from any caller value.
			uploadData.put("unbounded", System.currentTimeMillis());
			JSONObject locationData = new JSONObject();
			Log.i(TAG, "uploaduNbind locationBean = " + locationBean);
			if (locationBean != null && locationBean.getSuccess()) {
				locationData.put("lng", locationBean.getLatLng().longitude);
				locationData.put("lat", locationBean.getLatLng().latitude);
				locationData.put("desc", locationBean.getDesc());
			}
			uploadData.put("geo", locationData);

			HttpUtils.request("POST", url, jsonPath, null, uploadData, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onUnBindUploadedResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onUnBindUploadedResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onUnBindUploadedResult(false, responseCode);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uploadEvent(TagEventUploadBean eventUploadBean, final OnEventUploadedListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onEventUploadedResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}
			String url = Config.getUrl() + "/wap/tag/:terNo/uploadTagEvent";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", eventUploadBean.getTerNo());

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("eventType", eventUploadBean.getEventType());

			JSONObject uploadData = new JSONObject();
			uploadData.put("result", eventUploadBean.isResult());
			uploadData.put("errorCode", eventUploadBean.getErrorCode());
			uploadData.put("errorMsg", eventUploadBean.getErrorMsg());

			JSONObject locationData = new JSONObject();
			LocationBean locationBean = eventUploadBean.getLocationBean();
			Log.i(TAG, "uploadEvent locationBean = " + locationBean);
			if (locationBean != null && locationBean.getSuccess()) {
				locationData.put("lng", locationBean.getLatLng().longitude);
				locationData.put("lat", locationBean.getLatLng().latitude);
				locationData.put("desc", locationBean.getDesc());
				// Unlike the data uploads, event geo also carries the location lookup's own code
				// and message, but still only when the lookup succeeded.
				locationData.put("locationCode", locationBean.getErrorCode());
				locationData.put("locationMsg", locationBean.getErrorMsg());

			}
			uploadData.put("geo", locationData);
			// time is sent only by this method; publicUploadEvent leaves it out of the body.
			uploadData.put("time", eventUploadBean.getTime());
			TagBasicDataBean tagBasicDataBean = eventUploadBean.getBasicDataBean();
			// voltage and temp are added only when basic tag data is attached, so the server can
			// receive an event without them.
			if(tagBasicDataBean != null) {
				uploadData.put("voltage", tagBasicDataBean.getVoltage());
				uploadData.put("temp", tagBasicDataBean.getTemp());
			}

			HttpUtils.request("POST", url, jsonPath, jsonParams, uploadData, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onEventUploadedResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onEventUploadedResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onEventUploadedResult(false, responseCode);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void publicUploadEvent(TagEventUploadBean eventUploadBean, final OnEventUploadedListener listener) {
		try {
			String url = Config.getUrl() + "/wap/tag/:terNo/publicUploadTagEvent";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", eventUploadBean.getTerNo());

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("eventType", eventUploadBean.getEventType());

			JSONObject uploadData = new JSONObject();
			uploadData.put("result", eventUploadBean.isResult());
			uploadData.put("errorCode", eventUploadBean.getErrorCode());
			uploadData.put("errorMsg", eventUploadBean.getErrorMsg());

			JSONObject locationData = new JSONObject();
			LocationBean locationBean = eventUploadBean.getLocationBean();
			Log.i(TAG, "publicUploadEvent locationBean = " + eventUploadBean.getLocationBean());
			if (locationBean != null && locationBean.getSuccess()) {
				locationData.put("lng", locationBean.getLatLng().longitude);
				locationData.put("lat", locationBean.getLatLng().latitude);
				locationData.put("desc", locationBean.getDesc());
				locationData.put("locationCode", locationBean.getErrorCode());
				locationData.put("locationMsg", locationBean.getErrorMsg());

			}
			uploadData.put("geo", locationData);

			TagBasicDataBean tagBasicDataBean = eventUploadBean.getBasicDataBean();
			if(tagBasicDataBean != null) {
				uploadData.put("voltage", tagBasicDataBean.getVoltage());
				uploadData.put("temp", tagBasicDataBean.getTemp());
			}

			HttpUtils.request("POST", url, jsonPath, jsonParams, uploadData, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onEventUploadedResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onEventUploadedResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onEventUploadedResult(false, responseCode);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getTagEvents(String deviceId, String orderId, final OnTagEventsListener listener) {
		try {
			String url = Config.getUrl() + "/wap/tag/:deviceId/:orderId/queryEvents";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("deviceId", deviceId);
			// A null or empty orderId is replaced by the number -1, so the order segment of the
			// path becomes -1 instead of being left blank.
			jsonPath.put("orderId",orderId == null || orderId.isEmpty() ? -1 : orderId);
			HttpUtils.request("GET", url, jsonPath, null, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, new TagEventBean(null, null));
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							List<LbsBean> points = new ArrayList<>();
							List<EventBean> events = new ArrayList<>();

							try {

								// A reply without lbs or events yields an empty list for that part
								// rather than null.
								if (jsonObject.has(KEY_LBS)) {
									JSONArray pointArray = jsonObject.getJSONArray(KEY_LBS);
									fillPointsFromJSONArray(points, pointArray);
									Log.i(TAG, "points size is: " + points.size());
								}

								if (jsonObject.has("events")) {
									JSONArray eventArray = jsonObject.getJSONArray("events");
									fillEventJSONArray(events, eventArray);
								}

								listener.onResult(true, responseCode, new TagEventBean(points, events));
							} catch (Exception e) {
								e.printStackTrace();
								// Here a parse error is reported with the HTTP success code
								// received, not with ERR_SYS_PARSE_JSON, so the code alone does
								// not tell this failure apart from success.
								listener.onResult(false, responseCode, new TagEventBean(null, null));
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, new TagEventBean(null, null));
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getDeviceList(String key, final int pageIndex, final int pageSize, final OnDeviceListListener listener) {
		getDeviceListFromServer(key, pageIndex, pageSize, listener);
	}

	@Override
	public void getOrderChartData(String orderId, long start, long end, final OnChartDataListener listener) {
		try {
			String url = Config.getUrl() + "/wap/device/queryChart";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("orderId", orderId);
			// A start or end of 0 means no bound, so that key is left out of the query rather than
			// sent as 0.
			if (start != 0) {
				jsonParams.put("start", start);
			}
			if (end != 0) {
				jsonParams.put("end", end);
			}
			// The parse callback is built before the request and handed in at the onResponse step;
			// it is the only part that holds the chart logic.
			HttpUtils.ParseResponseCallback parseResponseCallback = new HttpUtils.ParseResponseCallback() {
				@Override
				public void onSuccess(int responseCode, JSONObject jsonObject) {
					Gson gson = new Gson();
					try {
						// Gson's own result for angle and acceleration is replaced below with
						// hand-built objects, so fields read with explicit defaults win over
						// whatever Gson produced for those keys.
						QueryChartResponse chartResponse = gson.fromJson(jsonObject.toString(), QueryChartResponse.class);
						if(jsonObject.has("angle")) {
							// getJSONObject throws if angle is present but not an object, for
							// example a JSON null. The whole parse then fails with
							// ERR_SYS_PARSE_JSON instead of merely skipping the angle chart.
							JSONObject angleJsonObj = jsonObject.getJSONObject("angle");
							if (angleJsonObj != null) {
								JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(angleJsonObj);
								JSONObjectWrapper threshJson = jsonObjectWrapper.getJSONObjectWrapper("thresh");
								JSONArray dataArray = jsonObjectWrapper.getJSONArray("data");

								ThresholdAngle thresholdAngle = new ThresholdAngle();
								// oneAxis defaults to 1 and every missing limit to
								// Float.MAX_VALUE, the value the chart types treat as absent.
								thresholdAngle.setOneAxis(threshJson.getInt("oneAxis", 1));
								thresholdAngle.setMinX(threshJson.getFloat("minX", Float.MAX_VALUE));
								thresholdAngle.setMaxX(threshJson.getFloat("maxX", Float.MAX_VALUE));
								thresholdAngle.setMinY(threshJson.getFloat("minY", Float.MAX_VALUE));
								thresholdAngle.setMaxY(threshJson.getFloat("maxY", Float.MAX_VALUE));
								thresholdAngle.setMin(threshJson.getFloat("min", Float.MAX_VALUE));
								thresholdAngle.setMax(threshJson.getFloat("max", Float.MAX_VALUE));

								List<TimeValueAngle> timeValueAngles = new ArrayList<>();
								int length = dataArray.length();
								for (int index = 0; index < length; index++) {
									JSONObject jsonObject1 = dataArray.getJSONObject(index);
									JSONObjectWrapper jsonObjectWrapper1 = new JSONObjectWrapper(jsonObject1);
									TimeValueAngle timeValueAngle = new TimeValueAngle();
									// A sample without a timestamp gets Long.MAX_VALUE - 1, and
									// each missing axis value gets Float.MAX_VALUE, so one sparse
									// sample never aborts the whole series.
									timeValueAngle.setTime(jsonObjectWrapper1.getLong("timestamp", Long.MAX_VALUE - 1));
									timeValueAngle.setValX(jsonObjectWrapper1.getFloat("valX", Float.MAX_VALUE));
									timeValueAngle.setValY(jsonObjectWrapper1.getFloat("valY", Float.MAX_VALUE));
									timeValueAngle.setVal(jsonObjectWrapper1.getFloat("val", Float.MAX_VALUE));
									timeValueAngles.add(timeValueAngle);
								}
								ChartDataAngle chartDataAngle = new ChartDataAngle();
								chartDataAngle.setThreshold(thresholdAngle);
								chartDataAngle.setData(timeValueAngles);

								chartResponse.setAngle(chartDataAngle);
							}
						}

						if(jsonObject.has("acceleration")) {
							// The acceleration threshold carries only min and max, with no
							// per-axis limits, while its samples hold three axes plus a combined
							// val.
							JSONObject accelerationJsonObj = jsonObject.getJSONObject("acceleration");
							if (accelerationJsonObj != null) {
								JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(accelerationJsonObj);
								JSONObjectWrapper threshJson = jsonObjectWrapper.getJSONObjectWrapper("thresh");
								JSONArray dataArray = jsonObjectWrapper.getJSONArray("data");

								Threshold threshold = new Threshold();
								threshold.setMin(threshJson.getFloat("min", Float.MAX_VALUE));
								threshold.setMax(threshJson.getFloat("max", Float.MAX_VALUE));

								List<TimeValueAcc> timeValueAccs = new ArrayList<>();
								int length = dataArray.length();
								for (int index = 0; index < length; index++) {
									JSONObject jsonObject1 = dataArray.getJSONObject(index);
									JSONObjectWrapper jsonObjectWrapper1 = new JSONObjectWrapper(jsonObject1);
									TimeValueAcc timeValueAcc = new TimeValueAcc();
									timeValueAcc.setTime(jsonObjectWrapper1.getLong("timestamp", Long.MAX_VALUE - 1));
									timeValueAcc.setValX(jsonObjectWrapper1.getFloat("valX", Float.MAX_VALUE));
									timeValueAcc.setValY(jsonObjectWrapper1.getFloat("valY", Float.MAX_VALUE));
									timeValueAcc.setValZ(jsonObjectWrapper1.getFloat("valZ", Float.MAX_VALUE));
									timeValueAcc.setVal(jsonObjectWrapper1.getFloat("val", Float.MAX_VALUE));
									timeValueAccs.add(timeValueAcc);
								}
								ChartDataAcc chartDataAcc = new ChartDataAcc();
								chartDataAcc.setThreshold(threshold);
								chartDataAcc.setData(timeValueAccs);

								chartResponse.setAcceleration(chartDataAcc);
							}
						}
						// 3276.7 marks a missing sample; map it to Float.MAX_VALUE
						Map<String, ChartData> dataMap = chartResponse.getChartData();
						// getChartData must return a non-null map, since keySet is called on it
						// directly. Entries whose value is null are skipped.
						Set<String> keys = dataMap.keySet();
						for(String key : keys) {
							ChartData chartData = dataMap.get(key);
							if(chartData != null) {
								// Classes are compared exactly, so a subclass of ChartDataAngle or
								// ChartDataAcc would fall to the generic branch and only its val
								// fields would be checked.
								if(chartData.getClass() == ChartDataAngle.class) {
									List<TimeValueAngle> timeValueAngles = ((ChartDataAngle) chartData).getAngleData();
									if(!CollectionUtils.isEmpty(timeValueAngles)) {
										for (TimeValueAngle timeValueAngle : timeValueAngles) {
											if(timeValueAngle != null) {
												// The compare is exact on the float value: a sample
												// of 3276.7 becomes Float.MAX_VALUE, while 3276.6 or
												// 3276.69 stay as they are.
												if (timeValueAngle.getVal() == 3276.7f) {
													timeValueAngle.setVal(Float.MAX_VALUE);
												}
												if (timeValueAngle.getValX() == 3276.7f) {
													timeValueAngle.setValX(Float.MAX_VALUE);
												}
												if (timeValueAngle.getValY() == 3276.7f) {
													timeValueAngle.setValY(Float.MAX_VALUE);
												}
											}
										}
									}
								} else if(chartData.getClass() == ChartDataAcc.class) {
									List<TimeValueAcc> timeValueAccs = ((ChartDataAcc) chartData).getAccData();
									if(!CollectionUtils.isEmpty(timeValueAccs)) {
										for (TimeValueAcc timeValueAcc : timeValueAccs) {
											if(timeValueAcc != null) {
												if (timeValueAcc.getVal() == 3276.7f) {
													timeValueAcc.setVal(Float.MAX_VALUE);
												}
												if (timeValueAcc.getValX() == 3276.7f) {
													timeValueAcc.setValX(Float.MAX_VALUE);
												}
												if (timeValueAcc.getValY() == 3276.7f) {
													timeValueAcc.setValY(Float.MAX_VALUE);
												}
												if (timeValueAcc.getValZ() == 3276.7f) {
													timeValueAcc.setValZ(Float.MAX_VALUE);
												}
											}
										}
									}
								} else {

									// Plain series, such as the temperature series, hold single
									// values, so only val needs the marker check.
									List<TimeValue> timeValues = chartData.getData();
									if(!CollectionUtils.isEmpty(timeValues)) {
										for (TimeValue timeValue : timeValues) {
											if (timeValue != null && timeValue.getVal() == 3276.7f) {
												timeValue.setVal(Float.MAX_VALUE);
											}
										}
									}
								}
							}
						}
						// Samples are changed in place inside chartResponse, so the listener
						// receives the already corrected objects.
						listener.onResult(true, responseCode, chartResponse);
					} catch (Exception e) {
						e.printStackTrace();
						listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
					}
				}

				@Override
				public void onFail(int responseCode) {
					listener.onResult(false, responseCode, null);
				}
			};
			// Transport failures go straight to the listener, and every HTTP reply is routed
			// through the shared parse callback built above.
			HttpUtils.request("GET", url, null, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, parseResponseCallback);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getReportList(String deviceId, int pageIndex, int pageSize, final OnReportListListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
				return;
			}

			String url = Config.getUrl() + "/wap/device/queryReports";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("terNo", deviceId);
			jsonParams.put("pageSize", pageSize);
			jsonParams.put("pageIndex", pageIndex);

			HttpUtils.request("GET", url, null, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, new ArrayList<>());
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							List<ReportListItemBean> reportListItemBeans = new ArrayList<>();
							// A missing or malformed data array is only printed. The listener is
							// still told true with an empty list, so callers cannot tell that case
							// apart from a device that has no reports.
							try {
								JSONArray reportArray = jsonObject.getJSONArray("data");
								buildReportListFromJSONArray(reportListItemBeans, reportArray);
							} catch(Exception e) {
								e.printStackTrace();
							}
							listener.onResult(true, responseCode, reportListItemBeans);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, new ArrayList<>());
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addDevice(String deviceId, String additionalCode, final OnAddDeviceListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}

			String url = Config.getUrl() + "/wap/device/addDevice";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("terNo", deviceId);
			jsonParams.put("additionCode", additionalCode);

			// A fixed one-entry body goes with the POST, while the request data itself is in the
			// query. deleteDevice and setNotificationAsRead send the same body.
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("xx", "xx");
			HttpUtils.request("POST", url, null, jsonParams, jsonBody, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addTagDevice(String deviceId, final OnAddDeviceListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}

			String url = Config.getUrl() + "/wap/tag/addTagDevice";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("terNo", deviceId);

			JSONObject jsonBody = new JSONObject();
			jsonBody.put("xx", "xx");
			HttpUtils.request("PUT", url, null, jsonParams, jsonBody, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one ReportListItemBean per element of reportArray, using defaults for missing
	 * fields: status 0, deviceType 1, ended Long.MAX_VALUE - 1 and empty strings. It has its own
	 * catch, so it stops at the first bad element and keeps the items read before it. With three
	 * elements and a second one that is not an object, the list ends up with one item.
	 */
	private void buildReportListFromJSONArray(List<ReportListItemBean> reportListItemBeans, JSONArray reportArray) {
		try {
			int length = reportArray.length();
			for (int index = 0; index < length; index++) {
				JSONObject jsonObject = reportArray.getJSONObject(index);
				JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jsonObject);
				String orderId = jsonObjectWrapper.getString("orderId", "");
				int status = jsonObjectWrapper.getInt("status", 0);
				long ended = jsonObjectWrapper.getLong("ended", Long.MAX_VALUE - 1);
				String destination = jsonObjectWrapper.getString("destination", "");
				String receiver = jsonObjectWrapper.getString("receiver", "");
				int deviceType = jsonObjectWrapper.getInt("deviceType", 1);
				reportListItemBeans.add(new ReportListItemBean(orderId, status, ended, destination, receiver, deviceType));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getMessageData(String orderId, final OnMessageDataListener listener) {
		try {
			String url = Config.getUrl() + "/wap/device/queryMessage";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("orderId", orderId);

			HttpUtils.request("GET", url, null, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, new DeviceMessageBean(null, null));
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							List<LbsBean> points = new ArrayList<>();
							List<AlarmHistoryBean> alarms = new ArrayList<>();

							try {
								if (jsonObject.has(KEY_LBS)) {
									JSONArray pointArray = jsonObject.getJSONArray(KEY_LBS);
									fillPointsFromJSONArray(points, pointArray);
									Log.i(TAG, "points size is: " + points.size());
								}

								if (jsonObject.has("alarmHistory")) {
									JSONArray alarmArray = jsonObject.getJSONArray("alarmHistory");
									fillAlarmsFromJSONArray(alarms, alarmArray);
								}

								// Called even when one of the lists is empty; in that case the
								// helper leaves the points unchanged.
								setLbsAlarmPointByAlarmHistory(points, alarms);

								listener.onResult(true, responseCode, new DeviceMessageBean(points, alarms));
							} catch (Exception e) {
								e.printStackTrace();
								listener.onResult(false, responseCode, new DeviceMessageBean(null, null));
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, new DeviceMessageBean(null, null));
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * fill point alarm info from alarm history
	 *
	 * @param points points array
	 * @param alarms alarm history array
	 */
	private void setLbsAlarmPointByAlarmHistory(List<LbsBean> points, List<AlarmHistoryBean> alarms) {
		// Walks the alarms from the last index to the first, so the later loop over points moves
		// forward only if the alarms' lbstime rises as the index falls and the points' timestamps
		// rise with their index. pointIndex is shared across all alarms, so no point is visited
		// twice.
		if (!points.isEmpty() && !alarms.isEmpty()) {
			int pointIndex = 0;
			boolean isAlarming = false;
			boolean alarmDisplayStatus = false;
			for (int index = alarms.size() - 1; index >= 0; index--) {
				AlarmHistoryBean alarmHistoryBean = alarms.get(index);
				long lbstime = alarmHistoryBean.getLbsTime();
				// When this alarm shares its lbstime with the next one toward index 0, it is
				// skipped, so within a run of equal times only the alarm with the lowest index
				// decides the state.
				if (index - 1 >= 0) {
					long lbstime1 = alarms.get(index - 1).getLbsTime();
					if (lbstime == lbstime1) {
						continue; // ignore multiple alarms at the same time (take only the first one)
					}
				}
				// isAlarming keeps the state of the last alarm handled, which is the one at index
				// 0 unless that was skipped. The final loop below gives that state to the
				// remaining points.
				isAlarming = Utils.isAlarming(alarmHistoryBean.getAlarmStatus());

				// Points are touched only when the state changes. Points up to and including this
				// alarm's time get the state that held before it. For example, alarms [t=300
				// alarming, t=100 quiet] and points at 50, 200 and 400: the quiet alarm changes
				// nothing, the alarming one marks 50 and 200 as not alarming, and 400 becomes
				// alarming afterwards.
				if (isAlarming != alarmDisplayStatus) {
					for (; pointIndex < points.size(); pointIndex++) {
						// The first point later than the alarm time stops the walk. Later alarms
						// continue from that point.
						if (points.get(pointIndex).getTimestamp() > lbstime) {
							break;
						} else {
							points.get(pointIndex).setAlarming(alarmDisplayStatus);
						}
					}
					alarmDisplayStatus = isAlarming;
				}
			}

			alarms.get(0).getLbsTime();
			// Points after the last state change take the final alarm state; if no change ever
			// happened, this covers every point.
			for (; pointIndex < points.size(); pointIndex++) {
				points.get(pointIndex).setAlarming(isAlarming);
			}
		}
	}

	/**
	 * Appends one LbsBean per element of pointArray, with defaults for missing fields: timestamp
	 * Long.MAX_VALUE - 1, latitude and longitude 0, an empty address, voltage -1 and isAlert
	 * false. A non-object element throws JSONException to the caller, which then reports the whole
	 * reply as failed.
	 */
	private void fillPointsFromJSONArray(List<LbsBean> points, JSONArray pointArray) throws JSONException {
		int length = pointArray.length();
		for (int index = 0; index < length; index++) {
			JSONObject jsonObject = pointArray.getJSONObject(index);
			JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jsonObject);
			long timestamp = jsonObjectWrapper.getLong("timestamp", Long.MAX_VALUE - 1);
			JSONObjectWrapper geoJsonObjectWrapper = jsonObjectWrapper.getJSONObjectWrapper("geo");
			String address = geoJsonObjectWrapper.getString("desc", "");
			double latitude = geoJsonObjectWrapper.getDouble("lat", 0);
			double longitude = geoJsonObjectWrapper.getDouble("lng", 0);
			// The fence flag is read from the geo object under the key valideFence and defaults to
			// false.
			boolean inFancePoint = geoJsonObjectWrapper.getBoolean("valideFence", false);
			// Only these four sensor keys are looked for. Each one present becomes a BaseValueBean
			// in this fixed order, so a point with only temp and shock yields a two-item list. A
			// sensor object without val gives Float.MAX_VALUE.
			String[] sensorNames = {"temp", "humi", "light", "shock"};
			List<BaseValueBean> sensorDataList = new ArrayList<>();
			for (String sensorName : sensorNames) {
				if (jsonObjectWrapper.has(sensorName)) {
					JSONObjectWrapper sensorJSONObject = jsonObjectWrapper.getJSONObjectWrapper(sensorName);
					float val = sensorJSONObject.getFloat("val", Float.MAX_VALUE);
					BaseValueBean baseValueBean = new BaseValueBean(sensorName, val);
					sensorDataList.add(baseValueBean);
				}
			}

			int voltage = jsonObjectWrapper.getInt("voltage", -1);
			// Points read isAlert as a JSON boolean, whereas buildMarkerBeanFromJSONObject reads
			// it as an int and compares it with 1.
			boolean isAlert = jsonObjectWrapper.getBoolean("isAlert", false);
			LbsBean lbsBean = new LbsBean(timestamp, latitude, longitude, address, inFancePoint, voltage, isAlert, sensorDataList);
			points.add(lbsBean);
		}
	}

	/**
	 * Turns the alarm array into beans and works out each alarm's status on the client. For angle
	 * alarms with oneAxis 0 the status comes from per-axis checks, and such alarms become
	 * AlarmHistoryBeanAngle objects; every other alarm becomes a plain AlarmHistoryBean. A missing
	 * status defaults to -99 and a missing type to unknown.
	 */
	private void fillAlarmsFromJSONArray(List<AlarmHistoryBean> alarms, JSONArray alarmArray) throws JSONException {
		int length = alarmArray.length();
		for (int index = 0; index < length; index++) {
			JSONObject jsonObject = alarmArray.getJSONObject(index);
			JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jsonObject);

			boolean isNotification = jsonObjectWrapper.getInt("isNotification", 0) == 1;
			long lbstime = jsonObjectWrapper.getLong("lbstime", Long.MAX_VALUE - 1);
			int status = jsonObjectWrapper.getInt("status", -99);
			long timestamp = jsonObjectWrapper.getLong("timestamp", Long.MAX_VALUE - 1);
			String dataType = jsonObjectWrapper.getString("type", "unknown");
			JSONObjectWrapper threshold = jsonObjectWrapper.getJSONObjectWrapper("threshold");
			// min and max default to 0, unlike the other threshold fields, which default to
			// Float.MAX_VALUE. An alarm without limits therefore compares against zero in the
			// status step below.
			float thrMin = threshold.getFloat("min", 0);
			float thrMax = threshold.getFloat("max", 0);

			float val = jsonObjectWrapper.getFloat("val", Float.MAX_VALUE);

			float thr = threshold.getFloat("thr", Float.MAX_VALUE);
			// oneAxis is read from the alarm object itself, not from its threshold, and defaults
			// to 1, which selects the plain-bean path.
			int oneAxis = jsonObjectWrapper.getInt("oneAxis", 1);
			float thrMinX = threshold.getFloat("minX", Float.MAX_VALUE);
			float thrMaxX = threshold.getFloat("maxX", Float.MAX_VALUE);
			float thrX = threshold.getFloat("thrX", Float.MAX_VALUE);
			float valX = jsonObjectWrapper.getFloat("valX", Float.MAX_VALUE);
			float thrMinY = threshold.getFloat("minY", Float.MAX_VALUE);
			float thrMaxY = threshold.getFloat("maxY", Float.MAX_VALUE);
			float thrY = threshold.getFloat("thrY", Float.MAX_VALUE);
			float valY = jsonObjectWrapper.getFloat("valY", Float.MAX_VALUE);
			float refX = Float.MAX_VALUE;
			float refY = Float.MAX_VALUE;
			float ref = Float.MAX_VALUE;
			// ref is optional; when present its x, y and z fields fill refX, refY and ref, and
			// otherwise all three stay Float.MAX_VALUE.
			if(jsonObjectWrapper.has("ref")) {
				JSONObjectWrapper refJsonObjectWrapper = jsonObjectWrapper.getJSONObjectWrapper("ref");
				 refX = refJsonObjectWrapper.getFloat("x", Float.MAX_VALUE);
				 refY = refJsonObjectWrapper.getFloat("y", Float.MAX_VALUE);
				 ref = refJsonObjectWrapper.getFloat("z", Float.MAX_VALUE);
			}

			// A status of 1 is refined by the value: with min 2 and max 8, a value of 9 becomes 10
			// and a value of 1 becomes 11, while 5 stays 1. Any other status is kept as sent.
			if (status == 1) {
				if (val > thrMax) {
					status = 10;
				} else if(val < thrMin) {
					status = 11;
				}
			}

			// For angle alarms with oneAxis 0 the status is worked out again from scratch,
			// replacing any refinement done above.
			if(oneAxis == 0) {
				boolean isAxisXAlarm = true;
				boolean isAxisYAlarm = true;
				boolean isAngleAlarm = true;
				// An axis is quiet when its thr is 0, or when its value lies strictly between its
				// limits. With minX 0 and maxX 10, valX 5 is quiet but valX 10 alarms, because
				// both ends count as outside.
				if(thrX == 0) isAxisXAlarm = false;
				if(valX > thrMinX && valX < thrMaxX) {
					isAxisXAlarm = false;
				}
				if(thrY == 0) isAxisYAlarm = false;
				if(valY > thrMinY && valY < thrMaxY) {
					isAxisYAlarm = false;
				}
				if(thr == 0) isAngleAlarm = false;
				if(val > thrMin && val < thrMax) {
					isAngleAlarm = false;
				}
				// If any of the X, Y or combined checks alarms, the status is 10; otherwise it is
				// 1. Status 11 never results on this path.
				if(isAxisXAlarm || isAxisYAlarm || isAngleAlarm) {
					status = 10;
				} else {
					status = 1;
				}
				AlarmHistoryBeanAngle alarmHistoryBeanAngle = new AlarmHistoryBeanAngle();
				alarmHistoryBeanAngle.setOneAxis(oneAxis);
				alarmHistoryBeanAngle.setMinX(thrMinX);
				alarmHistoryBeanAngle.setMaxX(thrMaxX);
				alarmHistoryBeanAngle.setThrX(thrX);
				alarmHistoryBeanAngle.setRefX(refX);
				alarmHistoryBeanAngle.setValueX(valX);
				alarmHistoryBeanAngle.setMinY(thrMinY);
				alarmHistoryBeanAngle.setMaxY(thrMaxY);
				alarmHistoryBeanAngle.setThrY(thrY);
				alarmHistoryBeanAngle.setRefY(refY);
				alarmHistoryBeanAngle.setValueY(valY);
				alarmHistoryBeanAngle.setRef(ref);
				alarmHistoryBeanAngle.setThr(thr);
				alarmHistoryBeanAngle.setNotification(isNotification);
				alarmHistoryBeanAngle.setLbsTime(lbstime);
				alarmHistoryBeanAngle.setAlarmStatus(status);
				alarmHistoryBeanAngle.setMax(thrMax);
				alarmHistoryBeanAngle.setMin(thrMin);
				alarmHistoryBeanAngle.setTimestamp(timestamp);
				alarmHistoryBeanAngle.setDataType(dataType);
				alarmHistoryBeanAngle.setValue(val);
				alarms.add(alarmHistoryBeanAngle);

			} else {

				// Plain alarms keep only the shared fields; the axis limits and ref values read
				// above are dropped.
				AlarmHistoryBean alarmHistoryBean = new AlarmHistoryBean();
				alarmHistoryBean.setNotification(isNotification);
				alarmHistoryBean.setLbsTime(lbstime);
				alarmHistoryBean.setAlarmStatus(status);
				alarmHistoryBean.setMax(thrMax);
				alarmHistoryBean.setMin(thrMin);
				alarmHistoryBean.setTimestamp(timestamp);
				alarmHistoryBean.setDataType(dataType);
				alarmHistoryBean.setValue(val);
				alarms.add(alarmHistoryBean);
			}
		}
	}

	/**
	 * Appends one EventBean per element, with defaults for missing fields: type -1, empty strings,
	 * time Long.MAX_VALUE - 1, result 0, temp Float.MAX_VALUE and battery 0.
	 */
	private void fillEventJSONArray(List<EventBean> events, JSONArray eventArray) throws JSONException {
		int length = eventArray.length();
		for (int index = 0; index < length; index++) {
			JSONObject jsonObject = eventArray.getJSONObject(index);
			JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jsonObject);
			EventBean eventBean = new EventBean(jsonObjectWrapper.getInt("type", -1),
					jsonObjectWrapper.getString("email", ""),
					jsonObjectWrapper.getString("desc", ""),
					jsonObjectWrapper.getLong("time", Long.MAX_VALUE - 1),
					jsonObjectWrapper.getInt("result", 0),
					jsonObjectWrapper.getFloat("temp", Float.MAX_VALUE),
					jsonObjectWrapper.getInt("battery", 0));
			events.add(eventBean);
		}
	}

	@Override
	public void getRouteData(String orderId, long start, long end, final OnRouteDataListener listener) {
		try {
			String url = Config.getUrl() + "/wap/device/queryRoute";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("orderId", orderId);
			if (start != 0) {
				jsonParams.put("start", start);
			}
			if (end != 0) {
				jsonParams.put("end", end);
			}
			HttpUtils.request("GET", url, null, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							try {
								List<LbsBean> points = new ArrayList<>();
								if (jsonObject.has(KEY_LBS)) {
									JSONArray pointArray = jsonObject.getJSONArray(KEY_LBS);
									fillPointsFromJSONArray(points, pointArray);
									Log.i(TAG, "points size is: " + points.size());
								}

								MarkerBean lastestMarkerBean = null;
								// The latest marker stays null when the reply has no recentlbs
								// object; callers must handle a null marker on success.
								if (jsonObject.has(KEY_RECENT_LBS)) {
									JSONObject recentLbsObject = jsonObject.getJSONObject(KEY_RECENT_LBS);
									lastestMarkerBean = buildMarkerBeanFromJSONObject(recentLbsObject);
								}

								// Points are marked from alarms only when alarmHistory is present;
								// otherwise every point keeps the isAlert flag from the point
								// parse and no alarm marking is applied.
								if(jsonObject.has("alarmHistory")) {
									JSONArray alarmArray = jsonObject.getJSONArray("alarmHistory");
									List<AlarmHistoryBean> alarms = new ArrayList<>();
									fillAlarmsFromJSONArray(alarms, alarmArray);
									setLbsAlarmPointByAlarmHistory(points, alarms);
								}

								listener.onResult(true, responseCode, points, lastestMarkerBean);
							} catch (Exception e) {
								e.printStackTrace();
								// Any parse error is reported as ERR_SYS_PARSE_JSON, with both the
								// point list and the marker set to null.
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null, null);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the latest-position marker with the same defaults as the point parse: timestamp
	 * Long.MAX_VALUE - 1, coordinates 0, voltage -1, empty strings. It reads the same four sensor
	 * keys and adds each one present, in the same order.
	 */
	private MarkerBean buildMarkerBeanFromJSONObject(JSONObject jsonObject) {
		JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jsonObject);
		long timestamp = jsonObjectWrapper.getLong("timestamp",  Long.MAX_VALUE - 1);
		boolean isAlert = jsonObjectWrapper.getInt("isAlert", 0) == 1;
		int voltage = jsonObjectWrapper.getInt("voltage", -1);
		String terNo = jsonObjectWrapper.getString("terNo", "");
		JSONObjectWrapper geoJsonObjectWrapper = jsonObjectWrapper.getJSONObjectWrapper("geo");
		double latitude = geoJsonObjectWrapper.getDouble("lat", 0);
		double longitude = geoJsonObjectWrapper.getDouble("lng", 0);
		String address = geoJsonObjectWrapper.getString("desc", "");

		List<BaseValueBean> sensorDataList = new ArrayList<>();

		String[] sensorNames = {"temp", "humi", "light", "shock"};
		for (String sensorName : sensorNames) {
			if(jsonObjectWrapper.has(sensorName)) {
				JSONObjectWrapper sensorJSONObject = jsonObjectWrapper.getJSONObjectWrapper(sensorName);
				float val = sensorJSONObject.getFloat("val", Float.MAX_VALUE);
				BaseValueBean baseValueBean = new BaseValueBean(sensorName, val);
				sensorDataList.add(baseValueBean);
			}
		}

		return new MarkerBean(timestamp, latitude, longitude, address, isAlert, terNo, voltage, sensorDataList);
	}

	@Override
	public void deleteDevice(String deviceId, final OnDeleteDeviceListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}

			String url = Config.getUrl() + "/wap/device/delDevice";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("terNo", deviceId);

			JSONObject jsonBody = new JSONObject();
			jsonBody.put("xx", "xx");

			HttpUtils.request("POST", url, null, jsonParams, jsonBody, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getProductModel(String deviceId, final OnGetProductModelListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
				return;
			}
			String url = Config.getUrl() + "/wap/device/getProductModel";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("terNo", deviceId);

			HttpUtils.request("GET", url, null, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							String result = jsonObject.toString();
							Log.i(TAG, "get product model: " + result);
							try {
								GetProductModelResponse getProductModelResponse = gson.fromJson(result, GetProductModelResponse.class);

								// alerts is required: a reply without it throws, and the whole
								// call is reported as ERR_SYS_PARSE_JSON even when Gson mapped
								// everything else.
								JSONArray alertsArray = jsonObject.getJSONArray("alerts");
								List<ThresholdParamVO> alerts = new ArrayList<>();
								fillModelAlerts(alerts, alertsArray);
								// Replacing the Gson-built list is what keeps the subclass types,
								// since Gson alone would create only the declared element type.
								getProductModelResponse.setAlerts(alerts);
								listener.onResult(true, responseCode, getProductModelResponse);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one threshold object per alert. Angle alerts with oneAxis 0 become
	 * ThresholdParamVOAngle, co2 alerts become ThresholdParamVOCO2, and all others stay
	 * ThresholdParamVO. The shared fields are set last for every type.
	 */
	private void fillModelAlerts(List<ThresholdParamVO> alerts, JSONArray alertsArray) throws JSONException {
		int length = alertsArray.length();
		for (int index = 0; index < length; index++) {
			JSONObject alertJsonObject = alertsArray.getJSONObject(index);
			JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(alertJsonObject);
			ThresholdParamVO thresholdParamVO = new ThresholdParamVO();
			// A missing type defaults to temp, so the entry is treated as a plain threshold.
			String dataType = jsonObjectWrapper.getString("type", "temp");
			int oneAxis = jsonObjectWrapper.getInt("oneAxis", 1);
			// An angle alert with oneAxis 1 or missing stays a plain ThresholdParamVO and loses
			// its axis fields.
			if(dataType.equals("angle") && oneAxis == 0) {
				thresholdParamVO = new ThresholdParamVOAngle();
				((ThresholdParamVOAngle) thresholdParamVO).setOneAxis(jsonObjectWrapper.getInt("oneAxis", 1));
				// Each alert flag is on only when its maximum is present and positive. maxValueX
				// 15 turns alertX on, while 0, a negative value or a missing key turn it off.
				float maxValueX = jsonObjectWrapper.getFloat("maxValueX", Float.MAX_VALUE);
				float maxValueY = jsonObjectWrapper.getFloat("maxValueY", Float.MAX_VALUE);
				float maxValue = jsonObjectWrapper.getFloat("maxValue", Float.MAX_VALUE);

				((ThresholdParamVOAngle) thresholdParamVO).setAlertX(maxValueX != Float.MAX_VALUE && maxValueX > 0);
				((ThresholdParamVOAngle) thresholdParamVO).setAlertY(maxValueY != Float.MAX_VALUE && maxValueY > 0);
				((ThresholdParamVOAngle) thresholdParamVO).setAlert(maxValue != Float.MAX_VALUE && maxValue > 0);

				((ThresholdParamVOAngle) thresholdParamVO).setMaxValueX(maxValueX);
				((ThresholdParamVOAngle) thresholdParamVO).setMinRangeX(jsonObjectWrapper.getFloat("minRangeX", Float.MAX_VALUE));
				((ThresholdParamVOAngle) thresholdParamVO).setMaxRangeX(jsonObjectWrapper.getFloat("maxRangeX", Float.MAX_VALUE));

				((ThresholdParamVOAngle) thresholdParamVO).setMaxValueY(jsonObjectWrapper.getFloat("maxValueY", Float.MAX_VALUE));
				((ThresholdParamVOAngle) thresholdParamVO).setMinRangeY(jsonObjectWrapper.getFloat("minRangeY", Float.MAX_VALUE));
				((ThresholdParamVOAngle) thresholdParamVO).setMaxRangeY(jsonObjectWrapper.getFloat("maxRangeY", Float.MAX_VALUE));
			} else if(dataType.equals("co2")) {
				thresholdParamVO = new ThresholdParamVOCO2();
				((ThresholdParamVOCO2) thresholdParamVO).setModeInitValue(jsonObjectWrapper.getInt("modeInitValue", 1));
				// modeRange is required for co2. Each element is parsed from its string form, so
				// [400, "800"] becomes {400, 800}, and a non-integer element throws
				// NumberFormatException, which the caller reports as ERR_SYS_PARSE_JSON.
				JSONArray array = jsonObjectWrapper.getJSONArray("modeRange");

				int[] modeRange = new int[array.length()];
				for(int i = 0; i < array.length(); i++) {
					modeRange[i] = Integer.parseInt(array.get(i).toString());
				}
				((ThresholdParamVOCO2) thresholdParamVO).setModeRange(modeRange);
			}
			// These shared fields are set on every threshold type. Missing limits are
			// Float.MAX_VALUE and a missing receiveAlert is 0.
			thresholdParamVO.setDataType(dataType);
			thresholdParamVO.setMinValue(jsonObjectWrapper.getFloat("minValue", Float.MAX_VALUE));
			thresholdParamVO.setMaxValue(jsonObjectWrapper.getFloat("maxValue", Float.MAX_VALUE));
			thresholdParamVO.setMinRange(jsonObjectWrapper.getFloat("minRange", Float.MAX_VALUE));
			thresholdParamVO.setMaxRange(jsonObjectWrapper.getFloat("maxRange", Float.MAX_VALUE));
			thresholdParamVO.setReceiveAlert(jsonObjectWrapper.getInt("receiveAlert", 0));
			alerts.add(thresholdParamVO);
		}
	}

	@Override
	public void setParams(DeviceDetailBean deviceDetail, final OnSetParamsListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}
			String url = Config.getUrl() + "/wap/order/:terNo/setParams";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", deviceDetail.getDeviceId());

			JSONObject jsonBody = new JSONObject();
			jsonBody.put("terNo", deviceDetail.getDeviceId());

			// shipment detail
			ShipmentDetailBean shipmentDetailBean = deviceDetail.getShipmentDetail();
			// All shipment fields are left out when there is no shipment detail. The departure and
			// arrival times are sent as they are, with no check for a sentinel.
			if (shipmentDetailBean != null) {
				jsonBody.put("tripId", shipmentDetailBean.getShipmentId());
				jsonBody.put("assetId", shipmentDetailBean.getAssetId());
				jsonBody.put("content", shipmentDetailBean.getGoods());
				jsonBody.put("vehicle", shipmentDetailBean.getVehicle());
				jsonBody.put("freighter", shipmentDetailBean.getCarrier());
				jsonBody.put("recipient", shipmentDetailBean.getReceiver());
				jsonBody.put("from", shipmentDetailBean.getDeparture());
				jsonBody.put("to", shipmentDetailBean.getArrival());
				jsonBody.put("predicatedStart", shipmentDetailBean.getDepartureTime());
				jsonBody.put("predicatedEnd", shipmentDetailBean.getArrivalTime());
				jsonBody.put("timeZone", shipmentDetailBean.getTimezone());
				jsonBody.put("personal", shipmentDetailBean.getPersonalRef());
			}

			// cargo detail
			JSONObject cargoJson = new JSONObject();

			JSONArray alertsJson = new JSONArray();
			// getSensors and the three notify arrays below are iterated directly, so they must be
			// non-null. A null one throws into the outer catch and the listener gets no call.
			List<BaseValueBean> params = deviceDetail.getSensors();
			for (BaseValueBean baseValueBean : params) {
				JSONObject param = new JSONObject();
				param.put("type", baseValueBean.getDataType());
				param.put("unit", "");
				// Limits are sent as strings through concatenation, so a thrLow of -2.5 goes out
				// as "-2.5" and an unset Float.MAX_VALUE goes out as its full string form.
				param.put("min", "" + baseValueBean.getThrLow());
				param.put("max", "" + baseValueBean.getThrHigh());
				param.put("receiveAlert", baseValueBean.isReceiveAlert() ? 1 : 0);
				// Exact class checks decide the extra keys. Angle sensors add the axis flags and
				// maxima with both axis minima fixed at 0, and co2 sensors add only their mode.
				if(baseValueBean.getClass() == BaseValueBeanAngle.class) {
					param.put("alert", ((BaseValueBeanAngle) baseValueBean).getAlert());
					param.put("alertX", ((BaseValueBeanAngle) baseValueBean).getAlertX());
					param.put("minX", 0);
					param.put("maxX", ((BaseValueBeanAngle) baseValueBean).getThrHighX());
					param.put("alertY", ((BaseValueBeanAngle) baseValueBean).getAlertY());
					param.put("minY", 0);
					param.put("maxY", ((BaseValueBeanAngle) baseValueBean).getThrHighY());
				} else if(baseValueBean.getClass() == BaseValueBeanCO2.class) {
					param.put("mode", ((BaseValueBeanCO2) baseValueBean).getMode());
				}
				alertsJson.put(param);
			}
			cargoJson.put("alerts", alertsJson);

			JSONArray smsJson = new JSONArray();
			// The sms, smsprefix and emails arrays keep the order of the bean's arrays.
			String[] notifySms = deviceDetail.getNotifySms();
			for (String smsItem : notifySms) {
				smsJson.put(smsItem);
			}
			cargoJson.put("sms", smsJson);

			JSONArray smsprefixJson = new JSONArray();
			String[] notifySmsPrefix = deviceDetail.getNotifySmsPrefix();
			for(String smsPrefix : notifySmsPrefix) {
				smsprefixJson.put(smsPrefix);
			}
			cargoJson.put("smsprefix", smsprefixJson);

			JSONArray mailJson = new JSONArray();
			String[] notifyMail = deviceDetail.getNotifyMail();
			for (String mailItem : notifyMail) {
				mailJson.put(mailItem);
			}
			cargoJson.put("emails", mailJson);

			jsonBody.put("cargo", cargoJson);

			// The read and report intervals are nested under interval rather than placed at the
			// top level.
			JSONObject interval = new JSONObject();
			interval.put("read", deviceDetail.getReadInterval());
			interval.put("report", deviceDetail.getReportInterval());
			jsonBody.put("interval", interval);

			HttpUtils.request("POST", url, jsonPath, null, jsonBody, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getTagProductModel(String deviceId, final OnGetTagDefaultProductModelListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
				return;
			}
			String url = Config.getUrl() + "/wap/tag/:tagNo/productModel";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("tagNo", deviceId);

			HttpUtils.request("GET", url, jsonPath, null, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							String result = jsonObject.toString();
							try {
								GetTagDefaultModelResponse getProductModelResponse = gson.fromJson(result, GetTagDefaultModelResponse.class);
								listener.onResult(true, responseCode, getProductModelResponse);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getTagDefaultProductModel(final OnGetTagDefaultProductModelListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
				return;
			}
			String url = Config.getUrl() + "/wap/tag/getTagDefaultModel";

			HttpUtils.request("GET", url, null, null, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							String result = jsonObject.toString();
							Log.i(TAG, "get tag product model: " + result);
							try {
								GetTagDefaultModelResponse getProductModelResponse = gson.fromJson(result, GetTagDefaultModelResponse.class);
								listener.onResult(true, responseCode, getProductModelResponse);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTagParams(DeviceDetailBean deviceDetail, final OnSetParamsListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}
			String url = Config.getUrl() + "/wap/tag/:terNo/setTagParams";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", deviceDetail.getDeviceId());

			JSONObject jsonBody = new JSONObject();

			// shipment detail
			ShipmentDetailBean shipmentDetailBean = deviceDetail.getShipmentDetail();
			if (shipmentDetailBean != null) {
				jsonBody.put("tripId", shipmentDetailBean.getShipmentId());
				jsonBody.put("assetId", shipmentDetailBean.getAssetId());
				jsonBody.put("content", shipmentDetailBean.getGoods());
				jsonBody.put("vehicle", shipmentDetailBean.getVehicle());
				jsonBody.put("freighter", shipmentDetailBean.getCarrier());
				jsonBody.put("recipient", shipmentDetailBean.getReceiver());
				jsonBody.put("recipientTel", shipmentDetailBean.getReceiverTel());
				jsonBody.put("sender", shipmentDetailBean.getSender());
				jsonBody.put("senderTel", shipmentDetailBean.getSenderTel());
				jsonBody.put("tripMode", shipmentDetailBean.getTripMode());
				jsonBody.put("tripAwb", shipmentDetailBean.getTripAwb());
				jsonBody.put("tripContainerNbr", shipmentDetailBean.getTripContainerNbr());
				jsonBody.put("tripFlightNbr", shipmentDetailBean.getTripFlightNbr());
				jsonBody.put("from", shipmentDetailBean.getDeparture());
				jsonBody.put("to", shipmentDetailBean.getArrival());
				// Long.MAX_VALUE - 1 marks an unset time. Putting null for that key in org.json
				// removes it, so the server receives no predicted time instead of the sentinel.
				jsonBody.put("predicatedStart", shipmentDetailBean.getDepartureTime() == Long.MAX_VALUE - 1 ? null : shipmentDetailBean.getDepartureTime());
				jsonBody.put("predicatedEnd", shipmentDetailBean.getArrivalTime() == Long.MAX_VALUE - 1 ? null : shipmentDetailBean.getArrivalTime());
				jsonBody.put("timeZone", shipmentDetailBean.getTimezone());
				jsonBody.put("personal", shipmentDetailBean.getPersonalRef());
			}

			// cargo detail
			JSONObject cargoJson = new JSONObject();

			JSONArray alertsJson = new JSONArray();
			List<BaseValueBean> params = deviceDetail.getSensors();
			// Every sensor is sent with the same five keys whatever its class.
			for (BaseValueBean baseValueBean : params) {
				JSONObject param = new JSONObject();
				param.put("type", baseValueBean.getDataType());
				param.put("unit", "");
				param.put("min", "" + baseValueBean.getThrLow());
				param.put("max", "" + baseValueBean.getThrHigh());
				param.put("receiveAlert", baseValueBean.isReceiveAlert() ? 1 : 0);
				alertsJson.put(param);
			}
			cargoJson.put("alerts", alertsJson);

			JSONArray smsJson = new JSONArray();
			String[] notifySms = deviceDetail.getNotifySms();
			for (String smsItem : notifySms) {
				smsJson.put(smsItem);
			}
			cargoJson.put("sms", smsJson);

			JSONArray smsprefixJson = new JSONArray();
			String[] notifySmsPrefix = deviceDetail.getNotifySmsPrefix();
			for(String smsPrefix : notifySmsPrefix) {
				smsprefixJson.put(smsPrefix);
			}
			cargoJson.put("smsprefix", smsprefixJson);

			JSONArray mailJson = new JSONArray();
			String[] notifyMail = deviceDetail.getNotifyMail();
			for (String mailItem : notifyMail) {
				mailJson.put(mailItem);
			}
			cargoJson.put("emails", mailJson);

			jsonBody.put("cargo", cargoJson);

			JSONObject interval = new JSONObject();
			interval.put("read", deviceDetail.getReadInterval());
			interval.put("report", deviceDetail.getReportInterval());
			jsonBody.put("interval", interval);

			// start delay time
			if(deviceDetail.getStartDelay() !=  Integer.MAX_VALUE - 1) {
				jsonBody.put("startDelayTime", deviceDetail.getStartDelay());
			}

			HttpUtils.request("POST", url, jsonPath, null, jsonBody, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sameShipmentCnt(String shipmentId, final OnSameShipmentCntListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, 0);
				return;
			}

			String url = Config.getUrl() + "/wap/tag/sameshipment/cnt";
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("shipmentId", shipmentId);

			HttpUtils.request("GET", url, null, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, 0);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							try {
								// getInt throws when count is missing or not a number, and the
								// call then reports ERR_SYS_PARSE_JSON with 0. A numeric string is
								// accepted through org.json's type conversion.
								int count = jsonObject.getInt("count");
								listener.onResult(true, responseCode, count);
							} catch(Exception e) {
								Log.e(TAG, e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, 0);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, 0);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getNotificationList(String key, int pageIndex, int pageSize, final OnNotificationListListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onLoadComplete(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
				return;
			}

			String url = Config.getUrl() + "/wap/device/getMessages";
			JSONObject jsonParams = new JSONObject();
			// As in the device list, an empty key means no filter and a null key throws into the
			// outer catch.
			if (key.length() > 0) {
				jsonParams.put("terNo", key);
			}
			jsonParams.put("pageSize", pageSize);
			jsonParams.put("pageIndex", pageIndex);
			HttpUtils.request("GET", url, null, jsonParams, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onLoadComplete(false, responseCode, null);
				}

				@Override
				public void onResponse(final Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							String result = jsonObject.toString();
							try {
								NotificationListResponse notificationListResponse = gson.fromJson(result, NotificationListResponse.class);
								listener.onLoadComplete(true, responseCode, notificationListResponse);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
								listener.onLoadComplete(false, ErrorMsg.ERR_SYS_INTERNAL, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onLoadComplete(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setNotificationAsRead(String msgId, final OnSetReadListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}

			String url = Config.getUrl() + "/wap/msg/setReaded";

			// A null or empty msgId returns here before any request, and the listener is not
			// called.
			if (msgId == null || msgId.length() == 0) {
				return;
			}

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("msgId", msgId);

			JSONObject jsonBody = new JSONObject();
			jsonBody.put("xx", "xx");
			HttpUtils.request("POST", url, null, jsonParams, jsonBody, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode);
				}

				@Override
				public void onResponse(final Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setAllRead(final OnAllReadListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}

			String url = Config.getUrl() + "/wap/msg/setAllReaded";
			HttpUtils.request("GET", url, null, null, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode);
				}

				@Override
				public void onResponse(final Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							listener.onResult(true, responseCode);
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getPdfDownloadLink(String orderId, final OnPdfDownloadLinkListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
				return;
			}

			String url = Config.getUrl() + "/wap/:orderId/pdfDownload";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("orderId", orderId);

			HttpUtils.request("GET", url, jsonPath, null, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(final Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							String result = jsonObject.toString();
							try {
								DownloadPdfResponse downloadPdfResponse = gson.fromJson(result, DownloadPdfResponse.class);
								// Success is reported with code 0 instead of the HTTP code, and
								// the three other PDF link methods do the same.
								listener.onResult(true, 0, downloadPdfResponse);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getTagPdfDownloadLink(String orderId, final OnPdfDownloadLinkListener listener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				listener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID, null);
				return;
			}

			String url = Config.getUrl() + "/wap/:orderId/tagPdfDownload";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("orderId", orderId);

			HttpUtils.request("GET", url, jsonPath, null, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(final Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							String result = jsonObject.toString();
							try {
								DownloadPdfResponse downloadPdfResponse = gson.fromJson(result, DownloadPdfResponse.class);
								listener.onResult(true, 0, downloadPdfResponse);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getPdfDownloadLinkByTime(String terNo, long startTime, long endTime,final OnPdfDownloadLinkListener listener) {
		try {
			String url = Config.getUrl() + "/wap/:terNo/pdfDownloadByTime/:startTime/:endTime";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", terNo);
			jsonPath.put("startTime", startTime);
			jsonPath.put("endTime", endTime);

			HttpUtils.request("GET", url, jsonPath, null, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(final Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							String result = jsonObject.toString();
							try {
								DownloadPdfResponse downloadPdfResponse = gson.fromJson(result, DownloadPdfResponse.class);
								listener.onResult(true, 0, downloadPdfResponse);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getTagPdfDownloadLinkByTime(String terNo, long startTime, long endTime,final OnPdfDownloadLinkListener listener) {
		try {
			String url = Config.getUrl() + "/wap/:terNo/tagPdfDownloadByTime";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", terNo);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("startTime", startTime);
			jsonBody.put("endTime", endTime);

			HttpUtils.request("GET", url, jsonPath, jsonBody, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					listener.onResult(false, responseCode, null);
				}

				@Override
				public void onResponse(final Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							Gson gson = new Gson();
							String result = jsonObject.toString();
							try {
								DownloadPdfResponse downloadPdfResponse = gson.fromJson(result, DownloadPdfResponse.class);
								listener.onResult(true, 0, downloadPdfResponse);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
								listener.onResult(false, ErrorMsg.ERR_SYS_PARSE_JSON, null);
							}
						}

						@Override
						public void onFail(int responseCode) {
							listener.onResult(false, responseCode, null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startJourney(String terNo, long expBTime, OnStartJourneyListener startJourneyListener) {
		try {
			if (UserBean.getInstance().getToken().isEmpty()) {
				startJourneyListener.onResult(false, ErrorMsg.ERR_SYS_TOKEN_INVALID);
				return;
			}

			String url = Config.getUrl() + "/wap/:terNo/startJourney";
			JSONObject jsonPath = new JSONObject();
			jsonPath.put("terNo", terNo);

			JSONObject jsonBody = new JSONObject();
			if(expBTime != 0) {
				jsonBody.put("expBTime", expBTime);
			}

			HttpUtils.request("GET", url, jsonPath, jsonBody, null, new IHttpCallBack() {
				@Override
				public void onFailure(int responseCode) {
					Log.e(TAG, "onFailure:" + responseCode);
					startJourneyListener.onResult(false, responseCode);
				}

				@Override
				public void onResponse(Response response) {
					HttpUtils.parseResponse(response, new HttpUtils.ParseResponseCallback() {
						@Override
						public void onSuccess(int responseCode, JSONObject jsonObject) {
							// As in uploadFile, the try guards only the listener. If the listener
							// throws on success, it is called again with false and the same
							// response code.
							try {
								startJourneyListener.onResult(true, responseCode);
							} catch (Exception e) {
								Log.e(TAG, "onFailure:", e);
								startJourneyListener.onResult(false, responseCode);
							}
						}

						@Override
						public void onFail(int responseCode) {
							startJourneyListener.onResult(false, responseCode);
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
