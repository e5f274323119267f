package com.dorrovia.friggatrack.thirdparty.datepicker.bean;

/**
 * Which fields the date picker dialog offers.
 */
public enum DateType {
    /**
     * Year, month, day, hour and minute.
     */
    TYPE_YMDHM
}
