/*
 * Turns numeric error codes from the server, the network layer and NFC tag operations into
 * localized messages. A lazily created single instance holds a table from each code to a string
 * resource id. The static get methods look a code up there and fall back to the unknown-error
 * string, and the three-argument form also lets a screen mode override the result. The toast
 * helpers show such messages briefly and do nothing when the Context is null.
 */
package com.dorrovia.friggatrack.utils;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;

/**
 * 错误码的信息对应表
 *
 */

public class ErrorMsg {
    /**
     * Client and server codes share one int key space in the table below, so a new constant with a
     * value already put there would replace that entry's message.
     */
    public static final int SUCCESS = 0;
    public static final int SETTING_PARAMS_INVALIDE = 90000;

    public static final int ERR_SYS_NO_NETWORK = 80001;
    public static final int ERR_SYS_PARSE_JSON = 80002;
    public static final int ERR_SYS_INVALID_EMAIL = 80003;
    public static final int ERR_SYS_CLICK_TOO_OFTEN = 80004;
    public static final int ERR_SYS_HTTP_CONNECT_EXCEPTION = 88885;
    public static final int ERR_SYS_HTTP_TIMEOUT_EXCEPTION = 88886;
    public static final int ERR_SYS_TOKEN_INVALID = 88889;

    public static final int ERR_SYS_INTERNAL = 88888;
    public static final int ERR_SRV_NOT_200 = 70001;
    public static final int ERR_SRV_INVALID_DEVICE_ID = 10001;

    public static final int EXPECT_BIND_TIME_EARLIER_THAN_UNBIND = 18670;//开始记录  "启用时间": 早于设置参数时的时间。/设置时间早于绑定时间
    public static final int EXPECT_BIND_TIME_NOT_IN_RANGE = 18671;//开始记录  "启用时间": time的绑定前半年和绑定后一个月之外。 / 设置时间超过前半年和后一个月
    public static final int ERR_TAG_NOT_FOUND = 18730;



    /**
     * These are mode selectors for the three-argument get, not error codes. LOGIN_MODEL shares the
     * value 0 with SUCCESS without conflict because each is compared against a different argument.
     */
    public static final int LOGIN_MODEL = 0;
    public static final int NFC_MODEL = 1;

    /**
     * The NFC codes 18731 to 18740 have no entry in the table, so the two-argument get shows the
     * unknown-error text for them. Only the NFC mode of the three-argument get gives them their
     * own messages.
     */
    public static final int NFC_ERROR_CODE_TAG_LOST = 18731;
    public static final int NFC_ERROR_CODE_TAG_TRANSCEIVE_EXCEEDED_LENGTH = 18732;

    public static final int NFC_ERROR_CODE_TAG_TRANSCEIVE_FAIL = 18733;
    public static final int NFC_ERROR_CODE_TAG_IS_NULL = 18734;
    public static final int NFC_ERROR_CODE_TAG_IS_OUT_OF_DATE = 18735;
    public static final int NFC_ERROR_CODE_TAG_STOP_AUTH_PWD_ERROR = 18736;
    public static final int NFC_ERROR_CODE_TAG_READ_DATA_TIME_GO_NO_DATA_ERROR = 18737;
    public static final int NFC_ERROR_CODE_TAG_IN_RECORDING_CANNOT_START_ERROR = 18738;
    public static final int NFC_ERROR_CODE_TAG_STANDARD_MODE_CANNOT_LOG_GT_4864_ERROR = 18739;
    public static final int NFC_ERROR_CODE_TAG_NOT_SUPPORT_LARGE_MODE = 18740;

    /**
     * Created on first use by getInstance and reused by every later call.
     */
    private static ErrorMsg instance;

    /**
     * Maps each error code to a string resource id; it is filled once in the constructor and only
     * read afterwards.
     */
    private final SparseIntArray msgArray = new SparseIntArray();

