package com.dorrovia.friggatrack.callback;

public interface IThumbnail {
    /**
     * Passes the item's url (prefixed with the configured domain) and its file name.
     */
    void clickCallback(String url, String fileName);
}
