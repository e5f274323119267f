/*
 * Lets the login screen show the app version string and set the label on its temperature-unit
 * button.
 */
package com.dorrovia.friggatrack.view;

public interface ILoginView extends IBaseView {
    void updateVersion(final String ver);

    void updateBtnTempUnitText(final String strUnit);
}