    private ErrorMsg() {
        msgArray.put(SUCCESS, R.string.msg_success);
        msgArray.put(404, R.string.err_not_found);

        // 服务器错误标准
        msgArray.put(ERR_SRV_INVALID_DEVICE_ID, R.string.err_device_incorrect);
        // Several codes share a message: 10005 and SETTING_PARAMS_INVALIDE both use
        // setting_params_invalid, 11000 and 12000 both use err_no_history_data, and 16001 and
        // 17000 both use err_no_device.
        msgArray.put(10002, R.string.err_device_added);
        msgArray.put(10003, R.string.err_device_activated);
        msgArray.put(10004, R.string.err_internal);
        msgArray.put(10005, R.string.setting_params_invalid);
        msgArray.put(10006, R.string.err_no_authorization);
        msgArray.put(10007, R.string.err_judge_hash);
        msgArray.put(10100, R.string.err_invalid_device_id);

        msgArray.put(11000, R.string.err_no_history_data);
        msgArray.put(12000, R.string.err_no_history_data);
        // 邮件地址错误
        msgArray.put(15000, R.string.err_invalid_email);
        // Super 权限禁止
        msgArray.put(16000, R.string.err_super_forbidden);
        // 设备不存在
        msgArray.put(16001, R.string.err_no_device);
        // User设备关系不存在
        msgArray.put(16002, R.string.err_no_relationship);
        // NFC 设备错误
        msgArray.put(17000, R.string.err_no_device);
        msgArray.put(17003, R.string.err_set_forbid);
        msgArray.put(17004, R.string.err_set_forbid_special_character);
        //设备不存在 或者 设备未激活
        msgArray.put(18550, R.string.err_device_not_exist);
        //该用户ID/手机号对应的用户不存在
        msgArray.put(18551, R.string.err_user_relation_not_exist);
        //该标签非该账号所拥有的
        msgArray.put(18552, R.string.err_user_not_own_device);
        //用户账号不存在
        msgArray.put(18553, R.string.err_user_not_exist);
        //行程已结束
        msgArray.put(18554, R.string.err_is_due);
        //超过该用户单次导出的最大量
        msgArray.put(18555, R.string.err_max_limit);

        msgArray.put(EXPECT_BIND_TIME_EARLIER_THAN_UNBIND, R.string.err_start_journey_expbtime_earlier_then_time);
        msgArray.put(EXPECT_BIND_TIME_NOT_IN_RANGE, R.string.err_start_journey_expbtime_not_in_range);
        //未找到标签
        msgArray.put(ERR_TAG_NOT_FOUND, R.string.err_tag_not_found);


        // 服务器错误
        msgArray.put(ERR_SRV_NOT_200, R.string.err_srv_response);

        // 系统错误
        msgArray.put(ERR_SYS_NO_NETWORK, R.string.err_no_network);
        msgArray.put(ERR_SYS_PARSE_JSON, R.string.err_parse_json);
        msgArray.put(ERR_SYS_INVALID_EMAIL, R.string.err_input_email);
        msgArray.put(ERR_SYS_CLICK_TOO_OFTEN, R.string.err_click_too_often);

        //连接异常
        msgArray.put(ERR_SYS_HTTP_CONNECT_EXCEPTION, R.string.err_http_connect_exception);
        msgArray.put(ERR_SYS_HTTP_TIMEOUT_EXCEPTION, R.string.err_http_timeout_exception);
        //参数错误
        msgArray.put(SETTING_PARAMS_INVALIDE, R.string.setting_params_invalid);

        msgArray.put(ERR_SYS_TOKEN_INVALID, R.string.err_token_invalid);


    }

    /**
     * Returns -1 for codes with no entry, and both get methods test for this value and substitute
     * err_unknown.
     */
    private int getStringId(int errorCode) {
        return msgArray.get(errorCode, -1);// -1 表示未找到
    }

    /**
     * Checks twice so that only the first caller to get past the lock builds the table; once the
     * instance exists, calls return it without taking the lock.
     */
    private static ErrorMsg getInstance() {
        if (instance == null) {
            synchronized (ErrorMsg.class) {
                if (instance == null) {
                    instance = new ErrorMsg();
                }
            }
        }
        return instance;
    }

