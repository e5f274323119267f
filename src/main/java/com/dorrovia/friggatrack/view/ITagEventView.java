/*
 * Delivers a TagEventBean to a view so that it can display it.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.bean.TagEventBean;

public interface ITagEventView extends IBaseView {
    void updateViews(TagEventBean bean);
}
