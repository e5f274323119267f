package com.dorrovia.friggatrack.callback;

public interface IIntervalSelect {
    interface OnIntervalSelectListener {
        /**
         * Receives the selected value as an int.
         */
        void onSelected(final int value);
    }
}
