/*
 * Version check contract: check reports either update details on success or an error type on
 * failure.
 */
package com.dorrovia.friggatrack.model;

public interface IVersionModel {
    interface OnVersionCheckListener{
        void onCheckSuccess(boolean hasNewVersion,boolean isForceUpdate,String version,String changeLog,String downLoadUrl);
        void onCheckFail(final int errType);
    }
    void check(OnVersionCheckListener onVersionCheckListener);
}
