// Stand-in for the FMSH NFC temperature-tag SDK (com.fmsh.nfcinstruct, not served by any registry here) and the
// tags behind it: each tag's logger state is kept here by UID (uppercase hex), so that what a start writes, a read
// returns and a stop ends. Tests set a tag up with putTag(uid) and its public TagState fields.
package com.fmsh.nfcinstruct;

import android.nfc.Tag;
import android.nfc.tech.NfcA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralNFC {

    public static final int ERROR_TAG_IS_NULL = 18734;
    public static final int ERROR_STOP_AUTH_PWD = 18736;
    public static final int ERROR_IN_RECORDING_CANNOT_START = 18738;
    public static final int ERROR_NOT_SUPPORT = 18740;

    /** A logger tag: times in seconds, the start delay in minutes, temperatures in degrees, voltage in volts. */
    public static class TagState {
        public boolean running;
        public long startTime;
        public long stopTime;
        public int interval = 60;
        public int delay;
        public int count = 4864;
        public int min;
        public int max = 40;
        public int mode;
        public float temp = 5.0f;
        public float voltage = 3.0f;
        public String pwd = "00000000";
        /** Readings recorded so far, in order; the tag's clock adds the current temp at each interval. */
        public final List<Float> samples = new ArrayList<>();
    }

    public static class NfcException extends Exception {
        private final int errorCode;

        public NfcException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    private static final GeneralNFC INSTANCE = new GeneralNFC();

    private final Map<String, TagState> tags = new HashMap<>();
    private Tag mTag;
    private NfcA mNfc;

    public static GeneralNFC getInstance() {
        return INSTANCE;
    }

    public synchronized NfcA getNfc() {
        return mNfc;
    }

    public synchronized void setTag(Tag tag) {
        mTag = tag;
        mNfc = tag == null ? null : NfcA.get(tag);
    }

    /** Puts a new, stopped tag with default values under the UID and returns it for setting up. */
    public synchronized TagState putTag(String uid) {
        TagState state = new TagState();
        tags.put(uid.toUpperCase(), state);
        return state;
    }

    public synchronized TagState getTagState(String uid) {
        return tags.get(uid.toUpperCase());
    }

    /** Forgets every tag and the current one. */
    public synchronized void clear() {
        tags.clear();
        mTag = null;
        mNfc = null;
    }

    /** [running "true"/"false", temperature, voltage] */
    public synchronized String[] readBasicData() throws NfcException {
        TagState s = current();
        update(s);
        return new String[]{String.valueOf(s.running), String.valueOf(s.temp), String.valueOf(s.voltage)};
    }

    public synchronized String readUid() throws NfcException {
        current();
        return uid(mTag);
    }

    /** Whether the tag is logging. */
    public synchronized boolean checkStatus() throws NfcException {
        return current().running;
    }

    /** Starts logging now; returns the start time in seconds. */
    public synchronized long startLogging(int intervalSeconds, int delayMinutes, int min, int max, int count, int mode)
            throws NfcException {
        TagState s = current();
        if (s.running) {
            throw new NfcException(ERROR_IN_RECORDING_CANNOT_START, "tag is logging");
        }
        s.running = true;
        s.startTime = now();
        s.stopTime = 0;
        s.interval = intervalSeconds;
        s.delay = delayMinutes;
        s.min = min;
        s.max = max;
        s.count = count;
        s.mode = mode;
        s.samples.clear();
        return s.startTime;
    }

    public synchronized void stopLogging(String pwd) throws NfcException {
        TagState s = current();
        if (!s.pwd.equals(pwd)) {
            throw new NfcException(ERROR_STOP_AUTH_PWD, "wrong password");
        }
        update(s);
        if (s.running) {
            s.running = false;
            s.stopTime = now();
        }
    }

    /**
     * [0] start pointer, [1] start time s, [2] min, [3] max, [4] delay min, [5] interval s, [6] count limit,
     * [7] mode, [8] samples, [9] running, [10] temperature, [11] voltage, [12..] samples as "value~id".
     */
    public synchronized String[] readRecords() throws NfcException {
        TagState s = current();
        update(s);
        String[] data = new String[12 + s.samples.size()];
        String[] head = {"0", String.valueOf(s.startTime), String.valueOf(s.min), String.valueOf(s.max),
                String.valueOf(s.delay), String.valueOf(s.interval), String.valueOf(s.count), String.valueOf(s.mode),
                String.valueOf(s.samples.size()), String.valueOf(s.running), String.valueOf(s.temp),
                String.valueOf(s.voltage)};
        System.arraycopy(head, 0, data, 0, head.length);
        for (int i = 0; i < s.samples.size(); i++) {
            data[12 + i] = s.samples.get(i) + "~" + i;
        }
        return data;
    }

    public synchronized long readStartTime() throws NfcException {
        return current().startTime;
    }

    private TagState current() throws NfcException {
        if (mTag == null) {
            throw new NfcException(ERROR_TAG_IS_NULL, "no tag");
        }
        TagState s = tags.get(uid(mTag));
        if (s == null) {
            throw new NfcException(ERROR_NOT_SUPPORT, "not a logger tag");
        }
        return s;
    }

    /** Adds the readings taken since the last look: one at the end of each interval after the delay, up to count. */
    private void update(TagState s) {
        if (s.interval <= 0) {
            return;
        }
        long end = s.running ? now() : s.stopTime;
        long logged = Math.max(0, (end - s.startTime - s.delay * 60L) / s.interval);
        while (s.samples.size() < Math.min(logged, s.count)) {
            s.samples.add(s.temp);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String uid(Tag tag) {
        StringBuilder sb = new StringBuilder();
        for (byte b : tag.getId()) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
