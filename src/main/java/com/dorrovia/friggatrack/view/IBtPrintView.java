/*
 * Passes a BtPrintResponse to a view through initBt, in addition to the shared progress and
 * Handler contract.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.response.BtPrintResponse;

public interface IBtPrintView extends IBaseView {
    void initBt(BtPrintResponse btPrintResponse);
}
