/*
 * Formats raw bytes as text for NFC data.
 */
package com.dorrovia.friggatrack.utils;

public class NFCUtils {

    /**
     * Each byte becomes two lowercase hex digits, padded with a leading zero. For example, {0x0A,
     * 0xFF} with ':' gives "0a:ff". Null or empty input returns "0".
     */
    public static String bytesToHexString(byte[] bytes, char separator) {
        StringBuilder hexString = new StringBuilder();
        if (bytes == null || bytes.length <= 0) {
            return "0";
        }
        for (byte aByte : bytes) {
            int bit = aByte & 0xFF;
            if (bit < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(bit));

            if (separator != 0x00) {
                hexString.append(separator);
            }
        }
        // Only a trailing separator is dropped; without one the last hex digit stays
        if (separator == 0x00) {
            return hexString.toString();
        }
        return hexString.substring(0, hexString.length() - 1);
    }
}
