package com.dorrovia.friggatrack.constants;

/**
 * Two int lengths: DEVICE_ID is 8 and TAG_DEVICE_ID is 14.
 */
public class LEN {
    public static final int DEVICE_ID = 8;
    public static final int TAG_DEVICE_ID = 14;
}
