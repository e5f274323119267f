/*
 * Shared constants: integer status tags, a measurement limit and type, a real-time flag, and
 * string keys for timing and tp settings. MEASURE_LIMIT, MEASURETYPE, ISREALTIME and the keys are
 * not final, so any code can change them as global state.
 */
package com.dorrovia.friggatrack.utils;

public class MyConstant {

    public final static int TAG_STATUS_BASIC_DATA = 0;
    public final static int TAG_STATUS_READ_TERNO = 1;
    public final static int TAG_STATUS_CHECK_STATUS = 6;
    public final static int TAG_STATUS_SET_AND_START = 7;

    public final static int TAG_STATUS_STOP = 8;

    public final static int TAG_STATUS_READ_DATA = 9;


    public final static int TAG_STATUS_GET_START_TIME = 16;


    public static int MEASURE_LIMIT = 4864;

    public static int MEASURETYPE = 0;


    public static boolean ISREALTIME;




    public static String delayTime = "delayTime";
    public static String intervalTime = "intervalTime";
    public static String tpMode = "tpMode";
    public static String tpCount = "tpCount";
    public static String tpMax = "tpMax";
    public static String tpMin = "tpMin";


}
