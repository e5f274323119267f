/*
 * Lists three printer command modes: ESC, TSC and CPCL.
 */
package com.dorrovia.friggatrack.utils;

public enum PrinterCommand {
    ESC,
    TSC,
    CPCL;

}
