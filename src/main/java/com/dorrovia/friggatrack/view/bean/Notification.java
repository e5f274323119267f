/*
 * Holds notification recipients exactly as given: an email string, an SMS string and an SMS
 * prefix, stored unchanged and returned by plain getters.
 */
package com.dorrovia.friggatrack.view.bean;

import java.io.Serializable;

public class Notification implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No parsing or null checks are done, so several addresses in emails stay in whatever
     * single-string format the caller used.
     */
    public Notification(String emails, String sms, String smsprefix) {
        this.emails = emails;
        this.sms = sms;
        this.smsprefix = smsprefix;
    }

    public String getEmails() {
        return emails;
    }

    public String getSms() {
        return sms;
    }

    public String getSmsprefix() {
        return smsprefix;
    }
    private String emails;
    private String sms;
    private String smsprefix;
}
