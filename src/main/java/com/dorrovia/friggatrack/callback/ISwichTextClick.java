package com.dorrovia.friggatrack.callback;

/**
 * Reports a switch toggle with its string id and new checked state.
 */
public interface ISwichTextClick {
    void clickCallback(String id, boolean isChecked);
}
