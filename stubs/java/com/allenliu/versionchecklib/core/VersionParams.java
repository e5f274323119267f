// Stand-in for CheckVersionLib's VersionParams (not served by any registry here): what the update dialog shows and
// downloads; Parcelable so it travels in the Intent.
package com.allenliu.versionchecklib.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class VersionParams implements Parcelable {
    private boolean onlyDownload;
    private Class<?> customDownloadActivityClass = VersionDialogActivity.class;
    private String downloadUrl;
    private String title;
    private String updateMsg;
    private Bundle paramBundle;

    private VersionParams() {
    }

    public Class<?> getCustomDownloadActivityClass() {
        return customDownloadActivityClass;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public Bundle getParamBundle() {
        return paramBundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customDownloadActivityClass.getName());
        dest.writeString(downloadUrl);
        dest.writeString(title);
        dest.writeString(updateMsg);
        dest.writeBundle(paramBundle);
    }

    public static final Creator<VersionParams> CREATOR = new Creator<VersionParams>() {
        @Override
        public VersionParams createFromParcel(Parcel in) {
            VersionParams p = new VersionParams();
            try {
                p.customDownloadActivityClass = Class.forName(in.readString());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            p.downloadUrl = in.readString();
            p.title = in.readString();
            p.updateMsg = in.readString();
            p.paramBundle = in.readBundle(VersionParams.class.getClassLoader());
            return p;
        }

        @Override
        public VersionParams[] newArray(int size) {
            return new VersionParams[size];
        }
    };

    public static class Builder {
        private final VersionParams params = new VersionParams();

        public Builder setOnlyDownload(boolean onlyDownload) {
            params.onlyDownload = onlyDownload;
            return this;
        }

        public Builder setCustomDownloadActivityClass(Class<?> activityClass) {
            params.customDownloadActivityClass = activityClass;
            return this;
        }

        public Builder setDownloadUrl(String url) {
            params.downloadUrl = url;
            return this;
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setUpdateMsg(String msg) {
            params.updateMsg = msg;
            return this;
        }

        public Builder setParamBundle(Bundle bundle) {
            params.paramBundle = bundle;
            return this;
        }

        public VersionParams build() {
            return params;
        }
    }
}
