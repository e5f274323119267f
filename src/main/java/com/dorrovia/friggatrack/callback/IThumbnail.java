package com.dorrovia.friggatrack.callback;

public interface IThumbnail {
    /**
     * Passes the item title and url.
     */
    void clickCallback(String title, String url);
}
