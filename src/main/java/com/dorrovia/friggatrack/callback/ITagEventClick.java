package com.dorrovia.friggatrack.callback;

import com.dorrovia.friggatrack.bean.EventBean;

/**
 * Hands the clicked EventBean to the listener.
 */
public interface ITagEventClick {
    void clickCallback(EventBean event);
}
