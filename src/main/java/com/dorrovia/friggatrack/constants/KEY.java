package com.dorrovia.friggatrack.constants;

/**
 * Holds string keys shared by whoever writes and whoever reads stored or passed values; each key
 * works only if both sides use the same string. SP_USER_TOKEN and SP_USER_ID are the keys UserBean
 * uses with Storage, so changing their values would leave previously saved login data unread.
 */
public interface KEY {
    /**
     * Its value deviceType is camelCase, while most keys here use snake_case; only the exact
     * string matters.
     */
    String DEVICE_TYPE = "deviceType";

    String DEVICE_STATUS = "device_status";
    String DEVICE_DETAIL = "device_detail";
    String IS_SENDER = "is_sender";
    String DEVICE_CHART_DATA = "chart_data";
    String DEVICE_REPORT_RESULT = "report_result";
    String IS_REPORT = "is_report";
    String TAG_IS_SETTING = "tag_is_setting";

    String SHOW_REPORTS_BUTTON = "show_reports_button";
    /**
     * Unrelated to LEN.DEVICE_ID despite the shared name; this is the string deviceId.
     */
    String DEVICE_ID = "deviceId";

    String START_TIME = "startTime";
    String END_TIME = "endTime";


    String IS_LOGIN = "is_login";


    String KEY_PDF_BT_DATA = "bt_data";
    String SP_VENDOR_NET = "vendor_net";
    String SP_VERSION_CHECK_TIME = "version_check_time";
    String SP_VERSION_CHECK_FORCE_UPDATE = "version_check_force_update";

    String SP_USER_CUSTOMER_ID = "user_customer_id";
    String SP_USER_ID = "user_id";
    String SP_USER_TOKEN = "user_token";
    String SP_TEMP_UNIT = "temp_unit";
    String SP_USER_NAME = "user_name";
    String SP_LANGUAGE = "Language";

    String USER_LOGIN = "user_login";

    String ORDER_ID = "order_id";
    String ORDER_STATUS = "order_status";
    String ORDER_UNBOUNDED_TIME = "unbounded_time";

    String SCAN_ITEM_TITLE = "scan_item_title";
    String SCAN_ITEM_TIP = "scan_item_tip";

    String IS_ADD = "is_add";
    String ADDRESS_BOOK = "address_book";
    String DEVICE_MESSAGE = "device_message";

    String TAG_START_NEED_PARAMS_FILL = "tag_start_need_params_fill";
}
