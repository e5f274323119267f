package com.dorrovia.friggatrack.callback;

public interface IIntervalSelect {
    interface OnIntervalSelectListener {
        /**
         * Receives the selected interval as an int day count.
         */
        void onSelected(final int day);
    }
}
