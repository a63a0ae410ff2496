/*
 * Carries two path strings through a Parcel so it can be put in an Intent; writeToParcel and the
 * Parcel constructor must write and read the fields in the same order.
 */
package com.melviro.orangediary.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked photo: the name of its saved copy and the path it was picked from. Travels in Intents.
 */
public class SelectPicBean implements Parcelable {
    private String localPicPath;
    private String memoryPicPath;

    public SelectPicBean() {
    }

    /**
     * Reads localPicPath first, then memoryPicPath, matching writeToParcel; either may be null,
     * since writeString and readString carry null.
     */
    protected SelectPicBean(Parcel in) {
        localPicPath = in.readString();
        memoryPicPath = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild beans from a Parcel.
     */
    public static final Creator<SelectPicBean> CREATOR = new Creator<SelectPicBean>() {
        @Override
        public SelectPicBean createFromParcel(Parcel in) {
            return new SelectPicBean(in);
        }

        @Override
        public SelectPicBean[] newArray(int size) {
            return new SelectPicBean[size];
        }
    };

    public String getLocalPicPath() {
        return localPicPath;
    }

    public void setLocalPicPath(String localPicPath) {
        this.localPicPath = localPicPath;
    }

    public String getMemoryPicPath() {
        return memoryPicPath;
    }

    public void setMemoryPicPath(String memoryPicPath) {
        this.memoryPicPath = memoryPicPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPicPath);
        dest.writeString(memoryPicPath);
    }
}
