/*
 * Picture record with id, display name, data path, an optional Bitmap and a checked flag, sent
 * through Parcels and compared by path. Only the three strings are parceled, so a restored copy
 * has a null bitmap and isChecked false. equals and hashCode both use DATA alone, so two records
 * with the same path match in sets and lists whatever their id or name.
 */
package com.zalroro.qyxh.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalroro.common.util.StringUtils;

/**
 * 本地图片
 */
public class LocalPicture implements Parcelable {
    public static final Creator<LocalPicture> CREATOR = new Creator<LocalPicture>() {
        @Override
        public LocalPicture[] newArray(int size) {
            return new LocalPicture[size];
        }

        @Override
        public LocalPicture createFromParcel(Parcel source) {
            return new LocalPicture(source);
        }
    };
    public String _ID;
    public String DISPLAY_NAME;
    public String DATA;
    public Bitmap bitmap;
    public boolean isChecked = false;

    public LocalPicture() {
    }

    /**
     * Reads DISPLAY_NAME, _ID, then DATA, the same order writeToParcel writes them.
     */
    public LocalPicture(Parcel source) {
        DISPLAY_NAME = source.readString();
        _ID = source.readString();
        DATA = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DISPLAY_NAME);
        dest.writeString(_ID);
        dest.writeString(DATA);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocalPicture)) {
            return false;
        }
        LocalPicture localPicture = (LocalPicture) o;
        return StringUtils.isEquals(DATA, localPicture.DATA);
    }

    @Override
    public int hashCode() {
        // A null DATA hashes to 0.
        return DATA == null ? 0 : DATA.hashCode();
    }
}
