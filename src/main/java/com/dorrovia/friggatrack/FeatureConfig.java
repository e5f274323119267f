/*
 * Compile-time constants naming the vendor builds, choosing the frigga vendor, and setting a
 * debug-version flag to true.
 */
package com.dorrovia.friggatrack;

public interface FeatureConfig {

    String VENDOR_PRE = "pre";
    String VENDOR_DEV = "dev";
    String VENDOR_TEST = "test";
    String VENDOR_NATIVE = "native";
    String VENDOR_FRIGGA = "frigga";


    String VENDOR = VENDOR_FRIGGA;
    boolean DEBUG_VERSION = true;

}
