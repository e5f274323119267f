/*
 * Contract for ending an order's journey and reporting whether it completed.
 */
package com.dorrovia.friggatrack.model;

public interface IOrderModel {
    interface OnEndJourneyListener {
        void onResult(final boolean success,final int errorCode,final boolean isComplete);
    }
    void endJourney(String orderId,OnEndJourneyListener listener);
}