    /**
     * For example, 15000 resolves to err_invalid_email, while an unlisted code such as 99999
     * resolves to err_unknown.
     */
    public static String get(Context context, int errorCode) {
        ErrorMsg errorMsg = ErrorMsg.getInstance();
        int stringId = errorMsg.getStringId(errorCode);

        if (stringId == -1) {
            stringId = R.string.err_unknown;
        }
        return context.getString(stringId);
    }

    /**
     * Resolves the code like the two-argument get, then lets the mode replace the message. In
     * login mode, 404 becomes login_fail instead of err_not_found. In NFC mode, the NFC codes get
     * tag-specific messages. Any other mode value yields err_unknown.
     */
    public static String get(Context context, int errorCode, int model) {

        ErrorMsg errorMsg = ErrorMsg.getInstance();
        int stringId = errorMsg.getStringId(errorCode);
        // Starts at err_unknown so that an unmatched mode and the NFC case for -1 both return the
        // unknown-error text.
        int tipStringId = R.string.err_unknown;

        if (stringId == -1) {
            stringId = R.string.err_unknown;
        }
        switch (model) {
            case LOGIN_MODEL:
                switch (errorCode) {
                    case 404:
                        tipStringId = R.string.login_fail;
                        break;
                    default:
                        tipStringId = stringId;
                        break;
                }
                break;
            case NFC_MODEL:
                switch (errorCode) {
                    case -1:
                        break;
                    default:

                        // Codes outside the NFC list fall through to the general table result; for
                        // example, 18730 gives err_tag_not_found.
                        switch (errorCode) {
                            case NFC_ERROR_CODE_TAG_LOST:
                                tipStringId = R.string.err_tag_lost;
                                break;
                            case NFC_ERROR_CODE_TAG_TRANSCEIVE_EXCEEDED_LENGTH:
                                tipStringId = R.string.err_tag_transceive_exceeded_length;
                                break;
                            case NFC_ERROR_CODE_TAG_TRANSCEIVE_FAIL:
                                tipStringId = R.string.err_tag_transceive_fail;
                                break;
                            case NFC_ERROR_CODE_TAG_IS_NULL:
                                tipStringId = R.string.err_tag_is_null;
                                break;
                            case NFC_ERROR_CODE_TAG_IS_OUT_OF_DATE:
                                tipStringId = R.string.err_tag_is_out_of_date;
                                break;
                            case NFC_ERROR_CODE_TAG_STOP_AUTH_PWD_ERROR:
                                tipStringId = R.string.err_tag_stop_auth_pwd_error;
                                break;
                            case NFC_ERROR_CODE_TAG_READ_DATA_TIME_GO_NO_DATA_ERROR:
                                tipStringId = R.string.err_tag_read_data_time_go_no_data_error;
                                break;
                            case NFC_ERROR_CODE_TAG_IN_RECORDING_CANNOT_START_ERROR:
                                tipStringId = R.string.nfc_notice_start_running_hint;
                                break;
                            case NFC_ERROR_CODE_TAG_STANDARD_MODE_CANNOT_LOG_GT_4864_ERROR:
                                tipStringId = R.string.err_tag_start_mode3_gt_4864_error;
                                break;
                            case NFC_ERROR_CODE_TAG_NOT_SUPPORT_LARGE_MODE:
                                tipStringId = R.string.nfc_not_support;
                                break;
                            default:
                                tipStringId = stringId;
                                break;

                        }
                        break;
                }
                break;
            // An unrecognised mode leaves tipStringId at err_unknown even when the code has its
            // own message in the table.
            default:

        }

        return context.getString(tipStringId);
    }

    /**
     * Shows the two-argument get result, so NFC codes appear here as the unknown-error text.
     */
    public static void showToast(Context context, int errorCode) {
        if (context != null) {
            Toast.makeText(context, ErrorMsg.get(context, errorCode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the given text as it is, without any code lookup.
     */
    public static void toast(Context context, String str) {
        if (context != null) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }
}
